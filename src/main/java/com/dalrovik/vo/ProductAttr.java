/*
 * Seven fields set one by one with no checks. prodId can only be set, while the six text values
 * can be read back; any value left unset reads as null, and code that shows it as text has to
 * handle that.
 */
package com.dalrovik.vo;

/**
 * The specification values of one product, shown as text on the spec tab.
 */
public class ProductAttr {
	private int prodId;
	private String brand;
	private String style;
	private String material;
	private String priceRange;
	private String scene;
	private String packing;

	public void setProdId(int prodId) {
		this.prodId = prodId;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public String getPriceRange() {
		return priceRange;
	}
	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}
	public String getScene() {
		return scene;
	}
	public void setScene(String scene) {
		this.scene = scene;
	}
	public String getPacking() {
		return packing;
	}
	public void setPacking(String packing) {
		this.packing = packing;
	}
}
