/*
 * Binds a list of AddressForm entries into rows showing receiver, phone and address detail, and
 * marks the default address with a pink row and no radio button. getView inflates and sizes one
 * view per position on first request, then binds the current list into it on every call. Tapping a
 * row's radio button starts a thread with its own Looper that shows a confirmation dialog. The
 * dialog's submit button sends a set-default request carrying the stored buyer id and the row's
 * address id, then reopens BuyerAddressActivity. recycle drops all references, after which
 * getCount reports 0.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.activity.BuyerAddressActivity;
import com.dalrovik.form.AddressForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressAdapter extends BaseAdapter{
	/**
	 * Keyed by position. Each position gets its own inflated view, kept for the adapter's life,
	 * and convertView is never reused. A list swapped in through setList is bound into the same
	 * views, so each bind sets the row's styling both ways.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>(); //用于保存view
	private LayoutInflater layoutInflater;//用于获取布局文件
	private Context context;
	/**
	 * Holds the dialog from the latest radio-button tap; each tap replaces it, and both dialog
	 * buttons dismiss whatever this field holds when they are pressed.
	 */
	private AlertDialog alertDialog = null;
	private List<AddressForm> list=new ArrayList<AddressForm>();//数据  
	
	/**
	 * Stores the caller's list object itself, so getList returns that same object.
	 */
	public AddressAdapter(Context context,List<AddressForm> list) { 
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
		this.list=list;
	}		

	/**
	 * Nulls every field; getCount then reports 0, and getView or getItem must not be called
	 * afterwards because they use the nulled fields.
	 */
	public void recycle() {
		lmap = null;
		context = null;
		layoutInflater = null;
		list = null;
	}
	
	public List<AddressForm> getList() {
		return list;
	}

	/**
	 * Replaces only the data; the cached row views in lmap stay and are rebound from this list.
	 */
	public void setList(List<AddressForm> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list, as after recycle, counts as empty.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {	
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow list order and do not identify the address.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {  		  
		View view = null;
		ViewHolder holder = null;			
		// A miss means this position has not been shown yet; convertView is ignored either way.
		if (lmap.get(position) == null) {
			view = layoutInflater.inflate(R.layout.activity_buyer_addr_content, null);
			holder = new ViewHolder();		
			holder.leftll = (LinearLayout)view.findViewById(R.id.addr_leftll_id);
			holder.lefttr1 = (TableRow)view.findViewById(R.id.addr_leftll_tr1_id);
			holder.lefttr2 = (TableRow)view.findViewById(R.id.addr_leftll_tr2_id);
			holder.rightll = (LinearLayout)view.findViewById(R.id.addr_rightll_id);
			holder.tv1 = (TextView)view.findViewById(R.id.addr_person_id);
			holder.tv2 = (TextView)view.findViewById(R.id.addr_tel_id);
			holder.tv3 = (TextView)view.findViewById(R.id.addr_detail_id);
			holder.rb1 = (RadioButton) view.findViewById(R.id.addr_rb1_id);
			// Sized once, when inflated: each MetricsService call scales again
			MetricsService.setViewWidthAndHeight(holder.leftll);	
			MetricsService.setViewMargin(holder.lefttr1, true);
			MetricsService.setViewMargin(holder.lefttr2, true);
			MetricsService.setViewWidthAndHeight(holder.rightll);	
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setTextSize(holder.tv3);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		if(holder!=null){
			// addrid and buyerid are fixed at bind time and captured by the click listener below;
			// with no stored buyerid the default empty string is used.
			final int addrid = list.get(position).getAddrid();
		    final SharedPreferences sharepreferences = context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		    final String buyerid = sharepreferences.getString("buyerid" ,"");
		    // Set on every bind, replacing the listener from this row's previous bind.
		    holder.rb1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						public void run() {
							// Gives this background thread a message queue, so the dialog and the
							// failure toast can be shown and handled on it.
							Looper.prepare();
							// Example: buyerid 12 and addrid 5 give Constants.domain followed by
							// /android/buyer/account/setdefaultaddr.jhtml?userid=12&addrid=5.
							final String listurl = Constants.domain + "/android/buyer/account/setdefaultaddr.jhtml?"
									+ "userid=" + buyerid + "&addrid="+addrid;
							// Created on this thread, so the dialog's callbacks, including both
							// button clicks, are handled by the Looper prepared above.
							alertDialog = new AlertDialog.Builder(context).create();
							View addrview = View.inflate(context, R.layout.activity_buyer_addr_setdefault, null);
							TableRow tr1 = (TableRow)addrview.findViewById(R.id.addr_setdefault_tr1_id);
							MetricsService.setViewWidth(tr1, true);
							TextView tv1 = (TextView)addrview.findViewById(R.id.addr_setdefault_tv1_id);
							MetricsService.setViewWidth(tv1, true);
							MetricsService.setTextSize(tv1);
							TextView tv2 = (TextView)addrview.findViewById(R.id.addr_setdefault_tv2_id);
							MetricsService.setViewMargin(tv2, true);
							MetricsService.setTextSize(tv2);
							// Reads the list at tap time, so a list swapped in by setList after
							// the bind supplies the receiver name.
							tv2.setText(list.get(position).getReceiver());
							TextView tv3 = (TextView)addrview.findViewById(R.id.addr_setdefault_tv3_id);
							MetricsService.setTextSize(tv3);
							TableRow tr2 = (TableRow)addrview.findViewById(R.id.addr_setdefault_tr2_id);
							MetricsService.setViewMargin(tr2, true);
							ImageView ivsubmit = (ImageView)addrview.findViewById(R.id.addr_setdefault_img1_id);
							MetricsService.setViewWidthAndHeight(ivsubmit);
							ivsubmit.setOnClickListener(new View.OnClickListener() { 				
								@Override          			          				
						        public void onClick(View v) {      				        
						        	try{ 
						    			// Runs on this dialog thread, not the main thread; the
						    			// response is not used, only whether the call throws.
						    			HttpUtils.getHttpContent(listurl);					    			
											Intent intent = new Intent();								
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setClass(context, BuyerAddressActivity.class);
						        			//关闭dialog
											alertDialog.dismiss();				        			
											// setFlags replaces the flags added above, so the
											// intent carries FLAG_ACTIVITY_CLEAR_TOP alone.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											context.startActivity(intent);
						        	}catch(Exception e){
						        		// An exception thrown before dismiss leaves the dialog
						        		// open, so the user can submit again or cancel.
						        		Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
						        		e.printStackTrace();
						        	}
						    	}    			          						          		
					        }); 
							ImageView ivcancel = (ImageView)addrview.findViewById(R.id.addr_setdefault_img2_id);
							MetricsService.setViewWidthAndHeight(ivcancel, true);
							ivcancel.setOnClickListener(new View.OnClickListener() { 				
								@Override          			          				
						        public void onClick(View v) {      				        
						        	// Dismissing also fires the dismiss listener below, which
						        	// quits this thread's loop.
						        	alertDialog.dismiss();
						    	}    			          						          		
					        }); 
							alertDialog.setView(addrview);
							// The dialog's dismiss, by either button or by Back, is delivered on this
							// thread; it ends the loop below, and with it the thread.
							alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Looper.myLooper().quit();
								}
							});
							alertDialog.show();
							// Blocks here, dispatching the dialog's events until the dialog is
							// dismissed.
							Looper.loop();
						}
					}.start();					
				}
			});
			// Text is bound on every call, since a cached view may have shown another entry before
			// setList.
			holder.tv1.setText(list.get(position).getReceiver());
			holder.tv2.setText(list.get(position).getPhone());
			holder.tv3.setText(list.get(position).getAddrdetail());
			// The default address (isdefault 1) has no radio button, a pink background and white
			// text. Other rows get the layout's radio button, white background and dark text back.
			if(list.get(position).getIsdefault()==1){
				holder.rb1.setVisibility(View.GONE);
				view.setBackgroundColor(Color.parseColor("#e79cbc"));
				holder.tv1.setTextColor(Color.parseColor("#ffffff"));
				holder.tv2.setTextColor(Color.parseColor("#ffffff"));
				holder.tv3.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.rb1.setVisibility(View.VISIBLE);
				view.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.tv1.setTextColor(Color.parseColor("#333333"));
				holder.tv2.setTextColor(Color.parseColor("#333333"));
				holder.tv3.setTextColor(Color.parseColor("#333333"));
			}
		}		
		return view;
	}
	
	 /**
	  * Holds the row's child views, looked up once at inflate and stored as the row view's tag.
	  */
	 static class ViewHolder {
		private LinearLayout leftll;
		private TableRow lefttr1;
		private TableRow lefttr2;
		private LinearLayout rightll;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
		private RadioButton rb1;
	 }
}
