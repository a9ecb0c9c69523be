/*
 * Shows the results of a keyword search as four tabs, each hosting the same product list activity
 * sorted by a different field. onCreate saves the keyword, fetches the total match count for the
 * header and builds the tabs. The radio group then switches tabs through onCheckedChanged, which
 * looks them up by the tag strings given to newTabSpec, so the two sets of tags must stay
 * identical. The header buttons either close the screen or pass the keyword on to the attribute
 * selection screen and close this one.
 */
package com.dalrovik.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.KeywordsService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * 搜索商品结果多TabActivity容器类
 */
public class SearchProductTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	// 定义tab控件
	private TabHost tabhost;
	// tab的intent
	private Intent default_sort, sale_sort, price_sort, eval_sort;
	// 获取一个RadioGroup对象
	private RadioGroup mainTab;
	// TextView 对象
	private TextView main_tab_new_message;
	// 头文本
	private TextView headtext;
	// 获取一个count字符串
	private String count;
	// 获取一个key字符串
	private String key;
	// 获取到SearchProductTabActivity
	private SearchProductTabActivity selfActivity = this;

	/**
	 * 
	 * 功能描述：首先是一些创建工作，包括设置主屏，添加按钮事件监听器，保存搜索关键字并查询搜索结果数量，然后展示出来
	 * 进行注册按不同排序方式的商品列表tab
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request that follows must come before setContentView, because Android
		// refuses feature requests once content has been added.
		super.onCreate(savedInstanceState);
		// 去掉头
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 填充布局
		setContentView(R.layout.activity_search_product_tab);

		// 首先抓取4个tab选择按钮
		mainTab = (RadioGroup) findViewById(R.id.list_prod_tab);
		// 挂一个监听
		mainTab.setOnCheckedChangeListener(this);

		// 找到TabHost
		tabhost = getTabHost();

		// 得到Intent
		Intent intent = getIntent();
		// 获得搜索关键字
		key = intent.getStringExtra("key");
		// 保存搜索关键字
		try {
			// The raw keyword is stored, not the encoded form. A JSONException is only logged, so
			// the search still goes ahead when saving fails.
			KeywordsService.save(this, key);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//将搜索关键字按UTF-8进行URL编码
		String keyStr = "";
		try {
			// The encoded form is used only for the count request below. The tabs are given the
			// raw key, and SearchProductListActivity encodes it again itself with
			// InputStreamUtils.getURLEncoder.
			keyStr = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The count request runs on the UI thread inside onCreate, so the screen appears only
		// after it returns. Any failure is logged, and the header text is then left unset.
		try {
			// 调用方法得到搜索商品结果的数量
			count = ProductService.getSearchProductsCount(keyStr);
          //得到TextView
			headtext = (TextView) selfActivity.findViewById(R.id.search_product_result);
			//填充TextView文本
			headtext.setText(key+"(共"+count+"件)");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置第一个Tab,把要显示的内容当作Intent传入系统

		default_sort = new Intent(this, SearchProductListActivity.class);
		// All four tabs get the same key and differ only in sortName. The list activity passes
		// both values to ProductService.getProductJsonData for its first page and for every later
		// page it loads.
		default_sort.putExtra("key",key);
		default_sort.putExtra("sortName", "shelves_time");
		// The tag given here is the value that onCheckedChanged uses to bring this tab forward.
		tabhost.addTab(tabhost
				.newTabSpec("default_sort")
				.setIndicator(getResources().getString(R.string.menu_home),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(default_sort));

		// 第二个Tab
		sale_sort = new Intent(this, SearchProductListActivity.class);
		sale_sort.putExtra("key",key);
		sale_sort.putExtra("sortName", "prod_volume");
		tabhost.addTab(tabhost
				.newTabSpec("sale_sort")
				.setIndicator(getResources().getString(R.string.menu_brand),
						getResources().getDrawable(R.drawable.icon_2_n))
				.setContent(sale_sort));

		// 第3个Tab
		price_sort = new Intent(this, SearchProductListActivity.class);
		price_sort.putExtra("key",key);
		price_sort.putExtra("sortName", "meibao_price");
		tabhost.addTab(tabhost
				.newTabSpec("price_sort")
				.setIndicator(
						getResources().getString(R.string.menu_classify),
						getResources().getDrawable(R.drawable.icon_3_n))
				.setContent(price_sort));

		// 第4个Tab
		eval_sort = new Intent(this, SearchProductListActivity.class);
		eval_sort.putExtra("key",key);
		eval_sort.putExtra("sortName", "evaluate_times");
		tabhost.addTab(tabhost
				.newTabSpec("eval_sort")
				.setIndicator(getResources().getString(R.string.menu_box),
						getResources().getDrawable(R.drawable.icon_4_n))
				.setContent(eval_sort));

		// 找到ImageView和LinearLayout
		ImageView select = (ImageView) findViewById(R.id.select);
		// Sizes from MetricsService are applied after the tabs are added, and only to header and
		// radio-button views found in this activity's own layout.
		LinearLayout searchProductHeaderLayout = (LinearLayout) findViewById(R.id.searchProductHeaderLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		// 设置布局高度
		MetricsService.setViewHeight(searchProductHeaderLayout);
		// 设置布局图像
		MetricsService.setViewWidthAndHeight(goback, true);
		// 设置布局图像
		MetricsService.setViewWidthAndHeight(select, true);
		// 设置布局文本高度
		MetricsService.setViewHeight(headtext, true);
		// 设置布局文本
		MetricsService.setTextSize(headtext);
		// 获取RadioButton
		RadioButton list_prod_radio_button0 = (RadioButton) findViewById(R.id.list_prod_radio_button0);
		RadioButton list_prod_radio_button1 = (RadioButton) findViewById(R.id.list_prod_radio_button1);
		RadioButton list_prod_radio_button2 = (RadioButton) findViewById(R.id.list_prod_radio_button2);
		RadioButton list_prod_radio_button3 = (RadioButton) findViewById(R.id.list_prod_radio_button3);
		// 设置布局文本
		MetricsService.setTextSize(list_prod_radio_button0, false, true,true);
		MetricsService.setTextSize(list_prod_radio_button1, false, true,true);
		MetricsService.setTextSize(list_prod_radio_button2, false, true,true);
		MetricsService.setTextSize(list_prod_radio_button3, false, true,true);

	}

	/**
	 * 图片按钮点击事件
	 * 
	 */
	public void imageViewClick(View v) {
		// 用单项选择语句获得系统当前单击事件
		switch (v.getId()) {
		// 点击返回按钮关闭当前界面
		case R.id.goback:
			finish();
			break;
		//点击选择按钮跳转到选择具体属性界面
		case R.id.select:
			Intent intent = new Intent();
			// 指定到SelectAttrClassifyActivity类.
			intent.setClass(this, SelectAttrClassifyActivity.class);
			// new 一个Bundle
			Bundle bundle = new Bundle();
			// 添加搜索关键字
			bundle.putString("key", key);
			// 添加资源来源
			bundle.putString("attrResource", "key");
			// 把bundle给intent
			intent.putExtras(bundle);
			// 清空栈顶的Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 启动选择属性界面
			startActivity(intent);
			// Finishing after the new screen starts removes these results from the back stack, so
			// backing out of attribute selection does not return here.
			finish();
			break;
		}
	}

	/**
	 * Maps each of the four radio button ids to one tab tag. Any other id falls through the switch
	 * and leaves the current tab as it is.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 用单项选择语句获得系统当前单击事件
		switch (checkedId) {
		// 按默认排序Tab下的类
		case R.id.list_prod_radio_button0:
			tabhost.setCurrentTabByTag("default_sort");
			break;
		// 跳转到按销量排序Tab下的类
		case R.id.list_prod_radio_button1:
			tabhost.setCurrentTabByTag("sale_sort");
			break;
		// 跳转到按价格排序的Tab下的类
		case R.id.list_prod_radio_button2:
			tabhost.setCurrentTabByTag("price_sort");
			break;
		// 跳转到按评价排序的Tab下的类
		case R.id.list_prod_radio_button3:
			tabhost.setCurrentTabByTag("eval_sort");
			break;
		}
	}

}
