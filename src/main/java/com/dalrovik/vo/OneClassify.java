/*
 * A first-level category that holds its children directly. The child list starts empty and
 * getTwoClassifys returns that same list object, so adding to it changes this category.
 */
package com.dalrovik.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-level category with its second-level categories.
 */
public class OneClassify {
	private int id;
	private String title;
	private String pic;
	private List<TwoClassify> twoClassifys = new ArrayList<TwoClassify>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public List<TwoClassify> getTwoClassifys() {
		return twoClassifys;
	}
	public void setTwoClassifys(List<TwoClassify> twoClassifys) {
		this.twoClassifys = twoClassifys;
	}
}
