/*
 * Plain holder for one column's id, type, api and name; the fields are public and api has no
 * setter, so it can only be filled by direct field access.
 */
package com.milelio.gongqing.bean;

/**
 * 栏目：菜单下的一个分栏，带有列表接口 api
 */
public class ColumnInfo {

	public int id;

	public String type;

	public String api;

	public String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "id：" + id + "；type：" + type + "；api：" + api + "；name：" + name + "；";
	}
}
