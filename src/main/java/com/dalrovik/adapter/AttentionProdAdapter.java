/*
 * Binds followed-product entries into rows with a product image, name, price and a hidden
 * promotion line. A row view is inflated and sized the first time its position is requested,
 * cached in lmap, and rebound from the current list on every later getView. Images are fetched
 * through UnivImageLoader from the picture path appended to Constants.domain, with a placeholder
 * drawable for empty or failed loads. recycle nulls all references, after which getCount reports
 * 0.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.AttentionProdForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.UnivImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionProdAdapter extends BaseAdapter{
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>(); //用于保存view
	private Context context;
	private List<AttentionProdForm> list=new ArrayList<AttentionProdForm>();//数据
	private LayoutInflater layoutInflater;	
	
    public AttentionProdAdapter(Context context,List<AttentionProdForm> list){
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
		this.list=list;
	}	

	/**
	 * Nulls every field; getView and getItem must not be called afterwards because they use the
	 * nulled fields.
	 */
	public void recycle() {
		lmap = null;
		context = null;
		layoutInflater = null;
		list = null;
	}

    public List<AttentionProdForm> getList() {
		return list;
	}

	/**
	 * Only the data changes; the cached views are rebound from this list.
	 */
	public void setList(List<AttentionProdForm> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = null;
		ViewHolder holder = null;			
		// First request for a position inflates its view; convertView is ignored either way.
		if (lmap.get(position) == null) {
			view = layoutInflater.inflate(R.layout.activity_buyer_attention_content, null);
			holder = new ViewHolder();
			holder.iv = (ImageView)view.findViewById(R.id.attention_img_id);
			holder.ll1 = (LinearLayout)view.findViewById(R.id.atten_prod_ll1_id);
			holder.tv1 = (TextView)view.findViewById(R.id.atten_prod_name_id);
			holder.ll1tr2 = (TableRow)view.findViewById(R.id.atten_prod_ll1tr2_id);
			holder.tv2name = (TextView)view.findViewById(R.id.atten_prod_amt_name_id);
			holder.tv2 = (TextView)view.findViewById(R.id.atten_prod_amt_id);
			holder.tv3 = (TextView)view.findViewById(R.id.atten_prod_promo_id);
			holder.ll2 = (LinearLayout)view.findViewById(R.id.atten_prod_ll2_id);
			holder.ll2img = (ImageView)view.findViewById(R.id.atten_prod_ll2img_id);
			// Sized once, when inflated: each MetricsService call scales again
			MetricsService.setViewWidthAndHeight(holder.iv, true);
			MetricsService.setViewWidth(holder.ll1);
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setViewMargin(holder.ll1tr2, true);
			MetricsService.setTextSize(holder.tv2name);	
			MetricsService.setViewWidth(holder.tv2name);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setTextSize(holder.tv3);
			MetricsService.setViewWidth(holder.ll2);
			MetricsService.setViewWidthAndHeight(holder.ll2img);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}		
		if(holder!=null){
			//图片属性
			DisplayImageOptions option = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.nopic_130)
								.showImageOnFail(R.drawable.nopic_130)
								.resetViewBeforeLoading()
								.cacheOnDisc()
								.imageScaleType(ImageScaleType.EXACTLY)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(300))
								.build();
			//描述
			holder.iv.setContentDescription(list.get(position).getProdname());
			//图片路径		
			String picurl = Constants.domain + list.get(position).getPic();
			//加载图片
		    UnivImageLoader.Load(picurl, holder.iv, option);			   
			holder.tv1.setText(list.get(position).getProdname());
			// Example: an amount of 25.5 shows as ￥25.5.
			holder.tv2.setText("￥"+list.get(position).getAmt());
			String promoinfo = list.get(position).getPromoinfo();			
			// Null, empty or whitespace-only promotion text falls back to a fixed placeholder.
			if(promoinfo==null||promoinfo.trim().equals("")){
				promoinfo = "无";
			}		
			holder.tv3.setText("促销："+promoinfo);
			// The promotion text is still set, but the line is hidden on every bind and takes no
			// space.
			holder.tv3.setVisibility(View.GONE);
		}		
		return view;
	}
	 /**
	  * Holds the row's child views, looked up once at inflate and stored as the row view's tag.
	  */
	 static class ViewHolder {
		private ImageView iv;
		private LinearLayout ll1;
		private TextView tv1;
		private TableRow ll1tr2;
		private TextView tv2name;
		private TextView tv2;		
		private TextView tv3;
		private LinearLayout ll2;
		private ImageView ll2img;
	  }
}
