/*
 * Runs a service's background network work and reacts to the results: user login, color-ring task
 * status polling, splash and import images, voice models, server configs and push account binding.
 * Requests go out either through HttpRequestSender, whose callbacks repost to the main thread and
 * switch on the request type, or through Volley, whose responses arrive in onVolleyResponse.
 * handleAction is the entry point that maps action strings to these requests. Status polling is
 * driven by RTC_WAKEUP alarm broadcasts, a 30 second watchdog message and a countdown in
 * queryCount. Login retries use a one-shot Timer limited by failCount, and release cancels
 * outstanding requests and downloads.
 */
package com.iflytek.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.gnpush.GnPushHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.ImageDownloader;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsRequest;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.queryimports.QueryImportsRequest;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesRequest;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesResult;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesRequest;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesResult;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusRequest;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.queryuserinfo.QueryUserInfoRequest;
import com.iflytek.http.protocol.queryuserinfo.QueryUserInfoResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryDiyStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelRequest;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelResult;
import com.iflytek.http.protocol.revbs.QueryRevbsRequest;
import com.iflytek.http.protocol.revbs.QueryRevbsResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.http.protocol.updateuserdownloadringstatus.UpdateUserDownloadRingStatusRequest;
import com.iflytek.http.protocol.updateuserdownloadringstatus.UpdateUserDownloadRingStatusResult;
import com.iflytek.push.PushHelper;
import com.iflytek.ui.data.NotificationHelper;
import com.iflytek.ui.helper.AudioDownloader;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PendingTaskManager;
import com.iflytek.ui.helper.SplashImageManager;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.Md5Util;
import com.iflytek.utility.NetworkUtil2;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户业务信息的查询
 */

public class BusinessStatusQuery implements HttpRequestListener, VolleyRequests.RequestListener {
	/**
	 * Used for every request, broadcast, alarm and toast. handleConfigs casts it to
	 * KuRingManagerService, so a config result needs the instance to be built with that service as
	 * its context.
	 */
	private Context context;
	protected String appId;
	protected String appName;
	/**
	 * Created in the constructor; the request methods recreate it if it is null.
	 */
	private RequestQueue requestQueue;
	protected AlarmManager alarmManager;
	/**
	 * Pending broadcast of the status-query alarm, kept so cancelBusinessQuery can cancel that
	 * alarm.
	 */
	private PendingIntent queryIntent;
	/**
	 * Pending broadcast of the push-account alarm, kept so cancelPushAccount can cancel it before
	 * a new one is set.
	 */
	private PendingIntent pushIntent;
	/**
	 * One-shot timer that delays the user-info request; scheduleTimer creates it and cancelTimer
	 * stops it.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private RequestHandle splashRequest;

	private RequestHandle voiceModelRequest;
	private RequestHandle taskStatusRequest;
	private RequestHandle downloadStatusRequest;
	private RequestHandle recommendRequest;
	private RequestHandle pushAccountRequest;
	/**
	 * Holds only the delayed clearing of freeTips, so cancelFreeDiyRing can drop it by removing
	 * all callbacks.
	 */
	private Handler freeTipsHandler = new Handler();
	/**
	 * Static, so it is shared by every instance; showFreeDiyRing clears it three seconds later.
	 */
	public static FreeTips freeTips;

	/**
	 * Receives the delayed messages 156 and 172 and passes their what codes to dispatchMessage.
	 */
	private WeakHandler handler = new WeakHandler(this);
	/**
	 * Taken from the query_user_info intent; the value bind_force makes requestUserInfo add the
	 * user id and bind type 2.
	 */
	private String loginType = "login";
	/**
	 * Counts user-info requests sent since the last login-driven schedule; onLoginFailed gives up
	 * once it reaches 5.
	 */
	private int failCount = 0;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this object; the HTTP callbacks and the timer post onto it.
	 */
	private Handler mainHandler = new Handler();
	private ImageCache imageLoader;

	public BusinessStatusQuery(Context context, String appId, String appName, AlarmManager alarmManager) {
		this.context = context;
		this.appId = appId;
		this.appName = appName;
		this.alarmManager = alarmManager;
		
		// Shared by the config, revbs and import requests.
		requestQueue = Volley.newRequestQueue(context);
	}

