/*
 * onPrepare opens the operator's page for the DIY product with the caller and charge type from the
 * current config. The hosting activity must forward that page's result to onActivityResult, which
 * is what notifies bizListener.
 */
package com.iflytek.ui.bussness;

import android.content.Intent;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BizCordovaActivity;

/**
 * The mobile operator's business: besides setting rings, the DIY (VIP) service is opened on the
 * operator's own H5 page (BizCordovaActivity), whose result comes back through onActivityResult.
 */
public class MobileRingBiz extends OperatorRingBiz {

	/** The operator's code of the DIY (VIP) product on its page. */
	private static final int BIZ_CODE_DIY = 2;

	public MobileRingBiz(AnimationActivity activity, RingSetter.RingSetListener setListener) {
		// Passes 1 to OperatorRingBiz along with the activity and the set listener.
		super(1, activity, setListener);
	}

	@Override
	public void onPrepare() {
		ConfigInfo cf = AppConfigManager.getInstance().getConfigInfo();
		Intent intent = new Intent(activity, BizCordovaActivity.class);
		intent.putExtra(BizCordovaActivity.EXTRA_PHONE_NUMBER, cf.getCaller());
		intent.putExtra(BizCordovaActivity.EXTRA_CHARGE_TYPE, cf.getChargeType());
		intent.putExtra(BizCordovaActivity.EXTRA_BIZ_CODE, BIZ_CODE_DIY);
		// The result goes to the activity, not to this object, so it only arrives if the activity
		// passes it on.
		activity.startActivityForResult(intent, BizCordovaActivity.REQUEST_CODE_OPEN_BIZ_CHECK_VIP_MINE);
	}

	@Override
	public void onActivityResult(int requestCode, Intent data) {
		// The request code is not checked, and a result without data sends no callback.
		if (bizListener != null && data != null) {
			String result = data.getStringExtra("extra_params_open_biz_result");
			// The flag passed is false only when the page reported "open_biz_result_complete", and
			// true for any other value, including a missing extra.
			bizListener.onOpenBizSuccess(!"open_biz_result_complete".equals(result));
		}
	}
}
