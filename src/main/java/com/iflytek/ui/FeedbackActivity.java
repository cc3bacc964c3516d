/*
 * A thin host whose only job is to supply a new FeedBackFragment for each intent.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.FeedBackFragment;

/** Hosts the feedback page. */
public class FeedbackActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment getFragment(Intent intent) {
		return new FeedBackFragment();
	}
}
