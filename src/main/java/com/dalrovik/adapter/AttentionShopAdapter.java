/*
 * Binds followed-shop entries into rows with a shop image and the shop name. A row view is
 * inflated and sized the first time its position is requested, cached in lmap, and rebound from
 * the current list on every later getView. The image is fetched through UnivImageLoader from the
 * picture path appended to Constants.domain, with a placeholder drawable for empty or failed
 * loads. recycle nulls all references, after which getCount reports 0.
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
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.AttentionShopForm;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.UnivImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionShopAdapter extends BaseAdapter{
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>(); //用于保存view
	private Context context;
	private List<AttentionShopForm> list=new ArrayList<AttentionShopForm>();//数据
	private LayoutInflater layoutInflater;	
	
    public AttentionShopAdapter(Context context,List<AttentionShopForm> list){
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

    public List<AttentionShopForm> getList() {
		return list;
	}

	/**
	 * Only the data changes; the cached views are rebound from this list.
	 */
	public void setList(List<AttentionShopForm> list) {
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
			view = layoutInflater.inflate(R.layout.activity_buyer_attention_shop_content, null);
			holder = new ViewHolder();
			holder.iv = (ImageView)view.findViewById(R.id.attention_shop_img_id);
			holder.tv1 = (TextView)view.findViewById(R.id.attention_shop_name_id);
			// Sized once, when inflated: each MetricsService call scales again
			MetricsService.setViewWidthAndHeight(holder.iv, true);
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setViewMargin(holder.tv1, true);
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
			holder.iv.setContentDescription("");
			//图片路径		
			String picurl = Constants.domain + list.get(position).getPic();
			//加载图片
		    UnivImageLoader.Load(picurl, holder.iv, option);			   
			// Bound on every call, since a cached view may have shown another entry before
			// setList.
			holder.tv1.setText(list.get(position).getShopname());
		}		
		return view;
	}
	 /**
	  * Holds the row's image and name views, looked up once at inflate and stored as the row
	  * view's tag.
	  */
	 static class ViewHolder {
		private ImageView iv;
		private TextView tv1;
	  }
}
