/*
 * Shows a list of TwoClassify entries as rows built from item_product_classify_right, with a title
 * and a picture that AsyncImageLoaderService loads and nopic_130 as the placeholder.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.AsyncImageLoaderService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.vo.TwoClassify;

import java.util.List;

public class SlidMenuRightAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it; each constructor replaces it with an inflater from its
	 * own Context.
	 */
	private static LayoutInflater inflater = null;

	Resources resources;
	/**
	 * Must not be null, since getCount reads its size without a check.
	 */
	List<TwoClassify> twoClassifys;

	public SlidMenuRightAdapter(Context context,
			List<TwoClassify> twoClassifys) {
		this.twoClassifys = twoClassifys;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return twoClassifys.size();
	}

	@Override
	public Object getItem(int position) {
		return twoClassifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused through convertView, so the title and the picture are set on every call;
		// the sizes are set once, when the row is made.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_product_classify_right, null);
			MetricsService.setViewWidthAndHeight(convertView.findViewById(R.id.twoClassifyPic), true);
			MetricsService.setTextSize((TextView) convertView.findViewById(R.id.twoClassifyTitle), true);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.twoClassifyTitle);
		ImageView pic = (ImageView) convertView
				.findViewById(R.id.twoClassifyPic);
		TwoClassify twoClassify = twoClassifys.get(position);
		title.setText(twoClassify.getTitle());
		// The placeholder is fetched again on every bind, and the loader gets it with the entry's
		// picture address.
		Drawable defaultPic = resources.getDrawable(R.drawable.nopic_130);
		AsyncImageLoaderService.asyncImageLoad(pic, twoClassify.getPic(),
				defaultPic);
		return convertView;
	}
}
