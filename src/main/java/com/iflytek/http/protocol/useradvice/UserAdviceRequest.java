/*
 * Builds a request named user_advice with type id 107, whose parameters carry the four values set
 * beforehand.
 */
package com.iflytek.http.protocol.useradvice;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Sends the feedback page's text and contact (107). */
public class UserAdviceRequest extends BaseRequest {

	private String mSubject;
	private String mType;
	private String mContent;
	private String mContact;

	public UserAdviceRequest() {
		mRequestName = "user_advice";
		mRequestTypeId = 107;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setContact(String contact) {
		mContact = contact;
	}

	@Override
	public ProtocolParams getParams() {
		// Adds the four fields after the base parameters, in a fixed order; a field whose setter
		// was never called is passed as null.
		ProtocolParams params = super.getParams();
		params.addParam("subject", mSubject);
		params.addParam("type", mType);
		params.addParam("content", mContent);
		params.addParam("contact", mContact);
		return params;
	}
}
