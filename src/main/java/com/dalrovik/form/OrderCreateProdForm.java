/*
 * Carries one product line of an order in progress. skuid has only a setter, the other fields are
 * read back through getters, and no value is checked.
 */
package com.dalrovik.form;

/**
 * One product line of the order being created. amt is the line total. The ints and amt default
 * to 0 and the strings to null until set.
 */
public class OrderCreateProdForm {
	private int skuid;
	private int prodid;
	private String prodname;
	private String picurl;
	private int qty;
	/**
	 * Stored as given, with no rounding and no check against qty.
	 */
	private double amt;

	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}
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
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public double getAmt() {
		return amt;
	}
	public void setAmt(double amt) {
		this.amt = amt;
	}
}
