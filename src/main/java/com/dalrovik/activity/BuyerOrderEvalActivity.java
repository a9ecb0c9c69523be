/*
 * Shows the signed-in buyer's orders that are still waiting for an evaluation, fetching them one
 * page at a time. onCreate reads the buyer id and starts a worker thread, which blocks on an
 * OrderMore task for the first page, builds the footer and the adapter, and posts the list setup
 * to the UI thread. OrderMore turns the server's JSON array into OrderForm objects, each with its
 * OrderProdForm items. Scrolling to the bottom sets isLastRow; when scrolling then stops, loadMore
 * fetches the next page and appends it to the shared list until the page count is passed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.OrderAdapterEval;
import com.dalrovik.form.OrderForm;
import com.dalrovik.form.OrderProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待评价
 */
public class BuyerOrderEvalActivity extends Activity  implements AbsListView.OnScrollListener{

	/**
	 * Alias for this, used inside the anonymous thread and runnable.
	 */
	private BuyerOrderEvalActivity boa = this;
	
	/**
	 * Filled with the first page by the worker thread, then appended to by loadMore's
	 * onPostExecute; the adapter is built from this list and is notified after each append.
	 */
	private List<OrderForm> list = new ArrayList<OrderForm>();
	
	private ListView lv;
	private OrderAdapterEval oa;
	
	private TextView nulltv;

