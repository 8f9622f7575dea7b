package dhq.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text with a tappable drawable on its right (the eye that shows or hides a password); a tap
 * on that drawable goes to the IMyRightDrawableClick listener.
 */
public class EyeEditText extends EditText {

    public interface IMyRightDrawableClick {
        void rightDrawableClick();
    }

    private IMyRightDrawableClick drawableClick;

    public EyeEditText(Context context) {
        super(context);
    }

    public EyeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EyeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableClick(IMyRightDrawableClick drawableClick) {
        this.drawableClick = drawableClick;
    }

    /** Replaces the right drawable at its own size, keeping the other three. */
    public void setRightDrawable(Drawable drawable) {
        // A null drawable removes the right drawable. setCompoundDrawables draws with the bounds
        // as set, so without setBounds a new drawable could have empty bounds and not show.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The array order is left, top, right, bottom.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // The hit area runs from the right edge inwards by the padding plus the drawable's width.
        // For example, width 500, padding 20 and drawable 40 give x >= 440.
        if (right != null && drawableClick != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // The tap belongs to the drawable, not to the text: no cursor move, no keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP)
                drawableClick.rightDrawableClick();
            return true;
        }
        // With no drawable or no listener the field edits text as usual.
        return super.onTouchEvent(event);
    }
}
