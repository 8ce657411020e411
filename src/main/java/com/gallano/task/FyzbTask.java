package com.gallano.task;

/**
 * A job for FyzbTaskManager. run() is called on the manager's worker thread.
 */
public abstract class FyzbTask implements Runnable {

	/**
	 * Tasks with the same non-null key replace each other while waiting in the queue, so only
	 * the latest one runs. Null, the default, means the task is never merged.
	 */
	public String getKey() {
		return null;
	}
}
