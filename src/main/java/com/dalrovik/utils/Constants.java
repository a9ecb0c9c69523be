/*
 * Keeps global connection settings: the server base addresses, an in-memory session id, and the
 * preferences file name under which a session id is stored.
 */
package com.dalrovik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Constants {

	public static String domain = "http://www.shop.example/";
	
	// 服务器
	public static String domain_server = "http://www.shop.example/";

	public static String jsessionid;

	public static String userInfo = "userInfo";

	/**
	 * 获取Jsessionid
	 */
	public static String getJsessionid(Activity activity) {
		SharedPreferences sharedPref = activity.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when nothing is saved; the static jsessionid field is
		// not updated here.
		String jsessionId = sharedPref.getString("jsessionid", "");
		return jsessionId;
	}
	
}
