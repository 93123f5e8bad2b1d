/*
 * Plain data holder of seven string fields, all null until set.
 */
package com.milelio.gongqing.bean;

public class TaskList {
	public String	task_id;
	public String	user_id;
	public String	is_complete;
	public String	add_time;
	public String	memo;
	public String	id;
	public String	is_accept;
}
