/*
 * Binds order product lines to rows. Each row is inflated once per position, and its image and
 * three text views are sized once. On every call the name, price, quantity and picture are filled
 * in. Subclasses pass their own row layout and use onRowMade and bind for the views that layout
 * adds.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.OrderProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/****
 * 
 * 订单中的商品信息（订单列表、订单详情）
 *
 */
public class OrderProdAdapter extends BaseAdapter {

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();// 用来记录Item视窗
	private LayoutInflater layoutInflater;
	private List<OrderProdForm> list = new ArrayList<OrderProdForm>();
	public ImageLoader imageLoader;
	private int itemLayout;

	public OrderProdAdapter(Context context, List<OrderProdForm> list) {
		this(context, list, R.layout.activity_buyer_order_prod_content);
	}

	/**
	 * itemLayout holds the order_prod_* views of one row.
	 */
	protected OrderProdAdapter(Context context, List<OrderProdForm> list, int itemLayout) {
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// The loader is given the application context, not the context that was passed in.
		this.imageLoader = new ImageLoader(context.getApplicationContext());
		this.itemLayout = itemLayout;
	}

	/**
	 * 释放引用，之后getCount返回0
	 */
	public void recycle() {
		this.lmap = null;
		this.layoutInflater = null;
		this.list = null;
		this.imageLoader = null;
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
		View itemView = lmap.get(position);
		ViewHolder holder;

		if (itemView == null) {
			itemView = layoutInflater.inflate(itemLayout, null);

			holder = new ViewHolder();
			holder.iv = (ImageView) itemView.findViewById(R.id.order_prod_img_id);
			holder.tv1 = (TextView) itemView.findViewById(R.id.order_prod_name_id);
			holder.tv2 = (TextView) itemView.findViewById(R.id.order_prod_price_id);
			holder.tv3 = (TextView) itemView.findViewById(R.id.order_prod_num_id);

			// 尺寸只在创建时设置一次
			MetricsService.setViewWidthAndHeight(holder.iv, true);
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setTextSize(holder.tv3);
			// Runs after the base views are sized and before the row is stored, so a subclass
			// sizes its extra views only once.
			onRowMade(itemView);

			lmap.put(position, itemView);// 记录
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		OrderProdForm opf = list.get(position);
		holder.iv.setContentDescription(opf.getProdname());
		// 商品图片
		imageLoader.DisplayImage(Constants.domain + opf.getPic(), holder.iv);
		holder.tv1.setText(opf.getProdname());
		// Always two decimals: a price of 12.5 shows as "￥12.50".
		holder.tv2.setText("￥" + String.format("%.2f", opf.getPrice()));
		holder.tv3.setText("数量：x" + opf.getProdnum());
		// Called on every call, after the base fields are set, so a reused row gets its extra
		// views refilled too.
		bind(itemView, opf);

		return itemView;
	}

	/**
	 * A subclass sizes the views its own layout adds, once per row.
	 */
	protected void onRowMade(View itemView) {
	}

	/**
	 * A subclass fills the views its own layout adds.
	 */
	protected void bind(View itemView, OrderProdForm opf) {
	}

	static class ViewHolder {
		private ImageView iv;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
	}
}
