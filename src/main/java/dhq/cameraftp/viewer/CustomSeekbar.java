/*
 * A seek bar that floats a popup above its thumb, showing the progress as minutes and seconds,
 * plus an image view callers can fill as a preview. setSeekBarText controls the popup: "-1" hides
 * it, "initv" or "inith" selects vertical or horizontal placement, and any other string shows it;
 * the string itself is never displayed. Each onDraw then moves the popup to the thumb's screen x
 * and places it above the view given to setPopViewYPoint. If that view was never set, the null
 * access is caught and logged, and the popup is not moved.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import dhq.common.util.LocalResource;

public class CustomSeekbar extends AppCompatSeekBar {
	private View mView;
	private PopupWindow mPopupWindow;
	private int[] mPosition;
	TextView previewTime = null;
	ImageView preViewView = null;
	private View yPoint;
	private String VH = "v";

	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSeekbar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mView = LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("popwindow_layout"), null);
		previewTime = ((TextView) mView.findViewById(LocalResource.getInstance().GetIDID("previewTime")));
		previewTime.setVisibility(View.VISIBLE);
		// mView has not been measured yet, so it is created at size 0 by 0; onDraw supplies the
		// measured size through update().
		mPopupWindow = new PopupWindow(mView, mView.getWidth(), mView.getHeight(), true);
		mPosition = new int[2];
		preViewView = (ImageView) mView.findViewById(LocalResource.getInstance().GetIDID("previewtop"));
		// Adds 30 px of padding on each side of the track; the popup x below is still computed
		// from the full getWidth().
		setPadding(30, 0, 30, 0);

	}
	public ImageView getPreviewView(){
		return preViewView;
	}
	/**
	 * text must not be null; the case-insensitive checks run in order, so only an unmatched string
	 * shows the popup.
	 */
	public void setSeekBarText(String text) {
		if (text.equalsIgnoreCase("-1"))
			mPopupWindow.dismiss();
		else if (text.equalsIgnoreCase("initv"))
			VH = "v";
		else if (text.equalsIgnoreCase("inith"))
			VH = "h";
		else {
			mPopupWindow.showAsDropDown(this, 0, 0);

		}
	}

	/**
	 * Measuring with UNSPECIFIED specs gives the popup layout's natural size, since it never sits
	 * in a parent that measures it.
	 */
	private int getViewWidth(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}

	private int getViewHeight(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredHeight();

	}

	void setPopViewYPoint(View viewPoint) {
		yPoint = viewPoint;
	}

	/**
	 * Reused buffer for yPoint's screen position, so onDraw does not allocate on every frame.
	 */
	int[] location = new int[2];

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Maps progress to a pixel offset along the bar: progress 30, max 120 and width 400 give x
		// = 100.
		int x = getProgress() * getWidth() / getMax();
		getLocationOnScreen(mPosition);

		if (mPopupWindow != null) {
			try {

				yPoint.getLocationOnScreen(location);

				if (VH.equalsIgnoreCase("v")) {

					// Centres the popup on the thumb (x plus the bar's screen left, minus half the
					// popup width) and sets its top to yPoint's screen top minus the popup height,
					// so it sits just above yPoint.
					mPopupWindow.update(x + mPosition[0] - getViewWidth(mView)
							/ 2, location[1] - getViewHeight(mView),
							getViewWidth(mView), getViewHeight(mView));
				} else {

					// On API 24 and later the horizontal case uses the same screen placement;
					// earlier levels use yPoint's height as the y value.
					if (Build.VERSION.SDK_INT >= 24) {
						mPopupWindow.update(x + mPosition[0]
								- getViewWidth(mView) / 2, location[1]
								- getViewHeight(mView), getViewWidth(mView),
								getViewHeight(mView));
					} else {

						mPopupWindow
								.update(x + mPosition[0]
										- getViewWidth(mView) / 2,
										yPoint.getHeight(),
										getViewWidth(mView),
										getViewHeight(mView));
					}

				}
				// Progress is read as seconds: 125 shows "02 : 05". Minutes are not wrapped at 60,
				// so 3600 shows "60 : 00".
				int m = getProgress() / 60;// 分钟
				int s = getProgress() % 60;// 秒
				String m_str = (m < 10) ? ("0" + m) : ("" + m);
				String s_str = (s < 10) ? ("0" + s) : ("" + s);
				previewTime.setText(m_str + " : " + s_str);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
		super.addOnLayoutChangeListener(listener);

	}

}
