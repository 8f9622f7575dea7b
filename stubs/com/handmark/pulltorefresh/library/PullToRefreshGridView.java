// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView (Android-PullToRefresh): the
// pull-to-refresh frame holding a real GridView (made with the layout's attributes, e.g. numColumns).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // the id, tag and visibility in the layout belong to this frame, not the grid inside it
        gridView.setId(View.NO_ID);
        gridView.setTag(null);
        gridView.setVisibility(View.VISIBLE);
        return gridView;
    }
}
