/*
 * Holds, in one process-wide list, tasks queued for a later retry. Every method locks the
 * instance, so add, getPendingCount and takeAll can be called from any thread.
 */
package com.iflytek.ui.helper;

import java.util.ArrayList;
import java.util.List;

/** Downloads that failed and wait to be tried again (KuRingManagerService.startPendingTasks runs them). */
public class PendingTaskManager {

	private static final PendingTaskManager sInstance = new PendingTaskManager();

	private final List<Runnable> mTasks = new ArrayList<Runnable>();

	public static PendingTaskManager getInstance() {
		return sInstance;
	}

	public synchronized void add(Runnable task) {
		mTasks.add(task);
	}

	public synchronized int getPendingCount() {
		return mTasks.size();
	}

	/** Hands over the waiting tasks and forgets them. */
	public synchronized List<Runnable> takeAll() {
		// Copying and then clearing under the lock means each task is handed out once. Tasks added
		// after this call wait for the next takeAll.
		List<Runnable> tasks = new ArrayList<Runnable>(mTasks);
		mTasks.clear();
		return tasks;
	}
}
