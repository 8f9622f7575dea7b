/*
 * Calls named methods on a SignalR server through a SignalRManagerImp, waits up to 40 seconds for
 * a string reply, and reacts to the numeric code that reply carries. Depending on the code, it
 * sends a session-invalid notice to the SessionCallback or posts a message to the player's UI
 * handler, reached through APPSuperBase.signalRSession. The raw reply string is returned in every
 * case. sendMessageToCamera routes a three-argument call through the same path.
 */
package dhq.browserrtcbase.control;

import android.os.Handler;
import android.os.Message;

import dhq.browserrtcbase.core.APPSuperBase;
import dhq.browserrtcbase.utils.Utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.SignalRFuture;

import signalr.SessionCallback;
import signalr.SignalRManagerImp;

public class SignalRInvoke
{
	public enum CameraStatus
	{
		Offline, PoweredOn, PoweredOff, Recording, Disabled
	}

	/**
	 * Integer codes the server sends back as its reply string; sendMessageToServer compares the
	 * parsed reply against them.
	 */
	static class ErrorOrHandleType
	{
		public static final int Successful = 0;
		public static final int AuthenticationFailed = 1;
		public static final int CameraOffline = 2;
		public static final int ViewerOffline = 3;
		public static final int MsgSendFailed = 4;
		public static final int CameraInvalid = 5;
		public static final int ViewerIDInvalid = 6;
		public static final int PermissionDenied = 7;
		public static final int SessionInvalid = 8;
		public static final int FeatureDisabled = 9;
		public static final int SupportPlaybackLocalFile = 10;
		public static final int NotSupportPlaybackLocalFile = 11;
	}

	public static String sendMessageToServer(SignalRManagerImp manager,
	                                         SessionCallback signalrSession,
	                                         String methodName,
	                                         Object... args)
	{
		// Stays "-1" when there is no manager, the call fails or times out, or the argument count
		// is not 0, 1 or 3, since only those counts issue a call.
		String result = "-1";
		if (manager == null)
		{
			return result;
		}

		try
		{
			SignalRFuture<String> future = null;
			if (args.length == 0)
			{
				Utils.webRTCLog("Send MSG :: " + methodName + "().");
				future = manager.callServerMethod(String.class, methodName);
			}
			if (args.length == 1)
			{
				Utils.webRTCLog("Send MSG :: " + methodName + "(" + args[0] + ").");
				future = manager.callServerMethod(String.class, methodName, args[0]);
			}
			if (args.length == 3)
			{
				Utils.webRTCLog("Send MSG :: " + methodName + "(" + args[0] + "，" + args[1] + "，" + args[2] + ").");
				future = manager.callServerMethod(String.class, methodName, args[0], args[1], args[2]);
			}
			if (future != null)
			{
				// Blocks the calling thread for up to 40 seconds; a timeout throws and is caught
				// below, leaving result at "-1".
				result = future.get(40, TimeUnit.SECONDS);
			}
		}
		catch (InterruptedException e)
		{
			Utils.webRTCLog(e.toString());
		}
		catch (ExecutionException e)
		{
			Utils.webRTCLog(e.toString());
		}
		catch (Exception e)
		{
			Utils.webRTCLog(e.toString());
		}

		Utils.webRTCLog("Send MSG :: " + methodName + " :: -- result = " + result);

		int ret = -1;
		try
		{
			// A non-numeric reply leaves ret at -1, which matches no code, so no side effect runs
			// while the raw string is still returned.
			ret = Integer.parseInt(result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Utils.webRTCLog("Send MSG :: " + methodName + " :: -- result error= " + e.getMessage());
		}

		// 从SignalR服务器返回的错误信息
		if (ret == ErrorOrHandleType.AuthenticationFailed
				|| ret == ErrorOrHandleType.SessionInvalid)
		{
			if (signalrSession != null)
			{
				signalrSession.messageReceived(5, "Session Invalid!!!");
			}
		}
		else if (ret == ErrorOrHandleType.CameraOffline)
		{
			// 设备离线实时管理界面显示状态
			Utils.webRTCLog(">>> signalR: Remote camera disconnected. <<<");
			try
			{
				// Posting to the handler delivers the notice on the handler's own thread; a null
				// anywhere along this chain is caught and only printed.
				Handler hd = APPSuperBase.signalRSession.getPlayerCallBack().getUIHandler();
				Message msg = hd.obtainMessage();
				msg.what = 281;
				msg.obj = "Camera is offline.";
				hd.sendMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (ret == ErrorOrHandleType.ViewerOffline)
		{
			Utils.webRTCLog("##### !!Viewer is offline!!");
		}
		else if (ret == ErrorOrHandleType.PermissionDenied
				|| ret == ErrorOrHandleType.CameraInvalid)
		{
			Utils.webRTCLog("No permission or the camera cannot be accessed!");
			try
			{
				Handler hd = APPSuperBase.signalRSession.getPlayerCallBack().getUIHandler();
				Message msg = hd.obtainMessage();
				msg.what = 273;
				msg.obj = "Player with normal players.";
				hd.sendMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	public static void sendMessageToCamera(SignalRManagerImp manager,
										   SessionCallback signalrSession,
										   String obj,
										   String type,
										   String msg)
	{
		// The reply string is discarded here, so only the side effects in sendMessageToServer take
		// effect.
		SignalRInvoke.sendMessageToServer(manager,
				signalrSession,
				"SendMessageToCamera",
				obj, type, msg);
	}

	public static void invokeServerMethodFailed(int obj)
	{
		Utils.webRTCLog("Call server method meet error obj == " + obj);
	}
}
