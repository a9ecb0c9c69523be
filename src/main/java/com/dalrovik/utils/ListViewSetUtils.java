/*
 * Sizes a ListView to its whole content so it can sit inside a ScrollView. Each row is built
 * afresh from the adapter and measured, and the sum plus dividers and padding becomes the list's
 * layout height.
 */
package com.dalrovik.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewSetUtils {

	/**
	 * Sets the list's height to the sum of its rows, dividers and padding, so that a list inside
	 * a ScrollView shows all rows. Call it after setAdapter, on the UI thread; a list without an
	 * adapter is left alone. Rows are measured at the list's width once it has one, else
	 * unbounded.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout getWidth is 0, so this width comes out negative or 0 and the
		// unbounded spec is used. Text rows then measure without wrapping and may come out
		// shorter.
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// A new row is built each time, never a recycled one, so measuring leaves the visible
			// rows untouched.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			// Worked example: three rows of 100 px, a 2 px divider and 8 px of top and bottom
			// padding give 300 + 4 + 16 = 320.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list not yet placed in a layout has no params, so new ones are made that match the
		// parent's width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		} else {
			params.height = totalHeight;
		}
		listView.setLayoutParams(params);
	}
}
