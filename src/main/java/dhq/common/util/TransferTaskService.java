/*
 * Runs as a foreground Android service that holds a partial wake lock from creation to
 * destruction. On each start it puts up a notification on Android O and later, then checks storage
 * permission, login state and network on a worker thread, and shuts itself down when any check
 * fails. Clients bind through Binder to reach the instance and then hand it their
 * ServiceConnection and a close callback. closeService fires that callback, unbinds the stored
 * connection, leaves the foreground and stops the service. showMsg rebuilds the channel and
 * notification on every call and re-enters the foreground under one fixed id.
 */
package dhq.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import dhq.common.data.SystemSettings;
import dhq.cameraftpremoteviewer.R;
import dhq.common.util.xlog.XLog;

import java.util.Date;

public class TransferTaskService extends Service
{
	private void log(String message) {
		XLog.logINFOToFile(TAG, message);
	}
	/**
	 * Set in onCreate and released in onDestroy; it stays null when no PowerManager is returned.
	 */
	private PowerManager.WakeLock wakeLock;
	private static final String TAG = TransferTaskService.class.getName();
	/**
	 * Every startForeground call uses this id, so each showMsg call replaces the previous
	 * notification.
	 */
	private static final int trans_notify_id = 110007;
	private final String channelID_Trans = "filemanager_trans";
	/**
	 * Supplied by the binding client; closeService unbinds it through the application context and
	 * then clears it.
	 */
	private ServiceConnection connection;

	@Override
	public void onCreate() {
		super.onCreate();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (powerManager != null) {
			// The lock is acquired with no timeout, so the CPU stays awake until onDestroy
			// releases it.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TransferTaskService.class.getName());
			wakeLock.acquire();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A service started in the foreground must call startForeground promptly, so a
			// notification with blank fields and zero progress goes up first.
			showMsg("DriveHQ FileManager", "", "", "", 0);
		}

		// The checks run on a new thread so onStartCommand returns without waiting for them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkPermissionsAndConditions();
			}
		}).start();

		return START_STICKY; // Service is restarted if killed
	}

	/**
	 * The checks run in order, and the first one that fails logs and closes the service. If all
	 * three pass, nothing is done and the service keeps running.
	 */
	private void checkPermissionsAndConditions() {
		if (!PermissionUtil.checkStoragePermission(getApplicationContext())) {
			log("Trans service -- !canUseLocalStorage");
			closeService();
		} else if (!(new SystemSettings(getApplicationContext()).GetValue("ISLOGIN", 0L).equals("1"))) {
			log("Trans service -- !islogin");
			closeService();
		} else if (!NetworkManager.GetInternetState()) {
			log("Trans service -- !NetworkManager.GetInternetState()");

			// Use the Handler to show Toast on the main thread
			new Handler(Looper.getMainLooper()).post(() -> {
				Toast toast = Toast.makeText(ApplicationBase.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setText(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

				if (!PackageUtil.isBackground(getApplicationContext())) {
					toast.show();
				}
			});
			closeService();
		}
	}


	@Override
	public void onDestroy() {
		// Clearing the connection here means a later closeService call will not try to unbind.
		connection = null;
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds a compact layout with the title and progress, and a full layout that also shows
	 * speed, files left, time left and the current time. Progress is measured out of 100.
	 */
	public void showMsg(String title, String speed, String filesLeft, String timeLeft, int progress) {
		XLog.logINFOToConsole(TAG, "showMsg trans Service--" + title);
		XLog.logINFOToConsole(TAG, "showMsg opening Service--" + title);

		RemoteViews little_views = new RemoteViews(getPackageName(), R.layout.cus_notify_transfer_tasks_little);
		little_views.setTextViewText(R.id.titleStr, title);
		little_views.setProgressBar(R.id.progressBar, 100, progress, false);

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.cus_notify_transfer_tasks);
		views.setTextViewText(R.id.titleStr, title);
		views.setTextViewText(R.id.timeLeft, timeLeft);
		views.setTextViewText(R.id.filesLeft, filesLeft);
		views.setTextViewText(R.id.timeStr, StringUtil.getShortTimeStr(new Date()));
		views.setTextViewText(R.id.speedStr, speed);
		views.setProgressBar(R.id.progressBar, 100, progress, false);


		// The channel is registered on every call with low importance, no lights, no vibration and
		// a bundled raw sound.
		NotificationChannel trans_channel = new NotificationChannel(channelID_Trans,
				"DriveHQ FileManager",NotificationManager.IMPORTANCE_LOW);
		trans_channel.enableLights(false);
		trans_channel.enableVibration(false);
		trans_channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
				+ "://" + getApplicationContext().getPackageName() + "/" + R.raw.onehos), Notification.AUDIO_ATTRIBUTES_DEFAULT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(trans_channel);
		}

		Intent menu_intent = new Intent();
		// Tapping the notification opens an activity named by class string. Request code 0 with
		// FLAG_UPDATE_CURRENT reuses a single PendingIntent.
		menu_intent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");
		PendingIntent opanPi = PendingIntent.getActivity(getApplicationContext(), 0, menu_intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID_Trans);
		builder.setCustomContentView(views)
				.setGroupSummary(false)
				.setGroup("group_trans")
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_MAX)
				.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getApplicationContext().getPackageName() + "/" + R.raw.onehos))
				.setContentIntent(opanPi)
				.setVibrate(new long[]{0});

		// Above Android 11 the collapsed view uses the compact layout and the expanded view uses
		// the full one. Older versions show the full layout in both.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			builder.setCustomBigContentView(views)
					.setCustomContentView(little_views);
		} else {
			builder.setCustomContentView(views).setCustomBigContentView(views);
		}

		builder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"));

		Notification notification = builder.build();
		notification.priority = Notification.PRIORITY_MAX;
		// This replaces any flags the builder set with FLAG_NO_CLEAR alone.
		notification.flags = Notification.FLAG_NO_CLEAR;

		startForeground(trans_notify_id, notification);
	}

	/**
	 * Lets the owner drop its reference to this service when it closes.
	 */
	private CloseTransServiceCallBack closeCallBack;
	public void closeService(){
		XLog.logINFOToConsole("TransferTaskService","close trans Service");
		// The callback runs before the unbind, so the owner has cleared its reference first.
		if(closeCallBack!=null){closeCallBack.setServiceNull();}
		try{
			if (connection != null) {
				try {
					getApplicationContext().unbindService(connection);
				} catch (Exception e) {
					XLog.logINFOToConsole("TransferTaskService","unbind trans Service: "+e.getMessage());
				}
				connection = null;
			}
			// stopForeground(true) removes the notification before stopSelf. Any exception is
			// logged rather than thrown.
			stopForeground(true);
			XLog.logINFOToFile("TransferTaskService","do trans service end in closeService()...");
			this.stopSelf();
		}catch(Exception e){
			XLog.logINFOToConsole("TransferTaskService","close trans Service: "+e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new Binder is returned for each bind, and its getService hands back this running
		// instance.
		return new Binder();
	}
	public class Binder extends android.os.Binder {
		public TransferTaskService getService() {
			return TransferTaskService.this;
		}
	}

	public void setConnection(ServiceConnection connection) {
		this.connection = connection;
	}

	public void setCloseCallBack(CloseTransServiceCallBack closeCallBack){
		this.closeCallBack=closeCallBack;
	}
	public interface  CloseTransServiceCallBack{
		void setServiceNull();
	}
}
