/*
 * Loads the signed-in buyer's unpaid orders into a paged list. onCreate reads buyerid and starts a
 * thread that runs OrderMore and waits for it, so the first page arrives before the footer and
 * adapter are built; it then posts a runnable to the main-thread handler, which binds the list or
 * shows the empty text. onScroll marks when the last row is visible, and onScrollStateChanged then
 * calls loadMore. loadMore fetches the next page asynchronously and appends it to the shared list
 * that the adapter was given. OrderMore turns the JSON array reply into OrderForm objects, each
 * carrying its OrderProdForm lines.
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

/**
 * 买家待付款订单页面
 */
public class BuyerNoPayOrderActivity extends Activity implements OnScrollListener {

	/**
	 * Holds this activity so the anonymous classes in onCreate can pass it as context and as
	 * scroll listener.
	 */
	private BuyerNoPayOrderActivity boa = this;
	private OrderAdapter oa;
	private SharedPreferences sharedPreferences;
	private String buyerid;
	private TextView nulltv;
	private ListView lv;
	/**
	 * Written by the loading thread and by onPostExecute, and handed to the adapter; new pages
	 * appear by appending here and calling notifyDataSetChanged.
	 */
	private List<OrderForm> list = new ArrayList<OrderForm>();
	/**
	 * Last page requested; the first request has no page parameter and counts as page 1.
	 */
	private int currpage = 1;
	private View loadMoreView;
	/**
	 * Set by onScroll when the bottom is reached and cleared once loadMore has been started, so
	 * each arrival at the bottom sends one request.
	 */
	boolean isLastRow = false;
	/**
	 * Built in onCreate on the main thread, so runnables posted to it from the loading thread run
	 * on the UI thread.
	 */
	private Handler handler;
	protected void onDestroy() {
		// oa is assigned only inside the loading thread, so it is still null if the activity is
		// destroyed before that thread gets there.
		if(oa!=null){
			oa.recycle();
		}
		super.onDestroy();
	}
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_buyer_order);
		handler=new Handler();
		// 检查是否登录，没有登录则进入登录页面
		LoginFilter.checkLogin(this);
		nulltv = (TextView) this.findViewById(R.id.order_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);
		sharedPreferences = this.getSharedPreferences(Constants.userInfo,
				Context.MODE_PRIVATE);
		// An absent value gives an empty string, which goes into the request URL as is.
		buyerid = sharedPreferences.getString("buyerid", "");
			// 加载订单信息
		new Thread(){
			public void run() {
				// The thread prepares its own Looper before starting OrderMore, and quits it
				// once the UI work is posted.
				Looper.prepare();
				String listurl = Constants.domain
						+ "/android/buyer/account/listnopayorderinfo.jhtml?userid="
						+ buyerid;
				try {
					// get() blocks this thread until doInBackground returns. If the task returns
					// null, addAll throws, the catch below swallows it and the list stays empty,
					// which leads to the empty-text branch.
					list.addAll(new OrderMore().execute(listurl).get());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// 获取ListView对象
				lv = (ListView) boa.findViewById(R.id.buyer_order_id);
				// 加载底部布局文件
				loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
				// 添加底部视图
				lv.addFooterView(loadMoreView);
				oa = new OrderAdapter(boa, list);
				Runnable runnableUi=new  Runnable(){
					@Override
					public void run() {
						// list is never null here, so the size alone decides. The scroll listener
						// is attached only when there are orders, which is what lets loadMore read
						// list.get(0) without a size check.
						if (list != null && list.size() != 0) {
							lv.setAdapter(oa);
							ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
							// 监听滚动事件
							lv.setOnScrollListener(boa);
							lv.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									ListView listview = (ListView) parent;
									// The tapped row's order id is passed to
									// BuyerOrderDetailActivity as the string extra "orderid".
									final OrderForm order = (OrderForm) listview.getItemAtPosition(position);
									 Intent intent = new Intent();
									// 跳转
									 intent.setClass(BuyerNoPayOrderActivity.this, BuyerOrderDetailActivity.class);
									 Bundle bundle = new Bundle();
									 bundle.putString("orderid", String.valueOf(order.getOrderid()));
									 intent.putExtras(bundle);
									 // With CLEAR_TOP, if the detail activity is already in the
									 // task, the activities above it are closed instead of
									 // stacking another copy.
									 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 BuyerNoPayOrderActivity.this.startActivity(intent);
								}
							});
						} else {
							nulltv.setVisibility(View.VISIBLE);
						}
						
					}
					};
					handler.post(runnableUi);
					Looper.myLooper().quit();
				};
		}.start();
	}
	/**
	 * 监听滚动状态的该表，类型仌ScrollView的onScrollChanged
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 10 items (the footer counts as one), firstVisibleItem 6 and visibleItemCount 4
		// give 6 + 4 == 10, so the bottom is reached. The totalItemCount > 0 test stops an empty
		// list from matching 0 + 0 == 0.
		if (!isLastRow && firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	/**
	 * 监听滚动状态是否停止的方法
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More data loads only once scrolling stops at the bottom.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
			loadMoreView.setVisibility(View.VISIBLE);
			try {
				loadMore();
				// Cleared as soon as the request starts, not when it finishes, so the user can
				// trigger another load before the last one lands.
				isLastRow = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下拉加载更多的方法
	 * @throws ExecutionException 
	 * @throws InterruptedException 
	 */
	public void loadMore() throws InterruptedException,ExecutionException {
		// Each parsed order carries pagecount, and only the first order of the first page is read.
		int currpagecount = list.get(0).getPagecount();
		currpage++;
		// With pagecount 3, pages 2 and 3 are fetched. On the next call currpage becomes 4, fails
		// this test and the footer is removed. currpage keeps rising after that, so every later
		// call takes the else branch.
		if (currpage <= currpagecount) {
			String listurl = Constants.domain
					+ "/android/buyer/account/listnopayorderinfo.jhtml?userid="
					+ buyerid + "&page=" + currpage;
			new OrderMore() {
				@Override
				protected void onPostExecute(List<OrderForm> result) {
					// An empty reply gives null: nothing is added, and the next scroll asks for
					// this page again.
					if (result != null) {
						list.addAll(result);
					} else {
						currpage--;
					}
					// onPostExecute runs on the UI thread, so the adapter refresh and the footer
					// change happen there.
					oa.notifyDataSetChanged();
					loadMoreView.setVisibility(View.GONE);
				}
			}.execute(listurl);
		} else {
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			lv.removeFooterView(loadMoreView);
		}
	}
	
	/**很耗时的操作*/
	class OrderMore extends AsyncTask<String, String, List<OrderForm>>{
		@Override
		protected List<OrderForm> doInBackground(String... params) {
			// Only the first URL argument is used.
			String url=params[0];
			List<OrderForm> morelist = new ArrayList<OrderForm>();
			try {
				String listresult = HttpUtils.getHttpContent(url);
				// A null or empty body returns null rather than an empty list; loadMore uses that
				// to step currpage back.
				if (listresult != null && !listresult.equals("")) {
					JSONArray json = new JSONArray(listresult);
					for (int i = 0; i < json.length(); i++) {
						// Each element must be an object with every key read below; a missing key
						// throws JSONException.
						JSONObject jsonobj = (JSONObject) json.opt(i);
						int orderid = jsonobj.getInt("orderid");
						double orderamt = jsonobj.getDouble("orderamt");
						int orderqty = jsonobj.getInt("orderqty");
						String ordertime = jsonobj.getString("ordertime");
						String orderstatus = jsonobj.getString("orderstatus");
						int page = jsonobj.getInt("page");
						int pagecount = jsonobj.getInt("pagecount");
						int count = jsonobj.getInt("count");
						// The product array is read from a new JSONObject parsed from this order's
						// serialized text.
						JSONObject jso = new JSONObject(jsonobj.toString());
						JSONArray prodjson = jso.getJSONArray("oplist");
						List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
						for (int j = 0; j < prodjson.length(); j++) {
							JSONObject jsonprodObj = (JSONObject) prodjson.opt(j);
							int orderprodid = jsonprodObj.getInt("orderprodid");
							String pic = jsonprodObj.getString("pic");
							String prodname = jsonprodObj.getString("prodname");
							double price = jsonprodObj.getDouble("price");
							int prodnum = jsonprodObj.getInt("prodnum");
							int prodid = jsonprodObj.getInt("prodid");
							OrderProdForm opf = new OrderProdForm();
							// Each product line records its parent order's id.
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
					morelist = null;
				}
			} catch (Exception e) {
				// A failed request or bad JSON ends the loop here, and the orders parsed before
				// the failure are still returned. A broken reply can therefore give a shorter or
				// empty list rather than null.
				e.printStackTrace();
			}
			
			return morelist;
		}
		
	}
}
