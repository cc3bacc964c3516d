/*
 * Downloads one APK on a background thread through HttpDownloader, buffering bytes in memory and
 * appending them to info.path, and mirrors its state in info.status and a DownloadNotification.
 * The constructor only posts the queued notification; restart must be called to begin, and it
 * clears any old file, makes a new buffer, resets retries and spawns a worker. HttpDownloader
 * reports back through onStart, onProgress, onError and onFinished. Progress reaches the
 * notification through a Handler, and the listener (the queue) hears of completion and failure.
 * For the self-update id "kuringapp", each outcome is also broadcast. Status values set here are 2
 * for running, 0 for finished, -1 for failed and 3 for cancelled.
 */
package com.iflytek.http.appdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iflytek.config.AppConfig;
import com.iflytek.essentialring.R;
import com.iflytek.http.HttpDownloader;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.utility.DeviceUtil;
import com.iflytek.utility.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 下载任务封装类
 */
public class DownloadTask implements HttpDownloader.DownloadCallback,
		HttpDownloader.ProgressCallback, HttpDownloader.ResultCallback {

	// 下载时的上下文
	private Context context;
	// 下载任务信息
	private DownloadInfo info;
	// 下载监听回调接口
	private DownloadListener listener;
	// 下载请求:记录正在下载的请求
	private HttpDownloader downloader;
	// 下载的缓存:下载过程中暂存的缓存
	private ByteArrayOutputStream buffer;
	// 通知ID
	private int notifyId = 0;
	// 下载任务通知栏显示
	private DownloadNotification notification;
	// 进度回调计数
	private int ticks = 0;
	// 下载状态标志
	private boolean running = true;
	// 重试次数
	private int retryCount = 0;
	
	/**
	 * 下载监听回调接口，用来处理该下载任务对应的下载完成、下载进度更新、下载失败事件
	 */
	public static interface DownloadListener {
		/**
		 * Receives a percentage string such as "37%".
		 */
		void onProgress(DownloadTask task, String total);

		/**
		 * Called after status is set to -1 and the partial file is deleted.
		 */
		void onFailed(DownloadTask task);

		/**
		 * Called with status already 0, before the completion notification is posted.
		 */
		void onComplete(DownloadTask task);
	}

	// 可监控的handler对象
	private Handler handler = new Handler() {
		// Message 0 comes from onProgress. Once hideNotification has set running to false, a late
		// message cancels the entry instead of reposting it.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (running == true) {
					// The bar maximum is fixed at 100 because progress is a percentage.
					notification.updateProgress(100, progress);
				} else {
					notification.cancel();
				}
			}
		};
	};

	/**
	 * Last percentage computed in onProgress and read by the handler.
	 */
	private int progress = 0;

	/**
	 * 构造函数
	 */
	public DownloadTask(Context context, DownloadInfo info,
			DownloadListener listener, int notifyId) {
		this.context = context;
		this.info = info;
		this.listener = listener;
		this.notifyId = notifyId;

		String appname = info.name;
		// When AppConfig is enabled, the notification shows this app's own name instead of
		// info.name.
		if (AppConfig.getInstance(context).isEnabled()) {
			appname = context.getString(R.string.app_name);
		}
		notification = new DownloadNotification(context, appname, 0, 0,
				notifyId, info.appId, info);
		notification.setClickIntent(KuRingManagerService.class);
		if (AppConfig.getInstance(this.context).isShuffleEnabled()) {
			notification.setLaunchIntent();
		}
		notification.setLaunchIntent();
		// Posts the queued notification at construction, so a task waiting in the queue is already
		// visible.
		notification.notifyNow();
	}

	/**
	 * 将内存中的数据写到存储设备上
	 */
	private void appendToFile(String fileName, ByteArrayOutputStream buffer) {
		// Opens the file in append mode, writes the buffered bytes, then resets the buffer so the
		// same bytes are not written twice. Closing a ByteArrayOutputStream has no effect, so the
		// buffer stays usable. On IOException the download is cancelled and reported as failed.
		try {
			FileOutputStream fos = new FileOutputStream(fileName, true);
			buffer.writeTo(fos);
			buffer.flush();
			buffer.reset();
			buffer.close();
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// 写入失败，终止下载并报告失败
			downloader.cancel();
			reportFailed();
		}
	}

	/**
	 * 下载失败：通知栏提示失败，删除已下载的数据并通知监听者
	 */
	private void reportFailed() {
		// Status -1 lets the queue accept the same app again.
		info.status = -1;
		notification.showFailed(info.name + "下载失败");

		closeBuffer();
		deleteFile();
		if (listener != null) {
			listener.onFailed(this);
		}
		if ("kuringapp".equalsIgnoreCase(info.appId)) {
			Intent i = new Intent("com.iflytek.somusicbeta.downloadfailed");
			context.sendBroadcast(i);
		}
	}

	/**
	 * Thread from the latest startDownload; cancel interrupts it.
	 */
	private Thread worker;

	/**
	 * 开始下载
	 */
	private void startDownload() {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				downloader = new HttpDownloader(context);
				downloader.setMobileNetwork(isMobileNetwork());
				downloader
						.setResultCallback((HttpDownloader.ResultCallback) DownloadTask.this);
				downloader
						.setDownloadCallback((HttpDownloader.DownloadCallback) DownloadTask.this);
				downloader.setResumable(true);
				downloader.download(info.url, buffer, DownloadTask.this);
			}
		};

		worker = new Thread(r);
		worker.start();

		info.status = 2;
		LogUtil.log("kuyin", "开始下载");
		LogUtil.log("kuyin", "下载地址：" + info.url);

	}

	/**
	 * A null network type counts as Wifi; any other value besides "Wifi" (trimmed,
	 * case-insensitive) counts as mobile.
	 */
	private boolean isMobileNetwork() {
		String type = DeviceUtil.getNetworkType(context);
		if (type == null)
			type = "Wifi";

		return !"Wifi".equalsIgnoreCase(type.trim());
	}

	/**
	 * 关闭缓存数
	 */
	private void closeBuffer() {
		try {
			if (buffer != null)
				buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件
	 */
	private void deleteFile() {
		File file = new File(info.path);
		if (file.exists()) {
			LogUtil.log("dltask", "删除文件"+info.path);
			file.delete();
		}
	}

	/**
	 * 下载开始回调实现方法，将缓存数据写入SD卡，新创建文件
	 */
	@Override
	public void onStart() {
		// Resets retries, so the limit applies to consecutive errors before the next start.
		retryCount = 0;
		appendToFile(info.path, buffer);
	}

	/**
	 * 下载失败监听回调方法，未超过重试次数时重新开始下载
	 */
	@Override
	public void onError(int resumable, String error) {

		// Code 4 fails at once with no retry. Any other code retries up to ten times: with
		// retryCount at 10, the next error calls reportFailed.
		if (4 == resumable) {
			info.status = -1;
			notification.showFailed("下载失败");

			closeBuffer();
			deleteFile();
			if (listener != null) {
				listener.onFailed(this);
			}
			if ("kuringapp".equalsIgnoreCase(info.appId)) {
				Intent i = new Intent("sdcardfull");
				context.sendBroadcast(i);
			}
		} else {
			if (retryCount >= 10) {
				reportFailed();
			} else {
				retryCount++;
				// 取消下载connect线程
				downloader.cancel();
				downloader = null;
				// 重新开始下载
				startDownload();
			}
		}
	}

	/**
	 * 下载进度回调方法，每隔一段时间，向监听者报告下载进度
	 */
	@Override
	public void onProgress(long step) {

		// Throttles updates: the first 20 calls only count, and the 21st reports. Example: step
		// 3,700,000 of 10,000,000 gives (int) 37.0 = 37, reported as "37%".
		if (ticks < 20) {
			++ticks;
			return;
		} else {
			DecimalFormat df = new DecimalFormat("###");
			int p = (int) ((double) step / downloader.getTotalLength() * 100.0);
			String percentage = df.format(p) + "%";
			if (listener != null) {
				listener.onProgress(this, percentage);
			}
			this.progress = p;

			// Hands the update to the handler so the notification is changed on the handler's
			// thread.
			handler.sendEmptyMessage(0);

			ticks = 0;
			
			if ("kuringapp".equalsIgnoreCase(info.appId)) {
				Intent i = new Intent();
				i.setAction("com.iflytek.somusic.updatedownloadprogress");
				i.putExtra("progress", p);
				context.sendBroadcast(i);
			}
		}
	}

	/**
	 * 从服务器获取文件信息时回调方法
	 */
	@Override
	public void onFileInfo(String url, long size, String type) {
		// 不做任何操作
	}

	/**
	 * 下载完成监听时回调方法，向该监听者报告下载完成，接下去进入安装阶段
	 */
	@Override
	public void onFinished() {

		// Status 0 is set first so a later cancel keeps the finished file. stop then cancels the
		// same notification id, which removes the completed entry right after it is posted.
		info.status = 0;

		if (listener != null) {
			listener.onComplete(this);
		}
		if ("kuringapp".equalsIgnoreCase(info.appId)) {
			Intent i = new Intent("com.iflytek.somusicbeta.downloadcomplete");
			context.sendBroadcast(i);
		}

		notification.showCompleted(info.name + "下载完成");
		
		stop();
	}

	public DownloadInfo getInfo() {
		return info;
	}

	public int getStatus() {
		return info.status;
	}

	/**
	 * 重新开启下载任务，先删除文件后新建
	 */
	public void restart() {
		// The old file is deleted because appendToFile only appends.
		File file = new File(info.path);
		if (file.exists()) {
			file.delete();
		}
		buffer = new ByteArrayOutputStream();
		retryCount = 0;
		startDownload();
	}

	/**
	 * 取消下载
	 */
	public void cancel() {
		// downloader or worker may still be null before the worker runs; the Throwable catch
		// covers that. The file is kept only when status is 0.
		try {
			downloader.cancel();
			worker.interrupt();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 关闭缓存数据
		closeBuffer();
		// 如果未完成下载，则删除文件
		if (info.status != 0) {
			deleteFile();
		}
		info.status = 3;

		if ("kuringapp".equalsIgnoreCase(info.appId)) {
			Intent i = new Intent("com.iflytek.somusicbeta.downloadcancel");
			context.sendBroadcast(i);
		}
	}

	/**
	 * 停止当前任务的进度播报
	 */
	public void stop() {
		// Only hides the notification; the download itself keeps running.
		hideNotification();
	}

	/**
	 * 隐藏通知
	 */
	public void hideNotification() {
		// From here on, queued handler messages cancel the notification instead of updating it.
		running = false;
		notification.cancel();
	}

}
