/*
 * Tests TaskQueue: its limit on concurrent tasks, cancelling a task still waiting, timing out a
 * slow one and surviving a task that throws. Job is the TaskObject used throughout; it blocks on a
 * latch the test controls, counts concurrent runs in static counters and records whether it ran,
 * whether it was cancelled and which response the queue sent. When a test gives a Job a timer,
 * runTask schedules the timeout task set through setTimeoutTask before blocking. runsTheNextTasks
 * checks that a queue still serves work afterwards.
 */
package com.milelio.threadpool.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskQueueTest {

	/** A task that blocks until released, recording how many run at once and its responses. */
	static class Job implements TaskObject {
		/**
		 * Static, so they count across all jobs; peak keeps the largest value running has reached.
		 */
		static final AtomicInteger running = new AtomicInteger();
		static final AtomicInteger peak = new AtomicInteger();
		final CountDownLatch release;
		final CountDownLatch done = new CountDownLatch(1);
		volatile int response = -1;
		volatile boolean ran, cancelled;
		Timer timer;
		long timeout;
		TimerTask timeoutTask;

		Job(CountDownLatch release) {
			this.release = release;
		}

		public void runTask() throws InterruptedException {
			ran = true;
			// accumulateAndGet with Math::max records the new concurrent count atomically, even
			// when two jobs start together.
			peak.accumulateAndGet(running.incrementAndGet(), Math::max);
			try {
				// The timeout is scheduled only for a job given a timer; it starts when the task
				// does, not when it is queued.
				startTimeoutTimer();
				release.await();
			} finally {
				// The count is decremented in finally, so an interrupted wait still leaves running
				// correct.
				running.decrementAndGet();
			}
		}

		public void onTaskResponse(int responseState) {
			response = responseState;
			// done is released on any response, so the tests can wait for either success or
			// timeout.
			done.countDown();
		}

		public void onCancelTask() {
			cancelled = true;
		}

		public void startTimeoutTimer() {
			if (timer != null) timer.schedule(timeoutTask, timeout);
		}

		public void stopTimeoutTimer() {
			if (timeoutTask != null) timeoutTask.cancel();
		}

		public void setTimeoutTask(TimerTask timeoutTask) {
			this.timeoutTask = timeoutTask;
		}
	}

	@Test
	public void runsQueuedTasksWithinTheLimitAndCancelsAWaitingOne() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		TaskQueue queue = new TaskQueue(2);
		Job[] jobs = new Job[5];
		TaskHandle[] handles = new TaskHandle[5];
		for (int i = 0; i < jobs.length; i++) {
			jobs[i] = new Job(release);
			handles[i] = queue.addTask(jobs[i]);
		}
		// The pause lets the two threads start; the fifth job is then still waiting behind the two
		// blocked ones.
		Thread.sleep(300);
		assertEquals(2, Job.running.get());
		assertEquals(TaskHandle.TASK_STATE_WAITING, handles[4].getState());
		// Cancelling a waiting task returns true and calls onCancelTask; the job must never run,
		// checked after the others finish.
		assertTrue(handles[4].cancel());
		assertTrue(jobs[4].cancelled);
		release.countDown();
		for (int i = 0; i < 4; i++) {
			assertTrue(jobs[i].done.await(5, TimeUnit.SECONDS));
			assertEquals(TaskObject.RESPONSE_SUCCESS, jobs[i].response);
		}
		Thread.sleep(200);
		assertFalse(jobs[4].ran);
		// A peak of 2 shows the first four jobs never ran more than two at a time.
		assertEquals(2, Job.peak.get());
		assertTrue(queue.getThreadCount() <= 2);
	}

	@Test
	public void timesOutASlowTaskThroughOnTaskResponse() throws Exception {
		// This latch is never released, so only the 200 ms timeout can end the wait for a
		// response.
		Job slow = new Job(new CountDownLatch(1));
		slow.timer = new Timer(true);
		slow.timeout = 200;
		TaskQueue queue = new TaskQueue(1);
		TaskHandle handle = queue.addTask(slow);
		assertTrue(slow.done.await(5, TimeUnit.SECONDS));
		assertEquals(TaskObject.RESPONSE_TIMEOUT_RUNNING, slow.response);
		// After the timeout the handle reports a cancelled run, and the queue's single thread must
		// still take new tasks.
		assertEquals(TaskHandle.TASK_STATE_CANCELRUNNING, handle.getState());
		runsTheNextTasks(queue);
	}

	@Test
	public void aTaskThatThrowsLeavesItsThreadServing() throws Exception {
		TaskQueue queue = new TaskQueue(1);
		// The null latch is never used, because this runTask throws without waiting.
		queue.addTask(new Job(null) {
			public void runTask() {
				throw new IllegalStateException("task failed");
			}
		});
		runsTheNextTasks(queue);
	}

	/** 之后投递的任务一个接一个都能运行 */
	private static void runsTheNextTasks(TaskQueue queue) throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			// A latch of 0 lets each job finish at once, so a response shows the queue took the
			// task.
			Job next = new Job(new CountDownLatch(0));
			queue.addTask(next);
			assertTrue(next.done.await(5, TimeUnit.SECONDS));
		}
	}
}
