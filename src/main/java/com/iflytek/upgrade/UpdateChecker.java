/*
 * Runs one upgrade check. checkVersion sends a CheckVersionRequest while a LoadingDialog is shown,
 * and the HTTP callbacks move to the UI thread, close that dialog and hand a successful result to
 * showUpdateDialog. That method stores the result, logs statistics events and builds an
 * UpdateDialog; confirming it starts an UpdateDownloadReceiver download into an APK path under
 * /sdcard. Download start, failure, install and cancel go to an UpdateHandler: the one set through
 * setHandler, or else one chosen from needUpdate, where 1 means normal and 2 means forced, and
 * forced ends the process. autoShow and dialogShown let the dialog be deferred and shown later
 * through resumeDialog.
 */
package com.iflytek.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.AppConstants;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.UpdateDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.update.CheckVersionResult;
import com.iflytek.http.protocol.updateclient.CheckVersionRequest;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.TextUtil;

/**
 * 【升级检查】：进行一次完整的升级检查。
 */
public class UpdateChecker implements DialogInterface.OnCancelListener, LoadingDialog.WaitDialogListener, HttpRequestListener {
	/**
	 * 上下文对象
	 */
	private Context context = null;

	/**
	 * 安装包存放路径
	 */
	@SuppressLint("SdCardPath")
	private String apkPath = "/sdcard/RingDiy.apk";

	/**
	 * 升级检查返回结果
	 */
	private CheckVersionResult updateResult = null;
	
	/**
	 * 升级处理事件
	 */
	private UpdateHandler handler = null;
	
	/**
	 * 升级检查阶段，显示的等待对话框
	 */
	private LoadingDialog loadingDialog = null;
	
	/**
	 * 网络操作句柄
	 */
	private RequestHandle requestHandle = null;
	
	/**
	 * 升级软件，弹出的对话框
	 */
	private UpdateDialog updateDialog = null;
	
	/**
	 * 是否自动显示对话框(可能需要延时显示)
	 */
	private boolean autoShow = true;
	
	/**
	 * 对话框是否已经显示?
	 */
	private boolean dialogShown = false;
	
	
	/**
	 * 是否允许
	 */
	protected boolean enabled = true;

	/**
	 * Used as the first argument of every ActionLogger call and as the start of each event name.
	 */
	private String statPrefix;

	/**
	 * Every hook is an empty no-op, so subclasses override only the events they care about.
	 */
	public static class UpdateHandler {
		public void onClickUnRemind() {
		}

		public void onStartDownload() {
		}

		public void onDownloadFailEvent() {
		}

		public void onInstallApk() {
		}

		public void onCancelUpdate() {
		}
	}
	
	/**
	 * 通知升级控制接口
	 * @param packageName			升级包名称
	 * @param unique				apk名称的唯一标志
	 * @param dialogType 			
	 * @param statPrefix 			统计前缀
	 */
	public UpdateChecker(final Context context, String packageName, String unique, int dialogType, String statPrefix) {
		this.context = context;
		this.dialogType = dialogType;
		// This replaces the default apkPath. The parts are joined with no separator, so
		// packageName "a" and unique "b" give "/sdcard/ab.apk".
		buildApkPath(packageName, unique);
		this.statPrefix = statPrefix;
	}

	/**
	 *构建apk地址 
	 */
	@SuppressLint("SdCardPath")
	private void buildApkPath(String packageName, String unique) {
		apkPath = "/sdcard/" + packageName + unique + ".apk";
	}

	/**
	 * 显示等待对话框
	 */
	private void showLoading() {		
		// A fresh LoadingDialog is made for each check, and this checker listens for its cancel
		// and timeout so the pending request can be cancelled.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setOnCancelListener(this);
		loadingDialog.setWaitDialogListener(this);
		loadingDialog.show();
	}
	
