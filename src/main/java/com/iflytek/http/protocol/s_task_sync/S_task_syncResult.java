/*
 * Reply of request 271; it adds no fields to what the base result parses.
 */
package com.iflytek.http.protocol.s_task_sync;

import com.iflytek.http.protocol.BaseResult;

public class S_task_syncResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
