/*
 * Offers nine fixed hot-search buttons. searchKeywords maps the tapped button's id to its keyword
 * and opens SearchProductTabActivity with it under the "key" extra.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;

public class SearchHotActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_hot);
		
		Button  keywords1 =(Button)findViewById(R.id.keywords1);
		Button  keywords2 =(Button)findViewById(R.id.keywords2);
		Button  keywords3 =(Button)findViewById(R.id.keywords3);
		Button  keywords4 =(Button)findViewById(R.id.keywords4);
		Button  keywords5 =(Button)findViewById(R.id.keywords5);
		Button  keywords6 =(Button)findViewById(R.id.keywords6);
		Button  keywords7 =(Button)findViewById(R.id.keywords7);
		Button  keywords8 =(Button)findViewById(R.id.keywords8);
		Button  keywords9 =(Button)findViewById(R.id.keywords9);
		// Each button's text is sized by MetricsService with the same three flags.
		MetricsService.setTextSize(keywords1,true,true,true);
		MetricsService.setTextSize(keywords2,true,true,true);
		MetricsService.setTextSize(keywords3,true,true,true);
		MetricsService.setTextSize(keywords4,true,true,true);
		MetricsService.setTextSize(keywords5,true,true,true);
		MetricsService.setTextSize(keywords6,true,true,true);
		MetricsService.setTextSize(keywords7,true,true,true);
		MetricsService.setTextSize(keywords8,true,true,true);
		MetricsService.setTextSize(keywords9,true,true,true);
	}
	
	/**
	 * Every button shares this handler, and only the view id tells them apart.
	 */
	public void searchKeywords(View v){
		String key = "";
		// An id other than the nine buttons leaves key empty, and the search screen still opens
		// with that empty string.
		switch(v.getId()){
			case R.id.keywords1: key = "钻戒"; break;
			case R.id.keywords2: key = "吊坠"; break;
			case R.id.keywords3: key = "耳饰"; break;
			case R.id.keywords4: key = "结婚钻戒"; break;
			case R.id.keywords5: key = "情侣对戒"; break;
			case R.id.keywords6: key = "金条"; break;
			case R.id.keywords7: key = "女戒"; break;
			case R.id.keywords8: key = "碧玺戒指"; break;
			case R.id.keywords9: key = "黄金戒指"; break;
		}
		Intent  intent  = new Intent (this,SearchProductTabActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}
	

}
