/*
 * Hosts two embedded order-list activities as tabs and switches between them from a radio group
 * instead of the TabHost's own indicators. onCreate checks login and sizes the header, back button
 * and radio buttons through MetricsService. It then registers the tabs under the tags
 * "unreceorder" and "overorder". onCheckedChanged maps each radio id to one of those tags, so the
 * tag strings in both places must match.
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.LoginFilter;

public class BuyerOrderLogisTabActivity  extends TabActivity implements OnCheckedChangeListener{
	private RadioGroup mainTab; 
	private TabHost tabhost;
	/**
	 * Each intent names the activity a tab runs, and the tab spec takes it as that tab's content.
	 */
	private Intent unreceorder;
	private Intent overorder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_logis_tab);
		LoginFilter.checkLogin(this);  
		
		TableRow headtr = (TableRow) findViewById(R.id.logis_header_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView)findViewById(R.id.logis_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		ImageView backbt = (ImageView)BuyerOrderLogisTabActivity.this.findViewById(R.id.logis_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt,true);
		backbt.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mainTab = (RadioGroup) findViewById(R.id.buyer_order_logis_tabradio_id);
		mainTab.setOnCheckedChangeListener(this);
		MetricsService.setViewMargin(mainTab);
		
		tabhost = getTabHost();
		unreceorder = new Intent(this, BuyerOrderLogisticsActivity.class);
		// The first tab added becomes the current one, so this list is what shows on open. Both
		// indicators use the same label string and differ only in their drawable.
		tabhost.addTab(tabhost.newTabSpec("unreceorder").setIndicator(getResources().getString(R.string.menu_home),getResources().getDrawable(R.drawable.user_myorder_recevier_normal)).setContent(unreceorder));
		overorder = new Intent(this, BuyerOrderLogisticsOverActivity.class);
		tabhost.addTab(tabhost.newTabSpec("overorder").setIndicator(getResources().getString(R.string.menu_home),getResources().getDrawable(R.drawable.user_myorder_ok_normal)).setContent(overorder));
		RadioButton buyer_order_logis_radio_button1 = (RadioButton) findViewById(R.id.buyer_order_logis_radio_button1);
		RadioButton buyer_order_logis_radio_button2 = (RadioButton) findViewById(R.id.buyer_order_logis_radio_button2);
		MetricsService.setViewWidthAndHeight(buyer_order_logis_radio_button1, true);
		MetricsService.setViewWidthAndHeight(buyer_order_logis_radio_button2, true);
		
	}
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Any other id, such as -1 when the group is cleared, leaves the current tab unchanged.
		switch (checkedId) {
			case R.id.buyer_order_logis_radio_button1:
				tabhost.setCurrentTabByTag("unreceorder");
				break;
			case R.id.buyer_order_logis_radio_button2:
				tabhost.setCurrentTabByTag("overorder");
				break;
			default:
				break;
		}
	}
}