	private String buyerid;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from the worker thread run
	 * on the UI thread.
	 */
	private Handler handler;
	@Override
	protected void onDestroy() {
		// The adapter is built on the worker thread, so it can still be null if the activity is
		// destroyed first.
		if(oa!=null){
			oa.recycle();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_eval);
		
		handler = new Handler();
		LoginFilter.checkLogin(this);
		nulltv = (TextView)findViewById(R.id.eval_null_id);
		MetricsService.setViewHeight(nulltv,true);
		MetricsService.setTextSize(nulltv);
		
		
		sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid", "");

		new Thread(){
			@Override
			public void run() {
				
				// The worker thread gets its own looper, which quits at the end of run() once the
				// list is posted to the UI thread.
				Looper.prepare();
				
				String listurl = Constants.domain+"/android/buyer/account/listnoevalorderinfo.jhtml?userid="+buyerid;				
				try {
					// get() blocks this worker thread until doInBackground returns; if it fails,
					// the error is printed and the list stays empty, so the empty-text branch is
					// taken.
					list.addAll(
							new OrderMore().execute(
							listurl).get());
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				
	        	lv = (ListView)boa.findViewById(R.id.buyer_order_id);
	    		
	        	loadMoreView = getLayoutInflater().inflate(R.layout.load, null); 
	        	// The footer is added here, before the posted runnable sets the adapter.
	        	lv.addFooterView(loadMoreView);
	        	
	    		oa=new OrderAdapterEval(boa,list);
	    		
	    		
				Runnable runnableUi=new Runnable(){       
	        	    @Override  
	        	    public void run() {  
	        			// With no orders, no adapter and no scroll listener are set, so loadMore
	        			// can never run and only the empty-text view appears.
	        			if(list!=null&&list.size()!=0){
			            	lv.setAdapter(oa);
			            	
			            	lv.setOnScrollListener(boa);// 滚动条事件
			            	
			            	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            		@Override
			            		public void onItemClick(AdapterView<?> parent, View view,
			            				int position, long id) {
			            			
									// 查询listview数据
									ListView listview = (ListView) parent;
									OrderForm order = (OrderForm) listview.getItemAtPosition(position);
									
									Intent intent = new Intent();
									intent.setClass(BuyerOrderEvalActivity.this,
											BuyerOrderEvalProdListActivity.class);
									Bundle bundle = new Bundle();
									// The order id is passed as a string under the key "orderid".
									bundle.putString("orderid", String.valueOf(order.getOrderid()));
									intent.putExtras(bundle);
									
									// If the target activity is already in the task, the
									// activities above it are cleared and it is brought to the
									// top.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									
									BuyerOrderEvalActivity.this.startActivity(intent);
									
								}		
	            	});
	        	    } else{
	        	    	nulltv.setVisibility(View.VISIBLE);
	        	    }
	        	  } 
	        	}; 
        	handler.post(runnableUi); 
	        
        	Looper.myLooper().quit();
			}
			
		}.start();
		
	}
	class OrderMore extends AsyncTask<String, String, List<OrderForm>> {

		@Override
		protected List<OrderForm> doInBackground(String... params) {
			String url = params[0];
			
			List<OrderForm> morelist = new ArrayList<OrderForm>();
			
			String listresult;
			try {
				listresult = HttpUtils.getHttpContent(url);

				// The response must be a JSON array of order objects; each object repeats the
				// page, pagecount and count values.
				JSONArray json = new JSONArray(listresult);
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = (JSONObject) json.opt(i);
					int orderid = jsonobj.getInt("orderid");
					double orderamt = jsonobj.getDouble("orderamt");
					int orderqty = jsonobj.getInt("orderqty");
					String ordertime = jsonobj.getString("ordertime");
					String orderstatus = jsonobj.getString("orderstatus");
					int page = jsonobj.getInt("page");
					int pagecount = jsonobj.getInt("pagecount");
					int count = jsonobj.getInt("count");

					JSONObject jsonann = new JSONObject(jsonobj.toString());
					
					// Each order's nested "oplist" array becomes OrderProdForm items, each given
					// the parent order's id.
					JSONArray prodjson = jsonann.getJSONArray("oplist");
					
					List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
					
					
					for (int j = 0; j < prodjson.length(); j++) {
						JSONObject jsonprodObj = (JSONObject) prodjson.opt(j);
		 
						int orderprodid = jsonprodObj.getInt("orderprodid");
						String pic = jsonprodObj.getString("pic");
						String prodname = jsonprodObj.getString("prodname");
						double price = jsonprodObj.getDouble("price");
						int prodnum = jsonprodObj.getInt("prodnum");
						
						OrderProdForm opf = new OrderProdForm();
						opf.setOrderid(orderid);
						opf.setOrderprodid(orderprodid);
						opf.setPic(pic);
						opf.setPrice(price);
						opf.setProdname(prodname);
						opf.setProdnum(prodnum);
						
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			return morelist;
		}

	}
	
	/**
	 * Set by onScroll when the bottom is reached and cleared by onScrollStateChanged after
	 * loadMore runs.
	 */
	boolean isLastRow = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer counts in totalItemCount. Example: first visible 0 plus 10 visible rows equals 10
		// in total, so the end has been reached.
		if (!isLastRow && firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount > 0) {
			isLastRow = true;
		}
	}

	
	/**
	 * Inflated on the worker thread; it is shown when a load starts and hidden again in
	 * onPostExecute.
	 */
	private View loadMoreView;  
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only once scrolling stops. loadMore() sends the request for the next page (or shows
		// the toast) and returns; the flag is then cleared.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
			loadMoreView.setVisibility(android.view.View.VISIBLE);  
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
	 * Page 1 is the first request, which was sent without a page parameter.
	 */
	private int currpage = 1;
	
	public void loadMore() throws InterruptedException, ExecutionException {  
		
		// The total page count comes from the first order; the list cannot be empty here, because
		// the scroll listener is only attached when it holds orders.
		int currpagecount = list.get(0).getPagecount();
		
		// currpage is raised before the test, so after the last page each further stop at the
		// bottom raises it again and shows the toast again.
		++currpage;
		
		// Example: with pagecount 3, the first request counts as page 1, the next scrolls fetch
		// pages 2 and 3, and the one after that raises currpage to 4, fails this test, shows the
		// toast and removes the footer.
		if(currpage<= currpagecount){
			String listurl = Constants.domain+"/android/buyer/account/listnoevalorderinfo.jhtml?userid="+
					buyerid+"&page="+currpage;
			
			// The next page is fetched off the UI thread; onPostExecute adds it on the UI thread.
			new OrderMore() {
				@Override
				protected void onPostExecute(List<OrderForm> result) {
					// The result is empty when the fetch or parsing failed; the footer is hidden
					// either way.
					list.addAll(result);
					
					oa.notifyDataSetChanged();
					
					loadMoreView.setVisibility(android.view.View.GONE);  
				}
			}.execute(listurl);
		}else{
			// 没有更多的数据
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			// Once the pages run out, the footer is removed so no loading row remains at the
			// bottom.
			lv.removeFooterView(loadMoreView);
		}

	}  
}
