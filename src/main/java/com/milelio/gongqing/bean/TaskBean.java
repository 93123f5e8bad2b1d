/*
 * String-field data holder with three password fields and a task list; taskList stays null until
 * assigned.
 */
package com.milelio.gongqing.bean;

import java.util.List;

public class TaskBean {
	public String			repwd;
	public String			newpwd;
	public String			oldpwd;
	public List<TaskList>	taskList	= null;
	public String			add_time;
	public String			user_id;
	public String			is_complete;
	public String			task_id;
	public String			id;
	public String			is_accept;
	public String			memo;
}
