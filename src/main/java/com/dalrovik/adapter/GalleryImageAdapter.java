/*
 * Supplies an endless strip of home-page ad images: the count is Integer.MAX_VALUE, and each
 * position is mapped onto the ad list by remainder. getView reuses a per-position row from lmap or
 * inflates one. It then loads the ad picture through ImageLoader and tells the hosting
 * IndexActivity which ad index is current. A Handler refreshes the adapter when it receives a
 * message whose what is 0.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrovik.R;
import com.dalrovik.activity.IndexActivity;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.ImageLoader;
import com.dalrovik.vo.Adv;

import java.util.List;

/**
 * 首页广告图片适配器
 */
@SuppressLint("HandlerLeak") 
public class GalleryImageAdapter extends BaseAdapter {

	Intent intent;
	ImageView imageView;
	/**
	 * One row is kept per position shown, at most eleven: the reported count gives positions
	 * without bound, so the lowest position's row is dropped to make room for a new one.
	 */
	private SparseArray<View> lmap = new SparseArray<View>();
	private List<Adv> imageUrls;
	private Context context;
	/**
	 * Points at this adapter so the anonymous Handler can call notifyDataSetChanged on it.
	 */
	private GalleryImageAdapter self;
    public  ImageLoader imageLoader;
    
	public GalleryImageAdapter(List<Adv> imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.context = context;
		self = this;
		imageLoader=new ImageLoader(context.getApplicationContext());
	}	

	/**
	 * Bound to the Looper of the thread that constructs the adapter. Message 0 triggers a refresh,
	 * other values do nothing, and any exception during handling is swallowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					self.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		}
	};

	@Override
	public int getCount() {
		// Large enough that the strip effectively never reaches an end; getView and getItem fold
		// each position back into the ad list.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// The same ad as getView shows for this position.
		return imageUrls.get(position % imageUrls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ImageView imageView = null;
		if(lmap.get(position) == null) {
			view = LayoutInflater.from(context).inflate(R.layout.main_pic_item, null);
			imageView = (ImageView) view.findViewById(R.id.gallery_image);
			
			MetricsService.setViewWidthAndHeight(imageView, false);
			final GalleryPicWrapper dataWrapper = new GalleryPicWrapper(imageView);
			view.setTag(dataWrapper);
			// 当前缓存的视图超过十个时，删除位置最小的视图
			if (lmap.size() > 10) {
				lmap.removeAt(0);
			}
			lmap.put(position, view);
		}else{
			 view = lmap.get(position);
			 final GalleryPicWrapper dataWrapper = (GalleryPicWrapper)view.getTag();
	         imageView = dataWrapper.imageView;
		}
		
		// With 3 ads, position 7 gives 7 % 3 = 1, the second ad. The list must hold at least one
		// ad, since a size of 0 makes the remainder throw ArithmeticException.
		int indexP = position % imageUrls.size();
		if(indexP<0){
			indexP=1;
		}
		Adv adv=imageUrls.get(indexP);	
		
		final String imagepath = adv.getPic();
				
		// The picture loads through an ImageLoader built on the application context. The next call
		// casts context to IndexActivity, so this adapter works only when it is created with that
		// activity.
		imageLoader.DisplayImage(imagepath, imageView);
		
		//重新设置指示点信息
		((IndexActivity)context).changePointView(indexP);
		return view;
	}
	
	private final class GalleryPicWrapper{
        public ImageView imageView;
        public GalleryPicWrapper(ImageView imageView){
            this.imageView = imageView;
        }
    }
}
