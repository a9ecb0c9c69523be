/*
 * Offers a bank card payment choice for one or more orders. onCreate reads orderId and orderAmt
 * from the starting intent. Clicking the bank row builds a payment page URL from these values and
 * opens it in BankPaymentActivity, and the back image closes the screen.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;

/**
 * 招行一卡通一网通卡支付
 * 
 */
public class BankSavingCardActivity extends Activity
{
	private String orderId;
	private double orderAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_saving_card);
		Intent intent = super.getIntent();
		orderId = intent.getStringExtra("orderId");
		// A missing amount becomes 0.0, which still goes into the URL as "orderAmt=0.0".
		orderAmt = intent.getDoubleExtra("orderAmt", 0.0D);

		LinearLayout paymentHeaderLayout = (LinearLayout) findViewById(R.id.paymentHeaderLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		TextView payment_title = (TextView) findViewById(R.id.payment_title);
		MetricsService.setViewHeight(paymentHeaderLayout, false);
		MetricsService.setViewWidthAndHeight(goback, false);
		MetricsService.setTextSize(payment_title, true, false, true);
	}

	public void tableRowOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bank_cmb:
				try
				{
					String url = "";
					// A comma in orderId marks several orders paid together: "101" goes to cmb.jsp
					// and "101,102" goes to cmb2.jsp. A null orderId throws here, and the catch
					// below only prints the trace.
					if (orderId.indexOf(",") == -1)
					{
						url = Constants.domain + "/android/cmb.jsp?orderId=" + orderId + "&orderAmt=" + orderAmt;
					} else
					{
						// 合并支付
						url = Constants.domain + "/android/cmb2.jsp?orderId=" + orderId + "&orderAmt=" + orderAmt;
					}

					// parseUri puts the URL into the intent's data; setClass then sends that
					// intent to BankPaymentActivity rather than to any app that handles the URL.
					Intent intent = Intent.parseUri(url, 0);

					intent.setClass(this, BankPaymentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}

	public void imageViewClick(View v)
	{
		switch (v.getId())
		{
			case R.id.goback:
				finish();
				break;
		}
	}
}
