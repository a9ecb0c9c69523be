/*
 * Shows the shipment tracking of one order. onCreate takes buyerid from the shared preferences and
 * orderid from the intent extras, and a worker thread requests the logistics JSON for both. The
 * carrier, the tracking number and the "logiscontent" entries, each turned into a
 * LogisDetailContent, go into one LogisDetail. The LogisAdapter built from it is attached to the
 * ListView by a Runnable posted to the main-thread Handler, and onDestroy recycles the adapter if
 * one was built.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.LogisAdapter;
import com.dalrovik.form.LogisDetail;
import com.dalrovik.form.LogisDetailContent;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerOrderLogisDetailActivity extends Activity {
	private ListView lv;
	private LogisAdapter la;
	private BuyerOrderLogisDetailActivity bolda = this;
	private Handler handler;
	private SharedPreferences sharedPreferences;
	private String buyerid;
	private String orderid;
	/**
	 * Filled by the worker thread before the adapter is created from it.
	 */
	private LogisDetail ld = new LogisDetail();

	@Override
	protected void onDestroy() {
		if(null != la){
			la.recycle();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_logis_detail);
		handler = new Handler();
		LoginFilter.checkLogin(this);
		TableRow headtr = (TableRow)findViewById(R.id.mbtoken_header_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView)findViewById(R.id.logis_detail_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid", "");
		// The intent must carry an "orderid" string extra, or this line throws.
		orderid = (String)this.getIntent().getExtras().get("orderid");
		
		
		
		
        new Thread(){
        	public void run(){
        		Looper.prepare();
        		String url = Constants.domain + "/android/buyer/account/getorderlogis.jhtml?userid="+buyerid
        				+"&orderid="+orderid;
        		try {
        			String listresult = HttpUtils.getHttpContent(url);
        			// Prints the raw response to standard output, which Android routes to the
        			// system log.
        			System.out.println("listresult = " + listresult);
        			JSONObject jsonobj = new JSONObject(listresult);
					String logiscom = jsonobj.getString("logiscom");
					String logisno = jsonobj.getString("logisno");
					ld.setLogiscom(logiscom);
					ld.setLogisno(logisno);
					// Parses the object again to read "logiscontent"; a missing "logiscom",
					// "logisno" or "logiscontent" key, or a response that is not a JSON object,
					// throws and goes to the catch.
					JSONArray prodjson = new JSONObject(jsonobj.toString()).getJSONArray("logiscontent");
					List<LogisDetailContent> ldclist = new ArrayList<LogisDetailContent>();
					for(int i=0;i<prodjson.length();i++){  
						JSONObject  jsonprodObj = (JSONObject)prodjson.opt(i);
						String logisstr = jsonprodObj.getString("logisstr");
						String logistimel = jsonprodObj.getString("logistimel");
						LogisDetailContent ldc = new LogisDetailContent();
						ldc.setLogisstr(logisstr);
						ldc.setLogistimel(logistimel);
						ldclist.add(ldc);
					}
					// Reverses the entries as received: e.g. a server order A, B, C is shown as C,
					// B, A.
					Collections.reverse(ldclist);
					ld.setLogiscontent(ldclist);
				// The lookup and the adapter construction run on the worker thread; only
				// setAdapter is deferred to the main thread.
				lv = (ListView)bolda.findViewById(R.id.logs_detail_id);
				la = new LogisAdapter(bolda, ld);
			    Runnable runnableUi=new Runnable(){
		        	   @Override
		        	   public void run() {
			   		       lv.setAdapter(la);
			   		       // The click listener has an empty body, so tapping a row does nothing.
			   		       lv.setOnItemClickListener(new AdapterView.OnItemClickListener()   
						 	   {   
					 	   		public void onItemClick(AdapterView<?> parent,   
					 	   				View view, int position, long id)   
					 	   		{   
					 	   		}   
				 	   });  
		        	   }
		        };
		        // Posted only after a successful parse. On an exception the post is skipped, and the
		        // list stays empty.
		        handler.post(runnableUi);
		        // Looper.loop() is never called, so the thread ends when run returns, whether or
		        // not quit is reached.
		        Looper.myLooper().quit();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }.start(); 
		
		
		
		
		ImageView backbt = (ImageView)bolda.findViewById(R.id.order_logis_detail_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		// The back image just closes this screen.
		backbt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
