/*
 * Hosts the buyer's order lists as three tabs of a TabHost, each tab embedding its own activity
 * for unpaid, awaiting-receipt and finished orders, with a RadioGroup acting as the visible tab
 * bar. onCreate checks the login, sizes the header, back button and radio buttons through
 * MetricsService, then registers the tabs under the tags "unpayorder", "unreceorder" and
 * "overorder". onCheckedChanged later switches tabs by those same tags, so a tag renamed in one
 * place must be renamed in the other. The first tab added is the one shown until a radio button is
 * checked.
 */
package com.dalrovik.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/*******************************************************************************
 * 买家用户订单父界面
 * 
 ******************************************************************************/
public class BuyerOrderTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Acts as the tab bar; checking one of its buttons is the only path in this class that changes
	 * the current tab.
	 */
	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent unpayorder;
	private Intent unreceorder;
	private Intent overorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise the framework throws
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_tab);
		// 检查用户是否登录
		LoginFilter.checkLogin(this);

		// 设置TITLE显示的高度
		TableRow headtr = (TableRow) this.findViewById(R.id.order_header_id);
		MetricsService.setViewHeight(headtr);

		// 显示TITLE的文字,并设置左右内间距及字体大小
		TextView headtv = (TextView) this.findViewById(R.id.order_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);

		// 设置返回按钮
		ImageView backbt = (ImageView) this.findViewById(R.id.order_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the host; the activities embedded in the tabs belong to it and close with
				// it.
				finish();
			}
		});

		// 设置RadioGroup
		mainTab = (RadioGroup) this.findViewById(R.id.buyer_order_tabradio_id);
		mainTab.setOnCheckedChangeListener(this);
		MetricsService.setViewMargin(mainTab);
		// 获取TabHost
		tabhost = getTabHost();

		// 待付款
		unpayorder = new Intent(this, BuyerNoPayOrderActivity.class);
		// All three tabs use the same R.string.menu_home label, so only the tag and the icon tell
		// them apart.
		tabhost.addTab(tabhost.newTabSpec("unpayorder").setIndicator(getResources().getString(R.string.menu_home), getResources().getDrawable(R.drawable.user_myorder_payment_normal))
				.setContent(unpayorder));
		// 待收货
		unreceorder = new Intent(this, BuyerNoReceOrderActivity.class);
		tabhost.addTab(tabhost.newTabSpec("unreceorder").setIndicator(getResources().getString(R.string.menu_home), getResources().getDrawable(R.drawable.user_myorder_recevier_normal))
				.setContent(unreceorder));

		// 已完成
		overorder = new Intent(this, BuyerOverOrderActivity.class);
		tabhost.addTab(tabhost.newTabSpec("overorder").setIndicator(getResources().getString(R.string.menu_home), getResources().getDrawable(R.drawable.user_myorder_ok_normal))
				.setContent(overorder));

		RadioButton buyer_order_radio_button1 = (RadioButton) this.findViewById(R.id.buyer_order_radio_button1);
		RadioButton buyer_order_radio_button2 = (RadioButton) this.findViewById(R.id.buyer_order_radio_button2);
		RadioButton buyer_order_radio_button3 = (RadioButton) this.findViewById(R.id.buyer_order_radio_button3);
		MetricsService.setViewWidthAndHeight(buyer_order_radio_button1, true);
		MetricsService.setViewWidthAndHeight(buyer_order_radio_button2, true);
		MetricsService.setViewWidthAndHeight(buyer_order_radio_button3, true);
	}

	@Override
	public void onCheckedChanged(RadioGroup check, int checkedId) {
		// Maps each radio id to a tab tag; any other id, such as -1 when the group is cleared,
		// leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.buyer_order_radio_button1: {
			tabhost.setCurrentTabByTag("unpayorder");
			break;
		}
		case R.id.buyer_order_radio_button2: {
			tabhost.setCurrentTabByTag("unreceorder");
			break;
		}
		case R.id.buyer_order_radio_button3: {
			tabhost.setCurrentTabByTag("overorder");
			break;
		}
		default: {
			break;
		}
		}
	}
}
