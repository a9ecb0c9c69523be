/*
 * Holds one entry's int ids, picture and name strings, double amount and promotion text on top of
 * whatever PageForm carries. Each field has a plain getter and setter that store values as given,
 * with no checks, so null strings and any number are kept unchanged.
 */
package com.dalrovik.form;

public class AttentionProdForm extends PageForm{
	private int beattenid;
	private int attenid;	
	private int skuid;	
	private String pic;	
	private String prodname;		
	private double amt;	
	private String promoinfo;
	
	
	public int getBeattenid() {
		return beattenid;
	}
	public void setBeattenid(int beattenid) {
		this.beattenid = beattenid;
	}
	public int getAttenid() {
		return attenid;
	}
	public void setAttenid(int attenid) {
		this.attenid = attenid;
	}
	public int getSkuid() {
		return skuid;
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
	public double getAmt() {
		return amt;
	}
	public void setAmt(double amt) {
		this.amt = amt;
	}
	public String getPromoinfo() {
		return promoinfo;
	}
	public void setPromoinfo(String promoinfo) {
		this.promoinfo = promoinfo;
	}	
	
	
		
}
