/*
 * Turns every fling into exactly one arrow-key step of the Gallery, so the carousel moves by one
 * item however fast the finger moves. ProductGallery gets the same behaviour by extending this
 * class.
 */
package com.dalrovik.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页顶端广告轮播。每次滑动只切换一张图片。
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both end events the direction cannot be worked out, so the base Gallery fling
		// runs instead.
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// 向右滑显示上一张，向左滑显示下一张
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// The velocity is ignored and true is returned, so the base Gallery never starts its own
		// fling across several items.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
