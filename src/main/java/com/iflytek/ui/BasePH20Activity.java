/*
 * Abstract base class for screens with a title bar. onCreate inflates title_layout and asks the
 * subclass for a BaseViewEntity; it places the entity's view below the title bar and shows the
 * entity's title, or finishes if no entity is returned. Resume, pause, destroy, activity results
 * and key presses are forwarded to the entity. On back, the entity's result Intent is returned
 * with RESULT_OK. The title bar's height is measured once after the first layout and reported to
 * ControlUtils, and replaceView can swap the content view later.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.control.ControlUtils;
import com.iflytek.essentialring.R;
import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.ThemeHelper;
import com.iflytek.utility.ViewUtils;
import com.iflytek.ui.bussness.BusinessUtil;

/**
 * 含标题栏的页面基类*/
public abstract class BasePH20Activity extends AnimationActivity implements View.OnClickListener
{
    /**
     * Called once from onCreate, after the title views have been looked up. Returning null
     * finishes the activity and skips attaching any content and click listeners.
     */
    protected abstract BaseViewEntity initViewEntity();
    
    /**
     * mEntity is null before onCreate, after onDestroy, or when initViewEntity returned null, so
     * every method that forwards to it checks for null first.
     */
    protected BaseViewEntity mEntity;
    
    protected TextView mTitleTV;
    protected ImageView mRightNavBtn;
    protected ImageView mBackIV;
    protected TextView mDiyView;
    protected RelativeLayout mRootLayout;
    protected RelativeLayout mTitleRootLayout;
    
    /**
     * This is the content view currently shown under the title bar; it is tracked so replaceView
     * knows which view to remove.
     */
    private View mEntityView;
    @Override
    public Resources getResources() {
    	Resources res = super.getResources();    
	    Configuration config = new Configuration();//固定fontScale为1比例，防止系统更改
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
    }
    
    /**
     * Hides both right-side controls, whereas setDiyBtnVisibility always leaves exactly one of
     * them visible.
     */
    protected void hideRightBtns()
    {
        mDiyView.setVisibility(View.GONE);
        mRightNavBtn.setVisibility(View.GONE);
    }
    
    /**
     * The returned scene becomes the application's session key on every onResume; subclasses can
     * override it to report a different scene.
     */
    protected String getScene()
    {
        return BusinessUtil.getCurrentScene();
    }
    
    protected Intent getResultIntent()
    {
        if (mEntity != null)
        {
            return mEntity.getResultIntent();
        }
        return null;
    }
    
