/*
 * Sends request 101 to the address given at construction, parsing the reply as a
 * CheckVersionResult.
 */
package com.iflytek.http.protocol.updateclient;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.update.CheckVersionResult;

/**
 * Asks the update server whether a newer client exists (101). Sent to the given update address.
 */
public class CheckVersionRequest extends BaseRequest {

	private final String mUpdateUrl;

	public CheckVersionRequest(String updateUrl) {
		mUpdateUrl = updateUrl;
		mRequestName = "check_version";
		mRequestTypeId = 101;
	}

	@Override
	public String getUrl() {
		// Appends c=check_version after "?" or "&": "x" gives "x?c=check_version" and "x?a=1"
		// gives "x?a=1&c=check_version"; a null address throws.
		return mUpdateUrl + (mUpdateUrl.indexOf('?') < 0 ? "?" : "&") + "c=" + mRequestName;
	}

	@Override
	protected BaseResult createResult() {
		return new CheckVersionResult();
	}
}
