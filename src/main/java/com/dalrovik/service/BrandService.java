/*
 * Fetches one page of brands for a user and returns them with paging counts in a BrandJson. The
 * caller blocks on an AsyncTask that downloads a JSON array whose first element holds countTotal,
 * currentPage, pageSize, pageCount and a nested brandList.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Brand;
import com.dalrovik.vo.BrandJson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandService {

	public static BrandJson getBrandJsonData(String userid, int currentPage)
			throws InterruptedException, ExecutionException {
		String uri = "/android/brand/getAndroidBrands.jhtml?userid=" + userid + "&currentPage=" + currentPage;
		String url = Constants.domain+uri;
		BrandJson brandJson = new AndroidBrand().execute(url).get();
		return brandJson;
	}
	
	private static class AndroidBrand extends AsyncTask<String, String, BrandJson> {
		@Override
		protected BrandJson doInBackground(String... params) {
			String url = params[0];
			BrandJson brandJson = new BrandJson();
			try {
				String info = HttpUtils.getHttpContent(url);
				JSONArray jsonArray = new JSONArray(info);
				// Only the first array element is read; an empty array throws here and the blank
				// BrandJson is returned.
				JSONObject jsonObject = (JSONObject)jsonArray.get(0);
				int countTotal = jsonObject.getInt("countTotal");
				int currentPage = jsonObject.getInt("currentPage");
				int pageSize = jsonObject.getInt("pageSize");
				int pageCount = jsonObject.getInt("pageCount");
				brandJson.setCountTotal(countTotal);
				brandJson.setCurrentPage(currentPage);
				brandJson.setPageCount(pageCount);
				brandJson.setPageSize(pageSize);
				JSONArray jsonBrand = jsonObject.getJSONArray("brandList");
				List<Brand> brands = new ArrayList<Brand>();
				for(int i=0;i<jsonBrand.length();i++){
					JSONObject brandJsonObj = jsonBrand.getJSONObject(i);
					Brand brand = new Brand();
					brand.setBrandId(brandJsonObj.getInt("brandId"));
					brand.setBrandInfo(brandJsonObj.getString("brandInfo"));
					brand.setBrandPic(brandJsonObj.getString("brandPic"));
					brand.setIsAttened(brandJsonObj.getInt("isAttened"));
					brand.setBrandTitle(brandJsonObj.getString("brandTitle"));
					brands.add(brand);
				}
				// The list is attached only after every brand parses, so an error mid-list leaves
				// the counts set but no brand list.
				brandJson.setBrandList(brands);
				return brandJson;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Errors are printed and a blank or partly filled BrandJson comes back rather than
			// null.
			return brandJson;
		}
	}
}
