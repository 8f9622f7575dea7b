package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

/**
 * Tabs over the camera lists (my cameras, shared, public). The tab texts come from android:text,
 * split at "|"; a tap selects the tab and tells the change listener the old and new position.
 */
public class AnimTabsView extends LinearLayout {

    public interface IAnimTabsItemViewChangeListener {
        void onChange(AnimTabsView tabsView, int oldPosition, int currentPosition);
    }

    /** The main screen that hosts these tabs; set by it when it is created. */
    public static MainTabUIBase maintab;

    private int selectedPosition = 0;
    private IAnimTabsItemViewChangeListener changeListener;

    /**
     * Built this way, the view has no tabs until addItem is called.
     */
    public AnimTabsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AnimTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // For example, android:text="My|Shared|Public" gives three tabs at positions 0, 1 and 2.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence texts = a.getText(0);
        a.recycle();
        if (texts != null) {
            // The bar is escaped because split takes a regex. An empty text between two bars still
            // becomes a tab.
            for (String t : texts.toString().split("\\|")) {
                addItem(t);
            }
        }
    }

    public void addItem(String title) {
        // A tab's position is fixed when it is added, so it matches its child index only while
        // children are appended through this method and never removed.
        final int position = getChildCount();
        TextView item = (TextView) LayoutInflater.from(getContext())
                .inflate(LocalResource.getInstance().GetLayoutID("anim_tab_item"), this, false);
        item.setText(title);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old position is read before selectItem overwrites it. Tapping the current
                // tab still notifies the listener, with old equal to new.
                int old = selectedPosition;
                selectItem(position);
                if (changeListener != null) {
                    changeListener.onChange(AnimTabsView.this, old, position);
                }
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the row.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(item, lp);
        // The first tab added starts selected, since selectedPosition begins at 0.
        item.setSelected(position == selectedPosition);
    }

    /** Selects a tab without telling the listener. */
    public void selectItem(int position) {
        // Out-of-range positions are ignored and leave the current selection as it is.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setItemChangeListener(IAnimTabsItemViewChangeListener listener) {
        this.changeListener = listener;
    }
}
