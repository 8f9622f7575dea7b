// Stand-in for androidx.gridlayout.widget.GridLayout (AndroidX gridlayout, an AAR): the framework
// android.widget.GridLayout does the work (spec, Spec and LayoutParams are inherited).
package androidx.gridlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {
    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
