/*
 * Stand-in for the ShareSDK WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments),
 * not the real SDK: its name and share parameters only.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
