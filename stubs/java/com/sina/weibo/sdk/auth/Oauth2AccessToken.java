package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's access token (the SDK is not served): valid with a token and a lifetime.
 */
public class Oauth2AccessToken {

    private final String token, expiresIn;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }

    /**
     * Ignores expiry time, unlike the Weibo SDK.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiresIn);
    }
}
