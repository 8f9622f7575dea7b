/*
 * Shows a vertical list of strings around a selected index and changes that index by vertical
 * drags. A drag accumulates pixels in offset, which shifts the drawing; each time offset passes
 * half a row, the index moves one item and offset is reduced by a full row. Rows are a fifth of
 * the view's height, and releasing the drag snaps back and reports the selected string to the
 * listener.
 */
package dhq.cameraftp.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items (years or months): the selected item is drawn large in the middle
 * with its neighbours above and below; dragging moves the selection one item per row height and
 * releasing reports the selected text.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private int selected = 0;
    private float lastY;
    /**
     * Pixels dragged that have not yet become a whole row; onDraw shifts every item by this
     * amount.
     */
    private float offset = 0;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null)
            data.addAll(items);
        // A shorter list clamps the selection to its last item; an empty list resets it to 0.
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        invalidate();
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener l) {
        listener = l;
    }

    private float rowHeight() {
        // At least 1 pixel, so a view that has not been laid out yet still changes rows while it
        // is dragged.
        return Math.max(1, getHeight() / 5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerY = getHeight() / 2f + offset;
        // At most three items on each side of the selection are drawn.
        for (int i = Math.max(0, selected - 3); i < Math.min(data.size(), selected + 4); i++) {
            float y = centerY + (i - selected) * row;
            boolean current = i == selected;
            paint.setTextSize(current ? row * 0.6f : row * 0.45f);
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            // Adding half of (descent + ascent), which is negative, centres the text vertically on
            // y rather than using y as the baseline.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                // Example: rows of 40 px, offset 25 exceeds 20, so the previous item is selected
                // and offset becomes -15; at the first or last item the loops stop and offset
                // keeps growing.
                while (offset > row / 2 && selected > 0) {
                    selected--;
                    offset -= row;
                }
                while (offset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is dropped so the selection snaps into place; the listener is called
                // even after a tap with no movement.
                offset = 0;
                invalidate();
                if (listener != null)
                    listener.onSelect(data.get(selected));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
