/*
 * Renders a single row holding a logistics company and tracking number, with a nested ListView of
 * tracking entries fed by LogisContentAdapter. When there are no entries, a single placeholder
 * entry carrying a message and an empty time is supplied instead. The row is cached by position in
 * lmap rather than being recycled through convertView.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.LogisDetail;
import com.dalrovik.form.LogisDetailContent;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.ListViewSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: LogisAdapter
 * @Description: 物流信息适配器
 */

public class LogisAdapter extends BaseAdapter{

	private Context context;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap=new HashMap<Integer,View>();
	private LayoutInflater layoutInflater;

	/**
	 * Replaced in the constructor by the caller's LogisDetail. The default instance is only used
	 * if the constructor is bypassed.
	 */
	private LogisDetail ld = new LogisDetail();

	public LogisAdapter(Context context,LogisDetail ldl)
	{
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		ld = ldl;
	}

	/**
	 * Clears every reference. getView cannot run after this because lmap is null.
	 */
	public void recycle() {
		this.lmap = null;
		this.context = null;
		this.layoutInflater = null;
		this.ld = null;
	}

	@Override
	public int getCount()
	{
		// The adapter always has exactly one row, whatever ld contains.
		return 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Every position maps to the same LogisDetail.
		return ld;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) 
	{
		View iv;
		ViewHolder holder;

		// Inflates on the first call for a position and reuses the cached row afterwards.
		// convertView is not consulted.
		if(lmap.get(position)==null)
		{
			iv=layoutInflater.inflate(R.layout.activity_buyer_order_logis_detail_content, null);
			holder =new ViewHolder();
			holder.tv1 = (TextView)iv.findViewById(R.id.logis_detail_com_id);
			holder.tv2 = (TextView)iv.findViewById(R.id.logis_detail_no_id);
			lmap.put(position, iv);
			iv.setTag(holder);
		}
		else
		{
			iv=lmap.get(position);
			holder=(ViewHolder)iv.getTag(0);
		}
		
		if(holder!=null)
		{
			holder.tv1.setText("物流公司："+ld.getLogiscom());
			holder.tv2.setText("物流单号："+ld.getLogisno());
			MetricsService.setTextSize(holder.tv1);
			MetricsService.setViewMargin(holder.tv1);
			MetricsService.setTextSize(holder.tv2);
			MetricsService.setViewMargin(holder.tv2);
			List<LogisDetailContent> ldclist = ld.getLogiscontent();
			ListView detailcontentview = (ListView)iv.findViewById(R.id.logs_detail_list_id);
			// A null list is replaced by a new one. In both the null and the empty case, a
			// placeholder entry is added to it.
			if(ldclist == null || ldclist.size()== 0){
				if(ldclist == null){
					ldclist = new ArrayList<LogisDetailContent>();
				}
				LogisDetailContent ldc = new LogisDetailContent();
				ldc.setLogisstr("物流公司未返回相关查询结果！");
				// The empty time makes LogisContentAdapter hide the time view for the placeholder
				// row.
				ldc.setLogistimel("");
				ldclist.add(ldc);
			}
				
			// A new content adapter is built on every bind from the current list.
			LogisContentAdapter lcdapter = new LogisContentAdapter(iv.getContext(), ldclist);
			detailcontentview.setAdapter(lcdapter);
			// This is called after setAdapter, so the helper works with the rows of the new
			// adapter.
			ListViewSetUtils.setListViewHeightBasedOnChildren(detailcontentview);
		}
		return iv;
	}

	static class ViewHolder
	{
		private TextView tv1;
		private TextView tv2;
	}

}
