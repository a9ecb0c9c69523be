/*
 * Retrieves attribute classifications from the server by blocking on an AsyncTask that downloads
 * and parses a JSON array. Both public methods share the same parser; they differ in endpoint and
 * in whether the caller gets full AttrClassify objects or just their classify_name strings.
 * Interruption or task failure propagates as checked exceptions, while network and parse errors
 * inside the task are only printed.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.AttrClassify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttrClassifyService {

	public static List<AttrClassify> getAttrClassifyList(String productClassifyId) throws InterruptedException, ExecutionException {
		String uri = "/android/attrclassify/getAttrClassifyList.jhtml?productClassifyId=" + productClassifyId;
		String url = Constants.domain+uri;
		List<AttrClassify> attrClassifyList = new GetAttrClassifyList().execute(url).get();
		return attrClassifyList;
	}
	
	public static ArrayList<String> getAttrValues(int attrClassifyId) throws InterruptedException, ExecutionException {
		String uri = "/android/attrclassify/getAttrValueList.jhtml?attrClassifyId=" + attrClassifyId;
		String url = Constants.domain+uri;
		// The value endpoint is parsed with the same field rules, so each entry must still carry
		// all four keys or parsing stops at that entry.
		List<AttrClassify> attrClassifys = new GetAttrClassifyList().execute(url).get();
		ArrayList<String> attrValues = new ArrayList<String>();
		// The order of names follows the server's array.
		for(AttrClassify ac : attrClassifys){
			attrValues.add(ac.getClassify_name());
		}
		return attrValues;
	}

	private static class GetAttrClassifyList extends AsyncTask<String, String, List<AttrClassify>> {
		@Override
		protected List<AttrClassify> doInBackground(String... params) {
			String url = params[0];
			List<AttrClassify> attrClassifyList = new ArrayList<AttrClassify>();
			try {
				String info = HttpUtils.getHttpContent(url);
				JSONArray jsonArray = new JSONArray(info);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					AttrClassify attrClassify = new AttrClassify();
					attrClassify.setAttrValue(jsonObject.getString("attrValue"));
					attrClassify.setClassify_name(jsonObject.getString("classify_name"));
					attrClassify.setFathertreeid(jsonObject.getInt("fathertreeid"));
					attrClassify.setProduct_classify_id(jsonObject.getInt("product_classify_id"));
					attrClassifyList.add(attrClassify);
				}
				return attrClassifyList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On a parse or network error, the entries read before it are returned.
			return attrClassifyList;
		}
	}
}
