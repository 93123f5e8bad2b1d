package com.sina.weibo.sdk.openapi;

import org.json.JSONObject;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's post request (the SDK is not served): accepts the post and answers with its text.
 */
public class StatusesAPI {

    public StatusesAPI(Oauth2AccessToken token) {
    }

    /**
     * Echoes the text at once; nothing reaches the Weibo server.
     */
    public void update(String content, RequestListener listener) {
        listener.onComplete("{\"text\":" + JSONObject.quote(content) + "}");
    }
}
