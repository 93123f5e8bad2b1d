/*
 * A TimerTask that acts only on a handle still waiting or running. For such a handle it has the
 * queue terminate the handle's thread, then reports RESPONSE_TIMEOUT_ONRUN or
 * RESPONSE_TIMEOUT_RUNNING to the TaskObject. A handle that is initializing, finished or cancelled
 * is left alone.
 */
package com.milelio.threadpool.pool;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

	private TaskQueue taskQueue = null;
	private TaskHandleImpl taskHandle = null;

	protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle) {
		this.taskQueue = taskQueue;
		this.taskHandle = taskHandle;
	}

	@Override
	public void run() {

		if (taskHandle == null || taskQueue == null) return;
		
		switch (taskHandle.getState()) {
		case TaskHandle.TASK_STATE_WAITING:
			taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
			taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_ONRUN);
			break;
		case TaskHandle.TASK_STATE_RUNNING:
			taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
			taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_RUNNING);
			break;
		}
	}

}
