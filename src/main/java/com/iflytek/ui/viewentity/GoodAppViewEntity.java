/*
 * Shows a pull-to-refresh list of downloadable apps and handles three kinds of server request: the
 * first load, pull-down refresh and pull-up paging. onAsyncAction shows any cached
 * QueryAppListResult and refreshes it in the background, or, when nothing is cached, makes the
 * first request behind a wait dialog. Callbacks are posted to mUIHandler before they touch views
 * and are routed by request-type id to onQueryResult, onQueryMoreResult or onRefreshResult. Each
 * handler updates mResult, rebuilds or notifies the adapter, saves the result through
 * CacheForEverHelper and sets the list mode from hasMore. Timeouts use the same ids: 163 for the
 * first load, -163 for paging and 0 for refresh.
 */
package com.iflytek.ui.viewentity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.ScrollLoadListener;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryapplist.QueryAppListRequest;
import com.iflytek.http.protocol.queryapplist.QueryAppListResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.viewentity.adapter.AppListAdapter;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;

/**
 * 精彩应用
 */
public class GoodAppViewEntity extends BaseViewEntity implements View.OnClickListener, ScrollLoadListener.AppItemClickListener, HttpRequestListener, AppListAdapter.OnAppItemClickListener {

    /**
     * 上拉加载没有更多数据时发送这条消息，结束刷新
     */
    public static final int MSG_REFRESH_COMPLETE = 100;
    /**
     * The accumulated list: replaced by first-load and refresh results, and merged with paging
     * results. It stays null until the cache or a first load supplies it, and paging is refused
     * while it is null.
     */
    private QueryAppListResult mResult;
    private AppListAdapter mAdapter;
    /**
     * Handle of the first-load request, kept so a cancelled wait dialog or a timeout can cancel
     * it.
     */
    private RequestHandle mReqHandler;

