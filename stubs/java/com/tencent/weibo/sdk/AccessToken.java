package com.tencent.weibo.sdk;

/**
 * Stand-in for the Tencent Weibo SDK's access token (the SDK is not served).
 */
public class AccessToken {

    private final String openid;

    public AccessToken(String token, String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }
}
