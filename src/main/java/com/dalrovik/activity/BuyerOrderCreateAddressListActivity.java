/*
 * Lists the buyer's saved addresses while an order is being created, and lets the buyer pick one
 * or go add a new one. onCreate sizes the header views and reads the buyerid stored in shared
 * preferences. A worker thread then fetches the address JSON for that buyer, fills the shared list
 * with AddressForm objects and builds the adapter. It then posts a Runnable through the
 * main-thread Handler to attach the adapter and register the item click. Both the add button and
 * an item click pass the order draft extras from this activity's Intent (prodstr, paytype, remark,
 * tokenidstr, tokenreduamt) on to the next screen, so the order being built carries through.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalrovik.adapter.OrderCreateAddressAdapter;
import com.dalrovik.form.AddressForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerOrderCreateAddressListActivity extends Activity{
	/**
	 * Self-reference used inside the anonymous listeners and the worker thread, where this would
	 * name the inner object instead.
	 */
	private BuyerOrderCreateAddressListActivity baa = this;
	/**
	 * Set on the worker thread, so it stays null until the address request finishes, which
	 * onDestroy checks for.
	 */
	private OrderCreateAddressAdapter aa;
	private SharedPreferences sharedPreferences;
	private String buyerid;
	/**
	 * Filled only by the worker thread before the adapter is built; the adapter receives this same
	 * list object.
	 */
	private List<AddressForm> list = new ArrayList<AddressForm>();
	private ListView lv;
	private Handler handler;
	
	@Override
	protected void onDestroy() {
		// The null check covers a screen closed before the worker thread created the adapter.
		if(aa != null){
			aa.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	//设置不显示标题栏
		 setContentView(R.layout.activity_buyer_ordercreate_addrlist);
		 // Created on the main thread, so runnables posted to it from the worker thread run on the
		 // UI thread.
		 handler = new Handler();
		 
		 LoginFilter.checkLogin(this);	//登录过滤器
		 
		 //头部区域
		 TableRow headtr = (TableRow)findViewById(R.id.addr_header_id);
		 MetricsService.setViewHeight(headtr);
		 TextView headtv = (TextView)findViewById(R.id.addr_title_id);
		 MetricsService.setTextSize(headtv);
		 MetricsService.setViewMargin(headtv);
		 
		 //添加地址
		 ImageView addiv = (ImageView)findViewById(R.id.buyer_addr_add_id);
		 MetricsService.setViewWidthAndHeight(addiv, true);
		 addiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies every draft field from the incoming extras, including any recipient
				// fields already there, so the add-address screen can pass them on.
				Bundle bundle = getIntent().getExtras();
				String prodstr = bundle.getString("prodstr");
				String paytype = bundle.getString("paytype");
				String remark = bundle.getString("remark");
				String recever = bundle.getString("recever");
				String phone = bundle.getString("phone");
				String addrdetail = bundle.getString("addrdetail");
				String email = bundle.getString("email");
				String postcode = bundle.getString("postcode");
				String tokenidstr = bundle.getString("tokenidstr");
				double tokenreduamt = bundle.getDouble("tokenreduamt");
				
				Intent intent = new Intent();
				intent.setClass(baa, BuyerOrderCreateAddressAddActivity.class);
				
				Bundle bundlenew = new Bundle();
				bundlenew.putString("prodstr", prodstr);
				bundlenew.putString("paytype", paytype);
				bundlenew.putString("remark", remark);
				bundlenew.putString("recever", recever);
				bundlenew.putString("phone", phone);
				bundlenew.putString("addrdetail", addrdetail);
				bundlenew.putString("email", email);
				bundlenew.putString("postcode", postcode);
				bundlenew.putString("tokenidstr", tokenidstr);
				bundlenew.putDouble("tokenreduamt", tokenreduamt);
				
				intent.putExtras(bundlenew);
				// With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in this task, the
				// activities above it are closed instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 
		 //默认地址
		 TextView defaulttv = (TextView)findViewById(R.id.addr_defalut_name_id);
		 MetricsService.setViewHeight(defaulttv,true);
		 MetricsService.setTextSize(defaulttv);
		 
		 sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		 // Empty string when no buyer id has been saved.
		 buyerid = sharedPreferences.getString("buyerid", "");
		 
		 new Thread(){
			public void run() {
				// Gives this worker thread a Looper; it is quit at the end of run once the UI work
				// has been posted.
				Looper.prepare();
				
				String listurl = Constants.domain + "/android/buyer/account/listaddress.jhtml?userid="+buyerid;
				
				try {
					String listresult = HttpUtils.getHttpContent(listurl);
					// The response must be a JSON array of address objects; a missing key makes
					// getInt or getString throw, which ends the loop and keeps only the addresses
					// added before it.
					JSONArray json = new JSONArray(listresult);
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonobj = (JSONObject) json.opt(i);
						int addrid = jsonobj.getInt("addrid");
						String receiver = jsonobj.getString("receiver");
						String phone = jsonobj.getString("phone");
						String addrdetail = jsonobj.getString("addrdetail");
						int isdefault = jsonobj.getInt("isdefault");
						String email = jsonobj.getString("email");
						String postcode = jsonobj.getString("postcode");
						
						AddressForm af = new AddressForm();
						af.setAddrdetail(addrdetail);
						af.setAddrid(addrid);
						af.setIsdefault(isdefault);
						af.setPhone(phone);
						af.setReceiver(receiver);
						af.setEmail(email);
						af.setPostcode(postcode);
						
						list.add(af);
					}
			    }catch (Exception e) {
					e.printStackTrace();
				}
				 
				 //地址列表
				 lv = (ListView)baa.findViewById(R.id.buyer_addr_id);
				 // The current Intent is handed to the adapter together with the list.
				 aa = new OrderCreateAddressAdapter(baa, list, getIntent());
				 
				 // Attaching the adapter and the listener touches the ListView, so this work is
				 // posted to the main-thread handler.
				 Runnable runnableUi = new Runnable() {
						@Override
						public void run() {
							lv.setAdapter(aa);
							// Called only after setAdapter, so the rows it works from are already
							// supplied by the adapter.
							ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
							
							lv.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									ListView listview = (ListView) parent;
									// The cast relies on the adapter returning AddressForm items.
									AddressForm af = (AddressForm) listview.getItemAtPosition(position);
									String recever = af.getReceiver();
									String phone = af.getPhone();
									String addrdetail = af.getAddrdetail();
									String email = af.getEmail();
									String postcode = af.getPostcode();
									
									// Recipient fields come from the chosen address, and the other
									// draft fields come from the incoming extras. For example,
									// picking an address with receiver "A" sends recever="A" along
									// with the unchanged prodstr and paytype.
									Bundle bundle = getIntent().getExtras();
									String prodstr = bundle.getString("prodstr");
									String paytype = bundle.getString("paytype");
									String remark = bundle.getString("remark");
									String tokenidstr = bundle.getString("tokenidstr");
									double tokenreduamt = bundle.getDouble("tokenreduamt");
									
									Intent intent = new Intent();
									intent.setClass(baa, BuyerOrderCreateActivity.class);
									
									Bundle bundlenew = new Bundle();
									bundlenew.putString("prodstr", prodstr);
									bundlenew.putString("paytype", paytype);
									bundlenew.putString("remark", remark);
									bundlenew.putString("recever", recever);
									bundlenew.putString("phone", phone);
									bundlenew.putString("addrdetail", addrdetail);
									bundlenew.putString("email", email);
									bundlenew.putString("postcode", postcode);
									bundlenew.putString("tokenidstr", tokenidstr);
									bundlenew.putDouble("tokenreduamt", tokenreduamt);
									
									intent.putExtras(bundlenew);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
						}
				 };
				 handler.post(runnableUi);
				 // Quits the Looper prepared at the start; the posted runnable still runs because
				 // it was queued on the main looper, not this one.
				 Looper.myLooper().quit();
			}
		 }.start();
			
		 //返回按钮
		 ImageView backbt = (ImageView)findViewById(R.id.buyer_addr_back_id);
		 MetricsService.setViewWidthAndHeight(backbt, true);
		 backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
			
	}
}
