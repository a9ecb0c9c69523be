/*
 * Hands the first-level category list to SlidMenuAdapter unchanged and adds no behavior of its
 * own.
 */
package com.dalrovik.adapter;

import android.content.Context;

import com.dalrovik.vo.OneClassify;

import java.util.List;

/**
 * 商品一级分类列表（分类首页），即SlidMenuAdapter。
 */
public class ProductOneClassifyAdapter extends SlidMenuAdapter {

	public ProductOneClassifyAdapter(Context context, List<OneClassify> oneClassifys) {
		super(context, oneClassifys);
	}
}
