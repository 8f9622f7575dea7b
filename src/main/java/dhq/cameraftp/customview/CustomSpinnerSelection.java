/*
 * Makes setSelection report a re-pick of the already selected position to the item-selected
 * listener, which the platform Spinner does not do. Each overload compares the position before
 * calling super, because afterwards it would always match, and then hands the repeat to
 * fireSameSelection.
 */
package dhq.cameraftp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that tells its listener about a selection even when the same position is chosen again.
 */
public class CustomSpinnerSelection extends Spinner {

    public CustomSpinnerSelection(Context context) {
        super(context);
    }

    public CustomSpinnerSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) {
            fireSameSelection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) {
            fireSameSelection(position);
        }
    }

    private void fireSameSelection(int position) {
        // Nothing is reported without a listener or adapter, or for a position outside 0..count-1
        // (for example -1 when nothing is selected), so getItemId is only asked for an item that
        // exists.
        if (getOnItemSelectedListener() != null && getAdapter() != null
                && position >= 0 && position < getAdapter().getCount()) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getAdapter().getItemId(position));
        }
    }
}
