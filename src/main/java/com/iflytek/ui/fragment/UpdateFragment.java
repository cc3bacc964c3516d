/*
 * Offers two update actions. One shows a non-cancelable promotional dialog for the full version,
 * built from the current check-update app import, and logs event 440. The other runs a version
 * check through UpdateChecker with silent mode off. When a forced update is cancelled, the handler
 * marks the tab flag and finishes the host activity.
 */
package com.iflytek.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.upgrade.UpdateChecker;

public  class UpdateFragment extends BaseFragment implements OnClickListener{

	private View mUpdateComplete; // 升级完整版
	private View mUpdateNew; // 检查升级
	private AppPromoDialog mConductDlg; // 升级弹窗

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.conduct_update_layout, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		mUpdateComplete = view.findViewById(R.id.conduct_update);
		mUpdateNew = view.findViewById(R.id.update_self);
		mUpdateComplete.setOnClickListener(this);
		mUpdateNew.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 升级到完整版
		case R.id.conduct_update:
			// The import of the check-update type supplies both the dialog's content and its pop
			// style.
			AppImport appImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_CHECK_UPDATE);
			showConductDialog(appImport);	
			break;
		// 检查更新
		case R.id.update_self:
			checkUpdate();	
			break;
		default:
			break;
		}
	}
	// 升级到完整版的弹窗
	private void showConductDialog(AppImport appImport) {
		if (mConductDlg != null) {
			mConductDlg = null;
		}

		int mPopStyle = appImport.getPopWindowStyle();
		// Pop style 3 uses the fullscreen dialog theme; any other value, such as 1, is passed to
		// the style-taking constructor.
		if (mPopStyle != 3) {
			mConductDlg = new AppPromoDialog(mActivity, appImport,
					mPopStyle);
		} else {
			mConductDlg = new AppPromoDialog(mActivity,
					R.style.Dialog_Fullscreen, appImport);
		}
		// Not cancelable, so the back key or an outside tap cannot dismiss it.
		mConductDlg.setCancelable(false);
		mConductDlg.setPageName("我的|检查更新|升级到完整版本");
		mConductDlg.show();
		// The event is logged only after the dialog has been shown.
		analyseEvt("440");
	}
	// 升级到完整版的日志
	private void analyseEvt(String evtId) {
		ActionLogger.getInstance().logEvent("我的|检查更新|升级到完整版本", null,
				"我的|检查更新|升级到完整版本", null, null, null, evtId, 0, null);
	}
	// 检查更新
	private void checkUpdate() {
		// Built from the apk name resource, the update version from the app config, the value 3
		// and a page label.
		final UpdateChecker update = new UpdateChecker(mActivity, getString(R.string.apk_name), AppConfigManager.getInstance().getConfigInfo().getUpdateVersion(), 3, "检查更新");
		update.setEnabled(false);
		update.checkVersion();
		update.setHandler(new UpdateChecker.UpdateHandler() {
			@Override
			public void onCancelUpdate() {
				// Only a forced update ends the activity; cancelling an optional update leaves
				// everything as it was.
				if (update.isForceUpdate()) {
					HomeTabFragmentActivity.tabLaunchedFlag = true;
					mActivity.finish();
				}
			}

			@Override
			public void onDownloadFailEvent() {

			}

			@Override
			public void onInstallApk() {

			}
			
			@Override
			public void onClickUnRemind() {
				super.onClickUnRemind();
			}
		});
	}

	
}
