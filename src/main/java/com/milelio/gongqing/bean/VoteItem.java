package com.milelio.gongqing.bean;

/**
 * One option of a Vote. num holds its vote count.
 */
public class VoteItem {
	public int id;				// 投票项目id
	public int num;				// 投票的数量
	public String	photo;		// 投票图片的地址
	public String	name;		// 名字
}
