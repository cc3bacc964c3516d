/*
 * Hosts the recording fragment and routes both the title back button and the system back key
 * through the fragment's exit check.
 */
package com.iflytek.ui.create;

import android.content.Intent;

import com.iflytek.essentialring.R;
import com.iflytek.ui.fragment.BaseFragment;

/**
 * The record page: hosts RecordRingFragment; back asks the fragment first whether a recording
 * would be lost.
 */
public class RecordRingActivity extends BaseDiyTitleFragmentActivity {

	private RecordRingFragment mFragment;

	@Override
	public String getMenuTitle() {
		return getString(R.string.record_ring_title);
	}

	@Override
	protected BaseFragment getFragment(Intent data) {
		// mFragment is set only here, so the back handlers rely on getFragment having run first.
		mFragment = new RecordRingFragment();
		return mFragment;
	}

	@Override
	public void onClickBack() {
		// showExitDialog returning true means the fragment took over, so the page stays open.
		if (!mFragment.showExitDialog()) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (!mFragment.showExitDialog()) {
			super.onBackPressed();
		}
	}
}
