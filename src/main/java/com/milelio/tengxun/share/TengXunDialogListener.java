/*
 * Hooks through which the web page in TengXunWeiboDialog reports URL changes, load errors and
 * finished pages to the dialog's owner.
 */
package com.milelio.tengxun.share;

/**
 * TengXunWeiboDialog 中网页的各个事件
 */
public interface TengXunDialogListener {

	/** 将要打开 url：1 关闭对话框，2 由 WebView 自行加载，其他交给浏览器 */
	public int onPageBegin(String url);

	/** 返回 true 时停止加载并关闭对话框 */
	public boolean onPageStart(String url);

	public void onReceivedError(int errorCode, String description, String failingUrl);

	public void onPageFinished(String url);
}
