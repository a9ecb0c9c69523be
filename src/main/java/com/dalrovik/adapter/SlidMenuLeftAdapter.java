/*
 * Builds first-level category rows from a layout and sets each title. It highlights the one row
 * whose id, turned into a string, equals currentOneClassifyId. Rows are reused, so each call
 * either sets or clears the background.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.content.res.Resources;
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
 * Left-hand list of first-level categories. The entry whose id matches currentOneClassifyId gets
 * the highlighted background.
 */
public class SlidMenuLeftAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	List<OneClassify> oneClassifys;
	String currentOneClassifyId;
	Resources resources;

	public SlidMenuLeftAdapter(Context context, List<OneClassify> oneClassifys,
			String currentOneClassifyId) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.oneClassifys = oneClassifys;
		this.currentOneClassifyId = currentOneClassifyId;
	}

	@Override
	public int getCount() {
		// The list must not be null. An empty list gives no rows.
		return oneClassifys.size();
	}

	@Override
	public Object getItem(int position) {
		return oneClassifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_classify_left, null);
			// Sizing is applied once, when the row is made.
			MetricsService.setTextSize((TextView) convertView.findViewById(R.id.oneClassifyTitle), false, true, true);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.oneClassifyTitle);
		OneClassify oneClassify = oneClassifys.get(position);
		title.setText(oneClassify.getTitle());
		// currentOneClassifyId must not be null. The id is turned into a string with + "" so the
		// two can be compared with equals.
		if (currentOneClassifyId.equals(oneClassify.getId() + "")) {
			title.setBackgroundResource(R.drawable.main_classify_one_bg);
		} else {
			// A reused row may still have the highlight: back to the layout's, which has none
			title.setBackgroundResource(0);
		}
		return convertView;
	}
}
