/*
 * Offers the choice of setting a work as colour ring, alarm or SMS tone, and runs the steps behind
 * each choice. A tap on an option goes to proceedWithAudio: a cloud work (setType 0) is handed
 * back to the caller to download, and a local file is first rendered on a background runnable,
 * after which the same method runs again with the rendered path. The colour-ring flow in
 * chooseRingFile checks the file and the login, uploads a recording that has no audioUrl yet, then
 * checkOpeningAndSet either saves the work at once or queries the ring status through Volley
 * first. Upload and render callbacks post to handler before they touch the UI. The request type id
 * on the single wait dialog decides what a cancel or a timeout stops.
 */
package com.iflytek.control.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryDiyStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.savework.SaveWorkTask;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.uploadscript.UploadFormatParam;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.bussness.RegisterBusiness;
import com.iflytek.ui.create.runnable.BaseRunnable;
import com.iflytek.ui.create.runnable.RunnableExecutor;
import com.iflytek.ui.create.runnable.SaveRunnable;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.MultiFileUploader;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.PhoneInfoMgr;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

import java.io.File;

/**
 * 设置彩铃、短信铃声或闹铃的选项对话框
 */
@SuppressLint("InflateParams") 
public class SetRingtoneDialog extends SetRingDialog implements
		OpenDiyRingDialog2.OnOpenDiyRingListener, OpenRingDialog.OpenRingListener,
		VolleyRequests.RequestListener, BaseRunnable.ResultListener, MultiFileUploader.UploadCallback{

	/**
	 * Active upload, created anew by each uploadAudio call; it is set to null only when
	 * queryContacts cancels it.
	 */
	protected MultiFileUploader uploader;
	/**
	 * Holds the shared queue after construction, so cancelAll with a tag reaches matching requests
	 * queued by any instance.
	 */
	protected RequestQueue requestQueue;
	/** The one queue of every instance: a dialog is made for each setting and starts no threads. */
	private static RequestQueue sharedQueue;
	/**
	 * Path of the rendered temp file received in onRunComplete. If that file still exists,
	 * proceedWithAudio reuses it instead of rendering again. deleteTempFile removes it for setType
	 * 1 and 2.
	 */
	private String audioPath;

	/**
	 * Work details passed to SaveWorkTask.setWorkInfo; this class never assigns them.
	 */
	protected String workGenre;
	protected String workAuthor;
	protected String workSinger;

	/**
	 * Work name used by the save request, the success message and the registration prompt, while
	 * ringName goes to the render.
	 */
	private String ringName2;
	private View dialogView;

	protected WorkResultListener resultCallback;
	protected String audioUrl;
	/**
	 * 0 is a cloud work known only by audioUrl; 1 and 2 are local files that may be rendered and
	 * uploaded. Type 1 always uploads as aac, and type 2 follows the file extension.
	 */
	protected int setType;
	protected boolean autoUpload;
	protected SaveWorkDialog.SaveWorkListener playCallback;
	/**
	 * 活动返回的处理
	 */
	private SaveWorkDialog activityResultHandler;

	/**
	 * @param activity
	 * @param fragment
	 * @param setType
	 *            设置类型：0：从云端下载 
	 * @param audioUrl
	 *            云端的下载地址
	 * @param handler
	 * @param playStartListener
	 * @param resultCallback
	 * @param autoUpload
	 * @param playCallback
	 */
	public SetRingtoneDialog(Activity activity, BaseFragment fragment, int setType, 
			String audioUrl, String ringtoneId, String ringtoneCode, String filePath, String ringtoneName,
			String workName, 
			Handler handler, RingtoneResultDialog.PlayStartListener playStartListener,
			WorkResultListener resultCallback, boolean autoUpload, 
			SaveWorkDialog.SaveWorkListener playCallback) {
		// The instances share one queue. Requests are cancelled by the codes 229 and 234 on
		// cancel or timeout, so those codes must stay equal to the request types used for the wait
		// dialog.
		if (sharedQueue == null) {
			// Created lazily on first construction with the application context, so the queue does
			// not keep an Activity.
			sharedQueue = Volley.newRequestQueue(MyApplication.getInstance());
		}
		requestQueue = sharedQueue;
		
		this.activity = activity;
		this.fragment = fragment;
		this.setType = setType;
		this.audioUrl = audioUrl;
		this.ringId = ringtoneId;
		this.ringCode = ringtoneCode;
		this.filePath = filePath;
		this.ringName = ringtoneName;
		this.ringName2 = workName;
		this.handler = handler;
		this.callback = playStartListener;
		this.resultCallback = resultCallback;
		this.playCallback = playCallback;
		this.autoUpload = autoUpload;

		autoFinish = false;
	}

	/**
	 * 界面初始化
	 */
	@Override
	protected void buildDialog() {
		// Inflated with a null parent, so layout params on the XML root are not applied; the
		// class-level SuppressLint covers this.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.select_options_layout, null);
		dialogView = view;
		setRingLayout = view.findViewById(R.id.set_ringtone_btn);
		setSmsLayout = view.findViewById(R.id.set_sms_btn);
		setAlarmLayout = view.findViewById(R.id.set_alarm_btn);
		cancelView = view.findViewById(R.id.close_btn);
		setRingLayout.setOnClickListener(this);
		setSmsLayout.setOnClickListener(this);
		setAlarmLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// The back key clears operationType to -1 and removes any temp file, like the close button
		// but without its statistics event.
		dialog = new BaseDialog(activity) {
			@Override
			protected void onBackKey() {
				SetRingtoneDialog.this.operationType = -1;
				SetRingtoneDialog.this.deleteTempFile();
			}
		};
		// This object receives both dismiss and cancel; onCancel below acts only on LoadingDialog
		// instances, so cancelling this options dialog does nothing there.
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		dialog.getWindow().setWindowAnimations(R.style.dialog_alpha_anim);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}

	protected void showToastRes(int res) {
		Toast.makeText(activity, activity.getString(res), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Only request code 1003 is routed, and only while a SaveWorkDialog handler is set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1003:
			if (activityResultHandler != null) {
				activityResultHandler.onActivityResult(resultCode, requestCode, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 彩铃失败原因报告
	 * 
	 * @param desc
	 *            提示文字
	 */
	protected void reportColorRingFailure(String desc) {
		Toast.makeText(activity, desc, Toast.LENGTH_LONG).show();
	}

	/**
	 * 上传等待对话框的请求码
	 */
	protected final int requestCode2 = 1002;

	/**
	 * 上传音频
	 * 
	 * @param showWaitDialog
	 */
	protected void uploadAudio(boolean showWaitDialog) {
		// The wait dialog carries type id 1002, so cancelling it or letting it time out reaches
		// the requestCode2 branches and stops this upload.
		if (showWaitDialog) {
			showWaitDialog(true, requestCode2, -1);
		}

		uploader = new MultiFileUploader();
		uploader.setFilePath(filePath);
		// For type 2, "song.mp3" gives mp3 and "song.aac" gives aac; any other ending sets no
		// format at all.
		if (setType == 2) {
			if (filePath.endsWith("mp3")) {
				uploader.setFormatParam(new UploadFormatParam("mp3"));
			} else if (filePath.endsWith("aac")) {
				uploader.setFormatParam(new UploadFormatParam("aac"));
			}
		} else if (setType == 1) {
			uploader.setFormatParam(new UploadFormatParam("aac"));
		}

		// Results come back through onUploadV5Complete or onUploadError, and both post to handler
		// before touching the UI.
		uploader.setCallback(this);
		uploader.startUpload(true, activity);
	}

	/**
	 * 检查文件和登录状态后，进行设置彩铃操作
	 */
	protected void chooseRingFile() {
		// Cloud works have no local file, so only local types must have one on disk.
		if (setType != 0) {
			if (TextUtil.isBlank(filePath)) {
				showToastRes(R.string.no_file_insdcard);
				return;
			}

			File file = new File(filePath);
			if (!file.exists()) {
				showToastRes(R.string.no_file_insdcard);
				return;
			}
		}

		// Three outcomes: logged in with a phone number goes on to set, logged in without one asks
		// for the number, and no config or no login opens the login dialog.
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (configInfo != null && configInfo.isLogin()) {
			if (configInfo.hasCaller()) {
				switch (setType) {
				case 0:
					// 云端的作品，直接设置
					checkOpeningAndSet(audioUrl);
					break;
				case 1:
				case 2: {
					// 录制的作品，如果上传还没成功，则先上传作品
					if (TextUtil.isBlank(audioUrl)) {
						uploadAudio(true);
					} else {
						// 否则直接设置彩铃
						checkOpeningAndSet(audioUrl);
					}
					break;
				}
				default:
					break;
				}

			} else {
				// 没有手机号，显示手机号验证对话框
				showLoginPrompt();
			}

		} else {
			chooseSmsRing();
		}
	}

	/**
	 * Opens a login dialog: PhoneLoginDialog in mode 5 when the number supports SMS uplink,
	 * otherwise CallerInputDialog. On success, loginCallback runs chooseRingFile again through
	 * reportDismissed.
	 */
	protected void chooseSmsRing() {
		String carrier = PhoneInfoMgr.getInstance(activity).getPhoneNumber();
		if (AppConfigManager.getInstance().getConfigInfo()
				.isSupportSMSUpLink(carrier)) {
			PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(activity,
					5, loginCallback);
			phoneLoginDialog.setNormalButtonText(activity
					.getString(R.string.phone_login_changetype_normal_settip));
			phoneLoginDialog.show();
		} else {
			CallerInputDialog callerInputDialog = new CallerInputDialog(
					activity, 0, loginCallback);
			callerInputDialog.show4();
		}

		// The options dialog is dismissed after the login dialog is shown, so it does not stay
		// underneath.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 取消上传
	 */
	protected void queryContacts() {
		// Safe to call repeatedly, because the uploader is null-checked and then dropped; onCancel
		// and onTimeout call it for type id 1002.
		if (uploader != null) {
			uploader.cancel();
			uploader = null;
		}
	}

	@Override
	public void showDialog() {
		// There is nothing to set when both are blank, so the dialog is not even built.
		if (TextUtil.isBlank(audioUrl) && TextUtil.isBlank(filePath)) {
			// 无作品地址和文件信息，不显示对话框
			return;
		}

		// Built once; later calls reuse the same dialog and views.
		if (dialog == null) {
			buildDialog();
		}

		// Skipped while the activity is finishing, so no window is shown over a closing screen.
		if (dialog != null && activity != null && !activity.isFinishing()) {
			dialog.show();
			dialogView.setAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.alpha_in));
			// The three buttons share one AnimationSet object, so they animate together.
			Animation ani = createShowAnimation();
			setRingLayout.setAnimation(ani);
			setAlarmLayout.setAnimation(ani);
			setSmsLayout.setAnimation(ani);
		}
	}

	private Animation createShowAnimation() {
		// The true argument makes the children share the set's interpolator. The reduce step
		// starts 150 ms in, overlapping the expand, and fill-after keeps the final scale.
		AnimationSet animationSet = new AnimationSet(true);
		Animation animation1 = AnimationUtils.loadAnimation(activity,
				R.anim.anim_scale_expand);
		Animation animation2 = AnimationUtils.loadAnimation(activity,
				R.anim.anim_scale_reduce);
		animation2.setStartOffset(150);
		animationSet.addAnimation(animation1);
		animationSet.addAnimation(animation2);

		animationSet.setFillAfter(true);

		return animationSet;
	}

	
	/**
	 * 检查所在地市是否支持设置彩铃，不支持时提示用户
	 */
	protected boolean onEmptyDismiss() {
		// Returns true only when a config exists and both isRingtoneSetable and isCanOpenDiyRing
		// hold; a null config returns false without any toast.
		boolean showDialog = false;

		ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
		if (info != null) {
			if (!info.isRingtoneSetable()) {
				// 地市暂不支持
				reportColorRingFailure("很抱歉，你所在的地市暂不支持");
			} else if (!info.isCanOpenDiyRing()) {
				reportColorRingFailure("很抱歉，你所在的地市暂不支持");
			} else {
				showDialog = true;
			}
		}

		return showDialog;
	}

	/**
	 * The login callbacks land here and restart the set flow from the file and login checks.
	 */
	protected void reportDismissed() {
		chooseRingFile();
	}

	protected void onRingLoginSuccess() {
		chooseRingFile();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		// The type id on the wait dialog picks what to stop: 229 the save request, 234 the status
		// query, 1002 the upload.
		if (dialog instanceof LoadingDialog) {
			switch (((LoadingDialog) dialog).getRequestTypeId()) {
			case 229:
				// 取消制作作品和设置彩铃的请求
				if (requestQueue != null) {
					requestQueue.cancelAll(229);
				}
				break;
			case 234:
				// 取消查询彩铃状态请求
				if (requestQueue != null) {
					requestQueue.cancelAll(234);
				}
				break;
			// requestCode2 is a final int set from a constant, so it is a compile-time constant
			// and legal as a case label.
			case requestCode2:
				queryContacts();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 临时文件的删除
	 */
	private void deleteTempFile() {
		// 只有这两种情况才会有本地生成的临时文件
		switch (setType) {
		// Only the rendered file in audioPath is removed, never the source filePath.
		case 1:
		case 2:
			if (TextUtil.isNotBlank(audioPath)) {
				File file = new File(audioPath);
				if (file.exists()) {
					// The delete result is ignored; audioPath stays set, but proceedWithAudio
					// checks that the file exists, so a deleted file is simply rendered again.
					file.delete();
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		// operationType records the tapped option (1 ring, 3 alarm, 4 SMS, -1 closed); all three
		// options then take the same audio path.
		if (view == setRingLayout) {
			operationType = 1;

			proceedWithAudio();
		} else if (view == setAlarmLayout) {
			operationType = 3;
			proceedWithAudio();
		} else if (view == setSmsLayout) {
			operationType = 4;
			proceedWithAudio();
		} else if (view == cancelView) {
			operationType = -1;

			dialog.dismiss();

			StatisticsUtil.onEvent(activity, "click_set_localring_cancel");
			
			deleteTempFile();
		}
	}
	
	/**
	 * 处理音频文件，可能是下载，也可能是产生一个临时文件
	 */
	private void proceedWithAudio() {
		// For a cloud work the download is left to the caller; nothing else happens here.
		if (setType == 0) {
			if (this.resultCallback != null) {
				this.resultCallback.onNeedDownload(audioUrl);
			}
		} else {
			// A render left from an earlier tap is reused if its file still exists. Otherwise a
			// render starts, and onRunComplete sets audioPath and calls this method again, so the
			// second pass takes the apply branch.
			boolean renderExists = TextUtil.isNotBlank(audioPath) && new File(audioPath).exists();
			if (renderExists) {
				applyRingFile(audioPath);
			} else {
				// Type id -1 matches no case in onCancel or onTimeout, so cancelling this wait
				// dialog does not stop the render.
				showWaitDialog(true, -1, 0);
				submitProcessTask();
			}
		}
	}
	
	/**
	 * 提交对文件的处理任务
	 */
	private void submitProcessTask() {
		// Every setType reaches the default branch, so each local file is rendered with filePath,
		// ringName and the ".mp3" suffix; outcomes arrive at onRunComplete or onRunError.
		switch (setType) {
		default: {
			SaveRunnable runnable = new SaveRunnable(filePath, ringName, ".mp3", this);
			RunnableExecutor.getInstance().execute(runnable);
			}
			break;
		}
	}

	/**
	 * 是否在设置之前需要开通彩铃业务和彩铃功能
	 * 
	 * @param audioUrl
	 */
	private void checkOpeningAndSet(String audioUrl) {
		// 当用户正在开通彩铃时，提示用户等待
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// Setting is blocked while the cached task item for this caller shows a ring or DIY ring
		// opening still in progress.
		if (configInfo != null) {
			String caller = configInfo.getCaller();
			if (caller != null && !"".equals(caller.trim())) {
				QueryTaskStatusResult.TaskItem item = AudioInfoCache
						.getTaskItem(caller);
				if (item != null) {
					if (item.openingDiyRing() || item.openingRing()) {
						// 用户正在开通彩铃
						dismissWaitDialog();
						showToastRes(R.string.opening_diyring_tip);
						return;
					}
				}
			}
		}

		// 用户所在地区不允许设置彩铃
		if (!onEmptyDismiss()) {
			// The region refusal was already shown by onEmptyDismiss, so only the wait dialog is
			// closed here.
			dismissWaitDialog();
		} else {
			// If the account already has both services, the work is saved at once with priority 2;
			// otherwise the status is queried with message type 3.
			AccountInfo accountInfo = configInfo.getAccountInfo();
			if (accountInfo != null && accountInfo.isDiyRingUser2() && accountInfo.isRingUser2()) {
				saveWorkAndSet("2");
			} else {
				queryUserRingStatus(configInfo.getCaller(), "3");
			}
		}
	}

	/**
	 * 询问用户彩铃功能状态，如果彩铃业务或者彩铃功能未开通，则开通彩铃
	 * 
	 * @param caller
	 * @param pMsgType
	 */
	private void queryUserRingStatus(String caller, String pMsgType) {
		// The reply is handled by the 234 case of onVolleyResponse, which expects a
		// QueryUserRingStatusResultV5.
		QueryDiyStatusRequest queryUserRingStatus = new QueryDiyStatusRequest(
				caller, pMsgType);
		requestQueue.add(VolleyRequests
				.createRequest(queryUserRingStatus, this));

		// An open wait dialog is reused: its timeout becomes 30 s and its type id switches to this
		// request, so a cancel now stops the query and not the earlier step.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.setTimeout(30000);
			waitDialog.setRequestTypeId(queryUserRingStatus.getRequestTypeId());
		} else {
			showWaitDialog(true, queryUserRingStatus.getRequestTypeId(),
					30000);
		}

	}

	/**
	 * 保存作品并设置彩铃
	 * 
	 * @param priority
	 */
	private void saveWorkAndSet(String priority) {
		// A blank audioUrl is only logged; no request is sent.
		if (TextUtil.isBlank(audioUrl)) {
			LogUtil.log("ringdev", "必传参数为空");
		} else {
			SaveWorkTask saveWorkTask = new SaveWorkTask(audioUrl, ringName2, priority,
					"0");

			// ringId, when present, goes as the fourth work param, with the first three left
			// empty.
			if (TextUtil.isNotBlank(ringId)) {
				saveWorkTask.setWorkParams("", "", "", ringId);
			}
			saveWorkTask.setWorkInfo(workSinger, workAuthor, workGenre);

			// The wait dialog is retagged before the request is queued, so a cancel already
			// targets the save.
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.setTimeout(30000);
				waitDialog.setRequestTypeId(saveWorkTask.getRequestTypeId());
			} else {
				showWaitDialog(true, saveWorkTask
						.getRequestTypeId(), 30000);
			}
			requestQueue.add(VolleyRequests
					.createRequest(saveWorkTask, this));
		}
	}

	/**
	 * Asks a logged-in user without a phone number to enter one. Modes 4 and 1 get null callbacks,
	 * and phoneLoginCallback is attached separately, so success goes to onRingLoginSuccess.
	 */
	protected void showLoginPrompt() {
		String carrier = PhoneInfoMgr.getInstance(activity).getPhoneNumber();
		if (AppConfigManager.getInstance().getConfigInfo()
				.isSupportSMSUpLink(carrier)) {
			PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(activity,
					4, null);
			phoneLoginDialog.setLoginListener(phoneLoginCallback);
			phoneLoginDialog.setNormalButtonText(activity
					.getString(R.string.phone_login_changetype_normal_settip));
			phoneLoginDialog.show();
		} else {
			CallerInputDialog callerInputDialog = new CallerInputDialog(
					activity, 1, null);
			callerInputDialog.setResultListener(phoneLoginCallback);
			callerInputDialog.show4();
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onTimeout(LoadingDialog loadingDialog, int defaultRequestCode) {
		// After closing the wait dialog and showing the timeout toast, the pending work is stopped
		// by type id, the same way as on cancel.
		super.onTimeout(loadingDialog, defaultRequestCode);

		dismissWaitDialog();
		showToastRes(R.string.network_timeout);

		// 对不同的对话框做特殊处理
		if (loadingDialog != null) {

			switch (loadingDialog.getRequestTypeId()) {
			case 229:
				// 取消制作作品和设置彩铃的请求
				if (requestQueue != null) {
					requestQueue.cancelAll(229);
				}
				break;
			case 234:
				// 取消查询彩铃状态请求
				if (requestQueue != null) {
					requestQueue.cancelAll(234);
				}
				break;
			// This case has no break and falls into default, which only breaks.
			case requestCode2: {
				queryContacts();
			}
			default:
				break;
			}
		}

	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestCode, boolean inCache) {
		// requestCode is the request type id. 229 treats the result as a SaveWorkResult even when
		// it is null, 234 as a ring status, and any other code is reported as a failed request.
		switch (requestCode) {
		case 229:
			dismissWaitDialog();
			handleSaveResult((SaveWorkResult) result);
			break;
		case 234:
			// 成功同一接口进行彩铃状态处理
			if (result != null && result.requestSuccess()) {
				applyRingStatus((QueryUserRingStatusResultV5) result);
			} else {
				dismissWaitDialog();
				if (result != null) {
					reportColorRingFailure(result.getReturnDesc());
				} else {
					reportColorRingFailure("查询彩铃状态失败，请稍后重试");
				}
			}
			break;
		default:
			dismissWaitDialog();
			reportColorRingFailure("网络请求失败，请稍后再试");
			break;
		}
	}

	private void applyRingStatus(QueryUserRingStatusResultV5 result) {

		// The status is stored on the application before the config check, so it is kept even when
		// the config is null.
		MyApplication.getInstance().setRingStatus(result);
		
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (configInfo == null) {
			return;
		}

		AccountInfo accountInfo = configInfo.getAccountInfo();

		// The account flags are updated and both statuses are cached under the user id before the
		// decision below reads the flags.
		accountInfo.setUserDIYRingStatus2(result.mDiyRingStatus, true, activity);
		accountInfo.setUserRingStatus2(result.mCRingStatus, true);
		accountInfo.setChargeType(result.mChargeType);
		
		AudioInfoCache.saveRingStatus(result.mCRingStatus, configInfo.getUserId());
		AudioInfoCache.saveDiyRingStatus(result.mDiyRingStatus, configInfo.getUserId());


		if (accountInfo.isDiyRingUser2() && accountInfo.isRingUser2()) {
			saveWorkAndSet("2");
		} else {
			dismissWaitDialog();

			// In this branch ringStatus becomes 1 when only DIY is on, 2 when only the ring
			// service is on, and 3 when neither is.
			int ringStatus = -1;

			if (accountInfo.isDiyRingUser2() || accountInfo.isRingUser2()) {
				if (!accountInfo.isRingUser2()) {
					// 彩铃业务未开通
					ringStatus = 1;
				} else if (!accountInfo.isDiyRingUser2()) {
					// 个性化彩铃未开通
					ringStatus = 2;
				}

			} else {
				// 全部未开通
				ringStatus = 3;
			}

			if (ringStatus != -1) {
				// This object is passed as both listeners; its open-success callbacks below save
				// the work with priority 2.
				RegisterBusiness.showRegister(activity,
						ringStatus, null, null, ringName2, null, true, this, this);
			}
		}
	}

	/**
	 * 保存作品结果处理<br>
	 * 提示用户彩铃会在几小时生效
	 * 
	 * @param result
	 */
	private void handleSaveResult(SaveWorkResult result) {
		// Success needs a non-null result that has not failed; the caller then receives the work
		// number and the URL that was saved.
		if (result != null && !result.requestFailed()) {
			if (this.resultCallback != null) {
				this.resultCallback.onWorkSaveAndSetSuccess(result.mWorkNo,
						this.audioUrl);
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			SettingSuccessDialog dialog2 = new SettingSuccessDialog(
					activity, "正在为你设置彩铃", "正在为你设置彩铃《"
							+ ringName2 + "》,预计4小时后生效",
					"4小时");
			dialog2.show();

		} else {
			// 作品制作失败，失败处理
			reportColorRingFailure("彩铃设置提交失败,请稍后再试");
		}
	}

	/**
	 * 验证码确定登录回调
	 */
	private PhoneLoginDialog.LoginCallback loginCallback = new PhoneLoginDialog.LoginCallback() {

		@Override
		public void onSuccess() {
			reportDismissed();
		}

		@Override
		public void onFailed(final LoginResult result) {

			// Posted to handler so the toast runs on the handler's thread; the server's
			// description is preferred over the generic string.
			handler.post(new Runnable() {

				@Override
				public void run() {
					String reason = null;
					if (result != null) {
						reason = result.getReturnDesc();
					}

					if (reason != null) {
						reportColorRingFailure(reason);
					} else {
						showToastRes(R.string.login_failed);
					}
				}
			});
		}

		@Override
		public void onCancel() {
		}

	};

	/**
	 * 手机号验证回调
	 */
	private PhoneLoginDialog.LoginListener phoneLoginCallback = new PhoneLoginDialog.LoginListener() {

		@Override
		public void onSuccess() {
			onRingLoginSuccess();
		}

		@Override
		public void onFailed() {
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * 作品保存及下载回调
	 */
	public static interface WorkResultListener {
		/**
		 * Receives the work number from the save result and the audio URL that was saved.
		 */
		void onWorkSaveAndSetSuccess(String workNo, String contentUrl);

		/**
		 * Called for setType 0 when an option is tapped; the caller downloads the URL.
		 */
		void onNeedDownload(String audioUrl);
	}

	/**
	 * 个性化彩铃开通回调
	 * 
	 * @param result
	 * @param requestCode
	 */
	@Override
	public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult result,
			int requestCode) {

	}

	@Override
	public void onOpenDiyRingSuccess(int requestCode) {
		// Once the DIY service is open, the save proceeds with priority 2, as when both services
		// were already open.
		saveWorkAndSet("2");
	}

	@Override
	public void onOpenDiyRingClickOK(int requestCode) {

	}

	@Override
	public void onOpenDiyRingClickCancel(int requestCode) {

	}

	@Override
	public void onOpenDiyRingEnter(int requestCode) {

	}

	/**
	 * 彩铃开通回调
	 * 
	 * @param result
	 * @param requestCode
	 */
	@Override
	public void onOpenRingTaskSuccess(SubmitColorringTaskResult result,
			int requestCode) {

	}

	@Override
	public void onOpenRingSuccess() {
		// After the ring service opens, the save follows the same route as onOpenDiyRingSuccess.
		saveWorkAndSet("2");
	}
	
	@Override
	public void onUploadError(int errorCode) {
		// Error code 0 shows the network-off toast and 2 the timeout toast; any other code shows a
		// generic upload failure. The toast is shown only while activity is set.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				if (activity != null) {
					switch (errorCode) {
					case 0:
						showToastRes(R.string.network_disable_please_check_it);
						break;
					case 2:
						showToastRes(R.string.network_timeout);
						break;
					default:
						reportColorRingFailure("作品上传失败，请稍后重试");
						break;
					}
				}
			}
		});
	}

	@Override
	public void onUploadV5Complete(UploadScriptResultV5 result) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				// The server URL is written into audioUrl, so a later pass through chooseRingFile
				// skips the upload; a blank URL counts as failure.
				if (result != null && !result.requestFailed()) {
					audioUrl = result.mServerAudioUrl;
					if (TextUtil.isBlank(audioUrl)) {
						dismissWaitDialog();

						reportColorRingFailure("作品上传失败，请稍后重试");
					} else {
						checkOpeningAndSet(audioUrl);
					}
				} else {
					dismissWaitDialog();

					Toast.makeText(activity, result.getReturnDesc(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onUpdateAudioParam(AudioParam audioParam) {
		
	}

	@Override
	public void onUpdateDuration(int duration) {
		
	}

	@Override
	public void onUploadComplete(UploadScriptResult result) {
		
	}

	@Override
	public void onRunComplete(String path, final int result) {
		// Only result 9 is acted on: the rendered path is stored and proceedWithAudio runs again,
		// now finding the file.
		final String audioPath = path;
		handler.post(new Runnable() {

			@Override
			public void run() {
				switch (result) {
				case 9: {
					dismissWaitDialog();
					SetRingtoneDialog.this.audioPath = audioPath;
					
					proceedWithAudio();
					break;
				}
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onRunError(final int task, int errContent) {
		// task and errContent are ignored; every render error shows the same message.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				showToastRes(R.string.audio_process_err);
			}
		});
	}

	@Override
	public void onRunProgress(int task, int percent, int index) {
		
	}
}
