/*
 * Stand-in for the ShareSDK social sharing library (cn.sharesdk.framework.Platform), not the real
 * SDK: just the members the app calls. Nothing here reaches a network or another app.
 */
package cn.sharesdk.framework;

public class Platform {

	/**
	 * The action code the real SDK reports for a share.
	 */
	private static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Sharing is not available here, so nothing is sent and the listener is told at once, on the
	 * calling thread, through onCancel: the share did not happen.
	 */
	public void share(ShareParams params) {
		// params is not read, unlike the real SDK, which posts its text and picture.
		if (listener != null) {
			listener.onCancel(this, ACTION_SHARE);
		}
	}

	/**
	 * What to share: a text and the address of a picture.
	 */
	public static class ShareParams {
		private String text;
		private String imageUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
