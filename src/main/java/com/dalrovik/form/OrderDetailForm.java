/*
 * Holds one order's recipient details, status and pay codes with their texts, amounts, remark and
 * a list of OrderProdForm lines. Each accessor reads or overwrites one field directly, and no
 * method computes or cross-checks any value.
 */
package com.dalrovik.form;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailForm {
	private String recever;
	private String tel;
	private String addr;
	private int isalleval;
	/**
	 * paytypeno and paytype, like orderstatusno and orderstatus, are set separately, and nothing
	 * here keeps a number and its text in step.
	 */
	private int paytypeno;
	private int paystatus;
	private int orderstatusno;
	private int orderid;
	private String orderstatus;
	private double prodamt;
	private int orderqty;
	private double logisamt;
	private double reduamt;
	/**
	 * orderamt is kept as given; nothing here derives it from prodamt, logisamt and reduamt or
	 * checks orderqty against oplist.
	 */
	private double orderamt;
	private String paytype;
	private String remark;
	
	
	public String getRecever() {
		return recever;
	}
	public void setRecever(String recever) {
		this.recever = recever;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public int getIsalleval() {
		return isalleval;
	}
	public void setIsalleval(int isalleval) {
		this.isalleval = isalleval;
	}
	public int getPaytypeno() {
		return paytypeno;
	}
	public void setPaytypeno(int paytypeno) {
		this.paytypeno = paytypeno;
	}
	public int getPaystatus() {
		return paystatus;
	}
	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}
	public int getOrderstatusno() {
		return orderstatusno;
	}
	public void setOrderstatusno(int orderstatusno) {
		this.orderstatusno = orderstatusno;
	}
	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public double getProdamt() {
		return prodamt;
	}
	public void setProdamt(double prodamt) {
		this.prodamt = prodamt;
	}
	public int getOrderqty() {
		return orderqty;
	}
	public void setOrderqty(int orderqty) {
		this.orderqty = orderqty;
	}
	public double getLogisamt() {
		return logisamt;
	}
	public void setLogisamt(double logisamt) {
		this.logisamt = logisamt;
	}
	public double getReduamt() {
		return reduamt;
	}
	public void setReduamt(double reduamt) {
		this.reduamt = reduamt;
	}
	public double getOrderamt() {
		return orderamt;
	}
	public void setOrderamt(double orderamt) {
		this.orderamt = orderamt;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Although it is declared after the accessors, this field is initialised when the object is
	 * built. getOplist therefore returns an empty list, not null, until setOplist stores something
	 * else, null included.
	 */
	private List<OrderProdForm> oplist = new ArrayList<OrderProdForm>();
	public List<OrderProdForm> getOplist() {
		return oplist;
	}
	public void setOplist(List<OrderProdForm> oplist) {
		this.oplist = oplist;
	}	
	
	
}
