/*
 * Plain data holder for a product category attribute: category id, name, parent tree id and an
 * attribute value string, exposed through getters and setters.
 */
package com.dalrovik.vo;

/**
 * 商品分类属性对象
 */
public class AttrClassify {
	private String attrValue;
	private Integer product_classify_id;
	private String classify_name;
	/**
	 * Fields are boxed Integers, so they stay null until set.
	 */
	private Integer fathertreeid;
	
	public Integer getProduct_classify_id() {
		return product_classify_id;
	}

	public void setProduct_classify_id(Integer product_classify_id) {
		this.product_classify_id = product_classify_id;
	}

	public String getClassify_name() {
		return classify_name;
	}

	public void setClassify_name(String classify_name) {
		this.classify_name = classify_name;
	}

	public Integer getFathertreeid() {
		return fathertreeid;
	}

	public void setFathertreeid(Integer fathertreeid) {
		this.fathertreeid = fathertreeid;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
}
