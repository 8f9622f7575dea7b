/*
 * Bridge object that the WebRTC viewer page calls from JavaScript. It forwards page messages and
 * top-bar queries to a LocalCallCallBack, and reads the activity's requested orientation. It also
 * keeps static layout values shared with the player: the current top-bar height, the first
 * positive height it was set to, and a chat flag.
 */
package tv.danmaku.ijk.media.player.webrtc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

/**
 * Every method marked JavascriptInterface runs on a WebView bridge thread, not the UI thread.
 */
public class WebRTCLocalCall {

    LocalCallCallBack mCallBack;
    Activity mActivity;
    /**
     * Shared by all instances; the player's getTopBarHeight resets it to 5 when it is negative.
     */
    private static int TopBarHeight = 45;
    /**
     * The default 5 acts as an "unset" marker, so the first positive height passed to
     * setTopBarHeight replaces it.
     */
    public static int TopHeight_init = 5;
    public static boolean chatFeatureOn = false;

    public WebRTCLocalCall(Activity activity, WebRTCLocalCall.LocalCallCallBack callback) {
        this.mActivity = activity;
        this.mCallBack = callback;
    }

    public interface LocalCallCallBack {
        void notifyMessage(int type, String msg);
        int getTopBarHeight();
    }

    @JavascriptInterface
    public void messagePush(int type, String msg) {
        mCallBack.notifyMessage(type, msg);
    }

    public static int getBarHeight() {
        return TopBarHeight;
    }

    /**
     * Suppose the first call passes 135: TopHeight_init becomes 135. Later calls change only
     * TopBarHeight, unless TopHeight_init still holds 5.
     */
    public static void setTopBarHeight(int height) {
        if (TopHeight_init == 5 && height > 0)
            TopHeight_init = height;
        TopBarHeight = height;
    }

    @JavascriptInterface
    public int getTopBarHeight() {
        return mCallBack.getTopBarHeight();
    }

    @JavascriptInterface
    public boolean getChatFeatureOnOff() {
        return chatFeatureOn;
    }

    @JavascriptInterface
    public int getOrientation() {
        DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
        // Returns 0 only for sensor landscape. Every other requested orientation reports 1.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            return 0;
        }
        return 1;
    }

    /**
     * On a 1080x2340 screen, landscape gives {2340, 1080}. Any other orientation gives {1080,
     * 1287}, where 2340 * 0.55 = 1287.
     */
    public static int[] getScreenWidthHeightByOrientation(Activity activity) {
        DisplayMetrics dm;
        dm = activity.getApplicationContext().getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        int off_w = 0, off_h = 0;
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            off_w = Math.max(width, height);
            off_h = Math.min(width, height);
        } else {
            off_w = Math.min(width, height);
            off_h = (int) (Math.max(width, height) * 0.55);
        }

        return new int[]{off_w, off_h};
    }

}
