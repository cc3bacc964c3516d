/*
 * A thin host that only builds the fragment. All page logic lives in CategoryDetailFragmentV6.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.CategoryDetailFragmentV6;

/**
 * The rings of one column: hosts CategoryDetailFragmentV6 with the "key_bundle" extra (key_column,
 * tag_loc) as its arguments.
 */
public class CategoryDetailActivityNew extends BaseFragmentActivity {

	@Override
	protected BaseFragment getFragment(Intent intent) {
		BaseFragment fragment = new CategoryDetailFragmentV6();
		// When the intent has no "key_bundle" extra, the fragment gets null arguments.
		fragment.setArguments(intent.getBundleExtra("key_bundle"));
		return fragment;
	}
}
