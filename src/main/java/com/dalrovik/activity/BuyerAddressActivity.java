/*
 * Lists the logged-in buyer's saved addresses. onCreate sizes the header and labels, reads the
 * buyer id, then starts a worker thread that downloads a JSON array of addresses, turns each entry
 * into an AddressForm and posts a runnable through a UI-thread Handler to attach the adapter and
 * show the empty-state text when nothing came back. The add icon opens BuyerAddressAddActivity,
 * the back icon finishes, and onDestroy recycles the adapter if the worker ever created one.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.AddressAdapter;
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

public class BuyerAddressActivity extends Activity {

	/**
	 * Kept so the anonymous listeners and the worker thread can reach the activity as a Context.
	 */
	private BuyerAddressActivity baa = this;
	private String buyerid;
	private ListView lv;
	private List<AddressForm> list=new ArrayList<AddressForm>();
	private AddressAdapter addressAdapter;
	private SharedPreferences sharedPreferences;
	private Handler handler;
	/**
	 * defaulttv is hidden and nulltv shown when the list comes back empty.
	 */
	private TextView defaulttv,nulltv;

	@Override
	protected void onDestroy() {
		// The adapter is set only by the worker thread, so it can still be null if the activity is
		// destroyed before the download finishes.
		if(this.addressAdapter != null){
			this.addressAdapter.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		setContentView(R.layout.activity_buyer_addr);
		// Created on the main thread, so anything posted to it later runs on the UI thread.
		handler=new Handler();
		LoginFilter.checkLogin(this);

		TableRow headtr=(TableRow) findViewById(R.id.addr_header_id);
		MetricsService.setViewHeight(headtr);

		TextView headtv=(TextView)findViewById(R.id.addr_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);

		ImageView addiv=(ImageView)findViewById(R.id.buyer_addr_add_id);
		MetricsService.setViewWidthAndHeight(addiv,true);
		addiv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(baa, BuyerAddressAddActivity.class);
				// With CLEAR_TOP, if the add screen already exists in the task, the activities
				// above it are cleared rather than a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}			
		});


		defaulttv=(TextView)findViewById(R.id.addr_defalut_name_id);
		MetricsService.setViewHeight(defaulttv, true);
		MetricsService.setTextSize(defaulttv);

		nulltv=(TextView)findViewById(R.id.addr_null_id);
		MetricsService.setViewHeight(nulltv, true);
		MetricsService.setTextSize(nulltv);

		sharedPreferences=this.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		buyerid=sharedPreferences.getString("buyerid", "");

		/*获取地址列表*/
		Thread thread=new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				// Buyer id is appended as is; with no stored id the query ends in "userid=".
				String listurl=Constants.domain+"/android/buyer/account/listaddress.jhtml?userid="+buyerid;
				try {
					String listresult=HttpUtils.getHttpContent(listurl);
					// The response must be a JSON array whose objects carry addrid, receiver,
					// phone, addrdetail and isdefault; a missing key or bad payload throws, and
					// entries parsed before that point stay in the list.
					JSONArray json=new JSONArray(listresult);
					for(int i=0;i<json.length();i++){
						JSONObject jsonobj=(JSONObject) json.opt(i);
						int addrid=jsonobj.getInt("addrid");
						String receiver=jsonobj.getString("receiver");
						String phone=jsonobj.getString("phone");
						String addrdetail=jsonobj.getString("addrdetail");
						int isdefault=jsonobj.getInt("isdefault");

						AddressForm af=new AddressForm();
						af.setAddrdetail(addrdetail);
						af.setAddrid(addrid);
						af.setIsdefault(isdefault);
						af.setPhone(phone);
						af.setReceiver(receiver);
						list.add(af);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The view lookup and adapter construction happen on the worker, but the adapter
				// is only attached inside the posted runnable.
				lv=(ListView) baa.findViewById(R.id.buyer_addr_id);
				addressAdapter=new AddressAdapter(baa,list);

				Runnable runnableUi=new Runnable(){

					@Override
					public void run() {
						// An empty list, from no addresses or from a failed request, swaps the
						// default-address label for the empty-state text.
						if(list.size()==0){
							defaulttv.setVisibility(View.GONE);
							nulltv.setVisibility(View.VISIBLE);
						}
						lv.setAdapter(addressAdapter);
						ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							}
						});

					}		
				};
				// Hands the binding to the UI thread, since views must not be changed from this
				// worker.
				handler.post(runnableUi);
				Looper.myLooper().quit();
			}			
		};
		thread.start();

		ImageView backbt=(ImageView)findViewById(R.id.buyer_addr_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new View.OnClickListener(){
	@Override
	public void onClick(View arg0) {
	finish();
		}
	});
	}
}
