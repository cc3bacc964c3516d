/*
 * Side menu whose mine and settings entries open MineActivity and SetActivity. onCreateView stores
 * the host activity before initView attaches this fragment as the click listener.
 * startMineAndSetActivity uses that stored activity and adds slide animations when the host is an
 * AnimationActivity.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MineActivity;
import com.iflytek.ui.SetActivity;

public class SlidingFragment extends Fragment implements OnClickListener {
	private Activity mActivity;
	private View mHomeLayout;
	private View mMineLayout;
	private View mSettingLayout;

	private void initView(View view) {
		mHomeLayout = view.findViewById(R.id.home_layout);
		mMineLayout = view.findViewById(R.id.mine_layout);
		mSettingLayout= view.findViewById(R.id.setting_layout);
		
		// 三个点击
		mHomeLayout.setOnClickListener(this);
		mMineLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mHomeLayout == v) {
			
		} else if (mMineLayout == v) {
			startMineAndSetActivity("mine");
		} else if (mSettingLayout == v) {
			startMineAndSetActivity("set");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, null);
		// Stored before initView, so every click finds an activity to start from.
		mActivity = getActivity();
		initView(view);
		return view;
	}
	
	public void startMineAndSetActivity(String classname) {
		Intent intent = new Intent();
		// "mine" and "set" pick the target class; any other string leaves the intent without a
		// component.
		if ("mine".equals(classname)) {
			intent.setClass(mActivity, MineActivity.class);
		} else if ("set".equals(classname)) {
			intent.setClass(mActivity, SetActivity.class);
		}
		// AnimationActivity hosts get the push-left-in and push-right-out transition; other hosts
		// start without one.
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(intent);
		}
	}
	
}
