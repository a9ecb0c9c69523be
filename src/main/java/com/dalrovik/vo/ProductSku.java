/*
 * Data object for one stock unit of a product: its row id, owning product id, product number, sale
 * price and stock quantity, exposed through getters and setters.
 */
package com.dalrovik.vo;

/**
 * 商品 库存
 */
public class ProductSku {
	/**
	 *库存表编号
	 */
	private Integer prod_sku_id;
	/**
	 *商品编号
	 */
	private Integer prod_id;
	/**
	 *产品编号
	 */
	private String product_no;
	/**
	 *销售价
	 */
	private Double price;
	/**
	 *库存数量
	 */
	private Integer stock_qty;
	/**
	 * Every field is a boxed type left null until set, so unboxing getPrice or getStock_qty into a
	 * primitive throws when the value is unset.
	 */
	public Integer getProd_sku_id() {
		return prod_sku_id;
	}
	public void setProd_sku_id(Integer prod_sku_id) {
		this.prod_sku_id = prod_sku_id;
	}
	
	public String getProduct_no() {
		return product_no;
	}
	public void setProduct_no(String product_no) {
		this.product_no = product_no;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Integer getStock_qty() {
		return stock_qty;
	}
	public void setStock_qty(Integer stock_qty) {
		this.stock_qty = stock_qty;
	}
	public Integer getProd_id() {
		return prod_id;
	}
	public void setProd_id(Integer prod_id) {
		this.prod_id = prod_id;
	}
	
	
}
