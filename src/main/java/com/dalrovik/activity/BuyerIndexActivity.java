/*
 * Builds the buyer's account home screen. It reads the stored login name and id from shared
 * preferences, sizes the header, avatar and menu widgets through MetricsService, and wires each
 * menu image to open its own activity. When an id is stored, a worker thread fetches the avatar
 * path with getUserPic and posts the image load back to the UI thread through the handler created
 * at the start of onCreate. Whether a name is stored decides between two states: the name, avatar
 * and level badge, or the login and register buttons.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.UnivImageLoader;

/**
 * 买家中心
 */
public class BuyerIndexActivity extends Activity {
	
	/**
	 * Created on the UI thread in onCreate before the avatar thread starts, so runnables posted to
	 * it from that thread run on the UI thread, where views may be touched.
	 */
	private Handler handler;
	
	private SharedPreferences sharedPreferences;//用户信息
	/**
	 * Empty string when no one is logged in; onCreate skips the avatar request in that case, and
	 * getUserPic puts it into the request URL.
	 */
	private String buyerid;//登录用户id
	
	/**
	 * Kept as a field because the avatar thread's posted runnable loads the image into it after
	 * onCreate has returned.
	 */
	private ImageView useriv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_index);
		
		handler = new Handler();
		
		MainActivity.tabflag = "iMine";//主界面按钮焦点标示
		
		// Both values default to an empty string when absent, and each drives a separate check
		// below. A stored id with a blank name still fetches the avatar, but the image view stays
		// invisible.
		sharedPreferences = getSharedPreferences(Constants.userInfo, Activity.MODE_PRIVATE);
		String buyername = sharedPreferences.getString("buyername", "");//登录用户名称
		buyerid = sharedPreferences.getString("buyerid", "");//登录用户id
		
		
		
		//顶部标题
		TableRow headtr = (TableRow) findViewById(R.id.buyerindex_header_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView) findViewById(R.id.buyerindex_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		ImageView setiv = (ImageView) findViewById(R.id.buyerindex_setbt_id);
		MetricsService.setViewWidthAndHeight(setiv, true);
		setiv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerSettingActivity.class);
				// With CLEAR_TOP, an instance of the target already in the task is brought forward
				// and the activities above it are closed, rather than a second copy being stacked.
				// Every menu button below uses the same flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		//整体
		TableRow tr1 = (TableRow) findViewById(R.id.buyerindex_tr1_id);
		MetricsService.setViewHeight(tr1);
		TableRow tr1tr1 = (TableRow) findViewById(R.id.buyerindex_tr1tr1_id);
		MetricsService.setViewMargin(tr1tr1);
		useriv = (ImageView) findViewById(R.id.buyerindex_tr1img1_id);
		useriv.setScaleType(ScaleType.FIT_XY);
		MetricsService.setViewWidthAndHeight(useriv, true);
		// The avatar is requested only for a non-empty id, so a logged-out user causes no network
		// call.
		if(!buyerid.equals("")){
			new Thread(){
				public void run(){
					// Looper.prepare gives this worker thread its own message queue, and the quit
					// at the end of run releases it once the UI work has been handed to handler.
					Looper.prepare();
					// getUserPic blocks this worker thread until the server answers, which keeps
					// the network call off the UI thread.
					String pic = getUserPic();
					// The server's reply is treated as a path relative to Constants.domain. If
					// getUserPic failed it returns "", so the URL is the domain alone.
					final String url = Constants.domain + pic;
					Runnable runnableUi = new Runnable(){  
				        @Override  
				        public void run() { 
				        	// The same nopic_130 drawable is given for both of getOption's
				        	// arguments.
				        	UnivImageLoader.Load(url, useriv, UnivImageLoader.getOption(R.drawable.nopic_130, R.drawable.nopic_130));
				        }  	
					};
					handler.post(runnableUi);
				Looper.myLooper().quit();
				}
			}.start();
		}
		
		ImageView level = (ImageView) findViewById(R.id.buyer_index_level_id);
		MetricsService.setViewWidthAndHeight(level, true);
		
		TextView buyernametv = (TextView) findViewById(R.id.buyer_index_login_text_id);
		MetricsService.setTextSize(buyernametv);
		//登录
		ImageView loginbt = (ImageView) findViewById(R.id.buyer_index_login_bt_id);
		MetricsService.setViewWidthAndHeight(loginbt, true);
		loginbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//注册
		ImageView regbt = (ImageView) findViewById(R.id.buyer_index_reg_bt_id);
		MetricsService.setViewWidthAndHeight(regbt, true);
		regbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerRegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// A logged-in user sees the name and level badge, and the login and register buttons are
		// removed. Otherwise the reverse applies.
		if(buyername!=null&&!buyername.trim().equals("")){
			buyernametv.setText(buyername);
			loginbt.setVisibility(View.GONE);
			regbt.setVisibility(View.GONE);
			useriv.setVisibility(View.VISIBLE);
			level.setVisibility(View.VISIBLE);
		}else{
			buyernametv.setVisibility(View.GONE);
			loginbt.setVisibility(View.VISIBLE);
			regbt.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the avatar's space in the layout, so the row does
			// not shift when logged out.
			useriv.setVisibility(View.INVISIBLE);
			level.setVisibility(View.GONE);
		}
		
		
		//整体2
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.buyer_index_ll1_id);
		// The nine menu rows are sized the same way, one after another, before their buttons are
		// set up.
		MetricsService.setViewWidth(ll1);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.buyer_index_ll2_id);
		MetricsService.setViewWidth(ll2);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.buyer_index_ll3_id);
		MetricsService.setViewWidth(ll3);
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.buyer_index_ll4_id);
		MetricsService.setViewWidth(ll4);
		LinearLayout ll5 = (LinearLayout) findViewById(R.id.buyer_index_ll5_id);
		MetricsService.setViewWidth(ll5);
		LinearLayout ll6 = (LinearLayout) findViewById(R.id.buyer_index_ll6_id);
		MetricsService.setViewWidth(ll6);
		LinearLayout ll7 = (LinearLayout) findViewById(R.id.buyer_index_ll7_id);
		MetricsService.setViewWidth(ll7);
		LinearLayout ll8 = (LinearLayout) findViewById(R.id.buyer_index_ll8_id);
		MetricsService.setViewWidth(ll8);
		LinearLayout ll9 = (LinearLayout) findViewById(R.id.buyer_index_ll9_id);
		MetricsService.setViewWidth(ll9);
		
		//我的订单
		ImageView orderbt = (ImageView) findViewById(R.id.buyer_index_order_bt_id);
		MetricsService.setViewWidthAndHeight(orderbt, true);
		orderbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerOrderTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//订单评价
		ImageView orderevalbt = (ImageView) findViewById(R.id.buyer_index_eval_bt_id);
		MetricsService.setViewWidthAndHeight(orderevalbt, true);
		orderevalbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerOrderEvalTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//订单物流
		ImageView orderlogisbt = (ImageView) findViewById(R.id.buyer_index_logis_bt_id);
		MetricsService.setViewWidthAndHeight(orderlogisbt, true);
		orderlogisbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerOrderLogisTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//关注
		ImageView attenbt = (ImageView) findViewById(R.id.buyer_index_atten_bt_id);
		MetricsService.setViewWidthAndHeight(attenbt, true);
		attenbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerAttentionTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//限定代金券
		ImageView tokenbt = (ImageView) findViewById(R.id.buyer_index_token_bt_id);
		MetricsService.setViewWidthAndHeight(tokenbt, true);
		tokenbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerTokenTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//送货地址
		ImageView addrbt = (ImageView) findViewById(R.id.buyer_index_addr_bt_id);
		MetricsService.setViewWidthAndHeight(addrbt, true);
		addrbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerAddressActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//修改密码
		ImageView passeditbt = (ImageView) findViewById(R.id.buyer_index_pass_bt_id);
		MetricsService.setViewWidthAndHeight(passeditbt, true);
		passeditbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, BuyerPassEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//关于美包
		ImageView aboutmbbt = (ImageView) findViewById(R.id.buyer_index_about_bt_id);
		MetricsService.setViewWidthAndHeight(aboutmbbt, true);
		aboutmbbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BuyerIndexActivity.this, AboutMeibaoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//帮助
		ImageView helpbt = (ImageView) findViewById(R.id.buyer_index_help_bt_id);
		MetricsService.setViewWidthAndHeight(helpbt, true);
		helpbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	//获取头像
	private String getUserPic(){
		// Stays "" if building the URL or the HTTP call throws, so callers always get a non-null
		// string.
		String result = "";
		try {
			// For example, a buyerid of 42 gives Constants.domain +
			// "/android/getuserpic.jhtml?userid=42".
			StringBuilder url = new StringBuilder(Constants.domain);
			url.append("/android/getuserpic.jhtml?userid=");
			url.append(buyerid);
			String strurl = url.toString();
			// The raw response body is returned untrimmed and used directly as the avatar path.
			result = HttpUtils.getHttpContent(strurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
