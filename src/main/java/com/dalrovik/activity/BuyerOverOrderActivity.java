/*
 * Shows the buyer's finished orders as a paged list, fetched as JSON for the user id stored in
 * shared preferences. onCreate starts a plain thread that waits on an OrderMore task for page 1,
 * then builds the footer and adapter. It then posts to the main thread to either show the
 * empty-state text or attach the adapter, scroll listener and click handler. Stopping a scroll at
 * the bottom calls loadMore, which requests the next page with another OrderMore and appends it to
 * the same list the adapter holds, so list must only be added to, never replaced. Tapping an order
 * opens its detail screen.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.OrderAdapter;
import com.dalrovik.form.OrderForm;
import com.dalrovik.form.OrderProdForm;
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

/*******************************************************************************
 * 买家用户已完成订单界面
 * 
 ******************************************************************************/
public class BuyerOverOrderActivity extends Activity implements OnScrollListener {
	private SharedPreferences sharedPreferences;
	// 存放用户ID
	private String buyerid;

	private ListView lv;

	/**
	 * Assigned on the loader thread in onCreate only after page 1 has been fetched, so it is null
	 * until then.
	 */
	private OrderAdapter oa;

	private BuyerOverOrderActivity boa = this;

	private Handler handler;

	private View loadMoreView;

	private TextView nulltv;

	// 开始订单记录集合
	private List<OrderForm> list = new ArrayList<OrderForm>();

	// 指定开始页
	private int currpage = 1;

