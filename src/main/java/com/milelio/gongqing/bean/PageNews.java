/*
 * One page of news items: the inherited paging counters plus a list that starts empty and is never
 * reassigned.
 */
package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表的一页
 */
public class PageNews extends Page {

	private List<NewsItem> newslist = new ArrayList<NewsItem>();

	public List<NewsItem> getNewslist() {
		return newslist;
	}
}
