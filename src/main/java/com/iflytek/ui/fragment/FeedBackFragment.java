/*
 * Runs the feedback screen: a content box, a contact box, a commit button and an optional survey
 * link taken from the feedback config. Commit builds a UserAdviceRequest from the two boxes and
 * sends it through HttpRequestSender with this fragment as listener, and a loading dialog stays up
 * until one of the two HTTP callbacks dismisses it. On success the activity closes; on failure the
 * server description or a network toast is shown and the screen stays open. The request handle is
 * kept so onDestroy can cancel a pending submit, and the ad callbacks toggle the ad container and
 * the status fields.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.useradvice.UserAdviceRequest;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.WebViewActivity;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.MaxLengthInputFilter;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.UrlOpener;
import com.iflytek.utility.ViewAnimator;

/****************************************** 意见反馈界面 ****************************************/
public class FeedBackFragment extends BaseFragment implements
		android.view.View.OnClickListener, AdListener, HttpRequestListener {

	private ImageView mGobackIV = null;
	private LoadingDialog mWaitDlg = null;
	private EditText mAddressText = null;
	private EditText mFeedContent = null;

	private View mCommit = null;
	protected TextView mTitleTv = null;

	/** 请求句柄 */
	private RequestHandle mRequestHandler = null;

	/**
	 * Handed to MaxLengthInputFilter as the content box's filter regex, with strict mode off; how
	 * matching text is treated is decided inside that filter.
	 */
	private static final String WORKNAME_REGX = "[^[\\u4E00-\\u9FA5][a-zA-Z0-9][\\-]"
			+ "._。？！，,.?!:;+-~@#%*&、：；‘’“”\"\"''()（）<>《》]|[\\\\]|[\\/]";

	private HomeAdManager homeAdManager;
	/**
	 * Set true by onADLoadSuccess and false by onADClose and closeHomeAD, always together with
	 * loadHomeADStatus.
	 */
	private boolean isShowHomeAD;

	private ViewGroup mAdView;
	// 2=显示成功;3=显示失败
	private int loadHomeADStatus = -1;
	private TextView mSurveyTv;
	private String mSurveyTitle = "";
	private String mSurveyUrl = "";
	private QueryConfigsResult.FeedBackConfig mFeedBackConfig;

	private void loadHomeAd() {
	}

	/**
	 * The field is nulled after dismissing, so a repeated call does nothing and the next
	 * showWaitDlg builds a fresh dialog.
	 */
	protected void dismissWaitDlg() {
		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
			mWaitDlg = null;
		}
	}

	/**
	 * Only the content is required: blank or whitespace-only content just shakes the box and sends
	 * nothing, while an empty contact is sent as it is. The subject is always empty and the type
	 * "0", and the handle is stored so cancelRequest can abort it.
	 */
	private void commit() {
		String address = mAddressText.getText().toString();
		String content = mFeedContent.getText().toString();
		UserAdviceRequest request = new UserAdviceRequest();
		if (!content.trim().equals("")) {
			request.setSubject("");
			request.setType("0");
			request.setContent(content);
			request.setContact(address);
			mRequestHandler = HttpRequestSender.send(request, this, request.getRequestTypeId(),
					mActivity);
			showWaitDlg();
		} else if (content.trim().equals(""))
			ViewAnimator.shakeView(mFeedContent);
	}

	/**
	 * Opens the survey URL in the in-app WebViewActivity when the feedback config asks for it,
	 * else through UrlOpener. The survey text shows only when the config has a survey.
	 */
	private void gotoSurvey() {
		if (mFeedBackConfig.isOpenInnerWeb()) {
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("url", mSurveyUrl);
			mActivity.startActivity(intent);
		} else {
			UrlOpener.openUrl(mActivity, mSurveyUrl);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mCommit) {
			commit();
		} else if (view == mSurveyTv) {
			gotoSurvey();
		}
	}

	@Override
	public void onHttpRequestError(final int requestTypeId, int errorCode,
			String errorMsg) {
		// Dismissing the dialog and the toast are posted to the UI thread; the activity stays open
		// so the user can commit again.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissWaitDlg();
				toast(R.string.network_exception_retry_later);
			}
		});
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult result,
			final int requestTypeId) {
		dismissWaitDlg();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any successful result closes the activity, but only type 107 gets the success
				// toast; a result that reports neither success nor failure leaves the screen as it
				// is.
				if (result.requestSuccess()) {
					// 107: 意见反馈提交请求
					if (requestTypeId == 107) {
						toast(R.string.commitsuccess);
					}

					mActivity.finish();

				} else if (result.requestFailed()) {
					toast(result.getReturnDesc());
				}
			}
		});
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root gets no layout params from a container.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.feedback,
				null);

		mAdView = (ViewGroup) view.findViewById(R.id.ad_layout);
		// Setting Title
		mTitleTv = (TextView) view.findViewById(R.id.menu_act_title);
		mTitleTv.setText(R.string.feedback);

		mGobackIV = (ImageView) view.findViewById(R.id.title_goback);
		mGobackIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		mAddressText = (EditText) view.findViewById(R.id.editfeedbackaddress);

		mFeedContent = (EditText) view.findViewById(R.id.editfeedbackcontent);

		// 提示文字
		String hint = String.format(getString(R.string.feedback_edit_hint),
				getString(R.string.open_kuyin_server_weixin));
		mFeedContent.setHint(hint);

		// May be null; the contact box is prefilled with the caller only when a config exists and
		// reports a login.
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

		// Maximum length is set to 100 and strict mode is off for the content box.
		MaxLengthInputFilter filter = new MaxLengthInputFilter(mActivity);
		filter.setMaxLength(100);
		filter.setFilterRegex(WORKNAME_REGX);
		filter.setStrict(false);
		// Focusing the content box here, together with showSoftInput below, brings the keyboard up
		// on it.
		mFeedContent.requestFocus();
		mFeedContent.setFilters(new InputFilter[] { filter });

		mCommit = view.findViewById(R.id.feedbackcommit);
		mCommit.setOnClickListener(this);

		if (configInfo != null && configInfo.isLogin())
			mAddressText.setText(configInfo.getCaller());

		ActivityUtils.showSoftInput(mActivity);


		mSurveyTv = (TextView) view.findViewById(R.id.survey);
		mSurveyTv.setOnClickListener(this);
		// getConfigsResult() is used without a null check, so it must exist here. The survey link
		// is shown only when the feedback config has a non-blank URL; its title and URL are copied
		// into the fields gotoSurvey reads.
		mFeedBackConfig = MyApplication.getInstance().getConfigsResult().mFeedBackConfig;
		if (mFeedBackConfig != null && TextUtil.isNotBlank(mFeedBackConfig.mUrl)) {
			mSurveyTitle = mFeedBackConfig.mTitle;
			mSurveyUrl = mFeedBackConfig.mUrl;
			mSurveyTv.setText(mSurveyTitle);
			mSurveyTv.setVisibility(View.VISIBLE);
		}

		loadHomeAd();

		return view;
	}

	protected void showWaitDlg() {
		showWaitDlg(true);
	}

	protected void showWaitDlg(boolean cancelable) {
		showWaitDlg(0, cancelable);
	}

	/**
	 * A new LoadingDialog is built only when none exists or the old one is no longer showing;
	 * otherwise the current one is shown again. The no-argument overload passes dialog type 0 and
	 * cancelable true, and this fragment is both the cancel listener and the wait listener.
	 */
	protected void showWaitDlg(int dialogType, boolean cancelable) {
		if (mWaitDlg == null
				|| (mWaitDlg != null && !mWaitDlg.isShowing())) {
			mWaitDlg = new LoadingDialog(mActivity, dialogType);
			mWaitDlg.setCancelable(cancelable);
			mWaitDlg.setOnCancelListener(this);
			mWaitDlg.setWaitDialogListener(this);
		}
		mWaitDlg.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any pending submit is cancelled when the fragment is destroyed.
		cancelRequest();
	}

	private void cancelRequest() {
		if (mRequestHandler != null) {
			mRequestHandler.cancel();
			mRequestHandler = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page-tracking span that onResume starts.
		flowerCollectorPageEnd();
	}

	@Override
	public void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}

	/**
	 * The ad container is shown and the status becomes 2 only on load success; a failure sets 3
	 * and leaves visibility unchanged.
	 */
	@Override
	public void onADLoadSuccess(View view) {
		mAdView.setVisibility(View.VISIBLE);
		isShowHomeAD = true;
		loadHomeADStatus = 2;
	}

	@Override
	public void onADLoadFailed(int errorCode, String errorInfo) {
		loadHomeADStatus = 3;
	}

	@Override
	public void onADClose() {
		// Hides the container and resets the status to -1, the same end state closeHomeAD leaves.
		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;

	}

	/**
	 * Asks the manager, if any, to close the ad with the "004" codes, then hides the container and
	 * resets the flags even when no manager exists.
	 */
	private void closeHomeAD() {
		if (homeAdManager != null) {
			homeAdManager.closeAd("004", "004");
		}

		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}

}
