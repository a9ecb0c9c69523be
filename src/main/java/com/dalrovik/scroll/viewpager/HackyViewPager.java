/*
 * Lets a ViewPager keep paging while a child view handles multi-touch zoom, by swallowing the
 * exception that the base class's interception can throw.
 */
package com.dalrovik.scroll.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片翻页用的ViewPager。多点触控缩放图片时ViewPager拦截触摸事件可能抛出IllegalArgumentException，
 * 这里捕获后不再拦截。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The stack trace is only logged. Only this event counts as not intercepted, and the
			// next event goes through super again.
			e.printStackTrace();
			return false;
		}
	}
}
