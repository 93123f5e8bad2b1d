/*
 * Paging counters inherited by the typed page classes; the fields are public, and totalnum can be
 * set but has no getter.
 */
package com.milelio.gongqing.bean;

/**
 * 分页列表的一页：当前页、总条数、总页数
 */
public class Page {

	public int curpage;

	public int totalnum;

	public int totalpage;

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}
}
