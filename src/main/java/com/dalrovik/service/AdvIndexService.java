/*
 * Parses JSON strings into ad and product value lists without any network access. The three list
 * methods read the same shape, a top-level array of groups, and differ only in which mtype string
 * they keep: "1", "2" or "0". Each matching group's nested list entries become Adv objects holding
 * mid and pic, in order. The title and product methods instead expect a top-level object. Any
 * missing key or wrong type surfaces as JSONException to the caller.
 */
package com.dalrovik.service;

import com.dalrovik.vo.Adv;
import com.dalrovik.vo.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvIndexService {

	public List<Adv> getListHot(String info) throws JSONException {
		List<Adv> list = new ArrayList<Adv>();
		JSONArray jsonArray = new JSONArray(info);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			// Several groups may share the same mtype; entries from all of them are appended in
			// array order, and nothing removes duplicates.
			if (jsonObject.getString("mtype").equals("1")) {
				JSONArray jsons = jsonObject.getJSONArray("list");
				for (int j = 0; j < jsons.length(); j++) {
					JSONObject js = (JSONObject) jsons.get(j);
					String mid = js.getString("mid");
					String advPic = js.getString("pic");
					Adv adv = new Adv();
					adv.setMid(mid);
					adv.setPic(advPic);
					list.add(adv);
				}
			}
		}
		return list;
	}

	public List<Adv> getListPromotion(String info) throws JSONException {
		List<Adv> list = new ArrayList<Adv>();
		JSONArray jsonArray = new JSONArray(info);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			if (jsonObject.getString("mtype").equals("2")) {
				JSONArray jsons = jsonObject.getJSONArray("list");
				for (int j = 0; j < jsons.length(); j++) {
					JSONObject js = (JSONObject) jsons.get(j);
					String mid = js.getString("mid");
					String advPic = js.getString("pic");
					Adv adv = new Adv();
					adv.setMid(mid);
					adv.setPic(advPic);
					list.add(adv);
				}
			}
		}
		return list;
	}

	public List<Adv> getListGallery(String info) throws JSONException {
		List<Adv> list = new ArrayList<Adv>();
		JSONArray jsonArray = new JSONArray(info);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			if (jsonObject.getString("mtype").equals("0")) {
				JSONArray jsons = jsonObject.getJSONArray("list");
				for (int j = 0; j < jsons.length(); j++) {
					JSONObject js = (JSONObject) jsons.get(j);
					String mid = js.getString("mid");
					String advPic = js.getString("pic");
					Adv adv = new Adv();
					adv.setMid(mid);
					adv.setPic(advPic);
					list.add(adv);
				}
			}
		}
		return list;
	}

	public String getTitle(String info) throws JSONException {
		JSONObject jsonObject = new JSONObject(info);
		return jsonObject.getString("title");
	}

	public List<Product> getProductList(String info) throws JSONException {
		List<Product> list = new ArrayList<Product>();
		JSONObject jo = new JSONObject(info);
		// The product array is read as a string and parsed again, so pList may arrive either as a
		// nested array or as a string that holds one.
		String prdinfo = jo.getString("pList");
		JSONArray ja = new JSONArray(prdinfo);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo2 = ja.getJSONObject(i);
			String img = jo2.getString("img");
			Double price = jo2.getDouble("price");
			int id = jo2.getInt("id");
			String title = jo2.getString("title");
			Product pt = new Product();
			// One price value fills both price fields, and the SKU id is always set to 0 here.
			pt.setMarketPrice(price);
			pt.setProdId(id);
			pt.setProdName(title);
			pt.setProdPic(img);
			pt.setProdPrice(price);
			pt.setProdSkuId(0);
			list.add(pt);
		}
		return list;
	}
}
