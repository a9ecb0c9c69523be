/*
 * Lets a logged-in buyer enter a new delivery address and send it to the server. onCreate reads
 * the buyer id from shared preferences, sizes the views through MetricsService and wires the click
 * handlers. The province and city pickers each fetch an area list on a worker thread through
 * AreaMore, then post to the main thread to show it in one shared dialog. A tap in that dialog
 * sets provinceid or cityid, and choosing a province clears the city. The add button checks the
 * fields, fills addrinfo, POSTs it on a worker thread and then opens BuyerAddressActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BuyerAddressAddActivity extends Activity {
	
	private EditText receverEt;
	private EditText detailaddrEt;
	private EditText phoneEt;
	private EditText emailEt;
	private EditText postcodeEt;
	
	
	/**
	 * One dialog serves both the province list and the city list, and each picker calls setView
	 * with updateview again before show.
	 */
	private AlertDialog alertDialog;
	private View updateview;
	private TextView arealistTitle;
	private ListView lv;
	private TextView provinceSpinner;
	private TextView citySpinner;
	
	private Handler handler;
	
	/**
	 * Lets the anonymous listeners and threads below pass the activity as a Context without
	 * writing BuyerAddressAddActivity.this.
	 */
	private BuyerAddressAddActivity baaa = this;
	
	/**
	 * Replaced on every fetch. It is assigned on a worker thread and only handed to the ListView
	 * inside the runnable posted to the main thread.
	 */
	private AddressDialogAdapter ada;
	
	/**
	 * An empty string means nothing is chosen yet. The city click handler and the add button test
	 * for that. Once chosen, each holds the area's tree id as decimal text, such as "11".
	 */
	private String provinceid = "";
	private String cityid = "";
	
	/**
	 * Stays empty if the preferences hold no "buyerid" key, and it is sent as buyerId exactly as
	 * read.
	 */
	private String buyerid = "";
	
	/**
	 * Reused across clicks. Each valid add click writes all nine keys again, so values from an
	 * earlier attempt are overwritten rather than left behind.
	 */
	private Map<String, String> addrinfo = new HashMap<String, String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_addr_add);
		
		handler = new Handler();
		
		LoginFilter.checkLogin(this);
		
		// 获得用户信息
		SharedPreferences sp = getSharedPreferences(Constants.userInfo, Activity.MODE_PRIVATE);
		buyerid = sp.getString("buyerid", "");
		
		// Every form row repeats one pattern: the row gets a margin, its label gets a width and
		// text size, and its input container gets a width.
		TableRow headtr = (TableRow)findViewById(R.id.addr_add_header_id);
		MetricsService.setViewHeight(headtr);
		
		TextView headtv = (TextView)findViewById(R.id.addr_add_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		TableRow tr1 = (TableRow)findViewById(R.id.addr_add__tr1_id);
		MetricsService.setViewMargin(tr1);
		
		TextView tr1tv = (TextView)findViewById(R.id.addr_add__tr1_tv1_id);
		MetricsService.setViewWidth(tr1tv, true);
		MetricsService.setTextSize(tr1tv);
		
		LinearLayout tr1ll1 = (LinearLayout)findViewById(R.id.addr_add__tr1_ll1_id);
		MetricsService.setViewWidth(tr1ll1);
		
		
		TableRow tr2 = (TableRow)findViewById(R.id.addr_add__tr2_id);
		MetricsService.setViewMargin(tr2);
		
		TextView tr2tv = (TextView)findViewById(R.id.addr_add__tr2_tv1_id);
		MetricsService.setViewWidth(tr2tv, true);
		MetricsService.setTextSize(tr2tv);
		
		LinearLayout tr2ll1 = (LinearLayout)findViewById(R.id.addr_add__tr2_ll1_id);
		MetricsService.setViewWidth(tr2ll1);
		
		LinearLayout tr2ll2 = (LinearLayout)findViewById(R.id.addr_add__tr2_ll2_id);
		MetricsService.setViewWidth(tr2ll2, true);
		
		
		TableRow tr3 = (TableRow)findViewById(R.id.addr_add__tr3_id);
		MetricsService.setViewMargin(tr3);
		
		TextView tr3tv = (TextView)findViewById(R.id.addr_add__tr3_tv1_id);
		MetricsService.setViewWidth(tr3tv, true);
		MetricsService.setTextSize(tr3tv);
		
		LinearLayout tr3ll1 = (LinearLayout)findViewById(R.id.addr_add__tr3_ll1_id);
		MetricsService.setViewWidth(tr3ll1);
		
		TableRow tr4 = (TableRow)findViewById(R.id.addr_add__tr4_id);
		MetricsService.setViewMargin(tr4);
		
		TextView tr4tv = (TextView)findViewById(R.id.addr_add__tr4_tv1_id);
		MetricsService.setViewWidth(tr4tv, true);
		MetricsService.setTextSize(tr4tv);
		
		LinearLayout tr4ll1 = (LinearLayout)findViewById(R.id.addr_add__tr4_ll1_id);
		MetricsService.setViewWidth(tr4ll1);
		
		TableRow tr5 = (TableRow)findViewById(R.id.addr_add__tr5_id);
		MetricsService.setViewMargin(tr5);
		
		TextView tr5tv = (TextView)findViewById(R.id.addr_add__tr5_tv1_id);
		MetricsService.setViewWidth(tr5tv, true);
		MetricsService.setTextSize(tr5tv);
		
		LinearLayout tr5ll1 = (LinearLayout)findViewById(R.id.addr_add__tr5_ll1_id);
		MetricsService.setViewWidth(tr5ll1);
		
		
		
		TableRow tr6 = (TableRow)findViewById(R.id.addr_add__tr6_id);
		MetricsService.setViewMargin(tr6);
		
		TextView tr6tv = (TextView)findViewById(R.id.addr_add__tr6_tv1_id);
		MetricsService.setViewWidth(tr6tv, true);
		MetricsService.setTextSize(tr6tv);
		
		LinearLayout tr6ll1 = (LinearLayout)findViewById(R.id.addr_add__tr6_ll1_id);
		MetricsService.setViewWidth(tr6ll1);
		
		
		// 新建一个alertDialog封装到自定义的dialog中
		alertDialog = new AlertDialog.Builder(this).create();
		// Inflated only once, so both lists share this title and ListView. Each picker resets the
		// title text, adapter and item listener before showing it.
		updateview = View.inflate(this, R.layout.activity_buyer_addr_add_dialog, null);
		arealistTitle = (TextView)updateview.findViewById(R.id.area_item_title_id);
		
		MetricsService.setTextSize(arealistTitle);
		
		lv = (ListView)updateview.findViewById(R.id.area_item_list_id);
		
		provinceSpinner = (TextView)findViewById(R.id.addr_add_province_id);
		MetricsService.setViewHeight(provinceSpinner);
		MetricsService.setTextSize(provinceSpinner);
		
		provinceSpinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fetch runs off the main thread because the worker waits on the task's get().
				// This lets the click handler return at once.
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						
						String listurl = Constants.domain+"/android/basedata/getprovice.jhtml";
						
						// Each fetch fills a new list, so the list that the dialog's adapter
						// still shows is never changed on this worker thread.
						List<AreaForm> aflist = new ArrayList<AreaForm>();
						try {
							// get() blocks this worker thread until the task finishes. If it
							// throws, aflist stays empty and the dialog opens with an empty
							// list.
							aflist.addAll(new AreaMore().execute(listurl).get());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The handler was created in onCreate on the main thread, so the posted
						// runnable touches the views there, not on this worker.
						ada = new AddressDialogAdapter(baaa, aflist);
						final Runnable runnableUi=new  Runnable(){
							public void run() {
								arealistTitle.setText("请选择省份");
								lv.setAdapter(ada);
								ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
								
								//添加item的事件监听
								lv.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										ListView lv = (ListView)parent;
										AreaForm af = (AreaForm)lv.getItemAtPosition(position);
										
										provinceSpinner.setText(af.getTreename());
										// The id is turned into text for the request parameters.
										// For example, tree id 11 gives provinceid "11".
										provinceid = af.getTreeid()+"";
										
										// The old city belongs to the old province, so it is
										// cleared. The add button then refuses to submit until a
										// city is chosen again.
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
						handler.post(runnableUi);
						Looper.myLooper().quit();
					}
				}.start();
			}
		});
		
		
		citySpinner = (TextView)findViewById(R.id.addr_add_city_id);
		MetricsService.setViewHeight(citySpinner);
		MetricsService.setTextSize(citySpinner);
		citySpinner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The city request needs a parent province id. Without one, only a toast is shown
				// and no request is made.
				if(provinceid.equals("")){
					Toast.makeText(baaa, "请选择省份", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(){
						@Override
						public void run() {
							Looper.prepare();
							
							// provinceid is read when this worker runs. For example, "11" gives
							// ".../getcity.jhtml?fatherid=11".
							String listurl = Constants.domain+"/android/basedata/getcity.jhtml?fatherid="+provinceid;
							
							List<AreaForm> aflist = new ArrayList<AreaForm>();
							try {
								aflist.addAll(new AreaMore().execute(listurl).get());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							ada = new AddressDialogAdapter(baaa, aflist);
							final Runnable runnableUi=new  Runnable(){
								public void run() {
									
									arealistTitle.setText("请选择城市");
									lv.setAdapter(ada);
									ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
									
									//添加item的事件监听
									lv.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											ListView lv = (ListView)parent;
											AreaForm af = (AreaForm)lv.getItemAtPosition(position);
											
											citySpinner.setText(af.getTreename());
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
		
		receverEt =  (EditText) baaa.findViewById(R.id.addr_add__recever_id);
		detailaddrEt = (EditText) baaa.findViewById(R.id.addr_add__detail_id);
		phoneEt = (EditText) baaa.findViewById(R.id.addr_add__phone_id);
		emailEt = (EditText) baaa.findViewById(R.id.addr_add__email_id);
		postcodeEt = (EditText) baaa.findViewById(R.id.addr_add__postcode_id);
		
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
		
		
		ImageView addbt = (ImageView) findViewById(R.id.buyer_addr_addbt_id);
		MetricsService.setViewWidthAndHeight(addbt, true);
		addbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String receiver = receverEt.getText().toString();
				String detailaddr = detailaddrEt.getText().toString();
				String phone = phoneEt.getText().toString();
				String email = emailEt.getText().toString();
				String postcode = postcodeEt.getText().toString();
				
				// Checks run in this order: receiver, then the address (detail text plus both
				// picker ids), then phone. Only the first failure is shown as a toast. Email and
				// postcode may be left empty.
				if(receiver.equals("")){
					Toast.makeText(baaa, "收货人不能为空", Toast.LENGTH_SHORT).show();
				}else if(detailaddr.equals("") || provinceid.equals("") || cityid.equals("")){
					Toast.makeText(baaa, "收货地址不能为空", Toast.LENGTH_SHORT).show();
				}else if(phone.equals("")){
					Toast.makeText(baaa, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					try {
						// Only the detail address and the receiver are URL-encoded here. The
						// phone, email, postcode and ids are sent as typed or stored.
						addrinfo.put("addrDetail", URLEncoder.encode(detailaddr, "utf-8"));
						addrinfo.put("buyerId", buyerid);
						addrinfo.put("cityId", cityid);
						addrinfo.put("email", email);
						// Every address added from this screen is sent with isDefault set to "1".
						addrinfo.put("isDefault", "1");
						addrinfo.put("phone", phone);
						addrinfo.put("postcode", postcode);
						addrinfo.put("provinceId", provinceid);
						addrinfo.put("receiver", URLEncoder.encode(receiver, "utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					new Thread(){
						@Override
						public void run() {
							Looper.prepare();
							String listurl = Constants.domain+"/android/buyer/account/addaddress.jhtml";
							try {
								// The response body is not inspected. The list screen opens
								// whenever this call returns without throwing. On an exception it
								// is only printed, and the user stays on this form with no
								// message.
								HttpUtils.getHttpContent(listurl,"POST",addrinfo);
								Intent intent = new Intent();
							    intent.setClass(baaa, BuyerAddressActivity.class); 
							    // If BuyerAddressActivity is already in the task, the activities
							    // above it, including this one, are removed, so going back does
							    // not return to this form.
							    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							    baaa.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Looper.myLooper().quit();
						}
					}.start(); 
				}
			}
		});
		
		
		ImageView backbt = (ImageView) findViewById(R.id.buyer_addr_add_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without sending anything, and whatever was typed or picked is discarded.
				finish();
			}
		});
	}
	
	// 请求地区列表（省份或城市）
	class AreaMore extends AsyncTask<String, String, List<AreaForm>>{
		/**
		 * Takes the URL as params[0], GETs it and parses a JSON array of objects with treeid,
		 * treename and fathertreeid into AreaForm items. It returns a list rather than null in
		 * every case, so the caller's addAll is always safe to call on the result.
		 */
		@Override
		protected List<AreaForm> doInBackground(String... params) {
			String url = params[0];
			
			// The caller copies its contents into a new list of its own.
			List<AreaForm> aflist = new ArrayList<AreaForm>();
			
			try {
				String listresult = HttpUtils.getHttpContent(url);
				JSONArray json = new JSONArray(listresult);
				
				for(int i=0; i<json.length(); i++){
					JSONObject jsonobj = (JSONObject)json.opt(i);
					// getInt and getString throw if a key is missing or cannot be converted, which
					// ends the loop. Items parsed before that point are kept. For example, if the
					// third object lacks treename, two items come back.
					int treeid = jsonobj.getInt("treeid");
					String treename = jsonobj.getString("treename");
					int fathertreeid = jsonobj.getInt("fathertreeid");
					
					AreaForm af = new AreaForm();
					af.setFathertreeid(fathertreeid);
					af.setTreeid(treeid);
					af.setTreename(treename);
					
					aflist.add(af);
				}
				return aflist;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reached only after an exception. It returns whatever was parsed up to the failure,
			// which is empty if the request or the array parse itself failed.
			return aflist;
		}
	}

}
