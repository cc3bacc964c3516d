/*
 * Builds the q_ringreslist request (type 120). The ring type is fixed at construction, while the
 * category, flag and recommendation fields are set before the params are read. getParams adds
 * categoryid and ringtype on every call and flag only when it is set. It adds recommendtype
 * together with encode only when a recommendation type was set. The reply is a
 * QueryRingResListResult.
 */
package com.iflytek.http.protocol.queryringreslist;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for one page of the rings of a category. The ring type filters the rings ("0" all, "1"
 * only the app's own rings); flag "1" asks for the rings' colour-ring details too.
 */
public class QueryRingResListRequest extends ProtocolRequest {

	private final String mRingType;
	private String mCategoryId;
	private String mFlag;
	private String mRecommendType;
	private String mEncode;

	public QueryRingResListRequest(String ringType) {
		mRingType = ringType;
		mRequestName = "q_ringreslist";
		mRequestTypeId = 120;
	}

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	public void setFlag(String flag) {
		mFlag = flag;
	}

	/** Asks for the recommended rings of one use (callRecommend, clockRecommend, ...) instead of a category. */
	public void setRecommendType(String recommendType) {
		mRecommendType = recommendType;
	}

	/**
	 * Read only when a recommendation type is set; otherwise the encode value is never sent.
	 */
	public void setEncode(String encode) {
		mEncode = encode;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("categoryid", mCategoryId);
		params.addParam("ringtype", mRingType);
		if (mFlag != null) {
			params.addParam("flag", mFlag);
		}
		if (mRecommendType != null) {
			params.addParam("recommendtype", mRecommendType);
			params.addParam("encode", mEncode);
		}
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryRingResListResult();
	}
}
