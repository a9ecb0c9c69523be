/*
 * Three plain fields with no checks: id reads 0, and title and pic read null, until they are set.
 */
package com.dalrovik.vo;

/**
 * A second-level category. Its id is the product classify id the filter screens send.
 */
public class TwoClassify {
	private int id;
	private String title;
	private String pic;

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
}
