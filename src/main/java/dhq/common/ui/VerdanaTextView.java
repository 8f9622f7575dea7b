package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dhq.common.util.ApplicationBase;

/**
 * Text view drawn with the application's Verdana face.
 */
public class VerdanaTextView extends TextView {

    public VerdanaTextView(Context context) {
        super(context);
        init();
    }

    public VerdanaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerdanaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so views made in code and views inflated from layouts get the
     * same face.
     */
    private void init() {
        // A null face (none loaded) leaves the default one.
        if (ApplicationBase.getInstance() != null && ApplicationBase.getInstance().getVerdanaTypeFace() != null) {
            this.setTypeface(ApplicationBase.getInstance().getVerdanaTypeFace());
        }
    }
}
