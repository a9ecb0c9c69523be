/*
 * Shows remote pictures in ImageViews. DisplayImage records the URL for each view, serves a
 * memory-cache hit at once, and otherwise hands a download to a small shared pool. The pool
 * decodes the picture through FileUtils, caches the bitmap and posts it to the main thread. There,
 * the URL map is checked before the bitmap is set, so only the latest request for a view takes
 * effect.
 */
package com.dalrovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures into ImageViews in the background (not the UniversalImageLoader one, see
 * UnivImageLoader). Pictures come through FileUtils, so they are cached as files too, and the
 * decoded bitmaps are kept in a memory cache shared by all loaders. A view that failed to load
 * keeps what it showed before.
 */
public class ImageLoader {

	/**
	 * Up to an eighth of the heap, counted in bytes.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes to match the limit, which is about 32 MB on a 256 MB
			// heap. A 64 by 64 ARGB_8888 bitmap has 256 row bytes times 64 rows, which is 16384
			// bytes.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Three threads are shared by every loader, so at most three downloads run at once. Daemon
	 * threads do not keep the process alive for work still queued.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The URL each view was last asked to show, so that a late picture does not land in a view
	 * that has been given another one.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The context is not used; all state lives in the fields.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Shows the picture at url in imageView: at once when it is in the memory cache, else after
	 * it has been loaded in the background. Call it on the UI thread.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the early returns, so even an empty URL or a cache hit replaces the
		// view's old request, and an older download can no longer land in this view.
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.equals("")) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = FileUtils.getImageBitMap(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loaded == null) {
					return;
				}
				// Cached even when the view has since moved on, so the next request for this URL
				// is a hit.
				memoryCache.put(url, loaded);
				final Bitmap result = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread and compares the view's latest URL with the one
						// this task loaded.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
