/*
 * Runs the screen for entering a new delivery address during order creation. onCreate sizes the
 * widgets, reads the buyer id from shared preferences and wires up the pickers and buttons. The
 * province and city pickers each start a worker thread that loads areas through AreaMore into the
 * shared aflist, then post back to the main thread to fill and show one reused AlertDialog. A
 * province must be picked before a city, and picking a province clears the city. Saving validates
 * the form, POSTs addrinfo, then reopens BuyerOrderCreateActivity with the incoming order extras
 * plus the new address text.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.AddressDialogAdapter;
import com.dalrovik.form.AreaForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.NetworkService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects to be started with extras prodstr, paytype, remark, tokenidstr and tokenreduamt, which
 * the save handler copies unchanged into the intent back to BuyerOrderCreateActivity.
 */
public class BuyerOrderCreateAddressAddActivity extends Activity{
	/**
	 * Lets the anonymous listeners, threads and runnables pass the activity as a Context without
	 * qualifying this.
	 */
	private BuyerOrderCreateAddressAddActivity activity = this;
	/**
	 * These three flags are only read in onCreate to choose which network toast, if any, to show.
	 */
	private boolean isNetworkConnected;
	private boolean isWifiConnected;
	private boolean isMobileConnected;
	/**
	 * One dialog serves both pickers; each open re-attaches updateview and replaces the list's
	 * item listener, so the listener set last decides which spinner a tap updates.
	 */
	private AlertDialog alertDialog;
	private View updateview;
	private AddressDialogAdapter ada;
	private TextView arealistTitle;
	private ListView lv;
	private TextView provinceSpinner;
	private TextView citySpinner;
	/**
	 * Shared by both pickers, which empty and refill it on a worker thread; ada wraps this same
	 * list instance.
	 */
	private List<AreaForm> aflist = new ArrayList<AreaForm>();
	/**
	 * provinceid and cityid hold the chosen area ids as strings, and "" means nothing chosen; the
	 * city picker and the save button both test for "".
	 */
	private String provinceid = "";
	private String cityid = "";
	/**
	 * Comes from the Constants.userInfo preferences and stays "" when nothing is stored there.
	 */
	private String buyerid = "";
	private EditText receverEt;
	private EditText detailaddrEt;
	private EditText phoneEt;
	private EditText emailEt;
	private EditText postcodeEt;
	private Handler handler;
	/**
	 * Form fields for the save POST; the map is reused across taps, and each successful validation
	 * writes all nine keys again.
	 */
	private Map<String,String> addrinfo = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为无标题      
		this. requestWindowFeature(Window. FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_buyer_addr_add);
		
		// Created on the main thread, so runnables posted to it from the worker threads run where
		// views may be touched.
		handler = new Handler();
		
		LoginFilter.checkLogin(this);
		
