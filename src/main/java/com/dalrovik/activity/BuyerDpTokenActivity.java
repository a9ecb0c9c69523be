/*
 * Shows the buyer's token list in a single request, with no paging. onCreate reads buyerid from
 * preferences, then a worker thread waits on the TokenMore task, builds the adapter over the
 * shared tifs list and posts the UI setup through handler. That posted runnable shows or hides the
 * empty-state text and always sets the adapter, even when the list is empty.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.TokenAdapter;
import com.dalrovik.form.TokenInfoForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerDpTokenActivity extends Activity {

	/**
	 * Lets the anonymous thread and runnable classes reach the activity, where this means the
	 * inner object.
	 */
	private BuyerDpTokenActivity bta = this;

	// 列表
	private ListView lv;

	// 列表列
	private List<TokenInfoForm> tifs;
	
	// 列表适配器
	private TokenAdapter ta;

	private SharedPreferences sharedPreferences;

	private String buyerid;

	private Handler handler;

	private TextView nulltv;

	@Override
	protected void onDestroy() {
		// ta is set only when the worker thread builds the adapter, so it can be null if the
		// activity ends first.
		if (ta != null) {
			ta.recycle();
		}

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_buyer_token);
		// Created on the UI thread so that runnables posted from the worker thread run there.
		handler = new Handler();

		// 列表列
		tifs = new ArrayList<TokenInfoForm>();

		// 是否登录
		LoginFilter.checkLogin(this);

		nulltv = (TextView) findViewById(R.id.mbtoken_null_id);
		MetricsService.setTextSize(nulltv);
		MetricsService.setViewHeight(nulltv, true);

		// 取出userid
		sharedPreferences = getSharedPreferences(Constants.userInfo,
				Context.MODE_PRIVATE);
		// An empty string is used as userid when no buyerid is stored.
		buyerid = sharedPreferences.getString("buyerid", "");

		new Thread() {
			public void run() {
				// Prepares a Looper for the worker thread; it is quit once the UI work is posted.
				Looper.prepare();

				String listurl = Constants.domain
						+ "/android/buyer/account/listdptoken.jhtml?userid="
						+ buyerid;

				try {
					// get() blocks the worker thread until doInBackground returns; TokenMore has
					// no null return path, so a failed request leaves tifs empty.
					tifs.addAll(new TokenMore()
							.execute(listurl).get());
				} catch (Exception e) {
					e.printStackTrace();
				}


				lv = (ListView) bta.findViewById(R.id.buyer_token_id);

				// The adapter wraps tifs itself, which already holds every token, since no later
				// pages are fetched.
				ta = new TokenAdapter(bta, tifs);
				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						// A null or empty list shows the empty-state text; any items hide it.
						if (tifs == null) {
							nulltv.setVisibility(View.VISIBLE);
						} else if (tifs.size() == 0) {
							nulltv.setVisibility(View.VISIBLE);
						} else {
							nulltv.setVisibility(View.GONE);
						}
						
						// 比如更新UI
						lv.setAdapter(ta);

						// Sizes the list to its rows after the adapter is set, since it needs the
						// adapter's items.
						ListViewSetUtils.setListViewHeightBasedOnChildren(lv);

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}

						});
					}
				};
				handler.post(runnableUi);
				Looper.myLooper().quit();
			}
		}.start();
	}

	/**
	 * 查询列表
	 */
	class TokenMore extends AsyncTask<String, String, List<TokenInfoForm>> {
		/**
		 * Parses a JSON array of token objects from the response; unlike the paged lists, there
		 * are no paging fields.
		 */
		@Override
		protected List<TokenInfoForm> doInBackground(String... params) {
			String url = params[0];

			List<TokenInfoForm> morelist = new ArrayList<TokenInfoForm>();

			try {
				String listresult = HttpUtils.getHttpContent(url);

				// There is no empty-body check; a null or empty response makes this constructor
				// throw, and the catch returns the empty list.
				JSONArray json = new JSONArray(listresult);

				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = (JSONObject) json.opt(i);
					int tokenid = jsonobj
							.getInt("tokenid");
					int userid = jsonobj
							.getInt("userid");
					String shopname = jsonobj
							.getString("shopname");
					double tokenamt = jsonobj
							.getDouble("tokenamt");
					// tokenlimit, stime and etime are kept as the strings the server sends, with
					// no parsing.
					String tokenlimit = jsonobj.getString("tokenlimit");
					String stime = jsonobj
							.getString("stime");
					String etime = jsonobj
							.getString("etime");
					int promoid = jsonobj
							.getInt("promoid");

					TokenInfoForm tif = new TokenInfoForm();
					
					tif.setEtime(etime);
					tif.setPromoid(promoid);
					tif.setShopname(shopname);
					tif.setStime(stime);
					tif.setTokenamt(tokenamt);
					tif.setTokenid(tokenid);
					tif.setTokenlimit(tokenlimit);
					tif.setUserid(userid);
					morelist.add(tif);
				}
			} catch (Exception e) {
				// The list is returned as built so far, holding only the tokens parsed before the
				// failing object.
				e.printStackTrace();
			}

			return morelist;

		}
	}

	/**
	 * 查询列表-结束
	 */
}
