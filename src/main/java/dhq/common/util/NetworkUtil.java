package dhq.common.util;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

/**
 * Local network address and reachability checks.
 */
public class NetworkUtil {

	public enum CheckHostState {
		CheckBefore, CheckIn, CheckedOK, CheckedFailed
	}

	private static final int TIMEOUT_MS = 5000;

	/**
	 * The device's private IPv4 address on the local (Wi-Fi or wired) network; "" when there is
	 * none.
	 */
	public static String getLocalIp() {
		String fallback = "";
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp() || ni.isLoopback())
					continue;
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Only private-range IPv4 addresses (10/8, 172.16/12, 192.168/16) qualify.
					// Public and IPv6 addresses are skipped.
					if (!(addr instanceof Inet4Address) || !addr.isSiteLocalAddress())
						continue;
					// An address on a "wlan" interface is returned at once. Otherwise the first
					// qualifying address of any other interface is kept.
					if (ni.getName() != null && ni.getName().startsWith("wlan"))
						return addr.getHostAddress();
					if (fallback.length() == 0)
						fallback = addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return fallback;
	}

	/**
	 * True when the url answers a GET with a 2xx or 3xx status within a few seconds. Blocks; call
	 * it off the UI thread.
	 */
	public static boolean isUrlAccessible(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Redirects are not followed, so a 3xx counts as reachable without contacting the
			// redirect target.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			// 4xx and 5xx fail. getResponseCode returns -1 for a reply that is not valid HTTP,
			// which fails as well.
			return code >= 200 && code < 400;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