    /**
     * 向服务器请求更多应用信息
     */
    private RequestHandle mMoreReqHandler;
    /**
     * Handle of the pull-down refresh request, which reports to mRefreshListener rather than to
     * this object.
     */
    private RequestHandle mRefreshHandler;
    /**
     * True from sending a paging request until its result, error or timeout; it stops a second
     * page from being requested in the meantime.
     */
    private boolean mIsRequestMore = false;
    private PullToRefreshListView mListView;
    private View mNetworkFailedIV;
    /**
     * A separate listener, so refresh results bypass the requestTypeId switch; success and error
     * are both posted to the UI thread, and an error arrives as a null result.
     */
    private HttpRequestListener mRefreshListener = new HttpRequestListener() {

        @Override
        public void onHttpRequestCompleted(final BaseResult entity, int requestTypeId) {
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    onRefreshResult((QueryAppListResult) entity);
                }
            });
        }

        @Override
        public void onHttpRequestError(int errorType, int requestTypeId, String reason) {
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    onRefreshResult(null);
                }
            });
        }
    };

    public GoodAppViewEntity(Context context, Application application, AnimationActivity eva) {
        super(context, application, eva);
    }

    private void addDownloadTask(AppItem item) {
        KuRingManagerService.addAppDownloadTask(mContext, item);
        toast("该应用已加入下载队列");
    }

    /**
     * Cancels the refresh request and ends the pull indicator; mListView must already exist.
     */
    private void cancelRefresh() {
        if (mRefreshHandler != null) {
            mRefreshHandler.cancel();
            mRefreshHandler = null;
        }

        mListView.onRefreshComplete();
    }

    private void cancelRequest() {
        if (mReqHandler != null) {
            mReqHandler.cancel();
            mReqHandler = null;
        }
    }

    /**
     * Clears the flag first so a later pull-up can send again, and ends the pull indicator even
     * when no request was pending.
     */
    private void cancelRequestMore() {
        mIsRequestMore = false;

        mListView.onRefreshComplete();

        if (mMoreReqHandler != null) {
            mMoreReqHandler.cancel();
            mMoreReqHandler = null;
        }
    }

    private void initAdapter() {
        if (mAdapter != null) {
            //如果原来的adapter已经被赋值 则先取消监听再进行下面的操作
            mAdapter.unregisterImageCallback();
        }
        // The adapter wraps the current mResult list, so mResult must be set before this is
        // called.
        mAdapter = new AppListAdapter(mContext, mResult.getAppList(), this);
        mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
        mListView.setAdapter(mAdapter);
    }

    private void loadAD(int pageIndex) {
        // 加载广告
        if (mListView != null) {
            // Does nothing until mListView exists; the page index is the same page number used by
            // the data request.
            mListView.loadListAd(pageIndex, this.getClass().getSimpleName(), AdConfigHelper.getAdSlot("009"), AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());
        }
    }

    private void onQueryMoreResult(QueryAppListResult result, int requestTypeId) {
        // The flag and the pull indicator are reset before any early return, so a failed page
        // never blocks the next pull-up.
        mIsRequestMore = false;

        mListView.onRefreshComplete();
        stopTimer(requestTypeId);

        if (result == null) {
            toast(R.string.network_exception_retry_later, "GoodAppViewEntity::4");
            return;
        }

        if (result.requestFailed()) {
            toast(result.getReturnDesc());
            return;
        }

        // The page is merged into mResult and the existing adapter is only notified; mResult is
        // non-null here because requestMoreApps refuses to send otherwise. The whole merged result
        // is then cached.
        mResult.mergeResult(result);
        mAdapter.notifyDataSetChanged();

        CacheForEverHelper.saveAppListResult(mResult);

        // The new page's hasMore decides whether pull-up stays on: Mode.BOTH allows paging, while
        // PULL_FROM_START allows refresh only.
        if (result.hasMore()) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void onQueryResult(QueryAppListResult result) {
        dismissWaitDialog();

        // A null result means a network error, shown as the full failed-network image with the
        // list hidden; tapping that image retries.
        if (result == null) {
            showFailedNetworkImage(true);
            return;
        }

        // A server-side failure only shows a toast and leaves the list and mResult unchanged.
        if (!result.requestSuccess()) {
            toast(result.getReturnDesc());
            return;
        }

        mResult = result;

        initAdapter();

        CacheForEverHelper.saveAppListResult(mResult);
        CacheForEverHelper.saveAppListRefreshTime(BaseBLIViewEntity.formatRefreshTime());

        if (result.hasMore()) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void onRefreshResult(QueryAppListResult result) {
        // Refresh timers use type id 0, matching startTimer(0, 0) in refreshApps and case 0 in
        // onTimeout.
        stopTimer(0);

        if (result == null) {
            toast(R.string.network_exception_retry_later, "GoodAppViewEntity::3");
            mListView.onRefreshComplete();
            return;
        }


        if (!result.requestSuccess()) {
            toast(result.getReturnDesc());

            mListView.onRefreshComplete();
            return;
        }

        mResult = result;

        initAdapter();

        CacheForEverHelper.saveAppListResult(mResult);

        // The same formatted time is cached and shown as the label in the pull header.
        String time = BaseBLIViewEntity.formatRefreshTime();
        CacheForEverHelper.saveAppListRefreshTime(time);

        mListView.onRefreshComplete(time);

        if (mResult.hasMore()) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private boolean refreshApps() {
        QueryAppListRequest req = new QueryAppListRequest();
        String tag = req.getCacheKey();
        // Tagged with the request's cache key; its result goes to mRefreshListener.
        mRefreshHandler = HttpRequestSender.send(req, mRefreshListener, tag, mContext);

        startTimer(0, 0);

        return true;
    }

    private void requestAppList() {
        // Hides the failed-network image before retrying, so the list is visible again behind the
        // wait dialog.
        showFailedNetworkImage(false);

        QueryAppListRequest req = new QueryAppListRequest();
        String tag = req.getCacheKey();
        mReqHandler = HttpRequestSender.send(req, this, tag, mContext);

        // The wait dialog carries the request-type id, so its timeout reaches onTimeout under the
        // first-load id.
        showWaitDialog(0, true, req.getRequestTypeId());
    }

    private boolean requestMoreApps() {
        // Refuses when nothing is loaded, when the last result has no more pages, or when a page
        // request is already in flight; callers use false to end the pull indicator or hide the
        // loading layout.
        if (mResult == null || !mResult.hasMore() || mIsRequestMore) {
            return false;
        }

        mIsRequestMore = true;

        QueryAppListRequest req = new QueryAppListRequest();
        // The request-type id -163 in the
        // callbacks is how paging responses are told apart from the first load, 163.
        req.setRequestTypeId(-req.getRequestTypeId());
        // Example: if mResult's page index is 2, page 3 is requested with the same page id, and
        // the ad for page 3 is loaded alongside it.
        req.setPageIndex(mResult.getPageIndex() + 1);
        req.setPageId(mResult.getPageId());
        String tag = req.getCacheKey();
        mMoreReqHandler = HttpRequestSender.send(req, this, tag, mContext);

        loadAD(mResult.getPageIndex() + 1);

        // The timer carries the negated id, so a timeout for this page goes to cancelRequestMore.
        startTimer(req.getRequestTypeId(), 0);

        return true;
    }

    private void showFailedNetworkImage(boolean flag) {
        if (flag) {
            mNetworkFailedIV.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNetworkFailedIV.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.app_refresh_listview, null);

        mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // 加载广告
        loadAD(0);


        mNetworkFailedIV = view.findViewById(R.id.empty_image);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshApps();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉时需要加载更多
                if (!requestMoreApps()) {
                    // 当前标识是否在请求更多数据
                    if (!mIsRequestMore) {
                        // 通知主线程结束刷新，并提示没有更多数据
                        mUIHandler.obtainMessage(MSG_REFRESH_COMPLETE).sendToTarget();
                        // Reached only when paging is refused with no request in flight (nothing
                        // loaded, or no more pages); ending the refresh is sent as
                        // MSG_REFRESH_COMPLETE and handled in handleOtherUIMessage.
                        toastNoMore();
                    }
                }
            }
        });



        mNetworkFailedIV.setOnClickListener(this);
        mListView.getRefreshableView().setFastScrollEnabled(false);
        return view;
    }

    @Override
    public void execute(boolean force) {
        // 上拉加载更多
        if (requestMoreApps()) {
            // Pages the same way as pull-up; the loading layout is shown only when a page request
            // was actually sent.
            addLoadingLayout();
        } else {
            removeLoadingLayout();
        }
    }

    @Override
    public CharSequence getTitle() {
        return "精彩APP推荐";
    }

    @Override
    protected void handleOtherUIMessage(Message msg) {
        super.handleOtherUIMessage(msg);

        switch (msg.what) {
            case MSG_REFRESH_COMPLETE: {
                mListView.onRefreshComplete();
                break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onAsyncAction() {
        super.onAsyncAction();

        // Cached data is shown at once and then refreshed from the server; without a cache, the
        // first-load path with its wait dialog is used instead.
        mResult = CacheForEverHelper.getAppListResult();
        if (mResult == null) {
            requestAppList();
        } else {
            if (mResult.hasMore()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            String time = CacheForEverHelper.getAppListRefreshTime();
            // Runs after mResult has been set from the cache, as initAdapter requires.
            initAdapter();
            mListView.setLastUpdatedLabel(time);

            refreshApps();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the wait dialog cancels only the first-load request.
        cancelRequest();
    }

    @Override
    public void onClick(View view) {
        if (view == mNetworkFailedIV) {
            requestAppList();
        }
    }

    @Override
    public void onClickAppItem(int position, final AppItem item) {
        // Does nothing when storage is short or the item has no non-blank link URL.
        if (!StorageUtils.checkStorageSpace(mContext)) {
            return;
        }

        if (item == null || TextUtil.isBlank(item.mLinkUrl)) {
            return;
        }

        AskDialog2 d = new AskDialog2(mContext, item.mAppName, "是否确定下载？", false);
        d.setActionListener(new AskDialog2.DialogActionListener() {

            @Override
            public void onClickOk() {
                addDownloadTask(item);
            }

            @Override
            public void onClickCancel() {
            }

        });
        d.show();
    }

    @Override
    public void onDestroy() {
        // All three requests are cancelled and the adapter's image callback is released before the
        // base class tears down; cancelRefresh and cancelRequestMore use mListView, so createView
        // must have run.
        cancelRefresh();
        cancelRequest();
        cancelRequestMore();

        if (mAdapter != null) {
            mAdapter.unregisterImageCallback();
        }

        super.onDestroy();
    }

    @Override
    public void onHttpRequestCompleted(final BaseResult entity, final int requestTypeId) {
        // A null entity is treated as an error for the same request-type id.
        if (entity == null) {
            onHttpRequestError(-1, requestTypeId, null);
            return;
        }

        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                // 163 is the first load and -163 a paging request; any other id is ignored.
                switch (requestTypeId) {
                    case 163:
                        onQueryResult((QueryAppListResult) entity);
                        break;

                    case -163:
                        onQueryMoreResult((QueryAppListResult) entity, requestTypeId);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onHttpRequestError(int errorType, final int requestTypeId, String reason) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                switch (requestTypeId) {
                    case 163:
                        // Errors pass null, which each handler treats as a network failure.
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
    public void onTimeout(LoadingDialog dialog, int requestTypeId) {
        // For 163 the first load is cancelled and the failed-network image shown; for -163 the
        // page request is cancelled and the pull indicator ended; for 0 the refresh request is
        // cancelled.
        switch (requestTypeId) {
            case 163:
                cancelRequest();
                toast(R.string.network_timeout, "GoodAppViewEntity::1");

                showFailedNetworkImage(true);
                break;

            case -163:
                cancelRequestMore();
                toast(R.string.network_timeout, "GoodAppViewEntity::2");

                break;

            case 0:
                cancelRefresh();
                customToast(R.string.network_timeout);
                break;

            default:
                break;
        }
    }
}
