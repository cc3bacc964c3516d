/*
 * Builds the share request, type 236 named "s_work_sh": five values fixed at construction are
 * added to the base parameters, and the reply becomes a SaveWorkShareResult holding the share
 * number and link.
 */
package com.iflytek.http.protocol.s_work_sh;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Asks for a share link of a recorded work: the work, the voice template it was made with, the
 * share's title and the work's name.
 */
public class SaveWorkShareRequest extends BaseRequest {

	private final String mWorkNo;
	private final String mTplId;
	private final String mId;
	private final String mTitle;
	private final String mWorkName;

	public SaveWorkShareRequest(String workNo, String tplId, String id, String title, String workName) {
		mWorkNo = workNo;
		mTplId = tplId;
		mId = id;
		mTitle = title;
		mWorkName = workName;
		mRequestName = "s_work_sh";
		mRequestTypeId = 236;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// The parameter names are lower-case forms of the fields, so workNo goes out as "workno"
		// and tplId as "tplid".
		params.addParam("workno", mWorkNo);
		params.addParam("tplid", mTplId);
		params.addParam("id", mId);
		params.addParam("title", mTitle);
		params.addParam("workname", mWorkName);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new SaveWorkShareResult();
	}
}
