/*
 * Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx), not the real plugin: a
 * billing stand-in that takes no money. It answers every payment as not paid ("cancel"), as the
 * real plugin does when the buyer leaves it; only a test's own call to setNextResultForTest can
 * make one payment answer "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

	/**
	 * What startPay returns when the plugin is ready (the app's PLUGIN_VALID).
	 */
	private static final int PLUGIN_VALID = 0;

	/**
	 * The request code the answer comes back with.
	 */
	private static final int REQUEST_CODE = 10;

	private static String nextResult;

	/**
	 * For tests only: the next payment answers result ("success", "fail" or "cancel") instead of
	 * "cancel". It applies to one payment and is then reset.
	 */
	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}

	/**
	 * Returns PLUGIN_VALID, then, once the caller's current message is done, hands the answer to
	 * activity.onActivityResult as the real plugin does: an Intent whose extra "pay_result" is
	 * "cancel" (or the one result a test has set).
	 */
	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		// spId, sysProvider, tn and mode are not read, unlike the real plugin, which pays the
		// order tn names.
		final String result;
		synchronized (UPPayAssistEx.class) {
			result = nextResult == null ? "cancel" : nextResult;
			nextResult = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("pay_result", result);
				int resultCode = "success".equalsIgnoreCase(result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
				try {
					// onActivityResult is protected, and the answer comes from outside the activity.
					Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					method.setAccessible(true);
					method.invoke(activity, REQUEST_CODE, resultCode, data);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new RuntimeException(e.getCause());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return PLUGIN_VALID;
	}

	/**
	 * The stand-in is always ready, so there is nothing to install; returns false.
	 */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
