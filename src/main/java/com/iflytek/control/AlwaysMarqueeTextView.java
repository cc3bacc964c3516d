/*
 * Replaces real focus with a flag: setFocus stores the flag and selects the view, and isFocused
 * reports the flag.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line TextView that scrolls its text (marquee) while setFocus(true) is in force, focused or not. */
public class AlwaysMarqueeTextView extends TextView {

	/**
	 * False until setFocus(true), so a new view reports itself as unfocused.
	 */
	private boolean mFocus;

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFocus(boolean focus) {
		mFocus = focus;
		// Keeps the selected state in step with the flag.
		setSelected(focus);
	}

	@Override
	public boolean isFocused() {
		// Real input focus is ignored.
		return mFocus;
	}
}
