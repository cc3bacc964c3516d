/*
 * Base fragment for list screens that play ring audio through the shared PlayerService, cache or
 * download it, and walk the user through setting a color ring. For playback, playOrStop either
 * plays a cached file or asks the subclass for a remote item that streams into a temp path;
 * PlayerEventReceiver forwards local broadcasts to onReceivePlayerEvent, which ignores events for
 * any item other than mCurPlayItem and renames the temp file once streaming ends. For setting a
 * ring, setColorRing records the item, and login or caller-binding dialogs run first, with
 * mBLIType remembering which command to resume on success. After that, setCR hands the item to an
 * operator-specific BaseRingBiz whose callbacks come back through the implemented listener
 * interfaces. Receivers are registered in onCreate and removed in onDestroy, which also stops the
 * Volley queue and this fragment's own playback.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.AudioCache;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.CallerInputDialog;
import com.iflytek.control.dialog.FreeActivityDialog;
import com.iflytek.control.dialog.GetFreeActivityDialog;
import com.iflytek.control.dialog.OpenDiyRingDialog;
import com.iflytek.control.dialog.OpenDiyRingDialog2;
import com.iflytek.control.dialog.OpenRingDialog;
import com.iflytek.control.dialog.PhoneLoginDialog;
import com.iflytek.control.dialog.SettingSuccessDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.addcomment.AddCommentRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryhomeres.SuitItem.SuitRing;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult.TaskItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.savework.SaveWorkTask;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayableItemBase;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.playnotification.PlayNotificationManager.PlayNotificationItem;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.RingDetailActivity;
import com.iflytek.ui.bussness.BaseRingBiz;
import com.iflytek.ui.bussness.RegisterBusiness;
import com.iflytek.ui.bussness.RingSetter;
import com.iflytek.ui.bussness.SetCRBizFactory;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.viewentity.BaseBLIViewEntity;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.PhoneInfoMgr;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.UrlUtils;

import java.io.File;

/**
 * Implements the dialog and RingSetter listener interfaces so that the ring business objects and
 * dialogs created here can call back into this fragment; several callbacks are left empty for
 * subclasses to override.
 */
public abstract class BaseBLIVFragment extends BaseFragment implements OpenDiyRingDialog2.OnOpenDiyRingListener, OpenRingDialog.OpenRingListener, RingSetter.RingSetListener {
	/**
	 * Used as a wait-dialog request type id, matched in onCancel and onTimeout to cancel
	 * mContactsFetcherHelper, in the same switches as the network request ids 134, 229 and 234, so
	 * it must not equal any of them.
	 */
	private final static int GET_CONTACTS_DIALOGID = 123;
	/**
	 * The CMD_* values are stored in mBLIType to say which action resumes after login or caller
	 * binding: CMD_SET_COLORRING is checked by onPhoneLoginSuccess and bindCallerSuccess, and
	 * CMD_SET_LOCAL_RING and CMD_ADD_COMMENT by onLoginResult. They share values with request
	 * codes (CMD_SET_COLORRING and REQUEST_CODE_LOGIN are both 1) but are never compared with
	 * them.
	 */
	public static final int CMD_SET_COLORRING = 1;
	public static final int CMD_SET_NEW_DIY_COLORRING = 26;
	public static final int CMD_OPEN_DIYRING = 27;
	public static final int CMD_ADD_COMMENT = 4;
	public static final int CMD_BIND_CALLER = 6;
	public static final int CMD_SHOW_SET_RINTONE_DIALOG = 8;
	public static final int CMD_SHOW_GET_TENCENTUSER_DIALOG = 10;
	public static final int CMD_ENJOY_OR_CANCEL_RING2 = 14;
	public static final int CMD_SHARE2 = 13;
	public static final int CMD_LOGIN_GET_USERINFO1 = 15;
	public static final int CMD_ENJOY_THEME = 16;
	public static final int CMD_ADD_EVENT_COMMENT = 17;
	public static final int CMD_SHARE_THEME = 18;
	public static final int CMD_LOGIN_GET_USERINFO2 = 19;
	public static final int CMD_LOGIN_REQUEST_MAKEWORK = 20;
	public static final int CMD_LOGIN_REQUEST_LIKEWORK = 21;
	public static final int CMD_LOGIN_REQUEST_DOWNLOADWORK = 22;
	public static final int CMD_LOGIN_REQUEST_ADD_COMMENT = 23;// 点评
	public static final int CMD_SET_LOCAL_RING = 2;
	/**
	 * Passed to onPlayerStarted so a subclass can tell a PLAYING state change (1) from a prepare
	 * broadcast (2).
	 */
	public static final int ON_PLAY_START = 1;
	public static final int ON_PLAY_PREPARE = 2;
	/**
	 * Matched in onActivityResult, and only for RESULT_OK results, which then replay the pending
	 * command through onLoginResult.
	 */
	public final static int REQUEST_CODE_LOGIN = 1;
	public static final int REQUEST_CODE_ACTIVITYRESULT_QUERY_DETAIL = 101;

	public static final int REQUEST_CODE_SET_SPECIAL = 102;

	/**
	 * Derived from CMD_LOGIN_REQUEST_ADD_COMMENT (23): this gives 24, and
	 * CMD_LOGIN_ANSWER_SEEKRING gives 25, just below CMD_SET_NEW_DIY_COLORRING (26).
	 */
	public static final int CMD_LOGIN_SEEKRING_ABOUTME = CMD_LOGIN_REQUEST_ADD_COMMENT + 1;
	public static final int CMD_LOGIN_ANSWER_SEEKRING = CMD_LOGIN_SEEKRING_ABOUTME + 1;

	/**
	 * The item this fragment last handed to the player; broadcasts are matched against it by
	 * reference to decide whether they belong to this fragment. With mCurPlayCategory and
	 * mCurPlayIndex (both -1 when unset) it identifies the list row that is playing.
	 */
	protected PlayableItem mCurPlayItem = null;
	protected int mCurPlayCategory = -1;
	protected int mCurPlayIndex = -1;
	private PlayerEventReceiver mPlayerEventListener = null;
	/**
	 * Pending CMD_* between opening a login or binding dialog and its success callback; -1 means
	 * none, and the handlers reset it to -1 before resuming so a repeated callback does not run
	 * the action twice.
	 */
	protected int mBLIType = -1;
	// 正在设置的彩铃数据源
	protected RingResItem mSetColoRingInfo = null;

	// 发送RPN通知播放的详细页数据
	protected PlayDetailData mCurPlayDetailData;

	/**
	 * Cached ring business object; setCR replaces it when it cannot handle the current operator,
	 * and onOpenBizResult forwards activity results to it.
	 */
	protected BaseRingBiz mSetCRBiz;
	protected String mSetType;
	private String mName;
	private boolean mIsUnCheck;
	protected String mCommentWorkId, mComentContent, mDymId, mDymType;
	private String mWorkId;
	private String mWorkType;
	private String mAudioUrl;
	protected String mLocalRingName;
	private PlayNotificationClickReceiver mPlayNotificationClickReceiver;
	/**
	 * Receives results of HttpRequestSender requests; mReqHandler below keeps the handle of the
	 * in-flight comment request so cancel and timeout paths can abort it.
	 */
	private HttpReqListener mReqListener = new HttpReqListener();

	private RequestHandle mReqHandler = null;

	protected RingResItem mCurPlayRingResItem;
	protected PlayNotificationItem mCurNotificationRingItem;

