/*
 * Binds a list of TokenInfoForm entries to list rows: getView inflates a row layout the first time
 * a position is asked for, scales its sizes and text through MetricsService, and keeps the row in
 * lmap under that position so later calls reuse it. Every getView call then refills the row's
 * texts and picks a background colour from the entry's amount. getList and setList swap the
 * backing list. recycle drops every reference, after which getCount reports zero.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.TokenInfoForm;
import com.dalrovik.service.MetricsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TokenAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	// Inflated rows are kept per position instead of reusing convertView
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private List<TokenInfoForm> list = new ArrayList<TokenInfoForm>();

	public TokenAdapter(Context context, List<TokenInfoForm> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Nulls every field, so after this only getCount still works; getView and getItem would throw
	 * on the null lmap and list.
	 */
	public void recycle() {
		lmap = null;
		context = null;
		layoutInflater = null;
		list = null;
	}

	public List<TokenInfoForm> getList() {
		return list;
	}

	/**
	 * Only the list reference changes; rows cached in lmap stay keyed by position and are refilled
	 * from the new list the next time getView asks for them.
	 */
	public void setList(List<TokenInfoForm> list) {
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
		// The position doubles as the id, so an entry's id changes if the list order changes.
		return position;
	}

	/**
	 * Holds the views found once in a row; it is stored as the row's tag so a cached row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		private LinearLayout leftll;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
		private TextView tv4;
		private TextView tv5;
		private TextView tvfuhao;
		private LinearLayout rightll;
		private TextView syqx;
        private TextView usebt;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// lmap gains one row for each distinct position ever shown and is released only by
		// recycle.
		if (lmap.get(position) == null) {
			view = layoutInflater.inflate(
					R.layout.activity_buyer_token_content, null);
			holder = new ViewHolder();
			holder.leftll = (LinearLayout) view
					.findViewById(R.id.mbtoken_leftll_id);
			holder.tv1 = (TextView) view.findViewById(R.id.tk_shopname_id);
			holder.tv2 = (TextView) view.findViewById(R.id.tk_amt_id);
			holder.tv3 = (TextView) view.findViewById(R.id.tk_limit_id);
			holder.tv4 = (TextView) view.findViewById(R.id.tk_sdate_id);
			holder.tv5 = (TextView) view.findViewById(R.id.tk_edate_id);
			holder.tvfuhao = (TextView) view.findViewById(R.id.tk_amtfuhao_id);
			holder.rightll = (LinearLayout) view
					.findViewById(R.id.mbtoken_rightll_id);
			holder.syqx = (TextView) view
					.findViewById(R.id.mbtoken_righttv1_id);
			holder.usebt = (TextView) view.findViewById(R.id.tk_usebt_id);
			// Sized once, when inflated: each MetricsService call scales again
			MetricsService.setViewWidthAndHeight(holder.leftll);
			MetricsService.setViewWidthAndHeight(holder.rightll);
			MetricsService.setViewMargin(holder.tv1);
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setTextSize(holder.tvfuhao);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setTextSize(holder.tv3);
			MetricsService.setTextSize(holder.syqx);
			MetricsService.setTextSize(holder.tv4);
			MetricsService.setTextSize(holder.tv5);
			MetricsService.setTextSize(holder.usebt);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		if (holder != null) {
			holder.tv1.setText(list.get(position).getShopname());
			// A blank or whitespace-only shop name hides the name view, any other shows it. A null
			// shop name would throw here.
			if (list.get(position).getShopname().trim().equals("")) {
				holder.tv1.setVisibility(View.GONE);
			} else {
				holder.tv1.setVisibility(View.VISIBLE);
			}
			// Formatting rounds half up to whole units: 12.5 shows as 13 and 10.4 as 10, yet 10.4
			// still gets the purple background below.
			holder.tv2.setText(String.format("%.0f",
					list.get(position).getTokenamt()));
			holder.tv3.setText(list.get(position).getTokenlimit());
			holder.tv4.setText(list.get(position).getStime());
			holder.tv5.setText(list.get(position).getEtime());
			
			holder.usebt.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			
			// Each upper bound is inclusive: 10 gives red, above 10 up to 50 gives purple, and
			// above 50 gives pink. A NaN amount matches no branch and keeps the row's previous
			// background.
			double amt = list.get(position).getTokenamt();
			if (amt <= 10) {
				holder.leftll.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.user_ticket_red));
			} else if ((amt > 10) && (amt <= 50)) {
				holder.leftll.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.user_ticket_purple));
			} else if (amt > 50) {
				holder.leftll.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.user_ticket_pink));
			}
		}

		return view;
	}

}
