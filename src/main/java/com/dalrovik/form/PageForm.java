/*
 * Carries three paging numbers with no logic of its own: page and count have setters only,
 * pagecount has both a setter and a getter, and nothing checks their ranges.
 */
package com.dalrovik.form;

/**
 * Paging values that every item of a paged list carries: the page it came from, the number of
 * pages and the number of items. All are 0 until set.
 */
public class PageForm {
	private int page;
	private int pagecount;
	private int count;

	public void setPage(int page) {
		this.page = page;
	}
	public int getPagecount() {
		return pagecount;
	}
	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
