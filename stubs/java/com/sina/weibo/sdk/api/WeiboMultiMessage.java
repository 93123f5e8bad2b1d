package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's share message of text and picture (the SDK is not served).
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
