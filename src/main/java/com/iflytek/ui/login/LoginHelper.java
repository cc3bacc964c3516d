/*
 * Sends a login request and turns its outcome into LoginListener calls on the UI thread. login
 * stores the context, account and password, sends the request through the inner httpCallback, then
 * reports onLoginStart. setAutoLogin affects only requests built after it is called. On success
 * the config stores the account data and password and hands the H5 token and expiry to
 * GnPushHelper. Then the config is saved and the listener, a broadcast_login broadcast and
 * KuRingManagerService.onLogin follow. cancel aborts the request and drops the listener.
 */
package com.iflytek.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.control.gnpush.GnPushHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginRequest;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;

import java.io.IOException;

public class LoginHelper {
	public interface LoginListener {
		public void onLoginStart();

		public void onLoginFailed(final LoginResult loginRet);

		public void onLoginSuccess(final LoginResult loginRet,
				final String account);

		public void onLoginError();
	}

	private RequestHandle request = null;
	private Context context;
	private LoginListener listener;
	private String account;
	private String password;
	/**
	 * One listener shared by every login call; it posts results to the UI thread by casting the
	 * context to Activity.
	 */
	private HttpRequestListener httpCallback = new HttpRequestListener() {
		@Override
		public void onHttpRequestCompleted(final BaseResult result,
				int resultCode) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result != null) {
						if (!result.requestSuccess()) {
							if (listener != null) {
								listener.onLoginFailed((LoginResult) result);
							}
						} else {
							onLoginSuccessConfig((LoginResult) result);
						}
					} else {
						if (listener != null) {
							listener.onLoginError();
						}
						Toast.makeText(context, R.string.network_exception_retry_later,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// Posts nothing when no context has been set.
		@Override
		public void onHttpRequestError(int resultCode, int subCode,
				String requestBody) {
			if (context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onLoginError();
						}
						Toast.makeText(context, R.string.network_exception_retry_later,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	private boolean autoLogin = false;

	// 登录成功修改config信息
	private void onLoginSuccessConfig(final LoginResult loginRet) {
		ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
		config.setAutoLogin(true);
		config.setUserBussnessInfo(loginRet.getUserBussnessInfo());
		config.setAccountInfo(loginRet.getAccountInfo());
		GnPushHelper.setH5Token(context, config.getAccountInfo().mH5Token);
		GnPushHelper.setExpireTime(context, config.getAccountInfo().mExpireTime);
		config.setFreeTips(loginRet.getFreeTips());

		config.setLoginPwd(password);
		AppConfigManager.getInstance().setDebugMode(true);

		try {
			ConfigInfo.save(context, config);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// login success
		if (listener != null) {
			listener.onLoginSuccess(loginRet, account);
		}

		Intent loginIntent = new Intent("broadcast_login");
		context.sendBroadcast(loginIntent);
		KuRingManagerService.onLogin(context);
	}

	/**
	 * A result already posted still runs after cancel and finds a null listener, but a successful
	 * one still updates and saves the config.
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
		}
		listener = null;
	}

	public void login(Context context, String account, String uid, String sid,
			String appCode, String password, LoginListener listener) {
		this.context = context;
		this.account = account;
		// autoLogin is read only here, when the request is built.
		LoginRequest loginRequest = new LoginRequest(autoLogin);
		loginRequest.setUid(uid);
		loginRequest.setAccount(account);
		loginRequest.setSid(sid);
		loginRequest.setAppCode(appCode);
		loginRequest.setFreeUseTip(
				context.getString(R.string.support_free_use));
		this.password = password;
		loginRequest.setPassword(password);

		request = HttpRequestSender.send(loginRequest, httpCallback,
				loginRequest.buildContent(), context);
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onLoginStart();
		}
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
