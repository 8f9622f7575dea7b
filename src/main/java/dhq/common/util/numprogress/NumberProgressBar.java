/*
 * Draws a thick reached bar, then the prefix and percentage text, then a thin unreached bar, all
 * on one centred line. The text slides right as progress grows. setMax, setProgress and
 * setTypeStile store the values that onDraw reads. onMeasure asks for just enough height for the
 * text or the bar.
 */
package dhq.common.util.numprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with its percentage written in the bar, after a prefix such as
 * "Downloading " set by setTypeStile: the reached part left of the text, the rest right of it.
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private String prefix = "";

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float reachedHeight;
    private final float unreachedHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        reachedHeight = 2f * density;
        unreachedHeight = 1f * density;
        textOffset = 3f * density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(10f * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, so max stays positive for the divisions in onDraw.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Progress is clamped to 0..max, so the bar never runs past the text.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    /** Text drawn before the percentage, e.g. "Opening ". */
    public void setTypeStile(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        // postInvalidate lets this be called from a non-UI thread; setProgress uses invalidate,
        // which must run on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        int wanted = Math.max(textHeight, (int) Math.ceil(reachedHeight)) + getPaddingTop() + getPaddingBottom();
        // Width takes whatever the parent offers; only the height is computed.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates. For example, max 200 and progress 33 give 3300 / 200 = 16,
        // so the text is "16%".
        String text = prefix + (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float midY = getHeight() / 2f;
        // The bar length is what remains after the text and a gap on each side. It is clamped at 0
        // so a narrow view does not get a negative length.
        float span = Math.max(0, right - left - textWidth - 2 * textOffset);
        // Example: width 300 with no padding, text width 60 and an offset of 3 give a span of 234.
        // At 50 of 100, reachedEnd is 117, the text starts at 120 and the unreached bar runs from
        // 183 to 300.
        float reachedEnd = left + span * progress / max;
        if (reachedEnd > left) {
            canvas.drawRect(left, midY - reachedHeight / 2, reachedEnd, midY + reachedHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        canvas.drawText(text, textStart, midY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100 percent the text ends at the right edge, so there is no unreached bar.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, midY - unreachedHeight / 2, right, midY + unreachedHeight / 2, unreachedPaint);
        }
    }
}
