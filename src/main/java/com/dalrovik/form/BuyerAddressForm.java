/*
 * Write-only holder: it has setters but no getters, so its values leave only through serialization
 * of the fields.
 */
package com.dalrovik.form;

/**
 * The delivery address sent with a new order. It goes to the server through Gson, so the field
 * names are the JSON keys the server reads: addrDetail, email, phone, postcode, receiver. A field
 * left null is left out of the JSON.
 */
public class BuyerAddressForm {
	/**
	 * Renaming a field changes its JSON key, so field names must stay in step with what the server
	 * expects.
	 */
	private String addrDetail;
	private String email;
	private String phone;
	private String postcode;
	private String receiver;

	public void setAddrDetail(String addrDetail) {
		this.addrDetail = addrDetail;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
