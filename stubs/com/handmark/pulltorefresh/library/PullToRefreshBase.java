// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, not
// served as a jar): a vertical LinearLayout with a header line and the refreshable view; dragging
// down at the top (up at the bottom) past a threshold, or setRefreshing(), calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private boolean pullingFromStart, pullingFromEnd;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A plain text line that stays hidden while pulling and shows only while refreshing; the
        // library's header follows the finger with labels and an arrow and slides the content
        // along.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("Loading...");
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that scrolls inside this one. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Shows the refreshing state and asks the listener for a reload, as a pull down would. */
    public final void setRefreshing() {
        if (mode != Mode.DISABLED && !refreshing) {
            startRefresh(true);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingFromStart = pullingFromEnd = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pullingFromStart = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pullingFromEnd = true;
                }
                break;
            default:
                break;
        }
        return pullingFromStart || pullingFromEnd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullingFromStart && !pullingFromEnd) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                float pulled = Math.abs(ev.getY() - downY);
                boolean fromStart = pullingFromStart;
                pullingFromStart = pullingFromEnd = false;
                // The library compares the pull with its header's height after friction; here the
                // distance must pass the larger of three touch slops and an eighth of this view's
                // height, e.g. an 8px slop on an 800px view needs more than 100px.
                if (pulled > Math.max(touchSlop * 3, getHeight() / 8f)) {
                    startRefresh(fromStart);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullingFromStart = pullingFromEnd = false;
                return true;
            default:
                return true;
        }
    }
}
