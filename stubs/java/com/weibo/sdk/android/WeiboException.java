package com.weibo.sdk.android;

/**
 * Stand-in for the older Sina Weibo SDK's error (the SDK is not served).
 */
public class WeiboException extends Exception {
}
