/*
 * Loads an image off the UI thread and puts it into an ImageView, falling back to a default
 * drawable. Each call starts a fresh AsyncTask that runs a FileUtils lookup in the background and
 * sets the result in onPostExecute, which runs on the UI thread. One task kind sets a Uri and the
 * other a Bitmap; the overloads differ only in whether the caller gives the default drawable or it
 * is loaded from the nopic resource.
 */
package com.dalrovik.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalrovik.R;
import com.dalrovik.utils.FileUtils;

public class AsyncImageLoaderService {

	public static void asyncImageLoad(ImageView prodPic, String prodImg, Drawable defaultPic) {
		AsyncImageTask asyncImageTask = new AsyncImageTask(prodPic, defaultPic);
		asyncImageTask.execute(prodImg);
	}

	public static void asyncImageLoad(ImageView prodPic, String prodImg, Context context) {
		// The fallback drawable is read from resources on every call, before the task starts.
		Drawable defaultPic = context.getResources().getDrawable(R.drawable.nopic);
		AsyncImageTask asyncImageTask = new AsyncImageTask(prodPic, defaultPic);
		asyncImageTask.execute(prodImg);
	}
	
	public static void asyncBitmapImageLoad(ImageView prodPic, String prodImg,Context context) {
		Drawable defaultPic = context.getResources().getDrawable(R.drawable.nopic);
		AsyncBitmapImageTask asyncImageTask = new AsyncBitmapImageTask(prodPic, defaultPic);
		asyncImageTask.execute(prodImg);
	}

	/**
	 *<p>
	 * 图片异步下载任务
	 *</p>
	 */
	private static class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;
		private Drawable defaultPic;

		public AsyncImageTask(ImageView imageView, Drawable defaultPic) {
			this.imageView = imageView;
			this.defaultPic = defaultPic;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri image = null;
			// Any exception leaves image null, so the default drawable is shown instead.
			try {
				image = FileUtils.getImage(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Uri result) {
			// A null view is skipped; otherwise a missing result shows the fallback.
			if (result != null&&imageView!=null) {
				imageView.setImageURI(result);
			} else if (imageView != null) {
				imageView.setImageDrawable(defaultPic);
			}
		}
	}
	
	/**
	 *<p>
	 * 图片异步下载任务
	 *</p>
	 */
	private static class AsyncBitmapImageTask extends AsyncTask<String, String, Bitmap> {
		private ImageView imageView;
		private Drawable defaultPic;

		public AsyncBitmapImageTask(ImageView imageView, Drawable defaultPic) {
			this.imageView = imageView;
			this.defaultPic = defaultPic;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap imageBitMap = null;
			try {
				// Exceptions are swallowed here too, leaving the bitmap null.
				imageBitMap = FileUtils.getImageBitMap(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageBitMap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null&&imageView!=null) {
				imageView.setImageBitmap(result);
			} else if (imageView != null) {
				imageView.setImageDrawable(defaultPic);
			}
		}
	}

}
