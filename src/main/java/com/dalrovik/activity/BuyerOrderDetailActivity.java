/*
 * Shows one buyer order's details. onCreate lays out the header and back button, reads the order
 * id from the launching intent, and starts a worker thread that fetches the order as JSON over
 * HTTP and parses it into the shared odf and a product list. That thread then posts two runnables
 * to a handler made on the main thread. The first shows the pay, confirm-receipt and evaluate
 * buttons by order status and builds the product adapter. The second fills the text views and the
 * product list from odf. The handler runs posts in the order they were made, so opdapter exists
 * before runnableUi attaches it.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.OrderProdAdapter;
import com.dalrovik.form.OrderDetailForm;
import com.dalrovik.form.OrderProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 买家订单详情
 *
 */
public class BuyerOrderDetailActivity extends Activity {
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from worker threads run on
	 * the UI thread, one at a time and in posting order.
	 */
	private Handler handler;
	/**
	 * Order id from the launching intent, kept as a String and put unchanged into each request URL
	 * and each intent this screen starts.
	 */
	private String orderidparm = "";
	/**
	 * Written by the worker thread after parsing and read on the UI thread by runnableUi and the
	 * pay button. If loading fails, it keeps whatever values it was constructed with.
	 */
	private OrderDetailForm odf = new OrderDetailForm();
	/**
	 * Alias for this, so the anonymous classes below can use the activity without
	 * BuyerOrderDetailActivity.this.
	 */
	private BuyerOrderDetailActivity bod = this;
	private ListView lv;
	/**
	 * Assigned inside the first posted runnable and read by runnableUi. It stays null if the fetch
	 * or parse throws before that runnable is posted.
	 */
	private OrderProdAdapter opdapter;
	
