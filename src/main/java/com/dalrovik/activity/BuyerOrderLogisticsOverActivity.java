/*
 * Lists a buyer's orders from the listoverorderinfo endpoint page by page, appending pages as the
 * user reaches the bottom. The first page is fetched on a worker thread that waits on OrderMore. A
 * Runnable posted through handler then either attaches the adapter and listeners or reveals the
 * empty text. The scroll callbacks share isLastRow: onScroll raises it when the last row is
 * visible, and onScrollStateChanged consumes it on idle by calling loadMore. loadMore's task
 * appends the next page to the list backing the adapter, and a row tap opens the detail screen for
 * that order.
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

public class BuyerOrderLogisticsOverActivity extends Activity implements OnScrollListener {
	private TextView nulltv=null;
	/**
	 * Lets the thread, runnable and task bodies reach the activity, since `this` inside them is
	 * the anonymous object.
	 */
	private BuyerOrderLogisticsOverActivity boa = this;
	/**
	 * The adapter is built over this same list, so pages appended by loadMore show up once
	 * notifyDataSetChanged runs.
	 */
	private List<OrderForm> list = new ArrayList<OrderForm>();
	private OrderAdapter oa;
	/**
	 * Starts at 1 because the initial request omits the page parameter.
	 */
	private int currpage = 1;
	private View loadMoreView;
	private ListView lv;

	/**
	 * Raised by onScroll at the end of the list, then lowered after loadMore so one idle event
	 * issues one request.
	 */
	boolean isLastRow = false;
	
	private SharedPreferences sharedPreferences;
	private String buyerid;
	private Handler handler;
	
	@Override
	protected void onDestroy() {
		// Adds nothing to the default teardown.
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_buyer_order_logis);
		// Built on the UI thread in onCreate, so whatever is posted to it runs on the UI thread.
		handler = new Handler();
		LoginFilter.checkLogin(this);
		
		nulltv = (TextView)findViewById(R.id.logis_null_id);
        MetricsService.setViewHeight(nulltv,true);
        MetricsService.setTextSize(nulltv);
		sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid", "");
		// With no stored buyer id, the login screen opens and nothing is fetched.
		if (null == buyerid || buyerid.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// 新开线程,运行异步任务后更新UI
			new Thread(){
				public void run() {
					// Gives the worker thread a looper, which it quits once the UI work is
					// posted.
					Looper.prepare();
					String listurl = Constants.domain+"/android/buyer/account/listoverorderinfo.jhtml?userid="+buyerid;
					try {
						// Blocks the worker until the task finishes. Errors inside the task are
						// caught there, so the list may receive only part of a page or nothing.
						list.addAll(new OrderMore().execute(listurl).get());
					} catch (Exception e) {
						e.printStackTrace();
					}
					lv = (ListView)boa.findViewById(R.id.buyer_order_id);
					loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
					// Added ahead of setAdapter, as older ListView versions require; the footer
					// also counts in onScroll's totalItemCount.
					lv.addFooterView(loadMoreView);
					
					oa = new OrderAdapter(boa,list);
					
					Runnable runnableUi = new  Runnable(){    
						@Override    
						public void run() {
							// Only a non-empty list gets the scroll listener, which guarantees
							// loadMore can read the first element.
							if(null!=list&&list.size()!=0){
								lv.setAdapter(oa);
								ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
								lv.setOnScrollListener(boa);
								lv.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										ListView listview = (ListView) parent;
										OrderForm order = (OrderForm) listview.getItemAtPosition(position); 
								        Intent intent = new Intent();
										intent.setClass(BuyerOrderLogisticsOverActivity.this, BuyerOrderLogisDetailActivity.class);
										  Bundle bundle = new Bundle();
										  // The detail activity receives the id as a string under
										  // "orderid".
										  bundle.putString("orderid", String.valueOf(order.getOrderid()));
										  intent.putExtras(bundle);
										  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
									
								});
							}else{
								//商品列表为空时显示无数据
								nulltv.setVisibility(View.VISIBLE);
							}
						}
					};   
					handler.post(runnableUi);
					Looper.myLooper().quit();
				};
			}.start();
		}
	}


	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 2, visible 6 and total 8 means the last row, the footer, is visible,
		// so the flag goes up.
		if (isLastRow == false && firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 0) {
            isLastRow = true;
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Acting only on idle means the request fires after scrolling settles rather than
		// repeatedly during it.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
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

	public void loadMore() throws InterruptedException, ExecutionException {
		// Every order carries pagecount, so the first one is used. With pagecount 4, pages 2 to 4
		// load; the call reaching 5 shows the toast and removes the footer.
		int currpagecount = list.get(0).getPagecount();
		// Incremented even when no pages remain, so further triggers keep landing in the else
		// branch.
		currpage = currpage + 1;
		if (currpage <= currpagecount) {
			String listurl = Constants.domain+"/android/buyer/account/listoverorderinfo.jhtml?userid="+buyerid+"&page=" + currpage;
			// The request runs off the UI thread; the rows are added there when it completes.
			new OrderMore() {
				@Override
				protected void onPostExecute(List<OrderForm> result) {
					list.addAll(result);
					oa.notifyDataSetChanged();
					// The footer was made visible before this request and is hidden again once
					// rows arrive.
					loadMoreView.setVisibility(View.GONE);
				}
			}.execute(listurl);
		} else {
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			lv.removeFooterView(loadMoreView);
		}
	}

	/**
	 * Converts the JSON order array and each order's "oplist" products into OrderForm and
	 * OrderProdForm objects, serving both the blocking first load and loadMore.
	 */
	class OrderMore extends AsyncTask<String, String, List<OrderForm>> {
		protected List<OrderForm> doInBackground(String... arg0) {
			String url = arg0[0];
			List<OrderForm> morelist = new ArrayList<OrderForm>();
			try {
				String listresult = HttpUtils.getHttpContent(url);
				JSONArray json = new JSONArray(listresult);
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = (JSONObject) json.opt(i);
					// A missing or mistyped key makes these getters throw, which abandons the
					// remaining orders.
					int orderid = jsonobj.getInt("orderid");
					double orderamt = jsonobj.getDouble("orderamt");
					int orderqty = jsonobj.getInt("orderqty");
					String ordertime = jsonobj.getString("ordertime");
					String orderstatus = jsonobj.getString("orderstatus");
					int page = jsonobj.getInt("page");
					int pagecount = jsonobj.getInt("pagecount");
					int count = jsonobj.getInt("count");

					JSONObject jsonobj2 = new JSONObject(jsonobj.toString());
					JSONArray prodjson = jsonobj2.getJSONArray("oplist");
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
						// The outer order id is copied into every product.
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
					// Each order keeps its own pagecount; loadMore consults only the first
					// order's.
					orderForm.setPagecount(pagecount);
					morelist.add(orderForm);
				}
				return morelist;

			} catch (Exception e) {
				// Whatever failed, the orders parsed before the failure are still returned.
				e.printStackTrace();
			}

			return morelist;
		}

	}

}
