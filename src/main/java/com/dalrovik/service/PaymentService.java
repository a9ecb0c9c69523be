/*
 * Asks the server for a UnionPay transaction number for an order and returns it as a string. Each
 * public method builds a GET URL from Constants.domain, the order id and the amount in whole
 * cents, then runs it on a new GetUnionPayTN task.
 */
package com.dalrovik.service;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;

import java.util.concurrent.ExecutionException;

/**
 * 支付业务Service
 *
 */
public class PaymentService {
	/**
	 * 获取银联支付流水号
	 *
	 * @param orderId
	 * @param orderAmt
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static String getUnionPayTN(String orderId ,double orderAmt) throws InterruptedException, ExecutionException{
		// Rounding instead of casting absorbs floating-point error: 19.99*100 is
		// 1998.9999999999998, which Math.round turns into 1999.
		String orderAmt2 = String.valueOf(Math.round(orderAmt*100)); //银联交易金额以分为单位
		Log.i("DFMB","orderId="+orderId+",amtStr2="+orderAmt2);
		String url = Constants.domain+"/android/payment/getUnionPayTN.jhtml?orderId="+orderId+"&orderAmt="+orderAmt2;
		GetUnionPayTN getUnionPayTN = new GetUnionPayTN();
		// get() blocks the calling thread until the request finishes. An AsyncTask can run only
		// once, hence a new instance per call.
		String tn = getUnionPayTN.execute(url).get();
		return tn;
	}
	
	private static class GetUnionPayTN extends AsyncTask<String, String, String>{
		/**
		 * Stays empty if the request throws, so callers get "" rather than an exception.
		 */
		String tn = "";
		
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			try {
				tn = HttpUtils.getHttpContent(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tn;
		}
		
	}


	public static String getUnionPayTN2(String orderId ,double orderAmt) throws InterruptedException, ExecutionException{
		String orderAmt2 = String.valueOf(Math.round(orderAmt*100)); //银联交易金额以分为单位
		Log.i("DFMB","orderId="+orderId+",amtStr2="+orderAmt2);
		// Same as getUnionPayTN except for the paymentTwo path.
		String url = Constants.domain+"/android/paymentTwo/getUnionPayTN.jhtml?orderId="+orderId+"&orderAmt="+orderAmt2;
		GetUnionPayTN getUnionPayTN = new GetUnionPayTN();
		String tn = getUnionPayTN.execute(url).get();
		return tn;
	}

	
}
