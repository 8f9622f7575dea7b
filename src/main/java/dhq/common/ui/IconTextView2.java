/*
 * AppCompatTextView counterpart of IconTextView: every constructor sets the typeface provided by
 * the ApplicationBase singleton, for both code-created and XML-inflated instances.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import dhq.common.util.ApplicationBase;

public class IconTextView2 extends AppCompatTextView {

    public IconTextView2(Context context) {
        super(context);
        init();
    }

    public IconTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setTypeface(ApplicationBase.getInstance().getIconTypeFace());
    }
}
