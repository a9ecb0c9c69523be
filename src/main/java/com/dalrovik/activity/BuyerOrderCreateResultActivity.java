/*
 * Shows the result of a submitted order: the order number, amount payable and payment method taken
 * from the Intent extras, then the next actions. When paytype is "1", the bottom image button is
 * hidden and a menu bar appears for going shopping or opening the personal tab. For any other
 * paytype, the bottom button opens BuyerPaymentActivity with the order id and the numeric amount.
 * The top button and the personal-tab button set MainActivity's static tabflag to "iMine" before
 * starting MainActivity.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.LoginFilter;

public class BuyerOrderCreateResultActivity extends Activity {
	private BuyerOrderCreateResultActivity bocr = this;
	private SharedPreferences sharedPreferences;
	private String buyerid;
	private String orderid;		//订单号
	private String paytype;		//支付方式
	private String totalamt;	//应付金额
	/**
	 * Numeric part of totalamt, used for the payment screen; stays null when totalamt is null or
	 * empty.
	 */
	private String amt;			//应付金额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	//设置不显示标题栏
		 setContentView(R.layout.activity_buyer_ordercreate_result);
		 
		 LoginFilter.checkLogin(this);	//登录过滤器

		 sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		 buyerid = sharedPreferences.getString("buyerid", "");
		 
		//取出订单开始页面传过来的订单号
		Bundle bundle = getIntent().getExtras();
		// orderid and paytype are read without a null check below; orderid may hold several ids
		// separated by commas.
		orderid = bundle.getString("orderid");
		paytype = bundle.getString("paytype");
		totalamt = bundle.getString("totalamt");
		if(totalamt != null && !totalamt.equals("")){
			// Drops the first character, so "X99.50" gives "99.50", while tv4 keeps showing the
			// full totalamt string.
			amt= totalamt.substring(1, totalamt.length());
		}
		
		 //头部区域
		 TableRow headtr = (TableRow)findViewById(R.id.ordercreate_result_header_id);
		 MetricsService.setViewHeight(headtr);
		 TextView headtv = (TextView)findViewById(R.id.ordercreate_result_title_id);
		 MetricsService.setTextSize(headtv);
		 MetricsService.setViewMargin(headtv);

		 //第一行文字
		 TextView tv1 = (TextView)findViewById(R.id.ordercreate_result_tv1_id);
		 MetricsService.setTextSize(tv1);
		 MetricsService.setViewMargin(tv1);
		 
		 //订单号说明
		 TextView ordernosm = (TextView)findViewById(R.id.ordercreate_result_ordernosm_id);
		 MetricsService.setViewMargin(ordernosm);
		 MetricsService.setTextSize(ordernosm);
		 // The note is shown only when there are several order ids, such as "101,102"; for a
		 // single id its visibility stays as the layout sets it.
		 if(orderid.indexOf(",") != -1){
			 ordernosm.setVisibility(View.VISIBLE);
		 }
		 
		 //第二行文字
		 LinearLayout ll1 = (LinearLayout)findViewById(R.id.ordercreate_result_ll1_id);
		 MetricsService.setViewMargin(ll1);
		 
		 //订单号
		 TextView tv2 = (TextView)findViewById(R.id.ordercreate_result_tv2_id);
		 MetricsService.setTextSize(tv2);
		 MetricsService.setViewMargin(tv2);
		 tv2.setText("订单号："+orderid);
		 
		 //应付金额
		 TextView tv3 = (TextView)findViewById(R.id.ordercreate_result_tv3_id);
		 MetricsService.setTextSize(tv3);
		 MetricsService.setViewMargin(tv3);
		 
		 TextView tv4 = (TextView)findViewById(R.id.ordercreate_result_tv4_id);
		 MetricsService.setTextSize(tv4);
		 MetricsService.setViewMargin(tv4);
		 tv4.setText(totalamt);
		 
		 //支付方式
		 TextView tv5 = (TextView)findViewById(R.id.ordercreate_result_tv5_id);
		 MetricsService.setTextSize(tv5);
		 MetricsService.setViewMargin(tv5);

		 String str = "在线支付";
		 // Any paytype other than "1" is labelled as online payment.
		 if(paytype.equals("1")){
			 str = "货到付款";
		 }
		 tv5.setText("支付方式："+str);
		 
		 //支付状态
		 TextView tv6 = (TextView)findViewById(R.id.ordercreate_result_tv6_id);
		 MetricsService.setTextSize(tv6);
		 MetricsService.setViewMargin(tv6);

		 //上方图片按钮
		 ImageView addbt = (ImageView)findViewById(R.id.ordercreate_result_addbt_id);
		 MetricsService.setViewWidthAndHeight(addbt, true);
		 //下单后前往个人主页
		 addbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Set before startActivity so the static field already holds "iMine" when
				// MainActivity starts; the go-shopping button leaves it unchanged.
				MainActivity.tabflag = "iMine";
				intent.setClass(bocr, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 
		 //下侧图片按钮
		 ImageView bottomaddbt = (ImageView)findViewById(R.id.ordercreate_result_img1_id);
		 MetricsService.setViewWidthAndHeight(bottomaddbt, true);
		 
		 //订单菜单栏
		 LinearLayout menubar = (LinearLayout)findViewById(R.id.ordercreate_result_menubar_id);
		 MetricsService.setViewHeight(menubar);
		 
		 //去购物
		 ImageView gobuy = (ImageView)findViewById(R.id.ordercreate_result_buylist_id);
		 MetricsService.setViewWidthAndHeight(gobuy, true);
		 gobuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(bocr, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Toast.makeText(bocr, "正在加载...", Toast.LENGTH_SHORT).show();
				startActivity(intent);
			}
		});
		 
		 //我的
		 ImageView mymb = (ImageView)findViewById(R.id.ordercreate_result_mymb_id);
		 MetricsService.setViewWidthAndHeight(mymb, true);
		 mymb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				MainActivity.tabflag = "iMine";
				intent.setClass(bocr, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 
		 //如果支付类型是货到付款，则不显示下侧图片按钮，显示下侧菜单栏
		 if(paytype.equals("1")){
			 // Cash on delivery has no payment step, so the payment button is removed and the menu
			 // bar takes its place.
			 bottomaddbt.setVisibility(View.GONE);
			 menubar.setVisibility(View.VISIBLE);
		 }else{
			 //支付类型为在线支付，下侧图片按钮前往支付
			 bottomaddbt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(bocr, BuyerPaymentActivity.class);
					
					// Parsed when the button is tapped rather than in onCreate, from the amt
					// derived above; it goes to the payment screen as a Double under orderAmt,
					// next to orderId.
					Double orderAmt = Double.valueOf(amt);
					intent.putExtra("orderId", orderid);
					intent.putExtra("orderAmt", orderAmt);
					startActivity(intent);
				}
			});
		 }
		 
	}
}
