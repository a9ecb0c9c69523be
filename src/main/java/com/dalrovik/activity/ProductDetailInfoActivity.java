/*
 * Shows a product's detail HTML in a WebView, loaded from Constants.domain with the "prodid" extra
 * as the prodId query parameter.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrovik.R;
import com.dalrovik.utils.Constants;

/**
 * 商品详情-商品细节
 *
 */
public class ProductDetailInfoActivity extends Activity {
	private String prodId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail_infos);
		
		Intent intent = getIntent();
		prodId = intent.getStringExtra("prodid");
		WebView prodWebView = (WebView) findViewById(R.id.webview);
		// A wide viewport together with overview mode zooms the page out to fit the screen width.
		prodWebView.getSettings().setUseWideViewPort(true);
		prodWebView.getSettings().setLoadWithOverviewMode(true);
		
		prodWebView.loadUrl(Constants.domain+"/android/product/getProductInfoHtml.jhtml?prodId="+prodId);
	}
	
}
