/*
 * Carries only the bound account's id, which code creating the object sets directly on mId.
 */
package com.iflytek.http.protocol.querydymlist;

import java.io.Serializable;

/** The account a works page belongs to. */
public class BindInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mId;
}
