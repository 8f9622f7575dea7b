/*
 * Image view that ignores the offered height and derives its height from its own measured width;
 * the three constructors only pass through to the base class.
 */
package dhq.cameraftp.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so getMeasuredWidth holds this pass's width; integer division
        // truncates, so a width of 301 gives a height of 225.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at 3/4 of the measured width (4:3 aspect ratio)
        setMeasuredDimension(this.getMeasuredWidth(),this.getMeasuredWidth()*3/4);
    }
}
