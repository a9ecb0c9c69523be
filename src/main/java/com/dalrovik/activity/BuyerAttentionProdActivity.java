/*
 * Shows the buyer's followed products as a paged list. onCreate reads buyerid from preferences,
 * then a worker thread runs the first-page AttentionProdMore request, waits for its result, builds
 * the footer and adapter, and posts the adapter hookup to the UI thread through handler. Later
 * pages start when onScroll flags the last row and onScrollStateChanged calls loadMore once
 * scrolling stops. loadMore appends each page to the shared list and refreshes the adapter. The
 * total page count is read from the first item, so paging depends on the first page having filled
 * list.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.AttentionProdAdapter;
import com.dalrovik.form.AttentionProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerAttentionProdActivity extends Activity implements
		AbsListView.OnScrollListener {

	/**
	 * Refers to the activity from inside the anonymous thread, runnable and listener classes,
	 * where this means the inner object.
	 */
	private BuyerAttentionProdActivity bapa = this;

	// 商品
	private ListView lv;

	/**
	 * Shared by the worker thread, the posted runnable and loadMore; the adapter wraps this same
	 * object, so addAll followed by notifyDataSetChanged shows the new rows.
	 */
	private List<AttentionProdForm> list;

	// 商品适配器
	private AttentionProdAdapter apa;

	private SharedPreferences sharedPreferences;

	private String buyerid;

	/**
	 * Last page requested; it is 1 after the first request, which sends no page parameter.
	 */
	private int currpage = 1;

	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from the worker thread run
	 * on the UI thread.
	 */
	private Handler handler;

	// 没有关注信息
	private TextView nulltv;

	@Override
	protected void onDestroy() {
		// apa is assigned only once the worker thread reaches the adapter constructor, so it is
		// still null if the activity is destroyed before then.
		if (apa != null) {
			apa.recycle();
		}

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before the worker thread starts, which appends to it.
		list = new ArrayList<AttentionProdForm>();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_attention);
		handler = new Handler();

		// 是否登录
		LoginFilter.checkLogin(this);

		// 没有关注信息
		nulltv = (TextView) findViewById(R.id.atten_prod_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);

		// 取出userid
		sharedPreferences = getSharedPreferences(Constants.userInfo,
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no buyerid is stored, and that value is still sent as
		// userid.
		buyerid = sharedPreferences.getString("buyerid", "");

		new Thread() {
			public void run() {
				// Gives the worker thread a Looper; it is quit after the UI work is posted.
				Looper.prepare();

				String listurl = Constants.domain
						+ "/android/buyer/account/listattenprod.jhtml?userid="
						+ buyerid;
				try {
					// get() blocks this thread until doInBackground returns. A null result,
					// returned for an empty response, makes addAll throw; the catch leaves list
					// empty, so the empty-state text is shown.
					list.addAll(new AttentionProdMore().execute(listurl).get());
				} catch (Exception e) {
					e.printStackTrace();
				}

				lv = (ListView) bapa.findViewById(R.id.buyer_attention_id);

				// The footer acts as the loading indicator; loadMore's task hides it after each
				// page and removes it once the pages run out.
				loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
				// 图标
				ProgressBar pb = (ProgressBar) loadMoreView
						.findViewById(R.id.progressBar2);
				MetricsService.setViewMargin(pb, true);
				// 文字
				TextView lmvtv = (TextView) loadMoreView
						.findViewById(R.id.loadmore_text);
				MetricsService.setTextSize(lmvtv);
				MetricsService.setViewMargin(lmvtv, true);
				lv.addFooterView(loadMoreView);

				// Built on the same list object, not a copy, so later appends reach the adapter.
				apa = new AttentionProdAdapter(bapa, list);
				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						// 比如更新UI
						// 设置适配器
						if (list != null && list.size() != 0) {
							lv.setAdapter(apa);
							ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
							lv.setOnScrollListener(bapa);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									ListView listview = (ListView) parent;
									AttentionProdForm apf = (AttentionProdForm) listview
											.getItemAtPosition(position);
									// 底部的加载行没有商品
									if (apf == null) {
										return;
									}

									Intent intent = new Intent();
									intent.setClass(bapa,
											ProductDetailTabActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("prodid",
											String.valueOf(apf.getBeattenid()));
									intent.putExtras(bundle);
									// If ProductDetailTabActivity is already in the back stack,
									// the activities above it are cleared instead of a second copy
									// being stacked.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}

							});
						} else {
							nulltv.setVisibility(View.VISIBLE);
						}
					}
				};
				handler.post(runnableUi);
				Looper.myLooper().quit();
			}
		}.start();

	}

	/**
	 * 监听缓冲条是否显示
	 */
	private View loadMoreView;
	/**
	 * Set by onScroll when the last row comes into view; cleared only after loadMore returns
	 * normally (it starts the page request and returns without waiting for it).
	 */
	boolean isLastRow = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount. Example: 10 products plus the footer give 11; with
		// firstVisibleItem 5 and visibleItemCount 6, 5 + 6 == 11 sets the flag.
		if ((!isLastRow) && (firstVisibleItem + visibleItemCount == totalItemCount)
				&& (totalItemCount > 0)) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acting only when scrolling comes to rest gives one loadMore per stop rather than one per
		// scroll event.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreView.setVisibility(View.VISIBLE);
			try {
				loadMore();
				isLastRow = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the page count from the first loaded item, so list must hold at least one element.
	 */
	public void loadMore() throws InterruptedException, ExecutionException {
		// 总页数
		int currpagecount = list.get(0).getPagecount();

		currpage++;

		// With pagecount 3, the first two calls fetch pages 2 and 3. The third call makes currpage 4,
		// fails this test and removes the footer.
		if (currpage <= currpagecount) {
			String listurl = Constants.domain
					+ "/android/buyer/account/listattenprod.jhtml?userid="
					+ buyerid + "&page=" + currpage;
			// The page is fetched off the UI thread and added on it. A page that fails (null or
			// no items) adds nothing and takes currpage back, so the next scroll asks for it again.
			new AttentionProdMore() {
				@Override
				protected void onPostExecute(List<AttentionProdForm> result) {
					if (result != null && !result.isEmpty()) {
						list.addAll(result);
					} else {
						currpage--;
					}
					// Runs on both success and failure, so the indicator never stays visible after
					// a request finishes.
					loadMoreView.setVisibility(View.GONE);
					apa.notifyDataSetChanged();
				}
			}.execute(listurl);
		} else {// 最后一页的时候隐藏按钮
			// currpage only grows, so every later call also reaches this branch.
			lv.removeFooterView(loadMoreView);
		}
	}

	/**
	 * 监听缓冲条是否显示-结束
	 */

	/**
	 * 分页查询
	 */
	class AttentionProdMore extends AsyncTask<String, String, List<AttentionProdForm>> {
		/**
		 * Fetches the URL and parses a JSON array of objects, each carrying product fields plus
		 * the paging fields page, pagecount and count.
		 */
		@Override
		protected List<AttentionProdForm> doInBackground(String... params) {
			String url = params[0];

			List<AttentionProdForm> morelist = new ArrayList<AttentionProdForm>();

			try {
				String listresult = HttpUtils.getHttpContent(url);

				// A null or empty body returns null instead of an empty list, which onPostExecute
				// treats as a failed page.
				if (listresult != null && !listresult.equals("")) {

					JSONArray json = new JSONArray(listresult);

					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonobj = (JSONObject) json.opt(i);
						// getInt and getString throw when a key is missing; the catch below then
						// returns the items parsed before the failing object.
						int attenid = jsonobj.getInt("attenid");
						int skuid = jsonobj.getInt("skuid");
						String pic = jsonobj.getString("pic");
						String prodname = jsonobj.getString("prodname");
						double amt = jsonobj.getDouble("amt");
						String promoinfo = jsonobj.getString("promoinfo");
						int beattenid = jsonobj.getInt("beattenid");

						// 分页
						int page = jsonobj.getInt("page");
						int pagecount = jsonobj.getInt("pagecount");
						int count = jsonobj.getInt("count");

						AttentionProdForm apf = new AttentionProdForm();
						apf.setAmt(amt);
						apf.setAttenid(attenid);
						apf.setCount(count);
						apf.setPage(page);
						apf.setPagecount(pagecount);
						apf.setPic(pic);
						apf.setProdname(prodname);
						apf.setPromoinfo(promoinfo);
						apf.setSkuid(skuid);
						apf.setBeattenid(beattenid);
						morelist.add(apf);
					}

				} else {
					morelist = null;
				}

			} catch (Exception e) {
				// After an exception morelist is returned as it stands: empty if the request or
				// JSON parse failed before the loop, partial if an item failed.
				e.printStackTrace();
			}

			return morelist;

		}
	}

	/**
	 * 分页查询-结束
	 */
}
