/*
 * Writes a SignalR/WebRTC log line both to a temp log file and to logcat, ignoring any error in
 * doing so.
 */
package dhq.browserrtcbase.utils;

import android.util.Log;

import dhq.common.util.LogUtil;

public class Utils {

    public static void webRTCLog(String log){
        try {
            LogUtil.logInfoToFileTemp("SignalR_log",log);
            Log.d("WebRTC::signalR::",log);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
