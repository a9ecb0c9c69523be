/*
 * Fetches the list of ads for one mtype from the server and returns them as Adv objects with mid,
 * pic and title. The public method starts a background task and then blocks on its result, so the
 * caller waits for the whole request and parse.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Adv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvService {

	public static List<Adv> getAndroidAdvList(int mtype) {
		String url = Constants.domain + "/android/adv/getAndroidAdvList.jhtml?mtype=" + mtype;
		List<Adv> advList = new ArrayList<Adv>();
		try {
			// If waiting fails, advList keeps the empty list made above.
			advList = new getAndroidAdv().execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advList;
	}

	private static class getAndroidAdv extends AsyncTask<String, String, List<Adv>> {

		@Override
		protected List<Adv> doInBackground(String... params) {
			String url = params[0];
			List<Adv> advList = new ArrayList<Adv>();
			try {
				String info = HttpUtils.getHttpContent(url);
				JSONArray jsonArray = new JSONArray(info);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String mid = jsonObject.getString("mid");
					String pic = jsonObject.getString("pic");
					String title = jsonObject.getString("title");
					Adv adv = new Adv();
					adv.setMid(mid);
					adv.setPic(pic);
					adv.setTitle(title);
					advList.add(adv);
				}
				return advList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a network or parse failure, the ads parsed before it are still returned.
			return advList;
		}
	}
}
