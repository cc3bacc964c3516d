/*
 * Shows one pull-to-refresh list of a user's ringtone works (made, shared, downloaded or liked),
 * chosen by the work type given to the constructor, and handles every row action in it. createView
 * builds the views first; after that, onResume or the switch methods show any cached list and send
 * a first-page request. Replies come back through mRefreshListener or this object's own
 * HttpRequestListener methods and are posted to the UI handler, which either rebuilds the
 * WorkListAdapter or merges a further page. Delete actions store mRemoveIndex and act on it only
 * when the server confirms. Downloads run a WebMusicDownloader on a new thread whose callbacks
 * repost to the UI thread. Like toggles change the row at once and go through the application's
 * RequestManager, which reports back through the background-pool callbacks.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.AskDialog;
import com.iflytek.control.dialog.AskDialog.AskDialogListener;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.AskDialog2.DialogActionListener;
import com.iflytek.control.dialog.LikeRingSuccessDialog;
import com.iflytek.control.dialog.RingtoneResultDialog.PlayStartListener;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.WebMusicDownloader.DownloadListener;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.ProtocolRequest;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.deletedownloadwork.DeleteDownloadWorkRequest;
import com.iflytek.http.protocol.delring.DeleteRingRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydownloadworklist.QueryDownloadWorkListRequest;
import com.iflytek.http.protocol.querydymlist.BindInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.querylikelist.LikeListRequest;
import com.iflytek.http.protocol.querymyringwork.MakeListRequest;
import com.iflytek.http.protocol.queryshareworklist.QueryShareWorkListRequest;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.playnotification.PlayNotificationManager.PlayNotificationItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.bussness.BusinessUtil;
import com.iflytek.ui.fragment.BaseBLIVFragment.PlayDetailData;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.ui.viewentity.adapter.WorkListAdapter;
import com.iflytek.ui.viewentity.adapter.WorkListAdapter.WorkActionListener;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.FileNameHelper;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.RequestManager.RequestQueueCallback;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.ScreenUtil;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;

import java.io.File;
import java.util.List;

/**
 * Work type 0, 1, 2 and 3 pick the made, shared, downloaded and liked list requests in
 * requestMoreDym, and the matching titles in getTitle. mResult holds the rows and the paging state
 * that the adapter shows.
 */
