/*
 * A thin host that supplies a new UpdateFragment for each intent.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.UpdateFragment;

/** Hosts the update page (upgrade to the full version, check for an update). */
public class UpdateActivity extends BaseFragmentActivity {

	/**
	 * Starts the screen with no extras and the default transition.
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, UpdateActivity.class));
	}

	@Override
	protected BaseFragment getFragment(Intent intent) {
		return new UpdateFragment();
	}
}
