package com.dalrovik.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state as ConnectivityManager reports it.
 */
@SuppressWarnings("deprecation")
public class NetworkService {

	/**
	 * True when some network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = getManager(context);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when a Wi-Fi network is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * True when a mobile data network is connected.
	 */
	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = getManager(context);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
