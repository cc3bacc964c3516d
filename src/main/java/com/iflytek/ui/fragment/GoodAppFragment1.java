/*
 * Shows a pull-to-refresh list of recommended apps and lets the user queue one for download.
 * Startup reads the cached list first: with a cache it draws at once and refreshes in the
 * background, and without one it runs a blocking query behind a wait dialog. Pulling down
 * re-queries page one through a separate listener, and pulling up fetches the next page. Every
 * network callback is posted to mHandler before the views are touched. Each successful result
 * replaces or extends mResult, rebuilds or notifies the adapter, writes the cache and sets the
 * pull mode from hasMore().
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryapplist.QueryAppListRequest;
import com.iflytek.http.protocol.queryapplist.QueryAppListResult;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.viewentity.BaseBLIViewEntity;
import com.iflytek.ui.viewentity.adapter.AppListAdapter;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;

public class GoodAppFragment1 extends BaseFragment implements View.OnClickListener, HttpRequestListener, AppListAdapter.OnAppItemClickListener
{
	/**
	 * Handler message that only ends the pull animation, sent when a pull-up finds nothing more to
	 * load.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100100;
	
	private View mNetworkFailedIV;
	private PullToRefreshListView mListView;
	
	private QueryAppListResult mResult;
	
	private AppListAdapter mAdapter;
	/**
	 * Three separate handles (first query, next page, refresh) so each timeout or cancel stops
	 * only its own request.
	 */
	private RequestHandle mReqHandler;
	private RequestHandle mMoreReqHandler;
	private RequestHandle mRefreshHandler;
	
	/**
	 * True from the moment a next-page request is sent until its result, error or tick timeout
	 * comes back, so that a second pull-up does not send a duplicate request.
	 */
	private boolean mIsRequestMore = false;
	//请求更多接口
	
	@Override
	public CharSequence getTitle() {
		return "精彩APP推荐";
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.app_refresh_listview, null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		loadAD(0);
		mNetworkFailedIV = view.findViewById(R.id.empty_image);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
				refreshApps();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
				// requestMoreApps also returns false while a page request is already in flight,
				// and the second check keeps that case from ending the pull or showing the no-more
				// toast.
				if (!GoodAppFragment1.this.requestMoreApps() && !mIsRequestMore)
				{
					// Sent as a message rather than called directly, so the pull animation is
					// ended after this callback returns.
					mHandler.obtainMessage(MSG_REFRESH_COMPLETE).sendToTarget();
					toastNoMore();
				}
			}
		});
		mNetworkFailedIV.setOnClickListener(this);
		
		ListView listview = mListView.getRefreshableView();
		listview.setFastScrollEnabled(false);
		
		return view;
	}
	
	private void loadAD(int pageIndex)
	{
		if (mListView != null) {
			// The ad slot is loaded per page index: 0 here, and the next page's index on each
			// pull-up.
			mListView.loadListAd(pageIndex, getClass().getSimpleName(), AdConfigHelper.getAdSlot("009"), AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());
		}
	}
	
	@Override
	protected void onHandleInitLogic() {
		super.onHandleInitLogic();
		
		// A cached result skips the wait dialog, and the list is still refreshed below so stale
		// data gets replaced.
		mResult = CacheForEverHelper.getAppListResult();
		if (mResult == null)
		{
			requestAppList();
		}
		else
		{
			// Pull-up stays enabled only while the server reports more pages; otherwise only
			// pull-down refresh is allowed.
			if (mResult.hasMore())
			{
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else
			{
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			String refreshTime = CacheForEverHelper.getAppListRefreshTime();
			initAdapter();
			// The refresh label shows when the cache was written, not the current time.
			mListView.setLastUpdatedLabel(refreshTime);
			refreshApps();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mNetworkFailedIV)
		{
			// Tapping the failure image retries the full blocking query.
			requestAppList();
		}
	}
	private void showFailedNetworkImage(boolean show)
	{
		if(show)
		{
			mNetworkFailedIV.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			mNetworkFailedIV.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void cancelRequest()
	{
		if (mReqHandler != null)
		{
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}
	
	private void requestAppList()
	{
		showFailedNetworkImage(false);
		
		QueryAppListRequest request = new QueryAppListRequest();
		String key = request.getCacheKey();
		// Uses this fragment as listener, so the result arrives in onHttpRequestCompleted and is
		// dispatched by request type id.
		mReqHandler = HttpRequestSender.send(request, this, key, mActivity);
		showWaitDialog(true, 0, request.getRequestTypeId());
	}
	
	private boolean refreshApps()
	{
		QueryAppListRequest request = new QueryAppListRequest();
		String key = request.getCacheKey();
		// Refresh results go to mRefreshListener instead of this fragment, so they skip the
		// type-id switch and always reach onRefreshResult.
		mRefreshHandler = HttpRequestSender.send(request, mRefreshListener, key, mActivity);
		// Timer key 0 identifies the refresh; onTickTimeout case 0 cancels it.
		startTimer(0, 0);
		return true;
	}
	
	private boolean requestMoreApps()
	{
		if (mResult != null && mResult.hasMore() && !mIsRequestMore)
		{
			mIsRequestMore = true;
			QueryAppListRequest request = new QueryAppListRequest();
			// a negated type id marks the "more" request
			request.setRequestTypeId(-request.getRequestTypeId());
			// Example: if the last stored page index is 2, page 3 is requested with the same page
			// id.
			request.setPageIndex(mResult.getPageIndex() + 1);
			request.setPageId(mResult.getPageId());
			mMoreReqHandler = HttpRequestSender.send(request, this, request.getCacheKey(), mActivity);
			
			loadAD(mResult.getPageIndex() + 1);
			// The negated type id is the timer key, which matches case -163 in onTickTimeout.
			startTimer(request.getRequestTypeId(), 0);
			return true;
		}
		
		return false;
	}

	//刷新
	private HttpRequestListener mRefreshListener = new HttpRequestListener()
	{
		@Override
		public void onHttpRequestCompleted(final BaseResult result, int requestTypeId)
		{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Posted so the result is handled on mHandler's thread rather than the
					// callback's; a failed request is passed on as null.
					onRefreshResult((QueryAppListResult) result);
				}
			});
		}
		
		@Override
		public void onHttpRequestError(int errorCode, int requestTypeId, String errorMessage)
		{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onRefreshResult(null);
				}
			});
		}
	};
	
	private void onQueryResult(QueryAppListResult result)
	{
		dismissWaitDialog();
		
		if (result == null)
		{
			showFailedNetworkImage(true);
		}
		else if (result.requestSuccess())
		{
			// A successful first query replaces the whole list and cache, and stamps a new refresh
			// time.
			mResult = result;
			initAdapter();
			CacheForEverHelper.saveAppListResult(mResult);
			CacheForEverHelper.saveAppListRefreshTime(BaseBLIViewEntity.formatRefreshTime());
			if (result.hasMore())
			{
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else
			{
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		else
		{
			// A server-side failure leaves the current list and mode unchanged and shows only the
			// server's message.
			toast(result.getReturnDesc());
		}
	}
	
	private void onRefreshResult(QueryAppListResult result)
	{
		stopTimer(0);
		if (result == null)
		{
			toast(R.string.network_exception_retry_later, "GoodAppViewEntity::3");
			mListView.onRefreshComplete();
		}
		else if (result.requestSuccess())
		{
			mResult = result;
			initAdapter();
			CacheForEverHelper.saveAppListResult(mResult);
			String refreshTime = BaseBLIViewEntity.formatRefreshTime();
			CacheForEverHelper.saveAppListRefreshTime(refreshTime);
			// Passing the new time updates the pull header label along with ending the animation.
			mListView.onRefreshComplete(refreshTime);
			if (result.hasMore())
			{
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else
			{
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		else
		{
			toast(result.getReturnDesc());
			mListView.onRefreshComplete();
		}
	}
	
	private void onQueryMoreResult(QueryAppListResult result, int requestType)
	{
		// The flag is cleared before branching, so every outcome (null, failure or success) allows
		// the next page request.
		mIsRequestMore = false;
		mListView.onRefreshComplete();
		stopTimer(requestType);
		if (result == null)
		{
			toast(R.string.network_exception_retry_later, "GoodAppViewEntity::4");
		}
		else if (result.requestFailed())
		{
			toast(result.getReturnDesc());
		}
		else
		{
			// The new page is merged into mResult; the adapter is notified, not rebuilt, and the
			// mode follows the new page's hasMore().
			mResult.mergeResult(result);
			mAdapter.notifyDataSetChanged();
			CacheForEverHelper.saveAppListResult(mResult);
			if (result.hasMore())
			{
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else
			{
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
	
	@Override
	public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
		if (result == null)
		{
			// A null result is handled as an error, so each dispatch below receives either a real
			// result or null.
			onHttpRequestError(-1, requestTypeId, null);
		}
		else
		{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Type ids other than 163 and -163 are ignored.
					switch (requestTypeId) {
					case 163:
						onQueryResult((QueryAppListResult) result);
						break;
					case -163:
						onQueryMoreResult((QueryAppListResult) result, requestTypeId);
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	@Override
	public void onHttpRequestError(int errorCode, final int requestTypeId, String errorMessage) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (requestTypeId) {
				case 163:
					onQueryResult(null);
					break;
				case -163:
					onQueryMoreResult(null, requestTypeId);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestType)
	{
		switch (requestType)
		{
		// Only the blocking first query shows the failure image on timeout, since refresh and
		// paging still have a visible list.
		case 163:
			cancelRequest();
			toast(R.string.network_timeout, "GoodAppViewEntity::1");
			showFailedNetworkImage(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onTickTimeout(int requestType) {
		switch (requestType) {
		case 0:
			cancelRefresh();
			toast(R.string.network_timeout);
			break;
		case -163:
			cancelRequestMore();
			toast(R.string.network_timeout, "GoodAppViewEntity::2");
			break;

		default:
			break;
		}
	}

	private void initAdapter() {
		// The old adapter's image callback is unregistered before the adapter is replaced.
		if (mAdapter != null) {
			mAdapter.unregisterImageCallback();
		}

		if (mActivity != null && mResult != null) {
			mAdapter = new AppListAdapter(mActivity, mResult.getAppList(),
					this);
			mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
			// The adapter is built only once both the activity and a result exist; otherwise the
			// current adapter stays.
			mListView.setAdapter(mAdapter);
		}
	}

	private void cancelRefresh() {
		if (mRefreshHandler != null) {
			mRefreshHandler.cancel();
			mRefreshHandler = null;
		}
		mListView.onRefreshComplete();
	}
	
	private void cancelRequestMore() {
		mIsRequestMore = false;
		mListView.onRefreshComplete();
		if (mMoreReqHandler != null) {
			mMoreReqHandler.cancel();
			mMoreReqHandler = null;
		}
	}

	@Override
	protected void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch(msg.what)
		{
		case MSG_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			break;
		}
	}

	@Override
	public void onClickAppItem(int position, final AppItem app) {

		// Returns quietly when storage space is too low or the item has no download link, so no
		// confirm dialog is shown.
		if (!StorageUtils.checkStorageSpace(mActivity))
			return;

		if (app == null || TextUtil.isBlank(app.mLinkUrl)) {
			return;
		}
		AskDialog2 ad = new AskDialog2(mActivity, app.mAppName, "是否确定下载？",
				false);
		ad.setActionListener(new AskDialog2.DialogActionListener() {

			@Override
			public void onClickOk() {
				StatisticsUtil.onEvent(mActivity,"click_install_goodapp_ok");
				addDownloadTask(app);

			}

			@Override
			public void onClickCancel() {

			}
		});
		ad.show();

	}

	private void addDownloadTask(AppItem app) {
		KuRingManagerService.addAppDownloadTask(mActivity, app);
		toast("该应用已加入下载队列");
	}

	@Override
	public void onDestroy() {
		// All three kinds of request are cancelled and the image callback is unregistered before
		// the base teardown.
		cancelRefresh();
		cancelRequest();
		cancelRequestMore();
		if (mAdapter != null) {
			mAdapter.unregisterImageCallback();
		}
		super.onDestroy();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the wait dialog cancels the first query it stands for.
		cancelRequest();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
		
	}

}
