/*
 * Mutable bean for one media list entry; every field is private with a plain getter and setter, so
 * whatever fills it goes through the setters, and ext is kept as a string that nothing here
 * interprets.
 */
package com.milelio.gongqing.bean;

/**
 * 画报列表的一项，ext 为文件类型
 */
public class MediaInfo {

	private int id;

	private String image;

	private String name;

	private String url;

	private String summary;

	private String ext;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

}
