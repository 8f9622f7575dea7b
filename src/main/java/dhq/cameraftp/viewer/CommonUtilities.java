package dhq.cameraftp.viewer;

import android.content.Context;
import android.content.Intent;

/**
 * Action and extra names shared by the broadcast sender and its receiver; both sides must use
 * these same values.
 */
public final class CommonUtilities {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * Tag used on log messages.
	 */
    static final String TAG = "GCMDemo";

	/**
	 * Intent used to display a message in the screen.
	 */
    static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
    static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Any receiver registered for DISPLAY_MESSAGE_ACTION gets the message from the
		// EXTRA_MESSAGE extra.
		context.sendBroadcast(intent);
	}
}
