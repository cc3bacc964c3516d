/*
 * Base of the audio steps: subclasses implement process, and run wraps it so its outcome becomes
 * one listener call or none. A step cancelled before it starts does nothing. One that throws has
 * its output file removed and reports an error code. One that finishes while cancelled has its
 * result removed. The step type given to the constructor tags every callback, so one listener can
 * serve several steps.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.File;
import java.io.IOException;

/**
 * One step of audio work on files, run by RunnableExecutor. It reports to its listener from the
 * worker thread; a cancelled step deletes its output and reports nothing.
 */
public abstract class BaseRunnable implements Runnable {
	public static final int STEP_DECODE = 1;
	public static final int STEP_VOICE_CHANGE = 3;
	public static final int STEP_CUT = 5;
	public static final int STEP_ENCODE = 8;
	public static final int STEP_SAVE = 9;
	public static final int STEP_FADE_AND_EQ = 10;

	public static final int ERROR_FAILED = -1;
	public static final int ERROR_NO_STORAGE = -3;

	public interface ResultListener {
		void onRunComplete(String output, int stepType);

		void onRunError(int errorCode, int stepType);

		void onRunProgress(int progress, int max, int stepType);

		void onUpdateAudioParam(AudioParam audioParam);

		void onUpdateDuration(int duration);
	}

	protected final String mSrcPath;
	protected final String mDstPath;
	protected final ResultListener mListener;
	private final int mStepType;
	private volatile boolean mCancelled;
	/**
	 * Starts at -1 so the first report, even 0 %, always reaches the listener.
	 */
	private int mLastProgress = -1;

	protected BaseRunnable(String srcPath, String dstPath, ResultListener listener, int stepType) {
		mSrcPath = srcPath;
		mDstPath = dstPath;
		mListener = listener;
		mStepType = stepType;
	}

	public void cancel() {
		mCancelled = true;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	@Override
	public final void run() {
		if (mCancelled) {
			return;
		}
		String output;
		try {
			output = process();
		} catch (Exception e) {
			String outPath = getOutputPath();
			// Checked before the partial file is deleted, while that file still takes up its space
			// on the disk.
			boolean noSpace = isNoSpace(e, outPath);
			new File(outPath).delete();
			if (!mCancelled && mListener != null) {
				mListener.onRunError(noSpace ? ERROR_NO_STORAGE : ERROR_FAILED, mStepType);
			}
			return;
		}
		if (mCancelled) {
			new File(output).delete();
		} else if (mListener != null) {
			mListener.onRunComplete(output, mStepType);
		}
	}

	/** Does the work; returns the path of the result. Checks isCancelled() in its loops. */
	protected abstract String process() throws Exception;

	protected String getOutputPath() {
		return mDstPath;
	}

	protected void reportProgress(long done, long total) {
		// Percent of done over total, 0 when total is not positive. Only changes are sent: 1500 of
		// 4000 gives 37, and later calls that also give 37 are dropped.
		int progress = total > 0 ? (int) (done * 100 / total) : 0;
		if (progress != mLastProgress && mListener != null) {
			mLastProgress = progress;
			mListener.onRunProgress(progress, 100, mStepType);
		}
	}

	private static boolean isNoSpace(Exception e, String outPath) {
		if (!(e instanceof IOException)) {
			return false;
		}
		String msg = e.getMessage();
		// Either the error text names a full disk or, failing that, the output directory has no
		// usable space left.
		if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space"))) {
			return true;
		}
		File dir = outPath == null ? null : new File(outPath).getAbsoluteFile().getParentFile();
		return dir != null && dir.exists() && dir.getUsableSpace() == 0;
	}
}
