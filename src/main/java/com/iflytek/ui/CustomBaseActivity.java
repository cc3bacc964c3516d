/*
 * Base activity that gives subclasses a common title bar with a back button and a right button,
 * plus a content area their layouts are added into. It owns one wait dialog, which waits while the
 * activity is paused and is shown on resume. It also holds one pendingRequest, which is cancelled
 * when the dialog is cancelled or times out. HTTP callbacks are moved onto the UI thread: failures
 * dismiss the dialog and show a toast, and successes reach onRequestSucceeded, which subclasses
 * override.
 */
package com.iflytek.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.ThemeHelper;

public class CustomBaseActivity extends AnimationActivity implements DialogInterface.OnCancelListener,
		LoadingDialog.WaitDialogListener, HttpRequestListener {

	private RelativeLayout contentLayout = null;

	private LayoutInflater layoutInflater = null;

	private ImageView backButton;
	protected TextView titleView = null;

	private TextView rightButton;

	/**
	 * True between onResume and onPause. It starts true, so a dialog requested during onCreate is
	 * shown at once.
	 */
	private boolean resumed = true;

	/**
	 * Set when a dialog was built while paused, so that onResume shows it.
	 */
	private boolean pendingDialog = false;

	/**
	 * Request tied to the wait dialog; it is assigned outside this class, and cancelling or timing
	 * out the dialog cancels and clears it.
	 */
	protected RequestHandle pendingRequest = null;

	private LoadingDialog waitDialog = null;

	protected void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Needs onCreate to have run first, because contentLayout and layoutInflater are set there.
	 */
	protected void setContentLayoutRes(int contentLayoutRes) {
		addContentView(layoutInflater.inflate(contentLayoutRes, null));
	}

	/**
	 * Does nothing while a dialog is already showing, so a second call keeps the first message. A
	 * new dialog is always marked pending and is shown at once only when resumed; otherwise
	 * onResume shows it.
	 */
	protected void showWaitDialog(int message, boolean cancelable) {

		if (waitDialog == null || (waitDialog != null && !waitDialog.isShowing())) {
			pendingDialog = true;
			waitDialog = new LoadingDialog(this, message);
			waitDialog.setCancelable(cancelable);
			waitDialog.setOnCancelListener(this);
			waitDialog.setWaitDialogListener(this);
			if (resumed) {
				waitDialog.show();
				pendingDialog = false;
			}
		}

	}

	protected void addContentView(View view) {
		contentLayout.addView(view);
	}

	/**
	 * Hook for successful responses, always called on the UI thread. The wait dialog is not
	 * dismissed before it, so overrides must close it themselves.
	 */
	protected void onRequestSucceeded(BaseResult response, int requestId) {
		// Do nothing
	}

	protected void cancelPendingRequest() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}

	public void setRightButtonVisibility(int visiblity) {
		rightButton.setVisibility(visiblity);
	}

	protected void setTitleText(String title) {

		titleView.setText(title);
	}

	public void closeActivity() {
			finish();
	}

	public void onRightButtonClick() {
	}

	/**
	 * Resets the configuration to defaults on every call and applies it to the shared Resources.
	 * For example, text scaled by the system font size setting comes back at scale 1.0.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		res.updateConfiguration(configuration, res.getDisplayMetrics());
		return res;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelPendingRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		ThemeHelper.apply(this);
		// The theme is applied before any view is inflated, and the base layout is set before
		// super.onCreate, so contentLayout and the title views are ready once a subclass's
		// super.onCreate returns.
		setContentView(R.layout.menuact_baselayout);
		contentLayout = (RelativeLayout) findViewById(R.id.menuact_content);
		layoutInflater = LayoutInflater.from(this);
		titleView = (TextView) this.findViewById(R.id.menu_act_title);
		
		backButton = (ImageView)this.findViewById(R.id.title_goback);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeActivity();	
			}
		});//添加监听

		super.onCreate(savedInstanceState);
		rightButton = (TextView) this.findViewById(R.id.right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});

	}

	@Override
	public void onHttpRequestCompleted(final BaseResult response, final int requestId) {
		if (response == null) {
			dismissWaitDialog();
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					toast(R.string.network_exception_retry_later);
				}
			});
			return;
		}

		if (!response.requestSuccess()) {
			dismissWaitDialog();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (requestId > 0) {
						toast(response.getReturnDesc());
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestSucceeded(response, requestId);
				}
			});
		}
	}

	@Override
	public void onHttpRequestError(int requestId, int responseCode, String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				toast(R.string.network_exception_retry_later);
			}
		});
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so dialogs requested from this point on wait for onResume.
		resumed = false;
		super.onPause();
		ActivityTracker.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		// Set before super.onResume, so a pending dialog appears as the screen comes back.
		resumed = true;
		if (pendingDialog && waitDialog != null)
			waitDialog.show();
		super.onResume();
		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestId) {
		// Cancelling the dialog also runs onCancel, which cancels pendingRequest. The timeout
		// toast is shown whichever dialog timed out.
		if (dialog != null) {
			dialog.cancel();
		}

		if (waitDialog == dialog) {
			if (pendingRequest != null) {
				pendingRequest.cancel();
				pendingRequest = null;
			}
		}

		toast(R.string.network_timeout);
	}
}
