/*
 * Builds a horizontal row of equal-width TextView segments and keeps exactly one index marked as
 * selected: blue with white text, the rest white with blue text. The segments come from setTexts,
 * which the XML constructor calls with android:text split at "|". A tap runs setCurrentIndex and
 * then the listener, while a selection made from code runs setCurrentIndex alone. currentIndex and
 * the children's looks are kept in step by refresh, which both setTexts and setCurrentIndex call.
 */
package dhq.cameraftp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of segments of which one is selected. The segment texts come from android:text, split at
 * "|" (e.g. "Shared cameras|Saved clips"); a tap selects a segment and tells the listener.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int SELECTED_BG = Color.rgb(76, 148, 255);
    private static final int NORMAL_BG = Color.WHITE;

    private int currentIndex = 0;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context) {
        super(context);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // The text is copied out before recycle, because a TypedArray must not be read after it is
        // recycled; with no text the row stays empty until setTexts is called.
        CharSequence texts = a.getText(0);
        a.recycle();
        if (texts != null) {
            // The bar is escaped because split takes a regex, where a bare "|" would match the
            // empty string. For example "A|B" gives two segments, and trailing empty pieces such
            // as the one in "A|B|" are dropped by split.
            setTexts(texts.toString().split("\\|"));
        }
    }

    /** Replaces the segments; the first one is selected. */
    public void setTexts(String... texts) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(texts[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(8, 12, 8, 12);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentIndex(index);
                    if (listener != null) {
                        listener.onSegmentControlClick(index);
                    }
                }
            });
            // A width of 0 with weight 1 gives every segment an equal share of the row, whatever
            // its text length.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Reset because the old index may be past the new child count; with no texts it stays 0
        // while there are no children, and refresh then does nothing.
        currentIndex = 0;
        refresh();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Selects a segment without telling the listener. */
    public void setCurrentIndex(int index) {
        // An out-of-range index is ignored and the previous selection is kept, so refresh never
        // looks for a missing child.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        currentIndex = index;
        refresh();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            boolean selected = i == currentIndex;
            segment.setSelected(selected);
            segment.setBackgroundColor(selected ? SELECTED_BG : NORMAL_BG);
            segment.setTextColor(selected ? Color.WHITE : SELECTED_BG);
        }
    }
}
