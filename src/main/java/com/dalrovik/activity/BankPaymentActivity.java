/*
 * Shows a payment page inside the app. The activity takes the address from the data of the Intent
 * that launched it and loads it in a full-screen WebView with JavaScript turned on.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrovik.R;

/**
 * 银行卡支付页面
 * 显示BankSavingCardActivity传入的支付页面（intent的data）
 */
public class BankPaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_payment);

		WebView payWebView = (WebView) findViewById(R.id.bank_payment_webview);
		payWebView.getSettings().setJavaScriptEnabled(true);
		// 支付页面内的跳转仍在本页面打开，不交给浏览器
		payWebView.setWebViewClient(new WebViewClient());

		// With no data Uri nothing is loaded, and the WebView stays blank.
		Uri payUri = getIntent().getData();
		if (payUri != null) {
			payWebView.loadUrl(payUri.toString());
		}
	}
}
