/*
 * Sends an account-binding request and, on success, applies the returned login data to the shared
 * config as a login would. startBind stores the context and password, sends the request with this
 * object as HTTP listener, then reports onBindStart. Both HTTP callbacks post to the UI thread
 * through the context, which must be an Activity. Each ends in one listener outcome: failure with
 * the result, error with a toast, or success. On success the config is saved, a broadcast_login
 * broadcast is sent and KuRingManagerService.onLogin runs.
 */
package com.iflytek.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.bindaccount.BindAccountRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;

import java.io.IOException;

public class BindAccountHelper implements HttpRequestListener {
	public interface BindAccountListener {
		public void onBindStart();

		public void onBindSuccess(final LoginResult loginRet,
				final String password);

		public void onBindError();

		public void onBindFailure(final LoginResult loginRet,
				final String password);
	}

	private RequestHandle request = null;
	private Context context;
	private BindAccountListener listener;
	private String password;

	/**
	 * Sets auto-login, copies business, account and free-tip info into the config and saves it; a
	 * failed save is only printed, and the callback, broadcast and service call still follow.
	 */
	private void onLoginSuccess(final LoginResult loginRet) {
		ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
		config.setAutoLogin(true);
		config.setUserBussnessInfo(loginRet.getUserBussnessInfo());
		config.setAccountInfo(loginRet.getAccountInfo());
		config.setFreeTips(loginRet.getFreeTips());
		AppConfigManager.getInstance().setDebugMode(true);

		try {
			ConfigInfo.save(context, config);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// bind success
		if (listener != null) {
			listener.onBindSuccess(loginRet, password);
		}

		Intent loginIntent = new Intent("broadcast_login");
		context.sendBroadcast(loginIntent);
		KuRingManagerService.onLogin(context);
	}

	public void startBind(Context context, String account, String uid,
			String password, String sid, String appCode, String netTag, String apn,
			BindAccountListener listener) {
		// A null account, password, sid or uid returns silently: no request is sent and no
		// listener method is called.
		if (account == null || password == null || sid == null || uid == null)
			return;

		// The password is kept only to hand back to the listener on success or failure.
		this.password = password;
		this.context = context;
		BindAccountRequest bindRequest = new BindAccountRequest(account, uid,
				password, sid, appCode, netTag, apn, context.getString(R.string.support_free_use));

		request = HttpRequestSender.send(bindRequest, this,
				bindRequest.buildContent(), context);
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onBindStart();
		}
	}

	/**
	 * A failed result is passed on cast to LoginResult; a null result counts as a network error,
	 * the same as onHttpRequestError.
	 */
	@Override
	public void onHttpRequestCompleted(final BaseResult result, int resultCode) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					if (!result.requestSuccess()) {
						if (listener != null) {
							listener.onBindFailure((LoginResult) result,
									password);
						}
					} else {
						onLoginSuccess((LoginResult) result);
					}
				} else {
					if (listener != null) {
						listener.onBindError();
					}
					Toast.makeText(context, R.string.network_exception_retry_later,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onHttpRequestError(int resultCode, int subCode,
			String requestBody) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBindError();
				}
				Toast.makeText(context, R.string.network_exception_retry_later,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
