/*
 * Dialog that shows one caller-given view with no title bar, and skips show() and dismiss() once
 * the Activity it was built from is finishing.
 */
package dhq.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class CustomDialog extends Dialog{
	private View _contentView = null;
	private Activity activity = null;
	
	public CustomDialog(Context context,View contentView) {
		super(context);
		// The context must be an Activity, or the cast throws ClassCastException.
		activity = (Activity) context;
		this._contentView = contentView;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 // The title feature must be requested before any content is set, or Android throws.
    	 requestWindowFeature(Window.FEATURE_NO_TITLE); 
         super.onCreate(savedInstanceState); 
         this.setContentView(_contentView);         
    }
    
    @Override
    public void show() {
    	// Both guards also skip the call when the Activity is finishing.
    	if(activity!=null && !activity.isFinishing()){
    		super.show();
    	}
    }

    @Override
    public void dismiss() {
    	if(activity!=null && !activity.isFinishing()){
    		super.dismiss();
    	}
    }
    


}
