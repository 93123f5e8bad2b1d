/*
 * Single shared object that forwards microblog login and send callbacks to whichever screen
 * registered its Handler last. getInstance creates it on first use. A screen then calls
 * registerHandler and setContext, and calls removeHandler when it closes. The login listeners post
 * what 1 with obj 0 for Sina or obj 2 for Tencent; the Tencent one first stores the token, openid
 * and nick through Util.saveData. The send listeners post what 2 for Sina or what 3 for Tencent
 * with the response string, or what 4 on error. With no handler, send outcomes show a failure
 * toast on FusionCode.currentActivity when it is set.
 */
package com.milelio.share.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.milelio.share.FusionCode;
import com.milelio.share.exception.WeiboAuthError;
import com.milelio.share.sina.AsyncSinaWeiboRunner;
import com.milelio.share.sina.listener.SinaAuthListener;
import com.milelio.share.tt.AsyncTengXunWeiboRunner;
import com.milelio.share.tt.listener.TengXunAuthListener;
import com.milelio.share.util.Util;
import com.weibo.sdk.android.WeiboException;

public class WeiBoLogic{

    private static WeiBoLogic instance;
    /**
     * Set by ShareActvity.onCreate. tengxun_listener saves its login data with it, so it must be
     * set before a Tencent login completes.
     */
    private Context context;
    private String ttUserName;
    boolean[] bind_state=new boolean[4];

    /**
     * The one screen that receives results. While it is null, login outcomes reach no screen and
     * send outcomes fall back to a toast.
     */
    private Handler handler = null;

    private WeiBoLogic() {
        initData();

    }

  

    private void initData() { 

    }

    public static WeiBoLogic getInstance() {
        if (instance == null) {
            instance = new WeiBoLogic();
        }
        return instance;
    }
    
    /**
     * Replaces any handler registered before; only the latest one gets messages.
     */
    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    public void removeHandler() {
        handler = null;
    }
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public SinaAuthListener sina_listener = new SinaAuthListener() {
        @Override
        public void onAuthError(WeiboAuthError error) {
        }

        @Override
        public void onAuthComplete(Bundle values) {
            // Sina login reports obj 0; ShareActvity refreshes the account name on it after a switch.
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(
                        1,
                        Integer.valueOf(0)));
        }

        @Override
        public void onAuthCancelLogin() {
        }

        @Override
        public void onAuthCancel(Bundle values) {
        }
    };

    public TengXunAuthListener tengxun_listener = new TengXunAuthListener() {

        @Override
        public void onAuthError(WeiboAuthError error) {
        	 Util.LOG("-------------------->onAuthError", "onAuthError :" + error.getError());
        }

        @Override
        public void onAuthComplete(Bundle values) {
        	Util.LOG("-------------------->onAuthComplete", "onAuthComplete");

            // Token, openid and nick are stored under tengxun_ keys, and
            // ShareActvity.setAccountName reads the saved nick back as the account name.
            String token = values.getString("access_token");
            String openid = values.getString("openid");
            
            ttUserName = values.getString("nick");
            Util.saveData("tengxun_access_token", context, token);
            Util.saveData("tengxun_openid", context, openid);
            Util.saveData("tengxun_username", context, ttUserName);

            // obj 2 lets the screen either resend its pending post after the new login or refresh
            // the account name, as its clickType decides.
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(
                        1,
                        Integer.valueOf(2)));
        }
        @Override
        public void onAuthCancelLogin() {
        	 Util.LOG("-------------------->onAuthCancelLogin", "onAuthCancelLogin");
        }
        @Override
        public void onAuthCancel(Bundle values) {
        	 Util.LOG("-------------------->onAuthCancel", "onAuthCancel");
        }

    };

    public AsyncSinaWeiboRunner.RequestListener sina_send_listener = new AsyncSinaWeiboRunner.RequestListener() {

        @Override
        public void onComplete(String response) {
            if (handler != null) {
                // what 2 carries the raw response in obj; the screen shows a success toast when it
                // is non-null and then closes.
                handler.sendMessage(handler.obtainMessage(
                        2, 0, 0, response));
            } else {
                // With no registered handler, the response is dropped and a failure toast is
                // shown when a share screen is still open.
                if (FusionCode.currentActivity != null)
                    Toast.makeText(FusionCode.currentActivity, "分享失败", Toast.LENGTH_SHORT)
                            .show();
            }
        }

        @Override
        public void onError(WeiboException e) {
            // what 4 tells the handler that the share failed.
            if (handler != null)
                handler.sendEmptyMessage(4);
            else if (FusionCode.currentActivity != null)
                Toast.makeText(FusionCode.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    public AsyncTengXunWeiboRunner.RequestListener tt_send_listener = new AsyncTengXunWeiboRunner.RequestListener() {

        @Override
        public void onComplete(String response) {
            if (handler != null) {
                // what 3 carries the response, and the screen checks its JSON msg field.
                handler.sendMessage(handler.obtainMessage(
                        3, 0, 0, response));
            } else {
                if (FusionCode.currentActivity != null)
                    Toast.makeText(FusionCode.currentActivity, "分享失败", Toast.LENGTH_SHORT)
                            .show();
            }
        }

        @Override
        public void onError(com.milelio.share.tt.WeiboException e) {
            // Both services report errors with the same what 4.
            if (handler != null)
                handler.sendEmptyMessage(4);
            else if (FusionCode.currentActivity != null)
                Toast.makeText(FusionCode.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

}
