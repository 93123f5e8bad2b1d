/*
 * Tracks one file download by turning IHttpListener callbacks into a status value, byte counters,
 * a percentage and Handler messages. msgHandler and connectionTask are public fields set from
 * outside; without them, messages are dropped and pause or cancel do nothing. The callbacks move
 * status to DOWNLOADING, PAUSE, DOWNLOAD_FINISH or DOWNLOAD_FAILED. After onError or onTimeOut,
 * the isTimeoutMsgSend latch makes every later callback a no-op.
 */
package com.milelio.gongqing.bean;

import android.os.Handler;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.http.ConnectionTask;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.threadpool.http.IHttpListener;

/**
 * @ClassName: DownloadItem
 * @Description: 下载表
 */
public class DownloadItem implements IHttpListener {
	
	public static final int	ZERO_PERCENT_VALUE = 0;

	public static final int	FULL_PERCENT_VALUE = 100;

	public static final int STATUS_NO_DOWNLOAD = -1;
	
	public static final int	STATUS_DOWNLOAD_WAITING	= 0;

	public static final int	STATUS_DOWNLOADING = 1;

	public static final int	STATUS_PAUSEING	= 2;
	
	public static final int	STATUS_PAUSE = 3;
	
	public static final int	STATUS_DOWNLOAD_FAILED = 4;
	
	public static final int	STATUS_DOWNLOAD_FINISH = 5;
	
	/** 文件长度 */
	public long fileSize;
	
	/** 下载链接 */
	public String downloadUrl;
	
	/** 文件路径 */
	public String savePath;

	/** 文件校验码 */
	public String md5;

	/** 已经下载了的大小 */
	public long getfileSize;

	/** 下载百分比 */
	public int downloadPercent;

	/** 下载状态 */
	public int status;
	
	/** 用于通知页面下载状态的Handler */
	public Handler msgHandler = null;
	
	/** connection任务 */
	public ConnectionTask connectionTask;
	
	/**
	 * Set only by onError and onTimeOut and never cleared in this class. After the first failure,
	 * the item ignores all progress, success and pause events and reports just one failure.
	 */
	public boolean isTimeoutMsgSend = false;

	/**
	 * 设置下载状态
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 将当前状态通知页面
	 * 
	 * @param what
	 */
	public void sendMsgToUI(int what) {
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(what);
		}
	}
	
	/**
	 * 暂停下载
	 */
	public void pausedTask() {
		if (connectionTask != null) {
			connectionTask.pausedConnect();
		}

		// 刷新界面的状态
		setStatus(STATUS_PAUSEING);
		// STATUS_PAUSEING is intermediate; pausedCallback moves it to STATUS_PAUSE once the task
		// reports the pause.
		sendMsgToUI(FusionCode.MSG_DOWNLOAD_REFRESH);
	}
	
	/**
	 * 取消下载
	 */
	public void cancleTask() {
		if (connectionTask != null) {
			connectionTask.cancelConnect();
		}
	}

	/**
	 * 下载失败
	 */
	@Override
	public void onError(int result_code, String result_msg) {
		if (!isTimeoutMsgSend) {
			isTimeoutMsgSend = true;
			
			// Deletes the partial file and zeroes both counters, so the item reports no downloaded
			// bytes afterward.
			FileHelper.deleteFile(savePath);

			downloadPercent = ZERO_PERCENT_VALUE;
			getfileSize = ZERO_PERCENT_VALUE;

			setStatus(STATUS_DOWNLOAD_FAILED);

			sendMsgToUI(FusionCode.MSG_DOWNLOAD_FAILED);
		}
	}

	/**
	 * 下载进度变化
	 */
	@Override
	public void onProgressChanged(long leng, long totalLeng) {
		if (!isTimeoutMsgSend) {
			int percent;
			
			// A length at or past the total maps to 90, not 100; completion is reported only by
			// successDownloadCallback.
			if(leng >= totalLeng) {
				percent = 90;
			} else {
				// Dividing by totalLeng + 1 keeps the result under 100. For example, leng 500 with
				// total 999 gives 50000 / 1000 = 50, and leng 999 with total 1000 gives 99.
				percent = (int)(100L * leng / (1L + totalLeng));
			}
			
			getfileSize = leng;
			
			// 已下载长度等于总长度时使用已记录的文件长度
			if (getfileSize == totalLeng) {
				// When the full length has arrived, the previous fileSize is used, read before the
				// next step overwrites it.
				getfileSize = fileSize;
			} else {
				getfileSize = leng;
			}

			// 设置下载文件的总长度
			if (fileSize != totalLeng) {
				fileSize = totalLeng;
			}
			
			// 设置新的下载百分比
			if (downloadPercent < percent) {
				downloadPercent = percent;
				// 设置该条内容的状态
				setStatus(STATUS_DOWNLOADING);

				// 通知页面有所更新
				if (null != msgHandler) {
					// The message object is a Float fraction: 45 percent is sent as 0.45.
					msgHandler.sendMessage(msgHandler.obtainMessage(
							FusionCode.MSG_DOWNLOAD_PROCESS, (float) (downloadPercent / 100.0)));
				}
			}
		}
	}

	/**
	 * 更新下载条目的状态
	 */
	@Override
	public void startDownloadCallback() {
		if (!isTimeoutMsgSend) {
			// 设置该条内容的状态
			setStatus(STATUS_DOWNLOADING);
	
			// 通知页面当前状态已经发生变化
			sendMsgToUI(FusionCode.MSG_DOWNLOAD_REFRESH);
		}
	}

	/**
	 * 完成下载后需要做的事情
	 */
	@Override
	public void successDownloadCallback() {
		if (!isTimeoutMsgSend) {
			// 将状态下载修改
			setStatus(STATUS_DOWNLOAD_FINISH);
	
			// 通知页面有所更新
			if (null != msgHandler) {
				msgHandler.sendMessage(msgHandler.obtainMessage(FusionCode.MSG_DOWNLOAD_SUCCESS, savePath));
			}
		}
	}

	/**
	 * 页面被暂停了的事件执行后需要做的事情
	 */
	@Override
	public void pausedCallback() {
		if (!isTimeoutMsgSend) {
			// 设置已经暂停的状态
			setStatus(STATUS_PAUSE);
	
			// 通知页面当前状态已经发生变化
			sendMsgToUI(FusionCode.MSG_DOWNLOAD_REFRESH);
		}
	}

	@Override
	public void canceledCallback() {

	}
	
	public void onTimeOut() {
		if (!isTimeoutMsgSend) {
			isTimeoutMsgSend = true;
	
			FileHelper.deleteFile(savePath);
	
			downloadPercent = ZERO_PERCENT_VALUE;
			getfileSize = ZERO_PERCENT_VALUE;
	
			setStatus(STATUS_DOWNLOAD_FAILED);
	
			sendMsgToUI(FusionCode.NETWORK_TIMEOUT_ERROR);
		}
	}
}
