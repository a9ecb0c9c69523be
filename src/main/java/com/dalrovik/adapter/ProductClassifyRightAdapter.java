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

/**
 * 二级分类页右边的二级分类列表，每行一个标题和一张图片。getItem返回TwoClassify。
 */
public class ProductClassifyRightAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TwoClassify> twoClassifys;
	private Resources resources;

	public ProductClassifyRightAdapter(Context context, List<TwoClassify> twoClassifys) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.twoClassifys = twoClassifys;
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// 一级分类下没有二级分类时列表为空
		return twoClassifys == null ? 0 : twoClassifys.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		ImageView pic;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_classify_right, null);
			title = (TextView) convertView.findViewById(R.id.twoClassifyTitle);
			pic = (ImageView) convertView.findViewById(R.id.twoClassifyPic);
			MetricsService.setViewWidthAndHeight(pic, true);
			MetricsService.setTextSize(title, true);
		} else {
			title = (TextView) convertView.findViewById(R.id.twoClassifyTitle);
			pic = (ImageView) convertView.findViewById(R.id.twoClassifyPic);
		}
		TwoClassify twoClassify = twoClassifys.get(position);
		title.setText(twoClassify.getTitle());
		Drawable defaultPic = resources.getDrawable(R.drawable.nopic_130);
		AsyncImageLoaderService.asyncImageLoad(pic, twoClassify.getPic(), defaultPic);
		return convertView;
	}
}
