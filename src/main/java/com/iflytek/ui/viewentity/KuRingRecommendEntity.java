/*
 * Shows a pull-to-refresh list of system push messages, with list ads, fetched page by page over
 * HTTP. Pulling down sends a first-page request; this also happens once right after createView
 * through MSG_GOTO_SELECTION_1. Pulling up requests the next page, but only while the stored
 * result says more pages exist. Both requests share mReqHandler and are told apart by two negative
 * request type ids. Listener callbacks move work to the UI thread with mUIHandler before touching
 * views, and a timer per request id cancels a request that takes too long. The list mode switches
 * between BOTH and PULL_FROM_START to allow or block pulling up, and a text label replaces the
 * list whenever there is nothing to show.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.querysyspushmsg.QuerySysPushMsgRequest;
import com.iflytek.http.protocol.querysyspushmsg.QuerySysPushMsgResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.viewentity.adapter.PushMessageAdapter;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.DensityUtil;

public class KuRingRecommendEntity extends BaseViewEntity implements View.OnClickListener, OnRefreshListener2<ListView>,
        HttpRequestListener, PushMessageAdapter.OnSystemMessageClickListener {
    /** 刷新完成 */
    public static final int MSG_REFRESH_COMPLETE = 100;
    /**
     * Sent at the end of createView. Its handler calls setRefreshing, which the pull-to-refresh
     * library reports to onPullDownToRefresh, so the first load looks like a user pull.
     */
    public static final int MSG_GOTO_SELECTION_1 = 101;
    /** 推荐数据 */
    private QuerySysPushMsgResult mSysPushInfoResult;

    private PullToRefreshListView mSysPushInfoListView;
    private PushMessageAdapter mPushAdapter;
    private TextView mEmptyImage;

    public boolean mRequestMoreIng = false;
    /**
     * A single handle shared by the refresh and load-more requests. Starting either kind
     * overwrites it, and either cancel path cancels whatever it holds.
     */
    private RequestHandle mReqHandler;

    /**
     * These ids route replies in onHttpRequestCompleted, onHttpRequestError and onTimeout, next to
     * the other ids 204 and 128 that those methods also test.
     */
    private static final int QUERY_MORE_SYSTEM_MESSAGE_REQUEST_ID = -98;
    private static final int REFRESH_SYSTEM_MESSAGE_REQUEST_ID = -99;

    public KuRingRecommendEntity(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
    }

    private void addDownloadTask(AppItem app) {
        KuRingManagerService.addAppDownloadTask(mContext, app);
        toast("该应用已加入下载队列");
    }

    /**
     * Cancels the pending request, resets the pull header so it stops spinning, and stops only the
     * load-more timer.
     */
    private void cancelMoreRequest() {
        mRequestMoreIng = false;
        if (mReqHandler != null) {
            mReqHandler.cancel();
            mReqHandler = null;
        }

        if (mSysPushInfoListView != null) {
            mSysPushInfoListView.onRefreshComplete();
        }
        stopTimer(QUERY_MORE_SYSTEM_MESSAGE_REQUEST_ID);
    }

    /**
     * Same as cancelMoreRequest, but stops the refresh timer instead and leaves mRequestMoreIng
     * alone.
     */
    private void cancelRefresh() {
        if (mReqHandler != null) {
            mReqHandler.cancel();
            mReqHandler = null;
        }

        if (mSysPushInfoListView != null) {
            mSysPushInfoListView.onRefreshComplete();
        }
        stopTimer(REFRESH_SYSTEM_MESSAGE_REQUEST_ID);
    }

    @Override
    protected View createView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.sys_msg_layout, null);

        mSysPushInfoListView = (PullToRefreshListView) view.findViewById(R.id.base_pulllist);
        // Ads for page 0 are requested as soon as the list exists, before any message data
        // arrives.
        loadAD(0);
        mSysPushInfoListView.setOnRefreshListener(this);
        mSysPushInfoListView.setHeaderDefaultSize(DensityUtil.dipToPx(50f, mContext));
        // If a non-empty result is already held, for example when the view is created again, the
        // list is filled from it at once instead of waiting for the refresh.
        if (mSysPushInfoResult != null && !mSysPushInfoResult.isEmpty()) {
            setPushInfoAdapter();
        }
        mEmptyImage = (TextView) view.findViewById(R.id.empty_image);
        mEmptyImage.setOnClickListener(this);

        // Posted instead of run directly, so refreshing starts only after the current UI message
        // finishes.
        mUIHandler.obtainMessage(MSG_GOTO_SELECTION_1).sendToTarget();
        return view;
    }

    private void loadAD(int pageIndex) {
        if (mSysPushInfoListView != null) {
            mSysPushInfoListView.loadListAd(pageIndex, getClass().getSimpleName(), AdConfigHelper.getAdSlot("009"), AppConfigManager
                    .getInstance().getConfigInfo().isDiyRingUser2());
        }
    }

    @Override
    public CharSequence getTitle() {
        return "铃声推荐";
    }

    @Override
    protected void handleOtherUIMessage(Message msg) {
        super.handleOtherUIMessage(msg);
        switch (msg.what) {
        case MSG_REFRESH_COMPLETE:
            mSysPushInfoListView.onRefreshComplete();
            break;
        case MSG_GOTO_SELECTION_1:
            mSysPushInfoListView.setRefreshing();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View view) {
        // Tapping the empty or failure label hides it, shows the list and starts a new pull-down
        // refresh.
        if (view == mEmptyImage) {
            setFailedImage(false, false);
            mSysPushInfoListView.setRefreshing();
        }
    }

    @Override
    public void onClickSystemMessageItem(int position, QuerySysPushMsgResult.BaiduSystemPushMessageWrapper item) {

        // Does nothing if there is no message or getActivityIntent returns null. This applies to
        // the download case too, even though that case never uses the intent.
        if (item == null || item.mMessage == null) {
            return;
        }

        Intent intent = item.mMessage.getActivityIntent(mContext, "1", item.mMessageType);
        if (intent != null) {

            // Notification messages of type "1" ask before downloading from the message URL, after
            // FreeFlowHelper.replaceHost rewrites it. All other messages just start the intent.
            if (item.mMessage.isNotification() && "1".equals(item.mMessageType)) {

                String url = FreeFlowHelper.replaceHost(mContext, item.mMessage.mMetaData.mUrl);

                // The download entry uses id "0" and this app's own name as both its name and its
                // description.
                final AppItem app = new AppItem();
                app.mAppId = "0";
                app.mAppName = mActivity.getString(R.string.app_name);
                app.mLinkUrl = url;
                app.mAppDesc = mActivity.getString(R.string.app_name);

                AskDialog2 dlg = new AskDialog2(mContext, app.mAppName, "是否确定下载？", false);
                dlg.setActionListener(new AskDialog2.DialogActionListener() {

                    @Override
                    public void onClickCancel() {

                    }

                    @Override
                    public void onClickOk() {
                        addDownloadTask(app);
                    }
                });
                dlg.show();

            } else {
                mActivity.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    }

    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
        // May run off the UI thread. It clears state and all timers at once, then hands the result
        // to the UI thread. A null result is sent down the error path.
        mRequestMoreIng = false;
        stopAllTimer();
        if (result == null) {
            onHttpRequestError(-1, requestTypeId, null);
        } else {
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    dismissWaitDialog();
                    // Request type 204 is handled like a refresh, so its result replaces the list
                    // instead of being appended.
                    if (requestTypeId == REFRESH_SYSTEM_MESSAGE_REQUEST_ID
                            || requestTypeId == 204) {
                        onQuerySystemMessageResult((QuerySysPushMsgResult) result);
                    } else if (requestTypeId == QUERY_MORE_SYSTEM_MESSAGE_REQUEST_ID) {
                        onQueryMoreSystemMessageResult((QuerySysPushMsgResult) result);
                    }
                }
            });
        }
    }

    @Override
    public void onHttpRequestError(int errorCode, final int requestTypeId, String errorMsg) {
        mRequestMoreIng = false;
        stopAllTimer();
        // For request type 128 the wait dialog is closed immediately. Only the two own request ids
        // are turned into null-result handling on the UI thread.
        if (requestTypeId == 128) {
            dismissWaitDialog();
        }
        mUIHandler.postEvent(new Runnable() {
            @Override
            public void run() {
                if (requestTypeId == REFRESH_SYSTEM_MESSAGE_REQUEST_ID) {
                    onQuerySystemMessageResult(null);
                } else if (requestTypeId == QUERY_MORE_SYSTEM_MESSAGE_REQUEST_ID) {
                    onQueryMoreSystemMessageResult(null);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshSystemMessage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Returns false when there is no stored result yet or it reports no more pages. In that
        // case the header is reset through the handler and a "no more" toast is shown.
        if (!queryMoreSystemMessage()) {
            mUIHandler.obtainMessage(MSG_REFRESH_COMPLETE).sendToTarget();
            toastNoMore();
        }
    }

    private void onQueryMoreSystemMessageResult(QuerySysPushMsgResult result) {
        // A null result means a network error: the method shows a toast and resets the header, and
        // the existing list stays as it was.
        if (result == null) {
            toast(R.string.network_exception_retry_later, "SystemMessageViewEntity::5");
            mSysPushInfoListView.onRefreshComplete();
        } else if (result.requestSuccess()) {
            // Relies on mSysPushInfoResult being non-null, which queryMoreSystemMessage checks
            // before sending. The paging fields are copied so the next request continues from this
            // page.
            mSysPushInfoResult.setPageCount(result.getPageCount());
            mSysPushInfoResult.setPageId(result.getPageId());
            mSysPushInfoResult.setPageIndex(result.getPageIndex());
            mSysPushInfoResult.setPageSize(result.getPageSize());
            mSysPushInfoResult.setTotal(result.getTotal());
            mSysPushInfoResult.setHasMore(result.getHasMore());

            // Appends to the same list object the adapter was built on, so notifyDataSetChanged is
            // enough to show the new items. Twenty shown items plus twenty new ones gives forty.
            mSysPushInfoResult.mMessageList.addAll(result.mMessageList);
            mPushAdapter.notifyDataSetChanged();
            String latestDate = BaseBLIViewEntity.formatRefreshTime();

            mSysPushInfoListView.onRefreshComplete(latestDate);
            // 更新加载状态
            if (result.hasMore()) {
                mSysPushInfoListView.setMode(Mode.BOTH);
            } else {
                mSysPushInfoListView.setMode(Mode.PULL_FROM_START);
            }

        } else {
            toast(result.getReturnDesc());
            mSysPushInfoListView.onRefreshComplete();
        }
    }

    /**
     * Unlike the load-more handler, a successful non-empty result replaces the stored result and
     * builds a new adapter. Existing items are never merged with it.
     */
    private void onQuerySystemMessageResult(QuerySysPushMsgResult result) {
        dismissWaitDialog();
        // The failure label is shown only if nothing is displayed already; existing items stay
        // visible after a failed refresh. Only a null result gets the network-failure text.
        if (result == null) {
            mSysPushInfoListView.onRefreshComplete();
            if (mSysPushInfoResult == null || mSysPushInfoResult.isEmpty()) {
                setFailedImage(true, true);
            }
        } else if (result.requestSuccess()) {
            // An empty successful reply keeps any list already on screen. The "no messages" label
            // is shown only when nothing was there before.
            if (result.isEmpty()) {
                mSysPushInfoListView.onRefreshComplete();

                if (mSysPushInfoResult == null || mSysPushInfoResult.isEmpty()) {
                    setFailedImage(true, false);
                }
            } else {
                setFailedImage(false, false);
                mSysPushInfoResult = result;
                setPushInfoAdapter();
                String latestDate = BaseBLIViewEntity.formatRefreshTime();
                mSysPushInfoListView.onRefreshComplete(latestDate);
            }
            // The mode follows hasMore for every successful reply, including an empty one.
            if (result.hasMore()) {
                mSysPushInfoListView.setMode(Mode.BOTH);
            } else {
                mSysPushInfoListView.setMode(Mode.PULL_FROM_START);
            }
        } else {
            if (mSysPushInfoResult == null || mSysPushInfoResult.isEmpty()) {
                setFailedImage(true, false);
            }
            mSysPushInfoListView.onRefreshComplete();
        }
    }

    private boolean queryMoreSystemMessage() {
        if (mSysPushInfoResult != null && mSysPushInfoResult.hasMore()) {
            // Asks for the next page using the stored page id and index. With stored index 2, it
            // requests page 3 and loads ads for page 3.
            QuerySysPushMsgRequest request = new QuerySysPushMsgRequest(mSysPushInfoResult.getPageId(),
                    mSysPushInfoResult.getPageIndex() + 1);
            request.setRequestTypeId(QUERY_MORE_SYSTEM_MESSAGE_REQUEST_ID);
            mReqHandler = HttpRequestSender.send(request, this, request.buildContent(), mContext);
            loadAD(mSysPushInfoResult.getPageIndex() + 1);
            startTimer(request.getRequestTypeId(), 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels any pending request of either kind, then asks for the first page with no page id and
     * index 0.
     */
    private void refreshSystemMessage() {
        if (mReqHandler != null) {
            mReqHandler.cancel();
            mReqHandler = null;
        }

        // Hides the failure label first so the list and its refresh header are visible while
        // loading.
        setFailedImage(false, false);
        QuerySysPushMsgRequest request = new QuerySysPushMsgRequest(null, 0);
        request.setRequestTypeId(REFRESH_SYSTEM_MESSAGE_REQUEST_ID);
        mReqHandler = HttpRequestSender.send(request, this, request.buildContent(), mContext);
        startTimer(request.getRequestTypeId(), 0);
    }

    @Override
    public void onTimeout(LoadingDialog diloag, int requestTypeId) {
        // Ids other than the two own ones cancel nothing, but they still show the timeout toast.
        switch (requestTypeId) {
        case REFRESH_SYSTEM_MESSAGE_REQUEST_ID:
            this.cancelRefresh();
            break;
        case QUERY_MORE_SYSTEM_MESSAGE_REQUEST_ID:
            this.cancelMoreRequest();
            break;
        }
        toast(R.string.network_timeout, "SystemMessageViewEntity::1");

    }

    /**
     * The label and the list are never visible together. isNetOrServerError only picks the label
     * text and matters only when isFailed is true.
     */
    public void setFailedImage(boolean isFailed, boolean isNetOrServerError) {
        if (isFailed) {
            mEmptyImage.setVisibility(View.VISIBLE);
            mSysPushInfoListView.setVisibility(View.GONE);
            if (isNetOrServerError) {
                mEmptyImage.setText(mContext.getString(R.string.net_fail_tip));
            } else {
                mEmptyImage.setText(mContext.getString(R.string.no_msg_tip));
            }
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mSysPushInfoListView.setVisibility(View.VISIBLE);
        }
    }

    private void setPushInfoAdapter() {
        // The adapter wraps mSysPushInfoResult.mMessageList directly. It must be rebuilt whenever
        // mSysPushInfoResult is replaced, or it would keep showing the old list.
        mPushAdapter = new PushMessageAdapter(mSysPushInfoResult.mMessageList, mContext, this);
        AdapterWrapperStrategy stategy = new AdapterWrapperStrategy();
        mPushAdapter.setWrapperStrategy(stategy);
        mSysPushInfoListView.setAdapter(mPushAdapter);
        // 如果有更多数据则允许双向刷新，否则只能下拉刷新
        if (mSysPushInfoResult.hasMore()) {
            mSysPushInfoListView.setMode(Mode.BOTH);
        } else {
            mSysPushInfoListView.setMode(Mode.PULL_FROM_START);
        }
    }
}
