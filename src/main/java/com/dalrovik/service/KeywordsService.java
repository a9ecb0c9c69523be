/*
 * Keeps a search keyword history in the private keywords preferences file as one JSON array string
 * under jsonKey. save reads the list, appends the keyword if absent, and writes it back; an empty
 * string stands for no history, which is also what clearKeywords writes.
 */
package com.dalrovik.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KeywordsService {
	
	public static void save(Context context,String keyword) throws JSONException{
		SharedPreferences keyWordPreferences = context.getSharedPreferences("keywords", Context.MODE_PRIVATE);
		List<String> keywords = getKeywords(context);
		// For example, with ["a"] stored, saving "b" gives ["a","b"], while saving "a" again
		// leaves it unchanged.
		if(!keywords.contains(keyword)){
			keywords.add(keyword);
		}
		JSONArray jsonArray = new JSONArray(keywords);
		String jsonKey = jsonArray.toString();
		SharedPreferences.Editor editor = keyWordPreferences.edit();
		editor.putString("jsonKey", jsonKey);
		editor.commit();
	}
	
	public static List<String> getKeywords(Context context) throws JSONException{
		SharedPreferences keyWordPreferences = context.getSharedPreferences("keywords", Context.MODE_PRIVATE);
		String jsonKey = keyWordPreferences.getString("jsonKey", "");
		List<String> keywords = new ArrayList<String>();
		// Without this check an empty stored value would fail to parse as a JSON array.
		if(!"".equals(jsonKey)){
			JSONArray jsonArray = new JSONArray(jsonKey);
			for(int i=0;i<jsonArray.length();i++){
				keywords.add(jsonArray.getString(i));
			}
			return keywords;
		}
		return keywords;
	}
	
	public static void clearKeywords(Context context){
		SharedPreferences keyWordPreferences = context.getSharedPreferences("keywords", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = keyWordPreferences.edit();
		editor.putString("jsonKey", "");
		editor.commit();
	}
	
}
