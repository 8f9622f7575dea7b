/*
 * Keeps a SignalR connection to the live-view hub open for a viewer and routes hub traffic to the
 * player screen. initSignalRSession builds the connection query, then a repeating timer runs
 * startSRRunnable, which logs in if no session ID exists and opens a new SignalRManager3. The
 * session callback tracks state in signalRConnected and stops the retry timer once connected. When
 * the link drops it starts a three-minute monitor, and on session or logon failure it schedules
 * retries with a backoff. Camera data and state changes go to the player as Handler messages,
 * while the send helpers wrap JSON requests and call the hub through SignalRInvoke.
 */
package dhq.cameraftp.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dhq.cameraftp.data.CommonParams;
import dhq.browserrtcbase.utils.Utils;
import dhq.cameraftp.viewer.APPSuperBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import signalr.SessionCallback;
import signalr.SignalRManager3;
import signalr.SignalRManagerImp;

public class SignalRSession implements DefaultLifecycleObserver {
    /**
     * Current connection; startSRRunnable replaces it on each attempt, and stopping or a session
     * or logon failure sets it to null, so the send helpers can see null.
     */
    private SignalRManagerImp SRManager = null;
    /**
     * Retry timer that reruns startSRRunnable until the callback reports connected and cancels it.
     */
    private Timer SRTimer = null;
    /**
     * Monitor timer started after any state other than connected; every three minutes it reruns
     * startSRRunnable while still not connected.
     */
    private Timer SR_monitor_Timer = null;
    /**
     * Written by callback state changes and by getViewerIDNew; read by the monitor timer,
     * SignalRStateOK and the state message sent to the player.
     */
    public boolean signalRConnected = false;
    public boolean inSignalRStartError = false;
    private SessionCallback signalRCallback;
    private SendMsgToPlayerCallBack playerCallBack;
    /**
     * The literal string "null" marks that no ID is held; sendMSGToCamera refuses to send while it
     * holds that marker.
     */
    public String viewerID = "null";
    /**
     * The preference key is this prefix followed by the saved USERNAME, so each user keeps its own
     * viewer ID.
     */
    private final String ViewerID_key = "viewerid_";
    private String baseUrl, queryStr, hubName;

    public SendMsgToPlayerCallBack getPlayerCallBack() {
        return playerCallBack;
    }

    public void setPlayerCallBack(SendMsgToPlayerCallBack playerCallBack) {
        this.playerCallBack = playerCallBack;
    }

    public SignalRSession() {

    }

    public interface SendMsgToPlayerCallBack {
        Handler getUIHandler();
    }

    public boolean SignalRStateOK() {
        return signalRConnected && !TextUtils.isEmpty(viewerID);
    }

    /**
     * Stops any earlier connection and both timers first, so only one retry timer runs. A new
     * callback is needed because stopSignalRSession clears the old one.
     */
    public void initSignalRSession() {
        stopSignalRSession();
        signalRCallback = defineSignalRCallBack();

        String osInfo = "Android_" + Build.VERSION.RELEASE;
        // Client description sent in the query: app name, version, Android release, model and
        // device name, joined by "; ".
        osInfo = ApplicationBase.getInstance().getApplicationName() + "; " + ApplicationBase.getInstance().GetAppVersion() + "; " + osInfo + "; " + Build.MODEL;
        osInfo += "; " + StringUtil.getDeviceName() + "' android";
        String baseUrlTmp = "https://www.liveview-hub.example";
        baseUrl = baseUrlTmp + "/PersistentConn/CamRTCHub";
        // Starts with & because startSRRunnable puts "sesID=<id>" in front of it.
        queryStr = "&source=viewer&computerName=" + osInfo;
        hubName = "CamRTCHub";
        // The first attempt runs at once, then one every 30 seconds until connected or cancelled.
        tryStartSignalR(0, 30 * 1000);
    }

    /**
     * Does nothing if a retry timer already exists, so callers cancel it first when they want a
     * new delay or period.
     */
    private void tryStartSignalR(int delay, long period) {
        if (SRTimer == null) {
            SRTimer = new Timer();
            // java.util.Timer runs the task on its own background thread, so startSRRunnable runs
            // off the caller's thread.
            SRTimer.scheduleAtFixedRate(new TimerTask() {
                                            @Override
                                            public void run() {
                                                startSRRunnable.run();
                                            }
                                        },
                    delay, period);
        }
    }

