/*
 * Holds the status, return code and description read in parse; success means the code equals
 * "0000". The tag is attached by the sender and not part of the reply.
 */
package com.iflytek.http.protocol;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The common part of every server reply: a status, a return code ("0000" is success) and its
 * description. Subclasses read their own payload in parse.
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SUCCESS_CODE = "0000";

	protected String status;
	protected String mReturnCode;
	protected String mReturnDesc;
	/**
	 * transient, so the tag does not survive serialization of a result.
	 */
	private transient Object mTag;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReturnCode() {
		return mReturnCode;
	}

	public void setReturnCode(String returnCode) {
		mReturnCode = returnCode;
	}

	public String getReturnDesc() {
		return mReturnDesc;
	}

	public void setReturnDesc(String returnDesc) {
		mReturnDesc = returnDesc;
	}

	public boolean requestSuccess() {
		// Called on the constant, so a null or missing code gives false rather than an exception.
		return SUCCESS_CODE.equals(mReturnCode);
	}

	public boolean requestFailed() {
		return !requestSuccess();
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/** Reads the reply; subclasses call this first, then read their own fields. */
	public void parse(JSONObject json) {
		// getString yields null for absent keys, so an incomplete reply leaves these fields null
		// instead of throwing.
		status = json.getString("status");
		mReturnCode = json.getString("returncode");
		mReturnDesc = json.getString("returndesc");
	}
}
