/*
 * Hosts the followed-products and followed-shops screens as two tabs, each running its own
 * activity through an Intent. A RadioGroup in the header picks the visible tab: onCheckedChanged
 * maps each radio button id to the matching tab tag. The back image finishes the activity, and
 * MetricsService sizes the header, title, back image and radio buttons.
 */
package com.dalrovik.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.LoginFilter;

/**
 * TabActivity and Resources.getDrawable(int) are deprecated APIs, so their warnings are
 * suppressed.
 */
@SuppressWarnings("deprecation")
public class BuyerAttentionTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	// 商品tab
	private Intent attenprod;
	// 店铺tab
	private Intent attenshop;

	// 顶部tab
	private RadioGroup mainTab;

	// tab
	private TabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_attention_tab);

		// 是否登录
		LoginFilter.checkLogin(this);

		// 内容title
		// 头
		TableRow headtr = (TableRow) findViewById(R.id.atten_header_id);
		MetricsService.setViewHeight(headtr);
		// title
		TextView headtv = (TextView) findViewById(R.id.atten_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);

		// 返回
		ImageView backbt = (ImageView) findViewById(R.id.atten_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closing this activity also ends the two activities hosted inside its tabs.
				finish();
			}
		});

		// 设置Tab
		// 设置view_id，监听事件
		mainTab = (RadioGroup) findViewById(R.id.buyer_atten_tabradio_id);
		mainTab.setOnCheckedChangeListener(this);
		MetricsService.setViewMargin(mainTab);

		// getTabHost finds the TabHost in the layout, which must use the id android:id/tabhost.
		tabhost = this.getTabHost();
		// 商品
		attenprod = new Intent(this, BuyerAttentionProdActivity.class);
		// The tag "attenprod" must match the one in onCheckedChanged; the first tab added is shown
		// when the screen opens.
		tabhost.addTab(tabhost
				.newTabSpec("attenprod")
				.setIndicator(
						this.getResources().getString(R.string.menu_home),
						this.getResources().getDrawable(
								R.drawable.user_myorder_recevier_normal))
				.setContent(attenprod));
		// 店铺
		attenshop = new Intent(this, BuyerAttentionShopActivity.class);
		// Both tabs use the same indicator text, so which tab shows is driven by the radio buttons
		// rather than the tab labels.
		tabhost.addTab(tabhost
				.newTabSpec("attenshop")
				.setIndicator(
						this.getResources().getString(R.string.menu_home),
						this.getResources().getDrawable(
								R.drawable.user_myorder_ok_normal))
				.setContent(attenshop));
		RadioButton buyer_atten_radio_button1 = (RadioButton) findViewById(R.id.buyer_atten_radio_button1);
		RadioButton buyer_atten_radio_button2 = (RadioButton) findViewById(R.id.buyer_atten_radio_button2);

		MetricsService.setViewWidthAndHeight(buyer_atten_radio_button1, true);
		MetricsService.setViewWidthAndHeight(buyer_atten_radio_button2, true);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Ids other than the two radio buttons are ignored and leave the current tab unchanged.
		switch (checkedId) {
		case R.id.buyer_atten_radio_button1:
			tabhost.setCurrentTabByTag("attenprod");
			break;
		case R.id.buyer_atten_radio_button2:
			tabhost.setCurrentTabByTag("attenshop");
			break;
		}
	}
}
