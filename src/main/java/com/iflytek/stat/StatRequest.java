/*
 * Builds one stat upload request whose address is worked out when the request asks for its URL.
 * The name and type id are fixed in the constructor, so every instance reports as the same request
 * kind.
 */
package com.iflytek.stat;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.ui.AppConfigManager;

/**
 * The stat platform upload: sent to the given address (one relative to the server address when it
 * starts with "?"). The body is the stat's own content.
 */
public class StatRequest extends BaseRequest implements RequestHandle {

	private final String mUrl;

	public StatRequest(String url) {
		mUrl = url;
		mRequestName = "statplatform";
		mRequestTypeId = 215;
	}

	@Override
	public String getUrl() {
		// The base URL is read at call time, so a config change after construction still applies.
		// For example, "?a=1" becomes the configured base URL followed by "?a=1", while an address
		// without a leading "?" is returned unchanged.
		return mUrl.startsWith("?") ? AppConfigManager.getInstance().getConfigInfo().getBaseUrl() + mUrl : mUrl;
	}

	/** A stat upload, once posted, runs to its end. */
	@Override
	public void cancel() {
	}
}