	/**
	 * 关闭等待对话框
	 */
	private void dismissLoading(){
		// Clearing the field means a second call, from another completion path, does nothing.
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * SD卡是否存在
	 * @return
	 */
	private boolean isSdCardMounted() {
		String state = android.os.Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as present; any other state, such as read-only, is handled
		// like a missing card.
		return state.equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// The handler hears onStartDownload before the card check, so it gets this event even when
		// the download then fails at once.
		getHandler().onStartDownload();

		if (isSdCardMounted()) {
			// needUpdate is passed as the version code. showProgress comes from the last
			// showUpdateDialog call: it is true for results that arrive through the HTTP
			// callbacks.
			UpdateDownloadReceiver r = 
					new UpdateDownloadReceiver(context, context.getString(R.string.app_name),
					context.getString(R.string.downloading_apk), NumberUtils.parseInt(updateResult.getNeedUpdate()),
					showProgress);
			r.startDownload(updateResult.getDownloadUrl(), apkPath);
			// The outcomes map as follows: completion calls onInstallApk, failure shows a toast
			// and calls onDownloadFailEvent, and cancellation calls onCancelUpdate.
			r.setListener(new UpdateDownloadReceiver.DownloadCallback() {
				@Override
				public void onComplete() {
					getHandler().onInstallApk();
				}
				@Override
				public void onFailed(String msg) {
					// A null or empty message from the receiver is replaced by a fixed default
					// text.
					if (msg == null || "".equalsIgnoreCase(msg)) {
						msg = "\u5347\u7ea7\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01";
					}				
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					getHandler().onDownloadFailEvent();
				}
				@Override
				public void onCancel2() {
					getHandler().onCancelUpdate();
				}
			});
		} else {
			// A missing card is reported like a failed download, so the forced handler kills the
			// process here as well.
			Toast.makeText(context, "SD\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
			getHandler().onDownloadFailEvent();
		}
	}

	/**
	 * 升级事件
	 */
	public class NormalUpdateHandler extends UpdateHandler {};
	/**
	 * In a forced update every way out ends the app. A failed download kills the process directly,
	 * while the other paths go through exitApp and also stop the service. onStartDownload stays
	 * the inherited no-op.
	 */
	public class ForceUpdateHandler extends UpdateHandler {
		public void onDownloadFailEvent(){
			android.os.Process.killProcess(android.os.Process.myPid());
		};

		public void onClickUnRemind() {
			exitApp();
		};

		public void onInstallApk() {
			exitApp();
		};

		public void onCancelUpdate() {
			exitApp();
		};
	}

	/**
	 * An explicit handler always wins. Otherwise a new handler is built on each call from
	 * needUpdate: "1" gives normal, "2" gives forced, and any other value gives null. This depends
	 * on updateResult, which showUpdateDialog sets before building the dialog.
	 */
	private UpdateHandler getHandler() {
		if (this.handler != null) {
			return this.handler;
		} else {
			switch (NumberUtils.parseInt(updateResult.getNeedUpdate())) {
				case 1:
					return new NormalUpdateHandler();
				case 2:
					return new ForceUpdateHandler();
			}
		}
		return null;
	}

	private void exitApp() {
		// The service is stopped and notifications cleared before the process is killed, because
		// nothing runs after killProcess.
		Intent intent = new Intent(context, KuRingManagerService.class);
		context.stopService(intent);
		MyApplication.getInstance().cancelNotifications();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/* 开始检查版本号更新 */
	public void checkVersion() {
		// Any exception while building or sending the request is swallowed. The loading dialog
		// appears only when send returned a handle, so a failed send shows nothing.
		try {
			CheckVersionRequest request = new CheckVersionRequest(AppConstants.updateUrl);
			requestHandle = HttpRequestSender.send(request, this, request.getParams(), context);
			if (requestHandle != null) {
				showLoading();
			}
		} catch(Exception e) {}
	}
	
	/**
	 * dialogType is passed unchanged to UpdateDialog, and showProgress is set again on each
	 * showUpdateDialog call.
	 */
	private int dialogType = -1;
	private boolean showProgress;
	
	/**
	 * 显示升级版本对话框
	 * @param result		版本返回结果
	 */
	public void showUpdateDialog(CheckVersionResult result, boolean isAuto) {
		// A null result is ignored. needUpdate "0" or a blank download URL only shows the update
		// info as a toast, and updateResult is left unchanged.
		if (result == null)
			return;
		
		if ("0".equalsIgnoreCase(result.getNeedUpdate())) {
			Toast.makeText(context, result.getUpdateInfo(), Toast.LENGTH_SHORT).show();
		} else if (TextUtil.isBlank(result.getDownloadUrl())) {
			Toast.makeText(context, result.getUpdateInfo(), Toast.LENGTH_SHORT).show();
		} else {
			updateResult = result;
			showProgress = !isAuto;
			
			dialogShown = false;

			String title = "\u53d1\u73b0\u65b0\u7248\u672c";
			// The version is appended straight after the fixed title text; for example, version
			// "2.1" gives that text followed by "2.1".
			if (!TextUtil.isBlank(result.getUpdateVersion())) {
				title = title + result.getUpdateVersion();
			}
			
			final String finalSuffix;
			// The suffix depends on whether needUpdate is 2. It is shared by the shown, confirm
			// and cancel event names, so all three events for one dialog group under the same
			// name.
			if (NumberUtils.parseInt(updateResult.getNeedUpdate()) == 2) {
				finalSuffix = "|\u5f3a\u5236\u5347\u7ea7";
			} else {
				finalSuffix = "|\u5efa\u8bae\u5347\u7ea7";
			}
			
			// This event is logged when the dialog is built, even if it is only shown later
			// through resumeDialog.
			ActionLogger.getInstance().logEvent(statPrefix, "", "", "", statPrefix + finalSuffix + "\u8be2\u95ee\u6846", "", "33", 0, null);
			
			updateDialog = new UpdateDialog(context, title, result.getUpdateInfo(),dialogType, new UpdateDialog.UpdateListener() {
				@Override
				public void onConfirm() {
					ActionLogger.getInstance().logEvent(statPrefix, "", "", "", statPrefix + finalSuffix + "\u8be2\u95ee\u6846_\u786e\u5b9a\u5347\u7ea7", "", "501", 0, null);
					startDownload();
				}
				
				@Override
				public void onCancel() {
					ActionLogger.getInstance().logEvent(statPrefix, "", "", "", statPrefix + finalSuffix + "\u8be2\u95ee\u6846_\u53d6\u6d88\u5347\u7ea7", "", "501", 0, null);
					getHandler().onCancelUpdate();
				}
			});
			
			// Back or a touch outside the dialog cancels it through this listener, which is logged
			// and handled the same way as the cancel button.
			updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ActionLogger.getInstance().logEvent(statPrefix, "", "", "", statPrefix + finalSuffix + "\u8be2\u95ee\u6846_\u53d6\u6d88\u5347\u7ea7", "", "501", 0, null);
					getHandler().onCancelUpdate();
				}
			});
			// The dialog is shown immediately only when autoShow is on and the context is an
			// Activity. autoShow is then cleared, so later results from this checker are only
			// built, and dialogShown stays false so resumeDialog can show them.
			if (autoShow && (context instanceof Activity)) {
				LogUtil.log("updatelog", "\u663e\u793a\u5347\u7ea7\u7a97\u53e3");
				updateDialog.show();
				dialogShown = true;
				autoShow = false;
			} else {
				// This switch has only a default case, so nothing happens here.
				switch (NumberUtils.parseInt(updateResult.getNeedUpdate())) {
				default:
					break;
				}
			}
		}
	}

