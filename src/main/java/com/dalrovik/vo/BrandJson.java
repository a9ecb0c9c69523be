/*
 * Holds one page of brands. Only countTotal and the list can be read back; the other paging counts
 * can only be set.
 */
package com.dalrovik.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the brand list with its paging counts. The counts are 0 until set.
 */
public class BrandJson {
	private int countTotal;
	private int currentPage;
	private int pageSize;
	private int pageCount;
	/**
	 * Starts empty, so a page that failed to parse adds nothing to the caller's list.
	 */
	private List<Brand> brandList = new ArrayList<Brand>();

	public int getCountTotal() {
		return countTotal;
	}
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public List<Brand> getBrandList() {
		return brandList;
	}
	/**
	 * Replaces the empty default, so a null passed here makes getBrandList return null.
	 */
	public void setBrandList(List<Brand> brandList) {
		this.brandList = brandList;
	}
}
