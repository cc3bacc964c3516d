/*
 * Provides a fragment-hosting activity whose layout has a title bar with a back control, a
 * right-hand text button and a title label. onCreate finds these views, sets the title from
 * getMenuTitle, and registers this activity as the click listener for both controls. onClick sends
 * back-control clicks to onClickBack, which finishes the activity, and right-button clicks to
 * onClickRightBtn, which is empty until a subclass overrides it.
 */
package com.iflytek.ui.create;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.BaseFragmentActivity;

/**
 * 类说明：自带多个按钮标题栏的Fragment Activity
 */
public abstract class BaseDiyTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{
	protected View mFragmetnContainer;
	protected View mTitleLayout;
	protected TextView mRightBtn;
	protected View mBackView;
	protected TextView mTitleTv;
	
	@Override
	protected int getLayoutID() {
		return R.layout.diy_fragment_title_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleLayout = findViewById(R.id.title_layout);
		mBackView = findViewById(R.id.go_back);
		mBackView.setOnClickListener(this);
		mRightBtn = (TextView)findViewById(R.id.diy); 
		mRightBtn.setOnClickListener(this);
		mTitleTv = (TextView)findViewById(R.id.title);
		mTitleTv.setText(getMenuTitle());
		
		mFragmetnContainer = findViewById(R.id.fragment_container);
	}
	
	/**
	 * INVISIBLE keeps the button's space, so the rest of the title bar does not shift when it is
	 * hidden.
	 */
	public void setRightBtnVisible(boolean b){
		if(b)
			mRightBtn.setVisibility(View.VISIBLE);
		else
			mRightBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The null check allows a layout without title_layout, and GONE also removes the space the bar
	 * took.
	 */
	protected void hideTitleLayout(){
		if(mTitleLayout != null)
			mTitleLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBackView)
			onClickBack();
		else if(v == mRightBtn)
			onClickRightBtn();
	}
	
	public void onClickBack(){
		finish();
	}
	
	public void onClickRightBtn(){
		
	}

	/**
	 * This is called from onCreate, so a subclass must be able to return its title before its own
	 * onCreate code runs.
	 */
	public abstract String getMenuTitle();
}
