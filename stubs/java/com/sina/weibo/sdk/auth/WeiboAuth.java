package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's sign-in (the SDK is not served): grants a session to the one local account at once.
 */
public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    /**
     * Completes at once, where the Weibo SDK first shows a sign-in page.
     */
    public void anthorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", "local-sina-token");
        values.putString("expires_in", "86400");
        values.putString("uid", "1001");
        values.putString("userName", "新浪用户");
        listener.onComplete(values);
    }
}
