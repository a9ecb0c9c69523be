/*
 * Binds AreaForm entries into dialog rows, each showing treename in a sized text view and treeid
 * in a second text view. A row view is inflated and sized the first time its position is
 * requested, cached in lmap, and rebound from the current list on every later getView.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.AreaForm;
import com.dalrovik.service.MetricsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressDialogAdapter extends BaseAdapter{
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>(); //用于保存view
	private LayoutInflater layoutInflater;//用于获取布局文件
	private Context context;
	private List<AreaForm> list=new ArrayList<AreaForm>();//数据  
	
	public AddressDialogAdapter(Context context,List<AreaForm> list) { 
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
		this.list=list;
	}		

	public List<AreaForm> getList() {
		return list;
	}

	/**
	 * Only the data changes; the cached views are rebound from this list.
	 */
	public void setList(List<AreaForm> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {	
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {  		  
		View view = null;
		ViewHolder holder = null;			
		// First request for a position inflates its view; later requests reuse it.
		if (lmap.get(position) == null) {
			view = layoutInflater.inflate(R.layout.activity_buyer_addr_add_dialog_item, null);
			holder = new ViewHolder();		
			
			holder.tv1 = (TextView)view.findViewById(R.id.area_name);
			holder.tv2 = (TextView)view.findViewById(R.id.area_id);
			// Sized once, when inflated: each MetricsService call scales again
			MetricsService.setViewHeight(holder.tv1, true);
			MetricsService.setTextSize(holder.tv1);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		if(holder!=null){			
			holder.tv1.setText(list.get(position).getTreename());
			// Appending an empty string passes treeid's string form to setText.
			holder.tv2.setText(list.get(position).getTreeid()+"");
		}		
		return view;
	}
	
	 static class ViewHolder {
		private TextView tv1;
		private TextView tv2;
	}
}
