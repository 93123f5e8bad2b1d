package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's answer of the Weibo app to a share (the SDK is not served).
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
