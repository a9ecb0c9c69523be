/*
 * Shows the order list for the buyer whose id is stored in shared preferences, fetched page by
 * page from the server as JSON and parsed into OrderForm objects with their product lines.
 * onCreate starts a worker thread that waits on an OrderMore task for the first page, then posts
 * the adapter and click setup to the main thread through handler. When a scroll stops at the last
 * row, loadMore requests the next page and appends it in onPostExecute. The list, currpage and
 * isLastRow are shared by the worker thread, the task and the scroll callbacks.
 */
package com.dalrovik.activity;

import android.app.Activity;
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

/*
 * user center --> buyer order
 */
public class BuyerOrderActivity extends Activity implements AbsListView.OnScrollListener{
	private BuyerOrderActivity boa = this;
	private OrderAdapter oa;
	private ListView lv;
	private TextView nulltv;
	/**
	 * Shared with the adapter. loadMore reads its first element, so it must be non-empty by then;
	 * the scroll listener is only attached when it is.
	 */
	private List<OrderForm> list = new ArrayList<OrderForm>(); 
	private Handler handler; 
	private View loadMoreView;
	private SharedPreferences sharedPreferences;
	
	private String buyerid;
	/**
	 * Starts at 1 to match the first request, which sends no page parameter.
	 */
	private int currpage = 1;			//当前页面
	
	@Override
	protected void onDestroy() {
		// oa stays null if the activity is destroyed before the worker thread creates it.
		if(oa != null){
			oa.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_buyer_order);
		
		handler = new Handler();
		
		LoginFilter.checkLogin(this);
		
		// null layout
		nulltv = (TextView) findViewById(R.id.order_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);
		
		// get buyerid from sharedpreferences
		sharedPreferences = getSharedPreferences(Constants.userInfo, MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid","");
		
		new Thread(){

			@Override
			public void run() {
				Looper.prepare();
				String listurl = Constants.domain+"/android/buyer/account/listorderinfo.jhtml?userid="+buyerid;
				try {
					// get() blocks this worker thread until doInBackground returns; on any
					// exception the list stays empty and the empty-state view is shown.
					List<OrderForm> oflistnew = new OrderMore().execute(listurl).get();
					if(oflistnew!=null){
						list.addAll(oflistnew);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 为listview添加脚布局，即加在list数据后面的xml
				lv = (ListView) boa.findViewById(R.id.buyer_order_id);
				loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
				lv.addFooterView(loadMoreView);
				if(list!=null){
					oa = new OrderAdapter(boa, list);
					// handler was created in onCreate, so this runnable runs on the main thread.
					Runnable runnableUi = new Runnable() {
						@Override
						public void run() {
							// With no orders, only nulltv is shown and no scroll listener is set,
							// so loadMore never runs against an empty list.
							if(list!=null && list.size() != 0){
								lv.setAdapter(oa);
								ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
								lv.setOnScrollListener(boa);
								// 点击单个order的事件 
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										ListView listview = (ListView)parent;
										OrderForm order = (OrderForm) listview.getItemAtPosition(position);
										
										Intent intent = new Intent();
										intent.setClass(BuyerOrderActivity.this, BuyerOrderDetailActivity.class);
										Bundle bundle = new Bundle();
										// The detail screen receives the order id as a string
										// extra under "orderid".
										bundle.putString("orderid", String.valueOf(order.getOrderid()));
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
							}else{
								nulltv.setVisibility(View.VISIBLE);
							}
						}
					};
					handler.post(runnableUi);
				}
				Looper.myLooper().quit();
			}
		
		}.start();
		
	}
	
	//scroll down, 设置最后一行的flag
	boolean isLastRow = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer; for example, first 5, visible 6, total 11 gives 5+6
		// == 11, so the flag is set.
		if((!isLastRow) && (firstVisibleItem+visibleItemCount==totalItemCount) && totalItemCount > 0){
			isLastRow=true;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits for the scroll to settle, so one stop at the bottom triggers one request.
		if(isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			loadMoreView.setVisibility(View.VISIBLE);    //滑动到底部时显示load脚布局
			try {
				loadMore();
				// Reset so that reaching the bottom again triggers the next page.
				isLastRow = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	
	//获取更多
	public void loadMore() throws InterruptedException, ExecutionException{
		// Every order in a page carries the total page count, so the first one is enough.
		int currpagecount = list.get(0).getPagecount();       //最大页面数
		currpage = currpage + 1;
		// With a page count of 3, pages 2 and 3 are fetched; the next attempt makes currpage 4,
		// shows the toast and removes the footer.
		if(currpage <= currpagecount){
			
			String listurl = Constants.domain+"/android/buyer/account/listorderinfo.jhtml?userid="
					+ buyerid +"&page="+currpage;
			new OrderMore(){
				@Override
				protected void onPostExecute(List<OrderForm> morelist) {
					if(morelist != null){
						list.addAll(morelist);
					}else{
						// A null result means an empty response, so the counter is stepped back
						// and the same page is retried on the next scroll.
						currpage = currpage - 1;	//取不到时下次再取这一页
					}
					// Runs on the main thread after the new orders are appended.
					oa.notifyDataSetChanged();
					loadMoreView.setVisibility(View.GONE);
				}
			}.execute(listurl);
		}else{
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			lv.removeFooterView(loadMoreView);
		}
	}
	
	/**
	 * Returns null only for a null or empty response. On a parse error it returns the orders
	 * parsed before the failure, which callers append as if the page were complete.
	 */
	class OrderMore extends AsyncTask<String, String, List<OrderForm>>{

		@Override
		protected List<OrderForm> doInBackground(String... params) {
			String url = params[0];
			List<OrderForm> morelist = new ArrayList<OrderForm>();
			try{
				String listresult = HttpUtils.getHttpContent(url);
				if(listresult==null || listresult.equals("")){
					morelist = null;
				}else{
					JSONArray json=new JSONArray(listresult);
					for(int i=0;i<json.length();i++){
							JSONObject jsonobj=(JSONObject) json.opt(i);
							int orderid = jsonobj.getInt("orderid");
							double orderamt = jsonobj.getDouble("orderamt");
							int orderqty = jsonobj.getInt("orderqty");
							String ordertime = jsonobj.getString("ordertime");
							String orderstatus = jsonobj.getString("orderstatus");
							int page = jsonobj.getInt("page");
							int pagecount = jsonobj.getInt("pagecount");
							int count = jsonobj.getInt("count");
							
							// A missing "oplist" throws, ending parsing for the whole page at this
							// order.
							JSONArray prodjson = new JSONObject(jsonobj.toString()).getJSONArray("oplist");
							List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
							for(int j = 0; j < prodjson.length(); j++){
								JSONObject jsonprodObj = (JSONObject) prodjson.opt(j);
								int orderprodid = jsonprodObj.getInt("orderprodid");
								String pic = jsonprodObj.getString("pic");
								String prodname = jsonprodObj.getString("prodname");
								double price = jsonprodObj.getDouble("price");
								int prodnum = jsonprodObj.getInt("prodnum");
								int prodid = jsonprodObj.getInt("prodid");
								OrderProdForm opf = new OrderProdForm();
								// Each product line copies its parent order's id.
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
				}
				
			}catch(Exception e){
				// Errors are only printed, so morelist holds whatever was parsed so far.
				e.printStackTrace();
			}
			return morelist;
		}
		
	}
}
