/*
 * Request 241 "save_user_advices" adds content and type to the base parameters; it overrides no
 * createResult, so the base class's createResult supplies the reply type.
 */
package com.iflytek.http.protocol.saveuseradvices;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Sends the text of the creation feedback dialog with its type (241). */
public class SaveUserAdvicesRequest extends BaseRequest {

	private final String mContent;
	private final String mType;

	public SaveUserAdvicesRequest(String content, String type) {
		mContent = content;
		mType = type;
		mRequestName = "save_user_advices";
		mRequestTypeId = 241;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("content", mContent);
		params.addParam("type", mType);
		return params;
	}
}
