/*
 * Supplies a SearchResultFragment as the activity's single page.
 */
package com.iflytek.ui.search;

import android.content.Intent;

import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;

/**
 * Hosts the search results shown while picking a ring for a setting; the bundle
 * search_result_for_setting_bundle becomes the page's arguments.
 */
public class SearchResultForSettingActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment getFragment(Intent intent) {
		BaseFragment fragment = new SearchResultFragment();
		// If the intent carries no such bundle, the fragment gets null arguments.
		fragment.setArguments(intent.getBundleExtra("search_result_for_setting_bundle"));
		return fragment;
	}
}
