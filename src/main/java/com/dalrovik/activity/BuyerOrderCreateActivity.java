/*
 * Builds the buyer's order confirmation screen from the extras it is started with, fetches order
 * totals and a default address from the server, and submits the order. onCreate reads the carried
 * state into fields: product string, pay type, remark, receiver fields, voucher list and voucher
 * amount. It sizes the views through MetricsService and wires row clicks that open the address,
 * voucher and product screens, packing that state back into extras. A worker thread posts to
 * boxtoorder.jhtml, fills the shared OrderCreateForm and posts UI updates through the main-thread
 * handler. Either submit button checks the receiver fields first. A second worker thread then
 * posts the order to insertorder.jhtml and, on a non-blank reply, opens the result screen.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.form.BuyerAddressForm;
import com.dalrovik.form.OrderCreateForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.NetworkService;
import com.dalrovik.service.ShopBusService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.LoginFilter;
import com.dalrovik.utils.StringUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 买家确认订单管理
 */
public class BuyerOrderCreateActivity extends Activity {
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the worker threads
	 * run on the UI thread.
	 */
	private Handler handler;
	/**
	 * Alias of this for the anonymous listeners and threads below, where a bare this would mean
	 * the inner object.
	 */
	private BuyerOrderCreateActivity boca = this;
	/**
	 * These three flags are read once in onCreate and used only to pick the startup toast.
	 */
	private boolean isNetworkConnected; // 网络
	private boolean isWifiConnected;
	private boolean isMobileConnected; // 手机
	private TableRow tr1;
	private EditText remarket;
	private AlertDialog payTypeDialog;
	private TextView paytypename;
	/**
	 * Stays empty unless a non-empty extra arrives, and is refreshed from the edit box before each
	 * navigation and each submit.
	 */
	private String remark = ""; // 订单备注
	private SharedPreferences sharedPreferences;
	private String buyerid;
	/**
	 * Sent as-is to both server calls and forwarded to the child screens; an empty value skips the
	 * totals request and blocks submission.
	 */
	private String prodstr; // 购物车产品信息
	/**
	 * Filled by the totals thread before it posts the runnables that read it, so all total rows
	 * show values from the same reply.
	 */
	private OrderCreateForm ocf = new OrderCreateForm(); // 详细订单信息
	/**
	 * "0" pairs with the 在线支付 label and "1" with 货到付款; any other value leaves the dialog with no
	 * button pre-checked.
	 */
	private String paytype = "0"; // 支付方式
	/**
	 * Like phone, addrdetail, email and postcode, this starts empty and is set from extras or from
	 * the server's default address; submit refuses a blank recever, phone or addrdetail.
	 */
	private String recever = ""; // 收件人
	private String phone = "";
	private String addrdetail = "";
	private String email = "";
	private String postcode = "";
	private TextView tr1tv1, tr1tv2, tr1tv3;
	private TextView tr6tv2, tr7tv2, tr8tv2, tr9tv2, tr10tv2;
	/**
	 * Bundle.getDouble yields 0.0 when the extra is missing, so with no voucher nothing is
	 * deducted from the total.
	 */
	private double tokenreduamt = 0.00; // 代金券总金额
	/**
	 * Raw voucher list, forwarded unchanged to child screens and parsed in onCreate into
	 * tokenidstr and mbtokenidstr.
	 */
	private String tokenstr = ""; // 代金券信息集合
	/**
	 * Built as "id," per ordinary voucher, then the trailing comma is removed once parsing ends.
	 */
	private String tokenidstr = ""; // 代金券集合，最终提交版
	/**
	 * Holds a single id; if several items carry the 美宝卷 name, the last one parsed wins.
	 */
	private String mbtokenidstr = ""; // 美保通卷ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_ordercreate);
		handler = new Handler();
		LoginFilter.checkLogin(this); // 登陆判断

		isNetworkConnected = NetworkService
				.isNetworkConnected(getApplicationContext()); // 获取网络信息
		isWifiConnected = NetworkService.isWifiConnected(getApplicationContext());
		isMobileConnected = NetworkService.isMobileConnected(getApplicationContext());

