/*
 * One process-wide atomic counter gives out ids 1, 2, 3 and so on to any thread without locking.
 */
package com.iflytek.utility;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids unique in the process (image load requests).
 */
public class IdGenerator {

	private static final IdGenerator sInstance = new IdGenerator();

	private final AtomicInteger mNext = new AtomicInteger(1);

	public static IdGenerator getInstance() {
		return sInstance;
	}

	public int nextId() {
		// After Integer.MAX_VALUE, the counter wraps around to negative values.
		return mNext.getAndIncrement();
	}
}
