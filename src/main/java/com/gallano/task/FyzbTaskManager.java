package com.gallano.task;

import com.gallano.util.LogOut;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 后台任务队列：tasks run one at a time, in the order they were added, on a single worker thread.
 * The worker starts with the first task and ends when the queue is empty; the next addATask
 * starts a new one.
 */
public class FyzbTaskManager {
	private static final FyzbTaskManager manager = new FyzbTaskManager();

	private final LinkedList<FyzbTask> tasks = new LinkedList<FyzbTask>();
	/** Guarded by tasks. */
	private Thread worker;

	private FyzbTaskManager() {
	}

	public static FyzbTaskManager instance() {
		return manager;
	}

	/**
	 * Queues the task. A waiting task with the same key (FyzbTask.getKey) is dropped, and the
	 * new one goes to the end of the queue. A task that is already running is not affected.
	 */
	public void addATask(FyzbTask task) {
		if (task == null) {
			return;
		}

		synchronized (tasks) {
			String key = task.getKey();
			if (key != null) {
				Iterator<FyzbTask> iter = tasks.iterator();
				while (iter.hasNext()) {
					if (key.equals(iter.next().getKey())) {
						iter.remove();
					}
				}
			}
			tasks.add(task);

			if (worker == null) {
				worker = new Thread(new Runnable() {

					@Override
					public void run() {
						FyzbTask next;
						while (true) {
							synchronized (tasks) {
								next = tasks.poll();
								if (next == null) {
									worker = null;
									return;
								}
							}

							// A failing task must not stop the queue.
							try {
								next.run();
							} catch (Exception e) {
								LogOut.trace(e);
							}
						}
					}
				}, "FyzbTaskManager");
				worker.setDaemon(true);
				worker.start();
			}
		}
	}
}
