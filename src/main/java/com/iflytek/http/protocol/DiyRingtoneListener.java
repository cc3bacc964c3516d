/*
 * Declares only cancel; no result or progress method belongs to it.
 */
package com.iflytek.http.protocol;

/** The worker that carried an open-service request; handed back with its result. */
public interface DiyRingtoneListener {

	void cancel();
}
