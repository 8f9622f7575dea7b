/*
 * Gallery whose flings travel less far: the horizontal fling speed is cut to a quarter before the
 * base class sees it, and the vertical speed is left as is.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustGallery extends Gallery {


	public CustGallery(Context context) {
		super(context);
	}


	 public CustGallery(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	    }  
	      
	       @Override  
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	            float velocityY) {  
	           // Example: a horizontal fling at 2000 px/s reaches Gallery as 500 px/s.
	           return super.onFling(e1, e2, velocityX/4, velocityY);
	    }  
	
	
	
}