	@Override
	protected void onDestroy() {
		// An activity closed before the first fetch finishes reaches here with oa still null,
		// hence the check.
		if (oa != null) {
			oa.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_buyer_order);
		// Created on the main thread, so runnables posted to it from the loader thread run on the
		// UI thread.
		handler = new Handler();
		// 检查用户是否登录
		LoginFilter.checkLogin(this);
		// 初始化并设置当存储空记录时显示的文本
		nulltv = (TextView) this.findViewById(R.id.order_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);
		// 从XML文件中读取用户ID
		sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid", "");
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// 获得网络地址（返回已完成订单信息）
				String listurl = Constants.domain + "/android/buyer/account/listoverorderinfo.jhtml?userid=" + buyerid;
				try {
					// get() blocks this loader thread, not the UI, until page 1 arrives. A null
					// result from an empty response makes addAll throw, and the catch leaves list
					// empty, which later shows the empty-state text.
					list.addAll(new OrderMore().execute(listurl).get());
				} catch (Exception e) {
					e.printStackTrace();
				}
				lv = (ListView) boa.findViewById(R.id.buyer_order_id);
				// 加入LOAD
				loadMoreView = BuyerOverOrderActivity.this.getLayoutInflater().inflate(R.layout.load, null);
				// The footer is added before any adapter is set; loadMore shows and hides it, and
				// removes it once the page count is exceeded.
				lv.addFooterView(loadMoreView);
				oa = new OrderAdapter(boa, list);
				// Visibility changes and adapter binding are done here, on the main thread through
				// handler.
				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						// 没有数据显示提示文字信息
						if (list == null || list.size() == 0) {
							nulltv.setVisibility(View.VISIBLE);
						} else {
							// 设置适配器
							lv.setAdapter(oa);
							ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
							lv.setOnScrollListener(boa);
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterview, View v, int position, long id) {
									ListView listview = (ListView) adapterview;
									// Only the order id is passed on, as a string under the key
									// "orderid".
									OrderForm order = (OrderForm) listview.getItemAtPosition(position);
									Intent intent = new Intent();
									intent.setClass(BuyerOverOrderActivity.this, BuyerOrderDetailActivity.class);
									// 传入订单ID
									Bundle bundle = new Bundle();
									bundle.putString("orderid", String.valueOf(order.getOrderid()));
									intent.putExtras(bundle);
									// If a BuyerOrderDetailActivity is already in the task, the
									// activities above it are cleared instead of a second copy
									// being stacked.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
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

	// 滑动监控
	boolean isLastRow = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Latches once the last row, the footer included, is on screen: firstVisibleItem 5 plus
		// visibleItemCount 6 equals totalItemCount 11. The totalItemCount > 0 test keeps an empty
		// list from counting as the end.
		if (!isLastRow && (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling comes to rest, so one stop at the end requests one page
		// rather than one per scroll callback.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Shown before the request is queued; onPostExecute hides it again, or the else branch
			// of loadMore removes it.
			loadMoreView.setVisibility(View.VISIBLE);
			try {
				loadMore();
				// Reset as soon as the request is queued, because execute returns at once; the
				// next page needs another scroll to the end.
				isLastRow = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	// 加载 更多
	public void loadMore() throws InterruptedException, ExecutionException {
		// Each order in a response carries page and pagecount, and the value from the first order
		// of page 1 is used as the total.
		int currpagecount = list.get(0).getPagecount();
		currpage++;
		String listurl;
		// Example: with pagecount 3, currpage goes from 1 to 2 to 3 across loads. The next call
		// makes it 4 and takes the else branch, which shows the toast and drops the footer.
		// currpage is not rolled back there, so every later call takes the same branch.
		if (currpage <= currpagecount) {
			listurl = Constants.domain + "/android/buyer/account/listoverorderinfo.jhtml?userid=" + buyerid + "&page=" + currpage;
			new OrderMore() {
				@Override
				protected void onPostExecute(List<OrderForm> result) {
					// 取不到时不加数据，下次滑动再取这一页
					if (result != null) {
						list.addAll(result);
					} else {
						currpage--;
					}
					// 执行ADAPTER更新
					oa.notifyDataSetChanged();
					// 关闭LOAD
					loadMoreView.setVisibility(View.GONE);
				}
			}.execute(listurl);
		} else {
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			lv.removeFooterView(loadMoreView);
		}
	}

	/**
	 * Fetches one page URL off the UI thread and turns its JSON array into OrderForm objects with
	 * their product lines. onCreate waits on it with get(), while loadMore overrides onPostExecute
	 * to append the result on the main thread.
	 */
	class OrderMore extends AsyncTask<String, String, List<OrderForm>> {
		@Override
		protected List<OrderForm> doInBackground(String... params) {
			// params[0] is the full URL; callers add a page parameter only for pages after the
			// first.
			String url = params[0];
			List<OrderForm> morelist = new ArrayList<OrderForm>();
			try {
				// 获得JSON格式订单列表集合
				String listresult = HttpUtils.getHttpContent(url);
				// 解析JSON数据
				if (listresult != null && (!listresult.equals(""))) {
					// 增加json数组解析方式
					JSONArray json = new JSONArray(listresult);
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonobj = (JSONObject) json.opt(i);
						int orderid = jsonobj.getInt("orderid");// 订单ID
						double orderamt = jsonobj.getDouble("orderamt");// 订单总额
						int orderqty = jsonobj.getInt("orderqty");// 订单数量
						String ordertime = jsonobj.getString("ordertime");// 订单创建日期时间
						String orderstatus = jsonobj.getString("orderstatus");// 订单状态
						// The paging fields are copied onto every order, which is how loadMore can
						// read pagecount from list.get(0).
						int page = jsonobj.getInt("page");
						int pagecount = jsonobj.getInt("pagecount");
						int count = jsonobj.getInt("count");

						// Re-parses the order's own text to reach its nested oplist array of
						// products.
						JSONArray prodjson = new JSONObject(jsonobj.toString()).getJSONArray("oplist");// 订单产品VO
						List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
						for (int j = 0; j < prodjson.length(); j++) {
							JSONObject jsonprodObj = (JSONObject) prodjson.opt(j);
							int orderprodid = jsonprodObj.getInt("orderprodid");// 订单产品ID
							String pic = jsonprodObj.getString("pic");// 订单产品图片
							String prodname = jsonprodObj.getString("prodname");// 订单产品名称
							double price = jsonprodObj.getDouble("price");// 订单产品价格
							int prodnum = jsonprodObj.getInt("prodnum");// 订单产品数量
							int prodid = jsonprodObj.getInt("prodid");// 产品ID

							OrderProdForm opf = new OrderProdForm();
							// Each product line is stamped with its parent order id.
							opf.setOrderid(orderid);
							opf.setOrderprodid(orderprodid);
							opf.setPic(pic);
							opf.setPrice(price);
							opf.setProdname(prodname);
							opf.setProdnum(prodnum);
							opf.setProdid(prodid);
							oplist.add(opf);
						}

						OrderForm orderForm = new OrderForm();
						orderForm.setCount(count);
						orderForm.setOplist(oplist);
						orderForm.setOrderamt(orderamt);
						orderForm.setOrderid(orderid);
						orderForm.setOrderqty(orderqty);
						orderForm.setOrderstatus(orderstatus);
						orderForm.setOrdertime(ordertime);
						orderForm.setPage(page);
						orderForm.setPagecount(pagecount);
						morelist.add(orderForm);
					}
				} else {
					// Returning null rather than an empty list marks an empty or missing response:
					// loadMore then steps currpage back to retry, and onCreate ends up with an
					// empty list.
					morelist = null;
				}
			} catch (Exception e) {
				// A network or parse failure is only logged; the orders built before it are still
				// returned.
				e.printStackTrace();
			}
			return morelist;
		}
	}
}
