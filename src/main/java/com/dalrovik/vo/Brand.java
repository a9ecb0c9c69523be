/*
 * Plain brand record. brandId is numeric while brandInfo, the id sent on unfollowing, is text.
 * isAttened is an int rather than a boolean, so values other than 0 and 1 are stored as given.
 */
package com.dalrovik.vo;

/**
 * One brand of the brand square. isAttened is 1 when the buyer follows the brand, else 0.
 */
public class Brand {
	private int brandId;
	private String brandTitle;
	/**
	 * Sent as the follow id when the follow is cancelled.
	 */
	private String brandInfo;
	private String brandPic;
	/**
	 * Defaults to 0, so a brand whose flag was never set reads as not followed.
	 */
	private int isAttened;

	public int getBrandId() {
		return brandId;
	}
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public String getBrandTitle() {
		return brandTitle;
	}
	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}
	public String getBrandInfo() {
		return brandInfo;
	}
	public void setBrandInfo(String brandInfo) {
		this.brandInfo = brandInfo;
	}
	public String getBrandPic() {
		return brandPic;
	}
	public void setBrandPic(String brandPic) {
		this.brandPic = brandPic;
	}
	public int getIsAttened() {
		return isAttened;
	}
	public void setIsAttened(int isAttened) {
		this.isAttened = isAttened;
	}
}
