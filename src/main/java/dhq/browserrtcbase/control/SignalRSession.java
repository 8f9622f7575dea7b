/*
 * Keeps a viewer's SignalR hub connection alive and passes its traffic between remote cameras and
 * a player UI Handler. initSignalRSession builds the hub URL and query, then a repeating Timer
 * runs startSRRunnable, which logs in from stored credentials when there is no session ID and
 * opens a new manager. State callbacks drive recovery: "connected" stops both timers and registers
 * or fetches a viewer ID, "disconnected" arms a three-minute monitor, "closed" restarts the
 * 30-second retry, and codes 1 and 5 drop the manager and retry with a growing delay. Incoming
 * code-4 messages are sorted by JSON type and posted to the player, while outgoing requests go to
 * a named camera as JSON strings. signalRConnected, SRManager and both Timer fields are shared
 * between the timer threads and the callbacks.
 */
package dhq.browserrtcbase.control;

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

import dhq.browserrtcbase.core.APPSuperBase;
import dhq.browserrtcbase.utils.Utils;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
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
     * Supplies the Handler that sendMSGToPlayer posts to, though that method reaches it through
     * APPSuperBase.signalRSession rather than through this field.
     */
    private SendMsgToPlayerCallBack playerCallBack;

    public SendMsgToPlayerCallBack getPlayerCallBack() {
        return playerCallBack;
    }

    public void setPlayerCallBack(SendMsgToPlayerCallBack playerCallBack) {
        this.playerCallBack = playerCallBack;
    }

    /**
     * The player only has to expose a Handler, so every forwarded message runs on that Handler's
     * Looper thread, not on the timer or callback thread.
     */
    public interface  SendMsgToPlayerCallBack{
        Handler getUIHandler();
    }

    /**
     * Null means no connection attempt is live. startSRRunnable stops and replaces it on every
     * run, and failure codes 1 and 5 null it.
     */
    private SignalRManagerImp SRManager = null;
    /**
     * Null means no retry is scheduled. tryStartSignalR does nothing while this is set, so callers
     * cancel first to reschedule with a new delay.
     */
    private Timer SRTimer = null;
    private Timer SR_monitor_Timer = null;
    public boolean signalRConnected = false;
    /**
     * Starts as the literal string "null", which the camera-send methods treat as having no ID.
     * getViewerIDNew sets it to "" on failure.
     */
    public String viewerID = "null";

    /**
     * Viewer IDs are stored per login, so user "user1" gets the preference key "viewerid_user1".
     */
    private final String ViewerID_key = "viewerid_";
    private  String baseUrl;
    private  String queryStr;
    private  String hubName;
    private SessionCallback signalRCallback;

    public boolean SignalRStateOKWithViewID() {
        return signalRConnected && !TextUtils.isEmpty(viewerID);
    }

    /**
     * Stops any earlier session first so timers and managers are not duplicated. The callback is
     * then rebuilt because stopSignalRSession nulls it.
     */
    public void initSignalRSession() {
        stopSignalRSession();
        signalRCallback = defineSignalRCallBack();

        // This description of the app and device is sent as the computerName query value.
        String versionName_compileDate = ApplicationBase.getInstance().getApplicationName() + "; " + ApplicationBase.getInstance().GetAppVersion();
        String order = versionName_compileDate + "; Android_";
        order += android.os.Build.VERSION.RELEASE;
        order += "; " + Build.MODEL;
        order += "; " + StringUtil.getDeviceName();
        order += "' android";

        // The local-host build uses the API_Host resource over http. Otherwise the fixed web path
        // is used, and the hub path is appended in both cases.
        baseUrl = (dhq.common.util.Utils.isLocalHost() ? "http://" + LocalResource.getInstance().GetString("API_Host") : strWebPath);
        baseUrl += "/PersistentConn/CamRTCHub";

        // The query starts with "&" because startSRRunnable prepends "sesID=<id>" to it.
        queryStr = "&source=" + "viewer";
        queryStr += "&computerName=" + order;

        hubName = "CamRTCHub";

        int begin_yanchi = 0;
        // The first attempt runs at once, then repeats every ping_time (30000 ms) until the
        // connected state cancels the timer.
        tryStartSignalR(begin_yanchi, ping_time);
    }

    /**
     * Each tick only reconnects while signalRConnected is false or there is no manager. That lets
     * the timer keep running harmlessly until it is cancelled.
     */
    private void tryStartSignalR(int yanchi, long time) {
        if (SRTimer == null) {
            try {
                SRTimer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        Utils.webRTCLog("----timer tryStartSignalR execute----");
                        if (!signalRConnected || SRManager == null) {
                            Utils.webRTCLog("----timer execute 0----");
                            startSRRunnable.run();
                        }
                    }
                };
                // Timer.schedule throws if the delay is negative or the period is not positive.
                // That is caught and logged, leaving SRTimer set to a Timer with no task.
                SRTimer.schedule(task, yanchi, time);
            } catch (Exception e) {
                Utils.webRTCLog(e.getMessage());
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled to let the next
     * tryStartSignalR create a fresh one.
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
     * The first tick comes after signalR_monitortime (180000 ms) and repeats every three minutes.
     * A disconnect that never reaches "closed" is still retried this way.
     */
    private void startSRMonitor() {
        if (SR_monitor_Timer == null) {
            try {
                SR_monitor_Timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        Utils.webRTCLog("----timer startSRMonitor execute----");
                        if (!signalRConnected || SRManager == null) {
                            Utils.webRTCLog("----timer execute 1----");
                            startSRRunnable.run();
                        }
                    }
                };
                // The task reuses the same reconnect condition as the retry timer, so both timers
                // can call startSRRunnable, each on its own thread.
                SR_monitor_Timer.schedule(task, signalR_monitortime, signalR_monitortime);
            } catch (Exception e) {
                Utils.webRTCLog(e.getMessage());
            }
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
     * Runs on a Timer thread. Each return without a new manager simply waits for the next tick of
     * whichever timer is active.
     */
    Runnable startSRRunnable = new Runnable() {
        public void run() {
            try {
                Utils.webRTCLog("------- try connect to signalR -------");
                String sesID = "";
                // With no session ID and no stored username or password, no login is possible.
                // Only the retry timer is stopped, and a running monitor timer stays armed.
                if (TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)) {
                    SharedPreferences perf = ApplicationBase.getInstance().getSharedPreferences(ApplicationBase.getInstance().appName_spKey, Context.MODE_PRIVATE);
                    String user = perf.getString("USERNAME", "");
                    String pass = perf.getString("PASSWORD", "");
                    if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
                        cancelTimer();
                        return;
                    }
                    try {
                        // The session ID is read again after this call, and if it is still empty
                        // the attempt ends at the next check.
                        ApplicationBase.getInstance().apiUtil.Login(true, user, pass);
                    } catch (Exception e) {
                        Utils.webRTCLog(e.getMessage());
                        return;
                    }
                }

                sesID = ApplicationBase.getInstance().sessionID;
                if (TextUtils.isEmpty(sesID)) {
                    return;
                }
                // For example, session "abc" gives the query
                // "sesID=abc&source=viewer&computerName=...".
                sesID = "sesID=" + sesID;

                // The previous manager is stopped before it is replaced, so at most one connection
                // is held here.
                if (SRManager != null) {
                    SRManager.stopConnection();
                    Utils.webRTCLog("stopCon; SRManager = null;");
                    SRManager = null;
                    signalRConnected = false;
                }

                SRManager = new SignalRManager3(ApplicationBase.getInstance(), baseUrl, sesID + queryStr, hubName, signalRCallback);
                SRManager.registerLocalMethod("NewMessage", String.class, String.class);
                // camera_client_timeout (30) is passed straight through to beginConnection.
                SRManager.beginConnection(camera_client_timeout);
            } catch (Exception e) {
                Utils.webRTCLog("--- !!! startSR Runnable in error---" + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Values passed as _state to resetHistoryDirectPlayerState, which sends them as strings, so
     * pause becomes "0".
     */
    public class HistoryDirectPlayerState
    {
        public static final int pause = 0;
        public static final int resume = 1;
    }

    final int signalR_monitortime = 1000*60*3;
    final int ping_time = 1000*30;
    final int camera_client_timeout = 30;
    final String strWebPath = "https://www.liveview-hub.example";
    /**
     * Counts code-1 failures from 1. It is reset on connect and whenever the stored session ID is
     * dropped.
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
     * Ties teardown to the owner's destruction, so the connection and both timers end with it.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        stopSignalRSession();
    }

    /**
     * Every step checks for null first, so calling this with nothing running only logs. Afterwards
     * signalRCallback is null until initSignalRSession rebuilds it.
     */
    public void stopSignalRSession() {
        try {
            if (SRManager != null) {
                SRManager.stopConnection();
                Utils.webRTCLog("stopCon 2 pos; SRManager = null;");
                SRManager = null;
                signalRConnected = false;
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
     * Returns "" when no ID is stored for the current USERNAME, including when no username is
     * stored.
     */
    private String getViewerIDInStorage() {
        SharedPreferences perf = ApplicationBase.getInstance().getSharedPreferences(ApplicationBase.getInstance().appName_spKey, Context.MODE_PRIVATE);
        String userName = perf.getString("USERNAME", "");
        String viewID = perf.getString(ViewerID_key + userName, "");
        return viewID;
    }

    /**
     * Called synchronously on the "connected" callback and from sendMSGToCamera2. It returns the
     * final viewerID, which is "" on any failure.
     */
    public String getViewerIDNew() {
        String info = "";
        int errorCode = -1;
        viewerID = getViewerIDInStorage();
        // A stored ID longer than 5 characters is re-registered. The server's reply is read as an
        // error code, and 0 means success.
        if (!TextUtils.isEmpty(viewerID) && viewerID.length() > 5) {
            String result = SignalRInvoke.sendMessageToServer(SRManager, signalRCallback,"RegisterViewerID", viewerID);
            try {
                // A non-numeric reply leaves errorCode at -1, so the failure branch runs.
                errorCode = Integer.parseInt(result);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            if(errorCode == 0) {
                signalRConnected = true;
                Utils.webRTCLog(" RegisterViewerID viewerID=" + viewerID);
                // The player gets the viewer ID under message code 283 on both success paths.
                sendMSGToPlayer(283, viewerID);
            }
            else {
                info = "RegisterViewerID - " + viewerID + " failed!!";
                Utils.webRTCLog(info);
                // Clearing the ID makes SignalRStateOKWithViewID report false.
                viewerID = "";
                SignalRInvoke.invokeServerMethodFailed(errorCode);
            }
        }
        else{
            // Otherwise a new ID is requested. A reply longer than 5 characters is taken as the
            // ID, while a shorter reply such as "12" is parsed as error code 12.
            viewerID = SignalRInvoke.sendMessageToServer(SRManager, signalRCallback,"GetViewerID");
            if (!TextUtils.isEmpty(viewerID) && viewerID.length() > 5) {
                signalRConnected = true;
                Utils.webRTCLog("getViewerIDNew :: viewerID=" + viewerID);
                // Saving the ID under the user's key means the next connection takes the
                // RegisterViewerID path instead of asking again.
                setViewerIDInStorage(viewerID);
                sendMSGToPlayer(283, viewerID);
            }
            else{
                try {
                    errorCode = Integer.parseInt(viewerID);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                info = "GetViewerID - " + " failed!!";
                Utils.webRTCLog(info);
                viewerID = "";
                SignalRInvoke.invokeServerMethodFailed(errorCode);
            }
        }
        return viewerID;
    }

    private void setViewerIDInStorage(String id) {
        try {
            SharedPreferences perf = ApplicationBase.getInstance().getSharedPreferences(ApplicationBase.getInstance().appName_spKey, Context.MODE_PRIVATE);
            String userName = perf.getString("USERNAME", "");
            perf.edit().putString(ViewerID_key + userName, id).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Of the callback methods, messageReceived and needDetectAudio return or act on something. The
     * audio, viewer and count hooks do nothing here.
     */
    private SessionCallback defineSignalRCallBack() {
        return new SessionCallback() {
            @Override
            public void sendAudioDataToService(byte[] Audio_Data) {
            }

            @Override
            public boolean needDetectAudio() {
                return false;
            }

            @Override
            public void sendMsgToViewer(String toconnid, String message) {

            }

            @Override
            public void messageReceived(Integer MessageCode, String message) {
                // Code 2 carries connection-state names, matched here without regard to case.
                if (MessageCode == 2) {

                    if (message.compareToIgnoreCase("connecting") == 0) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: connecting");
                    }
                    if (message.compareToIgnoreCase("reconnecting") == 0) {
                        Utils.webRTCLog("SignalR state change:: reconnecting");
                    }
                    if (message.compareToIgnoreCase("disconnected") == 0) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: disconnected");
                        // The monitor is cancelled before it is started again, so each disconnect
                        // restarts the full three-minute wait.
                        cancelSRMonitor();
                        startSRMonitor();
                    }
                    if (message.compareToIgnoreCase("closed") == 0) {
                        signalRConnected = false;
                        Utils.webRTCLog("SignalR state change:: closed");
                        cancelTimer();
                        // After "closed", the retry runs in 100 ms and then every 30 s.
                        tryStartSignalR(100, ping_time);
                    }
                    if (message.compareToIgnoreCase("connected") == 0) {
                        signalRConnected = true;
                        Utils.webRTCLog("SignalR state change:: connected");
                        Utils.webRTCLog("Successfully connected to the live-view control server.");
                        // The failure count is reset and both timers are stopped before the viewer
                        // ID request, which runs on this callback's thread.
                        resetSignalFailedRTryTimes();
                        cancelTimer();
                        cancelSRMonitor();
                        getViewerIDNew();
                    }
                    if (message.compareToIgnoreCase("error") == 0) {
                        Utils.webRTCLog("SignalR state change:: on error");
                    }

                    // notify the player when the state changes, or at most once a minute otherwise
                    String state = String.valueOf(signalRConnected).toLowerCase();
                    // A repeated "true" within 60 s is suppressed, but a change to "false" is
                    // posted at once as code 293.
                    if (!state.equalsIgnoreCase(lastResetSRState) || (System.currentTimeMillis() - lastResetSRStateTime) > 1000*60) {
                        sendMSGToPlayer(293,state);
                        lastResetSRState = state;
                        lastResetSRStateTime = System.currentTimeMillis();
                    }
                }
                // Code 5 always clears the stored session ID. Code 1 keeps it for three retries:
                // the counter goes 1→2→3→4, and the next failure, with the counter above 3, clears
                // the session and resets the counter to 1.
                if (MessageCode == 5 || MessageCode == 1) {
                    boolean toggle = true;
                    if (SRManager != null) {
                        SRManager.stopConnection();
                        if (MessageCode == 5) {
                            Utils.webRTCLog("stop signalR Connection by SessionInvalid");
                        } else {
                            Utils.webRTCLog("stop signalR Connection by logonFailed :: " + message);
                        }
                        SRManager = null;
                        signalRConnected = false;
                    }
                    if (MessageCode != 5) {
                        if(signalRFailedTryTimes > 3){
                            toggle = true;
                        }
                        else{
                            toggle = false;
                            signalRFailedTryTimes += 1;
                        }
                    }
                    if (toggle) {
                        ApplicationBase.getInstance().sessionID = null;
                        resetSignalFailedRTryTimes();
                    }

                    cancelTimer();
                    // The delay grows with the counter, so a count of 2 waits 6000 ms and a reset
                    // count of 1 waits 3000 ms. After that the retry repeats every 3000 ms.
                    int yanchi = signalRFailedTryTimes*3*1000;
                    tryStartSignalR(yanchi, 3000);
                }
                int MesType = 0;
                // The message is expected as "prefix<-:->{json}". The JSON half gives the type,
                // but the whole original string is forwarded to the player.
                if (MessageCode == 4) {
                    if (TextUtils.isEmpty(message)) return;
                    String contentstr = message;
                    String[] content = contentstr.split("<-:->");
                    String msgObj = content[1];
                    JSONObject messageFromV;
                    String type = "";
                    try {
                        messageFromV = new JSONObject(msgObj);
                        type = messageFromV.getString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("contentstr-2", contentstr);
                        return;
                    }

                    // The types are matched without regard to case, and any other non-empty type
                    // is forwarded as 282.
                    if (TextUtils.isEmpty(type)) return;
                    if (type.equalsIgnoreCase("GetTimeLine")) {
                        MesType = 278;
                        Utils.webRTCLog("GetTimeLine--- received\n" + messageFromV);
                    } else if (type.equalsIgnoreCase("GetCameraThumbnail")) {
                        MesType = 284;
                    } else if(type.equalsIgnoreCase("syncVideoProgressByRemote")){
                        MesType = 285;
                        Log.e("SignalRSession", "new Start time arrived -2!");
                    } else if (type.equalsIgnoreCase("setRemotePlayTime")) {
                        MesType = 287;
                    } else {
                        MesType = 282;
                    }

                    sendMSGToPlayer(MesType, contentstr);
                }
            }

            @Override
            public void notifyServicePcNum(int PcNum) {

            }

            @Override
            public int sendPropertiesToViewer(String viewerID, String viewerConnID, int interval, int FPS, String info, int width) {
                return 0;
            }

        };
    }

    /**
     * Remembers the last state and time posted as code 293, used by the one-minute throttle above.
     */
    private String lastResetSRState= "";
    private long lastResetSRStateTime = 0;

    /**
     * Message.what carries the code and obj carries the string. If there is no callback or
     * Handler, the exception is logged and the message is dropped.
     */
    public void sendMSGToPlayer(int _MessageType, String msg) {
        try {
            Handler uiHandler = APPSuperBase.signalRSession.getPlayerCallBack().getUIHandler();
            Message uiMessage = uiHandler.obtainMessage();
            uiMessage.what = _MessageType;
            uiMessage.obj = msg;
            uiHandler.sendMessage(uiMessage);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.webRTCLog("mHandler.sendMessage---" + msg + "/n" + e.getMessage());
        }
    }

    /**
     * The send is skipped silently while viewerID is null or "null". An empty viewerID is still
     * sent.
     */
    public  void sendMSGToCamera(String MsgObjVal, String MsgVal) {
        if (viewerID == null || viewerID.equalsIgnoreCase("null")) {
            return;
        }
        SignalRInvoke.sendMessageToCamera(SRManager, signalRCallback, MsgObjVal, viewerID, MsgVal);
    }

    /**
     * Returns error text only when disconnected and "" otherwise, whether or not a send happened.
     * A missing viewer ID is fetched once before giving up.
     */
    public String sendMSGToCamera2(String MsgObjVal, String MsgVal) {
        if (!signalRConnected) {
            return "Failed to send message. Please try again later.";
        }
        if (viewerID == null || viewerID.equalsIgnoreCase("null")) {
            getViewerIDNew();
            if (viewerID == null || viewerID.equalsIgnoreCase("null")) return "";
        }

        SignalRInvoke.sendMessageToCamera(SRManager, signalRCallback, MsgObjVal, viewerID, MsgVal);
        return "";
    }

    /**
     * The arguments are passed in order to the named server method, and SRManager must be non-null
     * when this is called.
     */
    public void reportMSGToServer(String MethodName, String reportItem, String startTimeStr, String EndTimeStr, String fullClientToken, String actionName, String clientToken) {
        SRManager.callServerMethod(String.class, MethodName, reportItem, startTimeStr, EndTimeStr, fullClientToken, actionName, clientToken);
    }

    /**
     * The request looks like {"type":"GetTimeLine","startTime":...,"unit":...}. A code-4 reply
     * whose type is GetTimeLine is forwarded as 278.
     */
    public void getTimeLineFromRemoteCamera(String viewStartTimeStr, String viewEndTimeStr, String viewTimeUnit, String clientToken,String receiveName) {
        String unit = viewTimeUnit;
        String startTime = viewStartTimeStr;
        String endTime = viewEndTimeStr;

        JsonObject root = new JsonObject();
        root.addProperty("type", "GetTimeLine");
        root.addProperty("startTime", startTime);
        root.addProperty("endTime", endTime);
        root.addProperty("unit", unit);
        root.addProperty("clientToken", clientToken);

        final String data = new Gson().toJson(root);
        sendMSGToCamera(receiveName, data);
    }

    public void resetHistoryDirectPlayerState(int _state, String receiveName) {
        JsonObject root = new JsonObject();
        root.addProperty("type", "SetDirectPlayerState");
        root.addProperty("state", String.valueOf(_state));
        root.addProperty("clientToken", "");

        final String msg = new Gson().toJson(root);
        sendMSGToCamera(receiveName, msg);
    }

    /**
     * Sizes and the date go out as strings, with ReturnSets fixed at "1". A code-4 message of type
     * GetCameraThumbnail is forwarded as 284.
     */
    public void getThumbnail(String width, String height, String Date, String clientToken,String receiveName) {
        JsonObject root = new JsonObject();
        root.addProperty("type", "GetCameraThumbnail");
        root.addProperty("width", width);
        root.addProperty("height", height);
        root.addProperty("CameraDate", Date);
        root.addProperty("ReturnSets", "1");
        root.addProperty("clientToken", clientToken);

        final String data = new Gson().toJson(root);

        Log.e("getThumbnail--- ", data);
        sendMSGToCamera(receiveName, data);
    }

}
