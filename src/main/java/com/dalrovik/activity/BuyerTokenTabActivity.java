/*
 * Hosts two child screens as tabs, BuyerMbTokenActivity and BuyerDpTokenActivity, and switches
 * between them from a radio group rather than the tab widget. onCreate calls
 * LoginFilter.checkLogin first, then sizes the header and buttons through MetricsService. It adds
 * the tabs under the tags mbtoken and shoptoken. onCheckedChanged selects a tab by those same
 * tags, so the two places must stay in step.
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

public class BuyerTokenTabActivity extends TabActivity implements android.widget.RadioGroup.OnCheckedChangeListener{
	private Intent mbtoken; 
	private Intent shoptoken; 
	private RadioGroup mainTab;
	private TabHost tabhost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_token_tab);
		
		LoginFilter.checkLogin(this);
		TableRow headtr = (TableRow) this.findViewById(R.id.token_header_id);
		MetricsService.setViewHeight(headtr);
		
		TextView headtv = (TextView) this.findViewById(R.id.token_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		ImageView backbt = (ImageView)findViewById(R.id.token_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt,true);
		backbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mainTab = (RadioGroup)findViewById(R.id.buyer_token_tabradio_id);
		// The activity itself is the listener, through onCheckedChanged.
		mainTab.setOnCheckedChangeListener(this);
		MetricsService.setViewMargin(mainTab);
		
		tabhost = this.getTabHost();
		
		mbtoken=new Intent(this,BuyerMbTokenActivity.class);
		// The first tab added is the one shown until a radio button changes it; both tabs use the
		// same indicator text and differ only in icon.
		tabhost.addTab(tabhost.newTabSpec("mbtoken").setIndicator(getResources().getString(R.string.menu_home), getResources().getDrawable(R.drawable.user_myorder_recevier_normal)).setContent(mbtoken));   

		shoptoken=new Intent(this,BuyerDpTokenActivity.class);
		tabhost.addTab(tabhost.newTabSpec("shoptoken").setIndicator(getResources().getString(R.string.menu_home), getResources().getDrawable(R.drawable.user_myorder_ok_normal)).setContent(shoptoken));   
		
		RadioButton buyer_token_radio_button1=(RadioButton) findViewById(R.id.buyer_token_radio_button1);
		RadioButton buyer_token_radio_button2=(RadioButton) findViewById(R.id.buyer_token_radio_button2);
		
		MetricsService.setViewWidthAndHeight(buyer_token_radio_button1,true);
		MetricsService.setViewWidthAndHeight(buyer_token_radio_button2,true);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Checked ids other than the two buttons leave the current tab as it is.
		switch(checkedId){
			case R.id.buyer_token_radio_button1:
				tabhost.setCurrentTabByTag("mbtoken");
				break;
			case R.id.buyer_token_radio_button2:
				tabhost.setCurrentTabByTag("shoptoken");				
				break;
		}
	}
}
