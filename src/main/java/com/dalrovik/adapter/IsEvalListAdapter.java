/*
 * Binds a list of already-evaluated orders (OrderEvalInfoForm) into rows showing the product
 * picture, the product name, the evaluation date, the evaluation text and up to five evaluation
 * images, each of which opens an enlarged view in a dialog when tapped. Rows are not recycled
 * through convertView. Instead the adapter keeps its own cache of inflated rows keyed by list
 * position (lmap), with index recording insertion order so that the oldest row is dropped once
 * more than ten are held. Data is rebound on every getView call, so a cached row always shows the
 * current item at its position. After recycle() nulls the shared fields, getCount reports zero.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.dalrovik.form.OrderEvalInfoForm;
import com.dalrovik.service.AsyncImageLoaderService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.StringUtils;
import com.dalrovik.utils.UnivImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: IsEvalListAdapter
 * @Description: 已评价列表适配器
 */
public class IsEvalListAdapter extends BaseAdapter {
	/**
	 * Only showBigImage uses this, to build the dialog and to inflate its layout.
	 */
	private Context context;
	/**
	 * Holds inflated rows by list position. A row is reused only for the same position, never for
	 * another one.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Positions in the order their rows were cached, so index.get(0) is the oldest entry in lmap
	 * and is the one evicted first.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();
	private LayoutInflater layoutInflater;

	private List<OrderEvalInfoForm> list = new ArrayList<OrderEvalInfoForm>();

	/**
	 * Passes the nopic_130 drawable for both getOption arguments, so every thumbnail in a row uses
	 * the same placeholder image.
	 */
	DisplayImageOptions option = UnivImageLoader.getOption(R.drawable.nopic_130, R.drawable.nopic_130);

	/**
	 * Holds the most recently shown dialog so that the tap listener inside showBigImage can
	 * dismiss it.
	 */
	private AlertDialog dialog;

