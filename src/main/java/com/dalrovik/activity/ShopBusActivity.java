/*
 * Shows the shopping cart. onCreate loads the locally stored cart items through ShopBusService,
 * sends them as JSON to the listshopbus endpoint on a background thread, and builds a
 * ShopBusInfoForm list with running totals from the reply. The list view, adapter and listeners
 * are then attached in a Runnable posted through handler to the main thread. sbiflist is the
 * shared state: removeItem deletes from it and from local storage and rebuilds the adapter, the
 * select-all checkbox rebuilds the adapter from it, and settle reads it to build the order string.
 * A stored buyerid decides whether the login and register buttons or the settle button appear.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.ShopBusAdapter;
import com.dalrovik.adapter.ShopBusAdapter.onRightItemClickListener;
import com.dalrovik.adapter.SwipeListView;
import com.dalrovik.form.ShopBusInfoForm;
import com.dalrovik.form.ShopBusProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.NetworkService;
import com.dalrovik.service.ShopBusService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ListViewSetUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopBusActivity extends Activity{  
	private boolean isNetworkConnected;
    private boolean isWifiConnected;
    private boolean isMobileConnected;
    /**
     * Cart lines built from the server reply, each starting with ischecked set to 1. Every total,
     * removal and settlement works on this list.
     */
    private List<ShopBusInfoForm> sbiflist = new ArrayList<ShopBusInfoForm>();
    private SwipeListView lv;
    private ShopBusAdapter ba;
    private Handler handler;
    private TableRow bttr;
    private TextView tv1;
    private TextView tv2;
    private Button settlebt;
    /**
     * Running totals summed by the background thread while it parses the reply, and shown once
     * when the UI Runnable runs. Later changes recompute the totals from sbiflist instead.
     */
    private int totalqty;
    private double totalamt;
    /**
     * Read from the userInfo preferences with "" as the default; an empty or blank value is
     * treated as logged out.
     */
    private String buyerid;
    private ShopBusActivity activity = this;
    private String jsonstr;
    private TableRow nobttr;
    /**
     * Items stored locally by ShopBusService; null means there is no stored cart, and the
     * empty-cart row is shown instead.
     */
    private List<ShopBusProdForm> splist;
    
    
    /**
     * ba is set only once the loading thread has run, so the null check covers a screen closed
     * before then.
     */
    @Override
	protected void onDestroy() {
    	if(ba!=null){
    		ba.recycle();
    	}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_shopbox);
		
		MainActivity.tabflag="iBox";
		
		// Created here on the main thread, so Runnables posted to it from the loading thread run
		// on the main thread.
		handler = new Handler();
		
		this.isNetworkConnected = NetworkService.isNetworkConnected(getApplicationContext());
        this.isWifiConnected = NetworkService.isWifiConnected(getApplicationContext());
        this.isMobileConnected = NetworkService.isMobileConnected(getApplicationContext());
        // With a mobile network available but neither general nor Wi-Fi connectivity up, one
        // toast is shown. With no mobile network available (airplane mode), the other is shown even
        // when Wi-Fi is up.
        if(this.isMobileConnected){
        	if(!this.isNetworkConnected&&!isWifiConnected){
            	
            	Toast.makeText(activity, "您的手机网络连接异常", Toast.LENGTH_SHORT).show();
            }
        }else{
        	
        	Toast.makeText(activity, "您的手机网络连接已关闭", Toast.LENGTH_SHORT).show();
        }
		
		ImageView emptyimage = (ImageView) this.findViewById(R.id.shopbox_emptyimage_id);
		MetricsService.setViewWidthAndHeight(emptyimage);
		TableRow headertr = (TableRow) this.findViewById(R.id.shop_top_bar_id);
		MetricsService.setViewHeight(headertr);
		TextView headtv=(TextView) this.findViewById(R.id.shop_bus_header_title_id);
		MetricsService.setTextSize(headtv);
		TextView tvamtname = (TextView) this.findViewById(R.id.shopbus_totalamt_name_id);
		TextView tvamtfh = (TextView) this.findViewById(R.id.shopbus_totalamt_fuhao_id);
		TextView tvqtyname = (TextView) this.findViewById(R.id.shopbus_qty_name_id);
		MetricsService.setTextSize(tvamtname);
		MetricsService.setTextSize(tvamtfh);
		MetricsService.setTextSize(tvqtyname);
		bttr = (TableRow) this.findViewById(R.id.shop_bottom_bar_id);
		MetricsService.setViewHeight(bttr);
		nobttr = (TableRow) this.findViewById(R.id.shopbox_nothing_id);
		tv1=(TextView) activity.findViewById(R.id.shopbus_totalamt_id);
		MetricsService.setTextSize(tv1);
		tv1.setTextColor(Color.parseColor("#d6216e"));
		tv2=(TextView) activity.findViewById(R.id.shopbus_totalqty_id);
		MetricsService.setTextSize(tv2);
		settlebt=(Button) this.findViewById(R.id.shopbox_settle_id);
		MetricsService.setViewWidthAndHeight(settlebt);
		
		settlebt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				settle();
				
			}
		});
		
		
		 buyerid = this
				.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE)
				.getString("buyerid", "");
		 Button loginbt=(Button) this.findViewById(R.id.shopbox_login_id);
		 MetricsService.setViewWidthAndHeight(loginbt);
		 loginbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ShopBusActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 
		 Button regbt=(Button) this.findViewById(R.id.shopbox_reg_id);
		 MetricsService.setViewWidthAndHeight(regbt);
		 regbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ShopBusActivity.this, BuyerRegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 // When logged out, the login and register buttons show and the top settle button is
		 // hidden; otherwise their visibility is left as the layout sets it.
		 if(buyerid.trim().equals("")){
	    	  loginbt.setVisibility(View.VISIBLE);
	    	  regbt.setVisibility(View.VISIBLE);
	    	  settlebt.setVisibility(View.GONE);
	     }
		 
		splist = ShopBusService.listShopBus(this);
		
		
		if(splist!=null){
			
			// The stored items are serialised with Gson and appended as the skuidstr query
			// parameter. The reply supplies name, picture, price and amount for each line.
			Gson gson = new Gson();
			jsonstr = gson.toJson(splist);
			new Thread(){
				public void run() {
					// The thread prepares a Looper, which it quits at the end, so the thread ends
					// once its work is posted.
					Looper.prepare();
					String path = Constants.domain+"/androidprod/listshopbus.jhtml?skuidstr="+jsonstr;  
					try {
						String result = HttpUtils.getHttpContent(path, "POST");
						// The reply must be a JSON array of objects with skuid, prodid, qty,
						// prodname, pic, price and amt. A missing key or a malformed reply throws
						// and is printed, leaving in sbiflist and in the totals whatever lines
						// were parsed before the failure.
						JSONArray jsonarr = new JSONArray(result);
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonprodObj = (JSONObject) jsonarr.opt(i);
							int skuid = jsonprodObj.getInt("skuid");
							int prodid=jsonprodObj.getInt("prodid");
							int qty=jsonprodObj.getInt("qty");
							String prodname = jsonprodObj.getString("prodname");
							String pic = jsonprodObj.getString("pic");
							double price = jsonprodObj.getDouble("price");
							double amt = jsonprodObj.getDouble("amt");
							
							totalamt+=amt;
							totalqty+=qty;
							
							ShopBusInfoForm sbif=new ShopBusInfoForm();
							sbif.setAmt(amt);
							sbif.setPic(pic);
							sbif.setPrice(price);
							sbif.setProdid(prodid);
							sbif.setProdname(prodname);
							sbif.setQty(qty);
							sbif.setSkuid(skuid);
							sbif.setIschecked(1);
							sbiflist.add(sbif);
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
					}	
					
					// lv and ba are assigned here on the loading thread before the Runnable is
					// posted, so they are set by the time removeItem or the checkbox listener can
					// use them.
					lv = (SwipeListView) activity.findViewById(R.id.shopbox_id);
					ba = new ShopBusAdapter(activity, sbiflist, lv.getRightViewWidth());
				    Runnable runnableUi=new Runnable(){  
				        public void run() {  
				        	// Tapping an item's right-side view calls removeItem with that item's
				        	// position.
				        	ba.setOnRightItemClickListener(new onRightItemClickListener() {  
				        		@Override  
				        		public void onRightItemClick(View v, int position) {  
				        			removeItem(v,position);  
				    
				        		}  
				        	});
				        	lv.setAdapter(ba);  
				        	// The list height is recomputed from its rows here, and again after
				        	// each removal in removeItem.
				        	ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
				        	lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									SwipeListView slv = (SwipeListView) parent;
									// Opens the tapped product's detail screen, passing prodid as
									// a string extra.
									ShopBusInfoForm sbif = (ShopBusInfoForm)slv.getItemAtPosition(position);
									int prodid = sbif.getProdid();
									Intent intent = new Intent();
									intent.setClass(activity, ProductDetailTabActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("prodid", String.valueOf(prodid));
									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(intent);
								}
				        	});
				        	
				        	// The select-all box starts checked, matching every line's initial
				        	// ischecked of 1.
				        	CheckBox cb1 = (CheckBox) activity.findViewById(R.id.shopbus_radio1_id);
				        	cb1.setChecked(true);
				        	cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									// Checking the box rebuilds the adapter and shows totals over
									// all lines of sbiflist. Unchecking builds the adapter with
									// the extra false argument and shows 0.00 and 0. Each rebuild
									// must set the removal listener again because the listener
									// belongs to the adapter object.
									if(isChecked){
										ba = new ShopBusAdapter(activity, sbiflist, lv.getRightViewWidth());
										double totalamtnew = 0;
										int totalqtynew = 0;
										for(ShopBusInfoForm sbif : sbiflist){
											totalamtnew+=sbif.getAmt();
											totalqtynew+=sbif.getQty();
										}
								    	tv1.setText(String.format("%.2f",totalamtnew));//显示总价
								    	tv2.setText(String.valueOf(totalqtynew));//显示总数
										
									}else{
										ba = new ShopBusAdapter(activity, sbiflist, lv.getRightViewWidth(),false);
										tv1.setText(String.format("%.2f",0.0));//显示总价
										tv2.setText("0");//显示总数
									}
									ba.setOnRightItemClickListener(new onRightItemClickListener() {
										@Override
										public void onRightItemClick(View v, int position) {
											removeItem(v,position);
										}
									});
									ba.notifyDataSetChanged();
									lv.setAdapter(ba);
								}
							});
				        	
				        	// Shows the totals summed while parsing; amounts 12.5 and 7.25 with
				        	// quantities 2 and 1 display as "19.75" and "3".
				        	tv1.setText(String.format("%.2f",totalamt));//显示总价
					    	tv2.setText(String.valueOf(totalqty));//显示总数
				        	
					    	// The bottom settle button runs the same settle as the top one.
					    	Button jsbt = (Button) activity.findViewById(R.id.shopbox_settlebottom_id);
			    			MetricsService.setViewWidthAndHeight(jsbt);
			    			jsbt.setOnClickListener(new OnClickListener() {
			    				
			    				@Override
			    				public void onClick(View v) {
			    					settle();
			    				}
			    			});
				        	
				        }  
				    	};  
				    handler.post(runnableUi);
					
					Looper.myLooper().quit();
					
				}
			}.start();
			
			
		}else{
			// With no stored cart, the bottom bar and the settle button are hidden and the
			// empty-cart row is shown.
			bttr.setVisibility(View.GONE);
			settlebt.setVisibility(View.GONE);
	    	nobttr.setVisibility(View.VISIBLE);
		}
		
		
	}

	/**
	 * Includes only lines whose ischecked equals 1, each written as skuid,qty and joined by
	 * underscores. Lines (101, 2) and (205, 1) build "101,2_205,1_", and cutting the trailing
	 * underscore gives "101,2_205,1" for BuyerOrderCreateActivity. With no such line, or with no
	 * buyerid, a toast is shown instead.
	 */
	public void settle(){//结算
		
		if(!buyerid.trim().equals("")){
			String str = "";
			for(ShopBusInfoForm sbif : sbiflist){
				if(sbif.getIschecked() == 1){
					str = str+sbif.getSkuid()+","+sbif.getQty()+"_";
				}
			}
			
			if(str.equals("")){
				Toast.makeText(activity, "未选择任何商品", Toast.LENGTH_SHORT).show();

			}else{
				str = str.substring(0, str.lastIndexOf("_"));
				
				Intent intent = new Intent();
				intent.setClass(activity, BuyerOrderCreateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("prodstr", str);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
			
		}else{
			Toast.makeText(activity, "您还未登录", Toast.LENGTH_SHORT).show();
		}
		
	}
	
    /**
     * position is used both to read the item through the list view and as the index into sbiflist,
     * so the adapter's order must match sbiflist.
     */
    public void removeItem(View v, int position){  //删除
		
		// v sits two levels below the SwipeListView, so its grandparent is the list.
		SwipeListView slv = (SwipeListView) v.getParent().getParent();  //listview对象
		ShopBusInfoForm sbf = (ShopBusInfoForm)slv.getItemAtPosition(position);
		String itemskuid = String.valueOf(sbf.getSkuid());
		// The sku is deleted from local storage as well as from sbiflist, so the next load no
		// longer sends it.
		ShopBusService.delShopBus(activity, itemskuid);
		
		sbiflist.remove(position);
		
		// Totals are recomputed over the remaining lines rather than adjusted by the removed one,
		// and the settle button reappears only when a buyerid is set.
		if(sbiflist.size()!=0){
	    	bttr.setVisibility(View.VISIBLE);
	    	if(!buyerid.trim().equals("")){
	    		settlebt.setVisibility(View.VISIBLE);
	    	}
	    	nobttr.setVisibility(View.GONE);
	    	double totalamtnew = 0;
			int totalqtynew = 0;
			for(ShopBusInfoForm sbif : sbiflist){
				totalamtnew+=sbif.getAmt();
				totalqtynew+=sbif.getQty();
			}
	    	tv1.setText(String.format("%.2f",totalamtnew));//显示总价
	    	tv2.setText(String.valueOf(totalqtynew));//显示总数
	    	    	
	    }else {
	    	bttr.setVisibility(View.GONE);
	    	settlebt.setVisibility(View.GONE);
	    	nobttr.setVisibility(View.VISIBLE);
	    	tv1.setText(String.format("%.2f",0.0));//显示总价
	    	tv2.setText("0");//显示总数
	    }
		
		// A fresh adapter with its removal listener replaces the old one, so the list shows the
		// shortened sbiflist.
		ba = new ShopBusAdapter(activity, sbiflist, lv.getRightViewWidth());
		ba.setOnRightItemClickListener(new onRightItemClickListener() {  
    		@Override  
    		public void onRightItemClick(View v, int position) {  
    			removeItem(v,position);  

    		}  
    	});
		lv.setAdapter(ba); 
		ListViewSetUtils.setListViewHeightBasedOnChildren(lv);
		
    }
	
}