    /**
     * Setting the field to null after cancelling lets tryStartSignalR create a new timer later.
     */
    private void cancelTimer() {
        if (SRTimer != null) {
            try {
                SRTimer.cancel();
                SRTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same single-timer guard as tryStartSignalR; the first check runs after three minutes and
     * then every three minutes.
     */
    private void startSRMonitor() {
        if (SR_monitor_Timer == null) {
            SR_monitor_Timer = new Timer();
            SR_monitor_Timer.scheduleAtFixedRate(new TimerTask() {
                                                     @Override
                                                     public void run() {
                                                         //connection is broken
                                                         Utils.webRTCLog("----timer startSRMonitor execute----");
                                                         // Reconnects only while the link is down; a
                                                         // connected state also cancels this monitor.
                                                         if (!signalRConnected) {
                                                             Utils.webRTCLog("----timer execute----");
                                                             //restart signalR connection.
                                                             startSRRunnable.run();
                                                         }
                                                     }
                                                 },
                    3 * 60 * 1000, 3 * 60 * 1000);
        }
    }

    private void cancelSRMonitor() {
        if (SR_monitor_Timer != null) {
            try {
                SR_monitor_Timer.cancel();
                SR_monitor_Timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One connection attempt: make sure a session ID exists, logging in with the stored
     * credentials if needed, then stop any old manager and open a new one. Exceptions are logged,
     * and the timer that called it keeps retrying.
     */
    Runnable startSRRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Utils.webRTCLog("------- try connect to signalR -------");
                if (TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)) {
                    SharedPreferences sharedPref = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
                    String username = sharedPref.getString("USERNAME", "");
                    String passwordMD5 = sharedPref.getString("PASSWORD", "");
                    // With no saved credentials the retry timer is cancelled, so no more attempts
                    // run until something schedules it again.
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passwordMD5)) {
                        cancelTimer();
                        return;
                    }

                    try {
                        ApplicationBase.getInstance().apiUtil.Login(true, username, passwordMD5);
                    } catch (Exception e) {
                        Utils.webRTCLog(e.getMessage());
                        // A failed login ends only this attempt; the retry timer stays.
                        return;
                    }
                }
                String sessID = ApplicationBase.getInstance().sessionID;
                // If the login did not fill in a session ID, the attempt ends here and the timer
                // retries later.
                if (TextUtils.isEmpty(sessID)) return;

                String stList = "sesID=" + sessID;
                // The old manager is stopped first so no earlier connection stays open next to the
                // new one.
                if (SRManager != null) {
                    SRManager.stopConnection();
                    SRManager = null;
                }
                SRManager = new SignalRManager3(ApplicationBase.getInstance(), baseUrl, stList + queryStr, hubName, signalRCallback);
                // Registers the hub's NewMessage client method with two String parameters before
                // the connection begins.
                SRManager.registerLocalMethod("NewMessage", String.class, String.class);
                SRManager.beginConnection(30);
            } catch (Exception e) {
                Utils.webRTCLog("--- !!! startSR Runnable in error---" + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Counts logon failures starting at 1. It scales the first retry delay in the callback and is
     * reset after more than 3 failures, on an invalid session, or on connect.
     */
    private int signalRFailedTryTimes = 1;

    private void resetSignalFailedRTryTimes() {
        signalRFailedTryTimes = 1;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    /**
     * Destroying the lifecycle owner stops the connection and both timers.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        stopSignalRSession();
    }

    /**
     * Also clears signalRCallback; initSignalRSession builds a new one before it reconnects.
     */
    public void stopSignalRSession() {
        try {
            if (SRManager != null) {
                SRManager.stopConnection();
                Utils.webRTCLog("stop signalR Connection");
                SRManager = null;
            }
            cancelTimer();
            cancelSRMonitor();
            signalRCallback = null;
            Utils.webRTCLog("--CameraService onDestroy--");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ID saved for the current USERNAME, or an empty string when none is saved.
     */
    private String getViewerIDInStorage() {
        SharedPreferences sharedPref = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
        String username = sharedPref.getString("USERNAME", "");
        return sharedPref.getString(ViewerID_key + username, "");
    }

    /**
     * Asks the server for a new viewer ID. If the reply is 5 characters or shorter, it
     * re-registers the ID stored earlier instead. Example: a failed call returns "-1", which has
     * length 2, so the stored ID is sent with RegisterViewerID; a reply of "0" then marks the link
     * connected.
     */
    public String getViewerIDNew() {
        // Must be read before the same preference key is overwritten with "null" below.
        String previousID = getViewerIDInStorage();
        viewerID = "null";
        setViewerIDInStorage(viewerID);

        // Blocks the calling thread for up to 40 seconds inside SignalRInvoke.
        String RegisterViewerMsg = SignalRInvoke.sendMessageToServer(SRManager, signalRCallback, "GetViewerID");

        // Requiring more than 5 characters tells an ID apart from numeric status replies such as
        // "-1" or "8".
        if (!TextUtils.isEmpty(RegisterViewerMsg) && RegisterViewerMsg.length() > 5) {
            signalRConnected = true;
            viewerID = RegisterViewerMsg;
            Utils.webRTCLog("getViewerIDNew :: viewerID=" + viewerID);
            setViewerIDInStorage(viewerID);
        } else {
            // Falls back to the ID that was stored before it was cleared above, and keeps it
            // stored; without one the "null" sentinel stays.
            if (!TextUtils.isEmpty(previousID) && previousID.length() > 5) {
                viewerID = previousID;
                setViewerIDInStorage(viewerID);
                RegisterViewerMsg = SignalRInvoke.sendMessageToServer(SRManager, signalRCallback, "RegisterViewerID", viewerID);
                int obj = -1;
                try {
                    obj = Integer.parseInt(RegisterViewerMsg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // 0 is ErrorOrHandleType.Successful, meaning the server accepted the old ID.
                if (obj == 0) {
                    signalRConnected = true;
                } else {
                    SignalRInvoke.invokeServerMethodFailed(obj);
                }
            }
        }
        return viewerID;
    }

    /**
     * Writes with commit, so the value is saved before this returns; any failure is only logged.
     */
    private void setViewerIDInStorage(String v) {
        try {
            SharedPreferences sharedPref = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
            String username = sharedPref.getString("USERNAME", "");
            SharedPreferences.Editor ed1 = sharedPref.edit();
            ed1.putString(ViewerID_key + username, v).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the callback that SignalRManager3 calls: type 2 carries state names, 5 and 1 carry
     * session and logon failures, and 4 carries camera data. The other interface methods do
     * nothing.
     */
    private SessionCallback defineSignalRCallBack() {
        return new SessionCallback() {
            @Override
            public void messageReceived(Integer type, String msg) {
                //2: state change
                if (type == 2) {
                    // Any state other than connected marks the link down and restarts the
                    // three-minute monitor from zero.
                    if (!msg.equalsIgnoreCase("connected")) {
                        //出现重新连接及更多情形，signalR连接转为未连接，
                        signalRConnected = false;
                        cancelSRMonitor();
                        startSRMonitor();
                    }

                    if (msg.equalsIgnoreCase("connecting")) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: connecting");
                    }

                    if (msg.equalsIgnoreCase("reconnecting")) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: reconnecting");
                    }

                    if (msg.equalsIgnoreCase("disconnected")) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: disconnected");
                    }

                    // After closed, the retry timer is restarted: the first attempt comes after
                    // 100 ms, then one every 30 seconds.
                    if (msg.equalsIgnoreCase("closed")) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: closed");
                        cancelTimer();
                        tryStartSignalR(100, 30 * 1000);
                    }

                    if (msg.equalsIgnoreCase("connected")) {
                        signalRConnected = true;
                        Utils.webRTCLog("SignalR state change:: connected");
                        Utils.webRTCLog("Successfully connected to the live-view control server.");
                        resetSignalFailedRTryTimes();
                        // Connected stops both the retry timer and the monitor, so no more
                        // reconnect attempts run.
                        cancelTimer();
                        cancelSRMonitor();
                    }
                    if (msg.equalsIgnoreCase("error")) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: on error");
                    }
                    // Every state change is sent to the player as "true" or "false" under code
                    // 293.
                    sendMSGToPlayer(293, String.valueOf(signalRConnected).toLowerCase());
                }
                //5: session invalid, 1: logon failed
                if (type == 5 || type == 1) {
                    if (SRManager != null) {
                        SRManager.stopConnection();
                        if (type == 5)
                            Utils.webRTCLog("stop signalR Connection by SessionInvalid");
                        else
                            Utils.webRTCLog("stop signalR Connection by logonFailed :: " + msg);
                        SRManager = null;
                    }
                    //--always session invalid, and try again.
                    if (type == 5 || signalRFailedTryTimes > 3) {
                        ApplicationBase.getInstance().sessionID = null;
                        resetSignalFailedRTryTimes();
                    } else
                        signalRFailedTryTimes++;

                    cancelTimer();
                    // After the first delay, retries repeat every 3 seconds until connected.
                    tryStartSignalR(3 * 1000 * signalRFailedTryTimes, 3 * 1000);
                }
                //4: data dispatched from a camera, "<cameraID><-:-><json>"
                if (type == 4) {
                    if (TextUtils.isEmpty(msg)) return;
                    JSONObject jsMsg = null;
                    String type2 = "";
                    try {
                        // Parses the text after the first "<-:->" separator as JSON; a JSON error
                        // or a missing type field drops the message.
                        String s = msg.split("<-:->")[1];
                        jsMsg = new JSONObject(s);
                        type2 = jsMsg.getString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    if (TextUtils.isEmpty(type2)) return;

                    // Known request types get their own Handler codes, and any other type goes out
                    // under 282. The whole original message, camera ID prefix included, is
                    // forwarded.
                    int what = 282;
                    if (type2.equalsIgnoreCase("GetTimeLine")) {
                        Utils.webRTCLog("GetTimeLine--- received\n" + jsMsg);
                        what = 278;
                    } else if (type2.equalsIgnoreCase("GetCameraThumbnail")) {
                        what = 284;
                    } else if (type2.equalsIgnoreCase("syncVideoProgressByRemote")) {
                        Log.e("SignalRSession", "new Start time arrived -2!");
                        what = 285;
                    } else if (type2.equalsIgnoreCase("setRemotePlayTime")) {
                        what = 287;
                    }
                    sendMSGToPlayer(what, msg);
                }
            }

            // The remaining callbacks do nothing here; sendPropertiesToViewer returns 0 and
            // needDetectAudio returns false.
            @Override
            public void sendMsgToViewer(String fromID, String msg) {

            }

            @Override
            public void notifyServicePcNum(int PcNum) {

            }

            @Override
            public int sendPropertiesToViewer(String string, String string2, int pcNum, int singleSlaveCameraProperties, String slavesID, int singleSlaveCameraStates) {
                return 0;
            }

            @Override
            public void sendAudioDataToService(byte[] audioData) {

            }

            @Override
            public boolean needDetectAudio() {
                return false;
            }
        };
    }

    /**
     * Posts to the Handler of the player callback registered on APPSuperBase.signalRSession, which
     * need not be this instance. Any failure, including no registered callback, is logged and not
     * passed on.
     */
    public void sendMSGToPlayer(int what, String obj) {
        try {
            Handler uiHandler = APPSuperBase.signalRSession.getPlayerCallBack().getUIHandler();
            Message uimsg = uiHandler.obtainMessage();
            uimsg.what = what;
            uimsg.obj = obj;
            uiHandler.sendMessage(uimsg);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.webRTCLog("mHandler.sendMessage---" + obj + "/n" + e.getMessage());
        }
    }

    /**
     * Sends only while a real viewer ID is held; null or the "null" marker skips the send without
     * notice.
     */
    public void sendMSGToCamera(String cameraID, String msg) {
        String viewerID = this.viewerID;
        if (viewerID != null && !viewerID.equalsIgnoreCase("null")) {
            SignalRInvoke.sendMessageToCamera(SRManager, signalRCallback, cameraID, this.viewerID, msg);
        }
    }

    /**
     * Does not wait for the returned future, unlike SignalRInvoke, which waits for the reply and
     * parses it.
     */
    public void reportMSGToServer(String methodName, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        SRManager.callServerMethod(String.class, methodName, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * The camera's answer comes back through the callback as a type 4 message of type GetTimeLine
     * and reaches the player under code 278.
     */
    public void getTimeLineFromRemoteCamera(String startTime, String endTime, String unit, String clientToken, String cameraID) {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("type", "GetTimeLine");
        jObj.addProperty("startTime", startTime);
        jObj.addProperty("endTime", endTime);
        jObj.addProperty("unit", unit);
        jObj.addProperty("clientToken", clientToken);
        sendMSGToCamera(cameraID, new Gson().toJson(jObj));
    }

    /**
     * state is sent as its decimal string, for example resume (1) becomes "1", with an empty
     * clientToken.
     */
    public void resetHistoryDirectPlayerState(int state, String cameraID) {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("type", "SetDirectPlayerState");
        jObj.addProperty("state", String.valueOf(state));
        jObj.addProperty("clientToken", "");
        sendMSGToCamera(cameraID, new Gson().toJson(jObj));
    }

    /**
     * ReturnSets is fixed at "1"; answers of type GetCameraThumbnail reach the player under code
     * 284.
     */
    public void getThumbnail(String width, String height, String cameraDate, String clientToken, String cameraID) {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("type", "GetCameraThumbnail");
        jObj.addProperty("width", width);
        jObj.addProperty("height", height);
        jObj.addProperty("CameraDate", cameraDate);
        jObj.addProperty("ReturnSets", "1");
        jObj.addProperty("clientToken", clientToken);
        String json = new Gson().toJson(jObj);
        Log.e("getThumbnail--- ", json);
        sendMSGToCamera(cameraID, json);
    }

    /**
     * Integer states matching the values resetHistoryDirectPlayerState sends as strings.
     */
    public class HistoryDirectPlayerState {
        public static final int pause = 0;
        public static final int resume = 1;
    }
}
