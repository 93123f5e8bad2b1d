/*
 * Lazily creates one shared instance that passes each network TaskObject to a single TaskQueue
 * built with a maxCount of 5. getInstance is synchronized, so concurrent first calls still create
 * only one instance.
 */
package com.milelio.threadpool.http;

import com.milelio.threadpool.pool.TaskObject;
import com.milelio.threadpool.pool.TaskQueue;

/**
 * 请求网络的逻辑处理类
 */
public class ConnectionLogic {

	private static ConnectionLogic instance;
	private TaskQueue requestQueue;
	/** 最大并发数请求 **/
	private static final int maxCount = 5;

	private ConnectionLogic() {
		requestQueue = new TaskQueue(maxCount);
	}

	public synchronized static ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	public void addRequest(TaskObject req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
