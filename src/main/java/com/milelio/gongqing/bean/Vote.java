package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

public class Vote {
	public int id;					// 投票id
	public String title;  				// 主题
	public String description;	 		// 说明
	public int votetimes;				// 规定的投票次数
	public String	banner;				// 投票专题图片地址
	public int left_seconds;				//剩余时间
	public int has_img;					// 是否有图片、八种类型，
	public int img_width;				// 图片宽度,400
	public int img_height;				// 图片高度 300
	/**
	 * The type codes run from 0 to 5, as listed here.
	 */
	public int type;					//类型  0:默认 1 图片正方形 2 图片长方形 3 文字不带图片 4 文字带多图片 5 综合
	
	/**
	 * Starts empty, so it is never null after construction.
	 */
	public List<VoteItem> listVoteItem = new ArrayList<VoteItem>();
}
