/*
 * Runs a Cordova web page that opens a paid ring business for one phone number and reports the
 * outcome to the caller through setResult. onCreate reads the charge extras and a token cached per
 * phone number; with a token it loads the page at once, otherwise it first runs a platform login
 * request behind a wait dialog. When the page calls onJsPageLoaded, the handler invokes the page's
 * order function with every argument escaped by toJsString. The page's answer arrives through
 * onOpenBizResult and is posted to the handler. handBizResult then updates account flags, picks
 * the result extra and finishes, except that a -4 code triggers one re-login and retry.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.AppConstants;
import com.iflytek.bli.SdkInfo;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.biz.RemindOpenDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.loginplatform.LoginPlatformRequest;
import com.iflytek.http.loginplatform.LoginPlatformResult;
import com.iflytek.http.loginplatform.OpenBizResult;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.TextUtil;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;

public class BizCordovaActivity extends CordovaActivity implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, LoadingDialog.WaitDialogListener, VolleyRequests.RequestListener {

	/**
	 * Public request codes for starting this activity; none of them is read inside this class, so
	 * their meaning rests with the callers.
	 */
	public static final int REQUEST_CODE_OPEN_BIZ = 1001;

	public static final int REQUEST_CODE_OPEN_BIZ_MINE = 1002;

	public static final int REQUEST_CODE_OPEN_BIZ_CHECK_VIP = 1003;

	public static final int REQUEST_CODE_OPEN_BIZ_CHECK_VIP_MINE = 1004;

	/**
	 * Intent extra keys read in onCreate; the biz code is read as an int defaulting to 0, and 0
	 * makes onCreate finish at once.
	 */
	public static final String EXTRA_CHARGE_ID = "com.iflytek.charge_id";

	public static final String EXTRA_CHARGE_CODE = "com.iflytek.charge_code";

	public static final String EXTRA_BIZ_CODE = "com.iflytek.biz_code";

	public static final String EXTRA_CHARGE_TYPE = "com.iflytek.charge_type";

	public static final String EXTRA_PHONE_NUMBER = "com.iflytek.phone_number";

	/**
	 * Handler message codes: 1 << 10 is 1024 and 1 << 10 | 1 is 1025, so the two never collide.
	 */
	private static final int MSG_ON_BIZ_RESULT = 1 << 10 | 1;

	private static final int MSG_LOAD_JS_METHOD = 1 << 10;

	private String mChargeID;

	private int mBizCode;

	private String mChargeCode;

	private String mChargeType;

	private String mPhoneNumber;

	/**
	 * Platform token for mPhoneNumber: seeded from preferences in onCreate, replaced after a
	 * login, and written back to preferences only when the order succeeds with code 0.
	 */
	private String mToken;

	/**
	 * Counts re-logins after a -4 result; capped at one so a token that keeps failing ends the
	 * screen instead of looping.
	 */
	private int mGetTokenTimes = 0;

	/**
	 * Set once the page reports it has loaded; after that a fresh token calls the JS order
	 * function directly instead of loading the page again.
	 */
	private boolean mHasLoadedH5 = false;

	private LoadingDialog mWaitDialog;

	private RemindOpenDialog mTipDialog;

	private Handler mHandler;

	/**
	 * Delivers messages on the looper of the thread that built it, which is the main thread
	 * because onCreate creates it. The weak reference lets a finished activity be collected;
	 * messages that arrive after that are dropped.
	 */
	private static class MyHandler extends Handler {

		WeakReference<BizCordovaActivity> weakReference;

		private MyHandler(BizCordovaActivity activity) {
			weakReference = new WeakReference<BizCordovaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (weakReference == null || weakReference.get() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD_JS_METHOD:
				weakReference.get().startOpenBizByJS();
				break;
			case MSG_ON_BIZ_RESULT:
				weakReference.get().handBizResult((OpenBizResult) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps mOpenResultCode to an outcome and finishes the activity in every branch except two: the
	 * -16/-32 "H1000" case waits for the tip dialog to be dismissed, and the first -4 logs in
	 * again. Only code 0 stores the token for later launches.
	 */
	private void handBizResult(OpenBizResult result) {
		if (result.mOpenResultCode == 0) {

			MyApplication.getInstance().putPreference(mPhoneNumber, mToken);
			// 开通权益成功
			AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
			// mOperateCode is a bit set: bit 1 marks the ring service, and bit 2 or bit 4 marks
			// the DIY service. For example 5 (binary 101) sets the ring status and, through the
			// else branch, the DIY status.
			if ((result.mOperateCode & 1) == 1) {
				accountInfo.setUserRingStatus2("1", true);
			}
			if ((result.mOperateCode & 2) == 2) {
				accountInfo.setUserDIYRingStatus2("1", true, BizCordovaActivity.this);
			} else if ((result.mOperateCode & 4) == 4) {
				accountInfo.setUserDIYRingStatus2("1", true, BizCordovaActivity.this);
			}

			Intent intent = new Intent();
			intent.putExtra("extra_params_open_biz_result", "open_biz_result_complete");
			setResult(Activity.RESULT_OK, intent);
			BizCordovaActivity.this.finish();
		} else if (result.mOpenResultCode == -8) {
			Toast.makeText(MyApplication.getInstance(), R.string.open_base_cr_failed, Toast.LENGTH_SHORT).show();
			BizCordovaActivity.this.finish();
		} else if (result.mOpenResultCode == -16 || result.mOpenResultCode == -32) {
			if ("H1000".equals(result.mCmmRetCode)) {
				// 提交彩铃属性设置成功，等待设置结果
				AppConfigManager.getInstance().getConfigInfo().getAccountInfo().setUserRingStatus2("1", true);

				if (mTipDialog != null && mTipDialog.isShowing()) {
					mTipDialog.dismiss();
					mTipDialog = null;
				}
				// Dismissing this dialog reaches onDismiss, which sets the interrupt result and
				// finishes.
				mTipDialog = new RemindOpenDialog(BizCordovaActivity.this, BizCordovaActivity.this
						.getString(R.string.submit_cr_set_success), BizCordovaActivity.this
						.getString(R.string.submit_cr_set_detail), Gravity.CENTER);
				mTipDialog.setOnDismissListener(this);
				mTipDialog.show();
			} else if ((result.mOperateCode & 1) == 1) {
				AppConfigManager.getInstance().getConfigInfo().getAccountInfo().setUserRingStatus2("1", true);

				Intent intent = new Intent();
				intent.putExtra("extra_params_open_biz_result", "open_biz_result_interrupt");
				setResult(Activity.RESULT_OK, intent);
				BizCordovaActivity.this.finish();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.open_pay_monthly_failed, Toast.LENGTH_SHORT)
						.show();
				BizCordovaActivity.this.finish();
			}
		} else if (result.mOpenResultCode == -64) {
			Toast.makeText(MyApplication.getInstance(), R.string.order_cr_failed, Toast.LENGTH_SHORT).show();
			BizCordovaActivity.this.finish();
		} else if (result.mOpenResultCode == -2) {
			Toast.makeText(MyApplication.getInstance(), R.string.login_migu_failed, Toast.LENGTH_SHORT).show();
			BizCordovaActivity.this.finish();
		} else if (result.mOpenResultCode == -1) {
			Toast.makeText(MyApplication.getInstance(), R.string.error_params, Toast.LENGTH_SHORT).show();
			BizCordovaActivity.this.finish();
		} else if (result.mOpenResultCode == -4) {
			// On the first -4 a new token is fetched, and onLoginCRPlatformSuccess then calls
			// startOpenBizByJS because the page is already loaded. A second -4 shows the
			// platform's description and quits.
			if (mGetTokenTimes < 1) {
				loginToCRPlatform();
				mGetTokenTimes++;
			} else {
				Toast.makeText(MyApplication.getInstance(), result.mCmmRetDesc, Toast.LENGTH_SHORT).show();
				BizCordovaActivity.this.finish();
			}
		} else {
			BizCordovaActivity.this.finish();
		}
	}

	/**
	 * The wait dialog is tagged with the request's type id so that its timeout reaches onTimeout
	 * with that id; onTimeout and onVolleyResponse act only on 313.
	 */
	private void loginToCRPlatform() {
		LoginPlatformRequest request = new LoginPlatformRequest(mPhoneNumber, mChargeType);
		VolleyRequests.createRequest(request, this).execute();
		this.showWaitDialog(request.getWaitMessageId());
		mWaitDialog.setRequestTypeId(request.getRequestTypeId());
	}

	/**
	 * A null result, which includes the empty-token case, shows the generic network-timeout text;
	 * otherwise the server's description is shown. Either way the activity finishes.
	 */
	private void onLoginCRPlatformFailed(boolean isError, LoginPlatformResult result) {
		if (result != null) {
			Toast.makeText(MyApplication.getInstance(), result.getReturnDesc(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MyApplication.getInstance(), R.string.network_timeout, Toast.LENGTH_SHORT).show();
		}
		this.finish();
	}

	/**
	 * Reached only after requestSuccess(); an empty token still counts as a failure.
	 */
	private void onLoginCRPlatformSuccess(LoginPlatformResult result) {
		// 验证失败，给出提示并退出
		if (TextUtils.isEmpty(result.mPlatformToken)) {
			onLoginCRPlatformFailed(false, null);
		} else {
			mToken = result.mPlatformToken;
			if (!mHasLoadedH5) {
				startLoadH5();
			} else {
				startOpenBizByJS();
			}
		}
	}

	private void startLoadH5() {
		String url = "https://h5.example/app";
		loadUrl(url);
		if (TextUtil.isNotBlank(url) && url.contains("webtype=cdv")) {
			((CordovaWebViewImpl) appView).setKeyBackFinish(false);
		}
	}

	/**
	 * Builds a javascript: URL that calls KuYin.ine.orderBizAndRing with eight quoted string
	 * arguments; a null field becomes the text 'null'. Does nothing when the web view is absent.
	 */
	private void startOpenBizByJS() {
		if (appView != null) {
			String token = toJsString(mToken);
			String url = "javascript:KuYin.ine.orderBizAndRing(" + toJsString(mPhoneNumber) + "," + token + ","
					+ toJsString(String.valueOf(AppConstants.APP_CODE)) + "," + toJsString(mChargeID) + ","
					+ toJsString(mChargeCode) + "," + toJsString(RING_NO) + ","
					+ toJsString(String.valueOf(mBizCode)) + "," + toJsString(mChargeType) + ")";
			// 日志中不输出 token
			String logUrl = TextUtils.isEmpty(mToken) ? url : url.replace(token, "'***'");
			// The escaped token is swapped for '***' in the logged URL. An empty token is left
			// alone because its escaped form '' would also match any other empty argument.
			LogUtil.log(TAG, "OpenBizByJS url: " + logUrl);
			appView.loadUrl(url);
		}
	}

	private static final String RING_NO = "ringNo";

	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-'
					|| c == '.') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// A Java char is at most FFFF, so hex has 1 to 4 digits and this loop pads it to
				// exactly four.
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Only a dialog that is showing is dismissed and cleared; a hidden one keeps its reference
	 * until showWaitDialog replaces it.
	 */
	protected void dismissWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * Runs when the user cancels the login wait dialog: reports event 313 and abandons the whole
	 * flow.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		EventReporter.report(Integer.valueOf(313));
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user agent has to be in preferences before init() builds the web view, so that the
		// page's requests carry it.
		preferences.set("AppendUserAgent", getString(R.string.h5_useragent) + " appcode:"
				+ SdkInfo.getInstance().getAppKey() + " kyversion:" + SdkInfo.getInstance().getVersion());
		// init() creates appView only when the superclass has not; if it is still null afterwards,
		// the screen cannot work and finishes.
		if (super.appView == null) {
			preferences.set("BackgroundColor", Color.parseColor("#00000000"));
			init();
		}

		if (super.appView == null) {
			this.finish();
		} else {
			setContentView(appView.getView());

			// The handler has to exist before any page loads, because onJsPageLoaded posts through
			// it.
			mHandler = new MyHandler(this);
			Intent intent = this.getIntent();
			mPhoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
			mChargeID = intent.getStringExtra(EXTRA_CHARGE_ID);
			mChargeCode = intent.getStringExtra(EXTRA_CHARGE_CODE);
			mChargeType = intent.getStringExtra(EXTRA_CHARGE_TYPE);
			mToken = MyApplication.getInstance().getPreference(mPhoneNumber);
			mBizCode = intent.getIntExtra(EXTRA_BIZ_CODE, 0);
			// A missing or non-positive biz code ends the screen before any network or page work
			// starts.
			if (mBizCode <= 0) {
				this.finish();
			} else {
				if (!TextUtils.isEmpty(mToken)) {
					startLoadH5();
				} else {
					loginToCRPlatform();
				}
			}
		}
	}

	/**
	 * Only the tip dialog registers this listener; its dismissal reports an interrupted order as
	 * RESULT_OK with the interrupt extra.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Intent intent = new Intent();
		intent.putExtra("extra_params_open_biz_result", "open_biz_result_interrupt");
		setResult(Activity.RESULT_OK, intent);
		BizCordovaActivity.this.finish();
	}

	/**
	 * Marks the H5 page as loaded and starts the JS order call.
	 */
	public void onJsPageLoaded() {
		// Read by onLoginCRPlatformSuccess to choose between loading the page and calling it.
		mHasLoadedH5 = true;
		mHandler.sendEmptyMessage(MSG_LOAD_JS_METHOD);
	}

	/**
	 * Hands the open-biz result over to the main thread.
	 */
	public void onOpenBizResult(OpenBizResult result) {
		// The result travels as msg.obj, so handBizResult runs on the handler's thread whichever
		// thread calls this.
		mHandler.obtainMessage(MSG_ON_BIZ_RESULT, result).sendToTarget();
	}

	/**
	 * Only login id 313 is handled: a timed-out login shows the timeout text and finishes.
	 */
	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
		switch (requestCode) {
		case 313:
			Toast.makeText(MyApplication.getInstance(), R.string.network_timeout, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestType, boolean timeout) {
		switch (requestType) {
		case 313:
			dismissWaitDialog();
			if (!timeout && result != null && result.requestSuccess()) {
				onLoginCRPlatformSuccess((LoginPlatformResult) result);
			} else {
				onLoginCRPlatformFailed(timeout, (LoginPlatformResult) result);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any showing wait dialog. After 30000 ms the dialog calls onTimeout; cancelling it
	 * calls onCancel, which finishes the activity.
	 */
	protected void showWaitDialog(int msgResId) {
		this.dismissWaitDialog();
		mWaitDialog = new LoadingDialog(this);
		mWaitDialog.setMessageRes(msgResId);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setTimeout(30000);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setWaitDialogListener(this);
		mWaitDialog.show();
	}
}
