/*
 * Plain product record. The two prices are boxed Double, so unlike the int ids they can be null,
 * and unboxing a price that was never set throws NullPointerException.
 */
package com.dalrovik.vo;

/**
 * One product of a list page (home, search, brand, filter, advert lists) or of the detail page.
 * The ids are 0 and the other fields null until set.
 */
public class Product {
	private int prodId;
	private String prodName;
	private String prodPic;
	/**
	 * Stored as the nearest binary value, so a price of 19.9 is not exact and sums need rounding
	 * before they are shown.
	 */
	private Double prodPrice;
	private Double marketPrice;
	/**
	 * The SKU shown for this product; the cart and the promo text are keyed by it.
	 */
	private int prodSkuId;

	public int getProdId() {
		return prodId;
	}
	public void setProdId(int prodId) {
		this.prodId = prodId;
	}
	public String getProdName() {
		return prodName;
	}
	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
	public String getProdPic() {
		return prodPic;
	}
	public void setProdPic(String prodPic) {
		this.prodPic = prodPic;
	}
	public Double getProdPrice() {
		return prodPrice;
	}
	public void setProdPrice(Double prodPrice) {
		this.prodPrice = prodPrice;
	}
	public Double getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(Double marketPrice) {
		this.marketPrice = marketPrice;
	}
	public int getProdSkuId() {
		return prodSkuId;
	}
	public void setProdSkuId(int prodSkuId) {
		this.prodSkuId = prodSkuId;
	}
}
