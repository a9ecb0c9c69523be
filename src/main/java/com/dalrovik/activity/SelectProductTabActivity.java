/*
 * Shows search results for a keyword as four tabs, each hosting SelectProductListActivity with the
 * same search extras but a different sortName (shelves_time, prod_volume, meibao_price,
 * evaluate_times). onCreate reads the extras from the launching intent, writes a header from the
 * keyword and the chosen attribute values, and adds the tabs. A RadioGroup then switches tabs by
 * tag in onCheckedChanged, so the tags given in onCreate and the ones matched there must stay
 * identical. The select icon passes key, attrResource and productClassifyId to
 * SelectAttrClassifyActivity and closes this screen, while goback just closes it.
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

import java.util.ArrayList;

public class SelectProductTabActivity extends TabActivity implements
		OnCheckedChangeListener {

	/**
	 * A row of four radio buttons that replaces the tab widget; onCheckedChanged maps each checked
	 * button to one tab tag.
	 */
	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent default_sort;
	private Intent sale_sort;
	private Intent price_sort;
	private Intent eval_sort;
	private TextView headtext;
	/**
	 * The search keyword from the launching intent, kept in a field because imageViewClick passes
	 * it on to the attribute screen.
	 */
	private String key;
	String productClassifyId;
	/**
	 * Read in onCreate and used only when opening the attribute screen; the list tabs never
	 * receive it.
	 */
	private String attrResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_search_product_tab);
		mainTab = (RadioGroup) this.findViewById(R.id.list_prod_tab);
		mainTab.setOnCheckedChangeListener(this);

		tabhost = this.getTabHost();

		Intent intent = this.getIntent();
		key = intent.getStringExtra("key");
		ArrayList<String> attrValueList = intent
				.getStringArrayListExtra("attrValueList");
		productClassifyId = intent.getStringExtra("productClassifyId");
		String keywordsState = intent.getStringExtra("keywordsState");
		attrResource = intent.getStringExtra("attrResource");
		// Joins every attribute value except the "不限" entry, each followed by a space. For key
		// "shoes" and values ["red", "不限", "42"] the header becomes "shoes(red 42 )", keeping the
		// trailing space. With no other values the header is just the key.
		StringBuffer sb = new StringBuffer();
		for (String attrValue : attrValueList) {
			if (!"不限".equals(attrValue)) {
				sb.append(attrValue + " ");
			}
		}
		// A failure while finding or filling the header is only printed, so the tabs below are
		// still built.
		try {
			headtext = (TextView) this.findViewById(R.id.search_product_result);
			if (sb.length() != 0) {
				headtext.setText(key + "(" + sb.toString() + ")");
			} else {
				headtext.setText(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each tab gets its own intent carrying key, productClassifyId, keywordsState and
		// attrValueList; only sortName differs between the four.
		default_sort = new Intent(this, SelectProductListActivity.class);
		default_sort.putExtra("key", key);
		default_sort.putExtra("sortName", "shelves_time");
		default_sort.putExtra("productClassifyId", productClassifyId);
		default_sort.putExtra("keywordsState", keywordsState);
		default_sort.putStringArrayListExtra("attrValueList", attrValueList);
		// Because it is added first, this tab is the one shown when the screen opens.
		tabhost.addTab(tabhost
				.newTabSpec("default_sort")
				.setIndicator(
						this.getResources().getString(R.string.menu_home),
						this.getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(default_sort));

		sale_sort = new Intent(this, SelectProductListActivity.class);
		sale_sort.putExtra("key", key);
		sale_sort.putExtra("sortName", "prod_volume");
		sale_sort.putStringArrayListExtra("attrValueList", attrValueList);
		sale_sort.putExtra("productClassifyId", productClassifyId);
		sale_sort.putExtra("keywordsState", keywordsState);
		tabhost.addTab(tabhost
				.newTabSpec("sale_sort")
				.setIndicator(
						this.getResources().getString(R.string.menu_brand),
						this.getResources().getDrawable(R.drawable.icon_2_n))
				.setContent(sale_sort));

		price_sort = new Intent(this, SelectProductListActivity.class);
		price_sort.putExtra("key", key);
		price_sort.putExtra("sortName", "meibao_price");
		price_sort.putExtra("productClassifyId", productClassifyId);
		price_sort.putStringArrayListExtra("attrValueList", attrValueList);
		price_sort.putExtra("keywordsState", keywordsState);
		tabhost.addTab(tabhost
				.newTabSpec("price_sort")
				.setIndicator(
						this.getResources().getString(R.string.menu_classify),
						this.getResources().getDrawable(R.drawable.icon_3_n))
				.setContent(price_sort));

		eval_sort = new Intent(this, SelectProductListActivity.class);
		eval_sort.putExtra("key", key);
		eval_sort.putExtra("sortName", "evaluate_times");
		eval_sort.putExtra("productClassifyId", productClassifyId);
		eval_sort.putStringArrayListExtra("attrValueList", attrValueList);
		eval_sort.putExtra("keywordsState", keywordsState);
		tabhost.addTab(tabhost
				.newTabSpec("eval_sort")
				.setIndicator(
						this.getResources().getString(R.string.menu_box),
						this.getResources().getDrawable(R.drawable.icon_4_n))
				.setContent(eval_sort));

		ImageView select = (ImageView) this.findViewById(R.id.select);
		LinearLayout searchProductHeaderLayout = (LinearLayout) this
				.findViewById(R.id.searchProductHeaderLayout);
		ImageView goback = (ImageView) this.findViewById(R.id.goback);

		// The header row, the back and filter icons and the header text are resized through
		// MetricsService before display.
		MetricsService.setViewHeight(searchProductHeaderLayout);
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setViewWidthAndHeight(select, true);
		MetricsService.setViewHeight(headtext, true);
		MetricsService.setTextSize(headtext);

		RadioButton list_prod_radio_button0 = (RadioButton) this
				.findViewById(R.id.list_prod_radio_button0);
		RadioButton list_prod_radio_button1 = (RadioButton) this
				.findViewById(R.id.list_prod_radio_button1);
		RadioButton list_prod_radio_button2 = (RadioButton) this
				.findViewById(R.id.list_prod_radio_button2);
		RadioButton list_prod_radio_button3 = (RadioButton) this
				.findViewById(R.id.list_prod_radio_button3);

		MetricsService.setTextSize(list_prod_radio_button0, false, true, true);
		MetricsService.setTextSize(list_prod_radio_button1, false, true, true);
		MetricsService.setTextSize(list_prod_radio_button2, false, true, true);
		MetricsService.setTextSize(list_prod_radio_button3, false, true, true);

	}

	/**
	 * Click handler that takes the tapped view; only the goback and select ids do anything, and
	 * any other id falls through the switch.
	 */
	public void imageViewClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.select:
			Intent intent = new Intent();
			intent.setClass(this, SelectAttrClassifyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("key", key);
			bundle.putString("attrResource", attrResource);
			bundle.putString("productClassifyId", productClassifyId);
			intent.putExtras(bundle);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing SelectAttrClassifyActivity in the task to
			// the front and closes the activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// This screen closes after launching the attribute screen, so backing out of that
			// screen does not return here.
			this.finish();
			break;
		}
	}

	/**
	 * Maps each radio button id to a tab tag. The tags must match those passed to newTabSpec in
	 * onCreate, and an unknown id leaves the current tab unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.list_prod_radio_button0:
			tabhost.setCurrentTabByTag("default_sort");
			break;
		case R.id.list_prod_radio_button1:
			tabhost.setCurrentTabByTag("sale_sort");
			break;
		case R.id.list_prod_radio_button2:
			tabhost.setCurrentTabByTag("price_sort");
			break;
		case R.id.list_prod_radio_button3:
			tabhost.setCurrentTabByTag("eval_sort");
			break;
		}
	}
}
