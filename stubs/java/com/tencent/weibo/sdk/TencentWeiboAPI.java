package com.tencent.weibo.sdk;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent Weibo SDK's sign-in and open API (the SDK is not served): one local account, posts echoed, two friends.
 */
public class TencentWeiboAPI {

    public static Bundle authorize(Context context) {
        Bundle values = new Bundle();
        values.putString("access_token", "local-tencent-token");
        values.putString("expires_in", "86400");
        values.putString("openid", "2002");
        values.putString("openkey", "local-openkey");
        values.putString("nick", "腾讯用户");
        return values;
    }

    public static String add(AccessToken token, String content) {
        return "{\"errcode\":0,\"msg\":\"ok\",\"data\":{\"text\":" + JSONObject.quote(content) + "}}";
    }

    public static String friends(AccessToken token) {
        return "{\"errcode\":0,\"msg\":\"ok\",\"data\":{\"info\":[{\"nick\":\"青年小张\"},{\"nick\":\"青年小赵\"}]}}";
    }
}
