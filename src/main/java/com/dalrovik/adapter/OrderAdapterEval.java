/*
 * Shows orders that can still be evaluated, using the same row layout, position-keyed row cache
 * and eleven-entry eviction as OrderAdapter. Each row lists the order's products in a nested list,
 * and a tap on any product row opens BuyerOrderEvalProdListActivity for the whole order, not for
 * the product tapped. Sizing runs once at inflation, while text, the nested adapter and its
 * listener are rebound each time getView is called. The list reference is shared between getView
 * and the click handlers, which read it when a tap happens.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.activity.BuyerOrderEvalProdListActivity;
import com.dalrovik.form.OrderForm;
import com.dalrovik.form.OrderProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.ListViewSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/****
 * 
 * 待追评订单
 *
 */
public class OrderAdapterEval extends BaseAdapter {

	/**
	 * Row views by position; entries are added only for positions not yet cached.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();// 用来记录Item视窗
	/**
	 * Positions in caching order, oldest first, used to choose which row to evict.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();// 用户存取Item视窗下标
	private Context context;
	private LayoutInflater layoutInflater;
	private List<OrderForm> list = new ArrayList<OrderForm>();

	/**
	 * Skips null observers instead of handing them to BaseAdapter.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public OrderAdapterEval(Context context, List<OrderForm> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * After this, getCount reports zero, since list is null.
	 */
	public void recycle() {
		this.lmap = null;
		this.index = null;
		this.context = null;
		this.layoutInflater = null;
		this.list = null;
	}

	public List<OrderForm> getList() {
		return list;
	}

	/**
	 * Only the reference changes; the adapter does not notify the list view itself.
	 */
	public void setList(List<OrderForm> list) {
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

		// convertView is ignored; rows come from lmap by position.
		if (lmap.get(position) == null) {
			itemView = layoutInflater.inflate(
					R.layout.activity_buyer_orderlist_content, null);

			holder = new ViewHolder();

			holder.amtname = (TextView) itemView
					.findViewById(R.id.orderamt_name_id);
			holder.tv1 = (TextView) itemView.findViewById(R.id.orderid);
			holder.tv2 = (TextView) itemView.findViewById(R.id.orderamt);
			holder.tv3 = (TextView) itemView.findViewById(R.id.ordertime);
			holder.tv4 = (TextView) itemView.findViewById(R.id.orderqty);
			holder.prodlistview = (ListView) itemView
					.findViewById(R.id.order_prodlist_id);
			holder.tr1 = (TableRow) itemView.findViewById(R.id.orderlist_tr1_id);
			holder.tr2 = (TableRow) itemView.findViewById(R.id.orderlist_tr2_id);
			holder.line = (TextView) itemView.findViewById(R.id.orderlist_line_id);

			// -----------------记录管理-----------------------
			// 是否已经有10个Item视窗，有就删掉之前的Item
			if (lmap.size() > 10 && index.get(0) != null) {
				// With more than ten rows cached the oldest goes before the new one is stored, so
				// at most eleven rows are kept.
				lmap.remove(index.get(0));
				// By-index removal of the oldest entry, keeping index in step with lmap.
				index.remove(0);
			}

			lmap.put(position, itemView);// 记录
			index.add(position);

			// 设置尺寸，只在创建时设置一次
			MetricsService.setTextSize(holder.amtname);
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setTextSize(holder.tv3);
			MetricsService.setTextSize(holder.tv4);
			MetricsService.setViewMargin(holder.prodlistview);
			MetricsService.setViewMargin(holder.tr1);
			MetricsService.setViewMargin(holder.tr2);
			MetricsService.setViewMargin(holder.line);

			// Stores the holder so a cached row can give it back through getTag.
			itemView.setTag(holder);
		} else {
			itemView = lmap.get(position);

			// 重Item中取出ViewHolder
			holder = (ViewHolder) itemView.getTag();
		}
		if (holder != null) {
			
			// Captured for the click handler, whose own position parameter names the product row
			// instead.
			final int currposition = position;

			holder.tv1.setText("订单号：" + list.get(position).getOrderid());
			holder.tv2.setText("￥" + list.get(position).getOrderamt());
			holder.tv3.setText("下单时间：" + list.get(position).getOrdertime());
			holder.tv4.setText("数量：x" + list.get(position).getOrderqty());

			List<OrderProdForm> oplist = list.get(position).getOplist();

			holder.prodlistview = (ListView) itemView.findViewById(R.id.order_prodlist_id);

			// The nested adapter gets the item view's context, which comes from the inflater built
			// on this adapter's context.
			final OrderProdAdapter opdapter = new OrderProdAdapter(itemView.getContext(), oplist);
			holder.prodlistview.setAdapter(opdapter);
			// Runs after setAdapter so the height reflects the products just bound.
			ListViewSetUtils.setListViewHeightBasedOnChildren(holder.prodlistview);
			
			holder.prodlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Intent intent = new Intent();
					intent.setClass(context, BuyerOrderEvalProdListActivity.class);
					Bundle bundle = new Bundle();
					// Reads the order when the tap happens, so it uses whatever list holds at
					// currposition then; every product row in this order sends the same order id.
					bundle.putString("orderid", String.valueOf((list.get(currposition).getOrderid())));
					intent.putExtras(bundle);
		
					// An existing BuyerOrderEvalProdListActivity in the task is brought forward
					// and activities above it are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(intent);
				}
			});
		}
		return itemView;
	}

	/**
	 * amtname, tr1, tr2 and line are only sized at inflation; tv1 to tv4 get the order text.
	 */
	static class ViewHolder {
		private TextView amtname;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
		private TextView tv4;
		private ListView prodlistview;
		private TableRow tr1;
		private TableRow tr2;
		private TextView line;
	}
}
