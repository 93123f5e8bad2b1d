package com.milelio.threadpool.pool;

/** 一个任务处于的状态 **/
public interface TaskHandle {
	// 初始化
	public static final int TASK_STATE_INITIALIZE = 0;
	// 等待运行
	public static final int TASK_STATE_WAITING = 1;
	// 正在运行
	public static final int TASK_STATE_RUNNING = 2;
	// 运行结束
	public static final int TASK_STATE_FINISHED = 3;
	// 已取消
	public static final int TASK_STATE_CANCEL = 4;
	// 取消正在运行
	public static final int TASK_STATE_CANCELRUNNING = 5;

	/**
	 * 取消当前任务如果任务正在等待执行，那么这个任务将不会被执行 <br/>
	 * <br/>
	 * 如果这个投递过的任务已被执行，那么此方法会返回false <br/>
	 * <br/>
	 * 如果你的任务类实现了 {@link TaskObject}接口， <br/>
	 * <br/>
	 * 那么这个方法也会触发 {@link TaskObject#onCancelTask()} 事件
	 * 
	 * @return boolean,如果返回false则说明这个任务无法被取消，或者已经被执行，反之则可以被取消
	 */
	public boolean cancel();

	/**
	 * 获取任务对象
	 * 
	 * @return
	 */
	public TaskObject getTaskObject();

	/**
	 * 获取当前一个任务所处的状态
	 * 
	 * @return int
	 */
	public int getState();
}
