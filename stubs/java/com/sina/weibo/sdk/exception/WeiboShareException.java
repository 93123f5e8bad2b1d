package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's share error (the SDK is not served).
 */
public class WeiboShareException extends WeiboException {
}
