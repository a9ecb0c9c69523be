/*
 * Lists the share targets as icon-and-name cells built from two parallel arrays. Index i of icons
 * and index i of names form one target, and that index is the position reported back to the
 * caller.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovik.R;

/**
 * 分享窗口的平台图标。顺序与ProductDetailTabActivity中的分享位置一致：0新浪微博，1微信朋友圈，2腾讯微博。
 */
public class ShareIconAdapter extends BaseAdapter {

	/**
	 * icons and names must keep the same length and order, because getCount uses icons alone.
	 */
	private static final int[] icons = { R.drawable.share_sinaweibo, R.drawable.share_wechatmoments, R.drawable.share_tencentweibo };
	private static final String[] names = { "新浪微博", "微信朋友圈", "腾讯微博" };

	private LayoutInflater inflater;

	public ShareIconAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the display name, not the icon.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell gets both its icon and its name set again, so it never keeps another
		// target's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_icon, null);
		}
		ImageView shareIcon = (ImageView) convertView.findViewById(R.id.shareIcon);
		TextView shareName = (TextView) convertView.findViewById(R.id.shareName);
		shareIcon.setImageResource(icons[position]);
		shareName.setText(names[position]);
		return convertView;
	}
}
