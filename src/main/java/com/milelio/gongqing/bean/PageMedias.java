/*
 * One page of media items: the inherited paging counters plus a list that starts empty and is
 * never reassigned.
 */
package com.milelio.gongqing.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 画报列表的一页
 */
public class PageMedias extends Page {

	private List<MediaInfo> medialist = new ArrayList<MediaInfo>();

	public List<MediaInfo> getMedialist() {
		return medialist;
	}
}
