/*
 * Mutable bean for one game row: GameAdapter shows its name and summary, loads its icon address
 * through PictureManager and opens its url in a browser when the download button is tapped.
 */
package com.milelio.gongqing.bean;

/**
 * 游戏列表的一项
 */
public class GameInfo {

	private int id;

	private String icon;

	private String name;

	private String url;

	private String summary;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
