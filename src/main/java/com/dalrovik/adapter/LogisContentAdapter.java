/*
 * Binds tracking entries (LogisDetailContent) into rows showing a description and a time. The
 * first entry is drawn in a highlight colour, and the time view is hidden when the time is empty.
 * Rows are cached in lmap by position and not recycled through convertView, and unlike the
 * evaluation list this cache has no eviction. On every bind the text is set first and the view
 * scaling applied after it.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.LogisDetailContent;
import com.dalrovik.service.MetricsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: LogisContentAdapter
 * @Description: 物流信息适配器
 */

public class LogisContentAdapter extends BaseAdapter {

    private Context context;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    private LayoutInflater layoutInflater;

    /**
     * Replaced in the constructor by the caller's list, which is kept by reference.
     */
    private List<LogisDetailContent> list = new ArrayList<LogisDetailContent>();

    public LogisContentAdapter(Context context, List<LogisDetailContent> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Clears every reference. getCount then reports zero, and getView can no longer run because
     * lmap is null.
     */
    public void recycle() {
        this.lmap = null;
        this.context = null;
        this.layoutInflater = null;
        this.list = null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View iv;
        ViewHolder holder;

        // Each position inflates once and its row stays in lmap for the adapter's lifetime.
        if (lmap.get(position) == null) {
            iv = layoutInflater.inflate(R.layout.activity_buyer_order_logis_detail_content_info, null);
            holder = new ViewHolder();
            holder.tv1 = (TextView) iv.findViewById(R.id.logis_str_id);
            holder.tv2 = (TextView) iv.findViewById(R.id.logis_time_id);

            lmap.put(position, iv);
            iv.setTag(holder);
        } else {
            iv = lmap.get(position);
            holder = (ViewHolder) iv.getTag(0);
        }

        if (holder != null) {
            holder.tv1.setText(list.get(position).getLogisstr());
            holder.tv2.setText(list.get(position).getLogistimel());

            // An empty time string hides the time view with GONE. This is the case for the
            // placeholder entry that LogisAdapter supplies.
            if (list.get(position).getLogistimel().equals("")) {
                holder.tv2.setVisibility(View.GONE);
            }

            // Only the entry at position 0 gets the #d6216e colour on its text and time. Rows at
            // other positions keep the colours from their layout.
            if (position == 0) {
                holder.tv1.setTextColor(Color.parseColor("#d6216e"));
                holder.tv2.setTextColor(Color.parseColor("#d6216e"));
            }

            MetricsService.setTextSize(holder.tv1);
            MetricsService.setViewMargin(holder.tv1);
            MetricsService.setTextSize(holder.tv2);
            MetricsService.setViewMargin(holder.tv2);
        }
        return iv;
    }


    /**
     * Holds the description view and the time view of a row, and is kept as the row's tag.
     */
    static class ViewHolder {
        private TextView tv1;
        private TextView tv2;
    }

}
