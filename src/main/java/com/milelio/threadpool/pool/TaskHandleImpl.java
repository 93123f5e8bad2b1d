/*
 * Ties one TaskObject to its TaskQueue and the TaskThread running it, while the queue and thread
 * set the state through protected setters. cancel stops the task's timeout timer and then acts on
 * the state. A waiting task is removed from the queue, and a running one is terminated through the
 * queue; both get onCancelTask. Finished and cancelled entries are only removed. Every path then
 * drops the TaskObject, so later getTaskObject calls return null, which TaskThread checks before
 * running.
 */
package com.milelio.threadpool.pool;

/** 一个任务的逻辑处理 **/
public class TaskHandleImpl implements TaskHandle {

	private TaskQueue taskQueue = null;
	private TaskObject taskObject = null;
	private TaskThread taskThread = null;
	private int state = TASK_STATE_INITIALIZE;

	protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}

	@Override
	public boolean cancel() {
		if (taskQueue == null) {
			return false;
		} else {
		    if (taskObject != null) taskObject.stopTimeoutTimer();
			boolean isCancel = false;
			switch (this.state) {
			case TASK_STATE_WAITING:
				// Here the result is true only when the queue actually held this handle.
				isCancel = taskQueue.removeTask(this);
				taskObject.onCancelTask();
				break;
			case TASK_STATE_RUNNING:
				taskQueue.terminateTaskRunning(this.taskThread, this);
				isCancel = true;
				taskObject.onCancelTask();
				break;
			case TASK_STATE_INITIALIZE:
				// NOTE:如果任务ID还在初始化状态，那么不允许操作
				break;
			case TASK_STATE_FINISHED:
				taskQueue.removeTask(this);
				break;
			case TASK_STATE_CANCEL:
				taskQueue.removeTask(this);
				isCancel = true;
				break;
			case TASK_STATE_CANCELRUNNING:
				taskQueue.removeTask(this);
				isCancel = true;
				break;
			}
			taskObject = null;
			return isCancel;
		}
	}

	/** 获取任务逻辑处理类 **/
	public TaskObject getTaskObject() {
		return this.taskObject;
	}

	/** 获取任务运行线程 **/
	protected TaskThread getTaskThread() {
		return this.taskThread;
	}

	/** 设置任务运行线程 **/
	protected void setTaskThread(TaskThread thread) {
		this.taskThread = thread;
	}

	/** 设置任务状态 **/
	protected void setState(int state) {
		this.state = state;
	}

	@Override
	public int getState() {
		return this.state;
	}

}
