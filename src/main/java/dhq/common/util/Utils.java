package dhq.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small app-wide helpers: server host kind, byte parsing, gallery saves, device facts.
 */
public class Utils {

	private static long lastClickTime = 0;
	private static final long DOUBLE_CLICK_INTERVAL = 800;

	/**
	 * True when the API host (string resource API_Host) is a loopback or private-network address,
	 * such as a local test server; the app then talks plain http instead of https.
	 */
	public static boolean isLocalHost() {
		String host = LocalResource.getInstance().GetString("API_Host");
		if (host == null)
			return false;
		host = host.trim().toLowerCase(Locale.US);
		// Scheme, path and port are stripped in turn, so only the host name is compared.
		if (host.startsWith("http://"))
			host = host.substring(7);
		else if (host.startsWith("https://"))
			host = host.substring(8);
		int slash = host.indexOf('/');
		if (slash >= 0)
			host = host.substring(0, slash);
		int colon = host.lastIndexOf(':');
		// A colon is taken as the port separator only when it is the only colon, so a bare IPv6
		// address such as "::1" keeps its colons.
		if (colon >= 0 && host.indexOf(':') == colon)
			host = host.substring(0, colon);
		if (host.length() == 0)
			return false;
		if (host.equals("localhost") || host.startsWith("127.") || host.startsWith("10.")
				|| host.startsWith("192.168.") || host.equals("[::1]") || host.equals("::1"))
			return true;
		if (host.startsWith("172.")) {
			String[] parts = host.split("\\.");
			if (parts.length == 4) {
				try {
					int second = Integer.parseInt(parts[1]);
					return second >= 16 && second <= 31;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Reads a 2-byte short at off. LITTLE-ENDIAN: the stream's and the encrypted files' 2-byte
	 * fields (version, info length) are written low byte first (the stand-in server writes them
	 * little-endian too).
	 */
	public static short getShort(byte[] b, int off) {
		// Example: bytes 0x34, 0x12 give 0x1234. The 0xff masks keep negative bytes from
		// sign-extending. off+1 must be inside the array.
		return (short) ((b[off] & 0xff) | ((b[off + 1] & 0xff) << 8));
	}

	/**
	 * Saves the bitmap as a JPEG into dirPath, has the media scanner add it, and returns the file's
	 * path ("" on failure).
	 */
	public static String saveImageToGallery2(Context context, Bitmap bmp, String dirPath) {
		if (bmp == null || dirPath == null)
			return "";
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs())
			return "";
		// Lower case: the saved-files viewer opens the lower-cased name.
		String name = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out))
				return "";
			out.flush();
		} catch (IOException e) {
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		scanFile(context, file);
		return file.getAbsolutePath();
	}

	/**
	 * Copies a recorded clip into dirPath (its name without the player's ".cache" ending, so that it
	 * is a video file name) and has the media scanner add it.
	 */
	public static void saveVideoToGallery(Context context, String srcFile, String dirPath) {
		if (srcFile == null || dirPath == null)
			return;
		File src = new File(srcFile);
		// The "$" anchor removes only a trailing ".cache": "clip.mp4.cache" becomes "clip.mp4",
		// and other names are kept as they are.
		File dst = new File(dirPath, src.getName().replaceFirst("\\.cache$", ""));
		// An existing file of the same name is overwritten. The scan runs only after a successful
		// copy.
		if (FileUtil.copy(src.getAbsolutePath(), dst.getAbsolutePath(), true))
			scanFile(context, dst);
	}

	private static void scanFile(Context context, File file) {
		if (context == null)
			return;
		// The application context is passed so that the scan does not hold on to an activity.
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[]{file.getAbsolutePath()}, null, null);
	}

	/**
	 * True when a key press / click comes within a short time of the previous one.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long diff = now - lastClickTime;
		// A negative diff (the clock moved back) is not a double click. A double click leaves
		// lastClickTime unchanged, so a rapid series is measured from the last accepted click:
		// clicks at 0 and 500 ms give true, and at 0 and 900 ms give false.
		if (diff >= 0 && diff < DOUBLE_CLICK_INTERVAL)
			return true;
		lastClickTime = now;
		return false;
	}

	/**
	 * Names of the entries directly inside dir, sorted; an empty list when there are none.
	 */
	public static ArrayList<String> getFileDir(String dir) {
		ArrayList<String> names = new ArrayList<String>();
		if (dir == null)
			return names;
		File[] files = new File(dir).listFiles();
		if (files == null)
			return names;
		for (File f : files)
			names.add(f.getName());
		// Plain String order: case-sensitive, so upper-case names sort before lower-case ones.
		Collections.sort(names);
		return names;
	}

	/**
	 * True when Google Play services is installed on the device.
	 */
	public static boolean isGooglePlayServicesAvailable(Activity activity) {
		try {
			// Checks only that the package is installed, not its version or whether it is enabled.
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when a Google account is known to the device's account manager.
	 */
	public static boolean isGoogleAccountLoggedIn(boolean isGoogleAccountNotIn, Activity activity) {
		try {
			Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
			return accounts != null && accounts.length > 0;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * Has the media scanner look at the files directly inside dir (not its sub-folders).
	 */
	public static void doScanFilesInOneDirNoRecursive(Context context, File dir) {
		if (context == null || dir == null)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files) {
			if (f.isFile())
				paths.add(f.getAbsolutePath());
		}
		if (paths.isEmpty())
			return;
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				paths.toArray(new String[0]), null, null);
	}

	/**
	 * The device's IPv4 address (the first non-loopback one, Wi-Fi preferred); "" when none.
	 */
	public static String getIPAddress(Context context) {
		// A private address, with Wi-Fi preferred, comes first. The fallback loop accepts any
		// non-loopback IPv4 address, public ones included.
		String ip = NetworkUtil.getLocalIp();
		if (ip != null && ip.length() > 0)
			return ip;
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getTimezoneName() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Opens the mail app with a new message.
	 */
	public static void mailContact(Activity activity, String to, String cc, String subject, String body) {
		// ACTION_SENDTO with a mailto: URI offers only mail apps. If none is installed, the
		// exception is swallowed and nothing opens.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		if (cc != null && cc.length() > 0)
			intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