	/**
	 * Stores the caller's list by reference, so later changes to that list show up on the next
	 * getView.
	 */
	public IsEvalListAdapter(Context context, List<OrderEvalInfoForm> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Drops every reference the adapter holds. Any getView call made after this fails, because
	 * lmap and layoutInflater are null.
	 */
	public void recycle() {
		this.lmap = null;
		this.layoutInflater = null;
		this.list = null;
		this.option = null;
		index = null;
	}

	public List<OrderEvalInfoForm> getList() {
		return list;
	}

	/**
	 * Cached rows stay keyed by position and are refilled from the new list on their next bind.
	 */
	public void setList(List<OrderEvalInfoForm> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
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

	@SuppressLint("UseSparseArrays")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View itemView;
		ViewHolder holder;
		// convertView is ignored. The row for this position comes from lmap, or is inflated on a
		// cache miss.
		if (lmap.get(position) == null) {
			itemView = layoutInflater.inflate(R.layout.activity_buyer_order_eval_isevallist_content, null);
			holder = new ViewHolder();

			holder.prodpic = (ImageView) itemView.findViewById(R.id.iseval_list_img_id);
			holder.ll1 = (LinearLayout) itemView.findViewById(R.id.iseval_list_ll1_id);
			holder.prodname = (TextView) itemView.findViewById(R.id.iseval_list_name_id);
			holder.line1 = (TextView) itemView.findViewById(R.id.iseval_list_line1_id);
			holder.tr2tv1 = (TextView) itemView.findViewById(R.id.iseval_list_tr2tv1_id);
			holder.tr2tv2 = (TextView) itemView.findViewById(R.id.iseval_list_tr2tv2_id);
			holder.line2 = (TextView) itemView.findViewById(R.id.iseval_list_line2_id);
			holder.content = (TextView) itemView.findViewById(R.id.iseval_list_content_id);
			holder.tr3 = (TableRow) itemView.findViewById(R.id.iseval_list_tr3_id);
			holder.tr3img1 = (ImageView) itemView.findViewById(R.id.iseval_list_tr3img1_id);
			holder.tr3img2 = (ImageView) itemView.findViewById(R.id.iseval_list_tr3img2_id);
			holder.tr3img3 = (ImageView) itemView.findViewById(R.id.iseval_list_tr3img3_id);
			holder.tr3img4 = (ImageView) itemView.findViewById(R.id.iseval_list_tr3img4_id);
			holder.tr3img5 = (ImageView) itemView.findViewById(R.id.iseval_list_tr3img5_id);
			// Sized once, when inflated: each MetricsService call scales again
			MetricsService.setViewWidthAndHeight(holder.prodpic, true);
			MetricsService.setViewWidth(holder.ll1);
			MetricsService.setTextSize(holder.prodname);
			MetricsService.setViewMargin(holder.line1);
			MetricsService.setViewMargin(holder.line2);
			MetricsService.setViewMargin(holder.tr2tv1);
			MetricsService.setTextSize(holder.tr2tv1);
			MetricsService.setTextSize(holder.tr2tv2);
			MetricsService.setViewMargin(holder.content);
			MetricsService.setTextSize(holder.content);
			MetricsService.setViewMargin(holder.tr3);
			MetricsService.setViewWidthAndHeight(holder.tr3img1);
			MetricsService.setViewWidthAndHeight(holder.tr3img2, true);
			MetricsService.setViewWidthAndHeight(holder.tr3img3, true);
			MetricsService.setViewWidthAndHeight(holder.tr3img4, true);
			MetricsService.setViewWidthAndHeight(holder.tr3img5, true);

			// 当前缓存的视图超过十个时，删除最早缓存的视图及其位置标签
			if (lmap.size() > 10 && index.get(0) != null) {
				lmap.remove(index.get(0));
				index.remove(0);
			}
			lmap.put(position, itemView);
			index.add(position);
			// The holder travels as the row's tag, so a cache hit can recover its views without
			// calling findViewById again.
			itemView.setTag(holder);
		} else {
			itemView = lmap.get(position);
			holder = (ViewHolder) itemView.getTag();
		}

		if (holder != null) {
			// 显示商品图标
			holder.prodpic.setContentDescription(list.get(position).getProdname());
			// The stored picture path is relative. The full URL is Constants.domain followed by
			// that path.
			String picurl = Constants.domain + list.get(position).getPic();
			UnivImageLoader.Load(picurl,holder.prodpic,option);

			// 显示商品主标题
			holder.prodname.setText(StringUtils.ToDBC(list.get(position).getProdname()));
			// tr2tv2
			holder.tr2tv2.setText(StringUtils.ToDBC("评价时间：" + list.get(position).getEvaldate()));
			// content
			holder.content.setText(StringUtils.ToDBC(list.get(position).getEvalcontent()));

			// 评价图片
			holder.tr3img1.setContentDescription(list.get(position).getProdname());
			// The URL is final so that the anonymous click listener below can capture it.
			final String img1url = Constants.domain + list.get(position).getImg1();
			UnivImageLoader.Load(img1url,holder.tr3img1,option);

			holder.tr3img2.setContentDescription(list.get(position).getProdname());
			final String img2url = Constants.domain + list.get(position).getImg2();
			UnivImageLoader.Load(img2url,holder.tr3img2,option);

			holder.tr3img3.setContentDescription(list.get(position).getProdname());
			final String img3url = Constants.domain + list.get(position).getImg3();
			UnivImageLoader.Load(img3url,holder.tr3img3,option);

			holder.tr3img4.setContentDescription(list.get(position).getProdname());
			final String img4url = Constants.domain + list.get(position).getImg4();
			UnivImageLoader.Load(img4url,holder.tr3img4,option);

			holder.tr3img5.setContentDescription(list.get(position).getProdname());
			final String img5url = Constants.domain + list.get(position).getImg5();
			UnivImageLoader.Load(img5url, holder.tr3img5, option);

			// All five images are loaded first. Each one is then shown only if its path is
			// non-null and non-empty, otherwise it is removed from the layout with GONE.
			if (list.get(position).getImg1() != null && !list.get(position).getImg1().equals(""))
				holder.tr3img1.setVisibility(View.VISIBLE);
			else
				holder.tr3img1.setVisibility(View.GONE);

			if (list.get(position).getImg2() != null && !list.get(position).getImg2().equals(""))
				holder.tr3img2.setVisibility(View.VISIBLE);
			else
				holder.tr3img2.setVisibility(View.GONE);

			if (list.get(position).getImg3() != null && !list.get(position).getImg3().equals(""))
				holder.tr3img3.setVisibility(View.VISIBLE);
			else
				holder.tr3img3.setVisibility(View.GONE);

			if (list.get(position).getImg4() != null && !list.get(position).getImg4().equals(""))
				holder.tr3img4.setVisibility(View.VISIBLE);
			else
				holder.tr3img4.setVisibility(View.GONE);

			if (list.get(position).getImg5() != null && !list.get(position).getImg5().equals(""))
				holder.tr3img5.setVisibility(View.VISIBLE);
			else
				holder.tr3img5.setVisibility(View.GONE);
			// The listeners are replaced on every bind, so a cached row opens the URLs of the item
			// it currently shows.
			holder.tr3img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(img1url);
				}
			});
			holder.tr3img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(img2url);
				}
			});
			holder.tr3img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(img3url);
				}
			});
			holder.tr3img4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(img4url);
				}
			});
			holder.tr3img5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigImage(img5url);
				}
			});
		}

		return itemView;
	}

	/**
	 * @Description: 在对话框中显示大图，点击图片关闭
	 * @param imgurl
	 */
	private void showBigImage(String imgurl) {
		// Builds a new dialog on each tap and overwrites the field. The dismiss listener closes
		// whichever dialog the field holds when it fires.
		dialog = new AlertDialog.Builder(context).create();
		View imgEntryView = View.inflate(context, R.layout.show_bigimage, null);
		ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
		MetricsService.setViewWidthAndHeight(img);
		// Loads the full-size image asynchronously, showing the nopic_400 drawable until the load
		// finishes.
		AsyncImageLoaderService.asyncImageLoad(img, imgurl, context.getResources().getDrawable(R.drawable.nopic_400));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(imgEntryView);
		dialog.show();
	}

	/**
	 * References to the row's views, found once at inflation time. The text views line1, line2 and
	 * tr2tv1, the layout ll1 and the row tr3 are only sized here, never filled with data.
	 */
	private final class ViewHolder {
		private ImageView prodpic;
		private LinearLayout ll1;
		private TextView prodname;
		private TextView line1;
		private TextView tr2tv1;
		private TextView tr2tv2;
		private TextView line2;
		private TextView content;
		private TableRow tr3;
		private ImageView tr3img1;
		private ImageView tr3img2;
		private ImageView tr3img3;
		private ImageView tr3img4;
		private ImageView tr3img5;
	}

}
