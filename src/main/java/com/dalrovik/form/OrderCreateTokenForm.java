/*
 * Carries one token's int ids and limit, two double amounts and the name strings as plain fields.
 * Every getter returns its field and every setter overwrites it without checks, so nothing relates
 * token_amt to full_amt.
 */
package com.dalrovik.form;

public class OrderCreateTokenForm {
	private double full_amt;
	private int salerid;
	private int token_id;
	private double token_amt;
	private int token_limit;
	private String token_name;
	private String shopname;

	public double getFull_amt() {
		return full_amt;
	}

	public void setFull_amt(double full_amt) {
		this.full_amt = full_amt;
	}

	public int getSalerid() {
		return salerid;
	}

	public void setSalerid(int salerid) {
		this.salerid = salerid;
	}

	public int getToken_id() {
		return token_id;
	}

	public void setToken_id(int token_id) {
		this.token_id = token_id;
	}

	public double getToken_amt() {
		return token_amt;
	}

	public void setToken_amt(double token_amt) {
		this.token_amt = token_amt;
	}

	public int getToken_limit() {
		return token_limit;
	}

	public void setToken_limit(int token_limit) {
		this.token_limit = token_limit;
	}

	public String getToken_name() {
		return token_name;
	}

	public void setToken_name(String token_name) {
		this.token_name = token_name;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

}
