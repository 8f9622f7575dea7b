/*
 * TextView whose constructors all apply the application-wide typeface from ApplicationBase, so
 * views created in code and views inflated from XML render alike.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dhq.common.util.ApplicationBase;

public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setTypeface(ApplicationBase.getInstance().getIconTypeFace());
    }
}
