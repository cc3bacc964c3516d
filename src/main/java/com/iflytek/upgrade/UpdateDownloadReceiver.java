/*
 * Drives the upgrade download. startDownload rewrites the URL host and asks KuRingManagerService
 * to download it. When showProgress is set, it also shows a DownloadProgressDialog, and the
 * constructor registers this receiver for the service's broadcasts. onReceive feeds progress into
 * the dialog and turns complete, cancel, failed and SD card broadcasts into DownloadCallback calls
 * after closing any open dialogs. Back on the progress dialog opens a confirmation whose OK
 * cancels the download. The stopped flag means the service is told to stop at most once per
 * receiver.
 */
package com.iflytek.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.LogUtil;

public class UpdateDownloadReceiver extends BroadcastReceiver implements DownloadProgressDialog.CancelListener {
	/**
	 * 进度对话框
	 */
	private DownloadProgressDialog progressDialog = null;
	
	/**
	 * 上下文对象
	 */
	private Context context = null;
	
	/**
	 * 成功失败回调监听
	 */
	private DownloadCallback listener = null;
	
	private AskDialog2 confirmDialog;

	public UpdateDownloadReceiver(Context context, String title, String description,
			int newVersionCode, boolean showProgress) {
		this.showProgress = showProgress;
		this.context = context;
		// The receiver is registered only when progress is shown. Without it no broadcast reaches
		// onReceive, and no DownloadCallback fires from a broadcast.
		if (this.showProgress) {
			// 显示自定义的对话框
			progressDialog = new DownloadProgressDialog(context, context
					.getString(R.string.app_name), "\u6b63\u5728\u4e0b\u8f7d\u5b89\u88c5\u5305...");
			// Because the dialog is not cancelable, Back does not close it directly; the key is
			// routed to onBackPressed through the CancelListener.
			progressDialog.setCancelable(false);
			progressDialog.setCancelListener(this);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stopDownloadService();
					if (listener != null) {
						listener.onCancel2();
					}
				}
			});
			// Every dismissal unregisters this receiver and stops the service. onReceive dismisses
			// the dialog before calling the listener, so those paths unregister here too.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UpdateDownloadReceiver.this.context
							.unregisterReceiver(UpdateDownloadReceiver.this);
					stopDownloadService();
				}
			});

			IntentFilter filters = new IntentFilter("com.iflytek.somusic.updatedownloadprogress");
			filters.addAction("com.iflytek.somusicbeta.downloadcomplete");
			filters.addAction("com.iflytek.somusicbeta.downloadcancel");
			filters.addAction("com.iflytek.somusicbeta.downloadfailed");
			filters.addAction("sdcardError");
			filters.addAction("sdcardfull");
			context.registerReceiver(this, filters);
		}
		stopped = false;
	}

	
	private boolean stopped = false;
	public void stopDownloadService() {
		// The flag is never cleared after the constructor, so stopUpdateDownload is sent at most
		// once however many paths call this.
		if (!stopped) {
			KuRingManagerService.stopUpdateDownload(context);
			stopped = true;
		}
	}
	
	/**
	 * 设置成功失败回调监听
	 * @param listener
	 */
	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * 是否显示进度条
	 */
	private boolean showProgress = true;
	
	/**
	 * 开始下载
	 * @param address		下载地址
	 * @param path			下载路径
	 */
	public void startDownload(  String address, String path) {
		// The dialog is shown even when the address is null; in that case only a log line is
		// written and no download starts.
		if (showProgress) {
			progressDialog.show();
		}
		if (address == null) {
			LogUtil.log("updatelog", "\u8f6f\u4ef6\u66f4\u65b0\u7684\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a");
		} else {
			LogUtil.log("kuyin", "\u66f4\u65b0\u8f6f\u4ef6\u4e0b\u8f7d\u5730\u5740\uff1a" + address);
			// The host is rewritten by FreeFlowHelper before the service receives the URL.
			address = FreeFlowHelper.replaceHost(context, address);
			KuRingManagerService.startUpdateDownload(context, address);
		}
	}
	
	@Override
	public void onBackPressed() {
		// A new confirmation is built on each Back press and kept in a field so onReceive can
		// close it when the download ends first.
		confirmDialog = new AskDialog2(context, context.getString(R.string.app_name),"\u662f\u5426\u53d6\u6d88",true);
		confirmDialog.setActionListener(new AskDialog2.DialogActionListener() {
			
			@Override
			public void onClickOk() {
				// Dismissing the progress dialog already stops the service through its dismiss
				// listener, so the later stopDownloadService call does nothing on that path.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(listener != null) {
					listener.onCancel2();
				}
				stopDownloadService();
			}
			
			@Override
			public void onClickCancel() {
			}
		});
		confirmDialog.show();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取action
		String action = intent.getAction();
		// 更新进度
		if (action.equalsIgnoreCase("com.iflytek.somusic.updatedownloadprogress")) {
			if (progressDialog != null) {
				// If the broadcast carries no progress extra, the value defaults to 0.
				int percent = intent.getIntExtra("progress", 0);
				progressDialog.setProgress(percent);
			}
		// 下载完成
		} else if (action.equalsIgnoreCase("com.iflytek.somusicbeta.downloadcomplete")) {
			// On completion the service is stopped after the listener runs, while the cancel and
			// failure branches stop it first. Dialogs other than the confirmation are closed only
			// when a listener is set.
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			if(listener != null){
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				listener.onComplete();
			}
			stopDownloadService();
		// 下载取消
		} else if (action.equalsIgnoreCase("com.iflytek.somusicbeta.downloadcancel")) {
			stopDownloadService();
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			if(listener != null){
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				listener.onCancel2();
			}
		// 下载失败
		} else if (action.equalsIgnoreCase("com.iflytek.somusicbeta.downloadfailed")) {
			stopDownloadService();
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			if(listener != null){
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Here null is passed, so the caller substitutes its default message. The
				// full-storage branch passes its own fixed text instead.
				listener.onFailed(null);
			}
		} else if (action.equalsIgnoreCase("sdcardError")) {
			stopDownloadService();
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			if(listener != null){
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				listener.onFailed(null);
			}
		} else if (action.equalsIgnoreCase("sdcardfull")) {
			stopDownloadService();
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			if(listener != null){
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				listener.onFailed("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u5347\u7ea7\u5931\u8d25");
			}
		}
	}
	
	/**
	 * 成功失败回调
	 */
	public interface DownloadCallback{
		/**
		 * Each broadcast-driven end of a download calls exactly one of these; a confirmed Back
		 * press calls onCancel2.
		 */
		public void onComplete();
		public void onFailed(String msg);
		public void onCancel2();
	}
}
