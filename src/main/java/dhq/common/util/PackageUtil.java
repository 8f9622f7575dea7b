package dhq.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;

/**
 * Facts about this app's package: its name, version, device id and whether it is in the foreground.
 */
public class PackageUtil {

	private static final String ID_PREFS = "dhq_package_util";
	private static final String ID_KEY = "unique_device_id";
	private static String uniqueID = null;

	/**
	 * The Java package of the app's classes; activity class names are built from it.
	 */
	public static String GetThisPackageName() {
		// Read from the R class, so this is the code package, which can differ from the
		// application id that getPackageName returns.
		return dhq.cameraftpremoteviewer.R.class.getPackage().getName();
	}

	/**
	 * A device id that needs no phone-state permission: ANDROID_ID, or else a UUID kept in the
	 * app's preferences, so it stays the same from run to run.
	 */
	public static synchronized String getUniqueID_nopermissionstate() {
		// The id is cached after the first call. synchronized keeps two threads from creating and
		// storing two different UUIDs.
		if (uniqueID != null && uniqueID.length() > 0)
			return uniqueID;
		Context context = ApplicationBase.getInstance().getApplicationContext();
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		if (id == null || id.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences(ID_PREFS, Context.MODE_PRIVATE);
			id = sp.getString(ID_KEY, "");
			if (id.length() == 0) {
				// 32 hex digits: the dashes are removed.
				id = UUID.randomUUID().toString().replace("-", "");
				// commit writes synchronously, so the id is on disk before it is handed out and
				// stays the same after a restart.
				sp.edit().putString(ID_KEY, id).commit();
			}
		}
		uniqueID = id;
		return uniqueID;
	}

	private static PackageInfo getPackageInfo() {
		try {
			Context context = ApplicationBase.getInstance().getApplicationContext();
			// Flags 0: only the basic fields, version name and code, are needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersion() {
		PackageInfo info = getPackageInfo();
		if (info == null || info.versionName == null)
			return "";
		return info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		if (info == null)
			return 0;
		return info.versionCode;
	}

	/**
	 * True when no process of this app is shown in the foreground.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		// When the system reports no process list, the app is treated as background.
		if (processes == null)
			return true;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only the process named after the package is checked; other processes of this app are
			// not.
			if (info.processName != null && info.processName.equals(context.getPackageName())) {
				// Only IMPORTANCE_FOREGROUND counts as foreground; a visible but unfocused app is
				// reported as background.
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/**
	 * True when the top task belongs to another package than this app.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched.
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ActivityManager.RunningTaskInfo top = tasks.get(0);
			if (top.topActivity != null && !top.topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		// When no task information is available, the app counts as still in front.
		return false;
	}

	/**
	 * Opens the store page of pkg (the in-app review flow is not available here, so goInnerRate
	 * also lands on the store page); falls back to the web page when no store app is installed.
	 */
	public static void openGooglePlayReview(Activity activity, String pkg, boolean goInnerRate) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
			// NEW_TASK opens the store in its own task instead of on this activity's stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// If no browser handles the link either, nothing happens.
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/**
	 * True when a service of this app with the given class name is running.
	 */
	public static boolean serviceIsRunningOfAppSelf(String serviceClassName) {
		Context context = ApplicationBase.getInstance().getApplicationContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system will report.
		List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			// Class name and package must both match, so a same-named service of another app does
			// not count.
			if (info.service != null && info.service.getClassName().equals(serviceClassName)
					&& info.service.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