	/**
	 * Callback for the login dialogs: a failure toasts the server's description when one is
	 * present, else a generic login-failed text; a success goes to onPhoneLoginSuccess, which
	 * resumes a pending set-color-ring.
	 */
	private final PhoneLoginDialog.LoginCallback mPhoneLoginStatusListener = new PhoneLoginDialog.LoginCallback() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onFailed(LoginResult failResult) {
			String strError = null;
			if (failResult != null) {
				strError = failResult.getReturnDesc();
			}
			if (strError != null) {
				toast(strError);
			} else {
				toast(R.string.login_failed);
			}

		}

		public void onSkip() {
		}

		@Override
		public void onSuccess() {
			onPhoneLoginSuccess();
		}
	};

	/**
	 * Callback for the caller-binding dialogs; only success acts, by calling bindCallerSuccess.
	 */
	private final PhoneLoginDialog.LoginListener mPhoneBindListener = new PhoneLoginDialog.LoginListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onFailed() {

		}

		@Override
		public void onSuccess() {
			bindCallerSuccess();
		}

		public void onCallerChanged() {
		}
	};

	private boolean mIsNormlCR;	// 是否普通彩铃

	/**
	 * Created with the application context when the fragment is constructed, and stopped in
	 * onDestroy; onCancel and onTimeout call cancelAll with the boxed request type id, which
	 * cancels queued requests whose tag equals that value.
	 */
	protected RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());

	/**
	 * Dismisses the wait dialog first, then shows a retry toast on error or null result, or the
	 * server's description when the request failed. On success it dispatches by request type: 229
	 * results are cast to SaveWorkResult and 234 results to QueryUserRingStatusResultV5, so each
	 * type must deliver that class.
	 */
	private VolleyRequests.RequestListener mVolleyRequestListener = new VolleyRequests.RequestListener() {

		@Override
		public void onVolleyResponse(BaseResult result, int requestType, boolean hasError) {
			dismissWaitDialog();
			if (hasError || result == null) {
				toast(R.string.network_exception_retry_later);
			} else if (result != null) {
				if (result.requestSuccess()) {
					switch (requestType) {
						case 229:
							dismissWaitDialog();
							onSetColorRingComplete((SaveWorkResult) result);
							break;
						case 234:
							onQueryRingstatusComplete((QueryUserRingStatusResultV5) result);
							break;
						default:
							break;
					}
				} else {
					toast(result.getReturnDesc());
				}
			}
		}
	};

	/**
	 * Submits a save-work request built from the item's audio URL, title and id; ringItem must be
	 * non-null, and callers pass mSetColoRingInfo. An existing wait dialog is reused with timeout
	 * 0, otherwise a new one is created carrying the task's request type id so that cancel and
	 * timeout can find and cancel the request.
	 */
	private void sendSaveWorkRequest(RingResItem ringItem) {
		SaveWorkTask saveWorkTask = new SaveWorkTask(ringItem.getAudioUrl(), ringItem.getTitle(), "2", "2");
		saveWorkTask.setWorkParams("", "", "", ringItem.getId());
		mRequestQueue.add(VolleyRequests.createRequest(saveWorkTask, mVolleyRequestListener));
		if (mWaitDialog != null) {
			mWaitDialog.setTimeout(0);
			mWaitDialog.show();
		} else {
			showWaitDialog(true, 0, saveWorkTask.getRequestTypeId());
		}
	}

	/**
	 * Groups the playing list category, row index, adapter and notification item for the detail
	 * page that a notification click opens.
	 */
	public static class PlayDetailData {
		public int mCurPlayCat;
		public int mCurPlayIndex;
		public BaseAdapter mCurPlayAdatper;
		public PlayNotificationItem mPlayNotiItem;

		public PlayDetailData(int position, int currentViewIndex, BaseAdapter adapter, PlayNotificationItem playNotiItem) {
			mCurPlayCat = position;
			mCurPlayIndex = currentViewIndex;
			mCurPlayAdatper = adapter;
			mPlayNotiItem = playNotiItem;
		}
	}

	/**
	 * Cancels and forgets the comment request; it does nothing when no request is pending.
	 */
	private void cancelReq() {
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	/**
	 * Returns true only when the config is loaded and both ringtone setting and DIY ring opening
	 * are allowed; either refusal shows the same not-supported toast, while a null config returns
	 * false without any toast.
	 */
	private boolean cheackSetColorRingAbleWithHint() {
		boolean ret = false;
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (null != configInfo) {
			if (!configInfo.isRingtoneSetable()) {
				toast("很抱歉，你所在的地市暂不支持");
			} else if (!configInfo.isCanOpenDiyRing()) {
				toast("很抱歉，你所在的地市暂不支持");
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Three-way gate: no config or not logged in opens the login dialog, logged in without a
	 * caller opens caller binding, otherwise the ring is set at once. needTj reaches setCR only on
	 * the direct path; the resumed paths call setCR with false.
	 */
	private void checkLoginStatus4SetCR(final RingResItem data, boolean needTj) {
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (configInfo == null || configInfo.isNotLogin()) {
			loginWithCallerAtSetColorring(CMD_SET_COLORRING);
		} else if (!configInfo.hasCaller()) {
			bindCallerAtSetColorring(CMD_SET_COLORRING);
		} else {
			setCR(data, needTj);
		}
	}

	/**
	 * Chooses the file that the player cache should use. Without an AAC URL this is the MP3 cache
	 * path; with one, the AAC cache is preferred, an existing MP3 cache is used when the AAC file
	 * is missing, and the AAC path is returned when neither exists. Example: AAC not cached but
	 * MP3 cached gives the MP3 path.
	 */
	protected static final String formatPlayCacheFileByRingItem(RingResItem ringItem) {
		String audioUrl = ringItem.getAudioUrl();
		String aacUrl = ringItem.getAACUrl();
		String playCacheFile = null;
		if (TextUtil.isBlank(aacUrl)) {
			playCacheFile = PathManager.getInstance().getAudioCacheFile(audioUrl);
		} else {
			playCacheFile = PathManager.getInstance().getAudioCacheFile(aacUrl);
			String mp3Cache = PathManager.getInstance().getAudioCacheFile(audioUrl);
			File tmp = new File(playCacheFile);

			if (!tmp.exists()) {
				if (new File(mp3Cache).exists()) {
					playCacheFile = mp3Cache;
				} else {
					playCacheFile = PathManager.getInstance().getAudioCacheFile(aacUrl);
				}
			}
		}
		return playCacheFile;
	}

	/**
	 * Same choice as formatPlayCacheFileByRingItem, made from a SuitRing's URLs.
	 */
	protected static final String formatPlayCacheFileBySuitRing(SuitRing ringItem) {
		String audioUrl = ringItem.getAudioUrl();
		String aacUrl = ringItem.getAACUrl();
		String playCacheFile = null;
		if (TextUtil.isBlank(aacUrl)) {
			playCacheFile = PathManager.getInstance().getAudioCacheFile(audioUrl);
		} else {
			playCacheFile = PathManager.getInstance().getAudioCacheFile(aacUrl);
			String mp3Cache = PathManager.getInstance().getAudioCacheFile(audioUrl);
			File tmp = new File(playCacheFile);

			if (!tmp.exists()) {
				if (new File(mp3Cache).exists()) {
					playCacheFile = mp3Cache;
				} else {
					playCacheFile = PathManager.getInstance().getAudioCacheFile(aacUrl);
				}
			}
		}
		return playCacheFile;
	}

	/**
	 * Returns null when either argument is null. Each '*' in the title becomes 'x' so the title
	 * can go into a file name; for example title "A*B" gives ring dir + "AxB_" + app name + "_" +
	 * the name UrlUtils takes from url.
	 */
	public static final String getRingPath(String title, String url) {
		if (title == null || url == null) {
			return null;
		}

		title = title.replaceAll("[*]", "x");

		return PathManager.getInstance().getRingDir() + title + "_" + MyApplication.getInstance().getString(R.string.app_name) + "_" + UrlUtils.getNameFromUrl(url);
	}

	/**
	 * Reads and clears mBLIType first so the command runs once, and acts only if the user is now
	 * logged in; getConfigInfo must be non-null here. Saved fields replay setLocalRing (needTj
	 * false, so the click statistic is not logged again) or addComment; any other command goes to
	 * handleOtherCommand.
	 */
	private void onLoginResult() {

		int type = mBLIType;
		mBLIType = -1;

		if (AppConfigManager.getInstance().getConfigInfo().isLogin()) {
			if (type == CMD_SET_LOCAL_RING) {
				setLocalRing(mWorkId, mWorkType, mSetType, mAudioUrl, false);
			} else if (type == CMD_ADD_COMMENT) {
				addComment(mDymId, mCommentWorkId, mDymType, mComentContent);
			} else {
				handleOtherCommand(type);
			}
		}
	}

	private void onOpenBizResult(int requestCode, Intent intent) {
		if (mSetCRBiz != null) {
			mSetCRBiz.onActivityResult(requestCode, intent);
		}
	}

	/**
	 * Stores the queried ring and DIY-ring statuses on the account and in AudioInfoCache under the
	 * user id. A user with both statuses gets the save-work request right away; otherwise the
	 * registration dialog opens with type 3 when both are missing, 1 when only the ring is missing
	 * and 2 when only DIY is missing; for example, a ring user without DIY gets type 2.
	 * mSetColoRingInfo must be set.
	 */
	private void onQueryRingstatusComplete(QueryUserRingStatusResultV5 result) {
		ConfigInfo cfg = AppConfigManager.getInstance().getConfigInfo();
		if (cfg != null) {
			AccountInfo accountInfo = cfg.getAccountInfo();
			accountInfo.setUserDIYRingStatus2(result.mDiyRingStatus, true, mActivity);
			accountInfo.setUserRingStatus2(result.mCRingStatus, true);
			accountInfo.setChargeType(result.mChargeType);
			AudioInfoCache.saveRingStatus(result.mCRingStatus, cfg.getUserId());
			AudioInfoCache.saveDiyRingStatus(result.mDiyRingStatus, cfg.getUserId());

			if (accountInfo.isDiyRingUser2() && accountInfo.isRingUser2()) {
				sendSaveWorkRequest(mSetColoRingInfo);
			} else {
				dismissWaitDialog();
				int type = -1;
				if (!accountInfo.isDiyRingUser2() && !accountInfo.isRingUser2()) {
					type = 3;
				} else if (!accountInfo.isRingUser2()) {
					type = 1;
				} else if (!accountInfo.isDiyRingUser2()) {
					type = 2;
				}

				if (type != -1) {
					RegisterBusiness.showRegister(mActivity, type, null, null, mSetColoRingInfo.getTitle(), null, true, this, this);
				}
			}
		}
	}

	/**
	 * Null result and failed result get different failure toasts; a success shows the success
	 * dialog quoting the pending ring's title, and only when mSetColoRingInfo is still set.
	 */
	private void onSetColorRingComplete(SaveWorkResult result2) {
		if (result2 == null) {
			toast("彩铃设置提交失败,请稍后再试");
		} else if (result2.requestFailed()) {
			toast("彩铃设置失败,请稍后再试");
		} else if (mSetColoRingInfo != null) {
			new SettingSuccessDialog(mActivity, "正在为你设置彩铃", "正在为你设置彩铃《" + mSetColoRingInfo.getTitle() + "》,预计4小时后生效", "4小时").show();
		}
	}

	/**
	 * Posts the registration dialog to mHandler, passing the work id, type, name and unchecked
	 * flag that setColorRing recorded.
	 */
	private void registerBussness(final int type, final String busname, int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				RegisterBusiness.showRegister(mActivity, type, mWorkId, mWorkType, mName, busname, mIsUnCheck, BaseBLIVFragment.this,
						BaseBLIVFragment.this);
			}
		});
	}

	/**
	 * The null checks make repeat calls harmless. It registers the player action set and the
	 * notification post_play action through LocalBroadcastManager, so only in-process broadcasts
	 * arrive; unRegisterReceiver undoes both and nulls the fields.
	 */
	private void registerReceiver() {
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.iflytek.ringdiy.requesturl.start");
			filter.addAction("com.iflytek.ringdiy.requesturl.end");
			filter.addAction("com.iflytek.ringdiy.playstatechanged");
			filter.addAction("com.iflytek.ringdiy.playbackcomplete");
			filter.addAction("com.iflytek.ringdiy.playbackprepare");
			filter.addAction("com.iflytek.ringdiy.playbackerror");
			filter.addAction("com.iflytek.ringdiy.volchenged");
			filter.addAction("com.iflytek.ringdiy.buffering");
			filter.addAction("com.iflytek.ringdiy.streamdata_end");

			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPlayerEventListener, filter);
		}

		if (mPlayNotificationClickReceiver == null) {
			mPlayNotificationClickReceiver = new PlayNotificationClickReceiver();
			IntentFilter filters = new IntentFilter();
			filters.addAction("RPNReceiver.post_play");
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPlayNotificationClickReceiver, filters);
		}
	}

	/**
	 * Logs an optional statistic chosen by isNormalCR, then reuses mSetCRBiz if it can handle the
	 * configured operator, else asks SetCRBizFactory for a new one. A factory
	 * IllegalArgumentException becomes an operator-failure toast. mActivity must be an
	 * AnimationActivity, or the cast throws.
	 */
	private void setCR(RingResItem user, boolean needTj) {
		if (needTj) {
			if (user.isNormalCR()) {
				StatisticsUtil.onEvent(mActivity, "click_optring_setcolorring");
			} else {
				StatisticsUtil.onEvent(mActivity, "click_lvzuan_setcolorring");
			}
		}
		int operator = AppConfigManager.getInstance().getConfigInfo().getOperator();

		try {
			if (mSetCRBiz == null || !mSetCRBiz.canHandle(operator)) {
				mSetCRBiz = SetCRBizFactory.create(operator, (AnimationActivity) mActivity, this, this);
			}
			mSetCRBiz.orderRing(user, false, null, null);
		} catch (IllegalArgumentException e) {
			toast(R.string.get_opeartor_failed);
		}
	}

	/**
	 * A null result is reported as error -1. Success handling runs on mHandler: only type 134
	 * dismisses the wait dialog and calls onAddCommentOK, and failed results toast the server's
	 * description.
	 */
	private class HttpReqListener implements HttpRequestListener {

		@Override
		public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
			if (result == null) {
				onHttpRequestError(-1, requestTypeId, null);
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (result.requestSuccess()) {
							switch (requestTypeId) {
								case 134:
									dismissWaitDialog();
									onAddCommentOK();
									break;
								default:
									break;
							}
						} else {
							toast(result.getReturnDesc());
						}
					}
				});
			}
		}

		@Override
		public void onHttpRequestError(int errorCode, int requestTypeId, String strError) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissWaitDialog();
					toast(R.string.network_exception_retry_later, "BaseBLIFragment::1");
				}
			});
		}

	}

	/**
	 * When not logged in, the arguments are stored so onLoginResult can replay the comment once
	 * REQUEST_CODE_LOGIN returns OK. Otherwise the request is sent with its built content as key,
	 * the handle is kept for cancelReq, and the wait dialog carries the request type id so that
	 * cancel and timeout reach it.
	 */
	protected void addComment(String dymId, String workId, String dymType, String comment) {
		// 先判断是否登录
		ConfigInfo cfg = AppConfigManager.getInstance().getConfigInfo();
		if (cfg == null || cfg.isNotLogin()) {
			mDymId = dymId;
			mCommentWorkId = workId;
			mDymType = dymType;
			mComentContent = comment;
			login(CMD_ADD_COMMENT);
		} else {
			final String userId = cfg.getUserId();
			final AddCommentRequest request = new AddCommentRequest(userId, dymId, workId, dymType, comment);
			String key = request.buildContent();
			mReqHandler = HttpRequestSender.send(request, mReqListener, key, mActivity);
			showWaitDialog(true, 0, request.getRequestTypeId());
		}
	}

	/**
	 * Records the pending command, then shows the SMS-uplink phone dialog when the config supports
	 * it for the device number, else the manual caller-input dialog; both report to
	 * mPhoneBindListener.
	 */
	protected final void bindCallerAtSetColorring(int type) {
		mBLIType = type;
		final String number = PhoneInfoMgr.getInstance(mActivity).getPhoneNumber();
		if (AppConfigManager.getInstance().getConfigInfo().isSupportSMSUpLink(number)) {// 支持短信
			PhoneLoginDialog dialog = new PhoneLoginDialog(mActivity, 4, null);
			dialog.setLoginListener(mPhoneBindListener);
			dialog.setNormalButtonText(mActivity.getString(R.string.phone_login_changetype_normal_settip));
			dialog.show();
		} else {
			CallerInputDialog dialog = new CallerInputDialog(mActivity, 1, null);
			dialog.setResultListener(mPhoneBindListener);
			dialog.show4();
		}

	}

	/**
	 * Acts only for a pending CMD_SET_COLORRING and clears it first. If a ring or DIY-ring opening
	 * task is still running for the caller, it only toasts; otherwise it retries setCR for the
	 * recorded item without logging the statistic again.
	 */
	protected void bindCallerSuccess() {
		if (mBLIType == CMD_SET_COLORRING) {
			mBLIType = -1;
			if (!mIsNormlCR) {
				StatisticsUtil.onEvent(mActivity, "click_lvzuan_loginsuccess");
			}
			ConfigInfo cfg = AppConfigManager.getInstance().getConfigInfo();
			if (cfg == null) {
				return;
			} else {
				String caller = cfg.getCaller();
				if (caller != null && !"".equals(caller.trim())) {
					TaskItem taskItem = AudioInfoCache.getTaskItem(caller);
					if (taskItem != null && (taskItem.openingDiyRing() || taskItem.openingRing())) {
						toast(R.string.opening_diyring_tip, "BaseBLIFragment::7");
						return;
					}
				}
				if (mSetColoRingInfo != null) {
					setCR(mSetColoRingInfo, false);
				}
			}
		}
	}

	@Override
	protected void cancelAllRequest() {
		super.cancelAllRequest();
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	// 创建播放对象
	protected abstract PlayableItem createPlayableItem(Object data, String savePath);

	/**
	 * Picks the source in this order. Without an AAC URL: a downloaded MP3 in the ring dir plays
	 * locally, else the MP3 streams from the FreeFlowHelper-rewritten URL into savePath; if both
	 * URLs are blank the result is null, which playOrStop treats as a stop. With an AAC URL: a
	 * downloaded MP3 wins, then a downloaded AAC, else the AAC streams with data format 4.
	 */
	protected final PlayableItem createPlayableItemByRingItem(RingResItem data, String savePath) {
		PlayableItemBase item = null;
		String audioUrl = data.getAudioUrl();
		String aacUrl = data.getAACUrl();

		if (TextUtil.isBlank(aacUrl)) {
			if (!TextUtil.isBlank(audioUrl)) {
				// 新版本不传MP3，先检查是否下载过MP3
				String mp3RingPath = getRingPath(data, audioUrl);
				if (mp3RingPath != null && new File(mp3RingPath).exists()) {
					// 本地有铃音库，播放本地的
					item = new LocalPlayableItem(mp3RingPath);
				} else {
					String realPlayUrl = FreeFlowHelper.replaceHost(mActivity, audioUrl);
					FilePlayableItem mediaRes = new FilePlayableItem(realPlayUrl, null);
					mediaRes.setSavePath(savePath);
					item = mediaRes;
				}
			}
		} else {
			// 优先播放mp3库
			if (TextUtil.isNotBlank(audioUrl)) {
				String mp3RingPath = getRingPath(data, audioUrl);
				if (mp3RingPath != null && new File(mp3RingPath).exists()) {
					// 本地有铃音库，播放本地的
					return new LocalPlayableItem(mp3RingPath);
				}
			}

			String ringPath = getRingPath(data, aacUrl);
			if (ringPath != null && new File(ringPath).exists()) {
				// 本地有铃音库，播放本地的
				item = new LocalPlayableItem(ringPath);
			} else {
				String realPlayUrl = FreeFlowHelper.replaceHost(mActivity, aacUrl);
				FilePlayableItem mediaRes = new FilePlayableItem(realPlayUrl, null);
				mediaRes.setSavePath(savePath);
				mediaRes.setDataFormat(4);
				item = mediaRes;
			}
		}

		return item;
	}

	/**
	 * Same order as createPlayableItemByRingItem, but the paths come from the static
	 * getRingPath(mResName, url), so downloaded files are found by title, app name and URL name
	 * rather than by BaseBLIViewEntity.getRingTitle.
	 */
	protected final PlayableItem createPlayableItemBySuitRing(SuitRing data, String savePath) {
		PlayableItemBase item = null;
		String audioUrl = data.getAudioUrl();
		String aacUrl = data.getAACUrl();

		if (TextUtil.isBlank(aacUrl)) {
			if (!TextUtil.isBlank(audioUrl)) {
				String mp3RingPath = getRingPath(data.mResName, audioUrl);
				if (mp3RingPath != null && new File(mp3RingPath).exists()) {
					// 本地有铃音库，播放本地的
					item = new LocalPlayableItem(mp3RingPath);
				} else {
					String realPlayUrl = FreeFlowHelper.replaceHost(mActivity, audioUrl);
					FilePlayableItem mediaRes = new FilePlayableItem(realPlayUrl, null);
					mediaRes.setSavePath(savePath);
					item = mediaRes;
				}
			}
		} else {
			// 优先播放mp3库
			if (TextUtil.isNotBlank(audioUrl)) {
				String mp3Path = getRingPath(data.mResName, audioUrl);
				if (mp3Path != null && new File(mp3Path).exists()) {
					// 本地有铃音库，播放本地的
					return new LocalPlayableItem(mp3Path);
				}
			}

			String ringPath = getRingPath(data.mResName, aacUrl);
			if (ringPath != null && new File(ringPath).exists()) {
				// 本地有铃音库，播放本地的
				item = new LocalPlayableItem(ringPath);
			} else {
				String realPlayUrl = FreeFlowHelper.replaceHost(mActivity, aacUrl);
				FilePlayableItem mediaRes = new FilePlayableItem(realPlayUrl, null);
				mediaRes.setSavePath(savePath);
				mediaRes.setDataFormat(4);
				item = mediaRes;
			}
		}

		return item;
	}

	// 生成摘取文件名（完整文件）
	protected abstract String formatAudioCacheFileName(Object data);

	// 生成tmp文件
	protected String formatAudioTempFileName(String ringPath) {
		// Default temp name appends ".tmp", so ".../a.mp3" becomes ".../a.mp3.tmp", and null stays
		// null; playOrStop streams into this path and the streamdata_end broadcast renames it onto
		// the cache path.
		return ringPath != null ? ringPath + ".tmp" : null;
	}

	/**
	 * Returns the audio URL by default, or null for null data. With an AAC URL the AAC URL is
	 * returned unless neither the AAC cache nor the downloaded AAC exists while the audio-URL
	 * cache or downloaded MP3 does. Examples: nothing on disk gives aacurl, only a downloaded MP3
	 * gives audiourl, an AAC cache gives aacurl.
	 */
	protected final String getDownloadUrl(FriendsDymInfo data) {
		String result = null;
		if (data == null) {
			result = null;
		} else {
			String audiourl = data.getAudioUrl();
			String aacurl = data.getAACUrl();
			result = audiourl;
			if (!TextUtil.isBlank(aacurl)) {
				// 下载AAC
				String ringTitle = getRingPath(data, audiourl);
				String ringPath = getRingPath(data, aacurl);
				String mp3CacheFile = PathManager.getInstance().getAudioCacheFile(aacurl);
				String aacCacheFile = PathManager.getInstance().getAudioCacheFile(audiourl);
				File mp3Cache = new File(mp3CacheFile);
				File aacCache = new File(aacCacheFile);

				if (!mp3Cache.exists() && !new File(ringPath).exists()) {
					if (!aacCache.exists() && !new File(ringTitle).exists()) {
						result = aacurl;
					} else {
						result = audiourl;
					}
				} else {
					result = aacurl;
				}
			}
		}
		return result;
	}

	/**
	 * Same URL choice as the FriendsDymInfo overload, with paths built from mResName.
	 */
	protected final String getDownloadUrl(SuitRing data) {
		String result = null;
		if (data == null) {
			result = null;
		} else {
			String audiourl = data.getAudioUrl();
			String aacurl = data.getAACUrl();
			result = audiourl;
			if (!TextUtil.isBlank(aacurl)) {
				// 下载AAC
				String ringTitle = getRingPath(data.mResName, audiourl);
				String ringPath = getRingPath(data.mResName, aacurl);
				String mp3CacheFile = PathManager.getInstance().getAudioCacheFile(aacurl);
				String aacCacheFile = PathManager.getInstance().getAudioCacheFile(audiourl);
				File mp3Cache = new File(mp3CacheFile);
				File aacCache = new File(aacCacheFile);

				if (!mp3Cache.exists() && !new File(ringPath).exists()) {
					if (!aacCache.exists() && !new File(ringTitle).exists()) {
						result = aacurl;
					} else {
						result = audiourl;
					}
				} else {
					result = aacurl;
				}
			}
		}
		return result;
	}

	/**
	 * Same URL choice as the FriendsDymInfo overload, with paths built from the item's title and
	 * singer.
	 */
	protected final String getDownloadUrl(RingResItem data) {
		String result = null;
		if (data == null) {
			result = null;
		} else {
			String audiourl = data.getAudioUrl();
			String aacurl = data.getAACUrl();
			result = audiourl;
			if (!TextUtil.isBlank(aacurl)) {
				// 下载AAC
				String ringTitle = getRingPath(data, audiourl);
				String ringPath = getRingPath(data, aacurl);
				String mp3CacheFile = PathManager.getInstance().getAudioCacheFile(aacurl);
				String aacCacheFile = PathManager.getInstance().getAudioCacheFile(audiourl);
				File mp3Cache = new File(mp3CacheFile);
				File aacCache = new File(aacCacheFile);

				if (!mp3Cache.exists() && !new File(ringPath).exists()) {
					if (!aacCache.exists() && !new File(ringTitle).exists()) {
						result = aacurl;
					} else {
						result = audiourl;
					}
				} else {
					result = aacurl;
				}
			}
		}
		return result;
	}

	/**
	 * Callers in this class treat a null service as nothing to do and return.
	 */
	protected final PlayerService getPlayer() {
		return PlayerHelper.getPlayerService(mActivity);
	}

	/**
	 * Ring dir plus the entity title, or null when getRingTitle gives null.
	 */
	protected final String getRingPath(FriendsDymInfo data, String url) {
		String ringTitle = getRingTitle(data, url);
		return ringTitle == null ? null : PathManager.getInstance().getRingDir() + ringTitle;
	}

	protected final String getRingPath(RingResItem data, String url) {
		String ringTitle = getRingTitle(data, url);
		return ringTitle == null ? null : PathManager.getInstance().getRingDir() + ringTitle;
	}

	/**
	 * Title from the work's title, the author's formatted nickname and the URL; data.mAuthor must
	 * be non-null.
	 */
	protected final String getRingTitle(FriendsDymInfo data, String url) {
		return BaseBLIViewEntity.getRingTitle(data.getTitle(), data.mAuthor.formatNickName(), url);
	}

	protected final String getRingTitle(RingResItem data, String url) {
		return BaseBLIViewEntity.getRingTitle(data.getTitle(), data.mSinger, url);
	}

	// 主动触发铃音编辑详情页，播放状态跟同步到该页面
	protected void gotoRingDetailActivity(RingResItem data, int listpos, int addPos, boolean needFocus, String type, String actId, String actName) {
		// Returns without opening anything when there is no activity or no data. The detail page
		// gets the work id and the origin type and activity, and reqforcomment when needFocus is
		// set.
		if (mActivity == null || data == null) {
			return;
		}

		String workId = data.getId();

		Intent intent = new Intent(mActivity, RingDetailActivity.class);
		intent.putExtra("workid", workId);
		intent.putExtra("from_type", type);
		intent.putExtra("from_actid", actId);
		intent.putExtra("from_actname", actName);
		if (needFocus) {
			intent.putExtra("reqforcomment", true);
		}

		// 是否在播放
		PlayState playState = getPlayer().getPlayState();
		PlayableItem curPlayItem = getPlayer().getCurrentItem();

		// is_play is set only when the requested row (listpos, addPos) is this fragment's current
		// row and the player is PLAYING the same object as mCurPlayItem, so the detail page can
		// show it as playing.
		if (mCurPlayCategory == listpos && mCurPlayIndex == addPos && playState == PlayState.PLAYING && curPlayItem != null && curPlayItem == mCurPlayItem) {
			intent.putExtra("is_play", true);
		}

		startActivityForResult(intent, REQUEST_CODE_ACTIVITYRESULT_QUERY_DETAIL, R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * Hook that onLoginResult calls for commands other than set-local-ring and add-comment; empty
	 * here.
	 */
	protected void handleOtherCommand(int type) {
	}

	/**
	 * False when the notification manager has no current item; otherwise compares it with this
	 * fragment's notification item.
	 */
	public boolean isTheCurNotifiRingItem() {
		PlayNotificationItem nowItem = PlayNotificationManager.getInstance().getCurrentItem();
		if (nowItem == null) {
			return false;
		} else {
			return nowItem.isSameItem(mCurNotificationRingItem);
		}
	}

	// 当前nowPlay是否与playableItem相等
	protected abstract boolean isTheSamePlayableItem(PlayableItem nowPlay, PlayableItem playableItem, int mCurPlayCategory, int mCurPlayIndex);

	/**
	 * The ad helper for slot "006" is fetched once and cached; mLoadAd gates showing it.
	 */
	private HomeAdManager manager;
	private boolean mLoadAd = true;

	/**
	 * Returns true only when the helper exists, mLoadAd is set and the user is not a DIY ring
	 * user; every other case returns false.
	 */
	protected boolean loadSetringAD() {
		try {
			if (manager == null)
				manager = AdConfigHelper.getAdHelper(mActivity, "006");
			if (manager != null && mLoadAd && !AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2()) {
				manager.showAd(mActivity, "006");
				return true;
			}
		} catch (IllegalArgumentException e) {
			/* 显示广告报错，当下载设置铃音提示时，不显示广告 */
		}
		return false;
	}

	protected final void login(int type) {
	}

	/**
	 * Same flow as loginWithCallerAtSetColorring, with tip as the dialog title. mBLIType is set
	 * before the dialog opens so the success handler sees the pending command.
	 */
	public final void loginWithCaller(int type, String tip) {
		mBLIType = type;
		final String number = PhoneInfoMgr.getInstance(mActivity).getPhoneNumber();
		if (AppConfigManager.getInstance().getConfigInfo().isSupportSMSUpLink(number)) {
			PhoneLoginDialog dialog = new PhoneLoginDialog(mActivity, 5, mPhoneLoginStatusListener);
			dialog.setNormalButtonText(mActivity.getString(R.string.phone_login_changetype_normal_settip));
			dialog.setTitle(tip);
			dialog.show();
		} else {// 不支持短信时展示输入窗口
			CallerInputDialog callerInputDialog = new CallerInputDialog(mActivity, 0, mPhoneLoginStatusListener);
			callerInputDialog.setTitle(tip);
			callerInputDialog.show4();
		}
	}

	/**
	 * Records the pending command, then shows the SMS phone-login dialog when supported, else
	 * caller input; both report to mPhoneLoginStatusListener, which leads to onPhoneLoginSuccess.
	 */
	public final void loginWithCallerAtSetColorring(int type) {
		mBLIType = type;
		final String number = PhoneInfoMgr.getInstance(mActivity).getPhoneNumber();
		if (AppConfigManager.getInstance().getConfigInfo().isSupportSMSUpLink(number)) {
			PhoneLoginDialog mDialog = new PhoneLoginDialog(mActivity, 5, mPhoneLoginStatusListener);
			mDialog.setNormalButtonText(mActivity.getString(R.string.phone_login_changetype_normal_settip));
			mDialog.show();
		} else {
			CallerInputDialog callerInputDialog = new CallerInputDialog(mActivity, 0, mPhoneLoginStatusListener);
			callerInputDialog.show4();
		}
	}

	public abstract void notifySetColorRingAdapter();

	/**
	 * Ignores results other than RESULT_OK. The login code replays the pending command, and codes
	 * 1001 to 1004 go to mSetCRBiz.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				onLoginResult();
				break;
			case 1001:
			case 1002:
			case 1003:
			case 1004:
				onOpenBizResult(requestCode, data);
				break;
			}
		}
	}

	// 发表评论成功
	protected void onAddCommentOK() {

	}

	/**
	 * A user cancelling the wait dialog cancels the matching work: the comment request for 134,
	 * the contacts fetch, or Volley requests tagged 229 or 234. Dialogs that are not LoadingDialog
	 * are ignored.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (dialog != null && dialog instanceof LoadingDialog) {
			int requestTypeId = ((LoadingDialog) dialog).getRequestTypeId();
			switch (requestTypeId) {
			case 134:
				cancelReq();
				break;
			case GET_CONTACTS_DIALOGID:
				if (mContactsFetcherHelper != null) {
					mContactsFetcherHelper.cancel();
					mContactsFetcherHelper = null;
				}
				break;
			case 229:
			case 234:
				if (mRequestQueue != null) {
					mRequestQueue.cancelAll(Integer.valueOf(requestTypeId));
				}
			default:
				break;
			}
		}
	}

	@Override
	public void onCancelSet(String from_type) {

	}

	/**
	 * Hook that PlayNotificationClickReceiver calls when the notification's current item is this
	 * fragment's.
	 */
	public void onClickNotificationPlay() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered at creation so that playback broadcasts for items started by this fragment
		// are received.
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers go first so no player event reaches a destroyed fragment; stopPlayer2 then
		// stops playback only when the player's current item is this fragment's.
		unRegisterReceiver();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	
		// 退出界面，停止播放
		stopPlayer2();
	}

	/**
	 * Hook that setLocalRing calls after storing the work fields; empty here.
	 */
	protected void onDownloadRingring(String url) {
	}

	@Override
	public void onNeedRegRingtoneUser(int type, String busname) {
		registerBussness(type, busname, 1);
	}

	/**
	 * Posts caller binding with CMD_SET_COLORRING, so bindCallerSuccess resumes setCR afterwards.
	 */
	@Override
	public void onNoCaller() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				bindCallerAtSetColorring(CMD_SET_COLORRING);
			}
		});
	}

	@Override
	public void onOpenDiyRingClickCancel(int type) {

	}

	@Override
	public void onOpenDiyRingClickOK(int type) {

	}

	@Override
	public void onOpenDiyRingEnter(int type) {

	}

	@Override
	public void onOpenDiyRingSuccess(int type) {
		// After the DIY ring service opens, the pending ring is submitted; mSetColoRingInfo must
		// be set.
		sendSaveWorkRequest(mSetColoRingInfo);
	}

	@Override
	public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult result, int type) {

	}

	@Override
	public void onOpenRingSuccess() {
		// After the ring service opens, the pending ring is submitted; mSetColoRingInfo must be
		// set.
		sendSaveWorkRequest(mSetColoRingInfo);
	}

	@Override
	public void onOpenRingTaskSuccess(SubmitColorringTaskResult result, int type) {

	}

	@Override
	public void onOpenRingtoneSuccess(BaseResult result) {
	}

	@Override
	public void onOrderRingtoneSuccess(final BaseResult result, final int type) {
		// Handled on mHandler. TYPE_NORMAL sets silent mode and shows the success dialog, so
		// result must be a ShareResult; TYPE_SUBMIT sets silent mode and toasts; TYPE_ORDER only
		// toasts.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (type == RingSetter.TYPE_NORMAL) {
					MyApplication.getInstance().setSilentMode(true);
					SettingSuccessDialog dialog = new SettingSuccessDialog(mActivity, result.getReturnDesc(),
							((ShareResult) result).mEffecttimetips, ((ShareResult) result).mEffecttime);
					dialog.show();
				} else if (type == RingSetter.TYPE_SUBMIT) {
					MyApplication.getInstance().setSilentMode(true);
					toast(result.getReturnDesc());
				} else if (type == RingSetter.TYPE_ORDER) {
					toast(result.getReturnDesc());
				}
			}
		});
	}

	/**
	 * Same resume logic as bindCallerSuccess: clears the pending CMD_SET_COLORRING, stops with a
	 * toast while an opening task runs for the caller, else retries setCR without the statistic.
	 */
	protected void onPhoneLoginSuccess() {
		if (mBLIType == CMD_SET_COLORRING) {
			mBLIType = -1;
			if (!mIsNormlCR) {
				StatisticsUtil.onEvent(mActivity, "click_lvzuan_loginsuccess");
			}
			ConfigInfo cfg = AppConfigManager.getInstance().getConfigInfo();
			if (cfg == null) {
				return;
			} else {
				String caller = cfg.getCaller();
				if (caller != null && !"".equals(caller.trim())) {
					TaskItem taskItem = AudioInfoCache.getTaskItem(caller);
					if (taskItem != null && (taskItem.openingDiyRing() || taskItem.openingRing())) {
						toast(R.string.opening_diyring_tip, "BaseBLIFragment::6");
						return;
					}
				}
				if (mSetColoRingInfo != null) {
					setCR(mSetColoRingInfo, false);
				}
			}
		}
	}

	/**
	 * Hook that playOrStop calls after a remote item starts, with the row it was started for.
	 */
	protected void onPlayerBufferStarted(Object data, int listPos, int curListIndex, PlayableItem playableItem) {

	}

	/**
	 * Uses the player's description when one is given, else a generic playback-error text.
	 */
	protected void onPlayerError(String errDesc) {
		if (errDesc != null) {
			toast(errDesc);
		} else {
			toast(R.string.playback_error, "BaseBLIFragment::2");
		}
	}

	/**
	 * Receives ON_PLAY_START or ON_PLAY_PREPARE.
	 */
	protected void onPlayerStarted(int state) {

	}

	/**
	 * Called on stop, on completion, on a null play state, and for any broadcast while the
	 * player's item is not mCurPlayItem.
	 */
	protected void onPlayerStopped() {

	}

	/**
	 * Returns quietly without a player or action. Every action passes an ownership check first, so
	 * any broadcast while another item plays makes this fragment report stopped.
	 */
	protected void onReceivePlayerEvent(Context context, Intent intent) {
		String action = intent.getAction();

		PlayerService playerService = getPlayer();
		if (playerService == null) {
			return;
		}

		if (action == null) {
			return;
		}
		// 收到不是同一音频索引，不处理。播放状态可能混乱
		PlayableItem broadcastItem = playerService.getCurrentItem();
		// Compared by reference because the service's current item is the very object playOrStop
		// passed in.
		if (mCurPlayItem == null || broadcastItem == null || broadcastItem != mCurPlayItem) {
			onPlayerStopped();
			return;
		}
		if ("com.iflytek.ringdiy.requesturl.start".equals(action)) {
		} else if ("com.iflytek.ringdiy.requesturl.end".equals(action)) {
		} else if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {
			PlayState state = playerService.getPlayState();
			if (state == null) {
				onPlayerStopped();
			} else {
				// Only PLAYING reaches onPlayerStarted; other states change nothing here.
				switch (state) {
					case PLAYING: {
						if (mCurPlayItem.isSameAs(broadcastItem)) {
							onPlayerStarted(BaseBLIVFragment.ON_PLAY_START);
						}
					}
						break;
				}
			}
		} else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {
			onPlayerStopped();
		} else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {
			// 准备播放
			if (mCurPlayItem.isSameAs(broadcastItem)) {
				onPlayerStarted(BaseBLIVFragment.ON_PLAY_PREPARE);
			}
		} else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
			LogUtil.log("dev_tester", "播放出错");
			// Clearing mCurPlayItem makes later broadcasts take the not-ours branch, which reports
			// stopped.
			if (mCurPlayItem.isSameAs(broadcastItem)) {
				onPlayerError(intent.getStringExtra("playerrordesc"));
				mCurPlayItem = null;
			}
		} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
			// 缓存完毕，转换文件名
			if (mAudioFilePath != null && mTempFilePath != null) {
				File mp3 = new File(mAudioFilePath);
				if (mp3.exists()) {
					mp3.delete();
				}
				File temp = new File(mTempFilePath);
				if (temp.exists()) {
					temp.renameTo(mp3);
					AudioCache.updateAccessTime(mAudioFilePath);
				}
				mAudioFilePath = null;
				mTempFilePath = null;
			}
		}
	}

	@Override
	public void onRingTipError(final String err) {
		// Posted so that the toast runs on mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				toast(err);
			}
		});
	}

	@Override
	public void onSetColorring(String from_type) {

	}

	@Override
	public void onShowFreeActivity(final int type, final FreeTips freeInfo) {
		// Success toasts and retries setCR for the pending ring; "later" opens registration with
		// task_status as the business name; failure falls back to setCR.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FreeActivityDialog.FreeActivityListener freeActivityListener = new FreeActivityDialog.FreeActivityListener() {

					@Override
					public void onGetFreeActivitySuccess(String tips, String name) {
						Toast.makeText(mActivity, "成功领取", Toast.LENGTH_SHORT).show();
						if (mSetColoRingInfo != null) {
							setCR(mSetColoRingInfo, false);
						}
					}

					@Override
					public void onGetFreeActivityLater(String task_status) {
						registerBussness(type, task_status, 1);
					}

					@Override
					public void onGetFreeFailed(String tips) {
						// 领取免费入口失败的情况下，使用原入口
						if (mSetColoRingInfo != null) {
							setCR(mSetColoRingInfo, false);
						}
					}

					@Override
					public void onOpenDiyringSuccess(String name) {
					}

				};
				GetFreeActivityDialog dialog = new GetFreeActivityDialog(mActivity, freeInfo, freeActivityListener);
				dialog.showDialog();
			}
		});
	}

	@Override
	public void onShowFreeActivityExpire(final int type, final FreeTips freeInfo, final String busname) {
		// The listener is empty, so the OpenDiyRingDialog, given the recorded work fields, handles
		// the whole flow.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FreeActivityDialog.FreeActivityListener freeActivityListener = new FreeActivityDialog.FreeActivityListener() {

					@Override
					public void onGetFreeActivitySuccess(String tips, String name) {
					}

					@Override
					public void onGetFreeActivityLater(String task_status) {

					}

					@Override
					public void onGetFreeFailed(String tips) {
					}

					@Override
					public void onOpenDiyringSuccess(String name) {
					}

				};
				OpenDiyRingDialog dialog = new OpenDiyRingDialog(mActivity, freeInfo, freeActivityListener);
				dialog.setDiyRingParams(mWorkId, mWorkType, mName, busname, mIsUnCheck);
				dialog.showDialog();
			}
		});
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestTypeId) {
		// Cancels the same work as onCancel for each request type, then toasts a timeout or
		// contacts-failed message.
		switch (requestTypeId) {
		case 134:
			cancelReq();
			toast(R.string.network_timeout, "BaseBLIFragment::9");
			break;
		case 229:
		case 234:
			if (mRequestQueue != null) {
				mRequestQueue.cancelAll(Integer.valueOf(requestTypeId));
			}
			toast(R.string.network_timeout);
			break;
		case GET_CONTACTS_DIALOGID:
			if (mContactsFetcherHelper != null) {
				mContactsFetcherHelper.cancel();
				mContactsFetcherHelper = null;
			}
			toast(R.string.getcontacts_failed);
			break;
		default:
			break;
		}
	}

	private class PlayNotificationClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the post_play action, and only when the notification's current item is
			// this fragment's.
			if ("RPNReceiver.post_play".equals(intent.getAction())) {
				if (isTheCurNotifiRingItem()) {
					onClickNotificationPlay();
				}
			}
		}

	}

	private ContactFetcher mContactsFetcherHelper;
	protected int playOrStop(Object data, int listIndex) {
		// Plays without a category, using -1.
		return playOrStop(data, -1, listIndex);
	}

	/**
	 * Set by playOrStop for a stream and consumed by the streamdata_end branch of
	 * onReceivePlayerEvent.
	 */
	protected String mTempFilePath;
	protected String mAudioFilePath;

	/**
	 * Toggles playback: it returns -1 for null data, for no player or when no item can be built, 0
	 * after stopping the same row while it is preparing or playing, and 1 after starting. An
	 * existing cache file plays locally with its access time refreshed; otherwise the subclass
	 * builds an item that streams into the temp path.
	 */
	protected int playOrStop(Object data, int _mCurPlayCategory, int playIndex) {
		if (data == null) {
			return -1;
		}

		PlayerService playerService = getPlayer();
		if (playerService == null) {
			return -1;
		}

		PlayState state = playerService.getPlayState();

		// 播放中停止处理
		if (isTheSamePlayableItem(playerService.getCurrentItem(), mCurPlayItem, _mCurPlayCategory, playIndex)
				&& (state == PlayState.PREPARE || state == PlayState.PLAYING)) {
			// 停止播放
			playerService.stop();
			onPlayerStopped();
		} else {
			// Cleared first, so a stream still being written for a previous item is never renamed
			// over the new paths.
			mAudioFilePath = null;
			mTempFilePath = null;
			// 拼接摘取文件名
			String cacheFilePath = formatAudioCacheFileName(data);
			boolean isLocalPlay = false;
			if (cacheFilePath != null) {
				isLocalPlay = new File(cacheFilePath).exists();
			}

			// Updated before play so that broadcasts fired during play() compare against the new
			// row.
			mCurPlayIndex = playIndex;
			mCurPlayCategory = _mCurPlayCategory;

			// 开始播放
			// 本地缓存
			if (isLocalPlay) {
				mCurPlayItem = new LocalPlayableItem(cacheFilePath);
				AudioCache.updateAccessTime(cacheFilePath);
				playerService.play(mCurPlayItem);
			} else {
				String tmpFileName = formatAudioTempFileName(cacheFilePath);
				mAudioFilePath = cacheFilePath;
				mTempFilePath = tmpFileName;

				if (mTempFilePath != null) {
					File tmp = new File(mTempFilePath);
					if (tmp.exists()) {
						// Removes a leftover temp so the new stream starts from an empty file.
						tmp.delete();
					}
				}

				mCurPlayItem = createPlayableItem(data, tmpFileName);

				if (mCurPlayItem == null) {
					playerService.stop();
					onPlayerStopped();
					return -1;
				}

				// Overrides any save path the subclass set, so the stream always lands in the temp
				// file that streamdata_end renames.
				mCurPlayItem.setSavePath(mTempFilePath);
				playerService.play(mCurPlayItem);

				if (mCurPlayItem.isRemote()) {
					onPlayerBufferStarted(data, mCurPlayCategory, playIndex, mCurPlayItem);
				}
			}
			return 1;
		}

		return 0;
	}

	/**
	 * Clears the notification manager's item only when it is this fragment's.
	 */
	public void setPlayNotifiExitSecPgFlag() {
		PlayNotificationItem item = PlayNotificationManager.getInstance().getCurrentItem();
		if (item != null && item.isSameItem(mCurNotificationRingItem)) {
			PlayNotificationManager.getInstance().clearCurrentItem();
			mCurNotificationRingItem = null;
		}
	}

	/**
	 * Ignores null data. It records the item and its work fields for the later dialogs and
	 * registration, refuses with a toast while an opening task runs for the caller, then goes
	 * through the login and caller gate.
	 */
	protected final void setColorRing(RingResItem data, boolean needTj) {
		if (data != null) {
			mSetColoRingInfo = data;
			mName = data.getTitle();
			mWorkId = data.getId();
			mWorkType = data.getType();
			ConfigInfo cfg = AppConfigManager.getInstance().getConfigInfo();
			if (cfg != null) {
				String caller = cfg.getCaller();
				if (caller != null && !"".equals(caller.trim())) {
					TaskItem taskItem = AudioInfoCache.getTaskItem(caller);
					if (taskItem != null && (taskItem.openingDiyRing() || taskItem.openingRing())) {
						toast(R.string.opening_diyring_tip, "BaseBLIFragment::4");
						return;
					}
				}
			}
			checkLoginStatus4SetCR(data, needTj);
		}
	}

	/**
	 * Stores the title with '*' replaced by 'x', as getRingPath does, and logs the click
	 * statistic; items with a null title are ignored.
	 */
	protected final void setLocalRing(String setType, RingResItem item) {
		if (item != null && item.getTitle() != null) {
			mLocalRingName = item.getTitle().replaceAll("[*]", "x");
			setLocalRing(item.getId(), item.getType(), setType, item.getAudioUrl(), true);
		}
	}

	/**
	 * With no storage it toasts and returns before anything is recorded. Otherwise it clears any
	 * pending command, stores the work fields that onLoginResult replays, and hands the URL to
	 * onDownloadRingring.
	 */
	protected final void setLocalRing(String workId, String workType, String setType, String url, boolean needTj) {
		if (needTj) {
			StatisticsUtil.onEvent(mActivity, "click_set_localring");
		}
		// sd卡不可用，返回
		if (!PathManager.getInstance().isStorageAvailable()) {
			toast(R.string.sd_inexistence_tips, "BaseBLIFragment::8");
			return;
		}

		mBLIType = -1;
		mWorkId = workId;
		mWorkType = workType;
		mSetType = setType;
		mAudioUrl = url;

		onDownloadRingring(url);
	}

	/**
	 * Stops only when the subclass's isTheSamePlayableItem matches the current row; stopPlayer2
	 * compares the item reference instead.
	 */
	protected final void stopPlayer() {
		PlayerService playerService = getPlayer();
		if (playerService == null) {
			return;
		}

		if (isTheSamePlayableItem(playerService.getCurrentItem(), mCurPlayItem, mCurPlayCategory, mCurPlayIndex)) {
			playerService.stop();
		}
	}

	protected void stopPlayer2() {
		// Without an item of its own this fragment leaves another fragment's playback running.
		if (mCurPlayItem == null) {
			return;
		}

		PlayerService playerService = getPlayer();
		if (playerService == null) {
			return;
		}

		PlayableItem playItem = playerService.getCurrentItem();
		if (playItem == mCurPlayItem) {
			playerService.stop();
		}
	}

	public void toastAfterDownloadComplete() {
		// Fills the download-complete text with the ring dir and the local-ring page name.
		toast(String.format(mActivity.getString(R.string.download_complete_tips), PathManager.getInstance().getRingDir(),
				mActivity.getString(R.string.mypage_local_ring)));
	}

	/**
	 * Nulls both fields so registerReceiver can register again later.
	 */
	protected void unRegisterReceiver() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPlayerEventListener);
			mPlayerEventListener = null;
		}

		if (mPlayNotificationClickReceiver != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPlayNotificationClickReceiver);
			mPlayNotificationClickReceiver = null;
		}
	}

	/**
	 * onReceive is final; subclasses change behaviour by overriding onReceivePlayerEvent.
	 */
	public class PlayerEventReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			onReceivePlayerEvent(context, intent);
		}
	}
}
