/*
 * Answers yes-or-no connectivity questions by asking ConnectivityManager afresh on every call,
 * with nothing cached. Every method gives false when the system service is missing or reports no
 * matching network. The NetworkInfo calls are deprecated, which is why warnings are suppressed.
 */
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
		// A null manager counts as no network rather than raising an exception.
		ConnectivityManager cm = getManager(context);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is the default one, so both null and a
		// network that is still connecting give false.
		return info != null && info.isConnected();
	}

	/**
	 * True when a Wi-Fi network is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * True when the phone's mobile network is there to use (available), whether or not it is the
	 * connected one: false in airplane mode or without a mobile network.
	 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
		// This asks isAvailable rather than isConnected, so it can be true while Wi-Fi carries the
		// traffic.
		return info != null && info.isAvailable();
	}

	private static boolean isConnected(Context context, int type) {
		NetworkInfo info = getNetworkInfo(context, type);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getNetworkInfo(Context context, int type) {
		ConnectivityManager cm = getManager(context);
		// Uses the same null guard as isNetworkConnected. getNetworkInfo itself returns null for a
		// type the device lacks, such as mobile on a Wi-Fi-only tablet.
		return cm == null ? null : cm.getNetworkInfo(type);
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
