/*
 * Shows the buyer's followed shops as a paged list, with the same flow as the product list.
 * onCreate reads buyerid, and a worker thread waits on the first-page AttentionShopMore request,
 * adds a footer, builds the adapter and posts the UI setup through handler. When the last row is
 * reached and scrolling stops, loadMore requests the next page, appends it to the shared list and
 * refreshes the adapter. The page count comes from the first list item, so paging is wired only
 * when the first page returned items.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.AttentionShopAdapter;
import com.dalrovik.form.AttentionShopForm;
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

public class BuyerAttentionShopActivity extends Activity implements
		AbsListView.OnScrollListener {

	/**
	 * Lets the anonymous thread and runnable classes reach the activity, since this inside them
	 * means the inner object.
	 */
	private BuyerAttentionShopActivity asa = this;
	// 店铺
	private ListView lv;

	/**
	 * The adapter wraps this same list, so pages appended later show after notifyDataSetChanged.
	 */
	private List<AttentionShopForm> list;

	// 店铺适配器
	private AttentionShopAdapter as;

	private SharedPreferences sharedPreferences;

	private String buyerid;

	/**
	 * Last page requested; the first request sends no page parameter and counts as page 1.
	 */
	private int currpage = 1;

	private Handler handler;

	// 没有关注信息
	private TextView nulltv;

	@Override
	protected void onDestroy() {
		// as stays null until the worker thread creates the adapter, so an early destroy skips
		// recycle.
		if (as != null) {
			as.recycle();
		}

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		list = new ArrayList<AttentionShopForm>();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_attention_shop);
		handler = new Handler();

		// 是否登录
		LoginFilter.checkLogin(this);

		// 没有关注信息
		nulltv = (TextView) findViewById(R.id.atten_shop_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);

		// 取出userid
		sharedPreferences = getSharedPreferences(Constants.userInfo,
				Context.MODE_PRIVATE);
		// An empty string is used, and sent as userid, when no buyerid is stored.
		buyerid = sharedPreferences.getString("buyerid", "");

		new Thread() {
			public void run() {
				Looper.prepare();

				String listurl = Constants.domain
						+ "/android/buyer/account/listattenshop.jhtml?userid="
						+ buyerid;
				try {
					// Blocks the worker thread until the task finishes; a null result from an
					// empty response makes addAll throw, the catch leaves list empty and the
					// empty-state text is shown.
					list.addAll(new AttentionShopMore().execute(listurl).get());
				} catch (Exception e) {
					e.printStackTrace();
				}

				lv = (ListView) asa.findViewById(R.id.buyer_attention_shop_id);

				// The footer is the loading indicator that loadMore hides after each page and
				// removes after the last one.
				loadMoreView = getLayoutInflater().inflate(R.layout.load, null);

				lv.addFooterView(loadMoreView);

				as = new AttentionShopAdapter(asa, list);
				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						// 比如更新UI
						// 设置适合器
						if (list == null || list.size() == 0) {
							nulltv.setVisibility(View.VISIBLE);
						} else {
							lv.setAdapter(as);
							ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
							
							lv.setOnScrollListener(asa);

							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
								}
							});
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
	 * Set by onScroll when the last row comes into view and cleared only when loadMore returns
	 * normally.
	 */
	boolean isLastRow = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer: 8 shops plus the footer is 9, so firstVisibleItem 3
		// with visibleItemCount 6 reaches 9 and sets the flag.
		if (!isLastRow && firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Waiting for SCROLL_STATE_IDLE limits loading to one call per scroll stop.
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
	 * Needs list to be non-empty, because the total page count is read from its first item.
	 */
	public void loadMore() throws InterruptedException, ExecutionException {
		// 总页数
		int currpagecount = list.get(0).getPagecount();

		currpage++;

		// currpage starts at 1, so the first call fetches page 2 when pagecount is 2 or more;
		// otherwise the footer is removed.
		if (currpage <= currpagecount) {
			String listurl = Constants.domain
					+ "/android/buyer/account/listattenshop.jhtml?userid="
					+ buyerid + "&page=" + currpage;
			// The page is fetched off the UI thread and added on it. A page that fails (null or
			// no items) adds nothing and takes currpage back, so the next scroll asks for it again.
			new AttentionShopMore() {
				@Override
				protected void onPostExecute(List<AttentionShopForm> result) {
					if (result != null && !result.isEmpty()) {
						list.addAll(result);
					} else {
						currpage--;
					}
					as.notifyDataSetChanged();
					
					// Hidden after both outcomes, so the indicator does not stay on after a failed
					// page.
					loadMoreView.setVisibility(View.GONE);
				}
			}.execute(listurl);
		} else {// 最后一页的时候隐藏按钮
			// currpage keeps growing after the last page, so each later call lands here as well.
			lv.removeFooterView(loadMoreView);
		}
	}

	/**
	 * 监听缓冲条是否显示-结束
	 */

	/**
	 * 分页查询
	 */
	class AttentionShopMore extends AsyncTask<String, String, List<AttentionShopForm>> {
		/**
		 * Fetches the URL and parses a JSON array whose objects hold shop fields plus the paging
		 * values page, pagecount and count.
		 */
		@Override
		protected List<AttentionShopForm> doInBackground(String... params) {
			String url = params[0];

			List<AttentionShopForm> morelist = new ArrayList<AttentionShopForm>();

			try {
				String listresult = HttpUtils.getHttpContent(url);

				// A null or empty body yields null, not an empty list; onPostExecute then takes
				// currpage back.
				if (listresult != null && !listresult.equals("")) {

					JSONArray json = new JSONArray(listresult);

					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonobj = (JSONObject) json.opt(i);
						int attenid = jsonobj.getInt("attenid");
						String shopname = jsonobj.getString("shopname");
						String pic = jsonobj.getString("pic");
						// 分页
						int page = jsonobj.getInt("page");
						int pagecount = jsonobj.getInt("pagecount");
						int count = jsonobj.getInt("count");

						AttentionShopForm asf = new AttentionShopForm();
						asf.setAttenid(attenid);
						asf.setCount(count);
						asf.setPage(page);
						asf.setPagecount(pagecount);
						asf.setPic(pic);
						asf.setShopname(shopname);
						morelist.add(asf);
					}

				} else {
					morelist = null;
				}

			} catch (Exception e) {
				// If the request or parse fails, morelist is returned as built so far: empty, or
				// holding the items read before the failing one.
				e.printStackTrace();
			}

			return morelist;

		}
	}

	/**
	 * 分页查询-结束
	 */
}
