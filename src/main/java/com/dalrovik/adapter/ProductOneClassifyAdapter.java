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

/**
 * 商品一级分类列表（分类首页），每行一个标题和一张图片。getItem返回OneClassify。
 */
public class ProductOneClassifyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OneClassify> oneClassifys;
	private Resources resources;

	public ProductOneClassifyAdapter(Context context, List<OneClassify> oneClassifys) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.oneClassifys = oneClassifys;
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// 分类读取失败时列表为空
		return oneClassifys == null ? 0 : oneClassifys.size();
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
		TextView title;
		ImageView pic;
		// 只在新建行时调整尺寸，复用的行已调整过
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_classify, null);
			title = (TextView) convertView.findViewById(R.id.oneClassifyTitle);
			pic = (ImageView) convertView.findViewById(R.id.oneClassifyPic);
			MetricsService.setViewWidthAndHeight(pic, true);
			MetricsService.setTextSize(title, true);
		} else {
			title = (TextView) convertView.findViewById(R.id.oneClassifyTitle);
			pic = (ImageView) convertView.findViewById(R.id.oneClassifyPic);
		}
		OneClassify oneClassify = oneClassifys.get(position);
		title.setText(oneClassify.getTitle());
		Drawable defaultPic = resources.getDrawable(R.drawable.nopic_130);
		AsyncImageLoaderService.asyncImageLoad(pic, oneClassify.getPic(), defaultPic);
		return convertView;
	}
}
