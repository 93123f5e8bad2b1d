package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 画报列表的一页
 */
public class PageMedias {

	public int curpage;

	public int totalnum;

	public int totalpage;

	private List<MediaInfo> medialist = new ArrayList<MediaInfo>();

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}

	public int getTotalnum() {
		return totalnum;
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

	public List<MediaInfo> getMedialist() {
		return medialist;
	}
}
