/*
 * Feeds suggestion words to an auto-complete view and keeps its own filter from dropping any of
 * them. Each filtering pass reports the whole list the adapter was built with, and the adapter
 * then only notifies its observers.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * 搜索框的建议关键词适配器。建议词已由服务端按输入筛选过，所以过滤器不再删减，全部显示。
 */
public class ArrayAdapterSuguest<T> extends ArrayAdapter<T> {

	private List<T> objects;
	private SuguestFilter filter;

	public ArrayAdapterSuguest(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public Filter getFilter() {
		// One filter is made on first use and returned on every later call.
		if (filter == null) {
			filter = new SuguestFilter();
		}
		return filter;
	}

	/**
	 * 不做筛选的过滤器：返回全部建议词
	 */
	private class SuguestFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			results.values = objects;
			results.count = objects.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// An empty list invalidates the data instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
