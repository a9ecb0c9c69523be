/*
 * Lists a product's reviews one page at a time, filtered by review level. prodEvalInit rebuilds
 * the whole screen: layout, checked button, counts, first page, adapter and footer. onCreate calls
 * it, and so does evalOnclick after switching the level and resetting currentPage to 1. When the
 * list stops scrolling at its last rows, message 0 goes to the handler. The handler fetches the
 * next page while pages remain, or removes the loading footer once none are left. Pull-to-refresh
 * waits half a second and closes the refresh without reloading.
 */
package com.dalrovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.EvaluateAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.adapter.MbListView.OnRefreshListener;
import com.dalrovik.service.EvaluateService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.vo.Evaluate;
import com.dalrovik.vo.EvaluateJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情-评价
 * 
 */
public class ProductDetailEvalActivity extends Activity {
	private MbListView prodEvalView;
	/**
	 * Set by onScroll and consumed and cleared by onScrollStateChanged, so one stop at the bottom
	 * asks for one page.
	 */
	boolean isLastRow = false; // 是否滚动到底部
	private EvaluateAdapter evaluateAdapter;
	private View moreView;
	/**
	 * One-based number of the last page requested; the level handler resets it to 1.
	 */
	private int currentPage = 1;
	private int prodId;
	/**
	 * Replaced by a new list on each prodEvalInit, and the worker callback compares against it to
	 * drop stale pages.
	 */
	private List<Evaluate> evaluates;
	/**
	 * Replaced by each page that loads, so its getPageCount bounds further paging.
	 */
	private EvaluateJson evaluateJson;
	/**
	 * "3" all, "0" good, "1" middle, "2" bad, matching evalOnclick; it is read from the extra
	 * "evalLevle".
	 */
	private String evalLevel;
	RadioGroup radioGroup1;
	RadioButton allEval,goodEval,middleEval,badEval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// prodId is 0 when the extra is absent.
		prodId = intent.getIntExtra("prodId", 0);
		evalLevel = intent.getStringExtra("evalLevle");
		this.prodEvalInit();
	}
	
	/** 初始化评论 */
	private void prodEvalInit(){
		setContentView(R.layout.activity_productdetail_eval);
		
		radioGroup1=(RadioGroup) findViewById(R.id.radioGroup1);
		allEval=(RadioButton) findViewById(R.id.allEval);
		goodEval=(RadioButton) findViewById(R.id.goodEval);
		middleEval=(RadioButton) findViewById(R.id.middleEval);
		badEval=(RadioButton) findViewById(R.id.badEval);
		
		// When evalLevel is null or not one of these four values, no button is checked.
		if("3".equals(evalLevel))
			allEval.setChecked(true);
		if("0".equals(evalLevel))
			goodEval.setChecked(true);
		if("1".equals(evalLevel))
			middleEval.setChecked(true);
		if("2".equals(evalLevel))
			badEval.setChecked(true);
		
		// 获取数据
		try {
			this.evaluateJson = EvaluateService.getEvaluateJsonData(prodId,
					currentPage,evalLevel);
		} catch (Exception e) {
			e.printStackTrace();
			// 获取失败时按没有评价显示
			this.evaluateJson = new EvaluateJson();
		}
		evaluates = new ArrayList<Evaluate>();
		evaluates.addAll(evaluateJson.getEvaluateList());
		
		// These locals look up the same views as the fields above.
		RadioButton allEval=(RadioButton) findViewById(R.id.allEval);
		RadioButton goodEval=(RadioButton) findViewById(R.id.goodEval);
		RadioButton middleEval=(RadioButton) findViewById(R.id.middleEval);
		RadioButton badEval=(RadioButton) findViewById(R.id.badEval);
		
		// The counts come from the first page's response; an EvaluateJson built after a failed
		// fetch shows whatever its defaults are.
		allEval.setText("全部("+evaluateJson.getAllEvalNum()+")");
		goodEval.setText("好评("+evaluateJson.getGoodEvalNum()+")");
		middleEval.setText("中评("+evaluateJson.getMiddleEvalNum()+")");
		badEval.setText("差评("+evaluateJson.getBadEvalNum()+")");

		prodEvalView = (MbListView) findViewById(R.id.prodEvalView);


		prodEvalView.setOnScrollListener(new ProdEvalOnScrollListener()); // 滚动监听器
		prodEvalView.setOnRefreshListener(new ProdEvalViewOnRefreshListener()); // 刷新监听器
		// 显示 “加载”的那条布局
		moreView = getLayoutInflater().inflate(R.layout.load, null);

		// 为listView设置适配器
		evaluateAdapter = new EvaluateAdapter(getApplicationContext(),
				evaluates);

		// On older Android versions a footer can only be added before setAdapter, hence this
		// order.
		prodEvalView.addFooterView(moreView); // 设置列表底部视图
		prodEvalView.setAdapter(evaluateAdapter); // 评价绑定到listview中
		
		// 根据不同布局情况设置高度
		MetricsService.setViewHeight(radioGroup1, false);
		
		// 根据不同布局情况设置字体大小
		MetricsService.setTextSize(allEval, true, true, true);
		MetricsService.setTextSize(goodEval, true, true, true);
		MetricsService.setTextSize(middleEval, true, true, true);
		MetricsService.setTextSize(badEval, true, true, true);
	}

	/**
	 * 异步显示更多评价 线程
	 */
	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For example, with pageCount 3 and currentPage 1, page 2 is fetched. At
				// currentPage 3 the toast shows and the footer is removed.
				if (currentPage < evaluateJson.getPageCount()) {
					currentPage++;
					// The page number and the current list are captured, so the callback can tell
					// if the level changed meanwhile.
					final int page = currentPage;
					final List<Evaluate> list = evaluates;
					// The page is fetched on a worker thread; the rows are added on the UI thread.
					new Thread() {
						public void run() {
							EvaluateJson json = null;
							// 获取数据
							try {
								json = EvaluateService.getEvaluateJsonData(prodId,
										page,evalLevel);
							} catch (Exception e) {
								e.printStackTrace();
							}
							final EvaluateJson nextPage = json;
							runOnUiThread(new Runnable() {
								public void run() {
									// A level tapped meanwhile has rebuilt the list from its page 1.
									if (list != evaluates) {
										return;
									}
									// A page that came back without reviews failed: nothing is
									// added, and currentPage goes back so the next scroll asks for
									// that page again.
									if (nextPage != null && !nextPage.getEvaluateList().isEmpty()) {
										evaluateJson = nextPage;
										evaluates.addAll(evaluateJson.getEvaluateList()); // 加载更多评价
										evaluateAdapter.notifyDataSetChanged(); // 改变适配器中的数据后刷新视图
									} else {
										currentPage--;
									}
									moreView.setVisibility(View.GONE); // 完成刷新后，加载评价布局消失
								}
							});
						}
					}.start();
				} else {
					Toast.makeText(ProductDetailEvalActivity.this, "没有更多数据了！",
							Toast.LENGTH_SHORT).show();
					// With the footer gone, totalItemCount drops by one and the bottom check in
					// onScroll matches at a different row.
					prodEvalView.removeFooterView(moreView);
				}

				break;
			}
		}
	};

	/**
	 * 点击评价等级
	 * @param v
	 */
	public void evalOnclick(View v){
		// Any new level starts over from its first page.
		currentPage=1;
		switch (v.getId()) {
		case R.id.allEval:
			evalLevel="3";
			break;
		case R.id.goodEval:
			evalLevel="0";
			break;
		case R.id.middleEval:
			evalLevel="1";
			break;
		case R.id.badEval:
			evalLevel="2";
			break;
		}
		
		this.prodEvalInit();
	}
	
	/*
	 * 滚动监听器
	 */
	private class ProdEvalOnScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, with totalItemCount 12, lastItem is 11, and reaching it with
			// firstVisibleItem 3 and visibleItemCount 8 sets the flag.
			int lastItem = totalItemCount - 1; // 减去底部加载视图
			// lastItem > 0 keeps a list with a single item from counting as the bottom.
			if (firstVisibleItem + visibleItemCount == lastItem && lastItem > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				moreView.setVisibility(View.VISIBLE);
				// handleMessage runs on the thread that created the handler, here the main thread;
				// it fetches the page on a worker thread.
				handle.sendEmptyMessage(0);
				// Cleared so the next load needs another scroll to the bottom.
				isLastRow = false;
			}

		}

	}

	/*
	 * 监听器刷新
	 */
	private class ProdEvalViewOnRefreshListener implements OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The sleep runs in doInBackground off the UI thread, and onPostExecute
						// ends the refresh on the UI thread.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					prodEvalView.onRefreshComplete();
				}

			}.execute();

		}
	}
}
