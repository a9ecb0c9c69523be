/*
 * Shows search keywords as a list of single text rows, using the standard convertView recycling. A
 * small wrapper kept in each row's tag holds the row's TextView so it is looked up only once.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;

import java.util.List;

public class KeywordsAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	private List<String> keys;
	
	public KeywordsAdapter(Context context, List<String> keys){
		this.keys = keys;
		// The inflater is taken from the context's system service, which gives the same result as
		// calling LayoutInflater.from.
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keywords;
		// Inflates and text-scales a row only when there is no recycled view. A recycled view
		// already carries its wrapper and its scaled text size.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_search_keywords, null);
			keywords = (TextView) convertView.findViewById(R.id.keywords);
			MetricsService.setTextSize(keywords, true, false, true);
			KeywordsDataWrapper wrapper = new KeywordsDataWrapper(keywords);
			convertView.setTag(wrapper);
		}else{
			KeywordsDataWrapper wrapper = (KeywordsDataWrapper) convertView.getTag();  
			keywords = wrapper.keywords;
		}
		// Rebinding happens on every call, because a recycled view may still show the text of
		// another position.
		String key = keys.get(position);
		keywords.setText(key);
		return convertView;
	}
	
	/**
	 * Holds the row's TextView as the view's tag, so that recycled rows skip findViewById.
	 */
	private final class KeywordsDataWrapper{

		public TextView keywords;
		
		public KeywordsDataWrapper(TextView keywords){
			this.keywords = keywords;
		}
	}

}
