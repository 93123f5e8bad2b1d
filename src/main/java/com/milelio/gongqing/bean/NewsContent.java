/*
 * Data holder for one article's detail. publish_date and summary start as empty strings; the other
 * fields start as null.
 */
package com.milelio.gongqing.bean;

public class NewsContent {
	
	public String title;
	
	// 作者
	public String author;
	
	// 发布单位
	public String publish_unit;
	
	// 发表时间
	public String publish_date = "";	
	
	// 摘要
	public String summary = "";
	
	// 内容
	public String content;
	
	public String link;
}
