/*
 * Supplies a TextSearchLabelFragment as the activity's page.
 */
package com.iflytek.ui.search;

import android.content.Intent;

import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;

/**
 * Hosts the search page (hot words and the search box). The caller's bundle under
 * SETRINGTONE_SEARCHKEY becomes the page's arguments (set-ring mode, set type, contact).
 */
public class TextSearchActivity extends BaseFragmentActivity {

	/**
	 * This is the name of the intent extra that holds the bundle, not a search word.
	 */
	public static final String SETRINGTONE_SEARCHKEY = "setringtone_searchkey";

	@Override
	protected BaseFragment getFragment(Intent intent) {
		BaseFragment fragment = new TextSearchLabelFragment();
		// A launch without the bundle gives the fragment null arguments.
		fragment.setArguments(intent.getBundleExtra(SETRINGTONE_SEARCHKEY));
		return fragment;
	}
}