	/**
	 * Reassigned each time the confirm-receipt button is tapped; the cancel button dismisses
	 * whichever dialog is held here at that moment.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_buyer_order_detail);
		handler = new Handler();
		// Called before the order id is read or any request is made.
		LoginFilter.checkLogin(this);
		//页头
		TableRow headtr = (TableRow)findViewById(R.id.order_detail_top_id);
		MetricsService.setViewHeight(headtr);
		TextView headtv = (TextView) findViewById(R.id.order_detail_title_id);
		MetricsService.setTextSize(headtv);
		MetricsService.setViewMargin(headtv);
		
		ImageView detailBackbt = (ImageView) findViewById(R.id.order_detail_back_id);
		MetricsService.setViewWidthAndHeight(detailBackbt, true);
		detailBackbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
				
		// 取得传入的订单号
		orderidparm = (String) getIntent().getExtras().get("orderid");

		new Thread() {
			public void run() {
				// The thread needs a Looper because Toast and other Looper-bound calls can be made
				// from it. It quits the Looper once the UI work is posted.
				Looper.prepare();
				// The id is appended as given, with no encoding, e.g. orderid "1024" gives
				// ...getorderdetailbyid.jhtml?orderid=1024.
				String listurl =  Constants.domain + "/android/buyer/account/getorderdetailbyid.jhtml?orderid=" + orderidparm;
				 try {
					 // Every getInt, getDouble and getString below throws JSONException when its
					 // key is missing or of the wrong type. The catch below then skips both the
					 // field filling and the first post.
					 String listresult = HttpUtils.getHttpContent(listurl);
					 JSONObject jsonobj = new JSONObject(listresult);
					 int orderid = jsonobj.getInt("orderid");
					 int orderstatusno = jsonobj.getInt("orderstatusno");
					 String orderstatus = jsonobj.getString("orderstatus");
					 double prodamt = jsonobj.getDouble("prodamt");
					 int orderqty = jsonobj.getInt("orderqty");
					 double logisamt = jsonobj.getDouble("logisamt");
					 double reduamt = jsonobj.getDouble("reduamt");
					 double orderamt = jsonobj.getDouble("orderamt");
					 String paytype = jsonobj.getString("paytype");
					 String remark = jsonobj.getString("remark");
					 int paystatus = jsonobj.getInt("paystatus");
					 int paytypeno = jsonobj.getInt("paytypeno");
					 int isalleval = jsonobj.getInt("isalleval");
					 String recever = jsonobj.getString("recever");
					 String tel = jsonobj.getString("tel");
					 String addr = jsonobj.getString("addr");
					 
					 // 商品集合解析
					JSONObject jsonmapprod = new JSONObject(jsonobj.toString());
					JSONArray prodjson = jsonmapprod.getJSONArray("oplist");
					List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
					for(int i = 0; i < prodjson.length(); i++) {
						// opt returns null for a null entry and any non-object for other entries;
						// the cast or the getInt then throws, and the outer catch drops the whole
						// load.
						JSONObject jsonprodObj =  (JSONObject) prodjson.opt(i);
						int orderprodid = jsonprodObj.getInt("orderprodid");
						String pic = jsonprodObj.getString("pic");
						String prodname = jsonprodObj.getString("prodname");
						double price = jsonprodObj.getDouble("price");
						int prodnum = jsonprodObj.getInt("prodnum");
						int prodid = jsonprodObj.getInt("prodid");
						
						OrderProdForm opf = new OrderProdForm();
						// Each product row is tagged with the order's id from the top-level
						// object, not with an id from the row.
						opf.setOrderid(orderid);
						opf.setOrderprodid(orderprodid);
						opf.setPic(pic);
						opf.setPrice(price);
						opf.setProdname(prodname);
						opf.setProdnum(prodnum);
						opf.setProdid(prodid);
						oplist.add(opf);
					}
					 
					 odf.setLogisamt(logisamt);
					 odf.setOplist(oplist);
					 odf.setOrderamt(orderamt);
					 odf.setOrderid(orderid);
					 odf.setOrderqty(orderqty);
					 odf.setOrderstatus(orderstatus);
					 odf.setPaytype(paytype);
					 odf.setPaystatus(paystatus);
					 odf.setProdamt(prodamt);
					 odf.setReduamt(reduamt);
					 odf.setRemark(remark);
					 odf.setRecever(recever);
					 odf.setTel(tel);
					 odf.setAddr(addr);
					 
					 // The buttons and the product adapter are set up on the UI thread, before runnableUi below.
					 handler.post(new Runnable(){
					 @Override
					 public void run() {
					 //业务按钮显示
					 //付款按钮，待付款时显示
					 ImageView paybt = (ImageView) bod.findViewById(R.id.order_detail_paybt_id);
					 MetricsService.setViewWidthAndHeight(paybt);
					 // Pay is shown only when both paystatus and paytypeno are 0. Otherwise the
					 // button keeps its layout visibility, though the listener is attached either
					 // way.
					 if(paystatus == 0 && paytypeno == 0 ) {
						 paybt.setVisibility(View.VISIBLE);
					 }
					 
					 paybt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BuyerOrderDetailActivity.this,
									BuyerPaymentActivity.class);
							int orderId = odf.getOrderid();
							Double orderAmt = odf.getOrderamt();
							// The id goes as a String extra and the amount as a boxed Double, e.g.
							// orderid 1024 and orderamt 59.9 become "1024" and 59.9.
							intent.putExtra("orderId", orderId + "");
							intent.putExtra("orderAmt", orderAmt);
							startActivity(intent);
						}
					});
					 ImageView recebt = (ImageView) bod.findViewById(R.id.order_detail_recebt_id);
					 MetricsService.setViewWidthAndHeight(recebt, true);
					 // Confirm receipt is offered only for orderstatusno 2.
					 if(orderstatusno == 2) {
						 recebt.setVisibility(View.VISIBLE);
					 }
					 // 确认收货时弹框
					 recebt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The dialog is built fresh on each tap from the confirm layout and is
							// not reused.
							alertDialog = new AlertDialog.Builder(bod).create();
							View confirmview = View.inflate(bod,
									R.layout.activity_buyer_order_detail_confirm, null);
							TextView tv1 = (TextView) confirmview.findViewById(R.id.order_detail_confirm_tv1_id);
							MetricsService.setViewWidth(tv1, true);
							MetricsService.setTextSize(tv1);
							TableRow tr1 = (TableRow)confirmview.findViewById(R.id.order_detail_confirm_tr1_id);
							MetricsService.setViewWidth(tr1, true);
							ImageView ivsubmit = (ImageView)confirmview.findViewById(R.id.order_detail_confirm_img1_id);
							MetricsService.setViewWidthAndHeight(ivsubmit);
							ivsubmit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// 确认收货
									new Thread() {
										public void run() {
											Looper.prepare();
											String listurl = Constants.domain + "/android/buyer/order/orderrece.jhtml?orderid=" + orderidparm;
											try {
												String str = HttpUtils.getHttpContent(listurl);
												// A body of exactly "0" counts as success. Any other
												// body shows the failure toast, and a null body
												// throws NullPointerException into the catch.
												if(str.equals("0")) {
													Intent intent = new Intent();
													// On success this activity is started again with the
													// same orderid under FLAG_ACTIVITY_CLEAR_TOP, so the
													// detail request is sent again for the changed
													// order.
													intent.setClass(bod, BuyerOrderDetailActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("orderid", orderidparm);
													intent.putExtras(bundle);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}else {
													Toast.makeText(bod, "确认收货失败！", Toast.LENGTH_SHORT).show();
												}
												// The reply has been handled; the thread's Looper
												// is quit.
												Looper.myLooper().quit();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							});
							ImageView ivcancel = (ImageView)confirmview.findViewById(R.id.order_detail_confirm_img2_id);
							MetricsService.setViewWidthAndHeight(ivcancel, true);
							ivcancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							// 将View添加到AlertDialog中
							alertDialog.setView(confirmview);
							alertDialog.show();
						}
					});
					 ImageView evalbt = (ImageView) bod.findViewById(R.id.order_detail_evalbt_id);
					 MetricsService.setViewWidthAndHeight(evalbt, true);
					 // Evaluation is offered only for orderstatusno 3 with isalleval 0, i.e. not
					 // every product of the order has been evaluated.
					 if(orderstatusno == 3 && isalleval == 0) {
						 evalbt.setVisibility(View.VISIBLE);
					 }
					 //订单评价
					 evalbt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							// The evaluation screen gets the raw orderid string, not the parsed
							// int.
							intent.setClass(bod, BuyerOrderEvalProdListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderid", orderidparm);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
					 
					 
					// Built here so it is ready before runnableUi, which the same handler runs
					// after this runnable.
					opdapter = new OrderProdAdapter(bod, oplist);
					 }
					 });
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Posted whether or not loading succeeded, so the screen is always laid out. After
				// a failure it shows odf's initial values and gets a null adapter.
				Runnable runnableUi = new Runnable(){
					@Override
					public void run() {
						TableRow tr1 = (TableRow)bod.findViewById(R.id.order_detail_tr1_id);
						MetricsService.setViewMargin(tr1);
						TextView tv1 = (TextView)bod.findViewById(R.id.order_detail_orderno_id);
						MetricsService.setViewMargin(tv1);
						MetricsService.setTextSize(tv1);
						// The id is appended as an int, e.g. 1024 gives 订单号：1024.
						tv1.setText("订单号：" + odf.getOrderid());
						TextView tv2 = (TextView)bod.findViewById(R.id.order_detail_orderstatus_id);
						MetricsService.setViewMargin(tv2);
						MetricsService.setTextSize(tv2);
						tv2.setText("订单状态：" + odf.getOrderstatus());
						
						// listview商品集合
						lv = (ListView) bod.findViewById(R.id.order_detail_prodlist_id);
						// opdapter is non-null here only when the first posted runnable has
						// already run.
						lv.setAdapter(opdapter);
						ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								ListView listv = (ListView)parent;
								// The item is cast to OrderProdForm, the element type of the list
								// passed to the adapter.
								OrderProdForm opfv = (OrderProdForm) listv.getItemAtPosition(position);
								int prodid = opfv.getProdid();
								//传入商品id
								Intent intent = new Intent();
								intent.setClass(bod, ProductDetailTabActivity.class);
								Bundle bundle = new Bundle();
								// The product screen receives the id as a String, e.g. prodid 77
								// gives "77".
								bundle.putString("prodid", prodid + "");
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								bod.startActivity(intent);
							}
						});
						
						TextView line1 = (TextView)bod.findViewById(R.id.order_detail_line1_id);
						MetricsService.setViewMargin(line1);
						TextView line2 = (TextView)bod.findViewById(R.id.order_detail_line2_id);
						MetricsService.setViewMargin(line2);
						TextView line3 = (TextView)bod.findViewById(R.id.order_detail_line3_id);
						MetricsService.setViewMargin(line3);
						
						TextView tv3name = (TextView)bod.findViewById(R.id.order_detail_prodamt_name_id);
						MetricsService.setViewMargin(tv3name);
						MetricsService.setTextSize(tv3name);
						TextView tv3 = (TextView)bod.findViewById(R.id.order_detail_prodamt_id);
						MetricsService.setViewMargin(tv3);
						MetricsService.setTextSize(tv3);
						// Plain double concatenation, so 59.9 shows as ￥59.9 and 60.0 as ￥60.0,
						// unlike the fixed two-decimal fees below.
						tv3.setText("￥" + odf.getProdamt());
						TableRow tr2 = (TableRow)bod.findViewById(R.id.order_detail_tr2_id);
						MetricsService.setViewMargin(tr2);
						TextView tv4name = (TextView)bod.findViewById(R.id.order_detail_prodqty_name_id);
						MetricsService.setViewMargin(tv4name);
						MetricsService.setTextSize(tv4name);
						TextView tv4 = (TextView)bod.findViewById(R.id.order_detail_prodqty_id);
						MetricsService.setViewMargin(tv4);
						MetricsService.setTextSize(tv4);
						// Quantity is shown with a leading space, e.g. 3 gives " x3".
						tv4.setText(" x" + odf.getOrderqty());
						TableRow tr3 = (TableRow)bod.findViewById(R.id.order_detail_tr3_id);
						MetricsService.setViewMargin(tr3);
						TextView tv5name = (TextView)bod.findViewById(R.id.order_detail_prodlogis_name_id);
						MetricsService.setViewMargin(tv5name);
						MetricsService.setTextSize(tv5name);
						TextView tv5 = (TextView)bod.findViewById(R.id.order_detail_prodlogis_id);
						MetricsService.setViewMargin(tv5);
						MetricsService.setTextSize(tv5);
						// %.2f uses the default locale, so 8 shows as ￥8.00, and as ￥8,00 under a
						// comma-decimal locale.
						tv5.setText("￥" + String.format("%.2f", odf.getLogisamt()));
						TableRow tr4 = (TableRow)bod.findViewById(R.id.order_detail_tr4_id);
						MetricsService.setViewMargin(tr4);
						TextView tv6name = (TextView)bod.findViewById(R.id.order_detail_prodredu_name_id);
						MetricsService.setViewMargin(tv6name);
						MetricsService.setTextSize(tv6name);
						TextView tv6 = (TextView)bod.findViewById(R.id.order_detail_prodredu_id);
						MetricsService.setViewMargin(tv6);
						MetricsService.setTextSize(tv6);
						// Same two-decimal format as the logistics fee, e.g. a 5.5 reduction shows
						// ￥5.50.
						tv6.setText("￥" + String.format("%.2f", odf.getReduamt()));
						TableRow tr5 = (TableRow)bod.findViewById(R.id.order_detail_tr5_id);
						MetricsService.setViewMargin(tr5);
						TextView tv7name = (TextView)bod.findViewById(R.id.order_detail_orderamt_name_id);
						MetricsService.setViewMargin(tv7name);
						MetricsService.setTextSize(tv7name);
						TextView tv7 = (TextView)bod.findViewById(R.id.order_detail_orderamt_id);
						MetricsService.setViewMargin(tv7);
						MetricsService.setTextSize(tv7);
						// Unformatted like the product amount, e.g. 62.4 shows ￥62.4.
						tv7.setText("￥" + odf.getOrderamt());
						
						
						LinearLayout ll1 = (LinearLayout)bod.findViewById(R.id.order_detail_ll1_id);
						MetricsService.setViewMargin(ll1);
						TableRow tr6 = (TableRow)bod.findViewById(R.id.order_detail_tr6_id);
						MetricsService.setViewMargin(tr6);
						TextView recevertv = (TextView)bod.findViewById(R.id.order_detail_recever_id);
						MetricsService.setViewMargin(recevertv);
						MetricsService.setTextSize(recevertv);
						recevertv.setText(odf.getRecever());
						TextView teltv = (TextView)bod.findViewById(R.id.order_detail_tel_id);
						MetricsService.setViewMargin(teltv);
						MetricsService.setTextSize(teltv);
						teltv.setText(odf.getTel());
						TextView addrtv = (TextView)bod.findViewById(R.id.order_detail_addr_id);
						MetricsService.setViewMargin(addrtv);
						MetricsService.setTextSize(addrtv);
						addrtv.setText(odf.getAddr());
						TableRow tr7 = (TableRow)bod.findViewById(R.id.order_detail_tr7_id);
						MetricsService.setViewMargin(tr7);
						TextView tv8name= (TextView)bod.findViewById(R.id.order_detail_pattype_name_id);
						MetricsService.setViewMargin(tv8name);
						MetricsService.setTextSize(tv8name);
						TextView tv8= (TextView)bod.findViewById(R.id.order_detail_pattype_id);
						MetricsService.setViewMargin(tv8);
						MetricsService.setTextSize(tv8);
						// The server's paytype string is shown as is and is also the value matched
						// below.
						tv8.setText(odf.getPaytype());
						TableRow tr8 = (TableRow)bod.findViewById(R.id.order_detail_tr8_id);
						MetricsService.setViewMargin(tr8);
						TextView tr8tvname = (TextView)bod.findViewById(R.id.order_detail_patstatus_name_id);
						MetricsService.setViewMargin(tr8tvname);
						MetricsService.setTextSize(tr8tvname);
						TextView tr8tv = (TextView)bod.findViewById(R.id.order_detail_patstatus_id);
						MetricsService.setViewMargin(tr8tv);
						MetricsService.setTextSize(tr8tv);
						// Online payment with paystatus 0 shows 未支付 and with 1 shows 已支付, and cash
						// on delivery shows its own label. Any other paytype, or none when the
						// detail did not load, leaves the text as the layout set it.
						if("在线支付".equals(odf.getPaytype()) && odf.getPaystatus() == 0) {
							tr8tv.setText("未支付");
						}else if("在线支付".equals(odf.getPaytype()) && odf.getPaystatus() == 1) {
							tr8tv.setText("已支付");
						}else if("货到付款".equals(odf.getPaytype())) {
							tr8tv.setText("货到付款");
						}
						LinearLayout ll2 = (LinearLayout)bod.findViewById(R.id.order_detail_ll2_id);
						MetricsService.setViewMargin(ll2);
						TextView tv9name= (TextView)bod.findViewById(R.id.order_detail_remark_name_id);
						MetricsService.setViewMargin(tv9name);
						MetricsService.setTextSize(tv9name);
						TextView tv9= (TextView)bod.findViewById(R.id.order_detail_remark_id);
						MetricsService.setViewMargin(tv9);
						MetricsService.setTextSize(tv9);
						tv9.setText(odf.getRemark());
					}
				};
				// Posted after the button runnable, so it sees opdapter and the filled odf when
				// loading succeeded.
				handler.post(runnableUi);
				Looper.myLooper().quit();
			}
		}.start();
		

	}


}
