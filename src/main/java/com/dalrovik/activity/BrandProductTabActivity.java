/*
 * Hosts four copies of BrandProductListActivity in a TabHost, each showing the same brand with a
 * different sortName: shelves_time, prod_volume, meibao_price and evaluate_times. brandId and
 * title come from the starting intent, and the title goes into the header. The radio group in the
 * layout drives tab changes: onCheckedChanged maps each radio button to a tab tag, so the tags
 * given to newTabSpec and the strings in the switch must match.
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;

/**
 * 品牌商品
 * **/
public class BrandProductTabActivity extends TabActivity implements
		OnCheckedChangeListener {

	/**
	 * Self reference used to look up the header text view.
	 */
	private BrandProductTabActivity context = this;

	private TabHost tabhost;
	private Intent default_sort;// 推荐排序
	private Intent sale_sort;// 销量排序
	private Intent price_sort;// 价格排序
	private Intent eval_sort;// 评价排序
	private RadioGroup mainTab;
	private TextView main_tab_new_message;
	private TextView headtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_brand_product_tab);
		mainTab = (RadioGroup) findViewById(R.id.list_prod_tab);
		// This fires only when the checked button changes, so the tab shown at start is chosen by
		// the TabHost, not by this callback.
		mainTab.setOnCheckedChangeListener(this);

		tabhost = this.getTabHost();
		Intent intent = super.getIntent();
		// A missing brandId becomes 0 and is passed unchanged to every tab.
		int brandId = intent.getIntExtra("brandId", 0);
		String title = intent.getStringExtra("title");
		headtext = (TextView) context.findViewById(R.id.search_product_result);
		headtext.setText(title);

		// Each tab has its own intent and so its own list activity, so the four lists load and
		// page independently of one another.
		default_sort = new Intent(this, BrandProductListActivity.class);
		default_sort.putExtra("brandId", brandId);
		default_sort.putExtra("sortName", "shelves_time");
		// The first tab added is the one shown at start, so the screen opens in shelves_time
		// order.
		tabhost.addTab(tabhost
				.newTabSpec("default_sort")
				.setIndicator(
						getResources().getString(R.string.menu_home),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(default_sort));

		sale_sort = new Intent(this, BrandProductListActivity.class);
		sale_sort.putExtra("brandId", brandId);
		sale_sort.putExtra("sortName", "prod_volume");
		tabhost.addTab(tabhost
				.newTabSpec("sale_sort")
				.setIndicator(
						getResources().getString(R.string.menu_brand),
						getResources().getDrawable(R.drawable.icon_2_n))
				.setContent(sale_sort));

		price_sort = new Intent(this, BrandProductListActivity.class);
		price_sort.putExtra("brandId", brandId);
		price_sort.putExtra("sortName", "meibao_price");
		tabhost.addTab(tabhost
				.newTabSpec("price_sort")
				.setIndicator(
						getResources().getString(R.string.menu_classify),
						getResources().getDrawable(R.drawable.icon_3_n))
				.setContent(price_sort));

		eval_sort = new Intent(this, BrandProductListActivity.class);
		eval_sort.putExtra("brandId", brandId);
		eval_sort.putExtra("sortName", "evaluate_times");
		tabhost.addTab(tabhost
				.newTabSpec("eval_sort")
				.setIndicator(
						getResources().getString(R.string.menu_box),
						getResources().getDrawable(R.drawable.icon_4_n))
				.setContent(eval_sort));

		LinearLayout searchProductHeaderLayout = (LinearLayout) findViewById(R.id.searchProductHeaderLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		MetricsService.setViewHeight(searchProductHeaderLayout);
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setViewHeight(headtext, true);
		MetricsService.setTextSize(headtext);

		RadioButton list_prod_radio_button0 = (RadioButton) findViewById(R.id.list_prod_radio_button0);
		RadioButton list_prod_radio_button1 = (RadioButton) findViewById(R.id.list_prod_radio_button1);
		RadioButton list_prod_radio_button2 = (RadioButton) findViewById(R.id.list_prod_radio_button2);
		RadioButton list_prod_radio_button3 = (RadioButton) findViewById(R.id.list_prod_radio_button3);
		MetricsService.setTextSize(list_prod_radio_button0, false, true, true);
		MetricsService.setTextSize(list_prod_radio_button1, false, true, true);
		MetricsService.setTextSize(list_prod_radio_button2, false, true, true);
		MetricsService.setTextSize(list_prod_radio_button3, false, true, true);

	}

	/**
	 * Finishing closes the tab screen together with the list activities it hosts.
	 */
	public void imageViewClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// An id outside these four leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.list_prod_radio_button0:
			this.tabhost.setCurrentTabByTag("default_sort");
			break;
		case R.id.list_prod_radio_button1:
			this.tabhost.setCurrentTabByTag("sale_sort");
			break;
		case R.id.list_prod_radio_button2:
			this.tabhost.setCurrentTabByTag("price_sort");
			break;
		case R.id.list_prod_radio_button3:
			this.tabhost.setCurrentTabByTag("eval_sort");
			break;

		default:
			break;
		}
	}

}
