/*
 * Adds paging parameters after the base ones; callers set page id and index for each further page,
 * matching the fields of BasePageResult.
 */
package com.iflytek.http.protocol;

import com.iflytek.bli.ProtocolParams;

/**
 * A request for one page of a list: the page id the server gave the list ("pgid"), the index of
 * the page wanted ("page", from 0) and the page size ("pagesize").
 */
public abstract class ProtocolRequest extends BaseRequest {

	public static final int DEFAULT_PAGE_SIZE = 20;

	protected String mPageId;
	protected int mPageIndex;
	/**
	 * 20 items per page unless a caller sets another size.
	 */
	protected int mPageSize = DEFAULT_PAGE_SIZE;

	public void setPageId(String pageId) {
		mPageId = pageId;
	}

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// "pgid" is left out while no page id is set; "page" and "pagesize" are always sent.
		if (mPageId != null) {
			params.addParam("pgid", mPageId);
		}
		params.addParam("page", String.valueOf(mPageIndex));
		params.addParam("pagesize", String.valueOf(mPageSize));
		return params;
	}
}