	private void requestConfigs() {
		// The queue may be null, so it is rebuilt here before use.
		if(requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		
		QueryConfigsRequest request = new QueryConfigsRequest();
		
		// onVolleyResponse casts type 245 results to QueryConfigsResult and ignores cached copies.
		requestQueue.add(VolleyRequests.createRequest(request, this));
	}
	
	private void requestRecordExamples() {
		QueryRecordExamplesRequest request = new QueryRecordExamplesRequest();
		// Requests examples from offset 0; onHttpRequestCompleted casts type 150 results to
		// QueryRecordExamplesResult.
		request.setStart(0);
		HttpRequestSender.send(request, this, request.buildContent(), MyApplication.getInstance());
	}
	
	/**
	 * Counts import attempts and is never reset, so this object sends at most 5 import requests
	 * during its lifetime.
	 */
	private int retryCount = 0;
	private void requestImports() {
		int retryMaxCount = 5;
		// onVolleyResponse calls requestImports again for cached or null type 315 responses; this
		// limit ends that retry loop after the fifth request.
		if(retryCount < retryMaxCount) {
			if(requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
			
			QueryImportsRequest request = new QueryImportsRequest();
			requestQueue.add(VolleyRequests.createRequest(request, this));
			
			retryCount++;
		}
	}
	
	private void requestRevbs() {
		// onVolleyResponse stores a type 249 result only when it is fresh, successful and
		// non-empty.
		QueryRevbsRequest request = new QueryRevbsRequest();
		if(requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		
		requestQueue.add(VolleyRequests.createRequest(request, this));
	}
	/**
	 * 移除指定的消息
	 */
	private void removeMessage(int which) {
		handler.removeMessages(which);
	}

	private void sendDelayedMessage(int nextWhat, int interval) {
		// Zero selects a 30 second delay; queryTaskStatus always passes 0, so its watchdog fires
		// after 30 seconds.
		if (interval == 0) {
			interval = 30000;// 默认30s
		}
		handler.sendEmptyMessageDelayed(nextWhat, interval);
	}

	/**
	 * 启动timer
	 * 
	 * @param fromLogin
	 *            是否重置失败次数
	 */
	private void scheduleTimer(int delay, boolean fromLogin) {
		// Stops any earlier timer and in-flight login request, so only one login attempt is
		// pending at a time.
		cancelTimer();
		// A login-driven schedule starts a new count of 5 attempts; retries from onLoginFailed
		// pass false so the count continues.
		if (fromLogin) {
			failCount = 0;
		}

		// Zero or a negative delay sends the request at once, without a timer.
		if (delay <= 0) {
			requestUserInfo();
		} else {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread, so the request is posted to
					// mainHandler and sent from the handler's thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							requestUserInfo();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						}
					});
				}
			};
			timer.schedule(timerTask, delay);
		}
	}

	/**
	 * 处理Push账号的设置结果
	 */
	private void handlePushResult(BaseResult result) {
		// A failed or missing result schedules another push-account alarm in 120 seconds; a
		// success binds the push account to the user id only while the config shows a logged-in
		// user.
		if (result == null || !result.requestSuccess()) {
			schedulePushAccountUpdate(120);
		} else {
			ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
			if (null != configInfo && configInfo.isLogin()) {
				PushHelper.bindAccount(context, configInfo.getUserId());
			}
		}
	}

	/**
	 * 缓存配置结果
	 */
	private void handleConfigs(QueryConfigsResult result) {
		// A failed result changes nothing; a success is cached permanently, published to the
		// application and then used to arm local push on the service.
		if (result != null && result.requestSuccess()) {
			CacheForEverHelper.save(result);
			MyApplication.getInstance().setConfigsResult(result);
			((KuRingManagerService) context).armLocalPush();
		}
	}

	/**
	 * 处理导入
	 */
	private void handleImports(QueryImportResult result) {
		// Only a successful, non-empty import list replaces the cache; each import's popup and
		// entrance images are then prefetched into the image cache.
		if (result != null && result.requestSuccess() && result.mImports != null && result.mImports.size() != 0) {
			CacheForEverHelper.save(result);
			
			List<AppImport> appImports = result.mImports;
			
			for(AppImport ai : appImports) {
				String popupsUrl = ai.popupsimg;
				String entranceUrl = ai.entranceimg;

				downloadSplashImage(popupsUrl);
				downloadSplashImage(entranceUrl);
			}
		}
	}
	
	/**
	 * 缓存录音示例
	 */
	private void handleRecordExamples(QueryRecordExamplesResult result) {
		if (result != null && result.requestSuccess()) {
			CacheForEverHelper.save(result);
		}
	}

	private void handleRingResList(QueryRingResListResult result) {
		// An empty list is not saved, so a previously cached list stays in place.
		if (result != null && result.requestSuccess() && result.getRingResListSize() > 0) {
			CacheForEverHelper.save(result);
		}
	}

	private void handleSplashImages(QuerySplashImagesResult result) {
		// On failure the splash list saved earlier is downloaded instead.
		if (result == null || !result.requestSuccess()) {
			showCachedSplash();
			return;
		}

		SplashImageManager mgr = new SplashImageManager(context);
		// The new list is saved first, so getDownloadItems reads the items of this result.
		mgr.saveResult(context, result);
		final List<ImageDownloader.DownloadItem> urls = mgr.getDownloadItems();
		resolveSplashUrls(urls);

		if (urls != null && !urls.isEmpty()) {
			// The downloader is created and started on uiHandler's thread; splashManager is kept
			// so release can stop it.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					splashManager = new ImageDownloader(context);
					splashManager.setItems(urls);
					splashManager.start();
				}
			});
		}
	}

	private Handler uiHandler = new Handler();
	/**
	 * Remaining polls allowed; tickQuery uses one per call and startBusinessQuery resets it to 60
	 * or to the cached server count.
	 */
	private int queryCount = 60;

	private void handleTaskStatus(QueryTaskStatusResult result) {
		// Clears the 30 second watchdog and sets the next alarm before the result is checked, so
		// polling continues even when this response failed.
		removeMessage(156);
		scheduleTaskStatus();

		if (result == null || !result.requestSuccess()) {
			return;
		}

		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (null == configInfo) {
			return;
		}

		String caller = configInfo.getCaller();
		// A blank caller means no number to poll for, so polling stops.
		if (null == caller || "".equals(caller.trim())) {
			cancelBusinessQuery();
			return;
		}

		// Assumes the task list is non-null on a successful result.
		List<QueryTaskStatusResult.TaskItem> taskItems = result.getTaskList();
		int size = taskItems.size();
		if (size > 0) {
			for (QueryTaskStatusResult.TaskItem item : taskItems) {
				if (item.mTaskId == null || item.mCaller == null) {
					continue;
				}
				// Only tasks for the current caller are handled: a task not cached yet, or one
				// whose status differs from the cached copy, shows a notification and is saved;
				// cached tasks already stopped are skipped.
				if (item.mCaller.equals(caller)) {// 表示服务器端和本地保存的caller一样
					QueryTaskStatusResult.TaskItem localTaskItem = CacheForEverHelper.getTaskItem(item);
					if (null != localTaskItem) {
						if (localTaskItem.isStop()) {// 任务结束
							continue;
						}
						if (item.mTaskStatus != null && !item.mTaskStatus.equals(localTaskItem.mTaskStatus)) {// 任务状态有变化
							NotificationHelper.showTaskResult(context, item);
							CacheForEverHelper.save(item);
						}

					} else {
						NotificationHelper.showTaskResult(context, item);
						CacheForEverHelper.save(item);
					}
				}
			}
			
			// The last list entry is cached whichever caller it has, and then the user's ring
			// status is queried.
			QueryTaskStatusResult.TaskItem last = taskItems.get(size -1);
            if (last != null && last.mTaskId != null && last.mCaller != null) {
                AudioInfoCache.saveTaskItem(last);
                queryBliStatus();
            }
		}

		// The server can end polling here, which cancels the alarm set at the top of this method.
		if (result.isStopQuery()) {
			cancelBusinessQuery();
		}
	}

	private void handleUserRingStatus(QueryUserRingStatusResultV5 result) {
		// onVolleyResponse passes null for cached responses, so only fresh results are applied.
		if (result == null || !result.requestSuccess()) {
			return;
		}

		MyApplication.getInstance().setRingStatus(result);
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		
		if (configInfo != null) {
			// lastCaller is set by queryBliStatus; if it is still null, no status query was sent
			// from here and the result is not applied.
			if (lastCaller == null) {
				return;
			}

			String caller = configInfo.getCaller();
			if (caller != null) {
				// If the caller has changed since the query, the statuses belong to another
				// number, so they are not stored and a new query is sent at once; for example a
				// query for number A answered after the config moved to number B re-queries for B.
				if (!caller.equals(lastCaller)) {
					queryBusinessStatusDelayed(0);
				} else {
					// Statuses are written to the config and also cached per user id.
					configInfo.setUserRingStatus2(result.mCRingStatus,true);
					configInfo.setUserDIYRingStatus2(result.mDiyRingStatus,true,context);
					configInfo.setChargeType(result.mChargeType);
					
					AudioInfoCache.saveRingStatus(result.mCRingStatus, configInfo.getUserId());
					AudioInfoCache.saveDiyRingStatus(result.mDiyRingStatus, configInfo.getUserId());
				}
			}
		}
	}

	/**
	 * 处理声音模板
	 */
	private void handleVoiceModel(QueryVoiceModelResult result) {
		// Voice models are downloaded only on Wi-Fi; on other networks the result is not used
		// here.
		if(!NetworkUtil2.isWifi(context)){
			LogUtil.log("yychai","当前网络状态为非WiFi环境，不下载声音模板::HomeTabFragmentActivity>>line575");
			return;
		}
	
		// Needs a result with at least one role; each role's parameter list is passed to
		// downloadVoiceModels.
		if (result != null && (null == result || result.getRoleCount() != 0)) {
			List<QueryVoiceModelResult.VoiceModelRole> list = result.getRoleList();
			QueryVoiceModelResult.VoiceModelRole role;
			for (int i = 0; i < list.size(); i++) {
				role = list.get(i);
				downloadVoiceModels(role.mParams);
			}
			// After the downloads are queued, pending tasks are started if any exist.
			if(PendingTaskManager.getInstance().getPendingCount() > 0) {
                KuRingManagerService.startPendingTasks();
            }
		}
	}

	private void handleDownloadStatus(UpdateUserDownloadRingStatusResult result) {
		// A successful result hands mDownloadTimes, mCancelTimes and mIsSetColorRingRecent to the
		// application and then calls requestStop.
		if (result != null && result.requestSuccess()) {
			MyApplication.getInstance().savePlayCount(result.mDownloadTimes);
			MyApplication.getInstance().saveRingOrder(result.mCancelTimes);
			MyApplication.getInstance().setMobileDataAllowed(result.mIsSetColorRingRecent);
			MyApplication.getInstance().requestStop();
		}
	}

	/**
	 * 下载图片
	 */
	private void downloadSplashImage(String url) {
		imageLoader = MyApplication.getInstance().getImageCache();
		
		// The host is rewritten before loading; a null URL is skipped.
		url = FreeFlowHelper.replaceHost(context, url);
		if(url != null) {
			Uri uri = Uri.parse(url);
			// Each image gets a new id and is loaded at 100 by 100; an IOException is only
			// printed.
			int id = IdGenerator.getInstance().nextId();
			try {
				imageLoader.loadImage(id, uri, 100, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onLoginFailed(final String errorMsg, final String returnCode) {
		// failCount grows once per request, so the fifth failure gives up. For example, a schedule
		// from handleAction resets it to 0, five requests raise it to 5, and that failure shows a
		// toast and broadcasts the return code and description; earlier failures retry after 3
		// seconds.
		if (failCount >= 5) {
			loginRequest = null;
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent("com.iflytek.ringdiyclient.login.failed");
			intent.putExtra("com.iflytek.ringdiyclient.login.returncode", returnCode);
			intent.putExtra("com.iflytek.ringdiyclient.login.returndesc", errorMsg);
			context.sendBroadcast(intent);
		} else {
			scheduleTimer(3 * 1000, false);
		}
	}

	/**
	 * Rewrites each item's URL in place, so the caller's list holds the new hosts; null items are
	 * skipped.
	 */
	private void resolveSplashUrls(List<ImageDownloader.DownloadItem> list) {
		if (list != null && list.size() > 0) {
			for (ImageDownloader.DownloadItem item : list) {
				if (null != item) {
					item.url = FreeFlowHelper.replaceHost(context, item.url);
				}
			}
		}
	}
	
	public void onReady() {
	}
	
	private void dispatchMessage(int what) {
		// 156 is the 30 second watchdog set by queryTaskStatus: the pending request is cancelled
		// and the next alarm is set. 172 reschedules push binding at once while no account is
		// bound.
		switch (what) {
		case 156:
			cancelTaskStatus();
			scheduleTaskStatus();
			break;
		case 172:
			if(!PushHelper.isAccountBound(context)) {
				schedulePushAccountUpdate(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static nested handler that holds this object only through a weak reference, so queued
	 * messages do not keep it alive; messages that arrive after it is collected are dropped.
	 */
	public static class WeakHandler extends Handler {
		private WeakReference<BusinessStatusQuery> outerRef;

		public WeakHandler(BusinessStatusQuery service) {
			outerRef = new WeakReference<BusinessStatusQuery>(service);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			BusinessStatusQuery service = outerRef.get();
			if (null != service) {
				service.dispatchMessage(msg.what);
			}
		}
	}

	/**
	 * The caller used by the last ring-status query, compared in handleUserRingStatus.
	 */
	private String lastCaller = null;
	/**
	 * Handle of the in-flight user-info request; cancelTimer cancels it, and it is cleared on
	 * success or on the final failure.
	 */
	private RequestHandle loginRequest = null;

	/**
	 * 释放资源
	 */
	public void release() {
		cancelTimer();
		cancelSplashRequest();
		stopSplashManager();
		cancelTaskStatus();
		cancelRecommendRequest();
		cancelVoiceModel();
	}

	/**
	 * 处理各种Action
	 */
	public void handleAction(Intent intent, String action) {
		if ("query_user_info".equals(action)) {
			// The extra may be absent, which leaves loginType null and matches no bind type.
			loginType = intent.getStringExtra("loginorbind");
			// Delays the login by 5 seconds and resets the attempt count.
			scheduleQuery(5000);
		} else if ("splash".equals(action)) {
			requestSplash();
		} else if ("show_freediyring_activity".equals(action)) { // 免费提示界面展示
			showFreeDiyRing();
		} else if("cancel_freediyring_activity".equals(action)) {
			cancelFreeDiyRing();
		} else if ("start_query_business_status".equals(action)) {
			startBusinessQuery();
		} else if ("cancel_query_business_status".equals(action)) {
			cancelBusinessQuery();
		} else if ("start_update_friends_dynamic".equals(action)) {
			ConfigInfo info = (ConfigInfo) intent.getSerializableExtra("config");
		} else if ("cancel_update_friends_dynamic".equals(action)) {
		} else if ("query_bli_status".equals(action)) {
			queryBliStatus();
		}
		else if("query_recommend_ringres".equals(action)) {
			queryRecommendRingRes();
		} else if ("query_user_download_status".equals(action)) {
			queryUserDownloadStatus();
		} else if ("cancel_user_download_status".equals(action)) {
			cancelDownloadStatus();
		} else if("update_user_download_status".equals(action)) {
			scheduleDownloadStatusUpdate();
		} else if ("update_baidu_push_account".equals(action)) {
			schedulePushAccountUpdate(30);
		} else if ("init_migu_sdk".equals(action)) {
			initMiguSdk();
		} else if ("voice_model".equals(action)) {
			requestVoiceModel();
		} else if("freesend_themes".equals(action)) {
		} else if("query_server_configs".equals(action)) {
			// One action refreshes both the server configs and the revbs list.
			requestConfigs();
			requestRevbs();
		} else if("query_ttstemplate".equals(action)) {
		}else if("record_examples".equals(action)){
			requestRecordExamples();
		}else if("query_import_configs".equals(action)){
			requestImports();
		}
	}

	private void queryRecommendRingRes() {
		// Asks for page 1 with 200 items in one fixed category; onHttpRequestCompleted casts type
		// 120 results to QueryRingResListResult.
		QueryRingResListRequest request = new QueryRingResListRequest("0");
		request.setPageSize(200);
		request.setCategoryId("Download2SetDIYRingCategoryID");
		request.setPageIndex(1);

		recommendRequest = HttpRequestSender.send(request, this, request.buildContent(), context);
	}

	private void cancelRecommendRequest() {
		if (recommendRequest != null) {
			recommendRequest.cancel();
			recommendRequest = null;
		}
	}

	private void scheduleDownloadStatusUpdate() {
		// Creates a handler on the calling thread and sends the update request 2 seconds later
		// with the flag false; it needs a non-null config when the message runs.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
				String userId = info.getUserId();
				UpdateUserDownloadRingStatusRequest request = new UpdateUserDownloadRingStatusRequest(
						false, userId);
				downloadStatusRequest = HttpRequestSender.send(request, BusinessStatusQuery.this, request.buildContent(), context);

				super.handleMessage(msg);
			}

		}.sendEmptyMessageDelayed(0, 2000l);
	}

	private void queryUserDownloadStatus() {
		// Same request as the delayed update but sent at once with the flag true; the config must
		// be non-null.
		ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
		String userId = info.getUserId();
		UpdateUserDownloadRingStatusRequest request = new UpdateUserDownloadRingStatusRequest(
				true, userId);
		downloadStatusRequest = HttpRequestSender.send(request, this, request.buildContent(), context);
	}

	private void cancelDownloadStatus() {
		if (downloadStatusRequest != null) {
			downloadStatusRequest.cancel();
			downloadStatusRequest = null;
		}
	}

	private void scheduleTaskStatus() {
		// A null config does nothing; a blank caller stops polling; otherwise the next alarm fires
		// after 30 seconds or after the interval cached from the last submitted task.
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (null != configInfo) {
			String caller = configInfo.getCaller();
			if (null == caller || "".equals(caller.trim())) {
				cancelBusinessQuery();
			} else {
				int period = 30;
				SubmitColorringTaskResult taskResult = CacheForEverHelper.getSubmitTaskResult();
				if(taskResult != null) {
					period = taskResult.getTimeInterval();
				}
				
				scheduleStatusQuery(period);
			}
		}
	}

	/**
	 * 查询彩铃任务的状态
	 */
	private void queryTaskStatus() {
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (null != configInfo) {
			String caller = configInfo.getCaller();
			// A blank caller stops polling instead of querying.
			if (null == caller || "".equals(caller.trim())) {
				cancelBusinessQuery();
			} else {
				// Cancels the previous request first, so at most one task-status request is
				// outstanding.
				cancelTaskStatus();
				QueryTaskStatusRequest request = new QueryTaskStatusRequest(caller);
				taskStatusRequest = HttpRequestSender.send(request, this, request.buildContent(), context);
				// Arms the 30 second watchdog; a response or error removes it, otherwise
				// dispatchMessage cancels this request and sets the next alarm.
				sendDelayedMessage(156, 0);
			}
		}
	}

	private void cancelTaskStatus() {
		// The watchdog is removed only while a request handle is held.
		if (taskStatusRequest != null) {
			taskStatusRequest.cancel();
			taskStatusRequest = null;

			removeMessage(156);

		}
	}

	/**
	 * 取消Timer
	 */
	public void cancelTimer() {
		// Also cancels the in-flight login request, so any scheduleTimer call drops an attempt
		// still waiting for its answer.
		if(loginRequest != null) {
			loginRequest.cancel();
			loginRequest = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void tickQuery() {
		// Each call uses one poll. With queryCount at 60, calls 1 to 60 send a request and call 61
		// stops polling.
		if (queryCount <= 0) {
			cancelBusinessQuery();
		} else {
			queryCount--;
			queryTaskStatus();
		}
	}

	/**
	 * 停止Push账号的设置
	 */
	private void cancelPushAccount() {
		// Cancels both the pending alarm and any in-flight push-account request.
		if (pushIntent != null) {
			alarmManager.cancel(pushIntent);
			pushIntent = null;
		}

		if (pushAccountRequest != null) {
			pushAccountRequest.cancel();
			pushAccountRequest = null;
		}

	}

	private void initMiguSdk() {
		new Thread(new Runnable(){
			@Override
			public void run() {
			}
		}).start();
	}

	private void requestVoiceModel() {
		QueryVoiceModelRequest request = new QueryVoiceModelRequest();
		// onHttpRequestCompleted passes type 142 results to handleVoiceModelResult.
		voiceModelRequest = HttpRequestSender.send(request, this, request.buildContent(), context);
	}
	
	private void cancelVoiceModel() {
		if (voiceModelRequest != null) {
			voiceModelRequest.cancel();
			voiceModelRequest = null;
		}
	}
	
	@Override
	public void onHttpRequestCompleted(final BaseResult result, final int requestType) {
		// Callbacks are posted to mainHandler so every result handler runs on that one thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (requestType) {
				case 118:
					// A null login result is handled as a network failure with a generic message
					// and an empty return code.
					if (result == null) {
						String error = context.getString(R.string.network_exception_retry_later);
						onLoginFailed(error, "");
						break;
					}
					if (result.requestSuccess()) {
						// Stops the retry timer and any pending request before the new account
						// data is applied.
						cancelTimer();
						QueryUserInfoResult tempInfo = (QueryUserInfoResult) result;
						ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
						if (configInfo != null) {
							// The locally held DIY and color ring statuses are read first and
							// copied onto the new account info, so the login response does not
							// replace them.
							String ringStatus = configInfo.getUserDiyRingStatus2();
							String cRingStatus = configInfo.getUserRingStatus2();
							
							AccountInfo accountInfo = tempInfo.getAccountInfo();
							if(accountInfo != null) {
								accountInfo.setUserDIYRingStatus2(ringStatus,true,context);
								accountInfo.setUserRingStatus2(cRingStatus,true);
							}
							configInfo.setAccountInfo(accountInfo);
							configInfo.setUserBussnessInfo(tempInfo.getUserBussnessInfo());
							configInfo.setFreeTips(tempInfo.getFreeTips());
							
							GnPushHelper.setH5Token(context, configInfo.getAccountInfo().mH5Token);
							GnPushHelper.setExpireTime(context, configInfo.getAccountInfo().mExpireTime);

							// A failed save is only printed; the login broadcasts are still sent.
							try {
								ConfigInfo.save(context, configInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}

							loginRequest = null;

							Intent intent = new Intent("com.iflytek.ringdiyclient.login.success");
							intent.putExtra("com.iflytek.ringdiyclient.login.returncode", tempInfo.getReturnCode());
							intent.putExtra("com.iflytek.ringdiyclient.login.return_info", tempInfo.getUserBussnessInfo());
							context.sendBroadcast(intent);

							Intent intent2 = new Intent("broadcast_login");
							context.sendBroadcast(intent2);
						}
					} else {
						onLoginFailed(result.getReturnDesc(), result.getReturnCode());
					}
					break;
				case 156:
					// A null result can reach this cast, and handleTaskStatus accepts it.
					QueryTaskStatusResult taskSatausResponse = (QueryTaskStatusResult) result;
					handleTaskStatus(taskSatausResponse);
					break;

				case 143:
					QuerySplashImagesResult sResult = (QuerySplashImagesResult) result;
					handleSplashImages(sResult);
					break;
				case 120:
					QueryRingResListResult rResult = (QueryRingResListResult) result;
					handleRingResList(rResult);
					break;
				case 167:
					UpdateUserDownloadRingStatusResult statusResult = (UpdateUserDownloadRingStatusResult) result;
					handleDownloadStatus(statusResult);
					break;
				case 172:
					handlePushResult(result);
					break;
				case 142:
					handleVoiceModelResult(result);
					break;
                case 150:
                    handleRecordExamples((QueryRecordExamplesResult) result);
                    break;
				default:
					break;
				}
			}
		});
	}

	private void handleVoiceModelResult(BaseResult result) {
		// Errors pass null here, and a null or failed result is neither cached nor downloaded.
		if (result != null && result.requestSuccess()) {
			QueryVoiceModelResult voiceModelResult = (QueryVoiceModelResult) result;
			
			CacheForEverHelper.save(voiceModelResult);
			
			handleVoiceModel(voiceModelResult);
		}
	}

	/**
	 * 下载音效列表
	 */
	private void downloadVoiceModels(List<QueryVoiceModelResult.VoiceModelItem> voices) {
		// Background items go to the background-music directory; prefix and tail items go to the
		// effect directory; other actions are ignored.
		int len = voices.size();
		if (null != voices && len > 0) {
			AudioDownloader downloader = null;
			String audioUrl;
			QueryVoiceModelResult.VoiceModelItem voiceModel;
			for (int i = 0; i < len; i++) {
				voiceModel = voices.get(i);
				if (null != voiceModel) {
					audioUrl = voiceModel.mAudioUrl;
					if (null != audioUrl) {
						String path;
						String urlMd5;
						// 如果是背景音
						if (QueryVoiceModelResult.ACTION_ADD_BACKGROUND.equals(voiceModel.mAction)) {
							path = PathManager.getInstance().ensureBgmDir();
							// Files are named by the MD5 of the URL, and an item is skipped when a
							// file with that name already exists in its directory.
							urlMd5 = Md5Util.md5(audioUrl);
							String pcmFileName = urlMd5 + ".pcm";
							String filePath = path + urlMd5;
							File file = new File(filePath);
							if (file.exists()) {
								continue;
							}
							// One downloader is created on first need and reused for the remaining
							// items.
							if (downloader == null) {
								downloader = new AudioDownloader(context);
							}
							downloader.download(audioUrl, urlMd5, pcmFileName, path);

						} else if (QueryVoiceModelResult.ACTION_ADD_PREFIX.equals(voiceModel.mAction)
								|| QueryVoiceModelResult.ACTION_ADD_TAIL.equals(voiceModel.mAction)) {
							// 如果是尾音或者头部音
							path = PathManager.getInstance().ensureAudioEffDir();
							urlMd5 = Md5Util.md5(audioUrl);
							String pcmFileName = urlMd5 + ".pcm";
							String filePath = path + urlMd5;
							File file = new File(filePath);
							if (file.exists()) {
								continue;
							}
							if (downloader == null) {
								downloader = new AudioDownloader(context);
							}
							downloader.download(audioUrl, urlMd5, pcmFileName, path);
						}

					}
				}
			}
		}
	}

	@Override
	public void onHttpRequestError(int errorCode, final int requestType, String errorMessage) {
		// Errors go through the same main-thread post: login errors count as failures, a
		// task-status error sets the next alarm, a splash error falls back to the cached list, and
		// push or voice-model errors are handled as null results.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (requestType) {
				case 118:
					onLoginFailed(context.getString(R.string.network_exception_retry_later), "");
					break;

				case 156:
					removeMessage(156);
					scheduleTaskStatus();
					break;

				case 143:
					showCachedSplash();
					break;
				case 172:
					handlePushResult((BaseResult) null);
					break;
				case 142:
					handleVoiceModelResult(null);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 启动获取用户信息定时
	 */
	private void scheduleQuery(int delay) {
		// Login schedules always reset the attempt count.
		scheduleTimer(delay, true);
	}

	/**
	 * 启动用于查询业务状态定时
	 */
	private void scheduleStatusQuery(int delay) {
		// Cancels the current alarm and task request first, so only one status alarm is pending.
		// The delay is in seconds: 30 sets the alarm for now plus 30000 ms, and RTC_WAKEUP wakes
		// the device to send the broadcast.
		cancelBusinessQuery();
		Intent intent = new Intent();
		intent.setAction("query_business_status_task");
		queryIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, queryIntent);
	}

	/**
	 * 请求用户的最新信息
	 */
	private void requestUserInfo() {
		// Any timer or earlier login request is cancelled before the new one is sent.
		cancelTimer();
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// Without a config nothing is sent and failCount does not change.
		if (configInfo != null) {
			QueryUserInfoRequest request = new QueryUserInfoRequest();
			if(appId == null){
				LogUtil.log("fgtian","不应该到这里");
			}
			
			request.setAppId(appId);
			request.setSupportFreeUse(context.getString(R.string.support_free_use));
			if ("bind_force".equalsIgnoreCase(loginType)) {
				request.setUserId(configInfo.getUserId());
				request.setBindType("2");
			}

			String reqid = request.buildLoginParams(context, configInfo);
			loginRequest = HttpRequestSender.send(request, this, reqid, context);

			// Counted when the request is sent, so onLoginFailed sees the number of attempts made.
			failCount++;
		}
	}

	/**
	 * 延迟业务状态查询
	 */
	private void queryBusinessStatusDelayed(int delay) {
		// The delay is in seconds; zero or less queries at once.
		if (delay <= 0) {
			queryBliStatus();
		} else {
			Runnable worker = new Runnable() {
				@Override
				public void run() {
					queryBliStatus();
				}
			};

			mainHandler.postDelayed(worker, delay * 1000);
		}
	}

	/**
	 * 启动splash请求
	 */
	private void requestSplash() {
		// Splash images are requested only on Wi-Fi; onHttpRequestCompleted casts type 143 results
		// to QuerySplashImagesResult.
		if(!NetworkUtil2.isWifi(context)){
			LogUtil.log("yychai","当前状态为非WiFi环境，不下载splash背景图片::KuringBgHttpRequestManager>>Line449");
			return;
		}
		QuerySplashImagesRequest request = new QuerySplashImagesRequest();
		splashRequest = HttpRequestSender.send(request, this, request.buildContent(), context);
	}

	private void schedulePushAccountUpdate(final int period) {
		// Cancels the earlier alarm and request, so one push-account alarm is pending; the period
		// is in seconds, and the alarm broadcasts the same action handleAction reschedules on.
		cancelPushAccount();
		Intent intent = new Intent("update_baidu_push_account");
		pushIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period * 1000, pushIntent);
	}

	/**
	 * The running splash downloader, kept so release can stop it.
	 */
	private ImageDownloader splashManager = null;

	/**
	 * 按本地记录的splash列表下载图片
	 */
	private void showCachedSplash() {
		// Downloads the splash list saved by an earlier successful query; if none is saved,
		// nothing happens.
		SplashImageManager mgr = new SplashImageManager(context);
		final List<ImageDownloader.DownloadItem> urls = mgr.getDownloadItems();

		if (urls != null && !urls.isEmpty()) {
			resolveSplashUrls(urls);
			splashManager = new ImageDownloader(context);
			splashManager.setItems(urls);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					splashManager.start();
				}
			});
		}
	}

	private void cancelSplashRequest() {
		if (splashRequest != null) {
			splashRequest.cancel();
			splashRequest = null;
		}
	}

	private void stopSplashManager() {
		if (splashManager != null) {
			splashManager.stop();
			splashManager = null;

		}
	}

	private void showFreeDiyRing() {
		// Does nothing when no tips are set; otherwise any earlier clearing is dropped and
		// freeTips is cleared after 3 seconds.
		if (freeTips != null) {
			cancelFreeDiyRing();
			freeTipsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					freeTips = null;
				}
			}, 3000);
		}
	}
	
	private void cancelFreeDiyRing() {
		if (freeTipsHandler != null) {
			freeTipsHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 开始业务查询
	 */
	private void startBusinessQuery() {
		// Needs a non-blank caller; the first poll comes after 30 seconds with 60 polls allowed,
		// or after the start time and count cached from the last submitted task.
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (null != configInfo) {
			String caller = configInfo.getCaller();
			if (null != caller && !"".equals(caller.trim())) {
				int startTime = 30;
				queryCount = 60;
				SubmitColorringTaskResult info = CacheForEverHelper.getSubmitTaskResult();
				if (info != null) {
					startTime = info.getStartTime();
					queryCount = info.getQueryCount();
				}
				scheduleStatusQuery(startTime);
			}
		}
	}

	private void cancelBusinessQuery() {
		// Cancels the pending status alarm, then the task request and its watchdog.
		if (queryIntent != null) {
			alarmManager.cancel(queryIntent);
			queryIntent = null;
		}
		cancelTaskStatus();
	}

	/**
	 * 请求用户最新的业务信息
	 */
	private void queryBliStatus() {
		ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
		LogUtil.log("fgtian","正在查询用户业务状态1");
		if (info != null) {
			String caller = info.getCaller();
			LogUtil.log("fgtian","正在查询用户业务状态2");
			if (caller != null) {
				LogUtil.log("fgtian","正在查询用户业务状态3");
				// Recorded before sending, so handleUserRingStatus can tell whether the caller
				// changed while the query was in flight.
				lastCaller = caller;
				
				// Executed directly rather than added to requestQueue; onVolleyResponse casts type
				// 234 results to QueryUserRingStatusResultV5.
				QueryDiyStatusRequest qdsr = new QueryDiyStatusRequest(caller, "3");
				VolleyRequests.createRequest(qdsr, this).execute();
			}
		}
	}

	@Override
	public void onVolleyResponse(BaseResult baseResult, int requestType, boolean isCache) {
		// Cached responses are ignored for configs and revbs; only fresh results are handled.
		if(requestType == 245) {
			if(isCache) {
				return;
			}
			
			if(baseResult != null) {
				handleConfigs((QueryConfigsResult)baseResult);
			}
		} else if(requestType == 249) {
			if(isCache) {
				return;
			}
			
			if(baseResult != null && baseResult.requestSuccess()) {
				QueryRevbsResult result = (QueryRevbsResult)baseResult;
				if(result != null && result.size() > 0) {
					CacheForEverHelper.save(result);
				}
			}
		} else if(requestType == 234) {
			// A cached or null status reaches handleUserRingStatus as null, which it ignores.
			QueryUserRingStatusResultV5 result = null;
			if(!isCache && baseResult != null) {
				result = (QueryUserRingStatusResultV5)baseResult;
			}
			
			handleUserRingStatus(result);
		} else if (requestType == 315) {
			// A cached or null import response triggers another request, limited to 5 by
			// retryCount.
			if(!isCache && baseResult != null) {
				handleImports((QueryImportResult)baseResult);
			}else{
				requestImports();
			}
		}
	}
}
