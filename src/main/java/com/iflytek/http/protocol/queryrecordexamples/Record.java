/*
 * A serializable holder for one example text, filled field by field by QueryRecordExamplesResult.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import java.io.Serializable;

/** One example text the record page suggests reading. */
public class Record implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mContent;
}
