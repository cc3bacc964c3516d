/*
 * Names the q_voicemodel request with type id 142 and reads its reply into a
 * QueryVoiceModelResult.
 */
package com.iflytek.http.protocol.queryvoicemodel;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Prefetched by the background service (142). */
public class QueryVoiceModelRequest extends BaseRequest {

	public QueryVoiceModelRequest() {
		mRequestName = "q_voicemodel";
		mRequestTypeId = 142;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryVoiceModelResult();
	}
}
