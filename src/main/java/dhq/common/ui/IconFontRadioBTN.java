/*
 * RadioButton whose constructors all apply the shared typeface from ApplicationBase, so the button
 * looks the same whether it is created in code or inflated from XML.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import dhq.common.util.ApplicationBase;

public class IconFontRadioBTN extends RadioButton {

    public IconFontRadioBTN(Context context) {
        super(context);
        init();
    }

    public IconFontRadioBTN(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFontRadioBTN(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setTypeface(ApplicationBase.getInstance().getIconTypeFace());
    }
}
