package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's handlers of the Weibo app's answers (the SDK is not served).
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
