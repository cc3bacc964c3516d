package com.iflytek.cache;

import android.content.Context;

import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.push.BaiduUserInfo;
import com.iflytek.utility.AsyncWriterThreadPoll;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.Md5Util;
import com.iflytek.utility.PhoneNoDisturb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's lasting cache: objects kept in files of the app's private storage (folder
 * cache_forever) across runs, and a worker thread for loading and saving them off the main thread.
 */
public class CacheForEverHelper {

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	private static File sDir;
	private static AsyncWriterThreadPoll sWriter;

	public static void init(Context context) {
		sDir = new File(context.getFilesDir(), "cache_forever");
		sDir.mkdirs();
		sWriter = new AsyncWriterThreadPoll(context);
	}

	public static void runInBackground(Runnable r) {
		sExecutor.execute(r);
	}

	public static void addTask(AsyncWriterThreadPoll.WriterTask task) {
		if (sWriter != null) {
			sWriter.addTask(task);
		}
	}

	static synchronized void saveObject(String name, Serializable obj) {
		if (sDir == null) {
			return;
		}
		File f = new File(sDir, name);
		if (obj == null) {
			f.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(f));
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AudioFileUtils.close(out);
		}
	}

	static synchronized Object loadObject(String name) {
		if (sDir == null || !new File(sDir, name).exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(new File(sDir, name)));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			AudioFileUtils.close(in);
		}
	}

	public static BaiduUserInfo getBaiduUserInfo() {
		return (BaiduUserInfo) loadObject("baidu_user");
	}

	public static String loadDeviceKey() {
		return (String) loadObject("device_key");
	}

	public static void saveDeviceKey(String key) {
		saveObject("device_key", key);
	}

	public static PhoneNoDisturb loadNoDisturb() {
		return (PhoneNoDisturb) loadObject("no_disturb");
	}

	public static void saveNoDisturb(PhoneNoDisturb noDisturb) {
		saveObject("no_disturb", noDisturb);
	}

	public static void savePraiseWork(PraiseWork work) {
		saveObject("praise_work", work);
	}

	public static QueryConfigsResult loadConfigsResult() {
		return (QueryConfigsResult) loadObject("configs_result");
	}

	public static QueryImportResult loadImportResult() {
		return (QueryImportResult) loadObject("import_result");
	}

	public static int loadPlayCount(String userId) {
		Integer count = (Integer) loadObject("play_count_" + userId);
		return count == null ? 0 : count.intValue();
	}

	public static void savePlayCount(String userId, int count) {
		saveObject("play_count_" + userId, Integer.valueOf(count));
	}

	public static void saveRingOrder(String userId, int order) {
		saveObject("ring_order_" + userId, Integer.valueOf(order));
	}

	public static void saveKeywordsResult(QueryKeywordsResult result) {
		saveObject("keywords_result", result);
	}

	public static QueryKeywordsResult loadKeywordsResult() {
		return (QueryKeywordsResult) loadObject("keywords_result");
	}

	/** The last successful search for a keyword, kept to show when a later search fails. */
	public static void saveSearchResult(String keyword, SearchRingAndSuitResult result) {
		saveObject("search_result_" + Md5Util.md5(keyword), result);
	}

	public static SearchRingAndSuitResult getSearchResult(String keyword) {
		return (SearchRingAndSuitResult) loadObject("search_result_" + Md5Util.md5(keyword));
	}
}
