package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表的一页
 */
public class PageGames {

	public int curpage;

	public int totalnum;

	public int totalpage;

	private List<GameInfo> gamelist = new ArrayList<GameInfo>();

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

	public List<GameInfo> getGamelist() {
		return gamelist;
	}
}
