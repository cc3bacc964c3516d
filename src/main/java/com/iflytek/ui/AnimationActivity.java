/*
 * Subclasses get helpers for starting screens with custom transitions, short or timed toasts,
 * status bar tinting, FlowerCollector page start and end reporting, and a single loading dialog.
 * The page helpers report the subclass's simple class name, so each screen is logged under its own
 * name.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;

/**
 * The base of the app's screens: screen changes with given animations, toasts, the status bar
 * colour, and page statistics.
 */
public class AnimationActivity extends FragmentActivity {

	/**
	 * Holds at most one dialog at a time. It is null when none is showing.
	 */
	private LoadingDialog mWaitDialog;

	/** Colours the status bar with the given colour resource. */
	protected void initWindow(int colorRes) {
		// setStatusBarColor exists only from API 21, so older devices keep their default bar
		// colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(colorRes));
		}
	}

	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// overridePendingTransition must come right after the start call, or the default animation
		// plays instead.
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void toast(int messageRes) {
		Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
	}

	public void toast(int messageRes, int duration) {
		Toast.makeText(this, messageRes, duration).show();
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void toast(String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}

	public void flowerCollectorPageStart() {
		// Resume is reported before the page start, and page end before pause (in pageEnd), so the
		// page is always logged inside the resumed span.
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart(getClass().getSimpleName());
	}

	public void flowerCollectorPageEnd() {
		FlowerCollector.onPageEnd(getClass().getSimpleName());
		FlowerCollector.onPause(this);
	}

	/** The wait dialog: timeout in ms (0 or less: none), the request type id it waits for. */
	protected void showWaitDialog(int timeout, boolean cancelable, int requestTypeId) {
		// Closing any earlier dialog first means a second call replaces the old dialog and never
		// stacks one on top of it.
		dismissWaitDialog();
		mWaitDialog = new LoadingDialog(this);
		mWaitDialog.setTimeout(timeout);
		mWaitDialog.setCancelable(cancelable);
		mWaitDialog.setRequestTypeId(requestTypeId);
		mWaitDialog.show();
	}

	protected void dismissWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			// Clearing the reference makes a repeated dismiss a no-op.
			mWaitDialog = null;
		}
	}
}
