/*
 * The screen is only a TextView showing the "workid" extra, which is blank when that extra is
 * missing.
 */
package com.iflytek.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The page of one ring or work (extra "workid"); going back reports RESULT_OK so the list that
 * opened it refreshes its play state.
 */
public class RingDetailActivity extends AnimationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getStringExtra("workid"));
		setContentView(view);
		// The result is set during creation, so every way of leaving the screen returns RESULT_OK.
		setResult(RESULT_OK);
	}
}
