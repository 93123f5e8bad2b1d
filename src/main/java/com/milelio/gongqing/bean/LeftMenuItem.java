/*
 * Data holder for one menu entry; childObj and api default to empty strings rather than null.
 */
package com.milelio.gongqing.bean;

import java.util.ArrayList;

public class LeftMenuItem {
	
	/**
	 * A static list shared by the whole process, not by instance.
	 */
	public static ArrayList<LeftMenuItem> leftMenus = new ArrayList<LeftMenuItem>();

	/* json keys */
	public int id;	
	public String type;	
	public String name;	
	public String icon;
	public int hasChild;
	public String childObj = "";
	public String api = "";

	@Override
	public String toString()
	{
		return "id：" + id + "；type：" + type + "；name：" + name + "；childObj：" + childObj + "；";  
	}
}
