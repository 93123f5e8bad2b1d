/*
 * Data holder with id, summary, cover image, title and type; toString joins all five as labelled
 * pairs.
 */
package com.milelio.gongqing.bean;

public class NewsItem {
	
	/** news_id */
	public int id;
	
	/** 摘要 */
	public String summary;
	
	/** 封面图片 */
	public String image;
	
	/** 主标题 */
	public String title;

	/**
	 * 类型
	 */
	public int type;
	
	
	@Override
	public String toString()
	{
		return "id：" + id + "；summary：" + summary + "；image：" + image + "；title：" + title + "；type：" + type + "；";  
	}
}
