/*
 * Lists delivery addresses on the order confirmation flow and, when an address's radio button is
 * clicked, restarts BuyerOrderCreateActivity with that address added. The Intent given to the
 * constructor carries the order details already chosen; the click handler copies them into a new
 * bundle next to the selected address fields. Rows are cached by position in lmap, with index
 * recording caching order so the oldest row is dropped once more than ten are stored. Unlike the
 * order adapters, MetricsService sizing here runs on every getView call, not only when a row is
 * inflated.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.activity.BuyerOrderCreateActivity;
import com.dalrovik.form.AddressForm;
import com.dalrovik.service.MetricsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderCreateAddressAdapter extends BaseAdapter {
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Cached positions in insertion order; the first is evicted first.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();
	private Context context;
	private LayoutInflater layoutInflater;
	private List<AddressForm> list = new ArrayList<AddressForm>();
	/**
	 * Holds the incoming order details; it is read only inside the click handler, at click time.
	 */
	private Intent intent;

	public OrderCreateAddressAdapter(Context context,
			List<AddressForm> list, Intent intent) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.intent = intent;
	}

	/**
	 * Nulls the views, context, inflater and list but keeps intent; getCount then returns 0.
	 */
	public void recycle() {
		this.lmap = null;
		this.index = null;
		this.context = null;
		this.layoutInflater = null;
		this.list = null;
	}

	public List<AddressForm> getList() {
		return list;
	}

	/**
	 * Swaps the reference only; the list view is not notified here.
	 */
	public void setList(List<AddressForm> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View itemView = null;
		ViewHolder holder = null;

		// Rows are looked up by position and convertView is ignored.
		if (lmap.get(position) == null) {
			itemView = layoutInflater.inflate(
					R.layout.activity_buyer_ordercreate_addr_content, null);

			holder = new ViewHolder();

			holder.leftll = (LinearLayout) itemView
					.findViewById(R.id.addr_leftll_id);
			holder.lefttr1 = (TableRow) itemView
					.findViewById(R.id.addr_leftll_tr1_id);
			holder.lefttr2 = (TableRow) itemView
					.findViewById(R.id.addr_leftll_tr2_id);
			holder.rightll = (LinearLayout) itemView
					.findViewById(R.id.addr_rightll_id);

			holder.tv1 = (TextView) itemView.findViewById(R.id.addr_person_id);
			holder.tv2 = (TextView) itemView.findViewById(R.id.addr_tel_id);
			holder.tv3 = (TextView) itemView.findViewById(R.id.addr_detail_id);

			holder.rb1 = (RadioButton) itemView.findViewById(R.id.addr_rb1_id);

			// -----------------记录管理-----------------------
			// 是否已经有10个Item视窗，有就删掉之前的Item
			if (lmap.size() > 10 && index.get(0) != null) {
				// Runs only once more than ten rows are cached, so the oldest goes and the map
				// stays at eleven entries.
				lmap.remove(index.get(0));
				// Positional removal of the oldest entry, keeping index matched to lmap.
				index.remove(0);
			}

			lmap.put(position, itemView);// 记录
			index.add(position);

			// The tag carries the holder back for the cached branch.
			itemView.setTag(holder);
		} else {
			itemView = lmap.get(position);

			// 重Item中取出ViewHolder
			holder = (ViewHolder) itemView.getTag();
		}
		if (holder != null) {
			
			// Captured so the handler reads the address at this row when clicked.
			final int currentPosition = position;
			// Set on every bind, replacing the handler from the previous bind of this cached row.
			holder.rb1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Bundle.getString yields null and getDouble yields 0.0 for absent keys, so
					// missing order fields pass on as null or zero.
					Bundle bundle = intent.getExtras();
					String prodstr = bundle.getString("prodstr");
					String paytype = bundle.getString("paytype");
					String remark = bundle.getString("remark");

					// 优惠券
					String tokenidstr = bundle.getString("tokenidstr");
					double tokenreduamt = bundle.getDouble("tokenreduamt");

					Intent intentnew = new Intent();
					intentnew.setClass(context, BuyerOrderCreateActivity.class);
					Bundle bundlenew = new Bundle();

					bundlenew.putString("prodstr", prodstr);
					bundlenew.putString("paytype", paytype);
					bundlenew.putString("remark", remark);

					// The selected address is stored under the key "recever", which
					// BuyerOrderCreateActivity must read with the same spelling.
					bundlenew.putString("recever",
							list.get(currentPosition).getReceiver());
					bundlenew.putString("phone",
							list.get(currentPosition).getPhone());
					bundlenew.putString("addrdetail",
							list.get(currentPosition).getAddrdetail());
					bundlenew.putString("email",
							list.get(currentPosition).getEmail());
					bundlenew.putString("postcode",
							list.get(currentPosition).getPostcode());

					// 优惠券
					bundlenew.putString("tokenidstr", tokenidstr);
					// The coupon fields are copied unchanged, so a coupon chosen earlier survives
					// the address change.
					bundlenew.putDouble("tokenreduamt", tokenreduamt);					

					intentnew.putExtras(bundlenew);

					// FLAG_ACTIVITY_CLEAR_TOP brings an existing BuyerOrderCreateActivity in the
					// task back to the front and finishes the activities above it.
					intentnew.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intentnew);

				}
			});

			holder.tv1.setText(list.get(position).getReceiver());
			holder.tv2.setText(list.get(position).getPhone());
			holder.tv3.setText(list.get(position).getAddrdetail());

			// Only the default address (isdefault equal to 1) gets the fixed background and white
			// text; no other branch sets colours.
			if (list.get(position).getIsdefault() == 1) {
				itemView.setBackgroundColor(Color.parseColor("#e79cbc"));

				holder.tv1.setTextColor(Color.parseColor("#ffffff"));
				holder.tv2.setTextColor(Color.parseColor("#ffffff"));
				holder.tv3.setTextColor(Color.parseColor("#ffffff"));
			}

			// 设置尺寸
			MetricsService.setViewWidthAndHeight(holder.leftll);
			// The extra true argument is passed to MetricsService for the two table rows but not
			// for the layouts.
			MetricsService.setViewMargin(holder.lefttr1, true);
			MetricsService.setViewMargin(holder.lefttr2, true);
			MetricsService.setViewWidthAndHeight(holder.rightll);

			MetricsService.setTextSize(holder.tv1);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setTextSize(holder.tv3);
		}
		return itemView;
	}

	/**
	 * Views are found once per inflated row; leftll, lefttr1, lefttr2 and rightll only receive
	 * sizing.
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
