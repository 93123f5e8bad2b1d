package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's unchecked error (the SDK is not served).
 */
public class WeiboException extends RuntimeException {
}
