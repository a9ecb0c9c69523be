/*
 * Two text fields that Gson turns into one element of the cart's JSON array. qty can be set but
 * not read here, and nothing checks that either field holds a number.
 */
package com.dalrovik.form;

/**
 * One entry of the cart kept on the phone. The cart screen sends the list through Gson, so the
 * field names are the JSON keys the server reads: [{"skuid":"12","qty":"1"}]. Both stay text.
 */
public class ShopBusProdForm {
	private String skuid;
	private String qty;

	public String getSkuid() {
		return skuid;
	}
	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}
	public void setQty(String qty) {
		this.qty = qty;
	}
}
