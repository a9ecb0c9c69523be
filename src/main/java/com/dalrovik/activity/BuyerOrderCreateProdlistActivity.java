/*
 * Shows the products of the order being created, identified by the prodstr extra, and opens a
 * product's detail page when its row is tapped. A worker thread started in onCreate runs the
 * OrderMore AsyncTask and blocks on get() for its parsed list. It then copies the result into the
 * shared list, builds the adapter and posts the list setup to the main-thread Handler.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.OrderCreateProdAdapter;
import com.dalrovik.form.OrderCreateProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerOrderCreateProdlistActivity extends Activity{
	private BuyerOrderCreateProdlistActivity bocp = this;
	private List<OrderCreateProdForm> list = new ArrayList<OrderCreateProdForm>();
	/**
	 * Created on the worker thread and null until the product list has been fetched, hence the
	 * check in onDestroy.
	 */
	private OrderCreateProdAdapter ocpa;
	private ListView lv;
	private String prodstr;
	private Handler handler;
	
	@Override
	protected void onDestroy() {
		if(ocpa != null){
			ocpa.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	//设置不显示标题栏
		 setContentView(R.layout.activity_buyer_ordercreate_prod);
		 handler = new Handler();
		 
		 LoginFilter.checkLogin(this);	//登录过滤器
		 // Read once here and appended as given to the request URL as the prodstr query parameter.
		 prodstr = getIntent().getExtras().getString("prodstr");
		 
		 //头部区域
		 TableRow headtr = (TableRow)findViewById(R.id.ordercreate_prod_header_id);
		 MetricsService.setViewHeight(headtr);
		 TextView headtv = (TextView)findViewById(R.id.ordercreate_prod_title_id);
		 MetricsService.setTextSize(headtv);
		 MetricsService.setViewMargin(headtv);
		 
		 new Thread(){
			public void run() {
				Looper.prepare();
				
				String listurl = Constants.domain + "/android/buyer/order/orderprodlist.jhtml?prodstr="+prodstr;
				
				try {
					// get() blocks this worker thread until doInBackground returns; an exception
					// from get() leaves the list empty, and the adapter is still built.
					list.addAll(new OrderMore().execute(listurl).get());
				}catch (Exception e) {
					e.printStackTrace();
				} 
				 
				 //商品列表
				 lv = (ListView)bocp.findViewById(R.id.ordercreate_prod_list_id);
				 ocpa = new OrderCreateProdAdapter(bocp, list);
				 
				 // Posted through the handler created on the main thread, so the ListView is
				 // changed on the UI thread.
				 Runnable runnableUi = new Runnable() {
						@Override
						public void run() {
							lv.setAdapter(ocpa);
							ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
							
							//监听
							lv.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									//跳转到商品详情页面
									ListView listview = (ListView) parent;
									OrderCreateProdForm ocpf = (OrderCreateProdForm) listview.getItemAtPosition(position);
									
									Intent intent = new Intent();
									intent.setClass(bocp, ProductDetailTabActivity.class);
									Bundle bundle = new Bundle();
									
									// The detail screen receives only the product id, as a string;
									// for example, prodid 42 becomes "42".
									bundle.putString("prodid", String.valueOf(ocpf.getProdid()));
									
									intent.putExtras(bundle);
									// CLEAR_TOP reuses a detail activity already in this task by
									// closing the activities above it.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
						}
				 };
				 handler.post(runnableUi);
				 Looper.myLooper().quit();
			}
		 }.start();
			
		 //返回按钮
		 ImageView backbt = (ImageView)findViewById(R.id.ordercreate_prod_back_id);
		 MetricsService.setViewWidthAndHeight(backbt, true);
		 backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
     * 获取订单商品信息
     * @return List<OrderCreateProdForm>
     */
    class OrderMore extends AsyncTask<String, String, List<OrderCreateProdForm>>{

		@Override
		protected List<OrderCreateProdForm> doInBackground(
				String... params) {
			
			// Only the first argument is used, as the URL to fetch.
			String url = params[0];
			
			//存放订单商品信息容器
			List<OrderCreateProdForm> morelist = new ArrayList<OrderCreateProdForm>();
			
			String listresult;
			try {
				listresult = HttpUtils.getHttpContent(url);
				
				// Each element must carry skuid, prodid, prodname, qty, amt and picurl; a missing
				// or mistyped key throws and stops parsing at that element.
				JSONArray json = new JSONArray(listresult);
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = (JSONObject) json.opt(i);
					
					int skuid = jsonobj.getInt("skuid");
					int prodid = jsonobj.getInt("prodid");
					String prodname = jsonobj.getString("prodname");
					int qty = jsonobj.getInt("qty");
					double amt = jsonobj.getDouble("amt");
					String picurl = jsonobj.getString("picurl");
					
					//赋值
					OrderCreateProdForm ocpf = new OrderCreateProdForm();
					ocpf.setAmt(amt);
					ocpf.setPicurl(picurl);
					ocpf.setProdid(prodid);
					ocpf.setProdname(prodname);
					ocpf.setQty(qty);
					ocpf.setSkuid(skuid);
					
					morelist.add(ocpf);
				}
			} catch (Exception e) {
				// Failures are logged and the items parsed so far are still returned, so the
				// caller never gets null from this method.
				e.printStackTrace();
			}
			return morelist;
		}
    	
    }
}
