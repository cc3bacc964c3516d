/*
 * Queues WriterTask objects on one background thread, so file writes run in order, one after
 * another. addTask gives each task the pool's context before queueing it, and a task run without
 * that context writes nothing.
 */
package com.iflytek.utility;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes objects as XML files of the app's private storage, one at a time on a worker thread.
 */
public class AsyncWriterThreadPoll {

	public interface XmlWritable {
		String toXML();
	}

	/**
	 * One write: the object's XML into the named file. The id names the kind of task; with
	 * append the text is added to the end of the file.
	 */
	public static class WriterTask implements Runnable {
		private final int mId;
		private final boolean mAppend;
		private final String mFileName;
		private final XmlWritable mWritable;
		/**
		 * Package-private and not final because addTask fills it in after construction.
		 */
		Context mContext;

		public WriterTask(int id, boolean append, String fileName, XmlWritable writable) {
			mId = id;
			mAppend = append;
			mFileName = fileName;
			mWritable = writable;
		}

		public int getId() {
			return mId;
		}

		@Override
		public void run() {
			// toXML runs on the worker thread, so the object must be safe to read there. A null
			// result skips the write.
			String xml = mWritable.toXML();
			if (xml == null || mContext == null) {
				return;
			}
			FileOutputStream out = null;
			try {
				// MODE_PRIVATE replaces the file's contents, and MODE_APPEND adds to its end.
				out = mContext.openFileOutput(mFileName, mAppend ? Context.MODE_APPEND : Context.MODE_PRIVATE);
				out.write(xml.getBytes("UTF-8"));
			} catch (IOException e) {
				// Write failures are only printed; the caller is not told.
				e.printStackTrace();
			} finally {
				AudioFileUtils.close(out);
			}
		}
	}

	/**
	 * A single thread keeps tasks in the order they were submitted, so a later write to the same
	 * file always lands after an earlier one.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Context mContext;

	public AsyncWriterThreadPoll(Context context) {
		// Holding the application context, when there is one, keeps queued tasks from referencing
		// an activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void addTask(WriterTask task) {
		task.mContext = mContext;
		mExecutor.execute(task);
	}
}
