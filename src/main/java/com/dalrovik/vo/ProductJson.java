/*
 * One product page with paging numbers. countTotal, pageCount and the list can be read back;
 * currentPage and pageSize can only be set.
 */
package com.dalrovik.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a product list with its paging counts. The counts are 0 until set.
 */
public class ProductJson {
	private int countTotal;
	private int currentPage;
	private int pageSize;
	private int pageCount;
	/**
	 * Starts empty, so a page that failed to load adds nothing to the caller's list.
	 */
	private List<Product> products = new ArrayList<Product>();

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
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public List<Product> getProducts() {
		return products;
	}
	/**
	 * Replaces the empty default, so a null passed here makes getProducts return null.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
