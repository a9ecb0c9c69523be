/*
 * Adds pull-to-refresh to a ListView through a four-state machine driven by onTouchEvent. A pull
 * starts only when the first visible item is the header at position 0. The finger distance,
 * divided by RATIO, pushes the header down through its top padding. Releasing past the header's
 * height calls the refresh listener. The inner scroll listener keeps firstItemIndex current and
 * passes every event on to the caller's listener. The refreshing state ends only through
 * onRefreshComplete, since no touch leaves it.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovik.R;

/**
 * 下拉刷新列表。自带一个不可选中的头部视图（位置0），在列表顶端下拉时显示提示，松开后调用刷新监听器，
 * onRefreshComplete后再次隐藏。调用者设置的滚动监听器照常收到全部滚动事件。
 */
public class MbListView extends ListView {

	/**
	 * 下拉刷新监听器
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final static int RELEASE_TO_REFRESH = 0;// 松开刷新
	private final static int PULL_TO_REFRESH = 1;// 下拉刷新
	private final static int REFRESHING = 2;// 正在刷新
	private final static int DONE = 3;// 完成
	// 手指移动距离与头部下移距离的比例
	private final static int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextView;
	/**
	 * The header's measured height. It is both the hide offset (a top padding of minus this value)
	 * and the pull distance at which a release starts a refresh.
	 */
	private int headContentHeight;
	private int startY;
	private int firstItemIndex;
	// 本次触摸是否已记录起点
	private boolean isRecorded;
	private int state = DONE;
	private OnRefreshListener refreshListener;
	private OnScrollListener scrollListener;

	public MbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mblistview_head, null);
		tipsTextView = (TextView) headView.findViewById(R.id.mbListViewTips);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the height hides the header above the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// 头部不可选中，点击它不会触发OnItemClickListener
		addHeaderView(headView, null, false);
		// This goes to super directly, because the override of setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(new MbScrollListener());
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 调用者的滚动监听器不替换本列表自己的监听，而是由它转发
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener the whole pull logic is skipped, and the list scrolls as
		// usual.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// 按下时子视图接收了事件，则在第一次移动时记录起点
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded) {
					// Example with a 60 px header: a 150 px move gives distance 50, which stays
					// PULL_TO_REFRESH. A 200 px move gives 66, which is at least 60 and becomes
					// RELEASE_TO_REFRESH.
					int distance = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Holds the list at its top while the header is being pulled.
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance < headContentHeight) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (distance > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// A padding of distance minus height shows that many pixels of header. 50
						// - 60 = -10 leaves 50 px visible, and 66 - 60 = 6 adds a gap above the
						// header.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing short of the height drops the pull. Releasing past it shows the whole
				// header and starts the refresh.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// Lets the next touch record a new start point.
				isRecorded = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture never ends a refresh that is already running.
				if (state != REFRESHING) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 根据当前状态改变头部的位置和提示文字
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			tipsTextView.setText("正在刷新…");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 在加入列表前测量头部高度
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height is measured exactly. A wrap or match height is measured unspecified, so
		// the header reports its natural content height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 记录第一个可见项，并把滚动事件转发给调用者的监听器
	 */
	private class MbScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// firstItemIndex is 0 only while the header row is first, which is when onTouchEvent
			// allows a pull to start.
			firstItemIndex = firstVisibleItem;
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	}
}
