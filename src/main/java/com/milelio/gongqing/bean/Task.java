package com.milelio.gongqing.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class Task  implements Serializable {

	/**
	 * Changing this value makes previously serialized Task objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String id;				// 编号
	public String name;			// 姓名
	public String unit;			// 单位
	public String position;		// 职务
	public String city;			// 盟市
	public String telphone;		// 联系方式
	public String qq;				// qq
	public String weixin;			// 微信
	public String weibo;			// 微博
	public String tqq;				// 腾讯微博
	public String renren;			// 人人网
	public String tianya;			// 天涯
	public String tieba;			// 贴吧
	public String add_time;		// 注册时间
	public String username;		// 用户名
	public String password;  		// 密码
	public String flag;			// 标记信息
	public String city_name;		// 地区名称
	/**
	 * These flags are strings "0" or "1", so compare them as strings.
	 */
	public String is_first;		// 是否是盟市团委书记  0 不是  1是
	public String is_district;		// 是否是区县团委书记  0 不是  1是
	public String is_university;		// 是否是学校团委书记  0 不是  1是
	public String is_city;
	
	 public String toString() {
	 	// No separator is placed between the fields, e.g. "id:5name:x".
	 	return "id:" + id + "name:" + name;
	 }
}
