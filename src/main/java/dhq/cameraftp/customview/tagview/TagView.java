package dhq.cameraftp.customview.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small text label drawn on a rounded, filled background ("tag"), used for the camera status and
 * the "published" badge. The colour of the tag is set with setTagColor.
 */
public class TagView extends TextView {

    /**
     * Each view has its own drawable, so setTagColor recolours only this tag.
     */
    private final GradientDrawable tagBackground = new GradientDrawable();

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are in dp: at density 2 the corners are 8 px, the side padding 12 px and the top
        // and bottom padding 4 px.
        float density = context.getResources().getDisplayMetrics().density;
        tagBackground.setShape(GradientDrawable.RECTANGLE);
        tagBackground.setCornerRadius(4 * density);
        tagBackground.setColor(Color.GRAY);
        // The casts truncate: at density 1.33 the 6 dp padding becomes 7 px, not 8.
        int h = (int) (6 * density), v = (int) (2 * density);
        setPadding(h, v, h, v);
        setTextColor(Color.WHITE);
        setBackground(tagBackground);
    }

    /** Fills the tag with the given colour (a colour value, not a resource id). */
    public void setTagColor(int color) {
        tagBackground.setColor(color);
        // Forces a redraw with the new colour.
        invalidate();
    }
}
