/*
 * Plain review record filled by setters, with no checks. evalLevel is a bare int, the times stay
 * text, and the five picture slots are separate fields rather than a list.
 */
package com.dalrovik.vo;

/**
 * One review of a product. evalLevel is 0 good, 1 average, 2 poor. The times are
 * "yyyy-MM-dd HH:mm:ss" text, and an unused picture slot is "".
 */
public class Evaluate {
	private int prodId;
	/**
	 * Nothing here limits the level to 0, 1 or 2; any other int is stored as given.
	 */
	private int evalLevel;
	private String nickname;
	private String evalTime;
	private String evalContent;
	private String buyTime;
	/**
	 * A slot can be "" as well as null, so code looking for a picture has to test for both.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;

	public void setProdId(int prodId) {
		this.prodId = prodId;
	}
	public int getEvalLevel() {
		return evalLevel;
	}
	public void setEvalLevel(int evalLevel) {
		this.evalLevel = evalLevel;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getEvalTime() {
		return evalTime;
	}
	public void setEvalTime(String evalTime) {
		this.evalTime = evalTime;
	}
	public String getEvalContent() {
		return evalContent;
	}
	public void setEvalContent(String evalContent) {
		this.evalContent = evalContent;
	}
	public String getBuyTime() {
		return buyTime;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public String getPic1() {
		return pic1;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public String getPic2() {
		return pic2;
	}
	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}
	public String getPic3() {
		return pic3;
	}
	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}
	public String getPic4() {
		return pic4;
	}
	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}
	public void setPic5(String pic5) {
		this.pic5 = pic5;
	}
}
