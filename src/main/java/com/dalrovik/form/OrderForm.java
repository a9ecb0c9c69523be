/*
 * Holds one order on top of PageForm's fields, together with its product lines. orderstatus can be
 * set but is not read back here.
 */
package com.dalrovik.form;

import java.util.ArrayList;
import java.util.List;

/**
 * One order of the buyer's order lists with its product lines. The ints and orderamt default to
 * 0 and the strings to null until set.
 */
public class OrderForm extends PageForm{
	private int orderid;
	private double orderamt;
	private int orderqty;
	/**
	 * Plain text, not parsed.
	 */
	private String ordertime;
	private String orderstatus;
	/**
	 * Starts as an empty list, so a new order has no lines instead of null. setOplist replaces the
	 * list with whatever it is given, including null.
	 */
	private List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();

	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public double getOrderamt() {
		return orderamt;
	}
	public void setOrderamt(double orderamt) {
		this.orderamt = orderamt;
	}
	public int getOrderqty() {
		return orderqty;
	}
	public void setOrderqty(int orderqty) {
		this.orderqty = orderqty;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public List<OrderProdForm> getOplist() {
		return oplist;
	}
	public void setOplist(List<OrderProdForm> oplist) {
		this.oplist = oplist;
	}
}
