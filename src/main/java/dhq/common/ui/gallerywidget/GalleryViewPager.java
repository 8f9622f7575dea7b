package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the gallery that leaves touches to the zoomed picture of the current page: a swipe
 * turns the page only while the picture is not zoomed, or when the shown part already reaches
 * the picture's edge on the side the swipe comes from.
 */
public class GalleryViewPager extends ViewPager {

    /** Picture of the page shown now; the adapter sets it in setPrimaryItem. */
    public ZoomImageView mCurrentView;

    private float downX;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no picture, or a picture not zoomed in, the pager behaves as usual.
        if (mCurrentView == null || mCurrentView.pagerCanScroll()) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // The pager still sees the start of the gesture, so it can take over later.
            super.onInterceptTouchEvent(event);
            return false;
        }
        // A gesture with more than one finger is a pinch and is left to the picture.
        if (event.getPointerCount() > 1) return false;
        // A positive dx is a swipe to the right, towards the previous page, which is allowed only
        // when the left edge is shown.
        float dx = event.getX() - downX;
        if ((dx > 0 && mCurrentView.onLeftSide) || (dx < 0 && mCurrentView.onRightSide)) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false leaves the move to the picture, which pans it.
        return false;
    }
}
