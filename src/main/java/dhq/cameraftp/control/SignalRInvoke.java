/*
 * Wraps a blocking call to a SignalR hub method and acts on the numeric status the server replies
 * with. sendMessageToServer issues the call, waits for a String reply and parses it as an
 * ErrorOrHandleType code. For some codes it posts a message to the player's UI Handler, reached
 * through APPSuperBase.signalRSession. For an authentication failure or an invalid session it
 * reports type 5 to the given SessionCallback instead. The raw reply string is always returned, so
 * callers can also read replies that are not numbers, such as a viewer ID.
 */
package dhq.cameraftp.control;

import android.os.Handler;
import android.os.Message;

import dhq.browserrtcbase.utils.Utils;
import dhq.cameraftp.viewer.APPSuperBase;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.SignalRFuture;

import signalr.SessionCallback;
import signalr.SignalRManagerImp;

public class SignalRInvoke {
    /**
     * Numeric status codes the server sends back as the reply string; only some of them trigger
     * handling in sendMessageToServer.
     */
    static class ErrorOrHandleType {
        public static final int Successful = 0;
        public static final int AuthenticationFailed = 1;
        public static final int CameraOffline = 2;
        public static final int ViewerOffline = 3;
        public static final int MsgSendFailed = 4;
        public static final int CameraInvalid = 5;//摄像机不存在
        public static final int ViewerIDInvalid = 6;
        public static final int PermissionDenied = 7;//你没有权限执行此操作
        public static final int SessionInvalid = 8;//Session Invalid!!!，本地sessionID不存在
        public static final int FeatureDisabled = 9;
        public static final int SupportPlaybackLocalFile = 10;
        public static final int NotSupportPlaybackLocalFile = 11;
    }

    public enum CameraStatus {
        Offline,
        PoweredOn,
        PoweredOff,
        Recording,
        Disabled
    }

    /**
     * Returns the server's raw reply, or "-1" when there is no manager or the call fails or times
     * out. Only zero, one or three params issue a call; any other count leaves the result at "-1".
     */
    public static String sendMessageToServer(SignalRManagerImp signalRManager, SessionCallback SRCallback, String cameraFnName, Object... params) {
        if (signalRManager == null) {
            return "-1";
        }
        String result = "-1";
        try {
            SignalRFuture<String> res = null;
            if (params.length == 0) {
                Utils.webRTCLog("Send MSG :: " + cameraFnName + "().");
                res = signalRManager.callServerMethod(String.class, cameraFnName);
            }
            if (params.length == 1) {
                Utils.webRTCLog("Send MSG :: " + cameraFnName + "(" + params[0] + ").");
                res = signalRManager.callServerMethod(String.class, cameraFnName, params[0]);
            }
            if (params.length == 3) {
                Utils.webRTCLog("Send MSG :: " + cameraFnName + "(" + params[0] + "，" + params[1] + "，" + params[2] + ").");
                res = signalRManager.callServerMethod(String.class, cameraFnName, params[0], params[1], params[2]);
            }
            // Blocks the calling thread for up to 40 seconds; a timeout throws, the exception is
            // caught below, and the result stays "-1".
            if (res != null)
                result = res.get(40, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Utils.webRTCLog(e.toString());
        } catch (ExecutionException e) {
            Utils.webRTCLog(e.toString());
        } catch (Exception ex) {
            Utils.webRTCLog(ex.toString());
        }

        Utils.webRTCLog(cameraFnName + " :: -- result = " + result);
        int ret = -1;
        try {
            // A reply that is not a number, such as a viewer ID, fails to parse here, so ret stays
            // -1, no case below matches, and the reply is still returned unchanged.
            ret = Integer.parseInt(result);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.webRTCLog(cameraFnName + " :: -- result error= " + ex.getMessage());
        }
        switch (ret) {
            case ErrorOrHandleType.CameraOffline:
                Utils.webRTCLog(">>> signalR: Remote camera disconnected. <<<");
                try {
                    // Any failure in reaching the Handler, including no registered player
                    // callback, is caught, so this status handling never throws to the caller.
                    Handler uiHandler = APPSuperBase.signalRSession.getPlayerCallBack().getUIHandler();
                    Message uimsg = uiHandler.obtainMessage();
                    uimsg.what = 281;
                    uimsg.obj = "Camera is offline.";
                    uiHandler.sendMessage(uimsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ErrorOrHandleType.ViewerOffline:
                Utils.webRTCLog("##### !!Viewer is offline!!");
                break;
            case ErrorOrHandleType.CameraInvalid:
            case ErrorOrHandleType.PermissionDenied:
                //tell the player to continue with the normal players
                Utils.webRTCLog("No permission or the camera cannot be accessed!");
                try {
                    Handler uiHandler = APPSuperBase.signalRSession.getPlayerCallBack().getUIHandler();
                    Message uimsg = uiHandler.obtainMessage();
                    uimsg.what = 273;
                    uimsg.obj = "Player with normal players.";
                    uiHandler.sendMessage(uimsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Both authentication failure and an invalid session are passed to the callback as
            // type 5, which in SignalRSession clears the session ID and schedules a reconnect
            // after 3 seconds.
            case ErrorOrHandleType.AuthenticationFailed:
            case ErrorOrHandleType.SessionInvalid:
                //5 is handled by the callback as an invalid session
                if (SRCallback != null)
                    SRCallback.messageReceived(5, "Session Invalid!!!");
                break;
        }
        return result;
    }

    /**
     * Uses the three-argument form of sendMessageToServer with hub method SendMessageToCamera; the
     * reply string is discarded.
     */
    public static void sendMessageToCamera(SignalRManagerImp signalRManager, SessionCallback SRCallback, String cameraID, String viewerID, String msg) {
        sendMessageToServer(signalRManager, SRCallback, "SendMessageToCamera", cameraID, viewerID, msg);
    }

    /**
     * Only logs the status code that came back.
     */
    public static void invokeServerMethodFailed(int obj) {
        Utils.webRTCLog("Call server method meet error obj == " + obj);
    }
}
