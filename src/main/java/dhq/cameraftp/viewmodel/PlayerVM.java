/*
 * Holds player-screen live-view state: the stream strings, device addresses, camera status and
 * flags that decide which playback path is allowed. Setters record the flags, and the can-go
 * queries combine them with the camera status and the Android version. The MAC-to-IP map, its
 * timestamp and the live flag are static, so every instance shares them.
 */
package dhq.cameraftp.viewmodel;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

public class PlayerVM extends ViewModel {
    public static HashMap<String, HashSet<String>> MacIPs = new HashMap<>();
    public static long lastUpdateMacIPTime = 0;
    public static boolean canGoLive = false;

    public String finalLiveString = null;
    public String webRTCLiveString = null;

    public String liveMacAddress, liveUrlInner1, liveUrlInner2, liveUrlInner3, liveUrlInner4, liveUrlOuter, IPFromURL;

    public HashSet<String> IPsFromMac;
    public java.util.Timer RefreshLiveURLTimer = null;

    private boolean canGoHistory = false;
    private boolean supportHisInSettings = true;
    private boolean canGoWebRTC = false;

    public void setCanGoWebRTC(boolean canGoWebRTC) {
        this.canGoWebRTC = canGoWebRTC;
    }

    public void setCanGoHistory(boolean can) {
        this.canGoHistory = can;
    }


    public void setSupportHisInSettings(boolean isSupport) {
        this.supportHisInSettings = isSupport;
    }

    public boolean getSupportHisInSettings() {
        return supportHisInSettings;
    }

    /**
     * Needs the flag, a non-empty WebRTC string and Android 7.0 (API 24) or newer.
     */
    public boolean canGoWebRTCLiving() {
        return canGoWebRTC && !TextUtils.isEmpty(webRTCLiveString) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    /**
     * Null, "0", "6" and "8" (any case) mean offline, so "1" gives true.
     */
    public boolean deviceIsOnline() {
        return camStatus != null && !camStatus.equalsIgnoreCase("0") && !camStatus.equalsIgnoreCase("6") && !camStatus.equalsIgnoreCase("8");
    }

    /**
     * Reuses the WebRTC string, and also needs the camera online and both history flags true.
     */
    public boolean canGoHistoryLiving() {
        return deviceIsOnline() && supportHisInSettings && canGoHistory && !TextUtils.isEmpty(webRTCLiveString) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    //"0" - offline 1--online 6 dormancy 8 not sign
    public String camStatus = "0";

    public boolean isNewLiveVersion() {
        return canGoHistory;
    }

    /**
     * True for any non-null string, even an empty one.
     */
    public boolean canGoBaseLiving() {
        if (finalLiveString != null) return true;
        return false;
    }

}
