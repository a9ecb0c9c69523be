/*
 * Builds the search entry screen: a keyword box with live suggestions above two tabs, one for hot
 * searches and one for history. Every edit that leaves non-blank text fetches a suggestion list
 * and puts a new adapter on the box. The search button sends the trimmed keyword to
 * SearchProductTabActivity, which saves it and shows the results. A blank entry only produces a
 * prompt.
 */
package com.dalrovik.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.ArrayAdapterSuguest;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductClassifyService;

import java.util.ArrayList;

/**
 * 搜索多TabActivity容器类
 */
public class SearchTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	// 定义tab控件
	private TabHost tabhost;
	// tab 控件intent
	private Intent searchHot, searchHistory;
	// 获取一个RadioGroup对象
	private RadioGroup mainTab;

	// 定义一个AutoCompleteTextView
	private AutoCompleteTextView autoComplete;
	// 定义一个适配器
	private ArrayAdapterSuguest<String> aAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before setContentView, since window features cannot be
		// requested after content is added.
		super.onCreate(savedInstanceState);
		// 去掉头
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 填充布局
		setContentView(R.layout.activity_search_tab);
		// 找到inputkey文本控件
		autoComplete = (AutoCompleteTextView) this.findViewById(R.id.autokeywords);
		// 设置触发查询的最少字符数
		autoComplete.setThreshold(1);		
		// 添加文本改变监听
		autoComplete.addTextChangedListener(new TextChangeListener());

		// 首先抓取2个tab选择按钮

		mainTab = (RadioGroup) findViewById(R.id.search_group);
		// 挂一个监听
		mainTab.setOnCheckedChangeListener(this);

		// 找到TabHost
		tabhost = getTabHost();

		// 热门搜索Tab
		searchHot = new Intent(this, SearchHotActivity.class);
		// The tag "searchHot" must match the one used in onCheckedChanged, or the radio button
		// will not select this tab.
		tabhost.addTab(tabhost
				.newTabSpec("searchHot")
				.setIndicator(getResources().getString(R.string.search_hot),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(searchHot));
		// 历史搜索Tab
		searchHistory = new Intent(this, SearchHistoryActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("searchHistory")
				.setIndicator(
						getResources().getString(R.string.search_history),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(searchHistory));
		// 找到LinearLayout和ImageView
		LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		ImageView searchkeybutton = (ImageView) findViewById(R.id.searchkeybutton);
        //设置布局高度
		MetricsService.setViewHeight(searchLinearLayout, false);	
		//设置布局图像
		MetricsService.setViewWidthAndHeight(goback, true);
		//设置输入框文字大小
		MetricsService.setTextSize(autoComplete,true,false,true);
		//设置布局图像
		MetricsService.setViewWidthAndHeight(searchkeybutton, true);
		// 抓取RadioButton
		RadioButton search_hot = (RadioButton) findViewById(R.id.search_hot);
		RadioButton search_history = (RadioButton) findViewById(R.id.search_history);
		// 设置布局文本
		MetricsService.setTextSize(search_hot, false, true,true);
		MetricsService.setTextSize(search_history, false, true,true);
	}

	/**
	 * Radio ids other than the two listed are ignored, so the tab stays where it was.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 用单项选择语句获得系统当前单击事件
		switch (checkedId) {
		// 按热门搜索Tab下的类
		case R.id.search_hot:
			tabhost.setCurrentTabByTag("searchHot");
			break;
		// 跳转到历史搜索Tab下的类
		case R.id.search_history:
			tabhost.setCurrentTabByTag("searchHistory");
			break;
		}
	}

		// 返回按钮和搜索按钮点击事件
		public void imageViewClick(View v) {
			switch (v.getId()) {
			case R.id.goback:				
				finish();
				break;
			//执行查询动作
			case R.id.searchkeybutton:
				 // Trimming makes input of only spaces count as no input, so it takes the prompt
				 // branch instead of starting a search.
				 String key = autoComplete.getText().toString().trim();
				 if(!"".equals(key)){
				 // This screen is not finished, so Back from the results returns here with the
				 // typed text still in the box.
				 Intent intent = new Intent(this, SearchProductTabActivity.class);
				 intent.putExtra("key",key);
				 startActivity(intent);
				 }else{
					 Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
				 }
				 break;
			}
		}

	private class TextChangeListener implements TextWatcher {

		/**
		 * Runs after every edit, including one made by choosing a suggestion from the dropdown.
		 * Trimming decides only whether to query; the untrimmed text is what gets sent to
		 * getSuggest.
		 */
		public void afterTextChanged(Editable s) {
			// 动态进行建议查询关键词
			if (s.toString().trim().length() > 0) {				
				// The suggestion request runs synchronously on the UI thread. If it throws, the
				// error is only logged and the previous adapter stays in place.
				try {
					// 获取建议关键词列表
					ArrayList<String> getsuggest = ProductClassifyService
							.getSuggest(s.toString());
					//调用适配器
					aAdapter = new ArrayAdapterSuguest<String>(
							getApplicationContext(),R.layout.suguest_key_dropdown_item_1line, getsuggest);
					// A new adapter replaces the old one on every edit instead of updating its
					// data. The threshold of 1 set in onCreate lets the dropdown open from the
					// first character typed.
					autoComplete.setAdapter(aAdapter);	
					aAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * 正在改变
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}
}
