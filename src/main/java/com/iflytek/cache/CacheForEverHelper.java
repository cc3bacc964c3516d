/*
 * Saves objects with Java object streams, one file per name, under the app's files folder.
 * writeObject and readObject are the only code that touches the disk; each typed save and load
 * pair only picks a file name and casts. App-wide results use fixed names, per-user data adds the
 * user id, and free-text keys such as keywords or ids add Md5Util.md5 of the key. init must run
 * first: before it the folder is null, saves are dropped, loads return null and addTask ignores
 * tasks.
 */
package com.iflytek.cache;

import android.content.Context;

import com.iflytek.http.protocol.queryapplist.QueryAppListResult;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionResult;
import com.iflytek.http.protocol.querycategory.QueryCategoryResult;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListResult;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.rank.RankTopResResult;
import com.iflytek.http.protocol.rank.RankTopResult;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesResult;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.revbs.QueryRevbsResult;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelResult;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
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

	/**
	 * One thread runs submitted tasks one at a time in submission order. It is created when the
	 * class loads and is never shut down here.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Null until init; writeObject and readObject both treat null as having no storage.
	 */
	private static File sDir;
	/**
	 * Created in init from the context and null before that.
	 */
	private static AsyncWriterThreadPoll sWriter;

	public static void init(Context context) {
		sDir = new File(context.getFilesDir(), "cache_forever");
		// A failure to create the folder is not reported; later writes then fail and print their
		// exception.
		sDir.mkdirs();
		sWriter = new AsyncWriterThreadPoll(context);
	}

	public static void runInBackground(Runnable r) {
		// Works before init, because the executor exists from class load.
		sExecutor.execute(r);
	}

	public static void addTask(AsyncWriterThreadPoll.WriterTask task) {
		// Tasks added before init are dropped without notice.
		if (sWriter != null) {
			sWriter.addTask(task);
		}
	}

	static void saveObject(String name, Serializable obj) {
		// Shortcut to the default folder; AudioInfoCache calls writeObject with its own folder
		// instead.
		writeObject(sDir, name, obj);
	}

	/** Writes the object into the file of that name in the folder; null deletes the file. */
	static synchronized void writeObject(File dir, String name, Serializable obj) {
		// Shares the class lock with readObject, so reads and writes through this class never
		// overlap. A null folder means init has not run or the cache was released.
		if (dir == null) {
			return;
		}
		File f = new File(dir, name);
		if (obj == null) {
			// Deleting the file is how the clear methods drop an entry; loads for that name then
			// return null.
			f.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates the old content, so the previous object is lost even if
			// serialization fails part-way.
			out = new ObjectOutputStream(new FileOutputStream(f));
			out.writeObject(obj);
		} catch (Exception e) {
			// Any failure, including a field inside obj that cannot be serialized, is printed and
			// swallowed, so callers get no signal.
			e.printStackTrace();
		} finally {
			// Runs in every case, and is given null when the stream could not be opened.
			AudioFileUtils.close(out);
		}
	}

	static Object loadObject(String name) {
		// Reads from the default folder, the counterpart of saveObject.
		return readObject(sDir, name);
	}

	/** The object in the file of that name in the folder, or null. */
	static synchronized Object readObject(File dir, String name) {
		// A missing folder or file returns null without logging, the same result a failed read
		// gives.
		if (dir == null || !new File(dir, name).exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(new File(dir, name)));
			// Callers cast the result, so each file name must always be written with the type its
			// loader casts to; a wrong cast throws outside this catch.
			return in.readObject();
		} catch (Exception e) {
			// A truncated or incompatible file, for example after a class changed without a
			// matching serialVersionUID, is logged and reads as missing.
			e.printStackTrace();
			return null;
		} finally {
			AudioFileUtils.close(in);
		}
	}

	/** The polling plan of the last colour-ring task submitted. */
	public static void saveSubmitResult(SubmitColorringTaskResult result) {
		// The name is fixed, so each submit replaces the plan saved before it.
		saveObject("submit_task", result);
	}

	public static SubmitColorringTaskResult getSubmitTaskResult() {
		// Null when nothing was saved or the file cannot be read.
		return (SubmitColorringTaskResult) loadObject("submit_task");
	}

	public static BaiduUserInfo getBaiduUserInfo() {
		return (BaiduUserInfo) loadObject("baidu_user");
	}

	public static String loadDeviceKey() {
		// Null until saveDeviceKey has stored a key.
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
		// A missing or unreadable file counts as zero plays.
		Integer count = (Integer) loadObject("play_count_" + userId);
		return count == null ? 0 : count.intValue();
	}

	public static void savePlayCount(String userId, int count) {
		// Boxed so the count can go through the Serializable writer; each user id has its own
		// file.
		saveObject("play_count_" + userId, Integer.valueOf(count));
	}

	public static void saveRingOrder(String userId, int order) {
		// One file per user: ring_order_ plus the raw id.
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
		// The file name carries Md5Util.md5 of the keyword instead of the keyword itself, and the
		// same keyword always maps to the same file.
		saveObject("search_result_" + Md5Util.md5(keyword), result);
	}

	public static SearchRingAndSuitResult getSearchResult(String keyword) {
		// Must hash the keyword the same way saveSearchResult does to find the file.
		return (SearchRingAndSuitResult) loadObject("search_result_" + Md5Util.md5(keyword));
	}

	/** The featured tab's categories. */
	public static QueryCategoryResult getCategoryResult() {
		return (QueryCategoryResult) loadObject("category_result");
	}

	public static void saveCategoryResult(QueryCategoryResult result) {
		saveObject("category_result", result);
	}

	/** The first page of a category's rings, by the list's key. */
	public static QueryRingResListResult getRingResList(String key) {
		// The key is hashed the same way saveRingResList hashes it.
		return (QueryRingResListResult) loadObject("ring_list_" + Md5Util.md5(key));
	}

	public static void saveRingResList(String key, QueryRingResListResult result) {
		saveObject("ring_list_" + Md5Util.md5(key), result);
	}

	/** When a list (by id) was last refreshed, as shown above it. */
	public static String getRefreshTime(String id) {
		// Returns the text that saveRefreshTime was given; nothing is parsed here.
		return (String) loadObject("refresh_time_" + Md5Util.md5(id));
	}

	public static void saveRefreshTime(String id, String time) {
		saveObject("refresh_time_" + Md5Util.md5(id), time);
	}

	public static void saveRankTopResult(RankTopResult result) {
		saveObject("rank_top_result", result);
	}

	/** Drops the saved rank lists. */
	public static void clearCache() {
		// Deletes only rank_top_result; the per-list rank_top_res_ files are kept.
		saveObject("rank_top_result", null);
	}

	/** The first page of a rank list's rings. */
	public static RankTopResResult getRankTopResResult(String topId) {
		// One file per rank list, named from the hash of topId.
		return (RankTopResResult) loadObject("rank_top_res_" + Md5Util.md5(topId));
	}

	public static void saveRankTopResResult(String topId, RankTopResResult result) {
		saveObject("rank_top_res_" + Md5Util.md5(topId), result);
	}

	/** The category tab's categories and columns. */
	public static QueryCategoryListResult loadCategoryListResult() {
		return (QueryCategoryListResult) loadObject("category_list_result");
	}

	public static void saveCategoryListResult(QueryCategoryListResult result) {
		saveObject("category_list_result", result);
	}

	/** The first page of a column's rings. */
	public static QueryColumnResResult getColumnResResult(String columnId) {
		// One file per column, named from the hash of columnId.
		return (QueryColumnResResult) loadObject("column_res_" + Md5Util.md5(columnId));
	}

	public static void putColumnResResult(String columnId, QueryColumnResResult result) {
		saveObject("column_res_" + Md5Util.md5(columnId), result);
	}

	/** The first page of a user's works, shown at once the next time the list opens. */
	public static void saveMakeList(String userId, QueryUserActivityResult result) {
		// Per user by the raw id, not hashed; clearMakeList deletes this same file.
		saveObject("make_list_" + userId, result);
	}

	public static QueryUserActivityResult loadMakeList(String userId) {
		return (QueryUserActivityResult) loadObject("make_list_" + userId);
	}

	public static void clearMakeList(String userId) {
		// Passing null makes writeObject delete the file.
		saveObject("make_list_" + userId, null);
	}

	public static void saveMakeRefreshTime(String userId, String time) {
		// Kept in its own file, so clearing the list leaves the time in place.
		saveObject("make_time_" + userId, time);
	}

	public static String loadMakeRefreshTime(String userId) {
		return (String) loadObject("make_time_" + userId);
	}

	/** The first page of the rings a user liked. */
	public static void saveLikeList(String userId, QueryUserActivityResult result) {
		// Same scheme as the works list, under the name like_list_.
		saveObject("like_list_" + userId, result);
	}

	public static QueryUserActivityResult loadLikeList(String userId) {
		return (QueryUserActivityResult) loadObject("like_list_" + userId);
	}

	public static void clearLikeList(String userId) {
		// Null deletes the user's like-list file.
		saveObject("like_list_" + userId, null);
	}

	public static void saveLikeRefreshTime(String userId, String time) {
		// Stored apart from the list file, as with the works list.
		saveObject("like_time_" + userId, time);
	}

	public static String loadLikeRefreshTime(String userId) {
		return (String) loadObject("like_time_" + userId);
	}

	public static void save(QueryConfigsResult result) {
		// The same file that loadConfigsResult reads.
		saveObject("configs_result", result);
	}

	public static void save(QueryImportResult result) {
		// The same file that loadImportResult reads.
		saveObject("import_result", result);
	}

	/** The recommended rings of the DIY page. */
	public static void save(QueryRingResListResult result) {
		// A fixed name, separate from the per-key ring_list_ files that saveRingResList writes.
		saveObject("recommend_ringres", result);
	}

	public static void save(QueryVoiceModelResult result) {
		// Fixed name, so each save replaces the one before it.
		saveObject("voice_model", result);
	}

	/** The colour-ring tasks seen by the polling, by task id. */
	public static void save(QueryTaskStatusResult.TaskItem item) {
		// Named by task id, so this store is separate from AudioInfoCache's task_ files, which are
		// named by caller.
		saveObject("crtask_" + item.mTaskId, item);
	}

	public static QueryTaskStatusResult.TaskItem getTaskItem(QueryTaskStatusResult.TaskItem item) {
		// Only the given item's mTaskId is used; the result is the stored copy, or null.
		return (QueryTaskStatusResult.TaskItem) loadObject("crtask_" + item.mTaskId);
	}

	/** The sound effects the server offered last. */
	public static void save(QueryRevbsResult result) {
		saveObject("revbs_result", result);
	}

	public static QueryRevbsResult getCachedRevbs() {
		// Null before the first save or after a failed write.
		return (QueryRevbsResult) loadObject("revbs_result");
	}

	/** The example texts of the record page. */
	public static void save(QueryRecordExamplesResult result) {
		saveObject("record_examples", result);
	}

	public static QueryRecordExamplesResult getRecordExamples() {
		// Read back from the same fixed file that save writes.
		return (QueryRecordExamplesResult) loadObject("record_examples");
	}

	/** How often each voice has named a recording, so the next name gets the next number. */
	public static class RecordWorkNameIndexData implements java.io.Serializable {
		/**
		 * A fixed serialVersionUID keeps saved files readable after recompiling, as long as the
		 * fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Null in a newly constructed object.
		 */
		public java.util.List<com.iflytek.ui.create.VoiceChangeAdapter.VoicerNameIndex> list;
	}

	public static RecordWorkNameIndexData getRecordWorkNameIndex() {
		// Null until the first save.
		return (RecordWorkNameIndexData) loadObject("record_work_name_index");
	}

	public static void saveRecordWorkNameIndex(RecordWorkNameIndexData data) {
		saveObject("record_work_name_index", data);
	}

	/** The discover page's promotions and when they were last refreshed. */
	public static void saveAppPromotionResult(QueryAppPromotionResult result) {
		// The result and its refresh time live in two files that are saved separately, so one can
		// exist without the other.
		saveObject("app_promotion", result);
	}

	public static QueryAppPromotionResult getAppPromotionResult() {
		return (QueryAppPromotionResult) loadObject("app_promotion");
	}

	public static void saveAppPromotionRefreshTime(String time) {
		// The time is kept as the caller's text.
		saveObject("app_promotion_time", time);
	}

	public static String getAppPromotionRefreshTime() {
		return (String) loadObject("app_promotion_time");
	}

	/** The recommended apps and when they were last refreshed. */
	public static void saveAppListResult(QueryAppListResult result) {
		// As with the promotions, the list and its refresh time are in separate files.
		saveObject("app_list", result);
	}

	public static QueryAppListResult getAppListResult() {
		return (QueryAppListResult) loadObject("app_list");
	}

	public static void saveAppListRefreshTime(String time) {
		saveObject("app_list_time", time);
	}

	public static String getAppListRefreshTime() {
		return (String) loadObject("app_list_time");
	}
}
