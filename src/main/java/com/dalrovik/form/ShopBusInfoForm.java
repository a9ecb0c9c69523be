/*
 * Holds one priced cart row as plain fields with no logic. Nothing here computes amt from price
 * and qty or checks ischecked, so whoever fills the row must keep amt equal to price times qty and
 * ischecked at 0 or 1.
 */
package com.dalrovik.form;

/**
 * One row of the cart screen as the server prices it. amt is price times qty; ischecked is 1
 * while the row is ticked for settlement, else 0.
 */
public class ShopBusInfoForm {
	private int skuid;
	private int prodid;
	private String prodname;
	private String pic;
	/**
	 * Price and amt are doubles, so sums over several rows can carry binary rounding: 0.1 + 0.2
	 * gives 0.30000000000000004 and needs rounding before it is shown.
	 */
	private double price;
	private int qty;
	private double amt;
	private int ischecked;

	public int getSkuid() {
		return skuid;
	}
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
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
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
	public int getIschecked() {
		return ischecked;
	}
	public void setIschecked(int ischecked) {
		this.ischecked = ischecked;
	}
}
