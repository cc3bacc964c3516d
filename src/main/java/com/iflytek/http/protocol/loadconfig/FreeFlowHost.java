/*
 * Pairs a host name with the one used in its place; both are plain public strings.
 */
package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;

/**
 * A host that a free-flow pack serves under another name.
 */
public class FreeFlowHost implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mOldHost;
	public String mNewHost;
}
