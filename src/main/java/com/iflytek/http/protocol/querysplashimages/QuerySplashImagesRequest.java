/*
 * Names the q_splashimages request with type id 143 and reads its reply into a
 * QuerySplashImagesResult.
 */
package com.iflytek.http.protocol.querysplashimages;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Prefetched by the background service (143). */
public class QuerySplashImagesRequest extends BaseRequest {

	public QuerySplashImagesRequest() {
		mRequestName = "q_splashimages";
		mRequestTypeId = 143;
	}

	@Override
	protected BaseResult createResult() {
		return new QuerySplashImagesResult();
	}
}
