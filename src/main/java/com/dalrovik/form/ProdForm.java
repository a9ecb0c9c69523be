/*
 * Holds one product's int ids, two double prices, name and promotion text, plus two lists of
 * picture strings. Each accessor reads or overwrites one field directly, with no validation.
 */
package com.dalrovik.form;

import java.util.ArrayList;
import java.util.List;

public class ProdForm {
	private int prodid;
	private int skuid;
	private double price;
	private double mbprice;
	private String prodname;	
	private String promoinfo;
		
	public int getProdid() {
		return prodid;
	}
	public void setProdid(int prodid) {
		this.prodid = prodid;
	}
	public int getSkuid() {
		return skuid;
	}
	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}
	
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getMbprice() {
		return mbprice;
	}
	public void setMbprice(double mbprice) {
		this.mbprice = mbprice;
	}
	
	public String getProdname() {
		return prodname;
	}
	public void setProdname(String prodname) {
		this.prodname = prodname;
	}
	
	public String getPromoinfo() {
		return promoinfo;
	}
	public void setPromoinfo(String promoinfo) {
		this.promoinfo = promoinfo;
	}
	/**
	 * Both picture lists start empty and are independent; nothing ties an entry in one to the same
	 * index in the other or keeps their sizes equal.
	 */
	private List<String> picminlist = new ArrayList<String>();
	private List<String> picmaxlist = new ArrayList<String>();
	public List<String> getPicminlist() {
		return picminlist;
	}
	public void setPicminlist(List<String> picminlist) {
		this.picminlist = picminlist;
	}
	public List<String> getPicmaxlist() {
		return picmaxlist;
	}
	public void setPicmaxlist(List<String> picmaxlist) {
		this.picmaxlist = picmaxlist;
	}	
	
	
	
}
