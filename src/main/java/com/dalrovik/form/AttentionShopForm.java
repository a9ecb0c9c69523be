package com.dalrovik.form;

/**
 * Adds an int id, a picture string and a shop name to PageForm, each through a plain getter and
 * setter that store values as given, null included.
 */
public class AttentionShopForm extends PageForm{
	private int attenid;	
	private String pic;
	private String shopname;	
		
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public int getAttenid() {
		return attenid;
	}
	public void setAttenid(int attenid) {
		this.attenid = attenid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}	
}
