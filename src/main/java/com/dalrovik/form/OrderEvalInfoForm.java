/*
 * Holds one written evaluation on top of PageForm's fields. Each of the five picture slots has its
 * own getter and setter, so reading every picture means calling img1 through img5 in turn.
 */
package com.dalrovik.form;

/**
 * One evaluation the buyer has written: the product, the text, the date and up to five picture
 * paths (img1..img5, "" when unused). The strings are null until set.
 */
public class OrderEvalInfoForm extends PageForm{
	private int prodid;
	private String prodname;
	private String pic;
	private String evalcontent;
	/**
	 * Kept as the text it was given, with no parsing.
	 */
	private String evaldate;
	/**
	 * The slots are separate fields with no count, so a reader can tell a used slot from an unused
	 * one only by its value.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;

	public int getProdid() {
		return prodid;
	}
	public void setProdid(int prodid) {
		this.prodid = prodid;
	}
	public String getProdname() {
		return prodname;
	}
	public void setProdname(String prodname) {
		this.prodname = prodname;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getEvalcontent() {
		return evalcontent;
	}
	public void setEvalcontent(String evalcontent) {
		this.evalcontent = evalcontent;
	}
	public String getEvaldate() {
		return evaldate;
	}
	public void setEvaldate(String evaldate) {
		this.evaldate = evaldate;
	}
	public String getImg1() {
		return img1;
	}
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public String getImg2() {
		return img2;
	}
	public void setImg2(String img2) {
		this.img2 = img2;
	}
	public String getImg3() {
		return img3;
	}
	public void setImg3(String img3) {
		this.img3 = img3;
	}
	public String getImg4() {
		return img4;
	}
	public void setImg4(String img4) {
		this.img4 = img4;
	}
	public String getImg5() {
		return img5;
	}
	public void setImg5(String img5) {
		this.img5 = img5;
	}
}
