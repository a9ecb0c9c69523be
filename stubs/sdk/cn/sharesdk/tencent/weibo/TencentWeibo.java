/*
 * Stand-in for the ShareSDK Tencent Weibo platform (cn.sharesdk.tencent.weibo.TencentWeibo), not
 * the real SDK: its name and share parameters only.
 */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
