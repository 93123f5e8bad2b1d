package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's friends request (the SDK is not served): answers the local account's two friends.
 */
public class FriendshipsAPI {

    public FriendshipsAPI(Oauth2AccessToken token) {
    }

    /**
     * Fixed reply at once, not the Weibo open API's.
     */
    public void friends(RequestListener listener) {
        listener.onComplete("{\"users\":[{\"screen_name\":\"青年小李\"},{\"screen_name\":\"青年小王\"}]}");
    }
}
