package com.milelio.threadpool.pool;

public class TaskThread extends Thread {

	private TaskQueue taskQueue = null;
	private boolean isTerminate = false;

	protected TaskThread(TaskQueue taskQueue) {
		this.taskQueue = taskQueue;
	}

	@Override
	public void run() {
		// The idle count goes up on start, down when a task is taken, up again after it ends, throws
		// or is interrupted, and down once on exit.
		taskQueue.increaseIdleCount();
		do {
			TaskHandleImpl task = null;
			try {
				// Threads above the pool limit exit instead of taking more work.
				if (taskQueue.getThreadCount() > taskQueue.getMaxThreadCount()) break;
				task = taskQueue.obtainTask(this);
				if (task != null) {
					taskQueue.decreaseIdleCount();
					try {
						final TaskObject runObject = task.getTaskObject();
						if (runObject != null) {
							runObject.runTask();
							task.setState(TaskHandle.TASK_STATE_FINISHED);
							taskQueue.increaseIdleCount();
							runObject.onTaskResponse(TaskObject.RESPONSE_SUCCESS);
							// The task is finished at this point, so cancel only drops it from the
							// queue.
							task.cancel();
						}
					} catch (InterruptedException interrupted) {
						interrupted.printStackTrace();
						taskQueue.increaseIdleCount();
						if (isTerminate()) break;
					} catch (RuntimeException failed) {
						// A task that throws ends like a finished one, without a response, and the
						// thread takes the next task.
						failed.printStackTrace();
						if (task.getState() != TaskHandle.TASK_STATE_FINISHED) taskQueue.increaseIdleCount();
						task.setState(TaskHandle.TASK_STATE_FINISHED);
						task.cancel();
					}
				} else break;
			} catch (InterruptedException exit) {
				exit.printStackTrace();
				break;
			}
		} while (true);
		taskQueue.decreaseIdleCount();
		taskQueue.deleteThread(this);
	}

	/** 当前线程停止运行 **/
	public void setTerminate(boolean terminate) {
		synchronized (TaskThread.this) {
			this.isTerminate = terminate;
		}
	}

	/** 判断当前线程是否停止运行 **/
	public synchronized boolean isTerminate() {
		return this.isTerminate;
	}
}
