/*
 * A thin host that shows the shared MineAndSetFragment in its settings layout.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.MineAndSetFragment;

/** Hosts the settings page (side menu "settings"): the settings part of MineAndSetFragment. */
public class SetActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment getFragment(Intent intent) {
		MineAndSetFragment fragment = new MineAndSetFragment();
		// The layout type must be set before the fragment is returned, because the same fragment
		// class also serves other layouts.
		fragment.setLayOutType("set");
		return fragment;
	}
}
