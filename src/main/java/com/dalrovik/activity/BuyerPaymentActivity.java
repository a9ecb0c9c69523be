/*
 * Shows an order's number and amount, lets the buyer pick a payment way, and reacts to the payment
 * outcome. onCreate reads orderId and orderAmt from the starting intent into fields that
 * bankOnclick later uses. The bank-card choice fetches a transaction number from PaymentService
 * synchronously inside the click handler. It then hands that number to the UnionPay plugin through
 * doStartUnionPayPlugin, keeping bar visible until a result or a failure. The savings-card choice
 * passes the same two extras on to BankSavingCardActivity. The plugin's answer arrives in
 * onActivityResult, which hides bar and either opens BuyerOrderActivity or shows a result dialog.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.PaymentService;
import com.unionpay.UPPayAssistEx;

public class BuyerPaymentActivity extends Activity{
    /**
     * Return codes of UPPayAssistEx.startPay as tested in doStartUnionPayPlugin; only the upgrade
     * and not-installed codes are acted on, and any other value leaves the plugin in charge.
     */
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    private String orderId;
    private double orderAmt;
    private ProgressBar bar;
	/**
	 * Mode string passed unchanged to startPay with every transaction number.
	 */
	private String mMode="00";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_payment);

	    Intent intent=getIntent();
        orderId = intent.getStringExtra("orderId");
        // A missing extra leaves the amount at 0.0; it is shown by plain string concatenation, so
        // 12.5 reads as 12.5 and 10 reads as 10.0.
        orderAmt = intent.getDoubleExtra("orderAmt",0.00);
        
        TextView payment_order_num = (TextView) findViewById(R.id.payment_order_num);
        TextView payment_order_amount = (TextView) findViewById(R.id.payment_order_amount);
        
        payment_order_num.setText("订单编号："+orderId);
        payment_order_amount.setText("订单金额："+orderAmt);

		
		LinearLayout paymentHeaderLayout = (LinearLayout) findViewById(R.id.paymentHeaderLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		TextView payment_title = (TextView) findViewById(R.id.payment_title);
		MetricsService.setViewHeight(paymentHeaderLayout,false);
		MetricsService.setViewWidthAndHeight(goback,false);
		MetricsService.setTextSize(payment_title,true,false,true);
		
		
		TextView payment_info = (TextView) findViewById(R.id.payment_info);
		TextView line1 = (TextView) findViewById(R.id.line1);
		TextView line2 = (TextView)findViewById(R.id.line2);
		TextView line3 = (TextView)findViewById(R.id.line3);
		TextView payment_other = (TextView)findViewById(R.id.payment_other);
		RadioButton payment_bank_yinlian = (RadioButton)findViewById(R.id.payment_bank_yinlian);
		RadioButton payment_bank_cuxuka = (RadioButton)findViewById(R.id.payment_bank_cuxuka);
		
		MetricsService.setTextSize(payment_info,true);
		MetricsService.setViewMargin(line1);
		MetricsService.setTextSize(payment_order_num,true);
		MetricsService.setTextSize(payment_order_amount,true);
		MetricsService.setViewMargin(line2);
		MetricsService.setViewHeight(line3,false);
		MetricsService.setTextSize(payment_other,true);
		MetricsService.setTextSize(payment_bank_yinlian,false);
		MetricsService.setTextSize(payment_bank_cuxuka,false);
		
		// Kept as a field so bankOnclick and onActivityResult can show and hide it.
		bar = (ProgressBar) findViewById(R.id.bankProgressBar);
	}
	
	/**
	 * Click handler shared by both payment radio buttons; it relies on onCreate having filled
	 * orderId, which must be non-null here because indexOf is called on it.
	 */
	public void bankOnclick(View v){
		switch(v.getId()){
			case R.id.payment_bank_yinlian:
				bar.setVisibility(View.VISIBLE);
				try{
					String tn=null;
					// An orderId containing a comma is sent through getUnionPayTN2, any other
					// through getUnionPayTN; both receive the same id and amount.
					if(orderId.indexOf(",")==-1){
						tn=PaymentService.getUnionPayTN(orderId,orderAmt);
					}else{
						tn=PaymentService.getUnionPayTN2(orderId,orderAmt);
					}
					Log.i("DFMB","tn="+tn);
				
					// Only a transaction number of exactly 21 characters starts the plugin; any
					// other length, or a null tn whose length() throws into the catch below, ends
					// in the same toast with bar hidden.
					if(tn.length()==21){
						doStartUnionPayPlugin(this,tn,mMode);
					}else{
						Toast.makeText(getApplicationContext(), "提交信息数据有误或者网络连接失败，请联系星禾客服人员协助解决！", Toast.LENGTH_LONG).show();	
						bar.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "提交信息数据有误或者网络连接失败，请联系星禾客服人员协助解决！", Toast.LENGTH_LONG).show();
					bar.setVisibility(View.GONE);
				}
				break;
			case R.id.payment_bank_cuxuka:
				// Hands on the same order id and amount under the same extra keys this activity
				// read.
				Intent saveCardIntent=new Intent(this,BankSavingCardActivity.class);
				saveCardIntent.putExtra("orderId", orderId);
				saveCardIntent.putExtra("orderAmt", orderAmt);
				startActivity(saveCardIntent);
				
				break;
			default:
				;
		}
	}
	
	public void imageViewClick(View v){
		switch(v.getId()){
			case R.id.goback:
				this.finish();
				break;
			default:
				;
		}
	}
	
	/**
	 * Starts payment on this activity; when startPay reports the plugin missing or outdated, it
	 * asks whether to install it. On a 0 result the plugin takes over and its answer comes back
	 * through onActivityResult.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // Status : 2---plugin need upgrade , -1----plugin not installed , 0----plugin installed and ready
        int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            Log.e("DFMB", " plugin not found or need upgrade!!!");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Names the outer activity explicitly, since this inside
										// the listener refers to the listener.
										UPPayAssistEx.installUPPayPlugin(BuyerPaymentActivity.this);
										dialog.dismiss();
										}
									});
									
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								});
			builder.create().show();

            
        }
		
    }

	/**
	 * A null intent returns early and leaves bar visible.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        bar.setVisibility(View.GONE);
        String msg = "";
        /*
        * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        // Maps the plugin's pay_result to a message; any other value leaves msg empty, so the
        // dialog below shows no text.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        // Success goes straight to BuyerOrderActivity with no dialog and without finishing this
        // screen.
        if(str.equalsIgnoreCase("success")){
        	Intent orderIntent = new Intent(this,BuyerOrderActivity.class);;
			startActivity(orderIntent);
        }else{
			AlertDialog.Builder builder = new AlertDialog.Builder(BuyerPaymentActivity.this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										}
									});
									
			
			builder.create().show();
			return;
        }
	}
}
