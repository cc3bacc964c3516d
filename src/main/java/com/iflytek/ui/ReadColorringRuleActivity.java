/*
 * Shows the common-questions page: initViewEntity gives a WebViewEntity the URL from the
 * usually_qustion string resource with a fixed title, onCreate hides the right-side buttons after
 * base setup, and onResume/onPause bracket page tracking.
 */
package com.iflytek.ui;

import android.os.Bundle;

import com.iflytek.essentialring.R;
import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.WebViewEntity;

/**
 * 阅读彩铃常见问题
 * @ClassName: ReadColorringRuleActivity
 */
public class ReadColorringRuleActivity extends BasePH20Activity {

    @Override
    protected BaseViewEntity initViewEntity() {
        String url = getResources().getString(R.string.usually_qustion);
        return new WebViewEntity(this, getApplication(), this, url, "常见问题");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏右侧按钮
        super.onCreate(savedInstanceState);
        hideRightBtns();
    }

	@Override
	protected void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}
}
