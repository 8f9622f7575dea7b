package dhq.common.util.numlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

/**
 * Number pad of the PIN screen (layout number_blur_lock_view, one big_button_view a key). Each key
 * reports its word through OnPasswordInputListener.input: a digit "0".."9", "Reset" for the key
 * that empties every box and "Clear" for the key that takes back the last digit.
 */
public class BlurLockView extends FrameLayout {

	/**
	 * Each pair is the ID name of a key in the layout and the word that key both shows and
	 * reports.
	 */
	private static final String[][] KEYS = {
			{"button_0", "0"}, {"button_1", "1"}, {"button_2", "2"}, {"button_3", "3"},
			{"button_4", "4"}, {"button_5", "5"}, {"button_6", "6"}, {"button_7", "7"},
			{"button_8", "8"}, {"button_9", "9"}, {"button_clear", "Reset"}, {"button_del", "Clear"}};

	private OnPasswordInputListener onPasswordInputListener;

	public BlurLockView(Context context) {
		this(context, null);
	}

	public BlurLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				LocalResource.getInstance().GetLayoutID("number_blur_lock_view"), this, true);
		for (String[] key : KEYS) {
			// Every ID in KEYS must exist in the layout. A missing one gives null here, and
			// setText then throws.
			TextView button = (TextView) findViewById(LocalResource.getInstance().GetIDID(key[0]));
			final String word = key[1];
			button.setText(word);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Presses made before a listener is set are dropped.
					if (onPasswordInputListener != null) {
						onPasswordInputListener.input(word);
					}
				}
			});
		}
	}

	public void setOnPasswordInputListener(OnPasswordInputListener listener) {
		onPasswordInputListener = listener;
	}

	/**
	 * This view only ever calls input. It never calls correct or incorrect.
	 */
	public interface OnPasswordInputListener {
		void correct(String text);

		void incorrect(String text);

		void input(String text);
	}
}
