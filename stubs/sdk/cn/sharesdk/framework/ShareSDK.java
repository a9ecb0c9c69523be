/*
 * Stand-in for the ShareSDK social sharing library (cn.sharesdk.framework.ShareSDK), not the real
 * SDK: just the members the app calls. Nothing here reaches a network or another app.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Nothing to set up in the stand-in.
	 */
	public static void initSDK(Context context) {
	}

	/**
	 * Nothing to release in the stand-in.
	 */
	public static void stopSDK(Context context) {
	}

	/**
	 * Every name (for example SinaWeibo.NAME) gives a platform whose share() cannot send.
	 */
	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
