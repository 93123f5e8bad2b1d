/*
 * Builds and sends the app's HTTP requests and turns their JSON replies into bean objects, all
 * through one shared instance. Each send method creates a fresh request object, sets its URL and
 * the Handler that will receive the reply, and then starts it. The reply reaches the handler
 * rather than being returned, and the matching do...Result method is then fed the reply string and
 * returns a bean, list or string. The parsers share one reply shape: an integer "result" code at
 * the top and a "data" object or array beneath it. JSON failures are caught and printed, so
 * callers get an empty, partial or null value instead of an exception. startDownload pushes file
 * downloads onto one queue owned by the instance.
 */
package com.milelio.gongqing.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.ColumnInfo;
import com.milelio.gongqing.bean.DownloadItem;
import com.milelio.gongqing.bean.GameInfo;
import com.milelio.gongqing.bean.ImageNews;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.MediaInfo;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.bean.NewsList;
import com.milelio.gongqing.bean.PageGames;
import com.milelio.gongqing.bean.PageMedias;
import com.milelio.gongqing.bean.PageNews;
import com.milelio.gongqing.bean.Task;
import com.milelio.gongqing.bean.TaskContentBean;
import com.milelio.gongqing.bean.TaskList;
import com.milelio.gongqing.db.logic.LeftMenuLogic;
import com.milelio.gongqing.http.ConnectionTask;
import com.milelio.gongqing.http.Request;
import com.milelio.gongqing.logic.requestimp.GetColumnRequest;
import com.milelio.gongqing.logic.requestimp.GetExplanRequest;
import com.milelio.gongqing.logic.requestimp.GetGamelistRequest;
import com.milelio.gongqing.logic.requestimp.GetGamesContenRequest;
import com.milelio.gongqing.logic.requestimp.GetIndexNewsContenRequest;
import com.milelio.gongqing.logic.requestimp.GetIndexlistRequest;
import com.milelio.gongqing.logic.requestimp.GetMedialistRequest;
import com.milelio.gongqing.logic.requestimp.GetNewlistRequest;
import com.milelio.gongqing.logic.requestimp.GetNewsContenRequest;
import com.milelio.gongqing.logic.requestimp.VersionRequest;
import com.milelio.gongqing.logic.requestimp.VoteDetailRequest;
import com.milelio.gongqing.logic.requestimp.VotelistRequest;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.milelio.threadpool.pool.TaskQueue;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
	/**
	 * The single instance handed out by getInstance, created on first use.
	 */
	private static RequestManager instance;

	private RequestManager() {
	}

	public static RequestManager getInstance() {
		// Created lazily on the first call; every later call returns the same object, so the
		// download queue further down is shared by all callers.
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	// 获取菜单（列表）
	public void sendGetMenuRequest(Handler msgHandler, boolean needCancle){
		// A plain GET with no extra parameters; the reply goes to msgHandler rather than being
		// returned here.
		Request request = new Request();
		request.setUrl(FusionCode.OPT_GETMENU);
		request.setHandler(msgHandler);
		request.sendGetRequest(needCancle);
		
	}
	
	// 获取根据菜单获取栏目 api
	public void sendGetColumnRequst(Handler msgHandler, boolean needCancle, int menuid){
		// The menu id is forwarded as the request parameter, and needCancle is passed through
		// unchanged.
		GetColumnRequest getColumnRequest = new GetColumnRequest();
		getColumnRequest.setUrl(FusionCode.OPT_GETCOLUMN);
		getColumnRequest.setHandler(msgHandler);
		getColumnRequest.doJSONRequest(needCancle,menuid);
	}
	private static final String TAG = "RequestManager";


	// 解析菜单并保存到本地
	public int doGetColumnResult(String result,Context context) {
		// res starts at 0, so a reply that is not JSON or lacks "result" returns 0. Any code other
		// than 1000 is returned as is, and the menu list is left untouched.
		int res=0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			res=jsonObject.getInt("result");
			// Only code 1000 reads data. Every element must carry all seven keys, or
			// getInt/getString throws and the loop stops. The items added so far stay in the
			// shared list, but the save is skipped.
			if(res==1000){
			JSONArray listArray = jsonObject.getJSONArray("data");
			LeftMenuItem leftMenu;
			JSONObject obj;
			for (int i = 0; i < listArray.length(); i++) {
				obj = listArray.getJSONObject(i);
				leftMenu = new LeftMenuItem();
				leftMenu.id = obj.getInt("id");
				Log.e("id"+i,obj.getInt("id")+"------");
				leftMenu.icon = obj.getString("icon");
				leftMenu.type = obj.getString("type");
				leftMenu.name = obj.getString("name");
				leftMenu.childObj = obj.getString("childs");
				leftMenu.api =  obj.getString("api");
				leftMenu.hasChild = obj.getInt("haschild");
				Util.LOG("===================leftMenu", leftMenu.toString());
				// Items are appended to the static LeftMenuItem.leftMenus list. Entries already in
				// it stay, and the save below receives them together with the new ones.
				LeftMenuItem.leftMenus.add(leftMenu) ;
			}
			// Runs only after the whole array has parsed; context is used here only to reach the
			// LeftMenuLogic instance.
			LeftMenuLogic.getInstance(context).saveLeftMenu(LeftMenuItem.leftMenus);
			return res;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
		//得到栏目
			public List<ColumnInfo> doGetColumnsResult(String result) {
					// The list is created before parsing, so the caller never gets null. A bad
					// reply yields an empty list, and a reply that fails midway yields the columns
					// parsed before the failing element.
					List<ColumnInfo>  columnlist = new ArrayList<ColumnInfo>();
					try {
						JSONObject jsonObject = new JSONObject(result);
							// The code is read but never compared. The call only requires the key
							// to exist, since a missing key throws and skips the data.
							jsonObject.getInt("result");
							JSONArray listArray = jsonObject.getJSONArray("data");
							JSONObject obj;
							for (int i = 0; i < listArray.length(); i++) {
								obj = listArray.getJSONObject(i);
									ColumnInfo info = new ColumnInfo();
									info.setId(obj.getInt("id"));
									info.setType(obj.getString("type"));
									info.setName(obj.getString("name"));
								columnlist.add(info) ;
					
							}
							return columnlist;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return columnlist;
				}
	// 获取新闻列表
	public void sendGetNewlistRequst(Handler msgHandler, boolean needCancle, String api, int page, int perpage){
		// The caller supplies the endpoint, so one request class serves any list API that takes
		// page and perpage.
		GetNewlistRequest getNewlistRequest = new GetNewlistRequest();
		getNewlistRequest.setUrl(api);
		getNewlistRequest.setHandler(msgHandler);
		getNewlistRequest.doJSONRequest(needCancle,page, perpage);
		
	}
	// type 为 1 时获取游戏列表，否则获取影视列表
	public void sendGameMedialistRequst(Handler msgHandler, boolean needCancle, String api, int page, int perpage,int type){
		// type 1 selects the game list request; any other value, such as 0 or 2, falls through to
		// the media list request. Both are sent to the same api with the same paging values.
		if(type==1){
			GetGamelistRequest getGamelistRequest = new GetGamelistRequest();
			getGamelistRequest.setUrl(api);
			getGamelistRequest.setHandler(msgHandler);
			getGamelistRequest.doJSONRequest(needCancle,page, perpage);
		}else{
			GetMedialistRequest getMedialistRequest = new GetMedialistRequest();
			getMedialistRequest.setUrl(api);
			getMedialistRequest.setHandler(msgHandler);
			getMedialistRequest.doJSONRequest(needCancle,page, perpage);
		}
	}
		// 调用新闻列表接口
		public void sendGetTranlistRequst(Handler msgHandler, boolean needCancle, String api, int page, int perpage){
			// Builds exactly the same request as sendGetNewlistRequst; only the method name
			// differs.
			GetNewlistRequest getNewlistRequest = new GetNewlistRequest();
			getNewlistRequest.setUrl(api);
			getNewlistRequest.setHandler(msgHandler);
			getNewlistRequest.doJSONRequest(needCancle,page, perpage);
			
		}
	
	//调用投票列表接口
	public void sendVotelistRequst(Handler msgHandler, boolean needCancle, String api) {
		// Only the URL and handler are set, and null is passed as the second argument of
		// doJSONRequest.
		VotelistRequest votelistRequest = new VotelistRequest();
		votelistRequest.setUrl(api);
		votelistRequest.setHandler(msgHandler);
		votelistRequest.doJSONRequest(needCancle,null);
		
	}
	
	//调用检查版本接口
		public void sendVersionRequst(Handler msgHandler, boolean needCancle, String term,String version,String api) {
			// The URL comes from the last parameter, api, while term and version are handed to
			// doJSONRequest as request values.
			VersionRequest versionRequest = new VersionRequest();
			versionRequest.setUrl(api);
			versionRequest.setHandler(msgHandler);
			versionRequest.doJSONRequest(needCancle,term,version);
			
		}
	// 解析检查版本数据，有更新时返回下载地址
	public String doGetVersionResult(String result) {
		// The empty string is the "nothing to download" answer. It is returned when the code is
		// not 1000, when update is 0, and when the reply cannot be parsed.
		String url = "";
		PageNews pageNews = new PageNews();
		try {
			JSONObject jsonObject = new JSONObject(result);

			int res = jsonObject.getInt("result");
			if (res==1000) {

				JSONObject object = jsonObject.getJSONObject("data");

				int update = object.getInt("update");
				Util.LOG("===================update", update);
				// Worked case: data {"update":1,"url":"u"} returns "u", and {"update":0} returns
				// "". Any nonzero update reads url, which must then be present or the catch leaves
				// the result empty.
				if (update == 0) {
					url = "";
				} else {
					url = object.getString("url");

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;

	}

		// 解析新闻列表
				public PageNews doGetNewlistResult(String result) {
					// Pagination fields and items are filled in place. A reply failing partway
					// returns whatever was read before the failure, and a wholly unreadable reply
					// returns an empty PageNews.
					PageNews pageNews = new PageNews();
					try {
						JSONObject jsonObject = new JSONObject(result);
							// The code is only logged, and data is parsed whatever its value. A
							// reply without data throws into the catch.
							int res=jsonObject.getInt("result");
							Log.d(TAG,"doGetNewlistResult result : " + res);
							JSONObject dataObj = jsonObject.getJSONObject("data");
							pageNews.setCurpage(dataObj.getInt("curpage"));
							pageNews.setTotalnum(dataObj.getInt("totalnum"));
							pageNews.setTotalpage(dataObj.getInt("totalpage"));
							// Each element needs id, image, title and summary. The first element
							// missing one ends the loop through the exception, keeping the earlier
							// items.
							JSONArray listArray = dataObj.getJSONArray("list");
							JSONObject obj;
							
							for (int i = 0; i < listArray.length(); i++) {
								obj = listArray.getJSONObject(i);
								NewsItem newsItem = new NewsItem();
								newsItem.id = obj.getInt("id");
								newsItem.image = obj.getString("image");
								newsItem.title = obj.getString("title");
								newsItem.summary = obj.getString("summary");
								pageNews.getNewslist().add(newsItem);
								Util.LOG("==================newsItem", newsItem.toString());
							}
							
							
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return pageNews;
		}
				//图书馆
				public PageNews doGetBookslistResult(String result) {
					// Parses the same paging and list shape as doGetNewlistResult, except that
					// each item's title is read from the name key.
					PageNews pageNews = new PageNews();
					try {
						JSONObject jsonObject = new JSONObject(result);
							int res=jsonObject.getInt("result");
							Log.d(TAG,"doGetNewlistResult result : " + res);
							JSONObject dataObj = jsonObject.getJSONObject("data");
							pageNews.setCurpage(dataObj.getInt("curpage"));
							pageNews.setTotalnum(dataObj.getInt("totalnum"));
							pageNews.setTotalpage(dataObj.getInt("totalpage"));
							JSONArray listArray = dataObj.getJSONArray("list");
							JSONObject obj;
							
							for (int i = 0; i < listArray.length(); i++) {
								obj = listArray.getJSONObject(i);
								NewsItem newsItem = new NewsItem();
								newsItem.id = obj.getInt("id");
								newsItem.image = obj.getString("image");
								newsItem.title = obj.getString("name");
								newsItem.summary = obj.getString("summary");
								pageNews.getNewslist().add(newsItem);
								Util.LOG("==================newsItem", newsItem.toString());
							}
							
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return pageNews;
		}
				//电视台
				public PageNews doGetTvslistResult(String result) {
					// Parses exactly like doGetNewlistResult, with the title read from the title
					// key.
					PageNews pageNews = new PageNews();
					try {
						JSONObject jsonObject = new JSONObject(result);
							int res=jsonObject.getInt("result");
							Log.d(TAG,"doGetNewlistResult result : " + res);
							JSONObject dataObj = jsonObject.getJSONObject("data");
							pageNews.setCurpage(dataObj.getInt("curpage"));
							pageNews.setTotalnum(dataObj.getInt("totalnum"));
							pageNews.setTotalpage(dataObj.getInt("totalpage"));
							JSONArray listArray = dataObj.getJSONArray("list");
							JSONObject obj;
							
							for (int i = 0; i < listArray.length(); i++) {
								obj = listArray.getJSONObject(i);
								NewsItem newsItem = new NewsItem();
								newsItem.id = obj.getInt("id");
								newsItem.image = obj.getString("image");
								newsItem.title = obj.getString("title");
								newsItem.summary = obj.getString("summary");
								pageNews.getNewslist().add(newsItem);
								Util.LOG("==================newsItem", newsItem.toString());
							}
							
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return pageNews;
		}
				//学习园地
				public PageNews doGetHappylistResult(String result) {
					// Like the book list, each item's title is read from name rather than title;
					// paging and partial-fill behaviour are the same.
					PageNews pageNews = new PageNews();
					try {
						JSONObject jsonObject = new JSONObject(result);
							int res=jsonObject.getInt("result");
							Log.d(TAG,"doGetNewlistResult result : " + res);
							JSONObject dataObj = jsonObject.getJSONObject("data");
							pageNews.setCurpage(dataObj.getInt("curpage"));
							pageNews.setTotalnum(dataObj.getInt("totalnum"));
							pageNews.setTotalpage(dataObj.getInt("totalpage"));
							JSONArray listArray = dataObj.getJSONArray("list");
							JSONObject obj;
							
							for (int i = 0; i < listArray.length(); i++) {
								obj = listArray.getJSONObject(i);
								NewsItem newsItem = new NewsItem();
								newsItem.id = obj.getInt("id");
								newsItem.image = obj.getString("image");
								newsItem.title = obj.getString("name");
								newsItem.summary = obj.getString("summary");
								pageNews.getNewslist().add(newsItem);
								Util.LOG("==================newsItem", newsItem.toString());
							}
							
							
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return pageNews;
		}
	
	// 获取游戏列表Api：game/getlist
	public void sendGetGamelistRequst(Handler msgHandler, boolean needCancle, int page, int perpage){
		// Unlike sendGameMedialistRequst, the endpoint here is fixed to
		// FusionCode.OPT_GETGAMELIST.
		GetGamelistRequest getGamelistRequest = new GetGamelistRequest();
		getGamelistRequest.setUrl(FusionCode.OPT_GETGAMELIST);
		getGamelistRequest.setHandler(msgHandler);
		getGamelistRequest.doJSONRequest(needCancle,page, perpage);
		
	}
	// 使用说明
	public void sendHelptxtRequst(Handler msgHandler, boolean needCancle){
		// Takes no paging or id values; only the fixed help URL and the handler are set.
		GetExplanRequest request = new GetExplanRequest();
		request.setUrl(FusionCode.OPT_HELPTXT);
		request.setHandler(msgHandler);
		request.doJSONRequest(needCancle);
		
	}
	// 解析使用说明
	public String doGetHelpResult(String result) {
		// The code is not checked. Any reply with data.content returns that text, and anything
		// else returns the empty string.
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			content = jsonObject.getJSONObject("data").getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	// 解析游戏列表
	public PageGames doGetGamelistResult(String result) {
		// Same paging and partial-fill behaviour as the news list parser; each game needs id,
		// icon, name, url and summary.
		PageGames pageGames = new PageGames();
		try {
			JSONObject jsonObject = new JSONObject(result);
				int res=jsonObject.getInt("result");
				Log.d(TAG,"doGetGamelistResult result : " + res);
				JSONObject dataObj = jsonObject.getJSONObject("data");
				pageGames.setCurpage(dataObj.getInt("curpage"));
				pageGames.setTotalnum(dataObj.getInt("totalnum"));
				pageGames.setTotalpage(dataObj.getInt("totalpage"));
				JSONArray listArray = dataObj.getJSONArray("list");
				JSONObject obj;
				
				for (int i = 0; i < listArray.length(); i++) {
					obj = listArray.getJSONObject(i);
					GameInfo gameInfo = new GameInfo();
					gameInfo.setId(obj.getInt("id"));
					gameInfo.setIcon(obj.getString("icon"));
					gameInfo.setName(obj.getString("name"));
					gameInfo.setUrl(obj.getString("url"));
					gameInfo.setSummary(obj.getString("summary"));
					pageGames.getGamelist().add(gameInfo);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageGames;
	}
	// 调用影视资料接口
	public void sendGetMedialistRequst(Handler msgHandler, boolean needCancle, int page, int perpage,String api){
		// The parameter order differs from sendGameMedialistRequst, since api comes last here.
		GetMedialistRequest getMedialistRequest = new GetMedialistRequest();
		getMedialistRequest.setUrl(api);
		getMedialistRequest.setHandler(msgHandler);
		getMedialistRequest.doJSONRequest(needCancle,page, perpage);
		
	}
	
	// 解析影视资料列表
		public PageMedias doGetMedialistResult(String result) {
			// Media items carry an ext field on top of the game fields and use image in place of
			// icon. A failure keeps what was parsed so far.
			PageMedias pageMedias = new PageMedias();
			try {
				JSONObject jsonObject = new JSONObject(result);
					int res=jsonObject.getInt("result");
					Log.d(TAG,"doGetMedialistResult result : " + res);
					JSONObject dataObj = jsonObject.getJSONObject("data");
					pageMedias.setCurpage(dataObj.getInt("curpage"));
					pageMedias.setTotalnum(dataObj.getInt("totalnum"));
					pageMedias.setTotalpage(dataObj.getInt("totalpage"));
					JSONArray listArray = dataObj.getJSONArray("list");
					JSONObject obj;
					
					for (int i = 0; i < listArray.length(); i++) {
						obj = listArray.getJSONObject(i);
						MediaInfo mediaInfo = new MediaInfo();
						mediaInfo.setId(obj.getInt("id"));
						mediaInfo.setImage(obj.getString("image"));
						mediaInfo.setName(obj.getString("name"));
						mediaInfo.setUrl(obj.getString("url"));
						mediaInfo.setSummary(obj.getString("summary"));
						mediaInfo.setExt(obj.getString("ext"));
						pageMedias.getMedialist().add(mediaInfo);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pageMedias;
		}
	
		// 获取首页新闻列表Api：news/getindexlist
			public void sendGetIndexlistRequst(Handler msgHandler, boolean needCancle, int page, int perpage){
				// The endpoint is fixed; page and perpage go straight to doJSONRequest.
				GetIndexlistRequest getIndexlistRequest = new GetIndexlistRequest();
				getIndexlistRequest.setUrl(FusionCode.OPT_GETINDEXLIST);
				getIndexlistRequest.setHandler(msgHandler);
				getIndexlistRequest.doJSONRequest(needCancle,page, perpage);
				
			}
		
			// 解析首页新闻列表，解析失败时返回 null
					public NewsList doGetIndexlistResult(String result) {
						// Stays null until data is found, and the catch returns null. On a JSON
						// error the caller gets null, never a half-filled list.
						NewsList newsList = null;
						try {
							JSONObject jsonObject = new JSONObject(result);
								jsonObject.getInt("result");
								JSONObject dataObj = jsonObject.getJSONObject("data");
								newsList = new NewsList();
								newsList.curpage = dataObj.getInt("curpage");
								newsList.totalnum = dataObj.getInt("totalnum");
								newsList.totalpage = dataObj.getInt("totalpage");
								
								// The reply holds two arrays, and both must exist: images feeds
								// newsList.imageNews, then list feeds newsList.newsItems.
								JSONArray imageArray = dataObj.getJSONArray("images");
								JSONObject itemObj;

								for (int i = 0; i < imageArray.length(); i++) {
									itemObj = imageArray.getJSONObject(i);
									ImageNews imageNews = new ImageNews();
									imageNews.id = itemObj.getInt("id");
									imageNews.title = itemObj.getString("title");
									imageNews.url = itemObj.getString("url");
									// type arrives as a string and is converted with
									// Integer.parseInt, so "2" becomes 2. A NumberFormatException
									// is not a JSONException, so it is not caught by this method.
									imageNews.type =  Integer.parseInt(itemObj.getString("type"));
									newsList.imageNews.add(imageNews);
								}
								JSONArray listArray = dataObj.getJSONArray("list");

								for (int i = 0; i < listArray.length(); i++) {
									itemObj = listArray.getJSONObject(i);
									NewsItem newsItem = new NewsItem();
									newsItem.id = itemObj.getInt("id");
									newsItem.title = itemObj.getString("title");
									newsItem.image = itemObj.getString("image");
									newsItem.summary = itemObj.getString("summary");
									newsItem.type =  Integer.parseInt(itemObj.getString("type"));
									newsList.newsItems.add(newsItem);
								}
								
							
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
						return newsList;
					}
					
					// 解析任务用户信息
					public Task doGetTaskResult(String result) {

						LogUtil.i("====================================doGetTaskResult", result);

						// Stays null unless the code is 1000, so every error code, unknown ones
						// included, returns null to the caller.
						Task task = null;

						try {

							JSONObject jsonObject = new JSONObject(result);
							int res = jsonObject.getInt("result");

							// Each known error code shows its own toast before null is returned.
							// The checks are independent ifs, and a code matching none of them
							// shows nothing.
							if(res ==1261){

								ToastUtil.getInstance().showShotToast("任务用户不存在");

							}

							if (res ==1262){

								ToastUtil.getInstance().showShotToast("任务用户密码错误");


							}

							if (res ==1266){

								ToastUtil.getInstance().showShotToast("任务用户选填信息必须填写一项");

							}
							if(res ==1263){

								ToastUtil.getInstance().showShotToast("原密码错误");

							}

							if(res ==1264){

								ToastUtil.getInstance().showShotToast("两次输入密码不相同");

							}


							// Every key read with plain getString is required, so a missing one
							// throws and task stays null. The five keys guarded by has are
							// optional and default to the empty string.
							if (res == 1000) {

								JSONObject jsonObjectData = jsonObject.getJSONObject("data");



								String id = jsonObjectData.getString("id");

								String name = jsonObjectData.getString("name");

								String username = jsonObjectData.getString("username");

								String unit = jsonObjectData.getString("unit");

								String position = jsonObjectData.getString("position");

								String telphone = jsonObjectData.getString("telphone");

								String qq = jsonObjectData.getString("qq");

								String weixin = jsonObjectData.getString("weixin");

								String tqq = jsonObjectData.getString("tqq");

								String weibo = jsonObjectData.getString("weibo");

								String renren = jsonObjectData.getString("renren");

								String tieba = jsonObjectData.getString("tieba");

								String tianya = jsonObjectData.getString("tianya");

								String add_time = jsonObjectData.getString("add_time");

								String is_first = jsonObjectData.getString("is_first");

								String city_name = jsonObjectData.getString("city_name");


								String	flag = "";

								// A reply without flag leaves task.flag as "", rather than
								// throwing as a required key would.
								if (jsonObjectData.has("flag")){

									flag = jsonObjectData.getString("flag");
								}



								String  is_city = "";

								if (jsonObjectData.has("is_city")){

									is_city = jsonObjectData.getString("is_city");
								}

								String city = "";

								if(jsonObjectData.has("city")){

									city = jsonObjectData.getString("city");
								}

								String is_district = "";

								if(jsonObjectData.has("is_district")){

									is_district = jsonObjectData.getString("is_district");
								}

								String is_university = "";

								if(jsonObjectData.has("is_university")){

									is_university = jsonObjectData.getString("is_university");
								}

								// The Task is built only after every field has been read into
								// locals, so an exception never leaves a half-filled Task behind.
								task = new Task();

								task.id =id;

								task.is_city = is_city;
								task.is_district =is_district;

								task.is_university =is_university;

								task.city =city;

								task.name =name;

								task.username = username;

								task.unit = unit;

								task.position = position;

								task.telphone = telphone;

								task.qq = qq;

								task.weixin = weixin;

								task.tqq = tqq;

								task.weibo = weibo;

								task.renren = renren;

								task.tieba = tieba;

								task.tianya = tianya;

								task.add_time = add_time;

								task.is_first = is_first;

								task.city_name = city_name;

								task.flag = flag;


								LogUtil.i("====================task",task.toString());

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return task;
					}

					// 解析任务列表
					public List< TaskList> doGetTaskListResult(String result) {

						// null stands for any code other than 1000 and for a reply that fails
						// before the list is created. A failure inside the loop returns the items
						// parsed so far.
						List< TaskList> taskLists = null;

						try {
							JSONObject jsonObject = new JSONObject(result);
								int res=jsonObject.getInt("result");
							Log.d(TAG,"doGetNewlistResult result : " + res);

								if (res !=1000) {
									return null;
								}
								JSONObject dataObj = jsonObject.getJSONObject("data");

								JSONArray listArray = dataObj.getJSONArray("tasklist");

								taskLists = new ArrayList<TaskList>();
								JSONObject obj;

								for (int i = 0; i < listArray.length(); i++) {
									obj = listArray.getJSONObject(i);
									TaskList taskList = new TaskList();
									taskList.id = obj.getString("id");
									taskList.user_id = obj.getString("user_id");
									taskList.task_id = obj.getString("task_id");
									taskList.memo = obj.getString("memo");
									taskList.is_complete = obj.getString("is_complete");
									taskList.is_accept = obj.getString("is_accept");
									taskList.add_time = obj.getString("add_time");

									taskLists.add(taskList);

									Log.i("memo",taskList.memo);
								}



						} catch (JSONException e) {
							e.printStackTrace();
						}


						return taskLists;
					}

					// 解析任务内容
					public TaskContentBean doGetTaskContentResult(String result) {

						LogUtil.i("====================================doGetTaskResult", result);

						// Always returns a bean. Its fields stay at their defaults unless the code
						// is 1000 and all five keys are present, because they are read into locals
						// first and assigned only after all five succeed.
						TaskContentBean taskContentBean = new TaskContentBean();
						try {
							JSONObject jsonObject = new JSONObject(result);
								int res=jsonObject.getInt("result");

							if (res ==1000) {
								JSONObject jsonObjectData = jsonObject.getJSONObject("data");

								String id = jsonObjectData.getString("id");
								String memo = jsonObjectData.getString("memo");
								String content = jsonObjectData.getString("content");
								String add_time = jsonObjectData.getString("add_time");
								String is_accept = jsonObjectData.getString("is_accept");

								taskContentBean.id = id;
								taskContentBean.memo = memo ;
								taskContentBean.content = content;
								taskContentBean.add_time = add_time;
								taskContentBean.is_accept = is_accept;



							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return taskContentBean;
					}


					// 解析任务说明
					public String doGetTaskExplainResult(String result) {

						LogUtil.i("====================================doGetTaskResult", result);

						// The empty string covers both a non-1000 code and an unreadable reply.
						String content = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
								int res=jsonObject.getInt("result");
							if (res ==1000) {

								content = jsonObject.getJSONObject("data").getString("content");

							}


						} catch (JSONException e) {
							e.printStackTrace();
						}

						return content;
					}



					// 解析任务完成
					public String doGetTaskDoneResult(String result) {

						// Reports the raw result code as text. For example, {"result":1000} gives
						// "1000", while a reply without result, or one that is not JSON, gives
						// "0".
						int  res=0;
						try {
							JSONObject jsonObject = new JSONObject(result);

							if (jsonObject.has("result")) {

								res = jsonObject.getInt("result");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return String.valueOf(res);
					}



					// 解析会议
					public Meeting doGetMeetResult(String result, String meetingId) {
						// Stays null for every code but 1000; codes 1251 to 1253 also show a toast
						// first.
						Meeting meeting = null;
						try {
							JSONObject jsonObject = new JSONObject(result);
								int res=jsonObject.getInt("result");

								if(res ==1251){
									ToastUtil.getInstance().showShotToast("该会议不存在，或还没有开始会议");
								}
								if (res ==1252){
									ToastUtil.getInstance().showShotToast("会议已关闭");
								}
								if (res ==1253){
									ToastUtil.getInstance().showShotToast("会议密码不正确");
								}

								if (res == 1000) {
									JSONObject jsonObjectData = jsonObject.getJSONObject("data");
									
									// All eight keys are required; a missing one throws and
									// meeting stays null.
									String arrange = jsonObjectData.getString("arrange");
									
									String call_date = jsonObjectData.getString("call_date");
									
									String attendee = jsonObjectData.getString("attendee");
																		
									String name= jsonObjectData.getString("name");
									
									String call_address = jsonObjectData.getString("call_address");
									
									String attention = jsonObjectData.getString("attention");
									
									String materialStr = jsonObjectData.getString("material");
									
									String address_location = jsonObjectData.getString("address_location");
									
									String lat = "";
									
									String lng = "";
									
									// address_location 格式为 "lat,lng"
									if(!TextUtils.isEmpty(address_location) && !"null".equals(address_location) && address_location.split(",").length > 1){
										
										// The value is split only when it is non-empty, is not the
										// text "null" that getString gives for a JSON null, and
										// has at least two parts. "30.5,114.3" gives lat "30.5"
										// and lng "114.3", while "30.5" alone leaves both empty.
										lat = address_location.split(",")[0];
										
										lng = address_location.split(",")[1];
									}
									
									
									 meeting = new Meeting();

									// The id comes from the caller's meetingId argument, not from
									// the reply.
									meeting.id =meetingId;

									meeting.arrange =arrange;

									meeting.call_date =call_date;

									meeting.attendee =attendee;

									meeting.name = name;

									meeting.call_address =call_address;

									meeting.attention =attention;

									meeting.materialStr =materialStr;

									meeting.lat =lat;

									meeting.lng =lng;
									
									
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						return meeting;
					}
					
					// 获取首页新闻内容
					public void sendIndexNewsContenRequst(Handler msgHandler, boolean needCancle, int id, String url, int type) {
						// The argument order differs: type precedes id in the doJSONRequest call,
						// the reverse of this method's parameters.
						GetIndexNewsContenRequest getIndexNewsContenRequest = new GetIndexNewsContenRequest();
						getIndexNewsContenRequest.setUrl(url);
						getIndexNewsContenRequest.setHandler(msgHandler);
						getIndexNewsContenRequest.doJSONRequest(needCancle,type, id);
						
					}
					
					// 获取新闻内容
					public void sendNewsContenRequst(Handler msgHandler, boolean needCancle, int id, String url) {
						// The URL is supplied by the caller, so the same request class can serve
						// different content endpoints.
						GetNewsContenRequest getNewsContenRequest = new GetNewsContenRequest();
						getNewsContenRequest.setUrl(url);
						getNewsContenRequest.setHandler(msgHandler);
						getNewsContenRequest.doJSONRequest(needCancle,id);
						
					}
					
					// 获取游戏内容
					public void sendGamesContenRequst(Handler msgHandler, boolean needCancle, int id, String url) {
						GetGamesContenRequest getGamesContenRequest = new GetGamesContenRequest();
						getGamesContenRequest.setUrl(url);
						getGamesContenRequest.setHandler(msgHandler);
						getGamesContenRequest.doJSONRequest(needCancle, id);
						
					}
					
					// 投票内容
					public void sendVoteDetailContenRequst(Handler msgHandler, boolean needCancle, int vote_id, int item_id, String url) {
						// Both vote_id and item_id are forwarded, in that order.
						VoteDetailRequest voteDetailRequest = new VoteDetailRequest();
						voteDetailRequest.setUrl(url);
						voteDetailRequest.setHandler(msgHandler);
						voteDetailRequest.doJSONRequest(needCancle, vote_id, item_id);
						
					}
					
					// 解析新闻内容
					public NewsContent doGetNewsContenResult(String result) {
						// Returns a NewsContent even on failure. Fields assigned before a missing
						// key keep their values, and later ones stay unset.
						NewsContent newsContent = new NewsContent();
						try {
							JSONObject jsonObject = new JSONObject(result);
								// The code is read only to require its presence; its value does
								// not change what is parsed.
								jsonObject.getInt("result");
									JSONObject dataObj = jsonObject.getJSONObject("data");

									newsContent.title = dataObj.getString("title");
									newsContent.publish_unit = dataObj.getString("publish_unit");
									newsContent.publish_date = dataObj.getString("publish_date");
									newsContent.content = dataObj.getString("content");
									newsContent.link = dataObj.getString("link");
									newsContent.summary = dataObj.getString("summary");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return newsContent;
					}
					
					// 解析图书馆内容
					public NewsContent doGetBooksContenResult(String result) {
						NewsContent newsContent = new NewsContent();
						try {
							JSONObject jsonObject = new JSONObject(result);
								jsonObject.getInt("result");
									JSONObject dataObj = jsonObject.getJSONObject("data");
									// Only content is read; the other NewsContent fields are left
									// unset.
									newsContent.content = dataObj.getString("content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return newsContent;
					}
					
					// 投票内容
					public NewsContent doGetVoteDetailContenResult(String result) {
						NewsContent newsContent = new NewsContent();
						try {
							JSONObject jsonObject = new JSONObject(result);
								jsonObject.getInt("result");
									JSONObject dataObj = jsonObject.getJSONObject("data");
									// Only title and content are read for a vote detail.
									newsContent.title = dataObj.getString("title");
									newsContent.content = dataObj.getString("content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return newsContent;
					}
					
					// 解析游戏内容
					public String doGetGameDetailContenResult(String result) {
						// Unlike the other detail parsers, this returns null rather than an empty
						// value when the reply cannot be parsed.
						String content = null;
						try {
							JSONObject jsonObject = new JSONObject(result);
								jsonObject.getInt("result");
									JSONObject dataObj = jsonObject.getJSONObject("data");
									content = dataObj.getString("content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return content;
					}
					
					// 解析电视内容
					public NewsContent doGetTvContenResult(String result) {
						NewsContent newsContent = new NewsContent();
						try {
							JSONObject jsonObject = new JSONObject(result);
								jsonObject.getInt("result");
									JSONObject dataObj = jsonObject.getJSONObject("data");

									newsContent.title = dataObj.getString("title");
									newsContent.publish_unit = dataObj.getString("publish_unit");
									newsContent.publish_date = dataObj.getString("publish_date");
									newsContent.content = dataObj.getString("content");
									newsContent.content = dataObj.getString("content2");
									newsContent.link = dataObj.getString("link");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return newsContent;
					}
					
					// 解析学习园地内容
					public NewsContent doGetHappyContenResult(String result) {
						NewsContent newsContent = new NewsContent();
						try {
							JSONObject jsonObject = new JSONObject(result);
								jsonObject.getInt("result");
									JSONObject dataObj = jsonObject.getJSONObject("data");

									// Only title, content and link are read.
									newsContent.title = dataObj.getString("title");
									newsContent.content = dataObj.getString("content");
									newsContent.link = dataObj.getString("link");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return newsContent;
					}
					
				   /**
				    * One queue owned by the singleton receives every download, so all calls of
				    * startDownload feed the same queue.
				    */
				   private TaskQueue downloadQueue = new TaskQueue(1);
				   public void startDownload(Handler handler, String url, String fileName) {
						DownloadItem downloadItem = new DownloadItem();
						downloadItem.downloadUrl = url;
						// The save path is LogicFace.sdPath plus "/" plus fileName, so
						// "/sdcard/app" and "a.apk" give "/sdcard/app/a.apk".
						downloadItem.savePath = LogicFace.sdPath + "/" + fileName;
						Log.d(TAG, "downloadItem.savePath : " + downloadItem.savePath);
						Log.d(TAG, "download url : " + url);
						downloadItem.md5 = null;
						downloadItem.msgHandler = handler;
						
						// Any existing file at the save path is deleted first, so a file left by
						// an earlier download with the same name is removed before the new task is
						// created.
						FileHelper.deleteFile(downloadItem.savePath);
						ConnectionTask downloadTask = new ConnectionTask(downloadItem, downloadItem.downloadUrl);
						downloadTask.setTimer(FusionCode.timer);
						// The status, the timeout flag and the start message are all set before
						// the task is queued. The item keeps a reference to its task through
						// connectionTask.
						downloadItem.setStatus(DownloadItem.STATUS_DOWNLOAD_WAITING);
						downloadItem.isTimeoutMsgSend = false;
						downloadItem.sendMsgToUI(FusionCode.MSG_DOWNLOAD_START);// 添加下载更新通知
						downloadItem.connectionTask = downloadTask;
						// Queued last, only after the item and its task are fully set up.
						downloadQueue.addTask(downloadTask);// add to downloadQueue
						
					}
}
