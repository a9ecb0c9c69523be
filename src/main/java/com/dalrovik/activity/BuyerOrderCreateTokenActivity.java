/*
 * Lets a buyer pick discount coupons for an order being created and sends the choice back to the
 * order form. onCreate sizes the header views, then starts a worker thread that requests the
 * coupons for the buyer and the products. The worker parses the JSON reply into octflist and posts
 * a runnable to the main thread, which builds radio groups: one for general coupons in ll1 and one
 * per shop in ll2, each recorded in rglist. The confirm button reads the checked button of every
 * group, matches it to octflist by token_id, and totals the amounts. It then restarts
 * BuyerOrderCreateActivity with the incoming extras plus tokenidstr and tokenreduamt.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.form.OrderCreateTokenForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerOrderCreateTokenActivity extends Activity {
	/**
	 * Kept as a Context for the anonymous Thread, Runnable and listeners, where this refers to the
	 * inner class.
	 */
	private BuyerOrderCreateTokenActivity boct = this;
	private Handler handler;
	private SharedPreferences sharedPreferences;
	private String buyerid;
	/**
	 * Filled by the worker thread, then read on the main thread by the runnable that builds the
	 * radio buttons and by the confirm click handler.
	 */
	private List<OrderCreateTokenForm> octflist = new ArrayList<OrderCreateTokenForm>();
	private String prodstr;
	private LinearLayout ll1;//美宝卷
	private TextView tv1null;
	private LinearLayout ll2;//店铺卷
	private TextView tv2null;
	/**
	 * One RadioGroup per coupon group, so at most one coupon can be checked in each group; the
	 * confirm handler walks this list.
	 */
	private List<RadioGroup> rglist = new ArrayList<RadioGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_ordercreate_token);
		// Created on the main thread, so runnables posted to it from the worker thread run where
		// views may be changed.
		handler = new Handler();
		//初始化当前用户session
		LoginFilter.checkLogin(this);
		sharedPreferences = this.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE); //实例化SharedPreferences对象
		// Defaults to an empty string when no buyer is stored; it is sent as the userid query
		// parameter.
		buyerid = sharedPreferences.getString("buyerid", "");
		
		TableRow headtr=(TableRow)findViewById(R.id.ordercreate_token_header_id);
		MetricsService.setViewHeight(headtr);
		
		TextView headtv=(TextView)findViewById(R.id.ordercreate_token_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		TextView tv1=(TextView)findViewById(R.id.ordercreate_token_tv1_id);
		MetricsService.setTextSize(tv1);
		MetricsService.setViewMargin(tv1);
		
		tv1null=(TextView)findViewById(R.id.ordercreate_token_tv1null_id);
		MetricsService.setTextSize(tv1null);
		MetricsService.setViewMargin(tv1null);
		
		ll1=(LinearLayout)findViewById(R.id.ordercreate_token_ll1_id);
		MetricsService.setViewMargin(ll1);
		
		TextView tv2=(TextView)findViewById(R.id.ordercreate_token_tv2_id);
		MetricsService.setTextSize(tv2);
		MetricsService.setViewMargin(tv2);
		
		tv2null=(TextView)findViewById(R.id.ordercreate_token_tv2null_id);
		MetricsService.setTextSize(tv2null);
		MetricsService.setViewMargin(tv2null);
		
		ll2=(LinearLayout)findViewById(R.id.ordercreate_token_ll2_id);
		MetricsService.setViewMargin(ll2);
		
		
		//获取数据
		new Thread(){
			public void run() {
				Looper.prepare();
				Bundle bundle = getIntent().getExtras();
				prodstr= bundle.getString("prodstr");
				System.out.println(" prodstr = "+prodstr);
				// prodstr and buyerid are appended to the query string as they are, with no
				// encoding.
				String url = Constants.domain+"/android/buyer/order/ordertoken.jhtml?userid="+buyerid+"&prodstr="+prodstr;
				try {
					//ss是json结构字符串
					String ss = HttpUtils.getHttpContent(url, "POST");
					//解析json字符串
					JSONArray json = new JSONArray(ss);
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonobj = (JSONObject) json.opt(i);
						int token_id = jsonobj.getInt("token_id");
						double token_amt = jsonobj.getDouble("token_amt");
						int token_limit = jsonobj.getInt("token_limit");
						String token_name = jsonobj.getString("token_name");
						String shopname = jsonobj.getString("shopname");
						int salerid = jsonobj.getInt("salerid");
						double full_amt = jsonobj.getDouble("full_amt");
						OrderCreateTokenForm octf = new OrderCreateTokenForm();
						octf.setSalerid(salerid);
						octf.setShopname(shopname);
						octf.setToken_amt(token_amt);
						octf.setToken_id(token_id);
						octf.setToken_limit(token_limit);
						octf.setToken_name(token_name);
						octf.setFull_amt(full_amt);
						octflist.add(octf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//以下为主显示页面
				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						//定义flag，判断是否有两类优惠券
						boolean mbflag = false;
						boolean dpflag = false;
						for(OrderCreateTokenForm oct:octflist){
							// A token_limit of 0 marks a general coupon, listed in the first
							// section.
							if(oct.getToken_limit()==0){
								mbflag = true;
							}
							if(oct.getSalerid()!=0){
								dpflag = true;
							}
						}
						if(mbflag==true){
							//优惠卷存在
							tv1null.setVisibility(View.GONE);
							//将radiogroup添加到界面
							RadioGroup rg = new RadioGroup(boct);
							//rg加入radiobutton
							for(OrderCreateTokenForm oct:octflist){
								if(oct.getToken_limit()==0){
									RadioButton rb = new RadioButton(boct);
									// The button id is the token_id, so the confirm handler can
									// turn a group's checked id back into its coupon.
									rb.setId(oct.getToken_id());
									// For example, token_amt 5.0, full_amt 100 and name N give
									// "5.00元N(满100.00元可用)"; the condition part is added only when
									// full_amt is positive.
									String text = String.format("%.2f", oct.getToken_amt()) + "元"+oct.getToken_name();
									if(oct.getFull_amt()>0d){
										text = text+"(满"+String.format("%.2f", oct.getFull_amt())+"元可用)";
									}
									rb.setText(text);
									rb.setTextSize(20);
									MetricsService.setTextSize(rb);
									rg.addView(rb);
								}
							}
							ll1.addView(rg);
							rglist.add(rg);
						}
						if(dpflag==true){
							//店铺卷存在
							tv2null.setVisibility(View.GONE);
							// Coupons with token_limit 1 are grouped by salerid; because this is a
							// HashMap, shops do not appear in the server's order.
							Map<String,List<OrderCreateTokenForm>> cotmap = new HashMap<String,List<OrderCreateTokenForm>>();
							for(OrderCreateTokenForm oct:octflist){
								if(oct.getToken_limit()==1){
									if(cotmap.containsKey(String.valueOf(oct.getSalerid()))){
										List<OrderCreateTokenForm> octlistnew = cotmap.get(String.valueOf(oct.getSalerid()));
										octlistnew.add(oct);
										cotmap.put(String.valueOf(oct.getSalerid()), octlistnew);
									}else{
										List<OrderCreateTokenForm> octlistnew = new ArrayList<OrderCreateTokenForm>();
										octlistnew.add(oct);
										cotmap.put(String.valueOf(oct.getSalerid()), octlistnew);
									}
								}
							}
							//按map中的店铺，分别写入输出
							//循环行数
							int linenum = 0;
							for(String salerid:cotmap.keySet()){
								linenum++;
								List<OrderCreateTokenForm> octlist = cotmap.get(salerid);
								//下一行显示店铺名
								boolean istitle = true;
								//将radiogroup添加到界面
								RadioGroup rg = new RadioGroup(boct);
								//rg加入radiobutton
								for(OrderCreateTokenForm cot:octlist){
									if(istitle==true){
										TextView title = new TextView(boct);
										title.setText(cot.getShopname()+"：");
										title.setTextSize(20);
										MetricsService.setTextSize(title);
										ll2.addView(title);
									}
									istitle = false;
									RadioButton rb = new RadioButton(boct);
									rb.setId(cot.getToken_id());
									String text = String.format("%.2f", cot.getToken_amt()) + "元"+cot.getToken_name();
									if(cot.getFull_amt()>0d){
										text = text+"(满"+String.format("%.2f", cot.getFull_amt())+"元可用)";
									}
									rb.setText(text);
									rb.setTextSize(20);
									MetricsService.setTextSize(rb);
									rg.addView(rb);
								}
								ll2.addView(rg);
								rglist.add(rg);
								//除了最后以外，都在底部添加虚线
								if(linenum<cotmap.size()){
									TextView titleline = new TextView(boct);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											2);
									lp.setMargins(0, 5, 0, 5);
									titleline.setLayoutParams(lp);
									titleline.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_line));
									MetricsService.setViewMargin(titleline);
									ll2.addView(titleline);
								}
							}
						}
					}
				};
				handler.post(runnableUi);
				Looper.myLooper().quit();
			};
		}.start();
		
		
		ImageView addbt = (ImageView)findViewById(R.id.ordercreate_token_addbt_id);
		MetricsService.setViewWidthAndHeight(addbt,true);
		addbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads one checked coupon per group, sums its amount and builds the text passed
				// back to the order page.
				double tokenreduamt = 0d;
				StringBuffer tksb = new StringBuffer();
				for(RadioGroup rg:rglist){
					// With nothing checked, getCheckedRadioButtonId gives -1 and findViewById
					// returns null, so that group is skipped.
					RadioButton rb = (RadioButton)boct.findViewById(rg.getCheckedRadioButtonId());
					if(rb!=null){
						System.out.println(" =================== id:"+rb.getId()+" , "+rb.getText().toString());
						for(OrderCreateTokenForm oct:octflist){
							// Matching is by token_id only, so the same id is what the radio
							// button was given when it was built.
							if(oct.getToken_id()==rb.getId()){
								//累加
								tokenreduamt=tokenreduamt+oct.getToken_amt();
								//拼接tokenidstr
								String text = String.format("%.2f", oct.getToken_amt())+"元";
								String name = oct.getShopname();
								if(oct.getToken_limit()==0){
									// General coupons are labelled with a fixed name instead of a
									// shop name.
									name="美宝卷";
								}
								// For example, token 12 of shop A worth 5 adds "12_A-5.00元,"; the
								// trailing comma is cut off before sending.
								tksb.append(oct.getToken_id()+"_"+name+"-"+text+",");
							}
						}
					}
				}
				String tokenidstr = tksb.toString();
				// An empty string means no group had a choice, so a toast asks the user to pick
				// one and the page stays.
				if(tokenidstr.equals("")){
					Toast.makeText(boct, "请选择优惠卷", Toast.LENGTH_SHORT).show();
				}else{
					// Removes the final comma, giving entries joined by commas such as
					// "12_A-5.00元,7_美宝卷-3.00元".
					tokenidstr = tokenidstr.substring(0, tokenidstr.length()-1);
					//跳转回订单创建页面
					Intent intent = new Intent();
					intent.setClass(boct, BuyerOrderCreateActivity.class);
					//将ordertoken跳转时传递过去的信息回传
					Bundle bundle = getIntent().getExtras();
					String prodstr = bundle.getString("prodstr");
					String paytype= bundle.getString("paytype");
					String remark= bundle.getString("remark");
					String recever= bundle.getString("recever");
					String phone= bundle.getString("phone");
					String addrdetail= bundle.getString("addrdetail");
					String email= bundle.getString("email");
					String postcode= bundle.getString("postcode");
					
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
					// If BuyerOrderCreateActivity is already in the task, the activities above it,
					// this one included, are cleared and it receives the new extras.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		
		ImageView backbt = (ImageView)findViewById(R.id.ordercreate_token_back_id);
		MetricsService.setViewWidthAndHeight(backbt,true);
		backbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the page without passing any coupon back.
				finish();
			}
		});
		
	}
}
