/*
 * Overlay that shows either an animated loading panel (mode 0) or an error panel (mode 1),
 * inflating the chosen layout into itself only when the mode changes. changeLayout always leaves
 * the view hidden, so show and showError switch the mode first and set visibility afterwards.
 * message holds the text last set, or the text read from the inflated layout. show does nothing
 * while message equals "hide()".
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

public class LoadingInfo extends RelativeLayout {
	private TextView tipTextView = null;
    /**
     * -1 means nothing is inflated yet, so the first changeLayout call always builds a layout.
     */
    int currentMode = -1;			// 0: 加载缓冲提示； 1：错误提示。
    String message = "";
    Context context;
	
    public LoadingInfo(Context context) {
    	// Inflates nothing, so tipTextView stays null until show or showError runs changeLayout.
    	super(context);
    	this.context = context;
	}
    
    public LoadingInfo(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	this.context = context;
    	// The XML path builds the loading layout at once and leaves the view invisible.
    	changeLayout(0);
    }
    
    public String getMessage()
    {
    	return this.message;
    }

    private void changeLayout(int modeID) {
    	if( currentMode  == modeID ){
    		return;
    	}
    	
    	// Only one panel is ever a child of this view.
    	removeAllViews();
    	if( modeID == 0 ){
	    	View retlayout = LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("playerdialog"), null);
			LinearLayout dialogView = (LinearLayout) retlayout.findViewById(LocalResource.getInstance().GetIDID("dialog_view"));  
			ImageView img = (ImageView) retlayout.findViewById(LocalResource.getInstance().GetIDID("img")); 
			tipTextView = (TextView) retlayout.findViewById(LocalResource.getInstance().GetIDID("tipTextView"));  
			// message starts as the layout's own text; the cast requires it to be a plain String.
			message = (String) tipTextView.getText();
			img.startAnimation(AnimationUtils.loadAnimation(context, LocalResource.getInstance().GetAnimationID("playerinfo_anim")));
			addView(dialogView);
			// While any streaming request is registered, the panel has no background; with none
			// registered, it uses the toolbar background.
			if( !Multi_playerBase.StreamingRequestSet.isEmpty() )
				dialogView.setBackgroundResource(0);
			else
				dialogView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("player_toolbar_bg"));
    	}else{
    		View retlayout = LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("playerdialog_error"), null);
			LinearLayout dialogView = (LinearLayout) retlayout.findViewById(LocalResource.getInstance().GetIDID("dialog_view_error"));  
    		
			ImageView img = (ImageView) retlayout.findViewById(LocalResource.getInstance().GetIDID("img_error")); 
			img.setImageResource(LocalResource.getInstance().GetDrawableID("playerinfoloading1"));
			
			img.startAnimation(AnimationUtils.loadAnimation(context, LocalResource.getInstance().GetAnimationID("playerinfo_anim")));
			tipTextView = (TextView) retlayout.findViewById(LocalResource.getInstance().GetIDID("tipTextView_error"));  
			message = (String) tipTextView.getText();
			addView(dialogView);
    	}
    	
		this.currentMode = modeID;
		// Every mode switch ends invisible, so callers must set visibility after calling this.
		hide();
    }
    
    public void show()
    {
    	// A message of "hide()", in any letter case, turns show into a no-op.
    	if( this.message.equalsIgnoreCase("hide()") )
    		return;
		
		// Runs before the visibility change, since a mode switch hides the view.
		changeLayout(0);
		
		if(this.getVisibility() != View.VISIBLE){
			this.setVisibility(LoadingInfo.VISIBLE);
		}
    }
    
    public boolean isVisible()
    {
		return getVisibility()==View.VISIBLE;
    }
    
    public void updateText(String str)
    {
    	this.message = str;
    	// Only INVISIBLE triggers show, and show switches back to the loading layout; a GONE view
    	// stays hidden.
    	if(getVisibility() == View.INVISIBLE)
			show();
    	
		tipTextView.setText(str);
    }
    
    public void hide()
    {
    	if( isVisible()){
    		this.setVisibility(LoadingInfo.INVISIBLE);
    	}
    }
    
    public void showError(String msg)
    {
    	changeLayout(1);

		// Must be visible before updateText, otherwise updateText would call show and replace the
		// error panel with the loading panel.
		this.setVisibility(LoadingInfo.VISIBLE);
		
		updateText(msg);
    }
    

}
