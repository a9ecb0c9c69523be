/*
 * Loads product category data from the server in three forms: the first-level list as raw JSON, a
 * tree of OneClassify objects with their TwoClassify children, and search suggestions for a
 * keyword. Each public method builds a URL from Constants.domain, runs a new private AsyncTask and
 * blocks on get() for its result. The tasks catch network and parsing errors, so callers receive
 * an empty string or an empty or partial list. Only the InterruptedException and
 * ExecutionException from get() reach them.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.OneClassify;
import com.dalrovik.vo.TwoClassify;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类栏目Service
 *
 */
public class ProductClassifyService {

	/**
	 * 获取产品分类列表信息
	 *
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static String getProductClassifyList() throws InterruptedException, ExecutionException{
		// Returns the response body unparsed, or "" when the request fails.
		String url = Constants.domain+"/android/productclassify/getClassifyOne.jhtml";
		getListProductClassifyInfo getListProductClassifyInfo = new getListProductClassifyInfo();
		String jsonData  = getListProductClassifyInfo.execute(url).get();
		return jsonData;
	}
	/**
	 * 获取产品分类列表信息
	 *
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static List<OneClassify> getOneClassifyList() throws InterruptedException, ExecutionException{
		String url = Constants.domain+"/android/productclassify/getAndroidOneClassify.jhtml";
		getOneClassifyList getOneClassifyList = new getOneClassifyList();
		List<OneClassify> OneClassifys = getOneClassifyList.execute(url).get();
		return OneClassifys;
	}

	public static ArrayList<String> getSuggest(String keyword) throws Exception {
		// URLEncoder turns spaces into '+' and non-ASCII characters into percent-encoded UTF-8
		// bytes so the keyword fits in the query string. Encoding by charset name throws the
		// checked UnsupportedEncodingException, which the throws Exception clause covers.
		String key = URLEncoder.encode(keyword, "utf-8");
		String url = Constants.domain+"/android/productclassify/getSuguest.jhtml?keyword="+key;
		GetSuggest getSuggest = new GetSuggest();
		return getSuggest.execute(url).get();
	}

	/**
	 * 异步请求产品分类信息
	 */
	private static class getListProductClassifyInfo extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String contents = "";
			try{
				contents = HttpUtils.getHttpContent(url);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return contents;
		}
	}
	private static class GetSuggest extends AsyncTask<String, String, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			String suggest_url = params[0];

			ArrayList<String> getsuggest = new ArrayList<String>();

				try {
					String content = HttpUtils.getHttpContent(suggest_url);

					// The body must be a JSON array, and each element is read as a string and
					// added in order.
					JSONArray json = new JSONArray(content);

					for(int i =0 ; i < json.length() ;i++) {
						String info = json.getString(i);
						getsuggest.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			return getsuggest;
		}

	}

	/**
	 * 异步请求产品分类
	 */
	private static class getOneClassifyList extends AsyncTask<String, String, List<OneClassify>>{

		@Override
		protected List<OneClassify> doInBackground(String... params) {
			String url = params[0];
			// Each element must be an object with an int id, string title and pic, and a
			// twoClassifys array whose items carry the same three fields.
			List<OneClassify> oneClassifys =new ArrayList<OneClassify>();
			try {
				String info = HttpUtils.getHttpContent(url);
				JSONArray jsonArray = new JSONArray(info);
				for(int i=0;i<jsonArray.length();i++){
					// The cast and each get call throw on a missing key or wrong type. The catch
					// below then ends parsing, so the result keeps only the classifies finished
					// before the bad element.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					OneClassify oneClassify= new OneClassify();
					int id = jsonObject.getInt("id");
					String title = jsonObject.getString("title");
					String pic = jsonObject.getString("pic");
					List<TwoClassify> twoClassifys =new ArrayList<TwoClassify>();
					JSONArray twoJsonArray = jsonObject.getJSONArray("twoClassifys");
					for(int j=0;j<twoJsonArray.length();j++){
						JSONObject twoJsonObject = twoJsonArray.getJSONObject(j);
						int twoId =twoJsonObject.getInt("id");
						String twoTitle =twoJsonObject.getString("title");
						String twoPic =twoJsonObject.getString("pic");
						TwoClassify twoClassify = new TwoClassify();
						twoClassify.setId(twoId);
						twoClassify.setPic(twoPic);
						twoClassify.setTitle(twoTitle);
						twoClassifys.add(twoClassify);
					}
					// The parent is filled and added only after all its children parse. A failure
					// inside the child loop drops that whole classify instead of adding it
					// half-built.
					oneClassify.setId(id);
					oneClassify.setTitle(title);
					oneClassify.setPic(pic);
					oneClassify.setTwoClassifys(twoClassifys);
					oneClassifys.add(oneClassify);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return oneClassifys;
		}

	}
}
