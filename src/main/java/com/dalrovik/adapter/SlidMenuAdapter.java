/*
 * Shows a list of OneClassify entries as rows with a title and a picture that
 * AsyncImageLoaderService loads, with nopic_130 as the placeholder.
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
import com.dalrovik.vo.OneClassify;

import java.util.List;

public class SlidMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Must not be null: getCount reads its size without a check.
	 */
	private List<OneClassify> oneClassifys;
	private Resources resources;

	public SlidMenuAdapter(Context context, List<OneClassify> oneClassifys) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.oneClassifys = oneClassifys;
		// Kept so each bind can fetch the placeholder drawable without holding the Context.
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return oneClassifys.size();
	}

	@Override
	public Object getItem(int position) {
		return oneClassifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused through convertView, so every call must set the title and the picture
		// again; the sizes are set once, when the row is made.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_classify, null);
			MetricsService.setViewWidthAndHeight(convertView.findViewById(R.id.oneClassifyPic), true);
			MetricsService.setTextSize((TextView) convertView.findViewById(R.id.oneClassifyTitle), true);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.oneClassifyTitle);
		ImageView pic = (ImageView) convertView
				.findViewById(R.id.oneClassifyPic);
		OneClassify oneClassify = oneClassifys.get(position);
		title.setText(oneClassify.getTitle());
		// The placeholder is fetched on each bind and handed to the loader together with the
		// entry's picture address.
		Drawable defaultPic = resources.getDrawable(R.drawable.nopic_130);
		AsyncImageLoaderService.asyncImageLoad(pic, oneClassify.getPic(),
				defaultPic);
		return convertView;
	}
}
