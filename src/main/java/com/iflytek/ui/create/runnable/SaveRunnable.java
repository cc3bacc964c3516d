/*
 * Copies the source file to the ring directory under the name title plus ext, 64 KiB at a time,
 * creating the directory first, and returns the destination path as the step's result.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.ui.helper.PathManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a finished clip into the ring folder as title + ext.
 */
public class SaveRunnable extends BaseRunnable {

	public SaveRunnable(String srcPath, String title, String ext, ResultListener listener) {
		super(srcPath, PathManager.getInstance().getRingDir() + title + ext, listener, STEP_SAVE);
	}

	@Override
	protected String process() throws Exception {
		PathManager.getInstance().ensureRingDir();
		InputStream in = new FileInputStream(mSrcPath);
		OutputStream out = new FileOutputStream(mDstPath);
		try {
			byte[] buffer = new byte[65536];
			int n;
			// A cancel stops the copy between chunks and leaves a partial file behind, but the
			// destination path is still returned.
			while (!isCancelled() && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return mDstPath;
	}
}
