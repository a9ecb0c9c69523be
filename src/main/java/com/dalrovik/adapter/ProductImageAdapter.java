/*
 * Supplies one image view per picture address to a Gallery. It reuses a passed-in view when there
 * is one, and on every call it starts an asynchronous load of the address with a fallback
 * drawable.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalrovik.R;
import com.dalrovik.service.AsyncImageLoaderService;

import java.util.List;

/**
 * 商品详情的商品图片适配器，每个位置一张图片，铺满ProductGallery。
 */
@SuppressWarnings("deprecation")
public class ProductImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> imagePaths;
	/**
	 * Kept so that getView can fetch the nopic drawable.
	 */
	private Resources resources;

	public ProductImageAdapter(Context context, List<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Gallery.LayoutParams are used because the view sits directly in a Gallery. They and
			// the scale type are set only on new views, so a reused view keeps them.
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// The fallback drawable is fetched from resources again on each call.
		Drawable defaultPic = resources.getDrawable(R.drawable.nopic);
		AsyncImageLoaderService.asyncImageLoad(imageView, imagePaths.get(position), defaultPic);
		return imageView;
	}
}
