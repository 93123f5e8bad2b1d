/*
 * Shares one FIFO of waiting task handles among worker threads that it starts on demand, up to
 * maxThreadCount. addTask enqueues a task and either wakes an idle worker or starts a new one.
 * Workers take tasks through obtainTask, which blocks on this queue's monitor. Every method that
 * touches the lists or idleCount is synchronized on the queue, and the same monitor serves wait
 * and notify.
 */
package com.milelio.threadpool.pool;

import java.util.LinkedList;

/**
 * 任务队列：先进先出地保存等待的任务，并按需启动工作线程，线程数不超过上限。
 */
public class TaskQueue {

	private final LinkedList<TaskHandleImpl> waiting = new LinkedList<TaskHandleImpl>();
	private final LinkedList<TaskThread> threads = new LinkedList<TaskThread>();
	private final int maxThreadCount;
	/**
	 * Kept only through increaseIdleCount and decreaseIdleCount. addTask reads it to decide
	 * whether a notify will reach a waiting thread.
	 */
	private int idleCount = 0;

	public TaskQueue(int maxThreadCount) {
		this.maxThreadCount = maxThreadCount;
	}

	/** 投递任务：任务进入等待状态，唤醒空闲线程或在上限内新建线程 **/
	public synchronized TaskHandle addTask(TaskObject taskObject) {
		TaskHandleImpl handle = new TaskHandleImpl(this, taskObject);
		taskObject.setTimeoutTask(new TimeoutTask(this, handle));
		handle.setState(TaskHandle.TASK_STATE_WAITING);
		waiting.addLast(handle);
		if (idleCount > 0) {
			// One notify is enough, because exactly one task was added.
			notify();
		} else if (threads.size() < maxThreadCount) {
			TaskThread thread = new TaskThread(this);
			threads.add(thread);
			thread.start();
		}
		return handle;
	}

	/** 从等待队列中移除任务 **/
	public synchronized boolean removeTask(TaskHandleImpl handle) {
		return waiting.remove(handle);
	}

	/** 终止任务：等待中的任务被移除，运行中的任务所在线程被中断 **/
	public synchronized void terminateTaskRunning(TaskThread thread, TaskHandleImpl handle) {
		waiting.remove(handle);
		// The state is set even when the handle was not waiting, so a running task is marked
		// cancelled before its thread is interrupted.
		handle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		if (thread != null) {
			thread.setTerminate(true);
			thread.interrupt();
		}
	}

	/** 取出下一个任务，队列为空时等待 **/
	public synchronized TaskHandleImpl obtainTask(TaskThread thread) throws InterruptedException {
		// A loop rather than an if, since a woken thread can find the queue already emptied by
		// another.
		while (waiting.isEmpty()) {
			wait();
		}
		TaskHandleImpl handle = waiting.removeFirst();
		handle.setTaskThread(thread);
		handle.setState(TaskHandle.TASK_STATE_RUNNING);
		return handle;
	}

	public synchronized void increaseIdleCount() {
		idleCount++;
	}

	public synchronized void decreaseIdleCount() {
		idleCount--;
	}

	public synchronized int getThreadCount() {
		return threads.size();
	}

	public int getMaxThreadCount() {
		return maxThreadCount;
	}

	/** 线程退出时从线程表中删除；仍有等待的任务时补上一个线程 **/
	public synchronized void deleteThread(TaskThread thread) {
		threads.remove(thread);
		// Replaces an exiting thread only when tasks wait and no idle thread could take them. With
		// a limit of 2 and one thread left after removal, a waiting task gets a new thread.
		if (!waiting.isEmpty() && idleCount == 0 && threads.size() < maxThreadCount) {
			TaskThread next = new TaskThread(this);
			threads.add(next);
			next.start();
		}
	}
}