		// The abnormal toast shows only when the mobile check passes but neither other check does;
		// when the mobile check fails, the closed toast shows whatever the Wi-Fi state.
		if (isMobileConnected) {
			if (!isNetworkConnected && !isWifiConnected) {
				Toast.makeText(boca, "您的手机网络连接异常", Toast.LENGTH_SHORT).show(); // 浮上提示信息
			}
		} else {
			Toast.makeText(boca, "您的手机网络连接已关闭", Toast.LENGTH_SHORT).show(); // 浮上提示信息
		}

		// An absent buyerid reads as empty, which later makes submission end with the failure
		// toast and no request.
		sharedPreferences = getSharedPreferences(Constants.userInfo, MODE_PRIVATE);
		buyerid = sharedPreferences.getString("buyerid", "");

		// getExtras is used without a null check, and prodstr is compared later with equals, so
		// this screen expects extras carrying prodstr.
		Bundle bundle = this.getIntent().getExtras();
		prodstr = bundle.getString("prodstr");

		// Each optional string extra replaces its default only when non-empty, so a missing or
		// empty extra leaves the field at "" or "0".
		String paytypestr = bundle.getString("paytype");
		if (paytypestr != null && !paytypestr.equals("")) {
			paytype = paytypestr;
		}
		String remarkstr = bundle.getString("remark");
		if (remarkstr != null && !remarkstr.equals("")) {
			remark = remarkstr;
		}

		String receverstr = bundle.getString("recever");
		if (receverstr != null && !receverstr.equals("")) {
			recever = receverstr;
		}

		String phonestr = bundle.getString("phone");
		if (phonestr != null && !phonestr.equals("")) {
			phone = phonestr;
		}

		String addrdetailstr = bundle.getString("addrdetail");
		if (addrdetailstr != null && !addrdetailstr.equals("")) {
			addrdetail = addrdetailstr;
		}

		String emailstr = bundle.getString("email");
		if (emailstr != null && !emailstr.equals("")) {
			email = emailstr;
		}

		String postcodestr = bundle.getString("postcode");
		if (postcodestr != null && !postcodestr.equals("")) {
			postcode = postcodestr;
		}

		tokenreduamt = bundle.getDouble("tokenreduamt");

		// Stored in tokenstr, not tokenidstr; tokenidstr is derived from it further down.
		String tokenidstrnew = bundle.getString("tokenidstr");
		if (tokenidstrnew != null && !tokenidstrnew.equals("")) {
			tokenstr = tokenidstrnew;
		}

		TableRow headtr = (TableRow) findViewById(R.id.ordercreate_header_id);
		MetricsService.setViewHeight(headtr);

		TextView headtv = (TextView) findViewById(R.id.ordercreate_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);

		TableRow tr10 = (TableRow) findViewById(R.id.ordercreate_tr10_id);
		MetricsService.setViewHeight(tr10);
		TextView tr10tv1 = (TextView) findViewById(R.id.ordercreate_tr10tv1_id);
		MetricsService.setViewMargin(tr10tv1);
		MetricsService.setTextSize(tr10tv1);
		tr10tv2 = (TextView) findViewById(R.id.ordercreate_tr10tv2_id);
		MetricsService.setViewMargin(tr10tv2);
		MetricsService.setTextSize(tr10tv2);

		tr1 = (TableRow) findViewById(R.id.ordercreate_tr1_id);
		LinearLayout tr1ll1 = (LinearLayout) findViewById(R.id.ordercreate_tr1ll1_id);
		MetricsService.setViewWidth(tr1ll1, true);

		TextView tr1line = (TextView) findViewById(R.id.ordercreate_tr1line_id);
		MetricsService.setViewWidth(tr1line);

		tr1tv1 = (TextView) findViewById(R.id.ordercreate_tr1tv1_id);
		MetricsService.setViewWidth(tr1tv1, true);
		MetricsService.setTextSize(tr1tv1);

		tr1tv2 = (TextView) findViewById(R.id.ordercreate_tr1tv2_id);
		MetricsService.setViewWidth(tr1tv2, true);
		MetricsService.setTextSize(tr1tv2);

