/*
 * Lists the buyer's already-evaluated order items page by page. onCreate reads buyerid from the
 * shared preferences, and a worker thread fetches page one through the OrderMore AsyncTask,
 * waiting for its result. It then posts a Runnable that either shows the empty-state text or
 * attaches the adapter and the item click handler. Scrolling to the last row sets isLastRow in
 * onScroll; when scrolling stops, onScrollStateChanged calls loadMore. loadMore takes the total
 * page count from the first loaded item and either fetches the next page or ends paging with a
 * toast. The worker thread, the adapter and loadMore all share the list.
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
import com.dalrovik.adapter.IsEvalListAdapter;
import com.dalrovik.form.OrderEvalInfoForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;
import com.dalrovik.utils.UnivImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerOrderIsEvalActivity extends Activity implements AbsListView.OnScrollListener{
	private ListView lv;
	private BuyerOrderIsEvalActivity boa = this;
	/**
	 * Holds every loaded item across all pages; the pagecount of its first element bounds paging.
	 */
	private List<OrderEvalInfoForm> list = new ArrayList<OrderEvalInfoForm>();
	/**
	 * Number of the last page requested; page 1 is the initial load, whose URL carries no page
	 * parameter.
	 */
	private int currpage = 1;
	private View loadMoreView;//声明加载更多的view
	boolean isLastRow = false; //加载更多
	private IsEvalListAdapter iela;
	private Handler handler;
	private SharedPreferences sharedPreferences;
	/**
	 * Empty when no buyerid is stored, and then sent as an empty userid.
	 */
	private String buyerid;
	private TextView nulltv;
	@Override
	protected void onDestroy() {
		if(null != iela){
			iela.recycle();
		}
		UnivImageLoader.imageLoader.clearMemoryCache();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_eval_isevallist);
		handler = new Handler();
		LoginFilter.checkLogin(this);
		nulltv = (TextView)findViewById(R.id.evalover_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);
		sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid", "");
		
		new Thread(){
			public void run(){
				Looper.prepare();
				String listurl = Constants.domain + "/android/buyer/account/listisevalorderinfo.jhtml?userid="+buyerid;
				try {
					// get() blocks this worker thread until doInBackground finishes;
					// doInBackground returns a list in every case, empty when the request or
					// parsing fails at the first item.
					List<OrderEvalInfoForm> oeilistnew = new OrderMore().execute(listurl).get();
					if (null != oeilistnew) {
						list.addAll(oeilistnew);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lv = (ListView)boa.findViewById(R.id.order_iseval_list_id);
				// The footer holds the loading row, which onScrollStateChanged shows and which
				// loadMore hides after a page arrives or removes once no pages remain.
				loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
				lv.addFooterView(loadMoreView);
				if(null != list){
					Runnable runnableUi=new Runnable(){
						public void run() {
							// An empty first page, e.g. after a failed request, shows nulltv and
							// leaves the list without an adapter or scroll listener, so paging
							// never starts.
							if(null == list || list.size() ==0){
								nulltv.setVisibility(View.VISIBLE);
							}else{
								// The adapter wraps the same list object, so items that loadMore
								// adds later appear after notifyDataSetChanged.
								iela = new IsEvalListAdapter(boa, list);
								lv.setAdapter(iela);
								ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
								lv.setOnScrollListener(boa);
								
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener()   
								{   
									public void onItemClick(AdapterView<?> parent,   
											View view, int position, long id)   
									{   
										ListView listview = (ListView)parent;   
										OrderEvalInfoForm oif = (OrderEvalInfoForm)listview.getItemAtPosition(position);   
										
										// Opens the product detail for the tapped item, passing
										// its prodid as a string extra.
										Intent intent=new Intent();
										intent.setClass(boa, ProductDetailTabActivity.class);
										Bundle bundle=new Bundle();
										bundle.putString("prodid", String.valueOf(oif.getProdid()));
										intent.putExtras(bundle);
										// FLAG_ACTIVITY_CLEAR_TOP reuses a
										// ProductDetailTabActivity already in the task, clearing
										// the activities above it, instead of stacking a new one.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}   
								});  
							}
						}
					};
					handler.post(runnableUi);
				}
				
				Looper.myLooper().quit();
			}
		}.start(); 
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		 // True once the last row, footer included, is visible: e.g. firstVisibleItem 4 plus 7
		 // visible rows equals a totalItemCount of 11. totalItemCount > 0 excludes an empty list.
		 if(!isLastRow && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){ 
			 isLastRow = true;  
	        }  
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only after the end has been reached and scrolling has come to rest, so one scroll
		// to the end triggers one loadMore call.
		if(isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){   
			loadMoreView.setVisibility(View.VISIBLE);//加载更多  
            try {
				loadMore();
				// Reached once loadMore has sent the request for the next page or shown the toast.
				isLastRow=false;
            } catch (InterruptedException e) { 
				e.printStackTrace(); 
			} catch (ExecutionException e) {
				e.printStackTrace();
			}  
        }  
	}
	
	public void loadMore() throws InterruptedException, ExecutionException{
		// Requires at least one loaded item; the scroll listener is only set when the first page
		// was non-empty, so the list is never empty here.
		int currpagecount = list.get(0).getPagecount();
		// currpage grows even when no page remains, so every later call lands in the else branch
		// again.
		currpage++;
		// With pagecount 3, the first two calls fetch pages 2 and 3 and the next call shows the toast.
		if(currpage <= currpagecount){
			// Same URL as the first load plus the page parameter.
			String listurl = Constants.domain + "/android/buyer/account/listisevalorderinfo.jhtml?userid="+buyerid+"&page="+currpage;
			// The page is fetched off the main thread; onPostExecute adds it on the main thread.
			new OrderMore(){
				protected void onPostExecute(List<OrderEvalInfoForm> result) {
					// result is empty after a failed fetch; nothing is then added, but the loading
					// row is still hidden.
					list.addAll(result);
					iela.notifyDataSetChanged();
					loadMoreView.setVisibility(View.GONE); //隐藏加载更多  
				}
			}.execute(listurl);
		}else{
			Toast.makeText(boa, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			// Detaching the footer takes the loading row out of the list once there are no more
			// pages.
			lv.removeFooterView(loadMoreView);
		}
	}
	
	/**
	 * Fetches one page of evaluated items and parses each JSON object into an OrderEvalInfoForm.
	 * onCreate runs it and blocks on get() for page one, and loadMore runs it asynchronously, with
	 * an onPostExecute override, for later pages.
	 */
	class OrderMore extends AsyncTask<String, String, List<OrderEvalInfoForm>>{

		@Override
		protected List<OrderEvalInfoForm> doInBackground(String... params) {
			String url = params[0];
			List<OrderEvalInfoForm> morelist = new ArrayList<OrderEvalInfoForm>();
			try {
				// Stores the session id in the static Constants.jsessionid before the request.
				Constants.jsessionid = Constants.getJsessionid(boa);
				String listresult = HttpUtils.getHttpContent(url);
				// The response must be a top-level JSON array; any exception, including a missing
				// key in one element, stops parsing and returns the items read so far.
				JSONArray json = new JSONArray(listresult);
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = (JSONObject) json.opt(i);
					int prodid = jsonobj.getInt("prodid");
					String pic  = jsonobj.getString("pic");
					String prodname  = jsonobj.getString("prodname"); 
					String evalcontent = jsonobj.getString("evalcontent");
					String evaldate = jsonobj.getString("evaldate");
					String img1 = jsonobj.getString("img1");
					String img2 = jsonobj.getString("img2");
					String img3 = jsonobj.getString("img3");
					String img4 = jsonobj.getString("img4");
					String img5 = jsonobj.getString("img5");
					
					// Every item carries the paging metadata; only the first item's pagecount is
					// read, by loadMore.
					int page = jsonobj.getInt("page");
					int pagecount = jsonobj.getInt("pagecount");
					int count = jsonobj.getInt("count");
					OrderEvalInfoForm oeif=new OrderEvalInfoForm();
					oeif.setCount(count);
					oeif.setEvalcontent(evalcontent);
					oeif.setEvaldate(evaldate);
					oeif.setImg1(img1);
					oeif.setImg2(img2);
					oeif.setImg3(img3);
					oeif.setImg4(img4);
					oeif.setImg5(img5);
					oeif.setPage(page);
					oeif.setPagecount(pagecount);
					oeif.setPic(pic);
					oeif.setProdid(prodid);
					oeif.setProdname(prodname);
					
					morelist.add(oeif);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return morelist;
		}
	}
}
