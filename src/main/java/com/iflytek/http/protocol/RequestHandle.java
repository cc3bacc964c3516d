/*
 * Declares the single operation kept for a started request: cancelling it.
 */
package com.iflytek.http.protocol;

/**
 * A request in flight. Once cancelled, its listener hears nothing more.
 */
public interface RequestHandle {

	void cancel();
}
