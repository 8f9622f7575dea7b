package dhq.common.util.numlock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One box of the PIN screen. It keeps the digit it holds but shows only a dot for it, and tells
 * its listener each time a digit is put in.
 */
public class PasswordTextView extends TextView {

	/**
	 * This holds the real digit, while the visible text is only a dot or empty, so the PIN must be
	 * read from here and not from getText.
	 */
	private String textContent = "";
	private OnTextChangedListener onTextChangedListener;

	public PasswordTextView(Context context) {
		super(context);
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public String getTextContent() {
		return textContent;
	}

	/**
	 * Stores the digit and shows a dot for it. An empty value empties the box without telling the
	 * listener, so a screen that empties its boxes from inside the listener is not called again.
	 */
	public void setTextContent(String text) {
		// Null is stored as "", so getTextContent never returns null.
		textContent = text == null ? "" : text;
		if (!TextUtils.isEmpty(textContent)) {
			// Any non-empty value shows a single dot, even one longer than a digit.
			setText("\u25CF");
			if (onTextChangedListener != null) {
				onTextChangedListener.textChanged(textContent);
			}
		} else {
			setText("");
		}
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		onTextChangedListener = listener;
	}

	public interface OnTextChangedListener {
		void textChanged(String text);
	}
}
