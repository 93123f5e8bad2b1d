package com.milelio.tengxun.share;

/**
 * 腾讯微博请求失败
 */
public class WeiboException extends Exception {
}
