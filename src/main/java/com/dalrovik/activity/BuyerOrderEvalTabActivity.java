/*
 * Hosts two tabs in a TabHost, one running BuyerOrderEvalActivity and one running
 * BuyerOrderIsEvalActivity, and switches between them from a RadioGroup rather than from the
 * TabHost's own indicators. onCreate sizes the header, title, back button and radio buttons
 * through MetricsService and registers this activity as the group's listener. onCheckedChanged
 * then maps each radio id to the tag that its tab was given when it was added.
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

public class BuyerOrderEvalTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent uneval;
	private Intent iseval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_order_eval_tab);
		LoginFilter.checkLogin(this);
		TableRow headtr = (TableRow)findViewById(R.id.eval_header_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView)findViewById(R.id.order_eval_title_id);
		MetricsService.setViewMargin(headtv);
		MetricsService.setTextSize(headtv);
		ImageView backbt = (ImageView)findViewById(R.id.order_eval_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		mainTab = (RadioGroup) findViewById(R.id.buyer_order_eval_tabradio_id); 
		// Check changes arrive in onCheckedChanged below, which looks tabs up by tag, so the tags
		// used there and in addTab must match.
		mainTab.setOnCheckedChangeListener(this);
		MetricsService.setViewMargin(mainTab);
		tabhost = this.getTabHost();
		
		uneval = new Intent(this, BuyerOrderEvalActivity.class);
		// Both tabs use the same label string; only the icon, tag and target activity differ, and
		// the tag is what the radio buttons select by.
		tabhost.addTab(tabhost.newTabSpec("uneval").setIndicator(getResources().getString(R.string.menu_home), 
				getResources().getDrawable(R.drawable.user_myorder_recevier_normal)).setContent(uneval));

		iseval = new Intent(this, BuyerOrderIsEvalActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iseval").setIndicator(getResources().getString(R.string.menu_home), 
				getResources().getDrawable(R.drawable.user_myorder_ok_normal)).setContent(iseval));
		RadioButton buyer_order_eval_radio_button1 = (RadioButton)findViewById(R.id.buyer_order_eval_radio_button1);
		RadioButton buyer_order_eval_radio_button2 = (RadioButton)findViewById(R.id.buyer_order_eval_radio_button2);
		MetricsService.setViewWidthAndHeight(buyer_order_eval_radio_button1, true);
		MetricsService.setViewWidthAndHeight(buyer_order_eval_radio_button2, true);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Button 1 shows the tab tagged "uneval" and button 2 the tab tagged "iseval"; any other
		// id leaves the current tab as it is.
		switch (checkedId) {
		case R.id.buyer_order_eval_radio_button1:
			tabhost.setCurrentTabByTag("uneval");
			break;
		case R.id.buyer_order_eval_radio_button2:
			tabhost.setCurrentTabByTag("iseval");
			break;
		default:
			break;
		}
	}
}
