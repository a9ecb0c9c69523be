/*
 * Shows a buyer's orders, fetched as JSON pages, in a list that grows as the user scrolls to its
 * end. onCreate reads the buyer id from preferences. A worker thread then blocks on an OrderMore
 * task for the first page and posts a Runnable through the UI-thread handler, which either binds
 * OrderAdapter to the shared list or shows the empty text. onScroll marks when the last row,
 * footer included, is visible, and onScrollStateChanged then calls loadMore on idle. loadMore
 * appends the next page to the list the adapter reads. Tapping a row opens the detail activity
 * with that order's id.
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

public class BuyerOrderLogisticsActivity extends Activity implements OnScrollListener {
	private TextView nulltv=null;
	/**
	 * Refers to the activity from inside the anonymous thread, runnable and task, where `this`
	 * would mean the inner object.
	 */
	private BuyerOrderLogisticsActivity boa = this;
	/**
	 * One list instance is shared by the first load, the adapter and loadMore. Appending to it and
	 * then calling notifyDataSetChanged is how new pages reach the screen.
	 */
	private List<OrderForm> list = new ArrayList<OrderForm>();
	private OrderAdapter oa;
	/**
	 * Last page requested; 1 matches the first request, which sends no page parameter.
	 */
	private int currpage = 1;
	private View loadMoreView;
	private ListView lv;

	/**
	 * Set by onScroll when the end is reached and cleared after loadMore returns, so one idle
	 * event starts one load.
	 */
	boolean isLastRow = false;
	
	private SharedPreferences sharedPreferences;
	private String buyerid;
	/**
	 * Created in onCreate on the UI thread, so the runnables it posts run there.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_buyer_order_logis);
		handler = new Handler();
		LoginFilter.checkLogin(this);
	    //商品列表为空判空
        nulltv = (TextView)findViewById(R.id.logis_null_id);
        MetricsService.setViewHeight(nulltv,true);
        MetricsService.setTextSize(nulltv);
		sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		// A missing key yields the empty default, which sends the user to the login screen and
		// skips loading altogether.
		buyerid = sharedPreferences.getString("buyerid", "");
		if (null == buyerid || buyerid.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// 新开线程,运行异步任务后更新UI
			new Thread(){
				public void run() {
					// Gives this worker thread a looper, which it quits once the UI work is
					// posted.
					Looper.prepare();
					String listurl = Constants.domain+"/android/buyer/account/listnoreceorderinfo.jhtml?userid="+buyerid;
					try {
						// get() blocks this worker until doInBackground returns. The task catches
						// its own errors, so a failed request adds only the orders parsed before
						// the failure, and an empty result leads to the empty text.
						list.addAll(new OrderMore().execute(listurl).get());
					} catch (Exception e) {
						e.printStackTrace();
					}
					lv = (ListView)boa.findViewById(R.id.buyer_order_id);
					loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
					// The footer is added before setAdapter, which older ListView versions
					// require, and it counts toward totalItemCount in onScroll.
					lv.addFooterView(loadMoreView);
					
					oa = new OrderAdapter(boa,list);
					
					Runnable runnableUi = new  Runnable(){    
						@Override    
						public void run() {
							// The scroll and click listeners are attached only when the list is
							// non-empty, which is what lets loadMore read list.get(0).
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
										intent.setClass(BuyerOrderLogisticsActivity.this, BuyerOrderLogisDetailActivity.class);
										  Bundle bundle = new Bundle();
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
		// totalItemCount includes the footer: with first 3, visible 5 and total 8, rows 3 to 7 are
		// on screen, the footer among them, so the flag is set.
		if (isLastRow == false && firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 0) {
            isLastRow = true;
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Waiting for SCROLL_STATE_IDLE starts loading once a fling has stopped rather than on
		// every scroll frame.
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

	/**
	 * The page count is read from the first order, since every order carries it. With pagecount 3,
	 * pages 2 and 3 load; on the next call currpage becomes 4, which is above 3, so the toast shows
	 * and the footer is removed.
	 */
	public void loadMore() throws InterruptedException, ExecutionException {
		int currpagecount = list.get(0).getPagecount();
		// The counter keeps climbing past pagecount, so every later trigger takes the else branch
		// again.
		currpage = currpage + 1;
		if (currpage <= currpagecount) {
			String listurl = Constants.domain+"/android/buyer/account/listnoreceorderinfo.jhtml?userid="+buyerid+"&page=" + currpage;
			// The page is fetched off the UI thread and added there when it arrives.
			new OrderMore() {
				@Override
				protected void onPostExecute(List<OrderForm> result) {
					list.addAll(result);
					oa.notifyDataSetChanged();
					// Hides the footer that onScrollStateChanged showed before the request.
					loadMoreView.setVisibility(View.GONE);
				}
			}.execute(listurl);
		} else {
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			lv.removeFooterView(loadMoreView);
		}
	}

	/**
	 * Turns a JSON array of orders, each with a nested "oplist" product array, into OrderForm
	 * objects. It is used blocking for the first page and asynchronously by loadMore.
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
					// getInt, getDouble and getString throw when a key is missing or has the wrong
					// type, which ends the whole loop in the catch below.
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
						// Each product gets its parent order id copied from the outer loop.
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
					// pagecount is stored on every order, but loadMore reads it only from the
					// first.
					orderForm.setPagecount(pagecount);
					morelist.add(orderForm);
				}
				return morelist;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return morelist;
		}

	}

}
