/*
 * Base for a page's view-building and lifecycle logic inside an AnimationActivity. getView builds
 * the view once through createView, marks the entity active and queues message 50, so
 * onAsyncAction runs on a later pass of the UI loop. onPause, onResume and onDestroy toggle the
 * active flag that gates the toast methods. Two handlers hold the entity weakly. UIHandler routes
 * messages 50 and 0 to onAsyncAction and postWeibo, and all others to handleOtherUIMessage.
 * TimerHandler turns delayed messages from startTimer into onTimeout calls. Static helpers format
 * elapsed times and build ring file paths.
 */
package com.iflytek.ui.viewentity;

import activity.iflytek.com.commonlib.android.ClientSettings;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.iflytek.control.LoadingDialog;
import com.iflytek.control.ScrollLoadListener;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.player.PlayerService;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.DateUtil;
import com.iflytek.utility.HashUtils;

import java.lang.ref.WeakReference;

/**
 * 视图基类
 * 
 */
public abstract class BaseViewEntity implements DialogInterface.OnCancelListener, LoadingDialog.WaitDialogListener {

	protected static final int QUERY_MAX_ID = 1500;

	public static final int MSGID_LOVE_RING_TOAST = 1510;

	public static final int MSGID_DISMISS_DLG = 1515;

	/**
	 * The value computed below is elapsed minutes. Up to 1 minute gives "just
	 * now", under 60 gives minutes, and up to 600 gives hours. Anything older keeps the time with
	 * its last three characters dropped.
	 */
	public static final String getFormatTime(FriendsDymInfo info) {
		String result = null;
		if (info == null || TextUtil.isBlank(info.mTime)) {
			return result;
		}

		// The trimmed string is also what comes back when parsing throws, since the exception is
		// caught and result keeps this value. The time must be at least three characters long,
		// because this runs outside the try block.
		int lastIdx = info.mTime.length() - 3;
		result = info.mTime.substring(0, lastIdx);

		try {
			final long minutes = DateUtil.getElapsedMinutes("yyyy-MM-dd HH:mm:ss", info.mTime);
			if (minutes <= 1) {
				result = "刚刚";
			} else if (minutes < 60) {
				String str = "" + (minutes / 1);
				result = String.format("%s分钟前", str);
			} else if (minutes <= 10 * 60) {
				// Whole hours, rounded down: 150 minutes give 150 / 60 = 2, shown as 2小时前.
				String str = "" + (minutes / 60);
				result = String.format("%s小时前", str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same thresholds as the FriendsDymInfo variant, but elapsed minutes are computed from the
	 * already trimmed string with a minute-precision pattern, and the local named hours holds
	 * minutes. For example, 45 elapsed minutes give 45分钟前, while 700 give the trimmed string.
	 */
	public static final String getFormatTime(String time) {
		String result = null;
		if (TextUtil.isBlank(time)) {
			return result;
		}

		int lastIdx = time.length() - 3;
		result = time.substring(0, lastIdx);

		try {
			final long hours = DateUtil.getElapsedMinutes("yyyy-MM-dd HH:mm", result);
			if (hours <= 1) {
				result = "刚刚";
			} else if (hours < 60) {
				String str = "" + (hours / 1);
				result = String.format("%s分钟前", str);
			} else if (hours <= 10 * 60) {
				String str = "" + (hours / 60);
				result = String.format("%s小时前", str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static final String getRingPath(String alias, String _id) {
		if (alias == null || _id == null) {
			return null;
		}
		// Each '*' becomes 'x', then the app name and a hash of the id are appended. So alias
		// "a*b" yields "axb_" + app name + "_" + hash under the ring directory. Either argument
		// null gives null.
		alias = alias.replaceAll("[*]", "x");
        String appName = MyApplication.getInstance().getString(R.string.app_name);
		alias = alias + "_" + appName + "_" + HashUtils.hash(_id);
		return PathManager.getInstance().getRingDir() + alias;
	}

	/**
	 * Separate from mUIHandler, so stopAllTimer can clear every pending timer without dropping UI
	 * messages.
	 */
	private final TimerHandler mTimer = new TimerHandler(this);

	protected final UIHandler mUIHandler = new UIHandler(this);

	protected LoadingDialog mWaitDialog = null;

	private View mGetMoreView;

	/** 上下文 */
	protected final Context mContext;

	/** 具体的页面实体 */
	protected View mView;

	/**
	 * Stays -1 until setEntityId assigns an id.
	 */
	private int mEntityId = -1;

	protected final AnimationActivity mActivity;

	protected boolean mIsActive;

	/** 环境 */
	protected final Application mApplication;

	public BaseViewEntity(Context context, Application app,
			AnimationActivity activity) {
		this.mContext = context;
		this.mApplication = app;
		this.mActivity = activity;
	}

	protected final void addLoadingLayout() {
		if (mGetMoreView != null) {
			mGetMoreView.setVisibility(View.VISIBLE);
		}
	}

	protected abstract View createView();

	protected final void customToast(int res) {
		mActivity.toast(res);
	}

	protected final void customToast(String msg) {
		mActivity.toast(msg);
	}

	public final void dismissWaitDialog() {
		if (mWaitDialog != null) {
			// Nulling the field lets showWaitDialog build a fresh dialog next time.
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * 页面结束
	 */
	public void flowerCollectorPageEnd() {
		FlowerCollector.onPageEnd(getClassName());
		FlowerCollector.onPause(mActivity);
	}

	/**
	 * 页面开始
	 */
	public void flowerCollectorPageStart() {
		FlowerCollector.onResume(mActivity);
		FlowerCollector.onPageStart(getClassName());
	}

	public final String formatWeiBoContent(ShareResult result) {
		String weiBoContent = null;
		if (result != null) {
			if (result.mShareUrl != null
					&& result.mShareUrl.trim().length() > 0) {
				weiBoContent = result.mShareUrl;
			}
		}
		return weiBoContent;
	}

	public String getClassName() {
		return getClass().getName();
	}

	public int getEntityId() {

		return mEntityId;
	}

	public String getMenuTip() {
		return null;
	}

	public Intent getResultIntent() {
		return null;
	}

	public abstract CharSequence getTitle();

	public int getTitlePos() {
		return 0;
	}

	public final View getView() {

		// The view is built only once; later calls return the cached view without rerunning
		// onCreate or queuing another onAsyncAction.
		if (mView == null) {

			mView = createView();
			// onCreate runs after createView, so mView is set and the entity is active before the
			// queued message 50 reaches onAsyncAction.
			onCreate();

			// 触发 onAsyncAction
			mUIHandler.sendEmptyMessage(50);
		}

		return mView;
	}

	/**
	 * UI线程消息处理 HandleMessage
	 */
	protected void handleOtherUIMessage(Message msg) {

	}

	protected final void initLoadingLayout(ListView list,
			ScrollLoadListener.AppItemClickListener listener) {
		// The footer starts hidden. addLoadingLayout and removeLoadingLayout only toggle its
		// visibility, and they do nothing until this method has run.
		mGetMoreView = LayoutInflater.from(mContext).inflate(
				R.layout.getmore_progressbar, null);
		mGetMoreView.setVisibility(View.GONE);
		list.addFooterView(mGetMoreView);

		list.setOnScrollListener(new ScrollLoadListener(listener));
	}

	public final boolean isActive() {
		return mIsActive;
	}

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	/**
	 * UI线程中可以做本模块初始化相关的异步操作
	 */
	protected void onAsyncAction() {

	}

	/**
	 * UI线程中视图的创建工作
	 */
	protected void onCreate() {
		mIsActive = true;
	}

	public void onDestroy() {
		mIsActive = false;

		stopAllTimer();
		// Clears every pending UI message, including an unhandled message 50, so onAsyncAction and
		// queued postWeibo calls do not run after destroy.
		mUIHandler.removeCallbacksAndMessages(null);

		dismissWaitDialog();
	}

	public boolean onFlingOpen() {
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onPause() {
		// Pausing stops timers but keeps queued UI messages; onResume only sets the flag and does
		// not restart timers.
		mIsActive = false;
		stopAllTimer();
	}

	public void onResume() {
		mIsActive = true;
	}

	protected final void postWeiBo(ShareResult result, int msg) {
		// Each check leaves the labeled block early: posting switched off, no config, no account,
		// or no share URL. The Tencent string is formatted only when that account exists, and the
		// Sina one only when that account exists.
		weibo: {
			if (!ClientSettings.loadSettings(mContext).isPostWeiBoOpen()) {
				break weibo;
			}
			ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
			if (info == null) {
				break weibo;
			}
			AccountInfo accountInfo = info.getAccountInfo();
			if (accountInfo == null) {
				break weibo;
			}
			String weiBoContent = formatWeiBoContent(result);
			if (weiBoContent == null) {
				break weibo;
			}
			if (accountInfo.isTencentExist()) {
				String.format(
						mContext
								.getString(R.string.share_wbcontent_addtencaccount),
						weiBoContent);
			}
			if (!accountInfo.isSinaExist()) {
				break weibo;
			}
			String.format(
					mContext.getString(R.string.share_wbcontent_addsinaaccount),
					weiBoContent);
		}
	}

	protected final void postWeiBoAsync(String content) {
		if (!ClientSettings.loadSettings(mContext).isPostWeiBoOpen())
			return;
		// Message id 0 is handled by UIHandler, which calls postWeibo with this content on the UI
		// thread, where the setting is checked again.
		Message message = mUIHandler.obtainMessage();
		message.what = 0;
		message.obj = content;
		mUIHandler.sendMessage(message);
	}

	public final void postWeibo(String weiBoContent) {
		weibo: {
			if (!ClientSettings.loadSettings(mContext).isPostWeiBoOpen()) {
				break weibo;
			}
			ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
			if (info == null) {
				break weibo;
			}
			AccountInfo accountInfo = info.getAccountInfo();
			if (accountInfo == null) {
				break weibo;
			}
			if (weiBoContent == null) {
				break weibo;
			}
			if (accountInfo.isTencentExist()) {
				String.format(
						mContext
								.getString(R.string.share_wbcontent_addtencaccount),
						weiBoContent);
			}
			if (!accountInfo.isSinaExist()) {
				break weibo;
			}
			String.format(
					mContext.getString(R.string.share_wbcontent_addsinaaccount),
					weiBoContent);
		}
	}

	/**
	 * 隐藏加载更多进度
	 */
	protected final void removeLoadingLayout() {
		if (mGetMoreView != null) {
			mGetMoreView.setVisibility(View.GONE);
		}
	}

	public void setEntityId(int id) {
		this.mEntityId = id;
	}

	public boolean showTipMenu() {
		return false;
	}

	public final void showWaitDialog(int timeout, boolean cancelable,
			int requestTypeId) {
		// A new dialog is built only when none is showing, so repeated calls while one is visible
		// keep the current dialog and ignore the new arguments.
		if (mWaitDialog == null || !mWaitDialog.isShowing()) {
			// 显示等待框
			mWaitDialog = new LoadingDialog(mContext);
			mWaitDialog.setCancelable(cancelable);
			mWaitDialog.setTimeout(timeout);
			mWaitDialog.setRequestTypeId(requestTypeId);
			// This entity receives both cancel and wait-dialog callbacks; their handling is left
			// to concrete subclasses.
			mWaitDialog.setOnCancelListener(this);
			mWaitDialog.setWaitDialogListener(this);
			mWaitDialog.show();
		}
	}

	/**
	 * 增加延时消息
	 * 
	 * @param delay
	 *            毫秒，为0时使用30000
	 */
	public final void startTimer(int what, int delay) {
		// A delay of 0 becomes 30000 ms. Removing pending messages with the same id first keeps at
		// most one timer per id, so calling again restarts it.
		final int DELAY = (delay == 0) ? 30000 : delay;
		mTimer.removeMessages(what);
		mTimer.sendEmptyMessageDelayed(what, DELAY);

		LogUtil.log("toast", "添加TIMER" + what);
	}

	public final void stopAllTimer() {
		mTimer.removeCallbacksAndMessages(null);
	}

	protected final void stopPlayerForce() {
		final PlayerService service = PlayerHelper.getPlayerService(mActivity);
		if (service != null) {
			service.stop();
		}
	}

	/**
	 * 停止延时消息
	 */
	public final void stopTimer(int what) {
		mTimer.removeMessages(what);

		LogUtil.log("toast", "删除TIMER" + what);
	}

	protected final void toast(int messageRes) {
		// Toasts appear only while the entity is active, so a paused or destroyed entity stays
		// silent.
		if (mIsActive)
			mActivity.toast(messageRes);
	}

	protected final void toast(int messageRes, int duration) {
		if (mIsActive)
			mActivity.toast(messageRes, duration);
	}

	protected final void toast(int messageRes, String log) {
		if (mIsActive)
			mActivity.toast(messageRes);
		// The log line is written even when the toast is suppressed.
		LogUtil.log("toast", log);
	}

	protected final void toast(String message) {
		if (mIsActive)
			mActivity.toast(message);
	}

	protected final void toast(String message, int duration) {
		if (mIsActive)
			mActivity.toast(message, duration);
	}

	protected final void toastNoMore() {
		toast(R.string.toast_no_more, "");
	}

	public static class UIHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep the entity alive; once the entity has been
		 * collected, messages are dropped.
		 */
		private final WeakReference<BaseViewEntity> mEntityRef;

		public UIHandler(BaseViewEntity base) {
			mEntityRef = new WeakReference<BaseViewEntity>(base);
		}

		@Override
		public final void handleMessage(Message msg) {

			BaseViewEntity base = mEntityRef.get();
			if (base != null) {
				switch (msg.what) {

				// Ids 50 and 0 are taken here, so subclass messages meant for handleOtherUIMessage
				// need other ids.
				case 50:

					base.onAsyncAction();

					break;
				case 0:
					base.postWeibo((String) msg.obj);

					break;
				default:
					base.handleOtherUIMessage(msg);
				}
			}
		}

		public final void postEvent(Runnable r) {
			BaseViewEntity base = mEntityRef.get();
			if (base != null) {
				// The reachability check happens when posting, not when the runnable later runs.
				post(r);
			}
		}
	}

	public static class TimerHandler extends Handler {

		private WeakReference<BaseViewEntity> mEntityRef;

		public TimerHandler(BaseViewEntity base) {
			mEntityRef = new WeakReference<BaseViewEntity>(base);
		}

		@Override
		public final void handleMessage(Message msg) {

			super.handleMessage(msg);
			BaseViewEntity base = mEntityRef.get();
			if (base != null) {

				// Every timer message becomes an onTimeout call with null as the first argument
				// and the id passed to startTimer.
				base.onTimeout(null, msg.what);
			}
		}
	}
}
