/*
 * Callbacks for connection failure, timeout and cancellation, each given the request code and URL.
 */
package com.milelio.threadpool.http;

public interface IStatusListener {
  /**未连接错误处理*/
  public void onConnError(int requestCode, String strUrl);

  /**请求超时*/
  public void onTimeOut(int requestCode, String strUrl);

  /**网络已断开*/
  public void onCancle(int requestCode, String strUrl);
}
