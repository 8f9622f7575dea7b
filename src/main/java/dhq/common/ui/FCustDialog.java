/*
 * Progress dialog tied to a FrameActivityBase; on Back it calls that activity's interruptThread()
 * before running the normal ProgressDialog key handling.
 */
package dhq.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class FCustDialog extends ProgressDialog{

	FrameActivityBase contextBase =null;
	public FCustDialog(Context context) {
		super(context,3);
		contextBase = (FrameActivityBase)context;
	}

	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){	
			
			// Runs before super.onKeyDown, so the interrupt happens first even when Back then
			// cancels the dialog.
			contextBase.interruptThread();
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
