/*
 * Full-screen picture browser. The pager gets one ImageView page for each address in the images
 * extra. The page label follows both the starting position and every later swipe. The adapter and
 * showPicIndex both read the images field, so it is filled before the pager is set up.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.scroll.viewpager.HackyViewPager;
import com.dalrovik.service.AsyncImageLoaderService;

/**
 * 商品大图浏览。从ProductDetailBaseActivity进入，extra "images" 是大图地址数组，"position" 是点中的那张，左右滑动翻页。
 */
public class ProductDetailPicActivity extends Activity {

	private String[] images;
	private TextView picIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productdetail_pic);

		images = getIntent().getStringArrayExtra("images");
		picIndex = (TextView) findViewById(R.id.picIndex);
		HackyViewPager picPager = (HackyViewPager) findViewById(R.id.picPager);
		picPager.setAdapter(new PicPagerAdapter());
		picPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPicIndex(position);
			}
		});
		// The label is also set directly here, not only in the listener, because no page change is
		// reported when the start position is already the current page, as with 0.
		int position = getIntent().getIntExtra("position", 0);
		picPager.setCurrentItem(position);
		showPicIndex(position);
	}

	/**
	 * 显示当前页码，例如 "1/3"
	 */
	private void showPicIndex(int position) {
		// Position is zero-based, so position 2 of five images shows "3/5".
		picIndex.setText((position + 1) + "/" + images.length);
	}

	/**
	 * 每页一张大图
	 */
	private class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for every page. destroyItem removes it again, so only the
			// pages the pager keeps alive stay in the container.
			ImageView imageView = new ImageView(ProductDetailPicActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			AsyncImageLoaderService.asyncImageLoad(imageView, images[position], ProductDetailPicActivity.this);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so a plain identity check
			// finds the page.
			return view == object;
		}
	}
}
