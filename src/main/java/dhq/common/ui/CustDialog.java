/*
 * Progress dialog that keeps its creating context as an ActivityBase and hands every key press
 * unchanged to ProgressDialog.
 */
package dhq.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class CustDialog extends ProgressDialog{

	ActivityBase contextBase =null;
	public CustDialog(Context context) {
		super(context,3);
		// The cast throws ClassCastException unless the dialog is created from an ActivityBase.
		contextBase = (ActivityBase)context;
	}

	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
