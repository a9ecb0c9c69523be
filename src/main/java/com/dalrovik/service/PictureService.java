/*
 * Fetches a product's image paths from the server, optionally for a given picSize, by running a
 * new GetProductPic task and blocking on get() for its result.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class PictureService {
	public static List<String> getProductPictureById(String prodId) throws InterruptedException, ExecutionException{
		String url = Constants.domain+"/android/product/getAndroidProductPicById.jhtml?prodId="+prodId;
		GetProductPic getProductPic = new GetProductPic();
		List<String> imagePaths = getProductPic.execute(url).get();
		return imagePaths;
	}
	
	public static List<String> getProductPictureById(String prodId,String picSize) throws InterruptedException, ExecutionException{
		// prodId and picSize are appended without URL encoding, so they must already be URL-safe.
		String url = Constants.domain+"/android/product/getAndroidProductPicById.jhtml?prodId="+prodId+"&picSize="+picSize;
		GetProductPic getProductPic = new GetProductPic();
		List<String> imagePaths = getProductPic.execute(url).get();
		return imagePaths;
	}
	
	private static class GetProductPic extends AsyncTask<String, String, List<String>>{

		@Override
		protected List<String> doInBackground(String... params) {
			String url = params[0];
			// The list is created before the request, so a failed fetch or parse returns an empty
			// list rather than null or an exception.
			List<String> imagePaths = new ArrayList<String>();
			try {
				String info = HttpUtils.getHttpContent(url);
				// The body must be a top-level JSON array, and each element is read with getString
				// and added in order.
				JSONArray jsonArray = new JSONArray(info);
				for(int i=0;i<jsonArray.length();i++){
					imagePaths.add(jsonArray.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imagePaths;
		}
		
	}
}
