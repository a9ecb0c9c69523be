/*
 * Plain record of three text fields with no checks; mid is kept as text even though it names a
 * list.
 */
package com.dalrovik.vo;

/**
 * One advert of the home page: its picture, its title and the id of the product list it opens.
 * All three are null until set.
 */
public class Adv {
	private String mid;
	private String pic;
	private String title;

	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
