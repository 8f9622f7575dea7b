// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX constraintlayout, an AAR):
// a framework RelativeLayout (constraint attributes are not read; layouts position with
// RelativeLayout attributes).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Is a RelativeLayout here; AndroidX's extends ViewGroup directly.
 */
public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
