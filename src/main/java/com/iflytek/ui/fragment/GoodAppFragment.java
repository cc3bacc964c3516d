/*
 * Shows a pull-to-refresh list of promoted apps and web items, backed by a QueryAppPromotionResult
 * saved to disk through CacheForEverHelper. The first page comes from the cache in createView, or
 * from a request with type id 250 started in onHandleInitLogic, by pull-down, or from the failure
 * image; pull-up fetches the next page with the type id negated to -250. Volley answers are routed
 * by that id to onQueryResult, which replaces mResult and keeps the previous one in mCacheResult
 * for the red-dot check, or to onQueryMoreResult, which merges the page in. Loading-dialog and
 * tick timeouts cancel requests by the same ids, and item clicks log an event and open a picture
 * dialog that downloads or opens a link.
 */
package com.iflytek.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.PicDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryapppromotion.AppPromotion;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionRequest;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionResult;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.RequestCanceller;
import com.iflytek.ui.viewentity.BaseBLIViewEntity;
import com.iflytek.ui.viewentity.adapter.AppPromotionAdapter;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.UrlOpener;
import com.iflytek.utility.UrlUtils;

/** 精彩应用推荐界面 */
public class GoodAppFragment extends BaseFragment implements
		android.view.View.OnClickListener, VolleyRequests.RequestListener,
		AppPromotionAdapter.OnPromotionClickListener {

	/**
	 * Posted to mHandler when a pull-up starts no request, so handleMessage can close the refresh
	 * indicator.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100100;

	private PullToRefreshListView mListView;
	private RequestQueue mRequestQueue;
	private AppPromotionAdapter mAdapter;
	private QueryAppPromotionResult mResult;
	private View mNetworkFailedIV;
	/**
	 * Stops requestMoreApps from sending a second page request while one is pending; cleared by
	 * onQueryMoreResult and cancelRequestMore.
	 */
	private boolean mIsRequestMore = false;
	/**
	 * True while a first-page request is pending, which keeps onHandleInitLogic and onResume from
	 * starting another; cleared only in the 250 branch of onVolleyResponse.
	 */
	private boolean mRequestingApp = false;
	/**
	 * The result that was shown before the latest first-page load; it is passed to synchroCache,
	 * needShowReddot and the adapter.
	 */
	private QueryAppPromotionResult mCacheResult;

	/**
	 * A null result means the request failed. With nothing shown yet, the failure image replaces
	 * the list; with data shown, a toast appears and the old list stays. On success the old result
	 * moves to mCacheResult before being replaced, then the new one is synced with it, saved with
	 * its refresh time, and the adapter is rebuilt. Pull-up stays enabled only while hasMore is
	 * true.
	 */
	private void onQueryResult(QueryAppPromotionResult result) {
		dismissWaitDialog();
		if (result == null) {
			if (mResult == null) {
				showFailedNetworkImage(true);
				mListView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
				toast(R.string.network_exception_retry_later);
			}
		} else if (result.requestSuccess()) {

			mCacheResult = mResult;
			this.mResult = result;
			mResult.synchroCache(mCacheResult);

			CacheForEverHelper.saveAppPromotionResult(mResult);
			String current = BaseBLIViewEntity.formatRefreshTime();
			CacheForEverHelper.saveAppPromotionRefreshTime(current);

			updateTabMineNewMsgPoint();

			initAdapter();
			mListView.onRefreshComplete(current);

			if (result.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			toast(result.getReturnDesc());
			mListView.onRefreshComplete();
		}
	}

	/**
	 * id is -250 here and stops the tick timer started for the page. On success mCacheResult first
	 * merges the current mResult, then mResult merges the new page, so the cache copy lacks the
	 * newest page until synchroCache runs; the merged result is then saved.
	 */
	private void onQueryMoreResult(QueryAppPromotionResult result, int id) {
		mIsRequestMore = false;
		mListView.onRefreshComplete();
		stopTimer(id);
		if (result == null) {
			toast(R.string.network_exception_retry_later,
					"GoodAppViewEntity::4");
		} else if (result.requestFailed()) {
			toast(result.getReturnDesc());
		} else {

			if (mCacheResult != null) {
				mCacheResult.merge(mResult);
			}
			mResult.merge(result);

			mAdapter.notifyDataSetChanged();

			mResult.synchroCache(mCacheResult);
			CacheForEverHelper.saveAppPromotionResult(mResult);

			if (result.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * Pull-down path: it is guarded by a tick timer with id 0 rather than a loading dialog, and it
	 * always returns true.
	 */
	private boolean refreshApps() {
		mRequestingApp = true;
		showFailedNetworkImage(false);
		QueryAppPromotionRequest request = new QueryAppPromotionRequest();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity);
		}
		mRequestQueue.add(VolleyRequests.createRequest(request, this));

		startTimer(0, 0);
		return true;
	}

	/**
	 * Returns false when nothing is loaded, no pages remain, or a page request is already pending.
	 * For example, with pageIndex 2 it asks for page 3 with the same pageId and loads the list ad
	 * for index 3.
	 */
	private boolean requestMoreApps() {
		boolean flag = false;

		if (mResult != null) {
			if (mResult.hasMore() && !mIsRequestMore) {
				mIsRequestMore = true;
				QueryAppPromotionRequest request = new QueryAppPromotionRequest();
				// The negated type id lets onVolleyResponse and the tick timer tell this page
				// request (-250) from a first-page one (250).
				request.setRequestTypeId(-request.getRequestTypeId());
				request.setPageIndex(mResult.getPageIndex() + 1);
				request.setPageId(mResult.getPageId());
				if (mRequestQueue == null) {
					mRequestQueue = Volley.newRequestQueue(mActivity);
				}
				mRequestQueue.add(VolleyRequests.createRequest(
						request, this));
				loadAD(mResult.getPageIndex() + 1);
				startTimer(request.getRequestTypeId(), 0);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * The old adapter's image callbacks are unregistered before it is replaced; no new adapter is
	 * built without an activity and a result.
	 */
	private void initAdapter() {
		if (mAdapter != null) {
			mAdapter.unregisterImageCallback();
		}

		if (mActivity != null && mResult != null) {
			mAdapter = new AppPromotionAdapter(mActivity, mResult.lproms,
					mResult.gproms, mCacheResult, this);
			mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestId,
			boolean hasError) {
		// A failed or missing response reaches the handlers as a null result.
		switch (requestId) {
		case 250:
			// Only the first-page branch clears mRequestingApp and stops timer 0 here; the page
			// branch stops its timer inside onQueryMoreResult.
			mRequestingApp = false;
			stopTimer(0);
			if (!hasError && result != null) {
				onQueryResult((QueryAppPromotionResult) result);
			} else {
				onQueryResult(null);
			}
			break;
		case -250:
			if (!hasError && result != null) {
				onQueryMoreResult((QueryAppPromotionResult) result,
						requestId);
			} else {
				onQueryMoreResult(null, requestId);
			}
			break;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.app_refresh_listview, null);
		mListView = (PullToRefreshListView) v.findViewById(R.id.list_view);

		mNetworkFailedIV = v.findViewById(R.id.empty_image);

		// 第一次加载广告
		loadAD(0);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshApps();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When no page request started and none is pending, the pull indicator is
						// closed through the handler and a no-more toast is shown.
						if (!requestMoreApps() && !mIsRequestMore) {
							mHandler.obtainMessage(MSG_REFRESH_COMPLETE)
									.sendToTarget();
							toastNoMore();
						}
					}
				});
		mNetworkFailedIV.setOnClickListener(this);
		mListView.getRefreshableView().setFastScrollEnabled(false);

		// A cached result is shown at once, with pull-up set the same way as after a network
		// answer.
		mResult = CacheForEverHelper.getAppPromotionResult();

		if (mResult != null) {

			updateTabMineNewMsgPoint();
			initAdapter();
			if (mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		return v;
	}

	@Override
	protected void onHandleInitLogic() {
		super.onHandleInitLogic();
		// The cache is read again; only when it is empty and nothing is pending does a
		// loading-dialog request start, otherwise the stored refresh time is shown on the list.
		mResult = CacheForEverHelper.getAppPromotionResult();
		if (mResult == null && !mRequestingApp) {
			requestAppList();
		} else {
			String refreshTime = CacheForEverHelper.getAppPromotionRefreshTime();
			mListView.setLastUpdatedLabel(refreshTime);
		}
	}

	private void showFailedNetworkImage(boolean failed) {
		if (failed) {
			mNetworkFailedIV.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNetworkFailedIV.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Initial and retry path: the loading dialog's timeout uses the request type id, which
	 * onTimeout handles as 250, instead of a tick timer.
	 */
	private void requestAppList() {
		mRequestingApp = true;
		showFailedNetworkImage(false);
		QueryAppPromotionRequest request = new QueryAppPromotionRequest();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity);
		}
		mRequestQueue.add(VolleyRequests.createRequest(request, this));
		showWaitDialog(true, 0, request.getRequestTypeId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts the list into its refreshing state only when nothing is loaded and no request is
		// pending.
		if (mResult == null && !mRequestingApp) {
			mListView.setRefreshing();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mNetworkFailedIV) {
			requestAppList();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelRequest();
	}

	/**
	 * Cancels requests in the queue tagged with the Integer 250 and ends the refresh indicator.
	 */
	private void cancelRequest() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(Integer.valueOf(250));
		}
		mListView.onRefreshComplete();
	}
	
	/**
	 * Clears the pending-page flag so a later pull-up can request again, then cancels anything
	 * tagged -250.
	 */
	private void cancelRequestMore() {
		mIsRequestMore = false;
		mListView.onRefreshComplete();
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(Integer.valueOf(-250));
		}
	}
	
	private void cancelRefresh() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(Integer.valueOf(250));
		}
		mListView.onRefreshComplete();
	}

	private void updateTabMineNewMsgPoint() {
		if (mResult != null) {
			// The red-dot decision compares the current result with the previous one. The flag
			// shows or hides the bottom tab's news badge, and the home page keeps it to show the
			// badge again on resume.
			boolean showMsgRedPoint = mResult.needShowReddot(mCacheResult);
			if (mActivity instanceof HomeTabFragmentActivity) {
				((HomeTabFragmentActivity) mActivity)
						.setTabsSwitchable(showMsgRedPoint);
				((HomeTabFragmentActivity) mActivity)
						.setBottomTabVisible(showMsgRedPoint);
			}
		}
	}

	/**
	 * Skipped until the list view exists. getConfigInfo() is used without a null check, and the ad
	 * slot comes from code "009".
	 */
	private void loadAD(final int adIndex) {
		if (mListView == null) {
			return;
		}
		boolean mIsDiyRingUser = AppConfigManager.getInstance()
        		.getConfigInfo().isDiyRingUser2();
		mListView.loadListAd(adIndex, getClass().getSimpleName(),
				AdConfigHelper.getAdSlot("009"), mIsDiyRingUser);
	}

	/**
	 * Loading-dialog timeout for the first-page request: cancel it, toast, and show the failure
	 * image in place of the list.
	 */
	@Override
	public void onTimeout(LoadingDialog dialog, int id) {
		switch (id) {
		case 250:
			cancelRequest();
			toast(R.string.network_timeout, "GoodAppViewEntity::1");
			showFailedNetworkImage(true);
			break;
		}
	}

	@Override
	protected void onTickTimeout(int id) {
		// Tick-timer ids: -250 is a page request, 0 is a pull-down refresh; both cancel and toast,
		// and neither shows the failure image.
		switch (id) {
		case -250:
			cancelRequestMore();
			toast(R.string.network_timeout, "GoodAppViewEntity::2");
			break;
		case 0:
			cancelRefresh();
			toast(R.string.network_timeout);
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case MSG_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			break;
		}
	}

	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
	}

	@Override
	public void onDestroy() {
		// The queue is released and nulled first, so the cancel calls after it only end the
		// refresh indicator and reset the page flag.
		if (mRequestQueue != null) {
			RequestCanceller.release(mRequestQueue);
			mRequestQueue = null;
		}
		cancelRefresh();
		cancelRequest();
		cancelRequestMore();
		if (mAdapter != null) {
			mAdapter.unregisterImageCallback();
		}
		super.onDestroy();
	}

	/**
	 * Chosen by the click handlers and read by showPicDialog to decide what a picture click does.
	 */
	public static final int PIC_DIALOG_TYPR_OF_APP = 0;
	public static final int PIC_DIALOG_TYPR_OF_WEB = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public CharSequence getTitle() {
		return "精彩APP推荐";
	}

	@Override
	public void onClickAppItem(int position, AppPromotion item) {
		analyseEvt("发现", item, "1", position);
		showPicDialog(item, PIC_DIALOG_TYPR_OF_APP, position);
	}

	@Override
	public void onClickWebItem(int position, AppPromotion item) {
		// Only when the item equals the entry at an in-range position in lproms is it written
		// back, the result saved, and the badge recomputed.
		if (item != null && mResult != null && mResult.lproms != null
				&& position >= 0 && position < mResult.lproms.size()) {
			if (item.equals(mResult.lproms.get(position))) {
				mResult.lproms.set(position, item);

				CacheForEverHelper.saveAppPromotionResult(mResult);
				updateTabMineNewMsgPoint();
			}
		}
		analyseEvt("发现", item, "1", position);
		showPicDialog(item, PIC_DIALOG_TYPR_OF_WEB, position);
	}

	@Override
	public void onClickDownload(int position, AppPromotion item) {
		if (item != null) {
			analyseEvt("发现", item, "110", position);
			addDownloadTask(item.parserAppPromotion());
		}
	}

	/**
	 * For a null item no dialog is shown. On a picture click, the app type always downloads, and
	 * the web type downloads when the link is a download URL, otherwise it opens the link after
	 * FreeFlowHelper.replaceHost.
	 */
	private void showPicDialog(final AppPromotion item, final int type, final int position) {
		if (item == null) {
			return;
		}
		PicDialog dialog = new PicDialog(mActivity, item.pimg);
		dialog.setOnPicClickListener(new PicDialog.OnPicClickListener() {
			@Override
			public void onClickPic() {
				analyseEvt("发现|展示框", item, "16", position);

				if (type == PIC_DIALOG_TYPR_OF_APP) {
					addDownloadTask(item.parserAppPromotion());
				} else if (type == PIC_DIALOG_TYPR_OF_WEB) {
					if (UrlUtils.isDownloadUrl(item.linkurl)) {
						addDownloadTask(item.parserAppPromotion());
					} else {
						String url = FreeFlowHelper.replaceHost(mActivity, item.linkurl);
						UrlOpener.openUrl(mActivity, url);
					}
				}
			}
		});
		dialog.show();
	}

	private void addDownloadTask(AppItem item) {
		// Nothing happens without an available SD card; an invalid link only shows the failure
		// toast.
		if (StorageUtils.isSdCardAvailable(mActivity)) {
			if (!UrlUtils.isValidUrl(item.mLinkUrl)) {
				toast(R.string.app_download_fail_tips);
			} else {
				KuRingManagerService.addAppDownloadTask(mActivity, item);
				toast("该应用已加入下载队列");
			}
		}
	}

	/**
	 * A null app logs nothing; callers pass locattype "1" for item clicks, "110" for the download
	 * button and "16" for a picture click.
	 */
	private void analyseEvt(String page, AppPromotion app, String locattype, int locIndex) {
		if (app != null) {
			ActionLogger.getInstance().logEvent(page, "", "发现", NewStat.LOCTYPE_GOODAPP,
					app.id, NewStat.OBJTYPE_GOODAPP, locattype, locIndex, null);
		}
	}
}
