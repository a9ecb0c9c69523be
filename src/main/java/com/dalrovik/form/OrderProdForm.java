/*
 * Holds one order line as shown in order lists. orderprodid and skuid can be set but have no
 * getters here, while the other fields are read back. OrderProdAdapter reads the name, price,
 * count and picture this way.
 */
package com.dalrovik.form;

/**
 * One product line of an order. iseval is 1 once the line has been evaluated, else 0. The ints
 * and price default to 0 and the strings to null until set.
 */
public class OrderProdForm {
	private int orderid;
	private int orderprodid;
	private int prodid;
	private int skuid;
	private String pic;
	private String prodname;
	/**
	 * Shown with two decimals next to prodnum, as "￥12.50" and "数量：x2".
	 */
	private double price;
	private int prodnum;
	/**
	 * Read by OrderEvalProdListAdapter, which treats only the value 1 as evaluated.
	 */
	private int iseval;

	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public void setOrderprodid(int orderprodid) {
		this.orderprodid = orderprodid;
	}
	public int getProdid() {
		return prodid;
	}
	public void setProdid(int prodid) {
		this.prodid = prodid;
	}
	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getProdname() {
		return prodname;
	}
	public void setProdname(String prodname) {
		this.prodname = prodname;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getProdnum() {
		return prodnum;
	}
	public void setProdnum(int prodnum) {
		this.prodnum = prodnum;
	}
	public int getIseval() {
		return iseval;
	}
	public void setIseval(int iseval) {
		this.iseval = iseval;
	}
}