	// 等待对话框取消事件
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog aborts the request, and the handle is kept.
		if (null != requestHandle)
			requestHandle.cancel();
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
		// 超时需要取消网络连接
		if (null != requestHandle) {
			// On timeout the request is cancelled and the handle cleared before the timeout toast
			// is shown.
			requestHandle.cancel();
			requestHandle = null;
		}

		Toast.makeText(context, context.getString(R.string.network_timeout), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult result, final int requestCode) {
		// The result is handled through runOnUiThread, which needs the context to be an Activity;
		// the cast throws for any other Context.
		final Activity activity = (Activity) this.context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				// Request codes 101 and 164 are handled the same way. For any other code the
				// loading dialog is only closed.
				if (requestCode == 101) {
					if (result.requestSuccess()) {
						CheckVersionResult cv = (CheckVersionResult) result;
						showUpdateDialog(cv, false);
					} else {
						Toast.makeText(context, result.getReturnDesc(), Toast.LENGTH_SHORT).show();
					}
				}else if(requestCode == 164){
					if (result.requestSuccess()) {
						CheckVersionResult cv = (CheckVersionResult) result;
						showUpdateDialog(cv, false);
					} else {
						Toast.makeText(context, result.getReturnDesc(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onHttpRequestError(int statusCode, int mode, String result) {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On a network error only the loading dialog is closed and a toast shown; no
				// UpdateHandler event fires.
				dismissLoading();
				Toast.makeText(context, context.getString(R.string.network_exception_retry_later),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A handler set here overrides the choice made from needUpdate in getHandler.
	 */
	public void setHandler(UpdateHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * 设置是否启用
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// The flag is only stored; nothing in this class reads it.
		this.enabled = enabled;
	}

	/**
	 * 设置是否启动时显示对话框
	 * @param autoShow
	 */
	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}
	
	/**
	 * 是否强制升级
	 * @return
	 */
	public boolean isForceUpdate(){
		// This returns false until showUpdateDialog has stored a result with a download URL.
		return updateResult != null && 
				NumberUtils.parseInt(updateResult.getNeedUpdate()) == 2;
	}

	/**
	 * 恢复对话框
	 */
	public void resumeDialog() {
		// The built dialog is shown at most once here, and the call does nothing before
		// showUpdateDialog has created one.
		if (!dialogShown && updateDialog != null) {
			updateDialog.show();
			dialogShown = true;
		}
	}
}
