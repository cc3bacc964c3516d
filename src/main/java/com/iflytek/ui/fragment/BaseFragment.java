/*
 * Gives subclasses a main-thread base for pages: onCreateView is final, so every page goes through
 * createView and then a first load posted on mHandler. Two handlers split the work. mHandler
 * forwards messages to handleMessage and runs posted tasks, while mTimer turns delayed messages
 * into onTickTimeout calls keyed by message code. onDestroy clears both handlers and the wait
 * dialog, so queued timers, posted tasks and the first load do not run after destruction.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayerService;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.LogUtil;

/**
 * The base of the app's fragments. A subclass builds its view in createView; onAsyncAction runs
 * on the main thread right after the view is made (the first load). It has a wait dialog with a
 * timeout, named timers (onTickTimeout), a handler (handleMessage), toasts shown only while the
 * fragment is added, and tells its switch listener when a switch animation starts and ends.
 */
public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener,
		LoadingDialog.WaitDialogListener {

	public interface OnFragmentSwitchListener {
		void onSwitchStart(BaseFragment fragment);

		void onSwitchEnd(BaseFragment fragment);
	}

	protected FragmentActivity mActivity;

	/**
	 * A Handler built without a looper binds to the looper of the thread that constructs it, which
	 * is the main thread when the fragment is created there.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseFragment.this.handleMessage(msg);
		}
	};

	/**
	 * Kept separate from mHandler so cancelAllRequest can clear every timer without dropping
	 * posted tasks or messages.
	 */
	private final Handler mTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onTickTimeout(msg.what);
		}
	};

	private final Runnable mAsyncAction = new Runnable() {
		@Override
		public void run() {
			// The delayed first load can fire after the fragment has been removed, and isAdded
			// skips it in that case.
			if (isAdded()) {
				onAsyncAction();
			}
		}
	};

	protected LoadingDialog mWaitDialog;
	private OnFragmentSwitchListener mSwitchListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a FragmentActivity; any other activity throws
		// ClassCastException here.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		// The first load is posted rather than called, so it runs after this view has been
		// returned to the framework, and getAsyncDelay adds any further delay.
		mHandler.postDelayed(mAsyncAction, getAsyncDelay());
		return view;
	}

	/** How long after the view is made the first load runs, in ms. */
	protected int getAsyncDelay() {
		return 0;
	}

	/** Runs the task on the main thread. */
	protected void runOnUiThread(Runnable r) {
		mHandler.post(r);
	}

	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** The first load of the page, on the main thread after the view is made. */
	protected void onAsyncAction() {
	}

	protected void handleMessage(Message msg) {
	}

	/** Called when the page is switched to. */
	public void handleInitLogic() {
		onHandleInitLogic();
	}

	protected void onHandleInitLogic() {
	}

	public CharSequence getTitle() {
		return null;
	}

	public void onPageStart() {
	}

	public void onPageEnd() {
	}

	/**
	 * Start calls onResume before onPageStart, and flowerCollectorPageEnd calls them in mirrored
	 * order, onPageEnd before onPause.
	 */
	public void flowerCollectorPageStart() {
		FlowerCollector.onResume(mActivity);
		FlowerCollector.onPageStart(getClass().getSimpleName());
	}

	public void flowerCollectorPageEnd() {
		FlowerCollector.onPageEnd(getClass().getSimpleName());
		FlowerCollector.onPause(mActivity);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void setFragmentSwitchListener(OnFragmentSwitchListener listener) {
		mSwitchListener = listener;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Returning the default here means no switch events are sent for transitions without an
		// animation resource.
		if (nextAnim == 0 || mActivity == null) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
		Animation anim = AnimationUtils.loadAnimation(mActivity, nextAnim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mSwitchListener != null) {
					mSwitchListener.onSwitchStart(BaseFragment.this);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mSwitchListener != null) {
					mSwitchListener.onSwitchEnd(BaseFragment.this);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return anim;
	}

	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// overridePendingTransition applies to the activity start just made, so it has to follow
		// startActivity directly.
		mActivity.overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Toasts are dropped while the fragment is not added, which also covers the time before
	 * onAttach, when mActivity is still null.
	 */
	protected void toast(int messageRes) {
		if (isAdded()) {
			Toast.makeText(mActivity, messageRes, Toast.LENGTH_SHORT).show();
		}
	}

	protected void toast(int messageRes, String log) {
		toast(messageRes);
		LogUtil.log("toast", log);
	}

	protected void toast(String message) {
		if (isAdded()) {
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** Tells that a list has no more pages. */
	protected void toastNoMore() {
		toast(R.string.toast_no_more);
	}

	/**
	 * Shows the wait dialog unless one is showing. timeout: milliseconds until onTimeout with
	 * requestTypeId; 0 means 30 s, less than 0 no timeout.
	 */
	protected void showWaitDialog(boolean cancelable, int timeout, int requestTypeId) {
		// A second call while a dialog is showing keeps the first dialog, with its own timeout and
		// request id.
		if (mActivity == null || (mWaitDialog != null && mWaitDialog.isShowing())) {
			return;
		}
		mWaitDialog = new LoadingDialog(mActivity);
		mWaitDialog.setCancelable(cancelable);
		// Only 0 is mapped to 30 s, and a negative timeout is passed to LoadingDialog as it is.
		mWaitDialog.setTimeout(timeout == 0 ? 30000 : timeout);
		mWaitDialog.setRequestTypeId(requestTypeId);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setWaitDialogListener(this);
		mWaitDialog.show();
	}

	protected void dismissWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			// Setting the field to null lets showWaitDialog create a fresh dialog next time.
			mWaitDialog = null;
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestTypeId) {
		dismissWaitDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/** Starts (or restarts) the timer named what; after delay ms (0 means 30 s) onTickTimeout(what) runs. */
	protected void startTimer(int what, int delay) {
		// Removing first makes a repeated call restart the countdown instead of queuing a second
		// tick.
		mTimer.removeMessages(what);
		mTimer.sendEmptyMessageDelayed(what, delay == 0 ? 30000 : delay);
	}

	protected void stopTimer(int what) {
		mTimer.removeMessages(what);
	}

	protected void onTickTimeout(int what) {
	}

	/** Stops the page's pending work: its timers; subclasses cancel their requests. */
	protected void cancelAllRequest() {
		mTimer.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		// Timers are cleared first, then posted tasks and the dialog, so no tick or first load
		// runs against a destroyed page.
		cancelAllRequest();
		mHandler.removeCallbacksAndMessages(null);
		dismissWaitDialog();
		super.onDestroy();
	}

	/** Stops whatever the player plays. */
	protected final void stopPlayerForce() {
		// Does nothing when PlayerHelper finds no player service.
		PlayerService service = PlayerHelper.getPlayerService(mActivity);
		if (service != null) {
			service.stop();
		}
	}
}
