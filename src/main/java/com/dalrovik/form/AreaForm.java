/*
 * Holds one node of the area tree. fathertreeid can be set but has no getter here, so only treeid
 * and treename are read back.
 */
package com.dalrovik.form;

/**
 * One province or city of the area picker. A city's fathertreeid is its province's treeid.
 */
public class AreaForm {
	private int treeid;
	private int fathertreeid;
	private String treename;

	public int getTreeid() {
		return treeid;
	}
	public void setTreeid(int treeid) {
		this.treeid = treeid;
	}
	public void setFathertreeid(int fathertreeid) {
		this.fathertreeid = fathertreeid;
	}
	public String getTreename() {
		return treename;
	}
	public void setTreename(String treename) {
		this.treename = treename;
	}
}
