/*
 * Holds an order draft's recipient, phone and address strings, an int quantity and four double
 * amounts. Every getter returns its field and every setter overwrites it, with no checks.
 */
package com.dalrovik.form;

public class OrderCreateForm {
	private String recever;
	private String phone;	
	private String addrdetail;
	private int totalqty;
	private double prodtotalamt;	
	private double logisamt;
	private double reduamt;
	/**
	 * totalamt is stored as set; no method here derives it from prodtotalamt, logisamt and
	 * reduamt, so it matches them only if the caller sets it to match.
	 */
	private double totalamt;
	
	public String getRecever() {
		return recever;
	}
	public void setRecever(String recever) {
		this.recever = recever;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddrdetail() {
		return addrdetail;
	}
	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}
	public int getTotalqty() {
		return totalqty;
	}
	public void setTotalqty(int totalqty) {
		this.totalqty = totalqty;
	}
	public double getProdtotalamt() {
		return prodtotalamt;
	}
	public void setProdtotalamt(double prodtotalamt) {
		this.prodtotalamt = prodtotalamt;
	}
	public double getLogisamt() {
		return logisamt;
	}
	public void setLogisamt(double logisamt) {
		this.logisamt = logisamt;
	}
	public double getReduamt() {
		return reduamt;
	}
	public void setReduamt(double reduamt) {
		this.reduamt = reduamt;
	}
	public double getTotalamt() {
		return totalamt;
	}
	public void setTotalamt(double totalamt) {
		this.totalamt = totalamt;
	}
	
	
	
}
