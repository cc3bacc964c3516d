/*
 * Runs the shared steps of a ringtone-setting flow, which subclasses build on. Subclasses fill the
 * protected order fields and then call syncTask or queryRingStatus. Each of these sends a Volley
 * request with this object as its listener and shows one shared LoadingDialog. onVolleyResponse
 * routes each answer by request id to overridable hooks: onTaskSynced, onRequestFailed,
 * onRingStatusLoaded and onRingStatusResult. Toasts and dialogs go through a WeakHandler, so they
 * run on the handler's thread. Failures reach the OnColorringListener together with ringType, and
 * statistics go to ActionLogger only once statInfo has been set.
 */
package com.iflytek.ui.bussness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.NoticeDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryDiyStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.s_task_sync.S_task_syncRequest;
import com.iflytek.http.protocol.s_task_sync.S_task_syncResult;
import com.iflytek.stat.StatData;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.utility.TextUtil;

import java.lang.ref.WeakReference;

/**
 * 彩铃业务的基类
 */
public abstract class BaseRingBiz implements LoadingDialog.WaitDialogListener,
		VolleyRequests.RequestListener {
	protected Context context;
	/**
	 * When this is set, buildTaskRequest refreshes it with update and returns it, so the
	 * sessionId, ringId and other order fields below are not used for the sync request.
	 */
	protected S_task_syncRequest taskRequest;

	/**
	 * 业务流程中所需等待dialog
	 */
	protected LoadingDialog progressDialog;
	/**
	 * 请求结束时是否保留加载框
	 */
	protected boolean blockingDialog = false;

	/**
	 * Receives onSetColorringFailed from onSetColorringError; when it is null, a failure only
	 * produces a toast, or nothing at all if silent is set.
	 */
	protected OnColorringListener listener;

	protected OnBizOpenListener bizListener;
	/**
	 * 设置失败时是否不弹提示
	 */
	protected boolean silent = false;

	/**
	 * Built in the constructor with the plain Handler constructor, so it binds to the constructing
	 * thread's Looper; it holds only a weak reference, so pending messages do not keep this object
	 * alive.
	 */
	protected WeakHandler weakHandler;;

	/**
	 * 上报字段封装
	 */
	protected StatInfo statInfo;

	/**
	 * isSecond and isOpen are written by buildTaskRequest: isOpen receives the isFreeTest
	 * argument, and both record the flags of the last sync request built.
	 */
	protected boolean isSecond;

	protected boolean isOpen;
	protected String fromNumber;

	/**
	 * These values are copied into a new S_task_syncRequest; subCode and fromNumber are attached
	 * as SMS info only when at least one of them is non-empty.
	 */
	protected String subCode;
	protected String sessionId;
	protected String caller;
	protected String productId;
	protected String channel;
	protected String extra;
	protected String extraSecond;
	protected String extraThird;
	protected String extraFourth;
	
	/**
	 * ringType also picks the error path in onRingStatusResult, which acts only on "1" and "2",
	 * and it is passed to every listener failure callback.
	 */
	protected String 
					orderType, ringId, 
					ringType,   timestamp, 
					ringName
				;


	/**
	 * Must be constructed on a thread that has a Looper, because the WeakHandler binds to it here.
	 */
	public BaseRingBiz(Context context) {
		this.context = context;
		weakHandler = new WeakHandler(this);
	}

	/**
	 * These default hooks claim no source code, ignore activity results and do nothing on prepare;
	 * subclasses override the ones they need.
	 */
	public boolean canHandle(int paraFrom) {
		return false;
	}

	public void onActivityResult(int requestCode, Intent data) {

	}

	public void onPrepare() {

	}

	public abstract void requestDynamic(FriendsDymInfo info, StatInfo statInfo,
			OnColorringListener listener);
	public abstract void orderRing(RingResItem item, boolean isSecond, StatInfo statInfo,
			OnColorringListener listener);

	/**
	 * Returns 0 unless a subclass overrides it.
	 */
	public int checkConfig(ConfigInfo cf) {
		return 0;
	}

	public interface OnColorringListener {

		public void onSetOptColorringNotSupport();

		/**
		 * 彩铃设置成功
		 * 
		 * @param result
		 * @param sd
		 * @param ringType
		 */
		public void onSetColorringSuccess(S_task_syncResult result,
				StatData sd, String ringType);

		/**
		 * 彩铃设置失败
		 * 
		 * @param result
		 * @param sd
		 * @param ringType
		 */
		public void onSetColorringFailed(S_task_syncResult result,
				StatData sd, String  ringType);
	}

	public interface OnBizOpenListener {
		public void onOpenBizSuccess(boolean success);
	}

	/**
	 * Called by WeakHandler on its thread. what 2 carries a String in obj (from showToast), and
	 * what 3 carries a string resource id in arg1 (from showToastRes); any other code is ignored.
	 */
	public void handleMessage2(Message msg) {
		switch (msg.what) {
		case 2:
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(context, msg.arg1, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 显示提示对话框
	 */
	protected void showAlert(final StatInfo statInfo) {
		// The dialog is posted rather than shown directly, so it is built on the handler's thread
		// even when this is called from a response callback; the statInfo argument is not read.
		weakHandler.post(new Runnable() {
			@Override
			public void run() {
				new NoticeDialog(context).show();
			}
		});

	}

	public void setBizOpenListener(OnBizOpenListener bizlistener) {
		this.bizListener = bizlistener;
	}

	/**
	 * Static, so it keeps no implicit reference to the outer object; messages that arrive after
	 * the biz object has been collected are dropped.
	 */
	private static class WeakHandler extends Handler {
		WeakReference<BaseRingBiz> ref;

		WeakHandler(BaseRingBiz base) {
			ref = new WeakReference<>(base);
		}

		@Override
		public void handleMessage(Message msg) {
			if (ref == null || ref.get() == null)
				return;
			ref.get().handleMessage2(msg);
		}
	};

	/********************************************************************************************/
	/*********************************************************************************************/
	/*************************************** 提示 工具处理 *****************************************/
	/*********************************************************************************************/
	/**
	 * 提示信息
	 */
	protected void showToast(String errorMsg) {
		// Example: showToast("busy") enqueues what=2 with obj="busy", which handleMessage2 then
		// shows as a long toast.
		weakHandler.obtainMessage(2, errorMsg).sendToTarget();
	}
	/**
	 * 提示信息
	 */
	protected void showToastRes(int res) {
		weakHandler.obtainMessage(3, res,0).sendToTarget();
	}

	/**
	 * 显示进度
	 * 
	 * @param resId
	 * @param process
	 */
	protected void showProgress(int resId, int process) {
		// One dialog is reused across calls; it is made non-cancelable and registers this object
		// as its wait listener. The process argument is not read.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context);
		}
		progressDialog.setMessageRes(resId);
		progressDialog.setCancelable(false);
		progressDialog.setWaitDialogListener(this);
		progressDialog.show();
	}

	/**********************************************************************************************************/
	/*********************************************************************************************************/
	/************************************* 铃音同步  *******************************************/
	/*********************************************************************************************************/
	/**********************************************************************************************************/

	protected void onTaskSynced(S_task_syncResult result, StatData stat) {
	}

	protected void onTaskError(String errorMsg, S_task_syncResult result,
			StatData stat) {
	}

	/**
	 * silent only suppresses the toast; in both branches the listener, if set, gets
	 * onSetColorringFailed with the current ringType.
	 */
	protected void onSetColorringError(String errorMsg,
			S_task_syncResult result, StatData stat) {
		if (silent) {
			if (listener != null) {
				listener.onSetColorringFailed(result, stat,ringType);
			}
		} else {
			showToast(errorMsg);
			if (listener != null) {
				listener.onSetColorringFailed(result, stat, ringType);
			}
		}
	}

	/**********************************************************************************************************/
	/*********************************************************************************************************/
	/************************************ 彩铃状态查询 *****************************************/
	/*********************************************************************************************************/
	/**********************************************************************************************************/

	/**
	 * 彩铃状态查询
	 * 
	 * @param errorMsg
	 */
	protected void showError(String errorMsg) {
		// Request id 234 makes onVolleyResponse route the answer to the ring-status hooks.
		queryRingStatus(errorMsg, 234);
	}

	/**
	 * Queries status for the configured caller with type "3", which assumes AppConfigManager
	 * already holds a ConfigInfo. The request is sent first, then a shown dialog is reused with
	 * setTimeout(0) and the request's tip text, or a new one is created.
	 */
	protected void queryRingStatus(String errorMsg, int requestId) {
		QueryDiyStatusRequest request = new QueryDiyStatusRequest(
				AppConfigManager.getInstance().getConfigInfo().getCaller(),
				"3");
		request.setRequestTypeId(requestId);
		VolleyRequests.createRequest(request,this).execute();
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
			progressDialog.setTimeout(0);
			progressDialog.setWaitDialogListener(this);
			progressDialog.setMessageRes(request.getTipResId());
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			showProgress(request.getTipResId(), 0);
		}
	}

	protected void onRequestFailed(boolean isError, BaseResult requestResult,
			StatData stat) {
	}

	protected void onRingStatusLoaded(QueryUserRingStatusResultV5 result,
			StatData sd, int requestId) {
	}

	/**
	 * Reached on a transport error, a null result or an unsuccessful result, and stat is always
	 * null from that path. On a network failure, ringType "1" goes to onSetColorringError (toast
	 * plus listener) and "2" to onTaskError; any other ringType only closes the dialog.
	 */
	protected void onRingStatusResult(boolean isError,
			QueryUserRingStatusResultV5 result, StatData stat) {
		dismissProgress();
		if (isError || result == null) {
			if ("1".equals(ringType)) {
				onSetColorringError(
						context.getString(R.string.network_exception_retry_later),
						null, stat);
			} else if ("2".equals(ringType)) {
				onTaskError(
						context.getString(R.string.network_exception_retry_later),
						null, stat);
			}
			return;
		}
		dismissProgress();
		// With a result present, the server's code and description are recorded under action 202
		// for ringType "1" or 204 for "2", and the description is then handed to onTaskError.
		if ("1".equals(ringType)) {
			recordStat("202", "0",
					result.getReturnDesc(), result.getReturnCode(), stat);
			onTaskError(result.getReturnDesc(), null, stat);
		} else if ("2".equals(ringType)) {
			recordStat("204", "0",
					result.getReturnDesc(), result.getReturnCode(), stat);
			onTaskError(result.getReturnDesc(), null, stat);
		}
	}

	/**********************************************************************************************************/
	/*********************************************************************************************************/
	/************************************** 通用的上报流程 *******************************************/
	/*********************************************************************************************************/
	/**********************************************************************************************************/
	/**
	 * 
	 * @param action
	 *            操作行为
	 * @param ringType
	 *            彩铃类型|非铃音下载行为类型，上传字符串 0
	 * @param desc
	 *            返回描述 ，非铃音下载行为类型，上传字符串 0
	 * @param code
	 *            返回码 ，非铃音下载行为类型，上传字符串 0
	 * @param stat
	 */
	protected void recordStat(String action, String ringType, String desc,
			String code,StatData stat) {
		// Packs the outcome into one field as ringType|code|desc, for example "0|500|busy". The
		// stat argument is not read, and nothing is logged while statInfo is null.
		if (statInfo != null) {
			ActionLogger.getInstance().logEvent(statInfo.loc, statInfo.locId, statInfo.locName,
					statInfo.objtype, statInfo.obj, ringType + "|" + code + "|" + desc, action,
					statInfo.pos, null);
		}
	}

	/**
	 * 上报流程
	 * 
	 * @param action
	 */
	protected void recordShortStat(String action) {
		if (statInfo != null) {
			ActionLogger.getInstance().logEvent(statInfo.loc, statInfo.locId, statInfo.locName,
					statInfo.objtype, statInfo.obj, null, action,
					statInfo.pos, null);
		}
	}

	/*********************************************************************************************************/
	/*********************************************************************************************************/
	/*********************************** 任务同步实现 ****************************************/
	/*********************************************************************************************************/
	/**********************************************************************************************************/
	/**
	 * 同步彩铃任务
	 * 
	 * @param isFreeTest
	 * @param isSecond
	 */
	protected void syncTask(boolean isFreeTest, boolean isSecond) {
		// The request is sent before the dialog is set up; any exception from the dialog setup is
		// caught and printed, so it cannot undo the request that was already sent.
		S_task_syncRequest request = buildTaskRequest(isFreeTest, isSecond);
		VolleyRequests.createRequest(request,this).execute();
		try {
			if (progressDialog != null) {
				progressDialog.setCancelable(false);
				progressDialog.setTimeout(0);
				progressDialog.setWaitDialogListener(this);
				progressDialog.setMessageRes(request.getTipResId());
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} else {
				showProgress(request.getTipResId(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected S_task_syncRequest buildTaskRequest(boolean isFreeTest, boolean isSecond) {
		this.isOpen = isFreeTest;
		this.isSecond = isSecond;

		// 同步彩铃任务
		S_task_syncRequest request;
		// A preset taskRequest takes priority: only its two flags are refreshed, and the SMS info
		// is not applied again.
		if (taskRequest != null) {
			taskRequest.update(isFreeTest, isSecond);
			request = taskRequest;
		} else {
			request = new S_task_syncRequest(isFreeTest, isSecond,
					sessionId,  timestamp, caller, ringType, orderType,
					productId,ringId,ringName, channel ,extra, extraSecond,
					extraThird, extraFourth);
			if (TextUtil.isNotEmpty(subCode)
					|| TextUtil.isNotEmpty(fromNumber)) {
				request.setSmsInfo(fromNumber, subCode);
			}
		}
		return request;
	}

	/**
	 * 关闭加载框；需保留时改为可取消
	 */
	protected void dismissProgress() {
		// Without blockingDialog, the dialog is dismissed and dropped so the next showProgress
		// creates a fresh one. With blockingDialog, it stays up but becomes cancelable, with 10000
		// passed to setTimeout.
		if (!blockingDialog) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				return;
			}
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			if (progressDialog != null) {
				progressDialog.setTimeout(10000);
				progressDialog.setCancelable(true);
			}
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestId,
			boolean isError) {
		// Responses are ignored when there is no context or its Activity is finishing, so no
		// dialog or toast is raised on a window that is going away.
		if (context == null) {
			return;
		}
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}
		// Ids 234 and 314 are status queries: failures go to onRingStatusResult, and successes go
		// to onRingStatusLoaded with the id so subclasses can tell the two apart. Id 271 results
		// are cast to S_task_syncResult: failures go to onRequestFailed and successes to
		// onTaskSynced. Other ids are ignored.
		switch (requestId) {
		case 234:
		case 314:
			if (isError || result == null || !result.requestSuccess()) {
				onRingStatusResult(isError,
						(QueryUserRingStatusResultV5) result, null);
			} else {
				onRingStatusLoaded((QueryUserRingStatusResultV5) result, null,
						requestId);
			}
			break;
		case 271:
			if (isError || result == null || !result.requestSuccess()) {
				onRequestFailed(isError, result, null);
			} else {
				onTaskSynced((S_task_syncResult) result, null);
			}
			break;
		}

	}
}
