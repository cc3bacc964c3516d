/*
 * Hosts a LocalMusicEditFragment under the music-edit title, with empty text on the right button.
 * Both the title-bar back control and the system back key first call the fragment's
 * showExitDialog, and the activity closes only when that returns false. When music is enabled in
 * AppConfig, the activity also registers itself as the fragment's back listener, and onMyBackClick
 * then finishes it.
 */
package com.iflytek.ui.create;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.config.AppConfig;
import com.iflytek.essentialring.R;
import com.iflytek.ui.fragment.BaseFragment;

public class LocalMusicEditActivity extends BaseDiyTitleFragmentActivity implements LocalMusicEditFragment.OnBackListener{
    private LocalMusicEditFragment localMusicEditFragment;

    @Override
    public String getMenuTitle() {
        return getString(R.string.music_edit);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRightBtn.setText("");
    }

    @Override
    protected BaseFragment getFragment(Intent data) {
    	// The fragment is kept in a field because both back handlers call into it, and they expect
    	// getFragment to have run already.
    	localMusicEditFragment = new LocalMusicEditFragment();
    	if (AppConfig.getInstance(this).isMusicEnabled()) {
			localMusicEditFragment.setOnBackClickListener(this);
    	}
        return localMusicEditFragment;
    }

    @Override
    public void onClickBack() {
    	if (!localMusicEditFragment.showExitDialog()) {
			finish();
		}
    }

    @Override
    public void onClickRightBtn() {
    }

	@Override
	public void onMyBackClick() {
		finish();
		
	}

	@Override
	public void onBackPressed() {
		if (!localMusicEditFragment.showExitDialog()) {
			super.onBackPressed();
		}
	}

}
