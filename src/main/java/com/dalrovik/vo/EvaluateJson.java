/*
 * Wraps a page of reviews with counts per rating level and paging numbers. Only the review counts,
 * pageCount and the list can be read back; currentPage, pageSize and countTotal can only be set.
 */
package com.dalrovik.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a product's reviews, with the review counts per level and the paging counts.
 * The counts are 0 until set.
 */
public class EvaluateJson {
	/**
	 * Nothing ties allEvalNum to the sum of the three level counts; each is stored exactly as it
	 * is set.
	 */
	private int allEvalNum;
	private int goodEvalNum;
	private int middleEvalNum;
	private int badEvalNum;
	private int countTotal;
	private int currentPage;
	private int pageSize;
	private int pageCount;
	/**
	 * Starts empty, so a page that failed to parse adds nothing to the caller's list.
	 */
	private List<Evaluate> evaluateList = new ArrayList<Evaluate>();

	public int getAllEvalNum() {
		return allEvalNum;
	}
	public void setAllEvalNum(int allEvalNum) {
		this.allEvalNum = allEvalNum;
	}
	public int getGoodEvalNum() {
		return goodEvalNum;
	}
	public void setGoodEvalNum(int goodEvalNum) {
		this.goodEvalNum = goodEvalNum;
	}
	public int getMiddleEvalNum() {
		return middleEvalNum;
	}
	public void setMiddleEvalNum(int middleEvalNum) {
		this.middleEvalNum = middleEvalNum;
	}
	public int getBadEvalNum() {
		return badEvalNum;
	}
	public void setBadEvalNum(int badEvalNum) {
		this.badEvalNum = badEvalNum;
	}
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public List<Evaluate> getEvaluateList() {
		return evaluateList;
	}
	/**
	 * Replaces the empty default, so a null passed here makes getEvaluateList return null.
	 */
	public void setEvaluateList(List<Evaluate> evaluateList) {
		this.evaluateList = evaluateList;
	}
}
