/*
 * Hands the second-level category list to SlidMenuRightAdapter unchanged. All row behavior comes
 * from that class.
 */
package com.dalrovik.adapter;

import android.content.Context;

import com.dalrovik.vo.TwoClassify;

import java.util.List;

/**
 * 二级分类页右边的二级分类列表，即SlidMenuRightAdapter。
 */
public class ProductClassifyRightAdapter extends SlidMenuRightAdapter {

	public ProductClassifyRightAdapter(Context context, List<TwoClassify> twoClassifys) {
		super(context, twoClassifys);
	}
}
