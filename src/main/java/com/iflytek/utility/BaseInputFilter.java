/*
 * Abstract InputFilter base that holds the settings subclasses use when filtering.
 */
package com.iflytek.utility;

import android.text.InputFilter;

/**
 * An input filter that drops typed characters matching a pattern (none by default), and with
 * stripSpaces also the spaces around the typed text.
 */
public abstract class BaseInputFilter implements InputFilter {

	protected String pattern = "";
	protected boolean stripSpaces;

	/**
	 * Stores the text as given; it is not compiled or checked here.
	 */
	public void setFilterRegex(String regex) {
		pattern = regex;
	}

	/** Strict: the typed text is also trimmed of spaces. */
	public void setStrict(boolean strict) {
		// Only stored here; the trimming itself happens in the subclass.
		stripSpaces = strict;
	}
}
