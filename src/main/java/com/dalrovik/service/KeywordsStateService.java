/*
 * Queries three keyword endpoints, each through an AsyncTask whose result the caller blocks on.
 * The key and filename parameters are URL-encoded through InputStreamUtils; state is appended as
 * given. The first two return the raw response body as a string, and GetBrandList parses the body
 * as a JSON array of strings.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.InputStreamUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class KeywordsStateService {
	
	public static String getKeywordsState(String keywords) throws Exception {
		String url = Constants.domain + "/android/key/getKeywordsState.jhtml?key="+ InputStreamUtils.getURLEncoder(keywords);
		String state = new getKeywordState().execute(url).get();
		return state;
	}

	private static class getKeywordState extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
        	String url = params[0];
        	// If the request throws, the string "0" is returned in place of a body.
        	String state = "0";
            try {
            	state=HttpUtils.getHttpContent(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return state;
        }

    }
	
	public static String getAttrClassifyId(String key,String state) throws Exception {
		String url = Constants.domain + "/android/key/getProductClassifyId.jhtml?key="+ InputStreamUtils.getURLEncoder(key)+"&state="+state;
		// The returned value is whatever body the product-classify endpoint sends, passed back
		// unparsed as a string.
		String productClassifyId = new getProductClassifyId().execute(url).get();
		return productClassifyId;
	}
	
	private static class getProductClassifyId extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
        	String url = params[0];
        	// Same fallback as above: a failed request yields "0".
        	String productClassifyId = "0";
            try {
            	productClassifyId=HttpUtils.getHttpContent(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return productClassifyId;
        }
    }
	
	public static ArrayList<String> getBrandList(String filename) throws Exception {
		String url = Constants.domain + "/android/key/getKeyBrandList.jhtml?filename=" + InputStreamUtils.getURLEncoder(filename);
		ArrayList<String> brandList = new GetBrandList().execute(url).get();
		return brandList;
	}
	
	private static class GetBrandList extends AsyncTask<String, String, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> brandList = new ArrayList<String>();
			String url = params[0];
			try {
				String info = HttpUtils.getHttpContent(url);
				// An empty body gives an empty list instead of a JSON parse error.
				if(!"".equals(info)){
					JSONArray jsonArray = new JSONArray(info);
					for(int i=0;i<jsonArray.length();i++){
						brandList.add(jsonArray.getString(i));
					}
					return brandList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a parse failure, the brands read before it are still returned.
			return brandList;
		}
		
	}
	
}
