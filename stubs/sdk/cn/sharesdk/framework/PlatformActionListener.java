/*
 * Stand-in for the ShareSDK social sharing library (cn.sharesdk.framework.PlatformActionListener),
 * not the real SDK: the callback interface the app implements.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
