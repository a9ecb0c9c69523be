/*
 * Reuses the order product row with a layout that adds a state label. The label is sized once per
 * new row, and its text and color are set on every bind.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.OrderProdForm;
import com.dalrovik.service.MetricsService;

import java.util.List;

/****
 * 
 * 待评价订单的商品列表，显示每件商品是否已评价
 *
 */
public class OrderEvalProdListAdapter extends OrderProdAdapter {

	public OrderEvalProdListAdapter(Context context, List<OrderProdForm> list) {
		super(context, list, R.layout.activity_buyer_order_eval_prodlist_content);
	}

	@Override
	protected void onRowMade(View itemView) {
		MetricsService.setTextSize((TextView) itemView.findViewById(R.id.order_evalprod_state_id));
	}

	@Override
	protected void bind(View itemView, OrderProdForm opf) {
		TextView state = (TextView) itemView.findViewById(R.id.order_evalprod_state_id);
		// 评价状态，1为已评价
		if (opf.getIseval() == 1) {
			state.setText("已评价");
			state.setTextColor(Color.parseColor("#999999"));
		} else {
			state.setText("待评价");
			state.setTextColor(Color.parseColor("#d6216e"));
		}
	}
}