    /**
     * A result is set only when the entity supplies a non-null Intent; otherwise the activity
     * finishes with the default result.
     */
    public void onBackBtnClick()
    {
        Intent resultIntent = getResultIntent();
        if (resultIntent != null)
        {
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }
    
    @Override
    public void onClick(View v)
    {
        // 直接点的是 top 区域
        if (v == mBackIV)
        {
            onBackBtnClick();
        }
        else if (v == mRightNavBtn || v == mDiyView)
        {
            onRightNav();
        }
    }
    
    public void goToMyFriends()
    {
        
    }
    
    /**
     * Empty hook that onClick calls for both the right nav image and the diy text view.
     */
    public void onRightNav()
    {
       
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEntity != null)
        {
            mEntity.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
    	ThemeHelper.apply(this);
    	super.onCreate(bundle);
        // 层的布局
        setContentView(R.layout.title_layout);
        initWindow(R.color.title_main);
        
        mTitleRootLayout = (RelativeLayout)findViewById(R.id.mp_title_layout);
        // The listener removes itself on its first callback, so the height is taken once, after
        // layout has produced real sizes. On K-Touch models other than the U86, the bar's top
        // offset in the window is added; for example, a top of 50 px and a height of 96 px report
        // 146.
        mTitleRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
        	@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				if(mTitleRootLayout != null){
					ViewUtils.removeOnGlobalLayoutListener(mTitleRootLayout, this);	
					mTitleRootLayout.getLocationInWindow(location);
		        	if(Build.MODEL.contains("K-Touch") && !"K-Touch U86".equals(Build.MODEL)){
		        		ControlUtils.setTitleBarHeight(location[1] + mTitleRootLayout.getHeight());
		        	}else{
		        		ControlUtils.setTitleBarHeight(mTitleRootLayout.getHeight());
		        	}	
				}
			}});
        mRootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        mBackIV = (ImageView)findViewById(R.id.mp_back);
        mTitleTV = (TextView)findViewById(R.id.mp_title);
        mRightNavBtn = (ImageView)findViewById(R.id.right_nav_btn);
        // The right nav button starts hidden; setDiyBtnVisibility(false) is what shows it.
        mRightNavBtn.setVisibility(View.GONE);
        mDiyView = (TextView)findViewById(R.id.diy);
        
        mEntity = initViewEntity();
        if (mEntity == null)
        {
            finish();
            return;
        }
        
        mEntityView = mEntity.getView();
        // MATCH_PARENT combined with the BELOW rule fills the space under the title bar;
        // replaceView builds the same params so a replacement view sits in the same place.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
        mRootLayout.addView(mEntityView, params);
        
        mBackIV.setOnClickListener(this);
        mRightNavBtn.setOnClickListener(this);
        /**
		 * 刷新头部标题
		 */
        mTitleTV.setText(mEntity.getTitle());
        mDiyView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // The entity gets its onDestroy after the activity's own, and the reference is then
        // cleared so later lifecycle calls skip it.
        super.onDestroy();
        if (mEntity != null)
        {
            mEntity.onDestroy();
        }
        mEntity = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On the back key the result is set before the entity sees the key. An
        // IllegalStateException from getResultIntent is only logged, so key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent resultIntent;
            try
            {
                resultIntent = getResultIntent();
                if (resultIntent != null)
                {
                    setResult(RESULT_OK, resultIntent);
                }
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
        // If the entity returns true, it consumes the key; otherwise the default handling applies,
        // which for back finishes the activity.
        if (mEntity != null && mEntity.onKeyDown(keyCode, event))
        {
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {

        // Pause ends page tracking, notifies the entity, then the tracker; onResume runs the
        // matching steps in the same order.
        super.onPause();
        flowerCollectorPageEnd();
        if (mEntity != null)
        {
            mEntity.onPause();
        }
        ActivityTracker.onActivityPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        flowerCollectorPageStart();
        MyApplication.getInstance().setSessionKey(getScene());
        if (mEntity != null)
        {
            mEntity.onResume();
        }
        
        ActivityTracker.onActivityResume(this);
    }

    /** 
     * 设置头部标题
     */
    public void refreshTitle()
    {
        // Does nothing before onCreate has set up the views or after onDestroy has cleared the
        // entity.
        if (mEntity == null || mTitleTV == null)
        {
            return;
        }
        CharSequence title = mEntity.getTitle();
        mTitleTV.setText(title);
    }
    
    /**
     * Removes the current entity view and detaches the new view from any old parent before adding
     * it under the title bar. mEntityView then points to the new view, so it is the one removed on
     * the next call.
     */
    public void replaceView(View view)
    {
		if (mEntityView != null) {
			ViewParent parent = mEntityView.getParent();
			if ((parent != null) && (parent instanceof ViewGroup)) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.removeView(mEntityView);
			}
		}
    	// The new view is detached from any old parent first, because addView throws
    	// IllegalStateException for a child that already has a parent.
    	ViewParent parent = view.getParent();
        if ((parent != null) && ((parent instanceof ViewGroup)))
        {
            ViewGroup viewGroup = (ViewGroup)parent;
            viewGroup.removeView(view);
        }
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
	    mRootLayout.addView(view, params);
	    mEntityView = view;
    }
    
    /**
     * 设置是否显示diy按钮
     */
    public void showOrHideDiyBtn(boolean show)
    {
        // Unlike setDiyBtnVisibility, this leaves the right nav button untouched.
        if (show)
        {
            mDiyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mDiyView.setVisibility(View.GONE);
        }
    }
    
    protected void setDiyBtnVisibility(boolean visible)
    {
    	if(visible){
    		mDiyView.setVisibility(View.VISIBLE);
    		mRightNavBtn.setVisibility(View.GONE);
    	}else{
    		mDiyView.setVisibility(View.GONE);
    		mRightNavBtn.setVisibility(View.VISIBLE);
    	}	
    }
}
