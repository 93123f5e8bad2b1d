/*
 * One page of games: the inherited paging counters plus a list that starts empty and is never
 * reassigned.
 */
package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表的一页
 */
public class PageGames extends Page {

	private List<GameInfo> gamelist = new ArrayList<GameInfo>();

	public List<GameInfo> getGamelist() {
		return gamelist;
	}
}
