/*
 * Keeps an ordered list of DownloadTasks and runs one at a time as currentTask, moving to the next
 * list entry when a task completes or fails. addTask and addSelfTask refuse duplicates of a
 * waiting or running app, wrap the AppItem in a DownloadInfo with a FreeFlowHelper-rewritten URL,
 * and give each task a fresh notification id from nextId. They report a download count the first
 * time an appId is seen, recorded in SharedPreferences, and start the new task only if the current
 * one is not running. When a task completes, the queue starts the package installer on its file
 * through a FileProvider content URI. Only the two add methods create the task list; the other
 * methods expect it to exist.
 */
package com.iflytek.http.appdownload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.updateAppDownloadTimes.DownloadTimesRequest;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadQueue implements DownloadTask.DownloadListener {

	private Context context;
	// 下载任务集
	private ArrayList<DownloadTask> tasks;
	// 当前执行
	private DownloadTask currentTask;
	// The installer reads the APK through this app's file provider (a file:// URI is refused).
	private static final String APK_AUTHORITY = "com.iflytek.essentialring.apkfiles";
	// 从该值开始，依次递增，为通知分配ID
	private int nextId = 10000;

	public DownloadQueue(Context context) {
		this.context = context;
	}

	/**
	 * 开始下一个任务
	 */
	private void startNextTask(DownloadTask curTask) {

		// Advances only when curTask is in the list and not last. With [A, B, C], A completing
		// restarts B. C completing starts nothing, and currentTask stays C.
		int idx = tasks.indexOf(curTask);
		if (idx >= 0 && idx < this.tasks.size() - 1) {
			DownloadTask downloadTask = tasks.get(idx + 1);
			downloadTask.restart();
			currentTask = downloadTask;
		}
	}

	/**
	 * 提交应用AppItem下载次数
	 */
	private void reportDownloadTimes(final String appId) {

		// parseInt falls back to -1, so non-numeric ids such as "abc" are skipped, along with "-1"
		// itself and the self-update id; "123" is reported.
		if (NumberUtils.parseInt(appId, -1) == -1
				|| "kuringapp".equals(appId)) {
			return;
		}

		DownloadTimesRequest request = new DownloadTimesRequest(appId);
		HttpRequestSender.send(request, new HttpRequestListener() {

			@Override
			public void onHttpRequestCompleted(BaseResult result, int seq) {
				// The app is marked only after a successful report, so a failed report is retried
				// the next time the app is added. Errors are ignored.
				if (result != null && result.requestSuccess()) {
					markDownloaded(appId);
				}
			}

			@Override
			public void onHttpRequestError(int errorType, int errorCode,
					String errorDescription) {

			}
		}, request.getUrl(), context);
	}

	/**
	 * 将AppItem下载任务添加到下载列表
	 */
	public int addTask(AppItem appItem) {

		if (tasks == null) {
			tasks = new ArrayList<DownloadTask>();
		}

		// 判断任务列表中是否已经有该下载任务
		do {
			if (tasks.size() > 0) {
				Iterator<DownloadTask> it = tasks.iterator();
				while (it.hasNext()) {
					DownloadTask task = it.next();
					if (task.getInfo().appId.equalsIgnoreCase(appItem.mAppId)) {
						int status = task.getStatus();
						// 任务列表中已有该任务，且状态为等待或正在进行中，直接返回
						if (status == 2
								|| status == 1)
							return -1;
						// 任务列表中已有该任务，且状态为下载完成或失败，则先停止该任务
						task.stop();
						// 移除列表并继续执行后续代码加入队列
						tasks.remove(task);
						break;
					}
				}
			}
		} while (false);

		// 将AppItem的数据拷贝到DownloadInfo
		String url = FreeFlowHelper.replaceHost(context, appItem.mLinkUrl);
		DownloadInfo info = new DownloadInfo(appItem.mAppId, appItem.mAppName,
				url, null);
		// 创建新下载任务对象
		DownloadTask task = new DownloadTask(context, info, this, nextId);

		// The id is registered with the application before being incremented, so each task's
		// notification id is known there.
		MyApplication.getInstance().addNotificationId(nextId);
		nextId++;

		tasks.add(task);

		if (isDownloaded(info.appId) == false) {
			// 提交下载次数
			reportDownloadTimes(info.appId);
		}

		// Example: A is running (status 2) and B is added; B is appended but not started, and it
		// begins when onComplete or onFailed for A reaches it. If nothing is running, B starts at
		// once and becomes currentTask.
		if (currentTask == null || currentTask.getStatus() != 2) {
			currentTask = task;
			task.restart();
		}

		return 0;
	}

	/**
	 * 通过APK下载地址，将自身升级任务添加到下载列表(若下载队列中已存在相同的任务，则把队列中已存在的任务删除)
	 */
	public int addSelfTask(String apkUrl) {
		// Mirrors addTask with the fixed id "kuringapp" and the app's own name.
		// reportDownloadTimes returns early for this id, so self-updates are never counted.
		AppItem app = new AppItem();
		app.mAppId = "kuringapp";
		app.mLinkUrl = apkUrl;
		app.mAppName = context.getString(R.string.app_name);

		if (tasks == null) {
			tasks = new ArrayList<DownloadTask>();
		}
		// 判断任务列表中是否已经有该下载任务
		do {
			if (tasks.size() > 0) {
				Iterator<DownloadTask> it = tasks.iterator();
				while (it.hasNext()) {
					DownloadTask task = it.next();
					if (task.getInfo().appId.equalsIgnoreCase(app.mAppId)) {
						int status = task.getStatus();
						// 任务列表中已有该任务，且状态为等待或正在进行中，直接返回
						if (status == 2
								|| status == 1)
							return -1;
						// 任务列表中已有该任务，且状态为下载完成或失败，则先停止该任务
						task.stop();
						// 移除列表并继续执行后续代码加入队列
						tasks.remove(task);
						break;
					}
				}
			}
		} while (false);

		// 将AppItem的数据拷贝到DownloadInfo
		String url = FreeFlowHelper.replaceHost(context, app.mLinkUrl);
		DownloadInfo info = new DownloadInfo(app.mAppId, app.mAppName, url,
				null);
		// 创建新下载任务对象
		DownloadTask task = new DownloadTask(context, info, this, nextId);

		MyApplication.getInstance().addNotificationId(nextId);
		nextId++;

		tasks.add(task);

		if (isDownloaded(info.appId) == false) {
			// 提交下载次数
			reportDownloadTimes(info.appId);
		}

		if (currentTask == null || currentTask.getStatus() != 2) {
			currentTask = task;
			task.restart();
		}

		return 0;
	}

	/**
	 * 取消所有下载任务
	 */
	public void cancelAll() {
		// 遍历任务列表，取消每个任务的下载并隐藏通知
		if (tasks.size() > 0) {
			// Cancels and hides every task but leaves the list and currentTask unchanged.
			Iterator<DownloadTask> it = tasks.iterator();
			while (it.hasNext()) {
				DownloadTask task = it.next();
				task.cancel();
				task.hideNotification();
			}
		}
	}

	/**
	 * 下载完成监听实现方法，用来动态启动安装
	 */
	@Override
	public void onComplete(DownloadTask curTask) {
		// 开始下载下一个任务
		startNextTask(curTask);

		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setDataAndType(
				FileProvider.getUriForFile(context, APK_AUTHORITY, new File(curTask.getInfo().path)),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 进度更新回调，暂时可以不用管
	 */
	@Override
	public void onProgress(DownloadTask task, String progress) {

	}

	/**
	 * 下载失败时，开始下载下一个任务
	 */
	@Override
	public void onFailed(DownloadTask task) {
		// Same advance rule as startNextTask; the failed task stays in the list.
		int idx = tasks.indexOf(task);
		if (tasks.size() > 1 && idx >= 0 && idx < this.tasks.size() - 1) {
			DownloadTask downloadTask = tasks.get(idx + 1);
			downloadTask.restart();

			currentTask = downloadTask;
		}
	}

	/**
	 * 安装APK文件
	 */
	public void installApk(String appId) {

		// Opens the installer for every matching task (the loop does not break) and hides its
		// notification. The list is left unchanged.
		if (tasks.size() > 0) {
			Iterator<DownloadTask> it = tasks.iterator();
			while (it.hasNext()) {
				DownloadTask task = it.next();
				if (task.getInfo().appId.equalsIgnoreCase(appId)) {
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.setDataAndType(FileProvider.getUriForFile(context, APK_AUTHORITY, new File(task.getInfo().path)),
							"application/vnd.android.package-archive");
					context.startActivity(i);
					task.stop();
				}
			}
		}
	}

	/**
	 * 通过AppId将添加到下载任务列表中的任务删除
	 */
	public void removeTask(String appId) {

		// 如果当前任务存在并等于指定的任务。停止下载并删除当前任务，然后将下一个任务恢复下载，并设为当前任务
		if (null != currentTask && appId.equalsIgnoreCase(currentTask.getInfo().appId)) {
			// Example: with [A, B] and A current, removing A restarts B, drops A and makes B
			// current. With [A, B] and B current, removing B cancels it but leaves it in the list
			// as currentTask. A lone current task clears the list.
			currentTask.stop();
			currentTask.cancel();

			int idx = tasks.indexOf(currentTask);
			if (idx >= 0 && idx < this.tasks.size() - 1) {
				DownloadTask downloadTask = tasks.get(idx + 1);
				downloadTask.restart();
				tasks.remove(idx);
				currentTask = downloadTask;
			} else if (tasks.size() == 1) {
				currentTask = null;
				tasks.clear();
			}

		} else {
			// 遍历任务列表，如果存在该任务的下载请求，则取消下载，最后移除该任务
			if (tasks.size() > 0) {
				// For a task that is not current, the first match is cancelled, hidden and
				// removed; break keeps the iterator from being used after the removal.
				Iterator<DownloadTask> it = tasks.iterator();
				while (it.hasNext()) {
					DownloadTask task = it.next();
					if (task.getInfo().appId.equalsIgnoreCase(appId)) {
						task.cancel();
						task.stop();
						tasks.remove(task);
						break;
					}
				}
			}
		}
	}

	/**
	 * 查询应用AppItem是否已经下载过
	 * 
	 * @param appId
	 *            下载APK的ID
	 * @return true:已经下载过；false:未下载过
	 */
	public boolean isDownloaded(String appId) {
		// One boolean per appId in a private preferences file; unknown ids read as false.
		SharedPreferences sp = context.getSharedPreferences(
				"com.iflytek.app_record", Context.MODE_PRIVATE);
		return sp.getBoolean(appId, false);
	}

	/**
	 * 将应用AppItem标记为已下载过
	 * 
	 * @param appId
	 *            下载APK的ID
	 */
	public void markDownloaded(String appId) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.iflytek.app_record", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(appId, true);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
