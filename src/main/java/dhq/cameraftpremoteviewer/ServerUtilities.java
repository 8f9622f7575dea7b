package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;

/**
 * Registers this device's push token with the server after logon.
 */
public final class ServerUtilities {

    /**
     * A stored token ending in this suffix has been kept but is not yet accepted by the server.
     */
    private static final String beRegister = "_beRegister";

    private ServerUtilities() {
    }

    /**
     * Sends the token with action "Add". Synchronous; the caller keeps the token for a retry when
     * this returns false.
     */
    static boolean register(Context context, String token) {
        // GcmAddOrRemove hands its arguments on in the order of APIGCMRegisterOrRemoveDevice:
        // device id, device name, token, device type, version, action.
        FuncResult<Boolean> result = ApplicationBase.getInstance().apiUtil.GcmAddOrRemove(
                PackageUtil.getUniqueID_nopermissionstate(), Build.MODEL, token, "Android",
                ApplicationBase.getInstance().GetAppVersion(), "Add");
        return result.Result;
    }

    /**
     * True when this device has a push token registered with the server; a token kept for a
     * retry is registered now.
     */
    static boolean checkDevice() {
        Context context = ApplicationBase.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("CameraFTPViewer", 0);
        // An empty value means no token has been received yet.
        String token = sp.getString("DeviceToken", "");
        if (token.equals("")) {
            return false;
        }
        if (!token.endsWith(beRegister)) {
            return true;
        }
        // Strips the marker; for example "abc_beRegister" becomes "abc".
        String pending = token.substring(0, token.length() - beRegister.length());
        if (register(context, pending)) {
            // The marker is dropped only after the server accepts the token. On failure the marked
            // token stays stored, so the next check tries again.
            sp.edit().putString("DeviceToken", pending).apply();
            return true;
        }
        return false;
    }
}
