/*
 * Handler base whose subclasses put their work in UIMessage; any exception thrown there is caught
 * and logged, so it does not leave handleMessage.
 */
package dhq.common.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CustomHander extends Handler {
	@Override
	public void handleMessage(Message message) {
		try {
			super.handleMessage(message);
			UIMessage(message);
		} catch (Exception ex) {
			Log.e("handler message:", ex.getMessage() + "");
		}
	}

	/**
	 * Empty hook, called after the base handling for each message.
	 */
	public void UIMessage(Message message) {
	}
}
