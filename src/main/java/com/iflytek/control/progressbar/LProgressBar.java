/*
 * Inflatable from layout XML only, since only the two-argument constructor is declared.
 */
package com.iflytek.control.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The turning progress mark of the create pages.
 */
public class LProgressBar extends ProgressBar {

	public LProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
