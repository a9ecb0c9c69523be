/*
 * Pairs two strings as one entry of a LogisDetail content list, each read and written unchanged.
 */
package com.dalrovik.form;

public class LogisDetailContent {
private String logisstr;
private String logistimel;
public String getLogisstr() {
	return logisstr;
}
public void setLogisstr(String logisstr) {
	this.logisstr = logisstr;
}
public String getLogistimel() {
	return logistimel;
}
public void setLogistimel(String logistimel) {
	this.logistimel = logistimel;
}


}
