/*
 * Lets a row slide left to reveal a delete strip. The touch-down position picks the row. A move
 * wider than it is tall and past the touch slop marks the gesture horizontal, and the list then
 * takes the events and scrolls that row's content. On release the row snaps open or shut. Only one
 * row stays open.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可横向滑动删除的ListView（购物车）
 * 行布局为左侧内容（占满宽度）加右侧删除区域（宽度为getRightViewWidth()），
 * 向左滑动一行时整行滚动露出右侧删除区域，向右滑动或按下其它行时收回。
 */
public class SwipeListView extends ListView {
	/**
	 * 右侧删除区域的宽度（dp）
	 */
	private static final int RIGHT_VIEW_WIDTH_DP = 100;

	private int mRightViewWidth; // 右侧删除区域的宽度（像素）
	private int mTouchSlop; // 判断为滑动的最小距离
	private float mDownX;
	private float mDownY;
	private boolean isHorizontal; // 当前手势是否为横向滑动
	private View mCurrentItemView; // 按下时所在的行
	private View mShownItemView; // 已露出删除区域的行

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels, rounded to the nearest: at density 2 this gives 200.5, cut to
		// 200.
		mRightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			isHorizontal = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// getChildAt counts from the first visible row, so the adapter position is shifted
			// first. A touch outside any row leaves no current row.
			mCurrentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// 按下其它行时收回已露出的删除区域
			if (mShownItemView != null && mShownItemView != mCurrentItemView) {
				mShownItemView.scrollTo(0, 0);
				mShownItemView = null;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向滑动时由列表接管事件，行内控件收到取消事件
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkHorizontal(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isHorizontal && ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkHorizontal(ev)) {
			// 取消列表自身的按下状态，避免滑动后触发行点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!isHorizontal) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// 已露出的行从右侧宽度开始滑动，否则从0开始
			int start = mCurrentItemView == mShownItemView ? mRightViewWidth : 0;
			// Example with a 200 px strip on a closed row: down at x 300 and moving to x 220 gives
			// 80. An open row moved 50 px right gives 200 - 50 = 150. The clamp keeps the value
			// between 0 and 200.
			int scrollX = (int) (start + mDownX - ev.getX());
			scrollX = Math.max(0, Math.min(mRightViewWidth, scrollX));
			mCurrentItemView.scrollTo(scrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 超过一半宽度则露出删除区域，否则收回
			if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
				mCurrentItemView.scrollTo(mRightViewWidth, 0);
				mShownItemView = mCurrentItemView;
			} else {
				mCurrentItemView.scrollTo(0, 0);
				if (mShownItemView == mCurrentItemView) {
					mShownItemView = null;
				}
			}
			isHorizontal = false;
			break;
		default:
			break;
		}
		// Once the gesture is horizontal, every event is consumed here and the list itself does
		// not scroll.
		return true;
	}

	/**
	 * 横向移动超过最小距离且大于纵向移动时判定为横向滑动
	 */
	private boolean checkHorizontal(MotionEvent ev) {
		if (isHorizontal) {
			return true;
		}
		// With no row under the finger the gesture is never taken as horizontal, so the row code
		// in onTouchEvent never runs without a row.
		if (mCurrentItemView == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy) {
			isHorizontal = true;
			// 不让外层ScrollView拦截横向滑动
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return isHorizontal;
	}
}
