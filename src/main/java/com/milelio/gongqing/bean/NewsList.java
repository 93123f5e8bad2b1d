/*
 * One page of results: image entries, news entries and paging counts. Both lists start empty
 * rather than null.
 */
package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

public class NewsList {
	
	public ArrayList<ImageNews> imageNews = new ArrayList<ImageNews>();
	public int						totalnum;
	public int						curpage;
	public int						totalpage;
	
	public List<NewsItem> newsItems = new ArrayList<NewsItem>();
}
