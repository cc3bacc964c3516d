/*
 * A process-wide queue of audio steps: execute records a step and queues it on the single thread,
 * and cancelAll flags every recorded step.
 */
package com.iflytek.ui.create.runnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the audio steps one after another on a single worker thread.
 */
public class RunnableExecutor {
	private static RunnableExecutor sInstance;

	/**
	 * One thread keeps the steps in submission order.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final List<BaseRunnable> mRunnables = new ArrayList<BaseRunnable>();

	public static synchronized RunnableExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new RunnableExecutor();
		}
		return sInstance;
	}

	public void execute(final BaseRunnable runnable) {
		synchronized (mRunnables) {
			mRunnables.add(runnable);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					synchronized (mRunnables) {
						// Removed in finally, so a step that throws still leaves the list.
						mRunnables.remove(runnable);
					}
				}
			}
		});
	}

	/** Cancels every step that is queued or running. */
	public void cancelAll() {
		synchronized (mRunnables) {
			for (BaseRunnable runnable : mRunnables) {
				runnable.cancel();
			}
			// Queued steps still reach the thread but return at once, because run checks the
			// cancelled flag first.
			mRunnables.clear();
		}
	}
}