		// 检测网络连接状态
		isNetworkConnected = NetworkService
				.isNetworkConnected(getApplicationContext());
		// 检测wifi连接状态
		isWifiConnected = NetworkService.isWifiConnected(getApplicationContext());
		// 检测移动网络连接状态
		isMobileConnected = NetworkService.isMobileConnected(getApplicationContext());
		// Traced cases: mobile up with neither general nor wifi connectivity shows the "abnormal"
		// toast; mobile down shows the "closed" toast even when wifi is up; mobile up with either
		// other flag set shows nothing.
		if (isMobileConnected) {
			if (isNetworkConnected || isWifiConnected) {
			}else{
				Toast.makeText(activity, "您的手机网络连接异常", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(activity, "您的手机网络连接已关闭", Toast.LENGTH_SHORT).show();
		}
		
		SharedPreferences prefs = this.getSharedPreferences(Constants.userInfo,Context.MODE_PRIVATE);
		buyerid = prefs.getString("buyerid","");
		
		////设置控件大小-------开始--------------------------
		TableRow headtr = (TableRow)this.findViewById(R.id.addr_add_header_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView)this.findViewById(R.id.addr_add_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		TableRow tr1 = (TableRow)this.findViewById(R.id.addr_add__tr1_id);
		MetricsService.setViewMargin(tr1);
		TextView tr1tv = (TextView)this.findViewById(R.id.addr_add__tr1_tv1_id);
		MetricsService.setViewWidth(tr1tv,true);
		MetricsService.setTextSize(tr1tv);
		LinearLayout tr1ll1 = (LinearLayout)this.findViewById(R.id.addr_add__tr1_ll1_id);
		MetricsService.setViewWidth(tr1ll1);
		
		TableRow tr2 = (TableRow)this.findViewById(R.id.addr_add__tr2_id);
		MetricsService.setViewMargin(tr2);
		TextView tr2tv = (TextView)this.findViewById(R.id.addr_add__tr2_tv1_id);
		MetricsService.setViewWidth(tr2tv,true);
		MetricsService.setTextSize(tr2tv);
		LinearLayout tr2ll1 = (LinearLayout)this.findViewById(R.id.addr_add__tr2_ll1_id);
		MetricsService.setViewWidth(tr2ll1);
		LinearLayout tr2ll2 = (LinearLayout)this.findViewById(R.id.addr_add__tr2_ll2_id);
		MetricsService.setViewWidth(tr2ll2,true);
		
		TableRow tr3 = (TableRow)this.findViewById(R.id.addr_add__tr3_id);
		MetricsService.setViewMargin(tr3);
		TextView tr3tv = (TextView)this.findViewById(R.id.addr_add__tr3_tv1_id);
		MetricsService.setViewWidth(tr3tv,true);
		MetricsService.setTextSize(tr3tv);
		LinearLayout tr3ll1 = (LinearLayout)this.findViewById(R.id.addr_add__tr3_ll1_id);
		MetricsService.setViewWidth(tr3ll1);
		
		TableRow tr4 = (TableRow)this.findViewById(R.id.addr_add__tr4_id);
		MetricsService.setViewMargin(tr4);
		TextView tr4tv = (TextView)this.findViewById(R.id.addr_add__tr4_tv1_id);
		MetricsService.setViewWidth(tr4tv,true);
		MetricsService.setTextSize(tr4tv);
		LinearLayout tr4ll1 = (LinearLayout)this.findViewById(R.id.addr_add__tr4_ll1_id);
		MetricsService.setViewWidth(tr4ll1);
		
		TableRow tr5 = (TableRow)this.findViewById(R.id.addr_add__tr5_id);
		MetricsService.setViewMargin(tr5);
		TextView tr5tv = (TextView)this.findViewById(R.id.addr_add__tr5_tv1_id);
		MetricsService.setViewWidth(tr5tv,true);
		MetricsService.setTextSize(tr5tv);
		LinearLayout tr5ll1 = (LinearLayout)this.findViewById(R.id.addr_add__tr5_ll1_id);
		MetricsService.setViewWidth(tr5ll1);
		
		TableRow tr6 = (TableRow)this.findViewById(R.id.addr_add__tr6_id);
		MetricsService.setViewMargin(tr6);
		TextView tr6tv = (TextView)this.findViewById(R.id.addr_add__tr6_tv1_id);
		MetricsService.setViewWidth(tr6tv,true);
		MetricsService.setTextSize(tr6tv);
		LinearLayout tr6ll1 = (LinearLayout)this.findViewById(R.id.addr_add__tr6_ll1_id);
		MetricsService.setViewWidth(tr6ll1);
		//设置控件大小-------结束--------------------------
		
		////创建地址列表-------开始--------------------------
		alertDialog = new AlertDialog.Builder(activity).create();
		// Inflated once with no parent because the dialog hosts it; both pickers reuse this view,
		// its title and its list.
		updateview = View.inflate(activity, R.layout.activity_buyer_addr_add_dialog, null);
		arealistTitle = (TextView)updateview.findViewById(R.id.area_item_title_id);
		MetricsService.setTextSize(arealistTitle);
		lv = (ListView) updateview.findViewById(R.id.area_item_list_id);
		////创建地址列表-------结束--------------------------
		//设置省选择事件-------开始--------------------------
	    provinceSpinner = (TextView) this.findViewById(R.id.addr_add_province_id);
	    MetricsService.setViewHeight(provinceSpinner);
	    MetricsService.setTextSize(provinceSpinner);
	    provinceSpinner.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	    			// Runs on a worker thread because execute(...).get() blocks until the area
	    			// list arrives, and all view work is handed to handler afterwards.
	    			new Thread() {
	    	            public void run() {
	    	            // Gives this thread a looper that is never looped; it is quit once the UI
	    	            // runnable has been posted.
	    	            Looper.prepare();
	    	            String listurl = Constants.domain + "/android/basedata/getprovice.jhtml";
						try {
							// Empties the shared list first; if the fetch throws, it stays empty
							// and the dialog opens with no rows.
							aflist.removeAll(aflist);
							// AreaMore reports network and parse errors by returning an empty or
							// partial list rather than throwing, so addAll normally receives
							// whatever rows were parsed.
							aflist.addAll(new AreaMore().execute(listurl).get());
						} catch (Exception e) {
							e.printStackTrace();
						}
						ada = new AddressDialogAdapter(activity, aflist);
	    				Runnable runnableUi=new Runnable(){  
	    				     @Override  
	    				     public void run() {  
	    				    	 arealistTitle.setText("请选择省份");
			    				 lv.setAdapter(ada);
			    				 // Sizes the list to the combined height of its rows, since it
			    				 // sits inside the dialog layout.
			    				 ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
			    				 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    		        	@Override  
			    		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    		        		ListView lvitem = (ListView)parent;
			    		        		AreaForm af = (AreaForm)lvitem.getItemAtPosition(position);
			    		        		provinceSpinner.setText(af.getTreename());
			    		        		// The int tree id becomes a string by concatenation, e.g.
			    		        		// 11 gives "11", which later goes into the city URL and
			    		        		// the POST.
			    		        		provinceid = af.getTreeid()+"";
			    		        		// City lists depend on the province, so a new province
			    		        		// resets the city and save refuses an empty cityid until a
			    		        		// city is picked again.
			    		        		cityid = "";
			    		        		citySpinner.setText("选择城市");
			    		        		alertDialog.dismiss();
			    		        	}
			    				 });
					    		alertDialog.setView(updateview);
					    		alertDialog.setCanceledOnTouchOutside(true);
					    		alertDialog.show();
	    				     }  
	    				 };  
	    				 // The posted runnable runs later on the main thread; this worker thread
	    				 // has already finished with aflist by then.
	    				 handler.post(runnableUi); 
	    				 Looper.myLooper().quit();
	    	            }  
	    			}.start();
	            }
	        });
	    ////设置省选择事件-------结束--------------------------
	    ////设置市选择事件-------开始--------------------------
	    citySpinner = (TextView) this.findViewById(R.id.addr_add_city_id);
	    MetricsService.setViewHeight(citySpinner);
	    MetricsService.setTextSize(citySpinner);
	    citySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The city request needs the province id as its fatherid parameter, so it is not
            	// sent before a province is chosen.
            	if(provinceid.equals("")){
            		Toast.makeText(activity, "请选择省份", Toast.LENGTH_SHORT).show();
            	}else{
            		new Thread() {
            			public void run() {
            				Looper.prepare();
            				// With provinceid "11" this requests Constants.domain +
            				// "/android/basedata/getcity.jhtml?fatherid=11".
            				String listurl = Constants.domain + "/android/basedata/getcity.jhtml?fatherid=" + provinceid;
            				try {
            					aflist.removeAll(aflist);
            					aflist.addAll(new AreaMore().execute(listurl).get());
            				} catch (Exception e) {
            					e.printStackTrace();
            				}
            				ada = new AddressDialogAdapter(activity, aflist);
            				Runnable runnableUi=new Runnable(){  
            				     @Override  
            				     public void run() {  
            				    	 arealistTitle.setText("请选择城市");
            		    				 lv.setAdapter(ada);
            		    				 ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
            		    				 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		    		        	@Override  
            		    		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		    		        		ListView lvitem = (ListView)parent;
            		    		        		AreaForm af = (AreaForm)lvitem.getItemAtPosition(position);
            		    		        		citySpinner.setText(af.getTreename());
            		    		        		// Picking a city leaves provinceid unchanged.
            		    		        		cityid = af.getTreeid()+"";
            		    		        		alertDialog.dismiss();
            		    		        	}
            		    				 });
            				    		alertDialog.setView(updateview);
            				    		alertDialog.setCanceledOnTouchOutside(true);
            				    		alertDialog.show();
            				     }  
            				 };  
            				 handler.post(runnableUi); 
            				 Looper.myLooper().quit();
            			}  
            		}.start();
            	}
            }
        });
	    ////设置市选择事件-------结束--------------------------
	    // 获取控件实例
	    receverEt = (EditText) activity.findViewById(R.id.addr_add__recever_id);
	    detailaddrEt = (EditText) activity.findViewById(R.id.addr_add__detail_id);
	    phoneEt = (EditText) activity.findViewById(R.id.addr_add__phone_id);
	    emailEt = (EditText) activity.findViewById(R.id.addr_add__email_id);
	    postcodeEt = (EditText) activity.findViewById(R.id.addr_add__postcode_id);
	    //设置控件大小
	    MetricsService.setViewHeight(receverEt);
	    MetricsService.setTextSize(receverEt);
	    MetricsService.setViewHeight(detailaddrEt);
	    MetricsService.setTextSize(detailaddrEt);
	    MetricsService.setViewHeight(phoneEt);
	    MetricsService.setTextSize(phoneEt);
	    MetricsService.setViewHeight(emailEt);
	    MetricsService.setTextSize(emailEt);
	    MetricsService.setViewHeight(postcodeEt);
	    MetricsService.setTextSize(postcodeEt);
		// 保存按钮加点击事件
		ImageView addbt = (ImageView) this.findViewById(R.id.buyer_addr_addbt_id);
		// 设置控件大小
		MetricsService.setViewWidthAndHeight(addbt, true);
		addbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		final String receiver = receverEt.getText().toString();
	    		String detailaddr = detailaddrEt.getText().toString();
	    		String phone = phoneEt.getText().toString();
	    		String email = emailEt.getText().toString();
	    		String postcode = postcodeEt.getText().toString();
	    		// Checks run in order receiver, address (detail text plus both ids), phone, and
	    		// only the first failure is shown; email and postcode may be empty.
	    		if(receiver.equals("")){
	    			Toast.makeText(activity, "收货人不能为空", Toast.LENGTH_SHORT).show();
	    		}else if(detailaddr.equals("") || provinceid.equals("") || cityid.equals("")){
	    			Toast.makeText(activity, "收货地址不能为空", Toast.LENGTH_SHORT).show();
	    		}else if(phone.equals("")){
	    			Toast.makeText(activity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
	    		}
	    		else{
	    			try {
	    				// Only the detail address and receiver are URL-encoded as UTF-8 before
	    				// being stored; the other values go into the map as typed.
	    				addrinfo.put("addrDetail", URLEncoder.encode(detailaddr, "utf-8"));
						addrinfo.put("buyerId", buyerid);
						addrinfo.put("cityId", cityid);
						addrinfo.put("email", email);
						// Every address saved from this screen is sent with isDefault set to "1".
						addrinfo.put("isDefault", "1");
						addrinfo.put("phone", phone);
						addrinfo.put("postcode", postcode);
						addrinfo.put("provinceId", provinceid);
						addrinfo.put("receiver", URLEncoder.encode(receiver, "utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
	    			new Thread() {
    		            public void run() {
		    				Looper.prepare();
		    		        String listurl = Constants.domain + "/android/buyer/account/addaddress.jhtml";
		    				try {
								// The response is discarded, so navigation depends only on this
								// call returning without an exception; if it throws, the catch
								// skips navigation and the screen stays open.
								HttpUtils.getHttpContent(listurl, "POST", addrinfo, activity);
								// 带上订单信息和新地址返回订单创建页面
				    			Bundle bundle =getIntent().getExtras();  
				    			// If the activity was started without extras, bundle is null; the
				    			// resulting exception is caught and no navigation happens.
				    			String prodstr = bundle.getString("prodstr");
				    			String paytype = bundle.getString("paytype");
				    			String remark = bundle.getString("remark");
				    			String tokenidstr = bundle.getString("tokenidstr");
				    			double tokenreduamt = bundle.getDouble("tokenreduamt");
				    			Intent intent = new Intent();  
				    			Bundle bundlenew = new Bundle();  
				    			bundlenew.putString("prodstr", prodstr);  
				    			bundlenew.putString("paytype", paytype); 
				    			bundlenew.putString("remark", remark);
				    			// The new address goes back only as text fields; provinceid and
				    			// cityid are sent to the server but not put in this bundle.
				    			bundlenew.putString("recever", receiver);  
				    			bundlenew.putString("phone", phone); 
				    			bundlenew.putString("addrdetail", detailaddr);  
				    			bundlenew.putString("email", email);
				    			bundlenew.putString("postcode", postcode);
			    			 	bundlenew.putString("tokenidstr", tokenidstr);
			    			 	bundlenew.putDouble("tokenreduamt", tokenreduamt);
				    			intent.putExtras(bundlenew); 
				    			intent.setClass(activity, BuyerOrderCreateActivity.class);
				    			// With CLEAR_TOP, if BuyerOrderCreateActivity is already in the
				    			// task, the activities above it, including this one, are removed
				    			// and it receives this intent.
				    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    			activity.startActivity(intent);  
							} catch (Exception e) {
								e.printStackTrace();
							}
		    				Looper.myLooper().quit();
    		            }  
    				}.start();
	    		}
			}
		});
		// 返回取消按钮加点击事件
		ImageView backbt = (ImageView) this.findViewById(R.id.buyer_addr_add_back_id);
		// 设置控件大小
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without saving and without setting a result.
				finish();
			}
		});
	}
	
	// 获取地址信息
	class AreaMore extends AsyncTask<String, String, List<AreaForm>> {
		@Override
		protected List<AreaForm> doInBackground(String... params) {
			// Only the first parameter is used, as the full request URL.
			String url = params[0];
			// A new local list, which hides the outer field; the caller copies its contents into
			// the field with addAll.
			List<AreaForm> aflist = new ArrayList<AreaForm>();
			try {
				// 请求地区列表数据
				String listresult = HttpUtils.getHttpContent(url);
				// The body must be a JSON array. A request or parse error, or a missing key, jumps
				// to the catch, and any items added before the error are still returned.
				JSONArray json = new JSONArray(listresult);
				for (int i = 0; i < json.length(); i++) {
					// Each element must be an object with int treeid, string treename and int
					// fathertreeid; an element that is not an object throws and is caught like any
					// other error.
					JSONObject jsonobj = (JSONObject) json.opt(i);
					int treeid = jsonobj.getInt("treeid");
					String treename = jsonobj.getString("treename");
					int fathertreeid = jsonobj.getInt("fathertreeid");
					AreaForm af = new AreaForm();
					af.setFathertreeid(fathertreeid);
					af.setTreeid(treeid);
					af.setTreename(treename);
					aflist.add(af);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return aflist; 
		}
	}
}
