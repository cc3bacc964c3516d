/*
 * Answers both SdkInfo provider interfaces from three sources. App and protocol identity come from
 * constants and resources, session and account fields from the shared ConfigInfo of
 * AppConfigManager, and the connection from SystemInfoUtil. Nothing is cached here, so each call
 * reflects the latest login or network change.
 */
package com.iflytek.bli;

import android.content.Context;

import com.iflytek.AppConstants;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.AppConfigManager;

import activity.iflytek.com.commonlib.util.CommonUtil;

/**
 * The protocol fields SdkInfo hands to the request envelopes, read live from the current
 * ConfigInfo (session and account) and the phone (connection).
 */
public class ConfigProtocolInfo implements SdkInfo.ProtocolInfoProvider, SdkInfo.NetworkInfoProvider {

	private final Context mContext;

	public ConfigProtocolInfo(Context context) {
		mContext = context;
	}

	private static ConfigInfo config() {
		// Looked up on every call rather than kept in a field, so a ConfigInfo replaced after
		// login is picked up.
		return AppConfigManager.getInstance().getConfigInfo();
	}

	@Override
	public String getAppCode() {
		// Returns the APP_ID constant.
		return AppConstants.APP_ID;
	}

	@Override
	public String getVersion() {
		// Null when the package lookup fails.
		return CommonUtil.getClientVersion(mContext);
	}

	@Override
	public String getUid() {
		return config().getUid();
	}

	@Override
	public String getSid() {
		return config().getSid();
	}

	@Override
	public String getUserId() {
		return config().getUserId();
	}

	@Override
	public String getCaller() {
		return config().getCaller();
	}

	@Override
	public String getApn() {
		return SystemInfoUtil.getApn(mContext);
	}

	@Override
	public String getProtocolVersion() {
		// Read from string resources, so it follows the build's resource values.
		return mContext.getString(R.string.protocol_version);
	}

	@Override
	public String getNetworkType() {
		return SystemInfoUtil.getNetworkType(mContext);
	}
}
