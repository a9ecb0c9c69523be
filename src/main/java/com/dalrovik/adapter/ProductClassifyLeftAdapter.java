package com.dalrovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.vo.OneClassify;

import java.util.List;

/**
 * 二级分类页左边的一级分类列表，当前选中的一级分类高亮显示。getItem返回OneClassify。
 */
public class ProductClassifyLeftAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OneClassify> oneClassifys;
	private int currentOneClassifyId;

	public ProductClassifyLeftAdapter(Context context, List<OneClassify> oneClassifys, int currentOneClassifyId) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.oneClassifys = oneClassifys;
		this.currentOneClassifyId = currentOneClassifyId;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_classify_left, null);
			title = (TextView) convertView.findViewById(R.id.oneClassifyTitle);
			MetricsService.setTextSize(title, false, true, true);
		} else {
			title = (TextView) convertView.findViewById(R.id.oneClassifyTitle);
		}
		OneClassify oneClassify = oneClassifys.get(position);
		title.setText(oneClassify.getTitle());
		// 复用的行要清掉原来的高亮
		if (oneClassify.getId() == currentOneClassifyId) {
			title.setBackgroundResource(R.drawable.main_classify_one_bg);
		} else {
			title.setBackgroundResource(0);
		}
		return convertView;
	}
}
