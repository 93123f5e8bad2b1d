/*
 * Program-wide constants: network timeouts in milliseconds, result and message codes compared
 * against status values or Message.what, the service base URLs with their relative request paths,
 * column IDs, and the download codes that DownloadItem posts to its Handler. Everything is static,
 * so nothing needs an instance. Only KEEP_LOGIN_TIME is non-final, and the shared Timer is built
 * when the class first loads.
 */
package com.milelio.gongqing;

import java.util.Timer;

/**
 * @ClassName: FusionCode
 * @Description: 存放各种常量
 */
public class FusionCode {
	
	/** 最大请求超时时间 */
	public static final int MAX_CONNECTION_TIMEOUT = 30000;

	/** 从下载请求到下载结束的超时 */
	public static final int	DOWNLOAD_CONNECTION_TIMEOUT = 600000;
	
    /**
     * Thirty minutes in milliseconds (30 * 60 * 1000 = 1,800,000). It is not final, so any code
     * may reassign it at run time and every reader then sees the new value.
     */
    public static int KEEP_LOGIN_TIME = 30 * 60 * 1000;

	/** 返回值类型 JSONObject */
	public static final int RETURN_JSONOBJECT = 300;

	/** 返回值类型 JSONArray */
	public static final int RETURN_JSONARRAY = 301;
	
	/** 返回值类型 Bitmap */	
	public static final int RETURN_BITMAP = 302;
	
	/** 请求取消 */
	public static final int MSG_REQUEST_CANCLE = 0;
	
	/** 与服务器打交道次数超过最大值 */
	public static final int NETWORK_ERROR = 500;
	
	/** 与服务器请求超时 */
	public static final int NETWORK_TIMEOUT_ERROR = 520;
	
	public static final int NETWORK_CANCLE = 521;
	
	/** 取得图片成功 */
	public static final int GET_PIC_SUCCESS = 600;
	
	/** 取得图片失败 */
	public static final int GET_PIC_FAILED = 601;
	
	/**
	 * Ends in a slash while each OPT_ path starts without one, so plain concatenation such as
	 * HOST_URL + OPT_GETMENU gives a single separator.
	 */
	public static final String HOST_URL = "http://api.youthapp.example/";
	/**
	 * Same host without the trailing slash, so anything appended must begin with its own slash.
	 */
	public static final String WEBVIEW_BASE_URL = "http://api.youthapp.example";
	
	/** 获取栏目列表 */
	public static final String OPT_GETMENU = "index/getmenus";
	
	/** 获取界面列表 */
	public static final String OPT_GETCOLUMN = "index/getcolumn";
	
	/** 获取列表内容 */
	public static final String OPT_GETINDEXLIST = "news/getindexlist";
	
	/** 获取内容的详情 */
	public static final String OPT_GETGETCONTENT = "news/getindexcontent";
	
	/** 获取详多列表 */
	public static final String OPT_GETNEWSLIST = "news/getlist";
	
	/** 获取详多列表内容的详情 */
	public static final String OPT_GET_NEW_LIST_CONTENT = "news/getcontent";	
	
	/** 获取图片列表内容的详情 */
	public static final String OPT_GET_IMAGE_LIST_CONTENT = "image/getcontent";
	
	/** 获取信息列表内容的详情 */
	public static final String OPT_GET_INFO_LIST_CONTENT = "info/getcontent";
	
	/** 获取视频列表内容的详情 */
	public static final String OPT_GET_VIDEO_LIST_CONTENT = "video/getcontent";
	
	/** 获取书籍列表内容的详情 */
	public static final String OPT_GET_BOOK_LIST_CONTENT = "book/getcontent";
	
	/** 获取游戏列表内容的详情 */
	public static final String OPT_GET_GAME_LIST_CONTENT = "game/getcontent";
	
	/** 获取游戏列表 */
	public static final String OPT_GETGAMELIST = "game/getlist";
	
	/** 获取画报列表 */
	public static final String OPT_GETMEDIALIST = "Periodical/getperiodicallist";
	
	/** 获取帮助列表 */
	public static final String OPT_HELPTXT = "conference/helptxt";
	
	/** 版本 */
	public static final String OPT_VERSION = "version/update";
	
	/** 投票列表 */
	public static final String OPT_GET_VOTE = "vote/getvote";
	
	/** 投票详情列表 */
	public static final String OPT_VOTE_DETAIL = "vote/getvoteitem";
	
	/** 投票 */
	public static final String OPT_VOTE = "vote/voting";
	
	
	public static final String	EBOOK_HOME_URL = "http://www.epubook.com/";

	/**
	 * Ends in the query key, so a book ID is appended directly to form the detail address.
	 */
	public static final String	EBOOK_DETAIL_URL = "http://m.epubook.com/m/gqt/book.php?id=";
	
	
	/** 资讯栏目 ＩＤ */
	public static final int ID_HOME = 1;
	
	/** 用电脑读杂志 */
	public static final int ID_WORK = 2;
	
	/** 职工小报 */
	public static final int ID_LIFE = 3;
	
	/** 娱乐游戏 */
	public static final int ID_GAME = 4;
	
	/** 主播广场*/
	public static final int ID_MEDIA = 5;
	
	/** 工青社交 */
	public static final int ID_SOCIALITY = 6;
	
	/** 阅读 */
	public static final int ID_READ = 7;
	
	/** 工青电视 */
	public static final int ID_TV = 8;
	
	/** 欢乐工青 */
	public static final int ID_HAPPY = 9;
	
	/** 投票 */
	public static final int ID_VOTE = 10;
	
	/** 讨论专区 */
	public static final int ID_MEETING = 33;
	
	/** 活动专区 */
	public static final int ID_TASK = 34;
	
	/** 传送  */
	public static final int ID_TRAN = 27;
	
	/**
	 * 下载线程消息状态
	 */
	public static final int MSG_DOWNLOAD_START = 3000;         //下载开始
	/**
	 * The download codes run from 3000 to 3005, clear of the 500s and 600s. A Handler that also
	 * receives NETWORK_TIMEOUT_ERROR from DownloadItem.onTimeOut can therefore tell them apart in
	 * one switch.
	 */
	public static final int MSG_DOWNLOAD_REFRESH = 3001;   //下载刷新
	public static final int MSG_DOWNLOAD_PROCESS = 3002;   //下载进行
	public static final int MSG_DOWNLOAD_SUCCESS = 3003;   //下载结束
	public static final int MSG_DOWNLOAD_FAILED = 3004;      //下载失败
	public static final int MSG_DOWNLOAD_CANCLED = 3005;   //下载取消
	
	public static final int delayMillis = 500;
	
	/**
	 * One java.util.Timer shared by the whole process and started at class load. It runs scheduled
	 * tasks one after another on a single non-daemon thread, so a slow task delays all the others.
	 */
	public static final Timer timer = new Timer();
	
}
