/*
 * Binds a list of ShopBusInfoForm items to cart rows, each with a left content area and a right
 * area that is mRightWidth wide and hands its clicks to the registered onRightItemClickListener.
 * Each position's row is inflated once and kept in lmap, so later calls for that position return
 * the same View and ViewHolder and ignore convertView. Toggling a row's checkbox flips the item's
 * ischecked flag and shifts the amount and quantity totals shown on the enclosing screen, which is
 * found by climbing a fixed number of parents. Tapping the quantity opens a dialog. A valid entry
 * is saved through ShopBusService.editShopBus and amt is set to price times qty on matching items.
 * A new adapter with isCheckedAll null is then put on the SwipeListView, and the totals are summed
 * again over checked items only.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.form.ShopBusInfoForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ShopBusService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.UnivImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class ShopBusAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	List<ShopBusInfoForm> list = new ArrayList<ShopBusInfoForm>();
	/**
	 * Used as the LayoutParams width of each row's right area, so it is in pixels.
	 */
	private int mRightWidth = 0;
	/**
	 * Sets each item's ischecked flag once, when its row is made; every bind then shows the item's
	 * own flag. The default is all rows checked; null keeps each item's flag as it is.
	 */
	private Boolean isCheckedAll = true;

	public ShopBusAdapter(Context context, List<ShopBusInfoForm> list,
			int list_right_width) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.mRightWidth = list_right_width;
	}

	/**
	 * After this, getCount returns 0 because list is null, and getView must not run, since it
	 * reads lmap and layoutInflater.
	 */
	public void recycle() {
		lmap = null;
		context = null;
		layoutInflater = null;
		list = null;
		deliv = null;
	}

	/**
	 * Passing null here keeps every item's existing ischecked flag; the quantity dialog relies on
	 * that when it rebuilds the list.
	 */
	public ShopBusAdapter(Context context, List<ShopBusInfoForm> list,
			int list_right_width, Boolean isCheckedAll) {
		this(context, list, list_right_width);
		this.isCheckedAll = isCheckedAll;
	}

	public List<ShopBusInfoForm> getList() {
		return list;
	}

	public void setList(List<ShopBusInfoForm> list) {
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

	/*
	 * 加入缓存功能
	 * */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// Only the first call for a position inflates and sizes a row; every later call takes the
		// stored View and its tag.
		if (lmap.get(position) == null) {
			view = layoutInflater.inflate(R.layout.activity_shopbox_list_content, null);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) view
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) view
					.findViewById(R.id.item_right);
			// Sized once, when inflated: each MetricsService call scales again
			// 左侧区域
			LinearLayout llleft = (LinearLayout) view
					.findViewById(R.id.shopbus_leftcontent_id);
			MetricsService.setViewWidthAndHeight(llleft);
			// 中间区域
			LinearLayout ll1 = (LinearLayout) view
					.findViewById(R.id.shopbus_content_id);
			MetricsService.setViewWidthAndHeight(ll1);
			// 数量
			TextView qtystrtv = (TextView) view
					.findViewById(R.id.shopbox_qty_str_id);
			MetricsService.setTextSize(qtystrtv);
			MetricsService.setViewWidth(qtystrtv);
			// 价格
			TextView qtyamttv = (TextView) view
					.findViewById(R.id.shopbox_amt_str_id);
			MetricsService.setTextSize(qtyamttv);
			MetricsService.setViewWidth(qtyamttv);
			MetricsService.setViewWidthAndHeight(view.findViewById(R.id.shopbus_cb_id), true);
			MetricsService.setViewWidthAndHeight(view.findViewById(R.id.shopbus_img_id), true);
			MetricsService.setTextSize((TextView) view.findViewById(R.id.shopbus_prodname_id));
			// 内容描述区域
			MetricsService.setViewHeight(view.findViewById(R.id.shopbus_content_line_id));
			EditText et1 = (EditText) view.findViewById(R.id.shopbus_qty_id);
			MetricsService.setViewWidth(et1); // 设置数量框长度
			MetricsService.setTextSize(et1);
			MetricsService.setTextSize((TextView) view.findViewById(R.id.shopbus_amt_id));
			// 右侧滑出区域的左边距
			MetricsService.setViewWidth(holder.item_right.findViewById(R.id.shopbox_slideleftmargin_id));
			MetricsService.setViewWidthAndHeight(view.findViewById(R.id.shopbus_del_id));
			// 默认是全选中
			if (isCheckedAll != null) {
				// Runs once per position, at inflation, so a flag the user changes later is not
				// reset on later binds.
				list.get(position).setIschecked(isCheckedAll ? 1 : 0);
			}
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		if (holder != null) {
			// Items with no picture, or whose load fails, show nopic_130; images are decoded as
			// RGB_565 and fade in over 300 ms.
			final DisplayImageOptions option = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.nopic_130)
					.showImageOnFail(R.drawable.nopic_130)
					.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();	
			/**
			 * 设置item
			 * */
			// 左侧内容占满宽度
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);
			// 右侧删除区域的宽度
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);
			// 复选框：显示商品自己的选中状态，重绘时保留用户的选择
			CheckBox cb1 = (CheckBox) view.findViewById(R.id.shopbus_cb_id);
			// Set before this bind's listener is attached, so on a newly inflated row the initial
			// state does not fire a handler.
			cb1.setChecked(list.get(position).getIschecked() == 1);
			cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					/**
					 * 注意:通过多层parent来获取主界面
					 * */
					View mainView = (View) (buttonView.getParent()
							.getParent().getParent().getParent().getParent()
							.getParent().getParent().getParent());
					TextView listtv1 = (TextView) mainView
							.findViewById(R.id.shopbus_totalamt_id);
					TextView listtv2 = (TextView) mainView
							.findViewById(R.id.shopbus_totalqty_id);
					// Totals are read back from their own text, so those views must hold bare
					// numbers in the form written below. A currency sign would make the parsing
					// throw. The amount is read with the default locale, the one String.format
					// writes it with (here and on the cart screen), so "74,50" reads back too.
					String tv1str = listtv1.getText().toString();
					String tv2str = listtv2.getText().toString();
					double itemamt = list.get(position).getAmt();
					int itemqty = list.get(position).getQty();
					double newamt;
					int newqty;
					// 选中
					if (isChecked) {
						list.get(position).setIschecked(1);
						newamt = new Scanner(tv1str).nextDouble() + itemamt;
						newqty = Integer.parseInt(tv2str) + itemqty;
					} else {
						list.get(position).setIschecked(0);
						newamt = new Scanner(tv1str).nextDouble() - itemamt;
						newqty = Integer.parseInt(tv2str) - itemqty;
					}
					listtv1.setText(String.format("%.2f", newamt));
					listtv2.setText(newqty + "");
				}
			});

			ImageView iv = (ImageView) view.findViewById(R.id.shopbus_img_id);
			iv.setContentDescription(list.get(position).getProdname());
			UnivImageLoader.Load(Constants.domain
					+ list.get(position).getPic(), iv, option);
			// 标题一行
			TextView tv1 = (TextView) view
					.findViewById(R.id.shopbus_prodname_id);
			tv1.setText(list.get(position).getProdname());

			// 数量
			EditText et1 = (EditText) view.findViewById(R.id.shopbus_qty_id);
			et1.setText(list.get(position).getQty() + "");
			et1.setOnClickListener(new View.OnClickListener() {
				// These are filled on every click; the ShopBusInfoForm made here is replaced by
				// the list view's item before it is read.
				EditText qtyet;
				TextView tv1;
				TextView tv2;
				SwipeListView slv;
				ShopBusInfoForm sbf = new ShopBusInfoForm();

				@Override
				public void onClick(View v) {
					// 注意，这里的parent.parent.parent.parent.parent.parent.parent....个数
					View mainView = (View) (v.getParent().getParent()
							.getParent().getParent().getParent().getParent()
							.getParent().getParent().getParent().getParent());
					tv1 = (TextView) mainView
							.findViewById(R.id.shopbus_totalamt_id);
					tv2 = (TextView) mainView
							.findViewById(R.id.shopbus_totalqty_id);
					slv = (SwipeListView) mainView.findViewById(R.id.shopbox_id);
					// Read through the SwipeListView, so after an edit it comes from the newest
					// adapter installed on it.
					sbf = (ShopBusInfoForm) slv.getItemAtPosition(position);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							context);
					alertDialog.setTitle("修改商品数量");
					View editview = View.inflate(context,
							R.layout.activity_shopbox_qtyedit, null);
					TextView qtytv1 = (TextView) editview
							.findViewById(R.id.qtyedit_title_id);
					MetricsService.setTextSize(qtytv1);
					qtyet = (EditText) editview
							.findViewById(R.id.shopbus_editqty_id);
					MetricsService.setViewWidth(qtyet);
					MetricsService.setTextSize(qtyet);
					qtyet.setText(sbf.getQty() + "");
					alertDialog.setView(editview);
					// 确定
					alertDialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String newqty = qtyet.getText().toString();
									// A blank entry only shows a toast; the dialog's button still
									// closes it, so the user must tap the quantity again.
									if (newqty.trim().equals("")) {
										Toast.makeText(context, "商品数量不能为空", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Values below 1 are rejected without saving, and so is text
										// that is not an integer or is too large for an int.
										int qty;
										try {
											qty = Integer.parseInt(newqty);
										} catch (NumberFormatException e) {
											qty = 0;
										}
										if (qty < 1) {
											Toast.makeText(context, "商品数量输入有误", Toast.LENGTH_SHORT).show();
											return;
										}
										// 更新数据库和内存,刷新界面和求和
										String itemskuid = sbf.getSkuid() + "";
										// The store is keyed by the skuid as a string; the same
										// string picks the matching items in memory below.
										ShopBusService.editShopBus(context,
												itemskuid,
												Integer.parseInt(newqty));

										List<ShopBusInfoForm> newsbiflist = new ArrayList<ShopBusInfoForm>();
										// Every item whose skuid matches is updated, for example
										// price 12.5 and qty 4 give amt 50.0. The new list holds
										// the same objects, so the old list sees these changes
										// too.
										for (ShopBusInfoForm sbif : list) {
											if ((sbif.getSkuid() + "").equals(itemskuid)) {
												sbif.setQty(Integer.parseInt(newqty));
												sbif.setAmt(sbif.getPrice()
														* sbif.getQty());
											}
											newsbiflist.add(sbif);
										}
										// 刷新界面，各行保留原来的选中状态
										ShopBusAdapter ba = new ShopBusAdapter(
												context, newsbiflist,
												slv.getRightViewWidth(), null);
										ba.setOnRightItemClickListener(mListener);
										ba.notifyDataSetChanged();
										slv.setAdapter(ba);
										// 刷新合计，只算选中的商品
										double totalamtnew = 0;
										int totalqtynew = 0;
										for (ShopBusInfoForm sbif : newsbiflist) {
											if (sbif.getIschecked() == 1) {
												totalamtnew = totalamtnew
														+ sbif.getAmt();
												totalqtynew = totalqtynew
														+ sbif.getQty();
											}
										}
										tv1.setText(String.format("%.2f",
												totalamtnew));
										tv2.setText(totalqtynew + "");
									}
								}

							});
					// 取消
					alertDialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alertDialog.create();
					alertDialog.show();
				}
			});
			// 金额
			TextView tv2 = (TextView) view.findViewById(R.id.shopbus_amt_id);
			// The row amount has a currency sign; the totals must not, because the checkbox
			// handler parses them.
			tv2.setText("￥" + String.format("%.2f", list.get(position).getAmt()));
			tv2.setTextColor(Color.parseColor("#d6216e"));
			// 商品删除图标
			deliv = (ImageView) view.findViewById(R.id.shopbus_del_id);
			// The right area reports the row's view and position to mListener; with no listener
			// set, the click does nothing.
			holder.item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}
				}

			});
		}
		return view;
	}

	/**
	 * Set through setOnRightItemClickListener, and passed on to the adapter built after a quantity
	 * edit.
	 */
	private onRightItemClickListener mListener = null;// 右侧删除区域的点击监听器

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	// 左/右两个区域
	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * Replaced on every bind by that row's delete icon, so it holds the icon of the last row
	 * bound.
	 */
	private ImageView deliv;
}