public class UserWorkViewEntity extends BaseBLIViewEntity implements OnClickListener, OnRefreshListener2<ListView>, PlayStartListener,
        DownloadListener, HttpRequestListener, WorkActionListener, RequestQueueCallback {

    /**
     * Pairs a row's data with the adapter that draws it. A like request carries this pair as its
     * label, so the reply or the failure can later change that row and redraw the right list.
     */
    private static class EnjoyDymInfoLabel {

        public EnjoyDymInfoLabel(FriendsDymInfo dymInfo, WorkListAdapter adapter) {
            super();
            mDymInfo = dymInfo;
            mAdapter = adapter;
        }

        public FriendsDymInfo mDymInfo;
        public WorkListAdapter mAdapter;

    }

    /**
     * Detail-page snapshot that also keeps the row's data, so onActivityResult can restore
     * mCurPlayDymInfo after the detail screen returns.
     */
    private class UserWorkPlayDetailData extends PlayDetailData {
        public FriendsDymInfo mFdsDymInfo;

        public UserWorkPlayDetailData(int categopry, int index, BaseAdapter adapter, PlayNotificationItem item, FriendsDymInfo dym) {
            super(categopry, index, adapter, item);
            mFdsDymInfo = dym;

        }

    }

    /**
     * Lets a host hear when a row of this entity is expanded or played; each callback passes this
     * entity.
     */
    public interface OnRingItemOpenOrPlayListener {
        void onRingItemPlayed(BaseViewEntity be);

        void onRingItemOpened(BaseViewEntity baseViewEntity);
    }

    /**
     * Shows the like-result dialog. onBackgroundPoolRequestCompleted sends it one second after a
     * queued like succeeds, with the request's label as obj.
     */
    public static final int MSGID_LOVE_RING_TOAST = 202;

    /**
     * Closes the like-result dialog; likeRingOk sends it one second after showing the dialog.
     */
    public static final int MSGID_DISMISS_DLG = 203;

    /**
     * 设置进度条刷新频率
     */
    public static final int PROGRESS_STEP = 5;
    /**
     * Passed to each WorkListAdapter as 1 or 0. When it is false on one's own page, set-color-ring
     * uses the DIY path.
     */
    private boolean mIsStorePage = false;

    private WorkListAdapter mAdapter;

    protected ContactFetcher mContactsFetcher;

    /**
     * Rows currently shown, plus the page index, page id and totals. When it is null or empty, the
     * switch and first-load paths replace it.
     */
    private QueryUserActivityResult mResult;

    private PullToRefreshListView mListView;

    /**
     * Handle of the request that appends a page; it is cancelled on pause, on timeout and on
     * destroy.
     */
    private RequestHandle mMoreHandler;

    /**
     * Handle of the pull-down refresh. refreshLike and refreshMake cancel the previous refresh
     * before they replace it.
     */
    private RequestHandle mRefreshHandler;

    /**
     * Handle of the delete or unlike request now running. Only one is tracked, and mRemoveIndex
     * likewise holds a single row.
     */
    private RequestHandle mReqRemoveHandler;

    private boolean mShowNickName;

    /**
     * Stub for the error view. The first show inflates it and sets this field to null, so later
     * calls use mEmptyView instead.
     */
    private ViewStub mEmptyVS;

    /**
     * The "nothing here" layout, which is separate from the error view; onClick ignores clicks on
     * it.
     */
    private View mEmptyLayout;

    private View mEmptyView;

    private TextView mEmptyTV;

    /**
     * Handle of the first-page download-list request, cancelled by cancelFirstReq.
     */
    private RequestHandle mRequestHandler;

    private WebMusicItem mMusicItem;

    private WebMusicDownloader mWebDownload;

    private HomeAdManager manager;

    /**
     * onProgress cycles it through 1, 2, 3, 4, 0 (modulo PROGRESS_STEP); startDownload resets it
     * to 0.
     */
    private int mProgressTick = 0;

    /**
     * 要喜欢或取消喜欢的铃声
     */
    private EnjoyDymInfoLabel mEnjoyDymInfoMark;

    /**
     * 是否为自己的页面
     */
    private boolean mIsMe;

    private NotifyNumberListener mNumberListener;

    private OnRingItemOpenOrPlayListener mOpenPlayListener;

    private boolean mShowDelete;

    private BindInfo mBindInfo;

    /**
     * List kind: 0 made, 1 shared, 2 downloaded, 3 liked. It drives the title, the empty text, the
     * delete buttons and which requests are sent.
     */
    private int mWorkType;

    private LikeRingSuccessDialog mLikeRingResultDlg;

    /**
     * Stays -1 except on one's own like list, where createView sets it to the filled-heart
     * drawable.
     */
    private int mEnjoyResId = -1;

    /**
     * Row whose file startDownload fetches; onClickDownload sets it before the set-ring flow
     * starts.
     */
    private FriendsDymInfo mDownloadDymInfo;
    /**
     * When true, a finished file is added to the media store and a toast is shown. When false, a
     * SetRingDialog opens for the file.
     */
    private boolean mOnlyDownload;
    private SetRingDialog mSetLocalRingDlg;
    private TextView mInfoView;

    /**
     * When true, onDownloadCompleted opens no set-ring dialog; onClickDownload sets it back to
     * false each time.
     */
    private boolean mIsDownloadQieZi;

    /**
     * 要跳转到详情页的列表index
     */
    private int mGoToDetailIndex = -1;

    public interface RequestMakeWorkListener {
        void onRequestMakeWorkComplete();
    }

    private RequestMakeWorkListener mRequestMakeWorkListener;

    /**
     * Set only by the nine-argument constructor. onResume then loads the list once, if nothing is
     * shown yet, and clears the flag.
     */
    private boolean mNeedReqsMake = false;

    private TextView mCreateWorkTV;

    /**
     * 刷新监听器只处理第一页
     */
    private HttpRequestListener mRefreshListener = new HttpRequestListener() {
        // Views are not touched here; the work is posted to mUIHandler. A null result goes to the
        // error branch, so both the success and error paths end in onRefresh*Result.
        @Override
        public void onHttpRequestCompleted(final BaseResult baseResult, final int requestTypeId) {
            if (baseResult == null) {
                onHttpRequestError(-1, requestTypeId, null);
            } else {
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Ids 131 and 132 end in the same handler, because onRefreshLikeResult
                        // only forwards to onRefreshMakeResult; any other id is dropped.
                        switch (requestTypeId) {
                        case 131:
                            onRefreshMakeResult((QueryUserActivityResult) baseResult, requestTypeId);
                            break;
                        case 132:
                            onRefreshLikeResult((QueryUserActivityResult) baseResult, requestTypeId);
                            break;
                        default:
                            break;
                        }

                    }
                });

            }
        }

        @Override
        public void onHttpRequestError(int error, final int requestTypeId, String err) {
            // A null result sent to onRefresh*Result takes its failure branch: the error view
            // appears only if no rows are shown, and the header closes without a time label.
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("tester01", "显示出错图标::1");
                    switch (requestTypeId) {
                    case 131:
                        onRefreshMakeResult(null, requestTypeId);
                        break;
                    case 132:
                        onRefreshLikeResult(null, requestTypeId);
                        break;
                    default:
                        break;
                    }
                }
            });
        }
    };

    private EnjoyDymInfoLabel mShareDymInfoLabel;

    private boolean mIsShareringPlaying = false;

    /**
     * Only stores the arguments; views are built later in createView. Any method that uses
     * mListView, mEmptyLayout or mEmptyTV therefore needs createView to have run first.
     */
    public UserWorkViewEntity(Context context, Application app, AnimationActivity activity, QueryUserActivityResult data, int type, boolean isMe,
            boolean isStore, BindInfo bindInfo) {
        super(context, app, activity);
        mResult = data;
        mWorkType = type;
        mIsMe = isMe;
        mIsStorePage = isStore;
        mBindInfo = bindInfo;
    }

    /**
     * Same as the constructor above, plus flag, which makes onResume fetch the list once if it is
     * empty.
     */
    public UserWorkViewEntity(Context context, Application app, AnimationActivity activity, QueryUserActivityResult data, int type, boolean isMe,
            boolean isStore, BindInfo bindInfo, boolean flag) {
        super(context, app, activity);
        mResult = data;
        mWorkType = type;
        mIsMe = isMe;
        mIsStorePage = isStore;
        mBindInfo = bindInfo;
        mNeedReqsMake = flag;
    }

    private void cancelMoreReq() {
        if (mMoreHandler != null) {
            mMoreHandler.cancel();
            mMoreHandler = null;
        }
    }

    /**
     * Ends a pull-down refresh. It cancels the request, stops timer 131 and closes the header; a
     * non-null label becomes the header's last-updated text.
     */
    private void cancelRefresh(String label) {
        if (mRefreshHandler != null) {
            mRefreshHandler.cancel();
            mRefreshHandler = null;
        }
        stopTimer(131);
        if (label == null) {
            mListView.onRefreshComplete();
        } else {
            mListView.onRefreshComplete(label);
        }
    }

    private void cancelRemoveReq() {
        if (mReqRemoveHandler != null) {
            mReqRemoveHandler.cancel();
            mReqRemoveHandler = null;
        }
    }

    private int mRemoveIndex;

    /**
     * Deletes the local copies of the row at mRemoveIndex: the main audio file, and the AAC file
     * when the row has an AAC URL. It must run before onRemoveOK removes that row from mResult;
     * after the removal the same index points at the next row. Nothing is deleted when the SD card
     * check fails.
     */
    private void doRemoveFile() {
        FriendsDymInfo item = mResult.getItem(mRemoveIndex);
        if (item == null) {
            return;
        }

        boolean sdFile = StorageUtils.checkSdCard(mContext, false);
        if (!sdFile) {
            toast("SD卡正忙或者被卸载，删除文件失败!");
            return;
        }

        String ringPath = null;
        // Records a failed audio delete, so that a failed AAC delete does not show a second toast.
        boolean failed = false;

        // 删除音频文件
        ringPath = getRingPath(item, item.getAudioUrl());
        File file = new File(ringPath);
        if (file.exists()) {
            boolean suc = file.delete();
            if (!suc) {
                failed = true;
                toast("删除文件失败!");
            }
        }

        // 删除AAC文件
        if (TextUtil.isNotBlank(item.getAACUrl())) {
            ringPath = getRingPath(item, item.getAACUrl());
            file = new File(ringPath);
            if (file.exists()) {
                boolean suc = file.delete();
                if (!suc && !failed) {
                    toast("删除文件失败!");
                }
            }
        }

    }

    /**
     * Optimistic like toggle. It flips mStore, adjusts mStoreCount and redraws, then queues
     * SetOrCancelLikeRequest with the new state. Example: a liked row with count 7 becomes unliked
     * with 6, while a liked row with count 0 becomes unliked and keeps its count. The label lets
     * onSetOrCancelLikeFailed flip the row back.
     */
    private void enjoyRing() {

        if (mEnjoyDymInfoMark == null) {
            return;
        }
        FriendsDymInfo dymInfo = mEnjoyDymInfoMark.mDymInfo;
        if (dymInfo == null) {
            return;
        }
        RequestManager msgQ = MyApplication.getInstance().getMessageQueue();
        boolean oldLoved = dymInfo.isLike();
        int count = dymInfo.getEnjoyCount();
        if (oldLoved) {
            // 取消赞
            dymInfo.mStore = "0";
            if (count > 0) {
                count--;
                dymInfo.mStoreCount = String.valueOf(count);
            }
        } else {
            // 赞
            dymInfo.mStore = "1";
            count++;
            dymInfo.mStoreCount = String.valueOf(count);
        }
        mEnjoyDymInfoMark.mAdapter.notifyDataSetChanged();
        String userId = AppConfigManager.getInstance().getConfigInfo().getUserId();
        SetOrCancelLikeRequest request = new SetOrCancelLikeRequest(userId, dymInfo.mWorkId, "5", !oldLoved);
        // The failure text is worded from the old state and goes to the queue next to the label.
        // For id 133 errors, onBackgroundPoolRequestError toasts its path argument.
        String failedStr = (oldLoved) ? String.format("由于网络原因，取消喜欢\"%s\"失败", dymInfo.getTitle()) : String.format(
                "由于网络原因，喜欢\"%s\"失败", dymInfo.getTitle());
        msgQ.addRequest(request, failedStr, mEnjoyDymInfoMark, UserWorkViewEntity.this);

    }

    /**
     * Builds the summary line from the mResult totals. Each number is formatted with
     * FriendsDymInfo.getDisPlayCount, and all three are 0 when nothing is loaded. mIsMe changes
     * only the subject of the sentence.
     */
    private String formatStatistic() {
        int makeTotal = 0;
        int downTotal = 0;
        int enjTotal = 0;
        if (mResult != null) {
            makeTotal += mResult.getTotal();
            downTotal += mResult.getDownloadCount();
            enjTotal += mResult.getEnjoyCount();
        }
        String val;
        if (mIsMe) {
            val = String.format("我创作了%1$s首铃声，被%2$s人下载，被%3$s人喜欢", FriendsDymInfo.getDisPlayCount(makeTotal),
                    FriendsDymInfo.getDisPlayCount(downTotal), FriendsDymInfo.getDisPlayCount(enjTotal));
        } else {
            val = String.format("TA创作了%1$s首铃声，被%2$s人下载，被%3$s人喜欢", FriendsDymInfo.getDisPlayCount(makeTotal),
                    FriendsDymInfo.getDisPlayCount(downTotal), FriendsDymInfo.getDisPlayCount(enjTotal));
        }
        return val;
    }

    /**
     * Id of the user whose works are shown. Without bind info it is null, and the requests are
     * sent with null.
     */
    private String getUserId() {
        return (mBindInfo == null) ? null : mBindInfo.mId;
    }

    /**
     * "1" on one's own page and "2" on someone else's; sent with the make, share and like list
     * requests.
     */
    private String getUserType() {
        return mIsMe ? "1" : "2";
    }

    /**
     * Opens the per-contact ringtone screen for the file that mMusicItem names in the ring
     * directory, passing the chosen contacts. mMusicItem must already be set by startDownload.
     * After launching, the row's download state goes back to 0.
     */
    private void jumpToSetSpecialActivity(List<ContactInfo> list) {
        String name = mMusicItem.getFileName();
        String path = PathManager.getInstance().getRingDir() + name;
        String nameTitle = FileNameHelper.getFileName(path);

        Intent intent = new Intent(mContext, SetSpecialRingActivity.class);
        ContactListHelper numlist = new ContactListHelper(list);
        intent.putExtra("contacts", numlist);
        intent.putExtra("name", nameTitle);
        intent.putExtra("path", path);
        mActivity.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        //设置结束加载状态
        if (mAdapter != null) {
            mAdapter.setItemState(0);
        }
    }

    /**
     * Shows the like dialog for the row's current state. After enjoyRing this already holds the
     * new value. One dialog is created and then reused through setLiked, and MSGID_DISMISS_DLG
     * closes it one second later.
     */
    private void likeRingOk(Object label) {
        if (label == null) {
            return;
        }

        EnjoyDymInfoLabel dymInfo = (EnjoyDymInfoLabel) label;
        if (dymInfo == null || dymInfo.mDymInfo == null) {
            return;
        }

        boolean love = dymInfo.mDymInfo.isLike();
        if (mLikeRingResultDlg == null) {
            mLikeRingResultDlg = new LikeRingSuccessDialog(mActivity, love);
        } else {
            mLikeRingResultDlg.setLiked(love);
        }
        mLikeRingResultDlg.show();
        mUIHandler.sendEmptyMessageDelayed(MSGID_DISMISS_DLG, 1000);
    }

    /**
     * Negative counts are not reported to the listener.
     */
    private void notifyTotalCount(int count) {
        if (mNumberListener != null && count >= 0) {
            mNumberListener.onNotifyNumber(UserWorkViewEntity.this, count);
        }
    }

    /**
     * Confirms the delete of a downloaded work. The index is stored before asking, so the later
     * server reply in onHttpRequestCompleted knows which row to drop. mBindInfo must not be null;
     * onClickDelete checks this before calling.
     */
    private void onAskDeleteDownload(int index, final FriendsDymInfo dym) {
        mRemoveIndex = index;

        final String userId = mBindInfo.mId;
        AskDialog dlg = new AskDialog(mContext, "确定要删除吗?", "同时删除本地文件");
        dlg.setListener(new AskDialogListener() {

            @Override
            public void onAskDialogCancel() {
            }

            @Override
            public void onAskDialogConfirm() {
                DeleteDownloadWorkRequest request = new DeleteDownloadWorkRequest(userId, dym.mWorkId);
                String url = request.getUrl();
                mReqRemoveHandler = HttpRequestSender.send(request, UserWorkViewEntity.this, url, mContext);
                showWaitDialog(0, true, request.getRequestTypeId());
            }
        });

        dlg.show();
    }

    /**
     * Same flow for a made work. The confirmed delete sends DeleteRingRequest with the work's id
     * and type, and the wait dialog can be cancelled through onCancel.
     */
    private void onAskDeleteMake(int index, final FriendsDymInfo dym) {
        mRemoveIndex = index;

        final String userId = mBindInfo.mId;
        AskDialog2 dlg = new AskDialog2(mContext, "确定要删除吗？", null, false);
        dlg.setActionListener(new DialogActionListener() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickOk() {
                DeleteRingRequest request = new DeleteRingRequest(dym.mWorkId, dym.mWorkType, userId);
                String url = request.getUrl();
                mReqRemoveHandler = HttpRequestSender.send(request, UserWorkViewEntity.this, url, mContext);
                showWaitDialog(0, true, request.getRequestTypeId());
            }
        });
        dlg.show();
    }

    /**
     * Handles a page reply (type id -1). If nothing is shown yet, the page is treated as the first
     * one: a new adapter is built, or the empty state is shown with an adapter that has no rows.
     * Otherwise mergeInfo folds the page into mResult and the adapter redraws. Afterwards pull-up
     * stays enabled only while hasMore is true.
     */
    private void onGetMoreOK(QueryUserActivityResult data) {
        if (mResult == null || mResult.isEmpty()) {
            mResult = data;

            if (mResult == null || mResult.isEmpty()) {
                mAdapter = new WorkListAdapter(mContext, null, mListView.getRefreshableView(), mShowDelete, mEnjoyResId, mShowNickName,
                        mIsStorePage ? 1 : 0/*isStore*/, mIsMe, this);
                mListView.setVisibility(View.GONE);
                showEmptyView();
            } else {
                mAdapter = new WorkListAdapter(mContext, mResult.getDymList(), mListView.getRefreshableView(), mShowDelete, mEnjoyResId, mShowNickName,
                        mIsStorePage ? 1 : 0/*isStore*/, mIsMe, this);
                mListView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                setEmptyViewVisibility(false);
            }

            setEmptyText();
            mListView.setAdapter(mAdapter);
        } else {
            mResult.mergeInfo(data);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        refreshTitle();
        mListView.onRefreshComplete();

        if (mResult != null && mResult.hasMore()) {
            mListView.setMode(Mode.BOTH);
        } else {
            mListView.setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * Like-list refresh replies take exactly the same path as made-list replies.
     */
    private void onRefreshLikeResult(QueryUserActivityResult result, int requestType) {
        onRefreshMakeResult(result, requestType);
    }

    /**
     * Result of a pull-down refresh. For null, the error view appears only if nothing is shown,
     * and old rows stay. On success, mResult is replaced and rebuilt through onRequestListFirstOK
     * (which also writes the cache), the header gets the refresh time, and the player stops
     * because the old rows are gone. On a server failure, the list and adapter are cleared and the
     * empty text is shown.
     */
    private void onRefreshMakeResult(QueryUserActivityResult result, int requestType) {
        stopTimer(requestType);
        if (result == null) {
            if (mResult == null || mResult.isEmpty()) {
                setEmptyViewVisibility(true);
            }
            cancelRefresh(null);
        } else if (result.requestSuccess()) {
            mResult = result;
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            setEmptyViewVisibility(false);
            onRequestListFirstOK(result, requestType);

            String label = formatRefreshTime();
            cancelRefresh(label);

            stopPlayer();
            // The notification's type string is compared with the work type, so type 3 matches
            // only "3". Only then is setPlayNotifiExitSecPgFlag called.
            if (mCurNotificationRingItem != null
                    && String.valueOf(mWorkType).equals(mCurNotificationRingItem.mType)) {
                setPlayNotifiExitSecPgFlag();
            }
            if (mResult != null && mResult.hasMore()) {
                mListView.setMode(Mode.BOTH);
            } else {
                mListView.setMode(Mode.PULL_FROM_START);
            }
        } else {
            setEmptyText();
            showEmptyView();
            mListView.setVisibility(View.GONE);
            mResult = null;
            mAdapter = null;
            mListView.setAdapter(null);
            cancelRefresh(null);
            if (mCurNotificationRingItem != null
                    && String.valueOf(mWorkType).equals(mCurNotificationRingItem.mType)) {
                setPlayNotifiExitSecPgFlag();
            }

        }
    }

    /**
     * Runs after the server confirms a delete. It shifts mCurPlayIndex, drops the row, lowers the
     * total and informs the listener. Example: if index 5 is playing, removing 2 makes it 4,
     * removing 5 stops playback, and removing 7 leaves it at 5.
     */
    private void onRemoveOK() {
        dismissWaitDialog();

        if (mRemoveIndex == mCurPlayIndex) {
            mCurPlayIndex = ListView.INVALID_POSITION;
            stopPlayer();
            setPlayNotifiExitSecPgFlag();
        } else if (mCurPlayIndex > mRemoveIndex) {
            mCurPlayIndex--;
        }

        mResult.getDymList().remove(mRemoveIndex);
        mResult.decreaseTotal();
        notifyTotalCount(mResult.getTotal());

        // Only the made-works page shows the statistic line, and the line hides once the total
        // reaches zero.
        if (mWorkType == 0) {
            if (mResult.getTotal() <= 0) {
                mInfoView.setVisibility(View.GONE);
            } else {
                mInfoView.setText(formatStatistic());
            }
        }

        refreshTitle();
        if (mAdapter != null) {
            mAdapter.setExpandedPosition(mCurPlayIndex);
            mAdapter.notifyDataSetChanged();
        }
        // When the last row goes, the list is fetched again. The download list comes straight from
        // the server. Made works first have their cache cleared, so that switchMakeWork does not
        // reload the deleted rows.
        if (mResult.isEmpty()) {
            if (mWorkType == 2) {
                requestDownloadList();
            } else if (mWorkType == 0) {
                CacheForEverHelper.clearMakeList(mBindInfo.mId);
                switchMakeWork();
            }
        }
    }

    /**
     * Counterpart of onRemoveOK for unliking on one's own like list. An empty result clears the
     * like cache and reloads through switchLikeRing. onActivityResult also calls it when the
     * detail page reports an unlike.
     */
    private void onRemoveRingOK() {
        dismissWaitDialog();

        if (mRemoveIndex == mCurPlayIndex) {
            mCurPlayIndex = ListView.INVALID_POSITION;
            stopPlayer();
            setPlayNotifiExitSecPgFlag();
        } else if (mCurPlayIndex > mRemoveIndex) {
            mCurPlayIndex--;
        }

        mResult.getDymList().remove(mRemoveIndex);
        mResult.decreaseTotal();
        notifyTotalCount(mResult.getTotal());

        if (mAdapter != null) {
            mAdapter.setExpandedPosition(mCurPlayIndex);
            mAdapter.notifyDataSetChanged();
        }

        boolean empty = mResult == null || mResult.isEmpty();
        if (empty) {
            CacheForEverHelper.clearLikeList(mBindInfo.mId);
            switchLikeRing();
        }
    }

    /**
     * Installs a first page. It sets mResult even when that is null, then shows either the empty
     * state or a new adapter. For ids 131 and 132 it also stores the list and the refresh time
     * under the bound user's id; switchMakeWork and switchLikeRing read these back. Failed replies
     * for ids 131, 132 and 147 come here too.
     */
    private void onRequestListFirstOK(QueryUserActivityResult data, int type) {
        mResult = data;
        if (mResult == null || mResult.isEmpty()) {
            mListView.setVisibility(View.GONE);
            setEmptyViewVisibility(false);
            showEmptyView();
        } else {
            int isStore = mIsStorePage ? 1 : 0;
            mAdapter = new WorkListAdapter(mContext, mResult.getDymList(), mListView.getRefreshableView(), mShowDelete, mEnjoyResId, mShowNickName,
                    isStore, mIsMe, this);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            setEmptyViewVisibility(false);

            String tips = formatRefreshTime();
            String uid = mBindInfo.mId;
            switch (type) {
            case 131:
                CacheForEverHelper.saveMakeList(uid, data);
                CacheForEverHelper.saveMakeRefreshTime(uid, tips);
                break;
            case 132:
                CacheForEverHelper.saveLikeList(uid, data);
                CacheForEverHelper.saveLikeRefreshTime(uid, tips);
                break;
            default:
                break;
            }
            notifyTotalCount(mResult.getTotal());

            if (mResult.hasMore()) {
                mListView.setMode(Mode.BOTH);
            } else {
                mListView.setMode(Mode.PULL_FROM_START);
            }
        }

        // On the made-works page, the make-work listener fires once and is then cleared, whatever
        // the outcome. onHttpRequestError releases it for id 131 in the same way.
        if (mWorkType == 0) {
            if (mRequestMakeWorkListener != null) {
                mRequestMakeWorkListener.onRequestMakeWorkComplete();
                mRequestMakeWorkListener = null;
            }
        }
    }

    /**
     * Undoes enjoyRing by applying the same toggle again to the row's current state, then toasts
     * err. Example: enjoyRing changed unliked 7 to liked 8, and this changes liked 8 back to
     * unliked 7.
     */
    private void onSetOrCancelLikeFailed(String err, Object label) {
        EnjoyDymInfoLabel dymInfo = (EnjoyDymInfoLabel) label;
        FriendsDymInfo dym = dymInfo.mDymInfo;

        if (dym != null) {
            int count = dym.getEnjoyCount();
            boolean oldLoved = dym.isLike();
            if (oldLoved) {
                // 取消赞
                dym.mStore = "0";
                if (count > 0) {
                    count--;
                    dym.mStoreCount = String.valueOf(count);
                }
            } else {
                // 赞
                dym.mStore = "1";
                count++;
                dym.mStoreCount = String.valueOf(count);
            }
            dymInfo.mAdapter.notifyDataSetChanged();
            toast(err);
        }
    }

    /**
     * Pull-down refresh of the like list. It hides the error view, cancels a refresh that is still
     * running, and sends page 0 to mRefreshListener with a timer under the request's id.
     */
    private void refreshLike() {
        setEmptyViewVisibility(false);
        String userId = getUserId();
        String userType = getUserType();
        if (mRefreshHandler != null) {
            mRefreshHandler.cancel();
        }

        LikeListRequest request = new LikeListRequest(userId, userType, "0");
        String url = request.getUrl();
        mRefreshHandler = HttpRequestSender.send(request, mRefreshListener, url, mContext);
        startTimer(request.getRequestTypeId(), 0);
    }

    /**
     * Made-works refresh: page index 0 with no page id, so the reply replaces the list through
     * mRefreshListener instead of being appended.
     */
    private void refreshMake() {
        String userType = getUserType();

        MakeListRequest request = new MakeListRequest(getUserId(), userType, "0");
        request.setPageIndex(0);
        request.setPageId(null);
        String url = request.getUrl();
        if (mRefreshHandler != null) {
            mRefreshHandler.cancel();
        }
        mRefreshHandler = HttpRequestSender.send(request, mRefreshListener, url, mContext);
        startTimer(request.getRequestTypeId(), 0);
    }

    private void refreshTitle() {
        if (mActivity != null && mActivity instanceof BasePH20Activity) {
            ((BasePH20Activity) mActivity).refreshTitle();
        }
    }

    /**
     * Chooses the empty-state message by work type and by whose page it is. Type 1 and unknown
     * types leave the text unchanged.
     */
    private void setEmptyText() {
        switch (mWorkType) {
        case 2: {
            mEmptyTV.setText("你还没有下载过铃声呢");
            break;
        }
        case 0: {
            if (mIsMe) {
                mEmptyTV.setText("你还没有创作过铃声呢…");
            } else {
                mEmptyTV.setText("Ta还没有创作过铃声呢");
            }
            break;
        }
        case 3: {
            if (mIsMe) {
                mEmptyTV.setText("你收藏的铃声会在这里");
            } else {
                mEmptyTV.setText("Ta还没有收藏的铃声呢");
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Shows or hides the error view. The first show inflates the stub, and hiding before any show
     * does nothing. Showing it also hides the empty layout and the list, so the empty state and
     * the error state never appear together.
     */
    private void setEmptyViewVisibility(boolean show) {
        if (show) {
            if (mEmptyView == null) {
                mEmptyView = mEmptyVS.inflate();
                mEmptyView.setOnClickListener(this);
                mEmptyVS = null;
            }
            mEmptyView.setVisibility(View.VISIBLE);

            TextView errorImage = (TextView) mEmptyView.findViewById(R.id.empty_image);
            // Screens 480 px wide or less drop the error picture. Wider screens bound it to its
            // intrinsic size, which setCompoundDrawables needs before it can draw the drawable.
            int screenWidth = ScreenUtil.getScreenWidth(mContext);
            if (screenWidth <= 480) {
                errorImage.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.error_def_img);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                errorImage.setCompoundDrawables(null, drawable, null, null);
            }

            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void share() {
        if (mShareDymInfoLabel != null && mShareDymInfoLabel.mDymInfo != null
                && mShareDymInfoLabel.mDymInfo.mAuthor != null) {
            String headPic = mShareDymInfoLabel.mDymInfo.mAuthor.mHeadPicUrl;
        }
    }

    /**
     * Shows the empty layout and hides the error view. Every work type, unknown ones included,
     * leaves the create-work text hidden.
     */
    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        setEmptyViewVisibility(false);
        switch (mWorkType) {
        case 2: {
            mCreateWorkTV.setVisibility(View.GONE);
            break;
        }
        case 0: {
            mCreateWorkTV.setVisibility(View.GONE);
            break;
        }
        case 3: {
            mCreateWorkTV.setVisibility(View.GONE);
        }
        default: {
            mCreateWorkTV.setVisibility(View.GONE);
            break;
        }
        }
    }

    /**
     * Fetches mDownloadDymInfo's file into the ring directory on a new thread. It returns without
     * doing anything when there is no row or no download URL. The downloader reports through the
     * DownloadListener methods here, and these repost their work to the UI thread.
     */
    private void startDownload() {
        FriendsDymInfo dym = mDownloadDymInfo;
        if (dym == null) {
            return;
        }
        String downloadUrl = getDownloadUrl(dym);
        if (downloadUrl == null) {
            return;
        }
        String title = getRingTitle(dym, downloadUrl);

        mMusicItem = new WebMusicItem();
        mMusicItem.setFileDownloadUrl(downloadUrl);
        mMusicItem.setFileName(title);
        mWebDownload = new WebMusicDownloader(mMusicItem, mContext, PathManager.getInstance().getRingDir(), true);
        mWebDownload.setDownloadListener(this);
        new Thread(mWebDownload).start();

        mProgressTick = 0;
    }

    /**
     * Stops the current downloader and forgets it; it does nothing when no download is running.
     */
    private void stopDownload() {
        if (mWebDownload != null) {
            mWebDownload.stop();
            mWebDownload = null;
        }
    }

    /**
     * Cancels the first-page request kept in mRequestHandler, which only requestDownloadList sets.
     */
    public void cancelFirstReq() {
        if (mRequestHandler != null) {
            mRequestHandler.cancel();
            mRequestHandler = null;
        }
    }

    public void closeRingItem() {
        if (mAdapter != null) {
            mAdapter.changeExpandedPosition(-1);
        }
    }

    @Override
    protected PlayableItem createPlayableItem(Object data, String fileName) {
        return createPlayableItemByDym((FriendsDymInfo) data, fileName);
    }

    /**
     * Builds the views, then derives row options from the work type and the owner. Delete buttons
     * appear on one's own made and downloaded lists. One's own like list shows a filled heart and
     * no delete button instead; there, unliking goes from onClickDelete to onClickLike.
     */
    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.work_layout, null);
        mInfoView = (TextView) view.findViewById(R.id.work_statistic);
        mInfoView.setVisibility(View.GONE);
        mEmptyVS = (ViewStub) view.findViewById(R.id.view_stub);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyTV = (TextView) view.findViewById(R.id.empty_tip_text);
        mCreateWorkTV = (TextView) view.findViewById(R.id.create_work_textview);
        mListView = (PullToRefreshListView) view.findViewById(R.id.base_pulllist);
        // Header height is given as 50 dp and converted to pixels for this device.
        mListView.setHeaderDefaultSize(DensityUtil.dipToPx(50.0F, mContext));
        mListView.getRefreshableView().setFastScrollEnabled(false);
        mListView.setOnRefreshListener(this);
        mEmptyLayout.setVisibility(View.GONE);
        setEmptyViewVisibility(false);
        mEmptyLayout.setOnClickListener(this);

        if (mWorkType == 2 || mWorkType == 0 || mWorkType == 3) {
            mShowDelete = (mIsMe) ? true : false;
        } else {
            mShowDelete = false;
        }

        if (mWorkType == 3 && mIsMe) {
            mEnjoyResId = R.drawable.like_true;
            mShowDelete = false;
        } else {
            mEnjoyResId = -1;
        }

        if (mWorkType == 0) {
            mShowNickName = true;
        } else {
            mShowNickName = true;
        }

        setEmptyText();
        return view;
    }

    @Override
    protected String formatAudioCacheFileName(Object data) {
        return formatPlayCacheFileByDym((FriendsDymInfo) data);
    }

    @Override
    public String getMenuTip() {
        return null;
    }

    /**
     * Returns the work type and the current total to the activity that reads the result; the total
     * is 0 when nothing is loaded.
     */
    @Override
    public Intent getResultIntent() {
        Intent it = new Intent();
        it.putExtra("type", mWorkType);
        int total = mResult == null ? 0 : mResult.getTotal();
        it.putExtra("total", total);
        return it;
    }

    /**
     * Title chosen by work type; unknown types get null.
     */
    @Override
    public CharSequence getTitle() {
        String val = null;
        switch (mWorkType) {
        case 0: {
            val = (mIsMe) ? "自制铃声" : "TA的作品";
            break;
        }
        case 2: {
            val = "我下载的";
            break;
        }
        case 3: {
            val = mContext.getString(R.string.mypage_store_ring);
            break;
        }
        case 1: {
            val = (mIsMe) ? "我的分享" : "TA的分享";
            break;
        }
        default:
            break;
        }
        return val;
    }

    @Override
    protected void handleOtherCommand(int command) {
        super.handleOtherCommand(command);
        switch (command) {
        case 13: {
            share();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Message 100 comes from onPullUpToRefresh when no further page can be requested. It closes
     * the footer and shows the "no more" toast.
     */
    @Override
    protected void handleOtherUIMessage(Message msg) {
        super.handleOtherUIMessage(msg);
        switch (msg.what) {
        case MSGID_LOVE_RING_TOAST: {
            likeRingOk(msg.obj);
            break;
        }
        case MSGID_DISMISS_DLG: {
            if (mLikeRingResultDlg != null && mLikeRingResultDlg.isShowing()) {
                mLikeRingResultDlg.dismiss();
            }
            break;
        }
        case 100: {
            mListView.onRefreshComplete();
            toast(R.string.toast_no_more, "");
            break;
        }
        default:
            break;
        }
    }

    /**
     * Items count as the same only when they are the same object and curCate equals mCurPlayIndex;
     * newcate is not compared.
     */
    @Override
    protected boolean isTheSamePlayableItem(PlayableItem newItem, PlayableItem curItem, int newcate, int curCate) {
        return newItem == curItem && curCate == mCurPlayIndex;
    }

    @Override
    public void notifySetColorRingAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles returns from other screens. Request 300 on one's own page closes the activity. A
     * detail-page result updates the row's like flag and count; on one's own like list an unlike
     * instead removes the row through mGoToDetailIndex. Play state saved in mCurPlayDetailData is
     * then restored. A set-special result fills the chosen contact into the open SetRingDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && requestCode == 300 && mIsMe) {
                mActivity.finish();
            } else if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITYRESULT_QUERY_DETAIL && data != null) {
                int count = data.getIntExtra("like", -1);
                boolean like = data.getBooleanExtra("islike", false);
                if (count != -1 && mGoToDetailIndex >= 0) {
                    if (mWorkType == 3 && mIsMe) {
                        if (!like) {
                            mRemoveIndex = mGoToDetailIndex;
                            onRemoveRingOK();
                        }
                    } else {
                        // The index is checked against the list again, because the list may have
                        // changed while the detail page was open.
                        if (mResult != null && mResult.getDymList() != null && mGoToDetailIndex >= 0 && mGoToDetailIndex < mResult.getDymList().size()) {
                            FriendsDymInfo info = mResult.getItem(mGoToDetailIndex);
                            info.mStore = like ? "1" : "0";
                            info.mStoreCount = String.valueOf(count);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                PlayState lastState = getPlayer().getPlayState();
                PlayableItem newItem = getPlayer().getCurrentItem();

                // onClickComment and onClickShare store a UserWorkPlayDetailData here, which is
                // the type this cast expects.
                if (mCurPlayDetailData != null) {
                    UserWorkPlayDetailData localDetailData = (UserWorkPlayDetailData) mCurPlayDetailData;
                    mCurNotificationRingItem = localDetailData.mPlayNotiItem;
                    // If the player moved to a different item while the other screen was open, the
                    // saved index and row are adopted. The row is marked as playing only when the
                    // player is PLAYING and the notification manager holds that same item.
                    if (newItem != mCurPlayItem || mCurPlayItem == null) {
                        mCurPlayIndex = localDetailData.mCurPlayIndex;
                        mCurPlayDymInfo = localDetailData.mFdsDymInfo;
                        if (lastState == PlayState.PLAYING && PlayNotificationManager.getInstance().isCurrentItem(mCurNotificationRingItem)) {
                            mCurPlayItem = newItem;
                            if (mAdapter != null) {
                                mAdapter.setPlayingItem(newItem);
                                mAdapter.setExpandedPosition(mCurPlayIndex);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    PlayNotificationManager.getInstance().setCurrentItem(mCurNotificationRingItem);
                }
            } else if (requestCode == REQUEST_CODE_SET_SPECIAL && data != null) {
                if (mSetLocalRingDlg != null) {
                    Bundle bundle = data.getBundleExtra("extra_intent_name");
                    ContactInfo connectInfo = (ContactInfo) bundle.getSerializable("extra_bundle_name");
                    if (connectInfo != null) {
                        mSetLocalRingDlg.setContactRing(connectInfo);
                        mSetLocalRingDlg.hideDialog();
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_SET_SPECIAL && resultCode == 1) {
            // Result code 1 from the set-special screen leads to a failure toast; the entity is
            // marked active first.
            mIsActive = true;
            toast("对不起，由于某种原因设置联系人来电失败了");
        }
    }

    /**
     * Reply to a queued like request. On success the dialog is shown one second later through
     * MSGID_LOVE_RING_TOAST. Any other outcome goes to the error path with the same label.
     */
    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult result, int requestTypeId, String path, final Object label) {
        if (result != null && !result.requestFailed()) {
            final Message message = mUIHandler.obtainMessage(MSGID_LOVE_RING_TOAST, 0, 0, label);
            mUIHandler.sendMessageDelayed(message, 1000);
        } else {
            onBackgroundPoolRequestError(-1, requestTypeId, path, label);
        }
    }

    /**
     * Only id 133 is handled. The path text and the label are bound into a runnable, and the
     * runnable undoes the like on the UI handler.
     */
    @Override
    public void onBackgroundPoolRequestError(int errorID, int requestTypeId, String path, final Object label) {
        switch (requestTypeId) {
        case 133:
            mUIHandler.post(new Runnable() {
                private String err = null;

                @Override
                public void run() {
                    onSetOrCancelLikeFailed(err, label);
                }

                // Lets the anonymous runnable take the message when it is created, because a local
                // variable cannot be assigned from inside the call chain.
                public Runnable setMsg(String msg) {
                    err = msg;
                    return this;
                }
            }.setMsg(path));
            break;

        default:
            break;
        }
    }

    /**
     * Runs when the user dismisses a dialog. It stops any contact fetch. For a loading dialog it
     * also cancels the request behind it: first-page ids through cancelFirstReq, delete ids
     * through cancelRemoveReq.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mContactsFetcher != null) {
            mContactsFetcher.cancel();
            mContactsFetcher = null;
        }

        if (dialog != null && dialog instanceof LoadingDialog) {
            LoadingDialog loadingDlg = (LoadingDialog) dialog;
            int id = loadingDlg.getRequestTypeId();
            switch (id) {
            case 131:
            case 147:
                cancelFirstReq();
                break;
            case 133:
            case 140:
            case 149:
            case 168:
                cancelRemoveReq();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Clicks on the empty layout are ignored. A click on the error view hides it and loads the
     * list again for the page's type.
     */
    @Override
    public void onClick(View v) {
        if (v == mEmptyLayout) {
            return;
        }
        if (v == mEmptyView) {
            setEmptyViewVisibility(false);
            switch (mWorkType) {
            case 2: {
                switchDownload();
                break;
            }
            case 0: {
                switchMakeWork();
                break;
            }
            case 3: {
                switchLikeRing();
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Opens the detail page for a row and stores its index for onActivityResult; the "mywork" tag
     * is passed only for one's own made works. mCurPlayDetailData then gets a notification item
     * for this row, so playback can be restored on return.
     */
    public void onClickComment(int index, FriendsDymInfo info) {
        if (info != null) {
            mGoToDetailIndex = index;
            gotoRingDetailActivity(
                    info,
                    mCurPlayCategory,
                    index,
                    true,
                    true,
                    (mWorkType == 0 && mIsMe) ? "mywork" : null,
                    null,
                    null);
            mCurPlayDetailData = new UserWorkPlayDetailData(mCurPlayCategory, index, null, new PlayNotificationItem(String.valueOf(mWorkType),
                    info.mWorkId, info.getTitle(), info.mWorkAuthor, info), info);
        }
    }

    /**
     * Deleting works only on one's own page, with a loaded list and bind info. On the liked list
     * the delete becomes an unlike.
     */
    @Override
    public void onClickDelete(int index, FriendsDymInfo info) {
        if (mIsMe && mResult != null && mBindInfo != null) {
            switch (mWorkType) {
            case 0: {
                onAskDeleteMake(index, info);
                break;
            }
            case 2: {
                onAskDeleteDownload(index, info);
                break;
            }
            case 3: {
                onClickLike(index, info);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Starts the set-local-ring flow for a row. It stops any running download, checks storage and
     * stores the row, then calls setLocalRing with "4". The file itself is fetched later, when
     * onDownloadRingring runs.
     */
    @Override
    public void onClickDownload(int index, FriendsDymInfo info, boolean download) {
        mOnlyDownload = download;
        mIsDownloadQieZi = false;
        stopDownload();

        if (!StorageUtils.checkStorageSpace(mContext)) {
            return;
        }
        mDownloadDymInfo = info;
        setLocalRing("4", info);
    }

    /**
     * Toggles the download of the expanded row. State 1 pauses it into state 2, and any other
     * state starts a new download and sets state 1. While the state is 2, onProgress draws
     * nothing.
     */
    @Override
    public void onClickDownloadCtrl(int pos, FriendsDymInfo info) {
        int lastState = mAdapter.getItemState();
        if (lastState == 1) {
            stopDownload();
            mAdapter.setItemState(2);
        } else {
            startDownload();
            mAdapter.setItemState(1);
        }
    }

    /**
     * On one's own like list, the unlike is confirmed first and then sent with a wait dialog, and
     * onRemoveRingOK removes the row. On other lists the row and adapter are stored. A logged-in
     * user toggles at once through enjoyRing; otherwise login starts with caller code 14, and
     * onPhoneLoginSuccess finishes the toggle.
     */
    @Override
    public void onClickLike(final int index, final FriendsDymInfo info) {
        if (mWorkType == 3 && mIsMe) {
            // 是自己的收藏，可以取消
            final String userId = getUserId();
            // Without a loaded list or a user id, no dialog appears and nothing is sent.
            if (mResult != null && userId != null) {
                // 执行取消操作
                AskDialog2 dlg = new AskDialog2(mActivity, "你确定要取消收藏吗？", null, false);
                dlg.setActionListener(new DialogActionListener() {

                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void onClickOk() {
                        mRemoveIndex = index;
                        SetOrCancelLikeRequest request = new SetOrCancelLikeRequest(userId, info.mWorkId, "5", false);
                        String url = request.getUrl();
                        mReqRemoveHandler = HttpRequestSender.send(request, UserWorkViewEntity.this, url, mContext);
                        showWaitDialog(0, true, request.getRequestTypeId());
                    }
                });
                dlg.show();
            }
        } else {
            // 不是自己的收藏，执行收藏操作
            mEnjoyDymInfoMark = new EnjoyDymInfoLabel(info, mAdapter);
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if (configInfo == null || configInfo.isNotLogin()) {
                loginWithCaller(14, "请登录");
            } else {
                enjoyRing();
            }
        }
    }

    @Override
    public void onClickNotificationPlay() {
        if (mCurPlayDymInfo != null) {
            onClickPlay(mCurPlayIndex, mCurPlayDymInfo);
        }
    }

    /**
     * Tapping a row expands it, or collapses it when it is already expanded. Either way the
     * download stops and the row's state returns to 0.
     */
    @Override
    public void onClickOpen(int index, FriendsDymInfo info) {
        stopDownload();
        if (mOpenPlayListener != null) {
            mOpenPlayListener.onRingItemOpened(this);
        }

        if (mAdapter.getExpandedPosition() != index) {
            mAdapter.setItemState(0);
            mAdapter.changeExpandedPosition(index);
        } else {
            mAdapter.setItemState(0);
            mAdapter.changeExpandedPosition(-1);
        }

    }

    /**
     * Plays or stops the row through playOrStop. When that returns 1, the adapter expands and
     * marks the playing row. If a different row was expanded, its download stops and its state is
     * reset.
     */
    @Override
    public void onClickPlay(int index, FriendsDymInfo info) {
        int lastState = playOrStop(info, index);
        mCurPlayDymInfo = info;
        if (mOpenPlayListener != null) {
            mOpenPlayListener.onRingItemPlayed(this);
        }

        if (lastState == 1) {
            if (mAdapter != null) {
                int expandPos = mAdapter.getExpandedPosition();
                mAdapter.setExpandedPosition(mCurPlayIndex);
                mAdapter.setPlayingItem(mCurPlayItem);
                if (expandPos != mCurPlayIndex) {
                    stopDownload();
                    mAdapter.setItemState(0);
                }
            }
        }

    }

    public void onClickRingItem(int pos, FriendsDymInfo info) {
        if (info != null) {
            onClickPlay(pos, info);
        }
    }

    /**
     * One's own works outside the store page use the DIY color-ring path. All other rows use
     * setColorRing with the row's unchecked flag.
     */
    @Override
    public void onClickSetColorRing(int pos, FriendsDymInfo dymInfo) {
        if (dymInfo == null) {
            return;
        }

        if (mIsMe && !mIsStorePage) {

            setDiyWorkColorRing(dymInfo);

        } else {
            boolean isUnchecked = dymInfo.isUnCheck();
            setColorRing(dymInfo, isUnchecked);
        }

    }

    /**
     * Stores the row to share and records whether it is the row now playing, by matching the
     * index, the PLAYING state and the player's current item. mCurPlayDetailData also points at
     * this row.
     */
    public void onClickShare(int index, FriendsDymInfo data) {
        mCurPlayDetailData = new UserWorkPlayDetailData(mCurPlayCategory, index, null,
                new PlayNotificationItem(String.valueOf(mWorkType), data.mWorkId, data.getTitle(), data.mWorkAuthor, data), data);
        // 记录分享的时候当前正在播放的情况
        PlayState lastState = getPlayer().getPlayState();
        PlayableItem newItem = getPlayer().getCurrentItem();
        if (mCurPlayIndex == index && lastState == PlayState.PLAYING && newItem == mCurPlayItem) {
            mIsShareringPlaying = true;
        } else {
            mIsShareringPlaying = false;
        }
        mShareDymInfoLabel = new EnjoyDymInfoLabel(data, mAdapter);
    }

    /**
     * After the base cleanup, cancels the first-page, page and delete requests and calls
     * setPlayNotifiExitSecPgFlag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelFirstReq();
        cancelMoreReq();
        cancelRemoveReq();
        setPlayNotifiExitSecPgFlag();
    }

    /**
     * A dialog started its own playback, so no row is shown as playing any more.
     */
    @Override
    public void onDialogPlayStart() {
        if (mAdapter != null) {
            mAdapter.setPlayPosition(-1);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread. With mOnlyDownload set, the file goes into the media store (an
     * unknown length counts as 0) and a toast follows. Otherwise a SetRingDialog opens for the
     * downloaded file, and its contact choice returns as REQUEST_CODE_SET_SPECIAL.
     */
    @Override
    public void onDownloadCompleted() {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMusicItem != null) {
                    mAdapter.setItemState(0);
                    if (mOnlyDownload) {
                        final String title = mMusicItem.getFileName();
                        String path = PathManager.getInstance().getRingDir() + title;
                        long fileSize = AudioFileUtils.getFileLength(path);
                        fileSize = (fileSize >= 0) ? fileSize : 0;
                        boolean bRet = (1 == RingSetter.addToMediaStore(mActivity, path, title, fileSize, false));
                        if (bRet) {
                            LogUtil.log("tester02", "下载成功后加入金立手机媒体库成功");
                        } else {
                            LogUtil.log("tester02", "下载成功后加入金立手机媒体库失败");
                        }
                        toastAfterDownloadComplete();
                    } else {
                        // 下载后可直接设置
                        String title = mMusicItem.getFileName();
                        String path = PathManager.getInstance().getRingDir() + title;
                        File file = new File(path);
                        if (file.exists()) {
                            if (!mIsDownloadQieZi) {
                                mSetLocalRingDlg = new SetRingDialog(mActivity, null, REQUEST_CODE_SET_SPECIAL, null,
                                        mDownloadDymInfo.mWorkId, mDownloadDymInfo.mWorkType, path, title, mUIHandler, UserWorkViewEntity.this);
                                mSetLocalRingDlg.showDialog();
                            }
                        } else {
                            LogUtil.log("tester03", "不应该到这里，这是一个BUG");
                        }
                    }
                }
            }
        });
    }

    /**
     * A null or blank URL ends in a failure toast. Otherwise, if storage allows, startDownload
     * runs and the row's progress is reset. startDownload reads its URL from mDownloadDymInfo; url
     * here only decides whether the download starts.
     */
    @Override
    public void onDownloadRingring(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url == null || "".equals(url.trim())) {
                    toast("设置失败，请稍后再试");
                    return;
                }
                if (StorageUtils.checkStorageSpace(mContext)) {
                    startDownload();
                    if (mAdapter != null) {
                        mAdapter.resetDownloadProgress();
                    }
                }
            }
        });
    }

    /**
     * Sets the progress to 0 of 0 and marks the row as downloading with state 1.
     */
    @Override
    public void onDownloadStarted(WebMusicItem item) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setItemState(1);
                }

            }
        });
    }

    /**
     * A download failed, so progress and state are cleared. Network errors show a toast, and other
     * errors show the error view.
     */
    @Override
    public void onError(final boolean networkException) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateDownloadProgress(0, 0);
                mAdapter.setItemState(0);
                if (networkException) {
                    toast(R.string.system_busy, "UserWorkViewEntity::6");
                } else {
                    setEmptyViewVisibility(true);
                }
            }
        });

    }

    /**
     * Main reply handler for requests sent with this object as listener: first pages, pages (id
     * -1) and deletes. mRequestMoreIng is cleared at once so another page can be requested. On the
     * UI handler it then stops the timer and the wait dialog and routes the result by id. For id
     * 149, local files are deleted before the row is dropped. Failed first pages still go to
     * onRequestListFirstOK, while other failures toast the server text.
     */
    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestType) {
        mRequestMoreIng = false;
        if (result == null) {
            onHttpRequestError(-1, requestType, null);
        } else {
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    stopTimer(requestType);
                    dismissWaitDialog();
                    if (result.requestSuccess()) {
                        switch (requestType) {
                        case -1:
                            onGetMoreOK((QueryUserActivityResult) result);
                            break;
                        case 131:
                        case 132:
                        case 147:
                            onRequestListFirstOK((QueryUserActivityResult) result, requestType);
                            break;
                        case 133:
                            onRemoveRingOK();
                            break;
                        case 140:
                            onRemoveOK();
                            break;
                        case 149:
                            doRemoveFile();
                            onRemoveOK();
                            break;
                        case 168:
                            onRemoveOK();
                            break;
                        default:
                            break;
                        }

                    } else {
                        switch (requestType) {
                        case -1:
                            toast(result.getReturnDesc());
                            mListView.onRefreshComplete();
                            break;
                        case 131:
                        case 132:
                        case 147:
                            onRequestListFirstOK((QueryUserActivityResult) result, requestType);
                            break;
                        default:
                            toast(result.getReturnDesc());
                            break;
                        }

                    }
                }
            });

        }

    }

    /**
     * Any network error shows the error view and a toast. Page requests also close the footer, and
     * id 131 releases the make-work listener just as a reply would.
     */
    @Override
    public void onHttpRequestError(int errorID, final int requestType, String err) {
        mRequestMoreIng = false;
        mUIHandler.postEvent(new Runnable() {
            @Override
            public void run() {
                setEmptyViewVisibility(true);
                LogUtil.log("tester01", "显示出错图标::2");
                stopTimer(requestType);
                dismissWaitDialog();
                switch (requestType) {
                case -1:
                    mListView.onRefreshComplete();
                    break;
                case 131:
                    if (mRequestMakeWorkListener != null) {
                        mRequestMakeWorkListener.onRequestMakeWorkComplete();
                        mRequestMakeWorkListener = null;
                    }
                    break;
                default:
                    break;
                }

                toast(R.string.network_exception_retry_later, "UserWorkViewEntity::2");
            }
        });

    }

    /**
     * Stops the download, the page request, the footer and all timers, so nothing updates the page
     * while it is hidden.
     */
    @Override
    public void onPause() {
        mRequestMoreIng = false;
        stopDownload();
        if (mAdapter != null) {
            mAdapter.setItemState(0);
        }
        cancelMoreReq();
        mListView.onRefreshComplete();

        stopAllTimer();
    }

    /**
     * A login started by onClickLike (caller 14) finishes the like it was waiting for. mBLIType is
     * reset first, so the like runs only once.
     */
    @Override
    protected void onPhoneLoginSuccess() {
        super.onPhoneLoginSuccess();
        switch (mBLIType) {
        case 14: {
            mBLIType = -1;
            enjoyRing();
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onPlayerError(String msg) {
        super.onPlayerError(msg);
        if (mAdapter != null) {
            mAdapter.setExpandedPosition(-1);
        }

    }

    /**
     * For play type 1, shows the ad for slot "007" when AdConfigHelper returns a helper, and
     * notifies ConfigHelper. The rows then redraw.
     */
    @Override
    protected void onPlayerStarted(int playType) {
        if (playType == 1) {
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").showAd(mActivity, null);
            }
            ConfigHelper.notifyPlayStarted();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayerStopped() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the sizes on the downloader's thread and posts them to the UI thread. Updates are
     * skipped while the row is paused in state 2.
     */
    @Override
    public void onProgress(WebMusicItem item) {
        if (item == null || mActivity == null) {
            return;
        }

        final int curSize = item.getCurrentDownloadingSize();
        final int total = item.getFileLength();
        LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getItemState() != 2) {
                    mAdapter.updateDownloadProgress(curSize, total);
                    mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
                }
            }
        });

    }

    @Override
    public void onProgressMax() {

    }

    /**
     * Only made works and liked rings have a pull-down refresh; the other types send no request.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (mWorkType) {
        case 0: {
            refreshMake();
            break;
        }
        case 3: {
            refreshLike();
            break;
        }
        default:
            break;
        }
    }

    /**
     * When no further page can be sent, message 100 closes the footer and shows a toast.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!requestMoreDym()) {
            mUIHandler.obtainMessage(100).sendToTarget();
        }
    }

    /**
     * Deferred first load requested by the nine-argument constructor. It runs once, and only when
     * nothing is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNeedReqsMake && (mResult == null || mResult.isEmpty())) {
            mNeedReqsMake = false;
            setEmptyViewVisibility(false);
            switch (mWorkType) {
            case 2: {
                switchDownload();
                break;
            }
            case 0: {
                switchMakeWork();
                break;
            }
            case 3: {
                switchLikeRing();
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * The SD card became unusable during the download: progress and state are reset and a toast is
     * shown.
     */
    @Override
    public void onSdcardInvalid() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateDownloadProgress(0, 0);
                mAdapter.setItemState(0);
                toast(R.string.please_check_sd, "UserWorkViewEntity::7");
            }
        });
    }

    /**
     * The storage filled up during the download: progress and state are reset and a toast is
     * shown.
     */
    @Override
    public void onSdcardSpaceError() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateDownloadProgress(0, 0);
                mAdapter.setItemState(0);
                toast(R.string.sd_no_storage_tips, "UserWorkViewEntity::5");
            }
        });

    }

    /**
     * After the base handling, cancels the request that timed out, chosen by id. Page requests
     * also close the footer, first-page and refresh requests close the header, and delete requests
     * are cancelled. Unknown ids cancel the first-page request. The toast includes the id.
     */
    @Override
    public void onTimeout(LoadingDialog dlg, int requestType) {
        mRequestMoreIng = false;
        super.onTimeout(dlg, requestType);
        switch (requestType) {
        case -1:
            cancelMoreReq();
            mListView.onRefreshComplete();
            break;
        case 131:
        case 147:
            cancelFirstReq();
            cancelRefresh(null);
            break;
        case 132:
            cancelRefresh(null);
            break;

        case 133:
        case 140:
        case 149:
        case 168:
            cancelRemoveReq();
            break;
        default:
            cancelFirstReq();
            break;
        }

        toast(R.string.network_timeout, "UserWorkViewEntity::3" + ", id=" + requestType);

    }

    /**
     * Requests the first page of downloaded works (index 0, no page id) with a wait dialog that
     * can be cancelled. It returns true every time.
     */
    protected boolean requestDownloadList() {
        QueryDownloadWorkListRequest request = new QueryDownloadWorkListRequest(getUserId(), "0");
        request.setPageIndex(0);
        request.setPageId(null);
        String url = request.getUrl();
        mRequestHandler = HttpRequestSender.send(request, this, url, mContext);
        showWaitDialog(0, true, request.getRequestTypeId());

        return true;
    }

    /**
     * Sends the next page when no page request is running and mResult reports more rows. It uses
     * the stored page index plus one and the stored page id; for example, after page 2 with id p
     * it asks for page 3 with p. It returns false when a page is already running, nothing more
     * exists, or the type has no list request.
     */
    protected boolean requestMoreDym() {
        boolean has = false;
        if (!mRequestMoreIng) {
            // 只有一个请求有效
            if (mResult != null && mResult.hasMore()) {
                int page = mResult.getPageIndex() + 1;
                String flag = mResult.getPageId();
                ProtocolRequest request;
                switch (mWorkType) {
                case 0: {
                    request = new MakeListRequest(getUserId(), getUserType(), "0");
                    break;
                }
                case 1: {
                    request = new QueryShareWorkListRequest(getUserId(), getUserType(), "0");
                    break;
                }
                case 2: {
                    request = new QueryDownloadWorkListRequest(getUserId(), "0");
                    break;
                }
                case 3: {
                    request = new LikeListRequest(getUserId(), getUserType(), "0");
                    break;
                }
                default:
                    return false;
                }
                request.setPageIndex(page);
                request.setPageId(flag);
                // Paging requests carry type id -1, so their reply is appended. Page requests also get no wait
                // dialog, only a timer.
                request.setRequestTypeId(-1);
                String url = request.getUrl();

                // Set before the request is sent, so that a second pull-up while this one runs
                // returns false.
                mRequestMoreIng = true;
                mMoreHandler = HttpRequestSender.send(request, this, url, mContext);
                startTimer(request.getRequestTypeId(), 0);
                has = true;
            }

        }
        return has;
    }

    public void setNumberListener(NotifyNumberListener numberListener) {
        mNumberListener = numberListener;
    }

    public void setOpenPlayListener(OnRingItemOpenOrPlayListener openPlayListener) {
        mOpenPlayListener = openPlayListener;
    }

    public void setRequestMakeWorkListener(RequestMakeWorkListener requestMakeWorkListener) {
        mRequestMakeWorkListener = requestMakeWorkListener;
    }

    /**
     * Fetches downloads only when nothing is shown; unlike the other switch methods, it reads no
     * cache.
     */
    public void switchDownload() {
        if (mResult == null || mResult.isEmpty()) {
            requestDownloadList();
        }
    }

    /**
     * When nothing is shown, displays the cached like list at once with its saved refresh time in
     * the header, then refreshes from the server. The application's UI helper is set to the
     * like-ring helper in every case.
     */
    public void switchLikeRing() {
        mEmptyLayout.setVisibility(View.GONE);
        setEmptyViewVisibility(false);
        mListView.setVisibility(View.VISIBLE);

        if (mResult == null || mResult.isEmpty()) {
            String uid = mBindInfo.mId;
            mResult = CacheForEverHelper.loadLikeList(uid);
            String tips = CacheForEverHelper.loadLikeRefreshTime(uid);
            if (mResult != null) {
                int store = (mIsStorePage) ? 1 : 0;
                mAdapter = new WorkListAdapter(mContext, mResult.getDymList(), mListView.getRefreshableView(), mShowDelete, mEnjoyResId, mShowNickName,
                        store, mIsMe, this);
                mListView.setAdapter(mAdapter);
            }
            mListView.setLastUpdatedLabel(tips);

            if (mResult != null && mResult.hasMore()) {
                mListView.setMode(Mode.BOTH);
            } else {
                mListView.setMode(Mode.PULL_FROM_START);
            }
            refreshLike();
        }
        MyApplication.getInstance().setUiHelper(BusinessUtil.getLikeRingHelper());
    }

    /**
     * Same as switchLikeRing, for made works. The cache is read only when bind info exists, but
     * the server refresh is sent either way.
     */
    public void switchMakeWork() {
        mEmptyLayout.setVisibility(View.GONE);
        setEmptyViewVisibility(false);
        mListView.setVisibility(View.VISIBLE);

        if (mResult == null || mResult.isEmpty()) {
            if (mBindInfo != null) {
                String uid = mBindInfo.mId;
                mResult = CacheForEverHelper.loadMakeList(uid);
                String tips = CacheForEverHelper.loadMakeRefreshTime(uid);
                mListView.setLastUpdatedLabel(tips);
            }

            if (mResult != null) {
                int store = (mIsStorePage) ? 1 : 0;
                mAdapter = new WorkListAdapter(mContext, mResult.getDymList(), mListView.getRefreshableView(), mShowDelete, mEnjoyResId, mShowNickName,
                        store, mIsMe, this);
                mListView.setAdapter(mAdapter);
            }
            if (mResult != null && mResult.hasMore()) {
                mListView.setMode(Mode.BOTH);
            } else {
                mListView.setMode(Mode.PULL_FROM_START);
            }
            refreshMake();
        }

        MyApplication.getInstance().setUiHelper(BusinessUtil.getMakeWorkHelper());
    }

}
