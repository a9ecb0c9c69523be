/*
 * Offers logout and a back button. Tapping logout runs LoginFilter.checkLogin, then on a new
 * thread asks the server to end the session named by Constants.jsessionid. An answer of 0 clears
 * the stored buyer id, name and session in both shared preferences and Constants, then returns to
 * MainActivity with CLEAR_TOP. Any other answer or an exception shows a failure toast and keeps
 * the stored login.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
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
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.LoginFilter;

public class BuyerSettingActivity extends Activity{
	/**
	 * Lets the anonymous listeners refer to the activity instead of themselves.
	 */
	private BuyerSettingActivity bsa=this;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_setting);
		sharedPreferences = this.getSharedPreferences(Constants.userInfo,Context.MODE_PRIVATE);
		TableRow headtr = (TableRow) this.findViewById(R.id.setting_header_id);
		MetricsService.setViewHeight(headtr);
		
		TextView headtv = (TextView) this.findViewById(R.id.setting_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		LinearLayout ll1 = (LinearLayout) this.findViewById(R.id.setting_ll1_id);
		MetricsService.setViewWidthAndHeight(ll1,true);
		
		ImageView fhiv = (ImageView) this.findViewById(R.id.setting_fuhao_id);
		MetricsService.setViewWidthAndHeight(fhiv,true);
		
		TextView loginout = (TextView) this.findViewById(R.id.setting_loginout_id);
		MetricsService.setViewWidth(loginout,true);
		MetricsService.setTextSize(loginout);
		loginout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LoginFilter.checkLogin(bsa);
				new Thread(){
					@Override
					public void run() {
						// Prepared so the toasts can be shown from this worker thread.
						Looper.prepare();
						Toast.makeText(bsa, "正在退出...", Toast.LENGTH_LONG).show();
						String listurl = Constants.domain+"/android/loginout.jhtml?tokenid="+Constants.jsessionid;
						try{
							String result=HttpUtils.getHttpContent(listurl);
							// Only the exact text 0 counts as success; a null result throws here
							// and ends in the same failure toast as a network error.
							if(result.equals("0")){
								// Cleared in memory and in preferences alike, so neither place
								// still holds the old session afterwards.
								Constants.jsessionid="";
								android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("buyerid", "");
								editor.putString("buyername", "");
								editor.putString("jsessionid","");
								editor.commit();
								Intent intent=new Intent();
								intent.setClass(BuyerSettingActivity.this,MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else{
								Toast.makeText(BuyerSettingActivity.this, "退出登录失败！", Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(BuyerSettingActivity.this, "退出登录失败！", Toast.LENGTH_SHORT).show();
						}
						Looper.myLooper().quit();
					}
				}.start();
			}
		});
		
		ImageView backbt = (ImageView)findViewById(R.id.setting_back_id);
		MetricsService.setViewWidthAndHeight(backbt,true);
		backbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}
}
