/*
 * Plain data holder of five string fields, all null until set.
 */
package com.milelio.gongqing.bean;

public class TaskContentBean {
	public String	add_time;
	public String	content;
	public String	is_accept;
	public String	id;
	public String	memo;
}
