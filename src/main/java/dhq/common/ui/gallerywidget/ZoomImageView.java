package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Image page of the gallery. With ScaleType MATRIX the picture is fitted to the view and can be
 * zoomed by pinching or a double tap and moved while zoomed; a single tap shows or hides the
 * page's bars. GalleryViewPager asks it whether a swipe may turn the page.
 */
public class ZoomImageView extends ImageView {

    /**
     * Both factors are relative to fitScale, so the scale stays between fitScale and 4 × fitScale.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /** The shown part reaches the picture's left / right edge, so a swipe that way turns the page. */
    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    private Matrix matrix;
    /**
     * Reused buffer for Matrix.getValues, so gestures do not allocate on every event.
     */
    private final float[] values = new float[9];
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private LinearLayout top;
    private LinearLayout bottom;
    private FrameLayout background;

    public ZoomImageView(Context context) {
        super(context);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new TapListener());
    }

    /** The bars a single tap hides or shows; the background turns black while they are hidden. */
    public void setZoomImageViewSupperIcon(LinearLayout top, LinearLayout bottom, FrameLayout background) {
        this.top = top;
        this.bottom = bottom;
        this.background = background;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fitScale depends on the view size, so a resize fits the picture again and drops the
        // zoom.
        resetScale();
    }

    /** Fits the whole picture into the view, centred, and drops any zoom. */
    public void resetScale() {
        // ImageView's constructor may get here before this class has set its fields.
        if (matrix == null) return;
        onLeftSide = true;
        onRightSide = true;
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Until there is a sized drawable in a laid-out view, the matrix is left as it was.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: a 2000×1000 picture in a 1000×1000 view gives fitScale min(0.5, 1) = 0.5. It
        // shows at 1000×500 and is moved down by 250 to centre it.
        fitScale = Math.min(vw / dw, vh / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
        // Other scale types are drawn by ImageView itself, so the matrix is applied only in MATRIX
        // mode.
        if (getScaleType() == ScaleType.MATRIX) setImageMatrix(matrix);
    }

    /** True while the picture is not zoomed in (or is not shown with a matrix at all). */
    public boolean pagerCanScroll() {
        // The 1% slack lets float rounding after zooming back to fit still count as unzoomed.
        return !zoomable() || currentScale() <= fitScale * 1.01f;
    }

    private boolean zoomable() {
        return matrix != null && getScaleType() == ScaleType.MATRIX && getDrawable() != null;
    }

    private float currentScale() {
        matrix.getValues(values);
        // Only equal X and Y scales are ever posted, so MSCALE_X is the scale.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float s = currentScale();
        // Example: with fitScale 0.5 the range is 0.5 to 2.0, so a pinch asking for 3 gets 2.0.
        scale = Math.max(fitScale, Math.min(scale, fitScale * MAX_ZOOM));
        // Scaling by the ratio around the focus point keeps the spot under the fingers or the tap
        // in place.
        matrix.postScale(scale / s, scale / s, focusX, focusY);
        keepInView();
    }

    // Centres a side that is smaller than the view and closes any gap on a side that is larger,
    // then notes which edges of the picture are reached.
    private void keepInView() {
        Drawable d = getDrawable();
        // Assumes a drawable; every caller gets here only after zoomable() has checked that one
        // exists.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float vw = getWidth(), vh = getHeight();
        float dx = 0, dy = 0;
        // Example: a view 1000 wide and a picture 1500 wide whose left edge is at 100 gives dx =
        // -100, closing the gap on the left.
        if (r.width() <= vw) dx = (vw - r.width()) / 2f - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < vw) dx = vw - r.right;
        if (r.height() <= vh) dy = (vh - r.height()) / 2f - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < vh) dy = vh - r.bottom;
        matrix.postTranslate(dx, dy);
        // One pixel of slack allows for float rounding when deciding whether an edge is reached.
        onLeftSide = r.left + dx >= -1f;
        onRightSide = r.right + dx <= vw + 1f;
        setImageMatrix(matrix);
    }

    private void toggleBars() {
        // The top bar decides whether to show; with no top bar, the bottom bar decides.
        boolean show = top != null && top.getVisibility() != View.VISIBLE
                || top == null && bottom != null && bottom.getVisibility() != View.VISIBLE;
        if (top != null) top.setVisibility(show ? View.VISIBLE : View.GONE);
        if (bottom != null) bottom.setVisibility(show ? View.VISIBLE : View.GONE);
        if (background != null) background.setBackgroundColor(show ? Color.WHITE : Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinching is handled only when the picture can zoom, but taps always reach the detector
        // so the bars can be toggled.
        if (zoomable()) scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomTo(currentScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector reports later taps and scrolls only if onDown returns true.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleBars();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!zoomable()) return false;
            // A double tap switches between fit and 2 × fitScale, zooming in around the tapped
            // point.
            if (pagerCanScroll()) zoomTo(fitScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            else resetScale();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // No panning during a pinch or while unzoomed; returning false there leaves the swipe
            // to the pager. The distances are the previous position minus the current one, so they
            // are negated to follow the finger.
            if (!zoomable() || scaleDetector.isInProgress() || pagerCanScroll()) return false;
            matrix.postTranslate(-distanceX, -distanceY);
            keepInView();
            return true;
        }
    }
}
