/*
 * Subclasses set the name and type id in their constructors and extend getParams, calling the base
 * first so "systime" is kept. HttpRequestSender calls getUrl, buildContent and getTryTimes to
 * send, then parseResult on the reply text. parseResult fills the object from createResult.
 */
package com.iflytek.http.protocol;

import com.alibaba.fastjson.JSON;
import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.ui.AppConfigManager;

/**
 * One request to the server. The request name picks the server's handler (it goes into the URL
 * as parameter "c"); the type id tells the listener which request a reply belongs to. The body
 * is the XML envelope of BusinessLogicalProtocol with the parameters of getParams; the reply is a
 * JSON object that createResult's result reads.
 */
public abstract class BaseRequest {

	protected String mRequestName;
	protected int mRequestTypeId;
	private String mSysTime;
	/**
	 * How many times the sender tries; values below 1 are treated as 1.
	 */
	private int mTryTimes = 1;

	public int getRequestTypeId() {
		return mRequestTypeId;
	}

	public void setRequestTypeId(int requestTypeId) {
		mRequestTypeId = requestTypeId;
	}

	public String getRequestName() {
		return mRequestName;
	}

	public String getSysTime() {
		return mSysTime;
	}

	/** The server time (114) that an order is stamped with; sent as parameter "systime". */
	public void setSysTime(String sysTime) {
		mSysTime = sysTime;
	}

	public int getTryTimes() {
		return mTryTimes;
	}

	public void setTryTimes(int tryTimes) {
		mTryTimes = tryTimes;
	}

	/** The request's own parameters; subclasses add theirs to the base ones. */
	public ProtocolParams getParams() {
		ProtocolParams params = new ProtocolParams();
		// "systime" is added only when set, so most requests carry no base parameters.
		if (mSysTime != null) {
			params.addParam("systime", mSysTime);
		}
		return params;
	}

	public String buildContent() {
		// getParams is called on every build, so each retry rebuilds the body from the current
		// fields.
		return new BusinessLogicalProtocol().buildXmlRequest(getParams());
	}

	public String getUrl() {
		String base = AppConfigManager.getInstance().getConfigInfo().getBaseUrl();
		// The name is appended with "?" or "&" depending on the base: "host/s" gives "host/s?c=x"
		// and "host/s?v=1" gives "host/s?v=1&c=x".
		return base + (base.indexOf('?') < 0 ? "?" : "&") + "c=" + mRequestName;
	}

	/** The empty result this request's reply is read into. */
	protected BaseResult createResult() {
		return new BaseResult();
	}

	public BaseResult parseResult(String body) {
		BaseResult result = createResult();
		// Bad JSON or missing fields throw RuntimeExceptions here; HttpRequestSender reports those
		// as parse errors.
		result.parse(JSON.parseObject(body));
		return result;
	}
}
