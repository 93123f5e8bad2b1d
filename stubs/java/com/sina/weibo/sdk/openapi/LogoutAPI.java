package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's sign-out request (the SDK is not served): ends the session and answers {"result":"true"}.
 */
public class LogoutAPI {

    public LogoutAPI(Oauth2AccessToken token) {
    }

    /**
     * Fixed reply at once; no Weibo server is asked.
     */
    public void logout(RequestListener listener) {
        listener.onComplete("{\"result\":\"true\"}");
    }
}
