/*
 * Plain holder for one saved address. It has private fields with paired getters and setters and no
 * checks, so ids and flags start at 0 and text starts at null.
 */
package com.dalrovik.form;

/**
 * One saved delivery address of the buyer. isdefault is 1 for the default address, else 0.
 */
public class AddressForm {
	/**
	 * addrid is 0 on a new object until setAddrid is called.
	 */
	private int addrid;
	private String receiver;
	private String phone;
	private String addrdetail;
	private String email;
	private String postcode;
	private int isdefault;

	public int getAddrid() {
		return addrid;
	}
	public void setAddrid(int addrid) {
		this.addrid = addrid;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddrdetail() {
		return addrdetail;
	}
	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public int getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
}
