/*
 * Groups two strings with a list of LogisDetailContent entries, and every accessor passes values
 * straight through.
 */
package com.dalrovik.form;

import java.util.ArrayList;
import java.util.List;

public class LogisDetail {
	private String logiscom;
	private String logisno;
	/**
	 * Starts as an empty list, so callers can read it or add to it before any setter runs;
	 * setLogiscontent replaces the reference and accepts null.
	 */
	private List<LogisDetailContent> logiscontent = new ArrayList<LogisDetailContent>();
	public String getLogiscom() {
		return logiscom;
	}
	public void setLogiscom(String logiscom) {
		this.logiscom = logiscom;
	}
	public String getLogisno() {
		return logisno;
	}
	public void setLogisno(String logisno) {
		this.logisno = logisno;
	}
	public List<LogisDetailContent> getLogiscontent() {
		return logiscontent;
	}
	public void setLogiscontent(List<LogisDetailContent> logiscontent) {
		this.logiscontent = logiscontent;
	}
}