		tr1tv3 = (TextView) findViewById(R.id.ordercreate_tr1tv3_id);
		MetricsService.setViewWidth(tr1tv3, true);
		MetricsService.setTextSize(tr1tv3);

		TextView tr1tv4 = (TextView) findViewById(R.id.ordercreate_tr1tv4_id);
		MetricsService.setViewWidth(tr1tv4, true);
		MetricsService.setTextSize(tr1tv4);

		ImageView tr1img1 = (ImageView) findViewById(R.id.ordercreate_tr1img1_id);
		MetricsService.setViewWidthAndHeight(tr1img1);

		TableRow tr2 = (TableRow) findViewById(R.id.ordercreate_tr2_id);
		MetricsService.setViewMargin(tr2);
		// A fresh dialog is built on each tap; the inflated view and radio group sit in fields of
		// this listener so the confirm handler can read them.
		tr2.setOnClickListener(new OnClickListener() {
			View paytypeview;
			RadioGroup rg;

			@Override
			public void onClick(View v) {
				payTypeDialog = new AlertDialog.Builder(boca).create();
				paytypeview = View.inflate(boca, R.layout.activity_buyer_ordercreate_paytype, null);

				TextView paytypetitle = (TextView) paytypeview.findViewById(R.id.ordercreate_paytype_edit_title_id);
				MetricsService.setTextSize(paytypetitle);
				MetricsService.setViewWidth(paytypetitle, true);

				TextView titleline = (TextView) paytypeview.findViewById(R.id.ordercreate_paytypeline_id);
				MetricsService.setViewWidth(titleline, true);

				rg = (RadioGroup) paytypeview.findViewById(R.id.ordercreate_paytype_edit_radioGroup1__id);
				MetricsService.setViewWidth(rg, true);

				RadioButton rb1 = (RadioButton) paytypeview.findViewById(R.id.ordercreate_paytype_radio0);
				MetricsService.setViewMargin(rb1);
				MetricsService.setTextSize(rb1);
				RadioButton rb2 = (RadioButton) paytypeview.findViewById(R.id.ordercreate_paytype_radio1);
				MetricsService.setViewMargin(rb2);
				MetricsService.setTextSize(rb2);

				// Pre-checks the button that matches the current paytype, so reopening the dialog
				// shows the last choice.
				if (paytype.equals("0")) {
					rb1.setChecked(true);
				} else if (paytype.equals("1")) {
					rb2.setChecked(true);
				}

				TableRow paytypetr2 = (TableRow) paytypeview.findViewById(R.id.ordercreate_paytype_tr2_id);
				MetricsService.setViewWidth(paytypetr2);

				ImageView iv = (ImageView) paytypeview.findViewById(R.id.ordercreate_paytype_bt_id);
				MetricsService.setViewWidthAndHeight(iv, true);

				iv.setOnClickListener(new OnClickListener() {// 设置监听确定响应事件

					@Override
					public void onClick(View v) {
						// 获取被选中的radiobutton
						RadioButton ckbt = (RadioButton) paytypeview.findViewById(rg.getCheckedRadioButtonId());
						// The choice comes from the checked button's label: 在线支付 gives "0" and
						// 货到付款 gives "1"; any other label changes the row text but leaves paytype
						// as it was.
						String str = ckbt.getText().toString();

						paytypename.setText("支付方式：" + str);
						if (str.equals("在线支付")) {
							paytype = "0";
						} else if (str.equals("货到付款")) {
							paytype = "1";
						}

						payTypeDialog.dismiss();
					}
				});

				ImageView cancel = (ImageView) paytypeview.findViewById(R.id.ordercreate_paytype_cancelbt_id);
				MetricsService.setViewWidthAndHeight(cancel, true);

				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						payTypeDialog.dismiss();
					}
				});

