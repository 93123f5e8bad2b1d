package com.milelio.threadpool.http;

/**
 * HTTP请求监听接口
 */
public interface IHttpListener {
	/**
	 * 暂停回调函数
	 * */
	public void pausedCallback();

	/**
	 * 删除回调函数
	 * */
	public void canceledCallback();

	/**
	 * 开始下载回调函数
	 * */
	public void startDownloadCallback();

	/**
	 * 下载成功回调函数
	 * */
	public void successDownloadCallback();

	/**
	 * 更新下载进度回调函数
	 * 
	 * @param downloadedSize
	 *            已下载大小
	 * @param totalSize
	 *            文件总大小
	 * */
	public void onProgressChanged(long downloadedSize, long totalSize);

	/**
	 * 错误回调函数
	 * */
	public void onError(int ErrorCode, String msg);

}
