/*
 * Wraps the Universal Image Loader singleton: init configures it once, each Load displays a URL
 * into an ImageView, and getOption builds display options with placeholder images for empty and
 * failed loads.
 */
package com.dalrovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * UniversalImageLoader工具类
 *
 */
public class UnivImageLoader {

	/**
	 * The shared ImageLoader must be configured through init() before any Load call; MainActivity
	 * does that when it starts.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Configures the shared ImageLoader from the application context, once.
	 */
	public static void init(Context context) {
		if (!imageLoader.isInited()) {
			// The application context is used so the singleton does not keep a reference to the
			// passed-in activity.
			imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
		}
	}
	
	public static void Load(String url,ImageView iv){
		// Without options, the loader's default display options apply.
		imageLoader.displayImage(url, iv);
	}
	
	public static void Load(String url,ImageView iv,DisplayImageOptions options){
		imageLoader.displayImage(url, iv,options);
	}
	
	public static DisplayImageOptions getOption(int emptyRes,int failRes){
		
		// emptyRes shows for a null or empty URL and failRes when loading fails; the view is
		// cleared before each load, images are cached on disk, scaled exactly to the target size,
		// decoded at four bytes per pixel and faded in over 300 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(emptyRes)
		.showImageOnFail(failRes)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		return options;
	}
	
}
