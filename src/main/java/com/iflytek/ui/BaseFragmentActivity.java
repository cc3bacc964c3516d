/*
 * Hosts a single BaseFragment whose fully qualified class name comes from the launching Intent
 * under KEY_FRAGMENT_CLASS_NAME; the Intent's extras become the fragment's arguments. On
 * recreation, onCreate reuses the fragment the FragmentManager restored under tag "fragment".
 * Otherwise it creates one by reflection, adds it to fragment_container, and finishes the activity
 * if none can be made. Subclasses may supply another layout through getLayoutID, provided it still
 * contains fragment_container.
 */
package com.iflytek.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.essentialring.R;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.ThemeHelper;

/**
 * 通用Fragment容器页面，需一个带@ID fragment_container的容器
 * 
 * 跳转时通过KEY_FRAGMENT_CLASS_NAME传入继承BaseFragment的类全名，
 * Intent的extras会作为Fragment的参数。
 */
@SuppressLint("NewApi")
public class BaseFragmentActivity extends AnimationActivity {

	protected BaseFragment mFragment;
	protected FragmentManager mFragmentManager;
	// 页面名标题
	public static final String KEY_PAGE_NAME = "key_page_name";
	// 需要埋入Fragment子类类名
	public static final String KEY_FRAGMENT_CLASS_NAME = "fragment_class_name";

	/**
	 * The named class needs a public no-argument constructor and must extend BaseFragment. Any
	 * exception (class not found, instantiation failure or cast failure) yields null, as does a
	 * missing class name. The intent must be non-null, because getStringExtra is called on it
	 * first.
	 */
	protected BaseFragment getFragment(Intent intent) {
		BaseFragment targetFragment = null;
		String fntClassName = intent.getStringExtra(KEY_FRAGMENT_CLASS_NAME);
		if (fntClassName != null) {
			try {
				Class<?> targetFragmentClass = Class.forName(fntClassName);
				targetFragment = (BaseFragment) targetFragmentClass
						.newInstance();
				if (intent != null) {
					// 将Intent参数传给Fragment
					targetFragment.setArguments(intent.getExtras());
				}
			} catch (Exception e) {
				targetFragment = null;
			}
		}
		return targetFragment;
	}

	@Override
	public Resources getResources() {
		// This runs on every call, so every caller receives resources that were just reset to a
		// default Configuration.
		Resources res = super.getResources();
		Configuration config = new Configuration();// 固定fontScale为1比例，防止系统更改
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	protected int getLayoutID() {
		return R.layout.fragment_activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView, so that the window
		// and inflated views use it.
		ThemeHelper.apply(this);
		super.onCreate(savedInstanceState);
		setContentView(this.getLayoutID());
		initWindow(R.color.title_main);
		// After recreation the FragmentManager has already re-added the fragment under its tag.
		// Returning early avoids adding a second copy on top of it.
		if (savedInstanceState != null) {
			mFragmentManager = getSupportFragmentManager();
			mFragment = (BaseFragment) mFragmentManager.findFragmentByTag("fragment");
			if (mFragment != null) {
				return;
			}
		}
		mFragment = getFragment(getIntent());
		if (mFragment == null) {
			finish();
		} else {
			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction tran = mFragmentManager.beginTransaction();
			tran.add(R.id.fragment_container, mFragment, "fragment");
			// commitAllowingStateLoss lets the add go through even if the activity's state has
			// already been saved.
			tran.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResume(this);
	}

}
