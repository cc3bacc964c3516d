/*
 * A serializable holder, stored through CacheForEverHelper.savePraiseWork under the name
 * praise_work.
 */
package com.iflytek.cache;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ids of the works the user has praised, kept across runs.
 */
public class PraiseWork implements Serializable {

	/**
	 * Fixed so that stored files stay readable across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Never null in a new object, and nothing here prevents duplicate ids.
	 */
	public ArrayList<String> mWorkIds = new ArrayList<String>();
}
