/*
 * Adds nothing to GuideGallery, so its one-step fling applies here unchanged.
 */
package com.dalrovik.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商品详情的商品图片浏览。每次滑动只切换一张图片。
 */
public class ProductGallery extends GuideGallery {

	public ProductGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
