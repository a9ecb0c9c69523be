/*
 * Plain voucher record filled by setters, with no checks and no derived values. The spending limit
 * and both times are kept as text, so no date or amount rule is applied here.
 */
package com.dalrovik.form;

/**
 * One voucher of the buyer: its amount, the spending limit text and the validity times.
 * The ints and tokenamt default to 0 and the strings to null until set.
 */
public class TokenInfoForm {
	/**
	 * tokenid, userid and promoid can only be set; nothing in this class reads them back.
	 */
	private int tokenid;
	private int userid;
	private int promoid;
	private String shopname;
	/**
	 * Held as a double, so String.valueOf on an amount of 10 gives "10.0", and showing a whole
	 * amount needs formatting by the caller.
	 */
	private double tokenamt;
	private String tokenlimit;
	private String stime;
	private String etime;

	public void setTokenid(int tokenid) {
		this.tokenid = tokenid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public void setPromoid(int promoid) {
		this.promoid = promoid;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public double getTokenamt() {
		return tokenamt;
	}
	public void setTokenamt(double tokenamt) {
		this.tokenamt = tokenamt;
	}
	public String getTokenlimit() {
		return tokenlimit;
	}
	public void setTokenlimit(String tokenlimit) {
		this.tokenlimit = tokenlimit;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
}
