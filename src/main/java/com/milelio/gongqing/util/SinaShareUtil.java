/*
 * Wraps the Weibo SDK to share text with an optional image, and to bind or unbind a Weibo account.
 * An account counts as bound when both a token string and an expiry string are stored through
 * Util. When they are missing, uploadMessage and bindWeibo authorize through loginSina with flag 2
 * or flag 1. MyWeiboAuthLstener then saves the credentials and either sends the share (flag 2) or
 * reports to the bind listener (flag 1). unBindWeibo calls the logout API, and
 * LogOutRequestListener clears the stored token once the server confirms. initShareApi must run
 * before any share, because startSend uses the API object it creates.
 */
package com.milelio.gongqing.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.milelio.share.util.Util;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShareUtil {
	Activity context;
	/**
	 * Built from the stored token and expiry and checked for validity before logout, and again
	 * after authorization.
	 */
	Oauth2AccessToken accessToken;
	IWeiboShareAPI iWeiboShareAPI ;
	String message = "";
	/**
	 * Text and image for the next send are kept in fields, so a share that first needs
	 * authorization can still be sent from the auth callback.
	 */
	Bitmap bitmap = null;

	// sina
	WeiboAuth weiboAuth = null;
	/**
	 * Cached copies that each entry point reloads from storage before using them.
	 */
	String sina_access_token;
	String sina_expires_in;
	String uid ;
	String userName;
	/**
	 * Only the most recent listener of each kind receives results.
	 */
	private IBindSinaListener bindSinaListener;
	private IUnBindSinalIstener unbindSinaListener;
	
	public SinaShareUtil(Activity context) {
		this.context = context;
	}
	
	public void initShareApi(Bundle savedInstanceState,IWeiboHandler.Response resonse) {
		// 创建微博客户端接口实例
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		
		// 判断是否安装微博客户端
        boolean isInstalledWeibo = iWeiboShareAPI.isWeiboAppInstalled();

        // The download listener is registered only when the Weibo client is missing; its cancel
        // callback just shows a toast.
        if (!isInstalledWeibo) {
            iWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(context, "下载被取消", Toast.LENGTH_SHORT).show();
                }
            });
        }
		// 处理微博客户端的响应
		if (savedInstanceState != null) {
			 iWeiboShareAPI.handleWeiboResponse(context.getIntent(), resonse);
		}
		
	}
	
	public IWeiboShareAPI getWeiboApi(){
		return iWeiboShareAPI ;
	}

	/**
	 * 同步微博
	 * 
	 * @param message
	 * @param bitmap
	 */
	public void uploadMessage(String message, Bitmap bitmap) {		
		// Both listeners are cleared, so callbacks that arrive during a share do not reach a bind
		// or unbind caller from an earlier call.
		bindSinaListener = null;
		unbindSinaListener =null;
		if(!TextUtils.isEmpty(message)){
			this.message = message;
			// A null bitmap is allowed; sendWeibo then sends text only.
			this.bitmap = bitmap;
			sina_access_token = Util.readData("sina_access_token", context);
			sina_expires_in = Util.readData("sina_expires_in", context);

			// The token itself is never logged, only whether it is present.
			Util.LOG("=====================sina_access_token", TextUtils.isEmpty(sina_access_token) ? "" : "******");
			Util.LOG("=====================sina_expires_in", sina_expires_in);

			
			// If either value is missing, authorization runs first with flag 2, and the auth
			// callback calls startSend.
			if (TextUtils.isEmpty(sina_access_token) || TextUtils.isEmpty(sina_expires_in)) {
				loginSina(2);
			} else {
				startSend();
			}
		}else{
			Toast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 是否已绑定新浪微博
	 */
	public boolean isBind()
	{
		// True when both strings are non-empty; the expiry is not checked against the current
		// time.
		boolean bool = false;
		sina_access_token = Util.readData("sina_access_token", context);
		sina_expires_in = Util.readData("sina_expires_in", context);
		if(!TextUtils.isEmpty(sina_access_token) && !TextUtils.isEmpty(sina_expires_in))
		{
			bool = true;
		}
		return bool;
	}
	
	public void bindWeibo(IBindSinaListener bindSinaListener){
		this.bindSinaListener = bindSinaListener;
		sina_access_token = Util.readData("sina_access_token", context);
		sina_expires_in = Util.readData("sina_expires_in", context);

		Util.LOG("=====================sina_access_token", TextUtils.isEmpty(sina_access_token) ? "" : "******");
		Util.LOG("=====================sina_expires_in", sina_expires_in);

		// Flag 1 makes the auth callback report success or failure to bindSinaListener instead of
		// sending anything.
		if (TextUtils.isEmpty(sina_access_token) || TextUtils.isEmpty(sina_expires_in)) {
			loginSina(1);
		} else {
			if(bindSinaListener!=null)
			bindSinaListener.onBindAlready();
		}
	}
	
	
	public void unBindWeibo(IUnBindSinalIstener unBindSinalIstener){
		unbindSinaListener = unBindSinalIstener;
		sina_access_token = Util.readData("sina_access_token", context);
		sina_expires_in = Util.readData("sina_expires_in", context);

		Util.LOG("=====================sina_access_token", TextUtils.isEmpty(sina_access_token) ? "" : "******");
		Util.LOG("=====================sina_expires_in", sina_expires_in);

		// The account is treated as already unbound only when both values are empty; if only one
		// is present, the else branch builds a token from the pair.
		if (TextUtils.isEmpty(sina_access_token) && TextUtils.isEmpty(sina_expires_in)) {
			// The parameter and the field are the same object here, because the field was just
			// assigned from it.
			if(unBindSinalIstener!=null)
			unbindSinaListener.onUnbindAlready();
		} else {
			accessToken = new Oauth2AccessToken(sina_access_token,
					sina_expires_in);
			// An expired or invalid session reports failure without calling logout, and the stored
			// values are kept.
			if (accessToken.isSessionValid()) {
				LogoutAPI logoutAPI = new LogoutAPI(accessToken);
				logoutAPI.logout(new LogOutRequestListener());
			}else {
				if(unBindSinalIstener!=null)
				unbindSinaListener.onUnbindFail();
			}
		}
	}
	
	public interface IBindSinaListener{
		public void onBindSuccess();
		public void onBindFail(Bundle bundle);
		public void onBindAlready();
	}
	
	public interface IUnBindSinalIstener{
		public void onUnbindSuccess();
		public void onUnbindFail();
		public void onUnbindAlready();
	}
	
	private class LogOutRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			Util.LOG("===============onComplete", "onComplete");
			
			// Every path that does not return below, such as an empty response, unparsable JSON or
			// a result other than "true", falls through to onUnbindFail.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					Util.LOG("===============onComplete result", "onComplete"
							+ value);

					if ("true".equalsIgnoreCase(value)) {
						// Emptying both values makes isBind return false from now on.
						Util.saveData("sina_access_token", context, "");
						Util.saveData("sina_expires_in", context, "");
						
						if(unbindSinaListener!=null)
						unbindSinaListener.onUnbindSuccess();
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(unbindSinaListener!=null)
			unbindSinaListener.onUnbindFail();

		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
			Util.LOG("===============onComplete4binary", "onComplete4binary");
		}

		@Override
		public void onIOException(IOException e) {
			Util.LOG("===============onIOException", "onIOException");
			if(unbindSinaListener!=null)
			unbindSinaListener.onUnbindFail();
		}

		@Override
		public void onError(WeiboException e) {
			Util.LOG("===============WeiboException", "WeiboException");
			if(unbindSinaListener!=null)
			unbindSinaListener.onUnbindFail();
		}
	}

	class MyWeiboAuthLstener implements WeiboAuthListener {
		/**
		 * 1 means bind and report to bindSinaListener; 2 means send the pending share.
		 */
		private int flag ;
		public MyWeiboAuthLstener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onCancel() {
			// A cancelled authorization notifies no listener.
			Util.LOG("=================>onCancel",
					"onCancel");
		}

		@Override
		public void onComplete(Bundle bundle) {
			Util.LOG("=================>onComplete",
					"onComplete");
			// Credentials come from the bundle the SDK returns and are saved before the token is
			// checked.
			sina_access_token = bundle.getString("access_token");
			sina_expires_in = bundle.getString("expires_in");
			uid = bundle.getString("uid");
			userName = bundle.getString("userName");
			
			Util.saveData("sina_username", context, userName);
			Util.saveData("sina_access_token", context, sina_access_token);
			Util.saveData("sina_expires_in", context, sina_expires_in);
			Util.saveData("sina_uid", context, uid);
			// The user name is stored under two keys, "sina_username" and "sina_userName".
			Util.saveData("sina_userName", context, userName);
			
			accessToken = new Oauth2AccessToken(sina_access_token,
					sina_expires_in);
			
			Util.LOG("=================>sina_access_token",TextUtils.isEmpty(sina_access_token) ? "" : "******");

			// With flag 2 and an invalid session, nothing is sent and nothing is reported.
			if (accessToken.isSessionValid()) {
				if(flag == 2)
				{
					startSend();
				}
				if(flag == 1 && bindSinaListener!=null)
				{
					bindSinaListener.onBindSuccess();
				}
			} else {
				if(flag == 1 && bindSinaListener!=null)
				{
					bindSinaListener.onBindFail(bundle);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Util.LOG("=================>onWeiboException",e.toString());
			// Only bind flows report this error; a share flow (flag 2) fails silently.
			if(flag == 1 && bindSinaListener!=null)
			{
				bindSinaListener.onBindFail(null);
			}
		}

	}
	/**
	 * 获得分享文字
	 */
	private TextObject getShareText() {
		// Uses the message stored by uploadMessage.
		TextObject obj = new TextObject();
		obj.text = message;
		return obj;
	}

	/**
	 * 获得分享图片
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
	
	/**
	 * The app is registered again before every send; a WeiboShareException shows a failure toast
	 * instead of propagating.
	 */
	private void startSend()
	{
		try {
			iWeiboShareAPI.registerApp();
			sendWeibo();
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendWeibo()
	{
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getShareText();
		// The image object is attached only when a bitmap was given, so a text-only share has no
		// image.
		if(bitmap!=null)
		weiboMessage.imageObject = getImageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
        // 发送请求消息到微博，唤起微博分享界面
		iWeiboShareAPI.sendRequest(request);
		
		Util.LOG("=================>sendRequest", "sendRequest");
	}

	/**
	 * A comma-separated list of permissions requested during authorization.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

	private void loginSina(int flag) {
		// A new WeiboAuth is built on every login with flag passed to the callback, so each
		// authorization keeps its own purpose.
		weiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "http://redirect.example/", SCOPE);
		weiboAuth.anthorize(new MyWeiboAuthLstener(flag));
	}

}
