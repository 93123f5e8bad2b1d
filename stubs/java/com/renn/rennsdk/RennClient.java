package com.renn.rennsdk;

import android.content.Context;

import com.renn.rennsdk.param.PutFeedParam;

/**
 * Stand-in for the Renren SDK's client (the SDK is not served): signs the one local account in and accepts each feed.
 */
public class RennClient {

    private static RennClient instance;
    private boolean login;

    public static synchronized RennClient getInstance(Context context) {
        if (instance == null)
            instance = new RennClient();
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    public void login() {
        login = true;
    }

    /**
     * Answers at once, where the Renren SDK answers asynchronously.
     */
    public void sendAsynRequest(PutFeedParam param, RennExecutor.CallBack callBack) {
        if (login)
            callBack.onSuccess(new RennResponse(param));
        else
            callBack.onFailed("not_login", "未登录");
    }
}
