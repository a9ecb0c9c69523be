/*
 * Shows the products being ordered on the order confirmation page: image, name, price and quantity
 * for each OrderCreateProdForm. Images are fetched through an ImageLoader built on the application
 * context, using the product's picture path appended to Constants.domain. Rows are cached by list
 * position, with index tracking caching order so the oldest is dropped once more than ten are
 * held. All sizing and binding, including the image request, run on every getView call.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.OrderCreateProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/****
 * 
 * 订单确认页面的商品信息
 *
 */
public class OrderCreateProdAdapter extends BaseAdapter {

	/**
	 * Row view for each position; a key is stored only when no row exists for it.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();// 用来记录Item视窗
	/**
	 * Cached positions in insertion order, oldest at entry 0.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();// 用户存取Item视窗下标
	private Context context;
	private LayoutInflater layoutInflater;
	private List<OrderCreateProdForm> list = new ArrayList<OrderCreateProdForm>();
	/**
	 * Public, so callers can reach the loader directly; recycle nulls it.
	 */
	public ImageLoader imageLoader;

	public OrderCreateProdAdapter(Context context,
			List<OrderCreateProdForm> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// Built on the application context so the loader does not hold the context passed in.
		this.imageLoader = new ImageLoader(this.context.getApplicationContext());
	}

	/**
	 * Nulls every field; getCount then reports zero since list is null.
	 */
	public void recycle() {
		this.lmap = null;
		this.index = null;
		this.context = null;
		this.layoutInflater = null;
		this.list = null;
		this.imageLoader = null;
	}

	public List<OrderCreateProdForm> getList() {
		return list;
	}

	/**
	 * Replaces the reference without notifying the list view.
	 */
	public void setList(List<OrderCreateProdForm> list) {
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

		// convertView is ignored; the cache is keyed by position.
		if (lmap.get(position) == null) {
			itemView = layoutInflater.inflate(
					R.layout.activity_buyer_ordercreate_prod_content, null);

			holder = new ViewHolder();

			holder.iv = (ImageView) itemView
					.findViewById(R.id.ordercreate_prodcontent_img_id);
			holder.ll1 = (LinearLayout) itemView
					.findViewById(R.id.ordercreate_prodcontent_ll1_id);
			holder.tv1 = (TextView) itemView
					.findViewById(R.id.ordercreate_prodcontent_name_id);
			holder.ll1tr2 = (TableRow) itemView
					.findViewById(R.id.ordercreate_prodcontent_ll1tr2_id);
			holder.tv3 = (TextView) itemView
					.findViewById(R.id.ordercreate_prodcontent_qty_id);
			holder.tv2name = (TextView) itemView
					.findViewById(R.id.ordercreate_prodcontent_amt_name_id);
			holder.tv2 = (TextView) itemView
					.findViewById(R.id.ordercreate_prodcontent_amt_id);
			holder.ll2 = (LinearLayout) itemView
					.findViewById(R.id.ordercreate_prodcontent_ll2_id);
			holder.ll2img = (ImageView) itemView
					.findViewById(R.id.ordercreate_prodcontent_ll2img_id);

			// -----------------记录管理-----------------------
			// 是否已经有10个Item视窗，有就删掉之前的Item
			if (lmap.size() > 10 && index.get(0) != null) {
				// Triggers only with more than ten rows cached, dropping the oldest first so the
				// map holds at most eleven.
				lmap.remove(index.get(0));
				// By-index removal of the oldest entry, matching the key removed from lmap.
				index.remove(0);
			}

			lmap.put(position, itemView);// 记录
			index.add(position);

			// The holder rides on the tag for the cached branch.
			itemView.setTag(holder);
		} else {
			itemView = lmap.get(position);

			// 重Item中取出ViewHolder
			holder = (ViewHolder) itemView.getTag();
		}
		if (holder != null) {

			// Sizing runs on every bind here, for cached rows too.
			MetricsService.setViewWidthAndHeight(holder.iv, true);
			holder.iv.setContentDescription(list.get(position).getProdname());

			// 调用自定义类,显示商品图片
			String picurl = Constants.domain
					+ list.get(position).getPicurl();

			// The loader receives both the URL and the target view and is asked again on every
			// bind.
			imageLoader.DisplayImage(picurl, holder.iv);

			MetricsService.setViewWidth(holder.ll1);
			MetricsService.setTextSize(holder.tv1);
			holder.tv1.setText(list.get(position).getProdname());

			MetricsService.setViewMargin(holder.ll1tr2, true);

			MetricsService.setTextSize(holder.tv2name);
			MetricsService.setViewWidth(holder.tv2name);
			MetricsService.setTextSize(holder.tv2);

			holder.tv2.setText("￥" + list.get(position).getAmt());
			// The quantity is an int read from the form and shown after the label as is.
			int qty = list.get(position).getQty();
			MetricsService.setTextSize(holder.tv3);
			holder.tv3.setText("数量：" + qty);

			MetricsService.setViewWidth(holder.ll2);
			MetricsService.setViewWidthAndHeight(holder.ll2img);

		}
		return itemView;
	}

	/**
	 * ll1, ll1tr2, ll2 and ll2img only receive sizing; tv2name is sized but its text is never set
	 * here.
	 */
	static class ViewHolder {
		private ImageView iv;
		private LinearLayout ll1;
		private TextView tv1;
		private TableRow ll1tr2;

		private TextView tv3;
		private TextView tv2name;
		private TextView tv2;
		private LinearLayout ll2;
		private ImageView ll2img;

	}
}
