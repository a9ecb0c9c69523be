/*
 * Passes the current category id as a string so the base adapter can compare it with equals. For
 * example, 12 becomes "12".
 */
package com.dalrovik.adapter;

import android.content.Context;

import com.dalrovik.vo.OneClassify;

import java.util.List;

/**
 * 二级分类页左边的一级分类列表，即SlidMenuLeftAdapter；当前一级分类高亮。
 */
public class ProductClassifyLeftAdapter extends SlidMenuLeftAdapter {

	public ProductClassifyLeftAdapter(Context context, List<OneClassify> oneClassifys, int currentOneClassifyId) {
		super(context, oneClassifys, currentOneClassifyId + "");
	}
}
