/*
 * Reports connectivity through static checks on the ConnectivityManager. From API 23 it reads
 * NetworkCapabilities; below that it reads the active NetworkInfo. GetWifiState and GetGprsState
 * are the two base checks. GetInternetState, checkNetwork and GetInternetType combine them, and
 * checkNetwork also writes a two-character code into ApplicationBase and logs it.
 * isNetworkReachable and IsWiFiActive check the system state on their own, through separate paths.
 */
package dhq.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkManager {
	
	public NetworkManager() {
		
	}
	
	/**
	 * 获取网络状态
	 * @return 是否连网
	 * */
	public static boolean GetInternetState(){
		// The || stops early, so the cellular check runs only when Wi-Fi is false.
		if ( ( GetWifiState() == true ) || ( GetGprsState() == true )){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Check WIFI
	 */
	public static boolean GetWifiState() {

		ConnectivityManager connManager = (ConnectivityManager) ApplicationBase
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//如果sdk版本>=23
			if (connManager != null) {
				// Scans every network, not just the active one. Any Wi-Fi network with the
				// INTERNET capability counts, even while cellular is the default.
				Network[] allNetworks = connManager.getAllNetworks();
				for (int i = 0; i < allNetworks.length; i++) {
					Network network = allNetworks[i];
					//如果连接类型是wifi,并且连接状态是connect则返回true
					NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);
					if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
						return true;
					}
				}
				return false;
			}
		} else {
			// 如果sdk版本<23
			NetworkInfo networkInfo = null;
			if (connManager != null) {
				networkInfo = connManager.getActiveNetworkInfo();

				if (networkInfo == null) {
					return false;
				} else {
					// Below API 23 only the active network is checked. A connected Wi-Fi network
					// that is not active reports false.
					return networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
				}
			}
		}
		// Reached only when the ConnectivityManager is null.
		return false;
	}

	public static boolean GetGprsState() {

		ConnectivityManager connManager = (ConnectivityManager) ApplicationBase
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//如果sdk版本>=23
			if (connManager != null) {
				Network[] allNetworks = connManager.getAllNetworks();
				for (int i = 0; i < allNetworks.length; i++) {
					Network network = allNetworks[i];
					//如果连接类型是移动网络,并且连接状态是connect则返回true
					NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);
					// Same scan as GetWifiState, with cellular transport in place of Wi-Fi.
					if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
						return true;
					}
				}
				return false;
			}
		} else {
			// 如果sdk版本<23
			NetworkInfo networkInfo = null;
			if (connManager != null) {
				networkInfo = connManager.getActiveNetworkInfo();

				if (networkInfo == null) {
					return false;
				} else {
					return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected();
				}
			}
		}
		return false;

	}

	/**
	 * check connectivity
	 *
	 * @param contxt
	 */
	public static boolean isNetworkReachable(Context contxt) {
		// Uses the caller's context rather than ApplicationBase, so it can run before the
		// application instance is set.
		ConnectivityManager connManager = (ConnectivityManager) contxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//如果sdk版本>=23
			if (connManager != null) {
				Network network = connManager.getActiveNetwork();
				NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);

				// Checks only the active network. Wi-Fi or cellular transport is enough, and the
				// INTERNET capability is not required.
				if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport((NetworkCapabilities.TRANSPORT_CELLULAR)))) {
					return true;
				}
				return false;
			}
		} else {
			//如果sdk版本<23
			NetworkInfo info = null;
			if (connManager != null) {
				info = connManager.getActiveNetworkInfo();
				//如果有网络连接则返回true
				if (info == null) {
					return false;
				} else {
					// Below API 23 the network type alone decides, and the connection state is not
					// checked.
					return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE;
				}
			}

		}

		return false;
	}

	public static boolean IsWiFiActive() {
		// Emulator model names count as Wi-Fi; on devices without Wi-Fi getNetworkInfo returns
		// null, which counts as not connected.
		boolean inemulator = Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
		if (inemulator)
			return true;
		NetworkInfo wifi = ((ConnectivityManager) ApplicationBase.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	public static void checkNetwork() {
		boolean bwifi = GetWifiState();
		boolean gprs = GetGprsState();

		// The first character is Wi-Fi and the second cellular: Wi-Fi only gives "10", both give
		// "11", and neither gives "00".
		if (bwifi == false && gprs == true) {
			// using gprs network
			ApplicationBase.getInstance().InternetState = "01";
		} else if (bwifi == true && gprs == false) {
			// using wifi network now
			ApplicationBase.getInstance().InternetState = "10";
		} else if (bwifi == true && gprs == true) {
			ApplicationBase.getInstance().InternetState = "11";
		} else {
			ApplicationBase.getInstance().InternetState = "00";
		}
		LogUtil.logNetStateInfoToFile("checkNetwork() myself-- "+ bwifi +" : "+ gprs  +" -- "+ApplicationBase.getInstance().InternetState);
	}

	/**
	 * get net type
	 *
	 * @return integer, 0 - unknown / 1 - wifi / 2 - gprs
	 */
	public static int GetInternetType() {
		// Wi-Fi is checked first, so when both are up the result is 1. An exception in either
		// check returns 0.
		try {
			if (GetWifiState() == true)
				return 1;

			if (GetGprsState() == true)
				return 2;
			else
				return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
}
