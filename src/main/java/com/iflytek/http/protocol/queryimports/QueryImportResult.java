package com.iflytek.http.protocol.queryimports;

import com.iflytek.http.protocol.BaseResult;

/**
 * The server's list of promoted apps, each with the place in the app that shows it.
 */
public class QueryImportResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
