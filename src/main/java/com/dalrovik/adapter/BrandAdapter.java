/*
 * Builds the rows of a brand list: each row shows a brand picture, opens that brand's product tabs
 * when tapped, and carries a follow button. getView inflates a row the first time a position is
 * asked for and keeps it in lmap, so later calls for that position reuse the same view and its tag
 * of child views. The follow button's listener picks a follow or unfollow request from the brand's
 * flag and sends it on a new thread. On success it updates the flag and returns to MainActivity.
 * Either request runs only when Constants.jsessionid holds a non-empty session; otherwise a
 * not-logged-in toast is shown.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.activity.BrandProductTabActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.service.AsyncImageLoaderService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Brand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 品牌
 */
public class BrandAdapter extends BaseAdapter{

	/**
	 * Maps each position to the row built for it. Entries are only ever added, so every position
	 * shown stays inflated for the adapter's life, and convertView is not used.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>();
	/**
	 * The constructor replaces this empty list with the caller's list by reference, and the follow
	 * listeners change flags on its Brand objects.
	 */
	private List<Brand> brands = new ArrayList<Brand>();
	private LayoutInflater layoutInflater;
	private Resources resources;
	private Context context;
	
	public BrandAdapter(Context context, List<Brand> brands) {	
		this.brands = brands;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources();
		this.context = context;
	}

	/**
	 * Holds one row's three child views and is stored as the row's tag, so a cached row needs no
	 * findViewById.
	 */
	static class BrandDataWrapper{
		public ImageView brandPic;
		public ImageView attenbutton;
		public LinearLayout brandLinearLayout;
		public BrandDataWrapper(ImageView brandPic ,ImageView attenbutton,LinearLayout brandLinearLayout){
			this.brandPic = brandPic;
			this.attenbutton = attenbutton;
			this.brandLinearLayout = brandLinearLayout;
		}
	}
	
	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the brand at position to its row. A cached row is reused if present; otherwise a new
	 * one is inflated, sized through MetricsService and cached before its tag is set. Picture,
	 * click target and button state are set again on every call, so a cached row always gets
	 * listeners for the current brand.
	 */
	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		final Brand brand = brands.get(position);
		View view = null;
        ImageView brandPic = null;
        ImageView attenbutton = null;
        LinearLayout brandLinearLayout = null;
        if(lmap.get(position) == null) {
			view = layoutInflater.inflate(R.layout.item_brand_square, null);
            brandPic = (ImageView)view.findViewById(R.id.brandPic);
            attenbutton = (ImageView)view.findViewById(R.id.attenbutton);
            brandLinearLayout = (LinearLayout)view.findViewById(R.id.brandLinearLayout);
            MetricsService.setViewWidthAndHeight(brandPic, true);
            MetricsService.setViewWidthAndHeight(attenbutton, false);
            MetricsService.setViewHeight(brandLinearLayout, false);
            BrandDataWrapper dataWrapper = new BrandDataWrapper(brandPic,attenbutton,brandLinearLayout);
            lmap.put(position, view);
            view.setTag(dataWrapper);	
        }else{
			view = lmap.get(position);
            BrandDataWrapper dataWrapper = (BrandDataWrapper)view.getTag();
            brandPic = dataWrapper.brandPic;
            attenbutton = dataWrapper.attenbutton;
            brandLinearLayout = dataWrapper.brandLinearLayout;
		}
		//给商品图片赋新值
		Drawable drawable = resources.getDrawable(R.drawable.nopic_130_60);
		AsyncImageLoaderService.asyncImageLoad(brandPic, brand.getBrandPic(), drawable);
	
		final int brandId = brand.getBrandId();
		final String title = brand.getBrandTitle();
		// The id and title are captured now, so the tap opens the brand this row was last bound
		// to.
		brandLinearLayout.setOnClickListener(new BrandPicClickListener(brandId, title));
        
		// Flag 1 sets the followed image; no other value changes the background here.
		if(brand.getIsAttened()==1){
			attenbutton.setBackgroundResource(R.drawable.attention_already);
		}
		attenbutton.setOnClickListener(new attentPicClickListener(brand));
		return view;
	}
	
	/**
	 * 品牌列表中品牌图片点击事件
	 */
	private class BrandPicClickListener implements OnClickListener {
		int  brandId;
		String title;
        public BrandPicClickListener(int  brandId,String title){
        	this.brandId = brandId;
        	this.title = title;
        }
        
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, BrandProductTabActivity.class);

			intent.putExtra("brandId", brandId);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}

	}
	/**
	 * 品牌列表中关注点击事件
	 */
	 private class attentPicClickListener implements OnClickListener {
		 /**
		  * This is the same Brand object the adapter's list holds, so a flag changed after a
		  * request is read the next time getView binds that position.
		  */
		 Brand brand;
	        public attentPicClickListener(Brand brand){
	        	this.brand = brand;
	        }
	        
			/**
			 * Chooses the request from the brand's current flag: 0 sends a follow, and any other
			 * value sends a cancel. Each request runs on a new thread started here, off the thread
			 * that handled the tap.
			 */
			@Override
			public void onClick(View v) {
				// A null or empty session id counts as not logged in, and no request is sent.
				if (Constants.jsessionid != null && !Constants.jsessionid.equals("")) {
					if(brand.getIsAttened()==0){
						new Thread() {
							@Override
							public void run() {
								// Toast.makeText needs a Looper on the calling thread, so this
								// worker prepares one and quits it once the request is handled.
								Looper.prepare();  
								SharedPreferences userInfoPreferences = context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
								// The user id comes from the "buyerid" preference; if it was never
								// saved, the URL carries an empty userid.
								String userid=userInfoPreferences.getString("buyerid", "");
								String attenUrl =Constants.domain+"/android/brand/attenbrand.jhtml?userid="+userid+"&brandid="+brand.getBrandId();
								try {
									// If this call throws, the catch below prints the trace and
									// skips the flag, screen and toast steps, so the brand stays
									// unfollowed.
									HttpUtils.getHttpContent(attenUrl, "POST");
									brand.setIsAttened(1);
									Intent intent = new Intent();
									intent.setClass(context, MainActivity.class);
									// CLEAR_TOP brings an existing MainActivity forward and closes
									// the activities above it in the task.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									context.startActivity(intent);
									Toast.makeText(context, "关注成功！", Toast.LENGTH_SHORT).show();
					        	} catch (Exception e) {
					        		e.printStackTrace();
					        	}
								Looper.myLooper().quit();
							}
						}.start();
					} else {
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();  
								// The cancel request identifies the follow by
								// brand.getBrandInfo(), not by user and brand id as the follow
								// request does.
								String cancelattenUrl =Constants.domain+"/android/brand/cancelattenbrand.jhtml?attenid="+brand.getBrandInfo();
								try {
									HttpUtils.getHttpContent(cancelattenUrl, "POST");
									// The flag is reset to 0 only after the request returns
									// without throwing, so a failed cancel keeps the brand marked
									// as followed.
									brand.setIsAttened(0);
									Intent intent = new Intent();
									intent.setClass(context, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									context.startActivity(intent);
									Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
					        	} catch (Exception e) {
					        		e.printStackTrace();
					        	}
								Looper.myLooper().quit();
							}
						}.start();
					}
				} else {
					// This runs on the thread that delivered the click, which already has a
					// Looper, so no setup is needed.
					Toast.makeText(context, "您还未登录！", Toast.LENGTH_SHORT).show();
				}
			}

		}

}
