/*
 * Registers a new buyer account and, on success, logs the buyer in locally. Either submit image
 * calls submit, which copies the name and password into fields and validates them on the UI
 * thread. The network work then runs on a new thread: CheckInfo asks the server whether the name
 * is free, and only then is the account posted. Cookies from that response supply the buyer id and
 * session id, which are saved to shared preferences and Constants.jsessionid. After that, handler
 * posts a switch to MainActivity on the UI thread.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BuyerRegisterActivity extends Activity{
	private EditText et1;
	private EditText et2;
	private EditText et3;
	/**
	 * Captures the activity so anonymous listeners can pass it on, as this inside them refers to
	 * the listener.
	 */
	private BuyerRegisterActivity bora=this;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the worker thread run
	 * there.
	 */
	private Handler handler;
	/**
	 * Written in submit and read later by the worker thread when it builds the requests.
	 */
	private String regnamestr;
	private String passstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_reg);
		
		
		handler = new Handler();
		TableRow headtr = (TableRow) this.findViewById(R.id.reg_header_id);
		MetricsService.setViewHeight(headtr);
		
		TextView titletv = (TextView) this.findViewById(R.id.reg_title_id);
		MetricsService.setViewMargin(titletv,true);
		MetricsService.setTextSize(titletv);
		
		TableRow tr1 = (TableRow) this.findViewById(R.id.reg_tr1_id);
		MetricsService.setViewMargin(tr1,true);
		
		TextView tr1tv = (TextView) this.findViewById(R.id.reg_namestr_id);
		MetricsService.setViewWidth(tr1tv);
		MetricsService.setTextSize(tr1tv);
		
		LinearLayout tr1ll = (LinearLayout) this.findViewById(R.id.reg_name_ll_id);
		MetricsService.setViewWidth(tr1ll);
		
		TableRow tr2 = (TableRow) this.findViewById(R.id.reg_tr2_id);
		MetricsService.setViewMargin(tr2,true);
		
		TextView tr2tv = (TextView) this.findViewById(R.id.reg_pass_name_id);
		MetricsService.setViewWidth(tr2tv);
		MetricsService.setTextSize(tr2tv);
		
		LinearLayout tr2ll = (LinearLayout) this.findViewById(R.id.reg_pass_ll_id);
		MetricsService.setViewWidth(tr2ll);
		
		TableRow tr3 = (TableRow) this.findViewById(R.id.reg_tr3_id);
		MetricsService.setViewMargin(tr3,true);
		TextView tr3tv = (TextView) this.findViewById(R.id.reg_passrpt_name_id);
		MetricsService.setViewWidth(tr3tv);
		MetricsService.setTextSize(tr3tv);
		
		LinearLayout tr3ll = (LinearLayout) this.findViewById(R.id.reg_passrpt_ll_id);
		MetricsService.setViewWidth(tr3ll);
		
		TableRow tr4 = (TableRow) this.findViewById(R.id.reg_tr4_id);
		MetricsService.setViewMargin(tr4,true);
		
		et1 = (EditText) this.findViewById(R.id.reg_name_id);
		MetricsService.setTextSize(et1);
		MetricsService.setViewHeight(et1);
		
		et2 = (EditText) this.findViewById(R.id.reg_pass_id);
		MetricsService.setTextSize(et2);
		MetricsService.setViewHeight(et2);
		
		et3 = (EditText) this.findViewById(R.id.reg_passrpt_id);
		MetricsService.setTextSize(et3);
		MetricsService.setViewHeight(et3);
		
		ImageView cancelbt = (ImageView)findViewById(R.id.reg_cancel_id);
		MetricsService.setViewWidthAndHeight(cancelbt,true);
		// Clears all three input fields; nothing else is reset.
		cancelbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				et1.setText("");
				et2.setText("");
				et3.setText("");
			}
		});
		
		ImageView submitbt = (ImageView)findViewById(R.id.reg_submit_id);
		MetricsService.setViewWidthAndHeight(submitbt);
		submitbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				submit(bora);
			}
		});
		
		ImageView backbt = (ImageView)findViewById(R.id.reg_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt,true);
		backbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView headsubmitbt = (ImageView)findViewById(R.id.reg_passsubmit_id);
		MetricsService.setViewWidthAndHeight(headsubmitbt,true);
		// The header submit button runs the same submit as the bottom one.
		headsubmitbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				submit(bora);
			}
		});
	}
	
	private void submit(BuyerRegisterActivity bpea){
		final BuyerRegisterActivity bpeaitem=bpea;
		String regname = et1.getText().toString();
		String pass = et2.getText().toString();
		String passrpt = et3.getText().toString();
		
		// Copied before the checks, so even rejected input overwrites these fields.
		this.regnamestr=regname;
		this.passstr=pass;
		// Blank or whitespace-only entries are rejected, but the passwords themselves are compared
		// untrimmed, so "abc" and "abc " count as different.
		if(regname.trim().equals("")||pass.trim().equals("")||passrpt.trim().equals("")){
			Toast.makeText(bpea, "内容不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!pass.equals(passrpt)){
			Toast.makeText(bpea, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		new Thread(){
			private DefaultHttpClient httpClient;

			public void run(){
				// Toast needs a Looper on the calling thread; without this the toasts below would
				// throw on this worker thread.
				Looper.prepare();
				
				try{
					
					// Only the exact answer 1 goes on to registration; any other text is treated
					// as a taken name, and an empty answer throws into the catch.
					if(new CheckInfo().checkUsername(regnamestr).equals("1")){
						// 用户名和密码放在POST表单里提交，不写进Url
						String strurl = Constants.domain+"/android/register.jhtml";
						HttpPost httpRequest = new HttpPost(strurl);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username", regnamestr));
						params.add(new BasicNameValuePair("pass", passstr));
						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity httpEntity = httpResponse.getEntity();
							// The body is read and discarded; success is judged only by status 200
							// and the cookies the client stored.
							EntityUtils.toString(httpEntity);
							List<Cookie> cookies = httpClient.getCookieStore().getCookies();
							// With no cookies nothing is saved and no screen change happens.
							if (!cookies.isEmpty()) {
								SharedPreferences sharedPreferences = getSharedPreferences(Constants.userInfo,Context.MODE_PRIVATE); 
								android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
								for (int i = 0; i < cookies.size(); i++) {
									Cookie cookie = cookies.get(i);
									// A userid cookie stores the id together with the typed name;
									// the session cookie goes both to preferences and to
									// Constants.jsessionid so later requests see it at once.
									if(cookie.getName().equals("userid")){
										editor.putString("buyerid", cookie.getValue());
										editor.putString("buyername", regnamestr.toString());
									}
									if(cookie.getName().equals("JSESSIONID")){
										String jsessionid = cookie.getValue();
										editor.putString("jsessionid",jsessionid);
										Constants.jsessionid=jsessionid;
									}
								}
								// commit writes synchronously on this worker thread, so the data
								// is stored before the UI switch is posted.
								editor.commit();
								Runnable runnableUi=new Runnable(){
						            @Override
						            public void run() {
						            	// Sets MainActivity.tabflag to iMine before bringing
						            	// MainActivity forward; CLEAR_TOP removes any activities
						            	// above an existing instance.
						            	MainActivity.tabflag="iMine";
										Intent intent=new Intent();
										intent.setClass(bpeaitem, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
						            }   
						      }; 
						      // startActivity runs on the UI thread through handler, unlike the
						      // toasts, which run on this worker thread.
						      handler.post(runnableUi);
							}
						} else {
							Toast.makeText(bpeaitem, "连接服务器失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(bpeaitem, "该用户名已被其他用户注册！", Toast.LENGTH_SHORT).show();
					}	
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(bpeaitem, "连接服务器失败！", Toast.LENGTH_SHORT).show();
				}
			
			Looper.myLooper().quit();
			}
		}.start();
	}
	class CheckInfo{
		// Asks the server whether the user name typed in et1 is still free; "1" means it is. No
		// answer (an empty reply) throws, as a failed connection does
		public String  checkUsername(String regname) throws Exception{
			String username = et1.getText().toString();
			
			String strurl = Constants.domain+"/android/checkReg.jhtml?username="+URLEncoder.encode(username, "UTF-8");
			String result=HttpUtils.getHttpContent(strurl);
			if(result==null||result.equals("")){
				throw new Exception("no answer from " + strurl);
			}
			return result;
		}
	}
}
