/*
 * Shows the products of one order so they can be evaluated. onCreate reads the "orderid" extra,
 * and a worker thread fetches that order's detail JSON. The thread turns each entry of its
 * "oplist" array into an OrderProdForm carrying the order-level orderid, then builds the adapter
 * from them. It then posts a Runnable to the main-thread Handler, which attaches the adapter to
 * the ListView and sizes the list to its rows. The adapter field is shared by the thread and
 * onDestroy, which recycles it.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.OrderEvalProdListAdapter;
import com.dalrovik.form.OrderProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerOrderEvalProdListActivity extends Activity {
	private OrderEvalProdListAdapter oepl;
	private ListView lv;
	/**
	 * Reference to the activity itself, used inside the anonymous Thread and Runnable, where this
	 * would denote the inner object.
	 */
	private BuyerOrderEvalProdListActivity boep = this; 
	private Handler handler;
	/**
	 * Filled only by the worker thread; the adapter wraps this same list object.
	 */
	List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
	private String orderidparm = "";
	
	@Override
	protected void onDestroy() {
		// oepl is null if the fetch failed or the worker thread has not yet built the adapter, so
		// the check avoids a NullPointerException.
		if(null != oepl){
			oepl.recycle();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_eval_prodlist);
		// Created on the main thread, so Runnables posted to it run on the UI thread; the worker
		// thread uses it to hand back its result.
		handler = new Handler();
		LoginFilter.checkLogin(this);
		TableRow headtr = (TableRow)findViewById(R.id.order_detail_evallist_top_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView)findViewById(R.id.order_detail_eval_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		// getExtras() must be non-null and hold an "orderid" string, or this line throws; the
		// value is appended to the request URL without encoding.
		orderidparm = (String)this.getIntent().getExtras().get("orderid");
		
        new Thread(){
        	public void run(){
        		// Gives the worker thread its own message queue, which quits at the end once the
        		// list is posted to the main thread.
        		Looper.prepare();
        		String url = Constants.domain + "/android/buyer/account/getorderdetailbyid.jhtml?orderid="+orderidparm;
        		try {
        			// Stores the session id in the static Constants.jsessionid before the request
        			// is made.
        			Constants.jsessionid  = Constants.getJsessionid(boep);
        			String listresult = HttpUtils.getHttpContent(url);
        			JSONObject jsonobj = new JSONObject(listresult);
        			int orderid = jsonobj.getInt("orderid");
					// Parses the object again from its string form to read the "oplist" array;
					// each element needs every key read below, so one missing key throws and skips
					// the rest.
					JSONArray prodjson = new JSONObject(jsonobj.toString()).getJSONArray("oplist");
					for(int i=0;i<prodjson.length();i++){  
						JSONObject  jsonprodObj = (JSONObject)prodjson.opt(i);
						int orderprodid = jsonprodObj.getInt("orderprodid");
						String pic = jsonprodObj.getString("pic");
						String prodname = jsonprodObj.getString("prodname");
						double price = jsonprodObj.getDouble("price");
						int prodnum = jsonprodObj.getInt("prodnum");
						int iseval = jsonprodObj.getInt("iseval");
						int skuid = jsonprodObj.getInt("skuid");
						OrderProdForm opf = new OrderProdForm();
						opf.setOrderid(orderid);
						opf.setOrderprodid(orderprodid);
						opf.setPic(pic);
						opf.setPrice(price);
						opf.setProdname(prodname);
						opf.setProdnum(prodnum);
						opf.setIseval(iseval);
						opf.setSkuid(skuid);
						oplist.add(opf);
					}
				// Only reached when parsing succeeds; after any exception oepl stays null, and the
				// Runnable below still runs and sets that null adapter.
				oepl = new OrderEvalProdListAdapter(boep, oplist);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    Runnable runnableUi=new Runnable(){
		        	   @Override
		        	   public void run() {
		        		   // The view lookup and setAdapter run here on the main thread, since the
		        		   // worker thread must not touch views.
		        		   lv = (ListView)boep.findViewById(R.id.buyer_order_prodlist_id);
			   		       lv.setAdapter(oepl);
			   		       // Called after setAdapter so that the height is computed from the rows
			   		       // the new adapter supplies.
			   		       ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
		        	   }
		        };
		        handler.post(runnableUi);
		        Looper.myLooper().quit();
        	}
        }.start(); 
		
		
		ImageView detailBackbt = (ImageView)findViewById(R.id.order_eval_index_back_id);
		MetricsService.setViewWidthAndHeight(detailBackbt, true);
		// The back image just closes this screen.
		detailBackbt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
