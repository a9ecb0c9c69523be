/*
 * Collects a user name and password and posts them as a UTF-8 form to the server's valid_user
 * endpoint on a new background thread. A plain-text reply of "0" counts as success. On success the
 * userid and JSESSIONID cookies are stored in the userInfo shared preferences, the session id is
 * also put in Constants.jsessionid, and MainActivity is started through a Handler bound to the UI
 * thread. The other buttons open registration or close the screen, and the rest of onCreate sizes
 * views through MetricsService.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {

	private LoginActivity la = this;
	private EditText nameet;
	private EditText passet;
	/**
	 * Written by the login thread and read on that same thread right after the request. It holds
	 * null after a failed request and the response body otherwise.
	 */
	private String result = "";
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the login thread run on
	 * the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		handler = new Handler();
		// 登陆界面
		// 1.用户名输入框和密码输入框
		nameet = (EditText) findViewById(R.id.login_name_id);
		MetricsService.setTextSize(nameet);
		MetricsService.setViewHeight(nameet);

		passet = (EditText) findViewById(R.id.login_pass_id);
		MetricsService.setTextSize(passet);
		MetricsService.setViewHeight(passet);

		// 2.登录图标
		TableRow headtr = (TableRow) findViewById(R.id.login_header_id);
		MetricsService.setViewHeight(headtr);

		// 3.请登录的提示
		TextView titletv = (TextView) findViewById(R.id.login_title_id);
		MetricsService.setViewMargin(titletv, true);
		MetricsService.setTextSize(titletv);
		// 用户名输入部分
		// 4.用户名输入框的上方Margin
		TableRow tr1 = (TableRow) findViewById(R.id.login_tr1_id);
		MetricsService.setViewMargin(tr1, true);
		// 5.用户名称
		TextView tr1tv = (TextView) findViewById(R.id.login_namestr_id);
		MetricsService.setViewWidth(tr1tv);
		MetricsService.setTextSize(tr1tv);
		// 6.用户名称输入框背景
		LinearLayout tr1ll = (LinearLayout) findViewById(R.id.login_name_ll_id);
		MetricsService.setViewWidth(tr1ll);

		// 密码输入部分
		// 7.密码输入框的上方
		TableRow tr2 = (TableRow) findViewById(R.id.login_tr2_id);
		MetricsService.setViewMargin(tr2, true);
		// 8.用户密码
		TextView tr2tv = (TextView) findViewById(R.id.login_pass_name_id);
		MetricsService.setViewWidth(tr2tv);
		MetricsService.setTextSize(tr2tv);
		// 9.密码输入都背景
		LinearLayout tr2ll = (LinearLayout) findViewById(R.id.login_pass_ll_id);
		MetricsService.setViewWidth(tr2ll);

		// 10.登录按钮
		TableRow tr3 = (TableRow) findViewById(R.id.login_tr3_id);
		MetricsService.setViewMargin(tr3, true);
		ImageView submitbt = (ImageView) findViewById(R.id.login_submit_bt_id);
		MetricsService.setViewWidthAndHeight(submitbt);
		submitbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, so several taps send several requests that all
				// share the result field.
				new Thread() {
					private DefaultHttpClient httpClient;
					public void run() {
						// Gives this thread a Looper so Toast.makeText can be called from it; the
						// Looper is quit at the end of run.
						Looper.prepare();
						String username = nameet.getText().toString();
						String pass = passet.getText().toString();
						// The blank checks use trimmed copies, but the untrimmed strings are sent.
						// So " bob " goes out with its spaces, while "   " is rejected with the
						// empty-field message.
						if (username != null && !username.trim().equals("") && pass != null && !pass.trim().equals("")) {
							// 用户名和密码放在POST表单里提交，不写进Url
							String strurl = Constants.domain + "/android/valid_user.jhtml";
							HttpPost httpRequest = new HttpPost(strurl);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("username", username));
							params.add(new BasicNameValuePair("password", pass));
							// 每次登录重新取结果，请求失败时为null，不沿用上一次的结果
							result = null;
							try {
								httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
								// A fresh client per attempt means the cookie store read below
								// holds only this login's response cookies.
								httpClient = new DefaultHttpClient();
								HttpResponse httpResponse = httpClient.execute(httpRequest);
								// 判断是否请求成功
								if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									// 获得返回的字符串
									result = EntityUtils.toString(httpResponse.getEntity());
								} else {
									Toast.makeText(la, "连接服务器失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								Toast.makeText(la, "连接服务器失败！", Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(la, "连接服务器失败！", Toast.LENGTH_SHORT).show();
							}
							// Only a body of exactly "0" logs in, and reaching that branch means
							// execute returned, so httpClient is set. Any other body gives the
							// wrong-credentials message. A null result adds nothing, since the
							// connection-failure toast was already shown above.
							if ("0".equals(result)) {
								Toast.makeText(la, "正在登录...", Toast.LENGTH_SHORT).show();
								// 获取本地相关cookie信息
								List<Cookie> cookies = httpClient.getCookieStore().getCookies();
								// 保存用户信息同时更新操作
								if (!cookies.isEmpty()) {
									SharedPreferences sharedPreferences = getSharedPreferences(Constants.userInfo, android.content.Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									Cookie cookie;
									for (int i = 0; i < cookies.size(); i++) {
										cookie = cookies.get(i);
										// The userid cookie's value is stored as buyerid, and the
										// typed user name is stored as buyername next to it.
										if (cookie.getName().equals("userid")) {
											editor.putString("buyerid", cookie.getValue());
											editor.putString("buyername", username);
										}

										// The session id is kept in preferences for later
										// launches, where MainActivity.onCreate reads it back. It
										// is also kept in Constants.jsessionid for the running
										// process.
										if (cookie.getName().equals("JSESSIONID")) {
											String jsessionid = cookie.getValue();
											editor.putString("jsessionid", jsessionid);
											Constants.jsessionid = jsessionid;
										}
									}
									// Nothing is written when the response set no cookies, so
									// earlier stored values stay.
									editor.commit();
								}

								Runnable runnableUi = new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent();
										intent.setClass(la, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								};
								// startActivity is posted to the UI thread rather than called
								// here. FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to
								// the top and clears activities above it.
								handler.post(runnableUi);
							} else if (result != null) {
								Toast.makeText(la, "用户名或者密码错误！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(la, "用户名或者密码不能为空！", Toast.LENGTH_SHORT).show();
						}
						// Quits the Looper prepared at the top of run, on every path including the
						// empty-input one.
						Looper.myLooper().quit();
					}
				}.start();
			}
		});

		// 11.注册按钮
		ImageView regbt = (ImageView) findViewById(R.id.login_reg_bt_id);
		MetricsService.setViewWidthAndHeight(regbt, true);
		regbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(la, BuyerRegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 返回
		ImageView backbt = (ImageView) findViewById(R.id.login_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
