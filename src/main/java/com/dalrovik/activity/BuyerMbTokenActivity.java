/*
 * Lists the logged-in buyer's vouchers. onCreate reads the buyer id and starts a worker thread,
 * which requests the voucher JSON through TokenMore, fills the shared list, and builds the
 * adapter. It then posts a runnable to the UI handler that shows or hides the empty-state text and
 * attaches the adapter. onDestroy recycles the adapter only if the worker thread has already built
 * it.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.TokenAdapter;
import com.dalrovik.form.TokenInfoForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerMbTokenActivity extends Activity {
	
	private Handler handler;
	
	private SharedPreferences sharedPreferences;
	private String buyerid;//登录用户id
	/**
	 * Lets the anonymous thread reach this activity for findViewById and for building the adapter.
	 */
	private BuyerMbTokenActivity bta = this;
	private ListView lv;
	private TokenAdapter ta;
	private TextView nulltv;
	
	/**
	 * Filled once by the worker thread and then handed to TokenAdapter as the same list object.
	 */
	private List<TokenInfoForm> list = new ArrayList<TokenInfoForm>();
	@Override
	protected void onDestroy() {
		// ta stays null until the worker thread has parsed the response, so an early destroy skips
		// recycle.
		if(ta!=null){
			ta.recycle();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_token);
		
		handler = new Handler();
		
		LoginFilter.checkLogin(this);//跳转判断
		
		nulltv = (TextView) findViewById(R.id.mbtoken_null_id);
		MetricsService.setTextSize(nulltv);
		MetricsService.setViewHeight(nulltv, true);
		
		sharedPreferences = getSharedPreferences(Constants.userInfo, Activity.MODE_PRIVATE);
		// Defaults to "" when nothing is stored, in which case the request goes out with an empty
		// userid.
		buyerid = sharedPreferences.getString("buyerid", "");//登录用户id
		
		new Thread(){ 
			public void run(){
				Looper.prepare();
				StringBuilder listurl = new StringBuilder(Constants.domain);
				listurl.append("/android/buyer/account/listmbtoken.jhtml?userid=");
				listurl.append(buyerid);
				String liststr = listurl.toString();
				try {
					// get() blocks this worker thread until doInBackground returns, so the list is
					// complete before the adapter is built. If the task throws, the list stays
					// empty and the empty-state text shows.
					list.addAll(new TokenMore().execute(liststr).get());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				lv = (ListView) bta.findViewById(R.id.buyer_token_id);
				ta = new TokenAdapter(bta, list);
				Runnable runnableUi = new Runnable(){  
			        @Override  
			        public void run() { 
			        	// An empty list shows the empty-state text and any entries hide it. Either
			        	// way, the adapter is still attached.
			        	if(list==null){
			        		nulltv.setVisibility(View.VISIBLE);
						}else if(list.size()==0){
							nulltv.setVisibility(View.VISIBLE);
						}else{
							nulltv.setVisibility(View.GONE);
						}
						lv.setAdapter(ta);
						ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
						
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								
							}
						});
			        }  	
				};
				handler.post(runnableUi);
				Looper.myLooper().quit();
			}
		}.start();
		
	}
	
	
	//取券信息
	class TokenMore extends AsyncTask<String, String, List<TokenInfoForm> > {

		/**
		 * Parses a JSON array of voucher objects into forms, in server order.
		 */
		protected List<TokenInfoForm> doInBackground(String... params) {	
			String url = params[0];
			List<TokenInfoForm> morelist = new ArrayList<TokenInfoForm>();
			try {
				String listresult = HttpUtils.getHttpContent(url);
				
				JSONArray json = new JSONArray(listresult);
				for(int i=0; i<json.length(); i++){
					// A missing or non-object element throws, and the catch below returns whatever
					// was parsed before it.
					JSONObject jsonobj = (JSONObject) json.opt(i);
					
					// Each getter throws JSONException on a missing key or wrong type. For
					// example, if the third object lacks promoid, the first two vouchers are
					// returned and the rest are dropped.
					int tokenid=jsonobj.getInt("tokenid");
					int userid=jsonobj.getInt("userid");
					String shopname=jsonobj.getString("shopname");
					double tokenamt=jsonobj.getDouble("tokenamt");
					String tokenlimit=jsonobj.getString("tokenlimit");
					String stime = jsonobj.getString("stime");
					String etime = jsonobj.getString("etime");
					int promoid=jsonobj.getInt("promoid");//促销id
					
					TokenInfoForm tif = new TokenInfoForm();
					
					tif.setEtime(etime);
					tif.setPromoid(promoid);
					tif.setShopname(shopname);
					tif.setStime(stime);
					tif.setTokenamt(tokenamt);
					tif.setTokenid(tokenid);
					tif.setTokenlimit(tokenlimit);
					tif.setUserid(userid);
					morelist.add(tif);
				}
				return morelist;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, returning the partial or empty list instead of
			// null.
			return morelist;
		}
	}
}
