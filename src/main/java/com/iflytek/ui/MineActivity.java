/*
 * A thin host that supplies a new MineTabFragment for each intent.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.MineTabFragment;

/** Hosts the Mine page (header button and side menu "mine"). */
public class MineActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment getFragment(Intent intent) {
		return new MineTabFragment();
	}
}
