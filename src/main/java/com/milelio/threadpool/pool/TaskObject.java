package com.milelio.threadpool.pool;

import java.util.TimerTask;

/** 任务的请求jobs **/
public interface TaskObject {

	// 请求成功
	public static final int RESPONSE_SUCCESS = 0;
	// 等待运行时超时
	public static final int RESPONSE_TIMEOUT_ONRUN = 1;
	// 运行中超时
	public static final int RESPONSE_TIMEOUT_RUNNING = 2;

	// 开始执行任务事件
	public void runTask() throws InterruptedException;

	// 任务结果回调（成功或超时）
	public void onTaskResponse(int responseState);

	/** 取消任务时，可以取消相关的操作 **/
	public void onCancelTask();

	/** 开始计时 **/
	public void startTimeoutTimer();

	/** 停止计时 **/
	public void stopTimeoutTimer();

	/** 设置提交计时任务 **/
	public void setTimeoutTask(TimerTask timeoutTask);
}
