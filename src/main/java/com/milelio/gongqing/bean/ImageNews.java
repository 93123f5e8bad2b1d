/*
 * Plain data holder with id, url, title and a type flag.
 */
package com.milelio.gongqing.bean;

public class ImageNews {
	
	public int id;
	
	public String url;
	
	public String title;
	
	/**
	 * 0表内容
	 * 1表专题
	 */
	public int type;
}
