/*
 * Opens the home screen with the tap's extras, then finishes at once, so this activity never stays
 * in the back stack.
 */
package com.iflytek.playnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.HomeTabFragmentActivity;

/**
 * Target of a notification tap (the local reminder): opens the app's home screen, passing the
 * notification's extras ("from_type", "local_push_pageid"), and closes itself.
 */
public class NotificationStartClientActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, HomeTabFragmentActivity.class);
		// Extras are copied only when the tap carried some.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		// CLEAR_TOP closes any activities above an existing home screen in the task instead of
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
