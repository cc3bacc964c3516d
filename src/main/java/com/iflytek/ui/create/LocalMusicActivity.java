/*
 * Hosts a LocalMusicFragment under a title bar showing the select-song string. The right button
 * gets a transparent background and the text "下一步", but starts hidden. Its clicks are passed on to
 * the fragment's onClickRightBtn, and the cast assumes mFragment holds the LocalMusicFragment
 * built in getFragment.
 */
package com.iflytek.ui.create;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.essentialring.R;
import com.iflytek.ui.fragment.BaseFragment;

/**
 * 类说明：本地音乐Activity
 * 
 */
public class LocalMusicActivity extends BaseDiyTitleFragmentActivity {
    @Override
    public String getMenuTitle() {
        return getString(R.string.create_work_select_song);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightBtnVisible(false);
        mRightBtn.setBackgroundResource(R.drawable.transparent_background);
        mRightBtn.setText("下一步");
    }

    @Override
    protected BaseFragment getFragment(Intent data) {
        LocalMusicFragment f = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        // The fragment gets an empty arguments bundle.
        f.setArguments(bundle);
        return f;
    }
    

    @Override
    public void onClickRightBtn() {
    	((LocalMusicFragment)mFragment).onClickRightBtn();
    }
}