				payTypeDialog.setView(paytypeview);
				payTypeDialog.show();
			}
		});

		LinearLayout tr2ll1 = (LinearLayout) findViewById(R.id.ordercreate_tr2ll1_id);
		MetricsService.setViewWidth(tr2ll1, true);

		TextView tr2line = (TextView) findViewById(R.id.ordercreate_tr2line_id);
		MetricsService.setViewWidth(tr2line);

		paytypename = (TextView) findViewById(R.id.ordercreate_tr2_paytype_name_id);
		// The initial row text follows paytype from the extras; for example, an incoming "1" shows
		// 货到付款.
		if (paytype.equals("0")) {
			paytypename.setText("支付方式：在线支付");
		} else if (paytype.equals("1")) {
			paytypename.setText("支付方式：货到付款");
		}

		MetricsService.setViewMargin(paytypename);
		MetricsService.setTextSize(paytypename);

		TextView tr2tv1 = (TextView) findViewById(R.id.ordercreate_tr2tv1_id);
		MetricsService.setViewWidth(tr2tv1, true);
		MetricsService.setTextSize(tr2tv1);

		ImageView tr2img1 = (ImageView) findViewById(R.id.ordercreate_tr2img1_id);
		MetricsService.setViewWidthAndHeight(tr2img1);

		TableRow tr3 = (TableRow) findViewById(R.id.ordercreate_tr3_id);
		MetricsService.setViewMargin(tr3);
		// Forwards the whole current state, including the remark typed so far, because onCreate
		// rebuilds this screen only from extras.
		tr3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(boca, BuyerOrderCreateTokenActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("prodstr", prodstr);
				bundle.putString("paytype", paytype);
				remark = remarket.getText().toString();
				bundle.putString("remark", remark);
				bundle.putString("recever", recever);
				bundle.putString("phone", phone);
				bundle.putString("addrdetail", addrdetail);
				bundle.putString("email", email);
				bundle.putString("postcode", postcode);
				bundle.putString("tokenidstr", tokenstr); 
				bundle.putDouble("tokenreduamt", tokenreduamt);

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
				boca.startActivity(intent);
			}
		});

		LinearLayout tr3ll1 = (LinearLayout) findViewById(R.id.ordercreate_tr3ll1_id);
		MetricsService.setViewWidth(tr3ll1, true);

		TextView tr3tv1 = (TextView) findViewById(R.id.ordercreate_tr3tv1_id);
		MetricsService.setViewWidth(tr3tv1, true);
		MetricsService.setTextSize(tr3tv1);

		TextView tr3line = (TextView) findViewById(R.id.ordercreate_tr3line_id);
		MetricsService.setViewWidth(tr3line);

		LinearLayout tr3ll2 = (LinearLayout) findViewById(R.id.ordercreate_tr3ll2_id);
		TextView tr3tknull = (TextView) findViewById(R.id.ordercreate_tr3_tokennull_id);
		MetricsService.setViewMargin(tr3tknull);
		MetricsService.setTextSize(tr3tknull);
		// Each comma-separated item has the form id_name-amount. For "31_代金券-10,32_美宝卷-5",
		// tokenidstr becomes "31,", mbtokenidstr becomes "32", and two rows reading 代金券：10 and
		// 美宝卷：5 are added.
		if (tokenstr != null && !tokenstr.equals("")) {
			tr3tknull.setVisibility(View.GONE);
			String[] tkstr = tokenstr.split(",");
			for (int i = 0; i < tkstr.length; i++) {
				String[] tokenstritem = tkstr[i].split("_");
				String tokenid = tokenstritem[0];
				
				String[] tokeninfo = tokenstritem[1].split("-");
				String tokenname = tokeninfo[0];
				
				if(tokenname.equals("美宝卷")){
					mbtokenidstr = tokenid ; // 美保通卷ID
				}else{
					tokenidstr += tokenid + ","; // 代金券集合，最终提交版
				}
				String tokenamt = tokeninfo[1];
				TextView tv = new TextView(boca);
				tv.setTextSize(20);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 5, 0, 5);
				tv.setLayoutParams(lp);
				tv.setText(tokenname + "：" + tokenamt);
				MetricsService.setTextSize(tv);
				MetricsService.setViewMargin(tv);
				tr3ll2.addView(tv);
			}
		}

		ImageView tr3img1 = (ImageView) findViewById(R.id.ordercreate_tr3img1_id);
		MetricsService.setViewWidthAndHeight(tr3img1);

		TableRow tr4 = (TableRow) findViewById(R.id.ordercreate_tr4_id);
		MetricsService.setViewMargin(tr4);
		// Only prodstr is forwarded to the product list; the other state is not sent.
		tr4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(boca, BuyerOrderCreateProdlistActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("prodstr", prodstr);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
				boca.startActivity(intent);
			}
		});

		TextView tr4tv1 = (TextView) findViewById(R.id.ordercreate_tr4tv1_id);
		MetricsService.setViewWidth(tr4tv1, true);
		MetricsService.setTextSize(tr4tv1);

		ImageView tr4img1 = (ImageView) findViewById(R.id.ordercreate_tr4img1_id);
		MetricsService.setViewWidthAndHeight(tr4img1);

		TableRow tr5 = (TableRow) findViewById(R.id.ordercreate_tr5_id);
		MetricsService.setViewMargin(tr5);

		TextView tr5tv1 = (TextView) findViewById(R.id.ordercreate_tr5tv1_id);
		MetricsService.setViewWidth(tr5tv1, true);
		MetricsService.setTextSize(tr5tv1);

		LinearLayout tr5ll1 = (LinearLayout) findViewById(R.id.ordercreate_tr5ll1_id);
		MetricsService.setViewMargin(tr5ll1);

		remarket = (EditText) findViewById(R.id.ordercreate_tr5et1_id);
		MetricsService.setViewWidthAndHeight(remarket);
		MetricsService.setTextSize(remarket);

		// Puts back the note that came in through the extras.
		if (!remark.equals("")) {
			remarket.setText(remark);
		}

		TableRow tr6 = (TableRow) findViewById(R.id.ordercreate_tr6_id);
		MetricsService.setViewMargin(tr6);

		TextView tr6tv1 = (TextView) findViewById(R.id.ordercreate_tr6tv1_id);
		MetricsService.setViewMargin(tr6tv1);
		MetricsService.setTextSize(tr6tv1);
		tr6tv2 = (TextView) findViewById(R.id.ordercreate_tr6tv2_id);
		MetricsService.setTextSize(tr6tv2);

		TableRow tr7 = (TableRow) findViewById(R.id.ordercreate_tr7_id);
		MetricsService.setViewMargin(tr7);

		TextView tr7tv1 = (TextView) findViewById(R.id.ordercreate_tr7tv1_id);
		MetricsService.setViewMargin(tr7tv1);
		MetricsService.setTextSize(tr7tv1);
		tr7tv2 = (TextView) findViewById(R.id.ordercreate_tr7tv2_id);
		MetricsService.setTextSize(tr7tv2);

		TableRow tr8 = (TableRow) findViewById(R.id.ordercreate_tr8_id);
		MetricsService.setViewMargin(tr8);

		TextView tr8tv1 = (TextView) findViewById(R.id.ordercreate_tr8tv1_id);
		MetricsService.setViewMargin(tr8tv1);
		MetricsService.setTextSize(tr8tv1);
		tr8tv2 = (TextView) findViewById(R.id.ordercreate_tr8tv2_id);
		MetricsService.setTextSize(tr8tv2);

		TableRow tr9 = (TableRow) findViewById(R.id.ordercreate_tr9_id);
		MetricsService.setViewMargin(tr9);

		TextView tr9tv1 = (TextView) findViewById(R.id.ordercreate_tr9tv1_id);
		MetricsService.setViewMargin(tr9tv1);
		MetricsService.setTextSize(tr9tv1);
		tr9tv2 = (TextView) findViewById(R.id.ordercreate_tr9tv2_id);
		MetricsService.setTextSize(tr9tv2);

		// Default receiver-row action until the totals reply replaces it: it opens the add-address
		// screen and, unlike the voucher row, forwards no recever, phone, addrdetail, email or
		// postcode.
		tr1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(boca, BuyerOrderCreateAddressAddActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("prodstr", prodstr);
				bundle.putString("paytype", paytype);
				remark = remarket.getText().toString();
				bundle.putString("remark", remark);
				bundle.putString("tokenidstr", tokenstr); 
				bundle.putDouble("tokenreduamt", tokenreduamt);

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
				boca.startActivity(intent);
			}
		});

		// The prompt shows until the server reply below brings an address; addrdetail keeps the
		// one passed in.
		tr1tv1.setText("请创建您的收货人信息");
		tr1tv2.setVisibility(View.GONE);
		tr1tv3.setVisibility(View.GONE);

		// 产品信息列表查询
		if (!prodstr.equals("")) { // 有产品才获取详细订单信息
			new Thread() {
				@Override
				public void run() {
					// This prepares a Looper on this worker thread. It is quit at the end, so the
					// thread ends once the request is done.
					Looper.prepare();
					// userid and prodstr are appended to the query string without URL encoding.
					String url = Constants.domain + "/android/buyer/order/boxtoorder.jhtml" + "?userid=" + buyerid + "&prodstr=" + prodstr;
					try {
						String result = HttpUtils.getHttpContent(url, "POST");
						// On an empty reply the thread returns at once. The totals and the
						// receiver row keep their initial state.
						if (result.equals("")) {
							interrupt();
							return;
						}
						// A missing key makes the JSONObject getters throw; the catch below only
						// prints the trace, so the screen keeps its initial totals.
						JSONObject jsonobj = new JSONObject(result);
						int totalqty = jsonobj.getInt("totalqty");
						double prodtotalamt = jsonobj.getDouble("prodtotalamt");
						double logisamt = jsonobj.getDouble("logisamt");
						double reduamt = jsonobj.getDouble("reduamt");
						double totalamt = jsonobj.getDouble("totalamt");
						String addrdetailvalue = jsonobj.getString("addrdetail");
						String recevervalue = jsonobj.getString("recever");
						String phonevalue = jsonobj.getString("phone");

						ocf.setLogisamt(logisamt);
						ocf.setProdtotalamt(prodtotalamt);
						// Folds the voucher amount in: with reduamt 5.00, totalamt 100.00 and
						// tokenreduamt 20.00, the discount row shows 25.00 and the payable total
						// 80.00.
						ocf.setReduamt(tokenreduamt + reduamt); // 总优惠金额在这里加上代金券的优惠金额
						ocf.setTotalamt(totalamt - tokenreduamt); // 第一次进入页面，用店内优惠后的价格减去代金券优惠金额等于需要支付到总价
						ocf.setTotalqty(totalqty);
						ocf.setAddrdetail(addrdetailvalue);
						ocf.setRecever(recevervalue);
						ocf.setPhone(phonevalue);

						// A non-empty server address means an address already exists, so the
						// receiver row now opens the address list instead of the add screen.
						if (addrdetailvalue != null && !addrdetailvalue.equals("")) {
							tr1.setOnClickListener(new OnClickListener() { // 设置收货人点击事件
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(boca, BuyerOrderCreateAddressListActivity.class);

									Bundle bundle = new Bundle();
									bundle.putString("prodstr", prodstr);
									bundle.putString("paytype", paytype);
									remark = remarket.getText().toString();
									bundle.putString("remark", remark);
									bundle.putString("tokenidstr", tokenstr); 
									bundle.putDouble("tokenreduamt", tokenreduamt);

									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
									boca.startActivity(intent);
								}
							});

							Runnable runnableUi = new Runnable() {// 更新界面
								@Override
								public void run() {
									tr1tv2.setVisibility(View.VISIBLE);
									tr1tv3.setVisibility(View.VISIBLE);
									tr6tv2.setText(" x" + ocf.getTotalqty());
									tr7tv2.setText("￥" + String.format("%.2f", ocf.getProdtotalamt()));
									tr8tv2.setText("￥" + String.format("%.2f", ocf.getLogisamt()));
									tr9tv2.setText("￥" + String.format("%.2f", ocf.getReduamt()));
									tr10tv2.setText("￥" + String.format("%.2f", ocf.getTotalamt()));

									// An empty recever means no receiver came in the extras, so
									// the server's address is shown and copied into the fields
									// submit checks; otherwise the receiver from the extras is
									// shown instead.
									if (recever.equals("")) {
										tr1tv1.setText(StringUtils.ToDBC(ocf.getAddrdetail()));
										tr1tv2.setText(ocf.getRecever());
										tr1tv3.setText(ocf.getPhone());
										
										recever=ocf.getRecever();
										phone=ocf.getPhone();
										addrdetail=ocf.getAddrdetail();
									} else {
										tr1tv1.setText(StringUtils.ToDBC(addrdetail));
										tr1tv2.setText(recever);
										tr1tv3.setText(phone);
									}
								}
							};
							// Runs the view updates on the main thread, after ocf has been filled
							// above.
							handler.post(runnableUi);
						} else {
							// With no address yet the totals are still shown; the receiver row
							// keeps its prompt.
							handler.post(new Runnable() {// 更新界面
								@Override
								public void run() {
									tr6tv2.setText(" x" + ocf.getTotalqty());
									tr7tv2.setText("￥" + String.format("%.2f", ocf.getProdtotalamt()));
									tr8tv2.setText("￥" + String.format("%.2f", ocf.getLogisamt()));
									tr9tv2.setText("￥" + String.format("%.2f", ocf.getReduamt()));
									tr10tv2.setText("￥" + String.format("%.2f", ocf.getTotalamt()));
								}
							});
							// 界面参数点击切换
							tr1.setOnClickListener(new OnClickListener() { // 设置收货人点击事件
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(boca, BuyerOrderCreateAddressAddActivity.class);

									Bundle bundle = new Bundle();
									bundle.putString("prodstr", prodstr);
									bundle.putString("paytype", paytype);
									remark = remarket.getText().toString();
									bundle.putString("remark", remark);
									bundle.putString("tokenidstr", tokenstr); 
									bundle.putDouble("tokenreduamt", tokenreduamt);

									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
									boca.startActivity(intent);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after success or after a caught exception, but not on the
					// empty-reply return above.
					Looper.myLooper().quit();
				}
			}.start();
		}
		
		// Runs right after the thread starts, not inside it; the loop above has already built
		// tokenidstr, so "31,15," becomes "31,15" before any submit tap reads it.
		if(!tokenidstr.equals("")){
			tokenidstr = tokenidstr.substring(0, tokenidstr.length() - 1);
		}

		ImageView addbt = (ImageView) findViewById(R.id.ordercreate_addbt_id);
		MetricsService.setViewWidthAndHeight(addbt, true);
		// Copies the receiver fields into a form, serialises it with Gson and posts the order on a
		// worker thread; the bottom button below repeats the same flow.
		addbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyerAddressForm baf = new BuyerAddressForm();
				baf.setAddrDetail(addrdetail);
				baf.setEmail(email);
				baf.setPhone(phone);
				baf.setPostcode(postcode);
				baf.setReceiver(recever);

				// 判断收货人信息是否有填写
				if (recever.trim().equals("") || phone.trim().equals("") || addrdetail.trim().equals("")) {
					Toast.makeText(boca, "收货人信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 地址信息封装成地址json串
					Gson gson = new Gson();
					final String addrstr = gson.toJson(baf);

					// Both values go into the request; if either is empty, the generic failure
					// toast shows and no request is made.
					if (!buyerid.equals("") && !prodstr.equals("") ) {
						// 确定提交创建订单
						new Thread() {
							@Override
							public void run() {
								// Preparing a Looper lets Toast.makeText be called on this worker
								// thread in the failure branches.
								Looper.prepare();
								// Read again here so the submitted note is the text in the box at
								// tap time.
								remark = remarket.getText().toString();

								Map<String, String> map = new HashMap<String, String>();
								map.put("prodstr", prodstr);
								try {
									// The address JSON and the remark are URL-encoded as UTF-8,
									// while tokenids, mbtokenidstr and paytype go as they are.
									map.put("addrstr", URLEncoder.encode(addrstr, "utf-8"));
									map.put("remark", URLEncoder.encode(remark, "utf-8"));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								map.put("tokenids",tokenidstr); // 代金券集合，最终提交版
								map.put("mbtokenidstr", mbtokenidstr); // 美保通卷ID
								map.put("paytype", paytype);

								String url = Constants.domain + "/android/buyer/order/insertorder.jhtml" + "?userid=" + buyerid;
								try {
									String result = HttpUtils.getHttpContent(url, "POST", map, boca);
									// Any non-blank reply is taken as the new order id; a null or
									// blank reply shows the failure toast and clearShopBus is not
									// called.
									if (result != null && !result.trim().equals("")) {
										String orderid = result;

										Intent intent = new Intent();
										intent.setClass(boca, BuyerOrderCreateResultActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("orderid", orderid);
										bundle.putString("paytype", paytype);

										// Passes the displayed text with its currency sign, for
										// example "￥80.00", rather than the number held in ocf.
										String totalamt = tr10tv2.getText().toString();// 提交订单的总金额
										bundle.putString("totalamt", totalamt);
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
										
										// Called only once an order id has arrived, and before the
										// result screen starts.
										ShopBusService.clearShopBus(boca);
										
										boca.startActivity(intent);
									} else {
										Toast.makeText(boca, "获取订单信息失败", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(boca, "获取订单信息失败", Toast.LENGTH_SHORT).show();
								}
								Looper.myLooper().quit();
							}
						}.start();
					} else {
						Toast.makeText(boca, "获取订单信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ImageView bottomaddbt = (ImageView) findViewById(R.id.ordercreate_submitbt_id);
		MetricsService.setViewWidthAndHeight(bottomaddbt, true);
		// Same submission as the top button, with one more check that the Gson output is non-blank
		// before the thread starts.
		bottomaddbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyerAddressForm baf = new BuyerAddressForm();
				baf.setAddrDetail(addrdetail);
				baf.setEmail(email);
				baf.setPhone(phone);
				baf.setPostcode(postcode);
				baf.setReceiver(recever);

				// 判断收货人信息是否有填写
				if (recever.trim().equals("") || phone.trim().equals("") || addrdetail.trim().equals("")) {
					Toast.makeText(boca, "收货人信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 地址信息封装成地址json串
					Gson gson = new Gson();
					final String addrstr = gson.toJson(baf);

					if (!buyerid.equals("") && !prodstr.equals("")) {
						// 确定提交创建订单
						if (addrstr.trim().equals("")) {
							Toast.makeText(boca, "收货人信息不能为空", Toast.LENGTH_SHORT).show();
						} else {
							new Thread() {
								@Override
								public void run() {
									Looper.prepare();

									remark = remarket.getText().toString();
									Map<String, String> map = new HashMap<String, String>();
									map.put("prodstr", prodstr);
									try {
										map.put("addrstr", URLEncoder.encode(addrstr, "utf-8"));
										map.put("remark", URLEncoder.encode(remark, "utf-8"));
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									map.put("tokenids", tokenidstr); // 代金券集合，最终提交版
									map.put("mbtokenidstr", mbtokenidstr); // 美保通卷ID
									map.put("paytype", paytype);

									String url = Constants.domain + "/android/buyer/order/insertorder.jhtml" + "?userid=" + buyerid;
									try {
										String result = HttpUtils.getHttpContent(url, "POST", map, boca);
										if (result != null && !result.trim().equals("")) {
											String orderid = result;

											Intent intent = new Intent();
											intent.setClass(boca, BuyerOrderCreateResultActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("orderid", orderid);
											bundle.putString("paytype", paytype);

											String totalamt = tr10tv2.getText().toString();// 提交订单的总金额
											bundle.putString("totalamt", totalamt);
											intent.putExtras(bundle);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 回到前面的的活动实体
											
											ShopBusService.clearShopBus(boca);
											
											boca.startActivity(intent);
										} else {
											Toast.makeText(boca, "获取订单信息失败", Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(boca, "获取订单信息失败", Toast.LENGTH_SHORT).show();
									}
									Looper.myLooper().quit();
								}
							}.start();
						}
					} else {
						Toast.makeText(boca, "获取订单信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ImageView backbt = (ImageView) findViewById(R.id.ordercreate_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen without submitting and without setting a result.
				finish();
			}
		});
	}
}
