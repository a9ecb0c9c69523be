/*
 * Sends the user to the login screen and closes the calling activity when the in-memory session id
 * is unset.
 */
package com.dalrovik.utils;

import android.app.Activity;
import android.content.Intent;

import com.dalrovik.activity.LoginActivity;

/**
 * 登录检查过滤器
 */
public class LoginFilter {
	/**
	 * 登录检查
	 */
	public static void checkLogin(Activity activity) {
		// Only the static field is checked, so a session id saved in preferences but never loaded
		// into it still counts as logged out.
		if(Constants.jsessionid==null || Constants.jsessionid.equals("")){
			// 转到登录界面
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);		
			activity.finish();
		}
	}

}
