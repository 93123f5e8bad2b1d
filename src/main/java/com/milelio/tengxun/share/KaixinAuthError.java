package com.milelio.tengxun.share;

/**
 * 授权失败
 */
public class KaixinAuthError extends Exception {
}
