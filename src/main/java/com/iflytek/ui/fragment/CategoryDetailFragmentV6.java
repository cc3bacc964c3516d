/*
 * Shows the rings of one column in a pull-to-refresh list and lets the user play, download and set
 * them. Page 0 is requested through a Volley queue on create, resume and pull-down, and further
 * pages on pull-up; onVolleyResponse sends code 243 replies to onQueryRingResult and -243 replies
 * (the negated type id set in requestMoreRes) to onQueryMoreRingResult. Those methods update
 * mResult, rebuild or notify the SearchRingListAdapter and pick the list mode from hasMore. Row
 * callbacks drive playback through the base class and downloads through a WebMusicDownloader
 * thread. When a download completes, the mSetType chosen at click time decides how the file is
 * applied.
 */
package com.iflytek.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.ads.AdCallback;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.RingtoneResultDialog;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResRequest;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.search.SearchRingListAdapter;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * One instance is the callback target for the refresh control, clicks, the result dialog, the
 * downloader, Volley and the adapter rows. The fields below are shared by those callbacks, which
 * mostly do their UI work through mHandler or runOnUiThread.
 */
public class CategoryDetailFragmentV6 extends BaseBLIVFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, RingtoneResultDialog.PlayStartListener, WebMusicDownloader.DownloadListener,
        VolleyRequests.RequestListener, SearchRingListAdapter.OnSearchRingClickListener {
    public static final String TAG_LOC_TYPE = "loctype";
    /**
     * Message ids dispatched in handleMessage; mLoadCacheRunnable sends MSG_LOAD_DATA_COMPLETE,
     * and the two refresh callbacks send MSG_REFRESH_COMPLETE to close the refresh header.
     */
    private static final int MSG_REFRESH_COMPLETE = 100001;
    private static final int MSG_LOAD_DATA_COMPLETE = 100002;
    private static final int MSGID_PLAY_CONTINUALLY_SCROLL = 100003;

    private static final String TAG = "PlayerController2";
    /**
     * 顶部标题栏
     */
    // 标题区域根布局
    private View mTitleLayout;
    // 标题内容布局
    private TextView mTitleView;
    // 标题的底端线条
    private View mTitleBottomLine;
    // 返回按钮
    private ImageView mBackView;

    /**
     * 正文区域，这里是一个下拉刷新的列表
     */
    private PullToRefreshListView mListView;
    // ViewTub查询失败后显示的布局
    private ViewStub mFailedViewStub;
    // 标题布局中的搜索布局
    private View mTitleContentLayout;
    // 失败布局
    private View mFailedLayout;

    /**
     * 列表适配器
     */
    private SearchRingListAdapter mAdapter;

    /**
     * 专属归类
     */
    private Column mColumn;
    /**
     * 专属归类结果集
     */
    private QueryColumnResResult mResult;

    /**
     * 布局加载器
     */
    private LayoutInflater mLayoutInflater;
    private boolean mOnlyDown;

    /**
     * 广播，接收DIY状态变化广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is compared first, so an intent with a null action does not throw.
            if ("diy_status_changed".equals(intent.getAction())) {
                loadAd(0);
            }
        }
    };

    /**
     * mLoc is the tag_loc argument joined to the column name with a pipe, built in onCreate and
     * handed on to the search screen.
     */
    protected String mLoc;
    protected String mLocType;
    protected String mLocName;
    protected String mLocId;

    /**
     * Set by onClickDownload and read in onDownloadCompleted: 0 registers the file and toasts, 1
     * sets the phone ring, 2 the SMS ring, 3 the alarm, 4 goes through contacts, 5 opens the local
     * ring dialog; -1 until the first download click.
     */
    private int mSetType = -1;
    private boolean mIsDownloadQieZi = false; // 是否是切子，因为切子不能设置
    /**
     * Counts progress callbacks modulo PROGRESS_STEP, so it cycles 0 to 4; for example, after 7
     * callbacks it is 2. startDownload resets it to 0.
     */
    private int mProgressTick = 0;
    private HomeAdManager manager;

    public static final int PROGRESS_STEP = 5;

    /**
     * Non-null while a download runnable exists; stopDownload stops it and clears the reference,
     * so each later start creates a new downloader.
     */
    private WebMusicDownloader mWebDownload;
    /**
     * Describes the latest download started by startDownload; onDownloadCompleted reads its file
     * name to find the file in the ring directory.
     */
    private WebMusicItem mMusicItem;
    // 本地铃声设置
    private SetRingDialog mSetLocalRingDlg;
    // 播放列表是否支持自动播放下一首
    private boolean mSupportAutoNext = true;
    /**
     * The row chosen for download; startDownload, getRingItemDuration and showSetLocRingDialog all
     * read it.
     */
    private RingResItem mDownloadingItem;

    /**
     * Created with the application context when the fragment is constructed; onDestroy stops it,
     * so nothing sent later is dispatched.
     */
    private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());

    // 从缓存读取结果后通知刷新列表
    private Runnable mLoadCacheRunnable = new Runnable() {
        @Override
        public void run() {
            if (mColumn != null) {
                mResult = CacheForEverHelper.getColumnResResult(mColumn.id);
                Message message = mHandler.obtainMessage(MSG_LOAD_DATA_COMPLETE, 0, 0);
                mHandler.sendMessageDelayed(message, 10L);
            }
        }
    };

    @Override
    protected PlayableItem createPlayableItem(Object ringItem, String fileName) {
        // A null row gives no playable item; any other object is cast to RingResItem, so a
        // different type would throw ClassCastException.
        if (null == ringItem) {
            return null;
        }
        return createPlayableItemByRingItem((RingResItem) ringItem, fileName);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root view's XML layout params are not
        // applied here.
        mLayoutInflater = LayoutInflater.from(MyApplication.getInstance());
        View v = mLayoutInflater.inflate(R.layout.ranktop_detail, null);
        // Kept so that the failed view is inflated only when first needed, in initFailedLayout.
        mFailedViewStub = (ViewStub) v.findViewById(R.id.query_failed_veiw_stub);

        mBackView = (ImageView) v.findViewById(R.id.go_back);
        mBackView.setOnClickListener(this);

        mTitleLayout = v.findViewById(R.id.title_layout);
        mTitleView = (TextView) v.findViewById(R.id.title);
        mTitleBottomLine = v.findViewById(R.id.title_bottom_line);

        mTitleLayout.setOnClickListener(this);
        mTitleContentLayout = v.findViewById(R.id.title_content_layout);
        mTitleContentLayout.setOnClickListener(this);

        mListView = (PullToRefreshListView) v.findViewById(R.id.list_view);
        // 设置返回顶部点击监听
        mListView.setClickBackTopListener(new PullToRefreshListView.OnClickBackTopListener() {
            @Override
            public void onClickBackTop() {
            }
        });
        // The 50dp header height is converted to pixels for the current screen density.
        mListView.setHeaderDefaultSize(DensityUtil.dipToPx(50.0F, mActivity));
        mListView.setOnRefreshListener(this);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("diy_status_changed");
        mActivity.registerReceiver(broadcastReceiver, filter);
        return v;
    }

    @Override
    protected String formatAudioCacheFileName(Object ringItem) {
        return formatPlayCacheFileByRingItem((RingResItem) ringItem);
    }

    @Override
    protected void handleMessage(Message msg) {
        // The base class handles its own messages first; the cases below are only the ids defined
        // in this class.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_LOAD_DATA_COMPLETE:
                // The adapter is rebuilt from whatever mResult holds, which may be the cached
                // result, before the refreshing state is shown.
                setAdapter();
                mListView.setRefreshing();
                break;
            case MSG_REFRESH_COMPLETE:
                mListView.onRefreshComplete();
                break;
            case MSGID_PLAY_CONTINUALLY_SCROLL:
                scrollListView();
                break;
        }
    }

    @Override
    protected boolean isTheSamePlayableItem(PlayableItem i1, PlayableItem i2, int con1, int con2) {
        // Two items count as the same only when they are the identical instance and the second
        // index equals the current play index; con1 is not consulted.
        return i1 == i2 && con2 == mCurPlayIndex;
    }

    @Override
    public void notifySetColorRingAdapter() {
        // The adapter is null until setAdapter first runs.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 在对话框取消时，取消请求
        super.onCancel(dialog);
        // Cancelling the wait dialog also cancels the pending requests, so no late reply can
        // update a screen the user backed out of.
        cancelAllRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                // The notification flag is set before the activity finishes, as in onKeyDown and
                // onDestroy.
                setPlayNotifiExitSecPgFlag();
                mActivity.finish();
                break;
            case R.id.title_content_layout:
                goToSearch();
                break;
            // Tapping the view with id empty_layout hides the failed layout, shows the list again
            // and shows the refreshing state.
            case R.id.empty_layout:
                showFailedLayout(false);
                mListView.setRefreshing();
                break;
        }
    }

    @Override
    public void onClickDetail(int index, RingResItem result) {

    }

    @Override
    public void onClickDownload(int index, RingResItem result, int type) {
        // Clears the QieZi flag, records the set type and stops any running download.
        // mDownloadingItem is assigned only once the storage check passes, and startDownload later
        // reads that item.
        mIsDownloadQieZi = false;
        mSetType = type;
        stopDownload();
        if (StorageUtils.checkStorageSpace(mActivity)) {
            mDownloadingItem = result;
            setLocalRing("4", mDownloadingItem);
        }
    }

    @Override
    public void onClickDownloadCtrl(int index, RingResItem result) {
        // Adapter download states: 1 downloading, 2 paused, 0 idle. Pausing discards the
        // downloader, so resuming runs startDownload again and begins a new download of
        // mDownloadingItem.
        if (mAdapter.getDownloadState() == 1) {// 点处暂停下载
            stopDownload();
            mAdapter.setDownloadState(2);
        } else {// 开始下载
            startDownload();
            mAdapter.setDownloadState(1);
        }
    }

    @Override
    public void onClickLike(int index, RingResItem result) {

    }

    @Override
    public void onClickNotificationPlay() {
        // Replays the current row through onClickPlay, so the notification button toggles playback
        // in the same way as the list.
        if (mCurPlayRingResItem != null) {
            onClickPlay(mCurPlayIndex, mCurPlayRingResItem);
        }

    }

    @Override
    public void onClickOpen(int index, RingResItem result) {
        // Any running download stops first. Tapping the open row collapses it (open index -1), and
        // any other row becomes the open row; for example, with row 3 open, tapping 3 gives -1 and
        // tapping 5 gives 5.
        stopDownload();
        if (mAdapter.getOpenIndex() != index) { // 展开点击项
            mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(index);
        } else { // 已经展开的点击项
            mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(-1);
        }

    }

    @Override
    public void onClickPlay(int index, RingResItem result) {
        // The open index is read before playOrStop so that the comparison below uses the state as
        // it was before this tap.
        int openIndex = mAdapter.getOpenIndex();
        mCurPlayRingResItem = result;
        int status = playOrStop(mCurPlayRingResItem, index);
        // The adapter is updated only when playOrStop returns 1; any other status leaves the play
        // marker, download state and play count unchanged.
        if (status == 1) {
            mAdapter.setPlayingIndex(index);
            // 当点击的不是展开的项的时候,进行的操作
            if (openIndex != index) {
                stopDownload();
                mAdapter.setDownloadState(0);
            }
            // 给播放按钮设值
            mAdapter.setPlayItem(mCurPlayItem);
            mAdapter.addPlayCount(index);
        }

    }

    @Override
    public void onClickRingItem(int index, RingResItem result) {
        // Tapping a row's body acts like pressing its play button.
        onClickPlay(index, result);

    }

    @Override
    public void onClickSetColorRing(int index, RingResItem result) {
        if (null == result) {
            return;
        }
        // 根据是否定制来显示定制彩铃
        setColorRing(result, result.isUnCheck());
    }

    @Override
    public void onClickShare(int index, RingResItem result) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a Column under key_column, the activity is finished and no request
        // is sent; mColumn stays null, which later methods check for.
        Bundle b = getArguments();
        if (null == b) {
            mActivity.finish();
        } else {
            mColumn = (Column) b.getSerializable("key_column");
            if (null == mColumn) {
                mActivity.finish();
            } else {
                // If tag_loc is absent, the concatenation gives the text "null" before the pipe.
                mLoc = b.getString("tag_loc") + "|" + mColumn.name;// 获取自定义栏目的loc
                mLocType = NewStat.LOCTYPE_CATEGORY;
                mLocName = mColumn.name;
                mLocId = mColumn.id;
                // onResume also calls refreshRingList, so each resume requests page 0 again.
                refreshRingList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is nulled after it is unregistered, so a second pass does not unregister it
        // again.
        if (null != mActivity && null != broadcastReceiver) {
            mActivity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (null != mListView) {
            mListView.release();
        }
        // Requests tagged with Integer 243 are cancelled before the queue is stopped; the base
        // class's own requests are cancelled next.
        mRequestQueue.cancelAll(Integer.valueOf(243));
        mRequestQueue.stop();
        cancelAllRequest();
        
        setPlayNotifiExitSecPgFlag();
    }

    @Override
    public void onDialogPlayStart() {
        if (null != mAdapter) {
            // -1 clears the adapter's stop-play marker once the dialog starts playing.
            mAdapter.setStopPlayIndex(-1);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadCompleted() {
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setDownloadState(0);
                    // For type 0, the file is added to the media store only when night mode is on,
                    // with a negative duration clamped to 0. The completion toast is shown either
                    // way.
                    if (mSetType == 0) {
                        boolean nightModeEnabled = AppConfig.getInstance(mActivity).isNightModeEnabled();
                        if (nightModeEnabled) {
                            String ringName = mMusicItem.getFileName();
                            String cacheFile = PathManager.getInstance().getRingDir() + ringName;
                            long duration = AudioFileUtils.getDuration(cacheFile);
                            if (duration < 0) {
                                duration = 0;
                            }
                            // A return value of 1 from addToMediaStore is treated as success; the
                            // result is only logged.
                            if (1 == RingSetter.addToMediaStore(mActivity, cacheFile, ringName, duration, false)) {
                                LogUtil.log("dev_alpha", "下载成功后加入金立手机媒体库成功");
                            } else {
                                LogUtil.log("dev_alpha", "下载成功后加入金立手机媒体库失败");
                            }
                        }
                        toastAfterDownloadComplete();
                    } else {
                        // The other types expect the file in the ring directory under mMusicItem's
                        // file name.
                        String fileName = mMusicItem.getFileName();
                        String ringPath = PathManager.getInstance().getRingDir() + fileName;
                        File file = new File(ringPath);
                        if (file.exists() && !mIsDownloadQieZi) {
                            // -1 means no immediate result: the local dialog (5) and contact (4)
                            // paths report later, so neither toast fires. For an alarm (3), a
                            // return of 1 gives the success toast and loadSetringAD, and a return
                            // of 0 gives the failure toast.
                            int code = -1;
                            if (mSetType == 5) {//本地铃声
                                showSetLocRingDialog(ringPath, fileName);
                            } else if (mSetType == 1) {//设为来电
                                // The phone and SMS rings are tried a second time when the first
                                // call does not return 1; the alarm is tried once.
                                code = RingSetter.setPhoneRing(mActivity, ringPath, fileName, getRingItemDuration(ringPath), false);
                                if (code != 1) {
                                    code = RingSetter.setPhoneRing(mActivity, ringPath, fileName, getRingItemDuration(ringPath), false);
                                }
                            } else if (mSetType == 2) {//设为系统
                                code = RingSetter.setSmsRing(mActivity, ringPath, fileName, getRingItemDuration(ringPath), false);
                                if (code != 1) {
                                    code = RingSetter.setSmsRing(mActivity, ringPath, fileName, getRingItemDuration(ringPath), false);
                                }
                            } else if (mSetType == 3) {//设为闹铃
                                code = RingSetter.setAlarmRing(mActivity, ringPath, fileName, getRingItemDuration(ringPath), false);
                            } else if (mSetType == 4) {//设为联系人
                                readContact(ringPath, fileName);
                            }
                            if (code == 1) {//设置成功
                                Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
                                loadSetringAD();
                            } else if (code != -1) {
                                Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            LogUtil.log("dev_beta", "不应该到这里，这是一个BUG");
                        }
                    }
                }
            });
        }
    }

    /**
     * Prefers the row's own duration and falls back to reading the file, then clamps to 0. For
     * example, a row duration of 0 and a file duration of -1 give 0.
     */
    private long getRingItemDuration(String path) {
        long duration = 0;
        if (null != mDownloadingItem) {
            duration = mDownloadingItem.getRingItemDuration();
        }
        if (duration <= 0) {
            duration = AudioFileUtils.getDuration(path);
        }
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    /**
     * Contacts are fetched asynchronously while a wait dialog with a 30000 ms timeout is shown.
     * The callback posts to mHandler so that onFetchOK dismisses the dialog and starts the next
     * screen from the handler. Single-number results are ignored.
     */
    private void readContact(final String ringPath, final String ringName) {
        ContactFetcher.ContactFetchCallback callback = new ContactFetcher.ContactFetchCallback() {
            @Override
            public void onFetcherContactsComplete(final List<ContactInfo> contacts) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 启动界面，传递联系人列表
                        onFetchOK(contacts, ringPath, ringName);
                    }
                });
            }

            @Override
            public void onFetcherSingleNubContactsComplete(
                    List<SingleNumContactInfo> mSingleNumContactsList) {

            }
        };
        ContactFetcher fecher = new ContactFetcher();

        fecher.fetchContacts(mActivity, false, callback);

        Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
        showWaitDialog(true, 30000, -1);

    }

    /**
     * A null or empty contact list ends in a toast. Otherwise the ring name, path and wrapped
     * contacts go to SetSpecialRingActivity, which is started for REQUEST_CODE_SET_SPECIAL.
     */
    private void onFetchOK(List<ContactInfo> list, String path, String name) {
        dismissWaitDialog();
        if (list == null || list.isEmpty()) {
            Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(mActivity, SetSpecialRingActivity.class);

        intent.putExtra("name", name);
        intent.putExtra("path", path);
        intent.putExtra("contacts", new ContactListHelper(list));

        startActivityForResult(intent, REQUEST_CODE_SET_SPECIAL, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    @Override
    public void onDownloadRingring(String url) {
        // The url is only checked for being blank; startDownload derives its own URL from
        // mDownloadingItem and does not use this argument.
        final String finalUrl = url;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (finalUrl == null || "".equals(finalUrl.trim())) {
                    toast("设置失败，请稍后再试");
                    return;
                }
                if (StorageUtils.checkStorageSpace(mActivity)) {
                    startDownload();
                }
            }
        };
        mHandler.post(r);
    }

    @Override
    public void onDownloadStarted(WebMusicItem musicItem) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The progress is reset to 0/0 and the state set to downloading on the handler,
                // because the downloader calls this method.
                if (mAdapter != null) {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(1);
                }
            }
        };
        mHandler.post(r);
    }

    @Override
    public void onError(final boolean isConnection) {
        // Without an attached activity there is no UI thread to post to, so the error is dropped.
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.updateDownloadProgress(0, 0);
                        mAdapter.setDownloadState(0);
                    }
                    // isConnection true shows the system-busy message, and false shows the
                    // network-disabled message; both also reset the progress.
                    if (isConnection) {
                        toast(R.string.system_busy, "ExclusiveMainPageFragment::7");
                    } else {
                        toast(R.string.network_disable_please_check_it, "ExclusiveMainPageFragment::9");
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event sets the notification flag; the key is still passed on to
        // the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            setPlayNotifiExitSecPgFlag();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        flowerCollectorPageEnd();
    }

    @Override
    protected void onPlayerError(String noticeError) {
        super.onPlayerError(noticeError);
        if (null != mAdapter) {
            mAdapter.setPlayingIndex(-1);
        }
    }

    @Override
    protected void onPlayerStarted(int duration) {
        super.onPlayerStarted(duration);
        // Only when the value passed in equals 2 does the helper for slot "007", if one is
        // configured, load an ad, and ConfigHelper is notified.
        if (2 == duration) {
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").loadAd(mActivity, (AdCallback) null);
            }
            ConfigHelper.notifyPlayStarted();
        }
        // The adapter refresh is posted through mHandler rather than run inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifySetColorRingAdapter();
            }
        });

    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgress(WebMusicItem musicItem) {
        if (musicItem != null && mActivity != null) {
            // Sizes are read on the calling thread and captured as finals for the UI runnable.
            final int curSize = musicItem.getCurrentDownloadingSize();
            final int total = musicItem.getFileLength();
            LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        // While paused (state 2), late progress callbacks are ignored, so the
                        // paused bar does not move.
                        if (mAdapter.getDownloadState() == 2) {
                            return;
                        }
                        mAdapter.updateDownloadProgress(curSize, total);
                    }
                    mProgressTick = (mProgressTick + 1) % CategoryDetailFragmentV6.PROGRESS_STEP;
                }
            });
        }
    }

    @Override
    public void onProgressMax() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a column no request is sent, so the header is closed at once instead of waiting
        // for a reply.
        if (!refreshRingList()) {
            mHandler.obtainMessage(CategoryDetailFragmentV6.MSG_REFRESH_COMPLETE, Integer.valueOf(0)).sendToTarget();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // If a page request is already in flight, the header stays open until the -243 reply
        // closes it in onQueryMoreRingResult.
        if (!requestMoreRes() && !mRequestingMore) {
            mHandler.obtainMessage(CategoryDetailFragmentV6.MSG_REFRESH_COMPLETE, Integer.valueOf(0)).sendToTarget();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        flowerCollectorPageStart();
        // Auto-next is re-enabled and the play markers are checked against the player before page
        // 0 is requested again.
        mSupportAutoNext = true;
        syncContinuallyPlayState();

        refreshRingList();

    }

    @Override
    public void onSdcardInvalid() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Resets the progress and download state and shows the SD card message on the UI
                // thread.
                mAdapter.updateDownloadProgress(0, 0);
                mAdapter.setDownloadState(0);
                toast(R.string.please_check_sd, "ExclusiveMainPageFragment::8");
            }
        });
    }

    @Override
    public void onSdcardSpaceError() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateDownloadProgress(0, 0);
                mAdapter.setDownloadState(0);
                toast(R.string.sd_no_storage_tips, "ExclusiveMainPageFragment::6");

            }
        });
    }

    @Override
    public void onTimeout(LoadingDialog pd, int what) {
        super.onTimeout(pd, what);
        switch (what) {
            // A timeout on request 243 cancels the requests and is handled as a failed query,
            // which shows the failed layout only when nothing was loaded before.
            case 243:
                cancelAllRequest();
                onQueryRingResult(null);
                break;
        }

    }

    @Override
    public void onVolleyResponse(BaseResult result, int requestCode, boolean isCache) {
        switch (requestCode) {
            case 243:
                dismissWaitDialog();
                // Cached replies are handled as failures for both codes, so only network results
                // replace or extend the list.
                if (null != result && !isCache) {
                    // 正常请求逻辑
                    onQueryRingResult((QueryColumnResResult) result);
                } else {
                    onQueryRingResult(null);
                }
                break;
            case -243: {
                // The in-flight flag is cleared before the reply is handled, so the next pull-up
                // can request again.
                mRequestingMore = false;
                if (null != result && !isCache) {
                    onQueryMoreRingResult((QueryColumnResResult) result);
                } else {
                    onQueryMoreRingResult(null);
                }
                break;
            }
        }
    }

    /**
     * Opens the text search with psrc "3" and this page's loc, packed into a bundle under
     * SETRINGTONE_SEARCHKEY.
     */
    private void goToSearch() {
        Intent intent = new Intent(mActivity, TextSearchActivity.class);
        Bundle b = new Bundle();
        b.putString("key_psrc", "3");
        b.putString("tag_loc", mLoc);
        intent.putExtra(TextSearchActivity.SETRINGTONE_SEARCHKEY, b);

        startActivity(intent, R.anim.push_down_in, R.anim.push_up_out);
    }

    /**
     * 当有更多资源请求的时候，就没必要重新刷新列表，因为这样会置空列表
     */
    private void onQueryMoreRingResult(QueryColumnResResult result) {
        // A successful page is merged into mResult, its rows are appended to mResult.wks and the
        // existing adapter is notified. A failed page only shows the server's description, and a
        // null page shows nothing.
        if (null != result && result.requestSuccess()) {
            mResult.merge(result);
            mResult.wks.addAll(result.wks);
            mAdapter.notifyDataSetChanged();
        } else {
            if (null != result) {
                toast(result.getReturnDesc());
            }
        }
        // requestMoreRes sends only when mResult exists, so mResult is non-null here. BOTH keeps
        // pull-up enabled, while PULL_FROM_START disables it and shows the no-more footer.
        mListView.onRefreshComplete();
        if (mResult.hasMore()) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.showNoMoreFooter();
        }
    }

    private boolean refreshRingList() {
        if (null != mColumn) {
            QueryColumnResRequest request = new QueryColumnResRequest(mColumn.id);
            // A refresh always starts from page 0 and reloads the ads for index 0.
            request.setPageIndex(0);
            mRequestQueue.add(VolleyRequests.createRequest(request, this));
            loadAd(0);
            return true;
        }
        return false;
    }

    private void onQueryRingResult(QueryColumnResResult result) {
        mListView.onRefreshComplete();
        // A null result, an unsuccessful one, null rows or an empty row list all count as failure.
        if (!(null != result && result.requestSuccess() && null != result.wks && !result.wks
                .isEmpty())) {
            // onFailedLayout shows the failed view only when no earlier result exists, so a failed
            // refresh keeps the old list visible.
            onFailedLayout();
        } else {
            // On success the result replaces mResult and the adapter is rebuilt. The player is
            // stopped, because play indexes refer to the old list, and the result is cached under
            // the column id.
            mResult = result;
            showFailedLayout(false);
            setAdapter();
            stopPlayer();
            // 存储，用以启动时预读数据
            CacheForEverHelper.putColumnResResult(mColumn.id, mResult);
            setPlayNotifiExitSecPgFlag();

            if (mResult.hasMore()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.showNoMoreFooter();
            }

        }
    }

    /**
     * Each call creates a new adapter, which drops its open, playing and download state. Without
     * rows, the adapter is given a null list.
     */
    private void setAdapter() {
        if (mResult != null && mResult.wks != null) {
            mAdapter = new SearchRingListAdapter(mActivity, mResult.wks, mListView.getRefreshableView(), "", 0, 0, this);
        } else {
            mAdapter = new SearchRingListAdapter(mActivity, null, mListView.getRefreshableView(), "", 0, 0, this);
        }
        mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
        mListView.setAdapter(mAdapter);
        // The list mode is set only when a result exists; with the null-list adapter the mode is
        // left as it was.
        if (null != mResult) {
            if (mResult.hasMore()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.showNoMoreFooter();
            }
        }
    }

    private void onFailedLayout() {
        if (null == mResult) {
            showFailedLayout(true);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and the stub reference is
     * cleared.
     */
    private void initFailedLayout() {
        if (null == mFailedLayout) {
            mFailedLayout = mFailedViewStub.inflate();
            mFailedLayout.setOnClickListener(this);
            mFailedViewStub = null;
        }
    }

    /**
     * Showing the failed view hides the list and the reverse. Hiding works even before the failed
     * view has been inflated.
     */
    private void showFailedLayout(boolean isShow) {
        if (isShow) {
            initFailedLayout();
            mListView.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            if (null != mFailedLayout) {
                mFailedLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean requestMoreRes() {
        // Sends only when no page request is in flight and a column, a result and more pages
        // exist. For example, when the current page index is 2, page 3 is requested with the same
        // page id and loadAd(3) is called.
        if (!mRequestingMore && null != mColumn && null != mResult && mResult.hasMore()) {
            QueryColumnResRequest request = new QueryColumnResRequest(mColumn.id);
            request.setPageIndex(mResult.getPageIndex() + 1);
            request.setPageId(mResult.getPageId());
            // The negated type id is what makes the reply arrive in the -243 branch of
            // onVolleyResponse.
            request.setRequestTypeId(-request.getRequestTypeId()); // 负的请求码表示加载更多
            mRequestQueue.add(VolleyRequests.createRequest(request, this));
            mRequestingMore = true;
            loadAd(mResult.getPageIndex() + 1);
            return true;
        }
        return false;
    }

    /**
     * 重新拉取广告
     */
    private void loadAd(int indexOfRequest) {
        // The instanceof test is false while mListView is null, so no ad load is attempted before
        // createView.
        if (mListView instanceof PullToRefreshListView) {
            mListView.loadListAd(indexOfRequest, this.getClass().getSimpleName(),
                    AdConfigHelper.getAdSlot("009"), AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());
        }
    }

    /**
     * Set in requestMoreRes and cleared on the -243 reply; onPullUpToRefresh reads it to decide
     * whether to close the header.
     */
    private boolean mRequestingMore;

    /**
     * Refreshes the markers through onPlayerStopped when there is no player service, or, once rows
     * are loaded, when the service's current item is not the same instance as mCurPlayItem.
     */
    private void syncContinuallyPlayState() {
        PlayerService s = getPlayer();
        if (null == s) {
            onPlayerStopped();
        } else {
            if (null != mResult && null != mResult.wks) {
                PlayableItem i = s.getCurrentItem();
                if (null == mCurPlayItem || null == i || mCurPlayItem != i) {
                    onPlayerStopped();
                }
            }
        }
    }

    /**
     * Brings the playing row into view. realIndex adds the header count, because list positions
     * include headers.
     */
    private void scrollListView() {
        ListView listView = mListView.getRefreshableView();
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();

        int headerCount = listView.getHeaderViewsCount();
        int iListHeight = mListView.getHeight();

        int realIndex = headerCount + mCurPlayIndex;

        // A row that is visible but extends below the list is aligned to the bottom. For a list
        // height of 1000, a row at y 900 with height 150 ends at 1050, so it is placed at offset
        // 850.
        if (realIndex >= firstPos && realIndex <= lastPos) {
            View child = listView.getChildAt(realIndex - firstPos);
            float   vTop = child.getY();
            int vHeight = child.getHeight();

            if (vTop + vHeight > iListHeight) {
                int offset = iListHeight - vHeight;
                listView.setSelectionFromTop(realIndex, offset);
            }
        } else {
            // A row below the visible range is placed 124dp above the list bottom. For example,
            // with 1 header, play index 10 and a last visible position of 9, position 11 is
            // selected. Rows above the first visible position are left alone.
            if (realIndex > lastPos) {
                int offset = iListHeight - DensityUtil.dipToPx(124.0F, mActivity);
                listView.setSelectionFromTop(realIndex, offset);
            }
        }
    }   

    /**
     * 显示本地铃声设置对话框
     */
    private void showSetLocRingDialog(String mRingFilePath, String mRingName) {

        // Built from mDownloadingItem, which must be non-null; this path is reached only from
        // onDownloadCompleted with set type 5. onSetSuccess takes no action, and onSetFailed goes
        // to hintSetLocalRingFaild.
        mSetLocalRingDlg = new SetRingDialog(mActivity, null, REQUEST_CODE_SET_SPECIAL,
                mDownloadingItem, mDownloadingItem.getId(), mDownloadingItem.getType(), mRingFilePath, mRingName,
                mHandler, this);
        mSetLocalRingDlg.setRingListener(new SetRingDialog.SetRingListener() {

            @Override
            public void onSetSuccess(int flag) {
                switch (flag) {
                case 1: // 本地铃声
                    break;
                }
            }

            @Override
            public void onSetFailed(int flag) {
                hintSetLocalRingFaild(flag);
            }

            @Override
            public void onCancelSet() {
            }
        });

        mSetLocalRingDlg.showDialog();
    }

    /**
     * Resets and hides the dialog, then shows a toast for flag 1 (ring), 3 (alarm) or 4 (SMS);
     * other flags show no toast.
     */
    private void hintSetLocalRingFaild(int flag) {
        if (mSetLocalRingDlg != null) {
            mSetLocalRingDlg.resetType();
            mSetLocalRingDlg.hideDialog();
        }

        switch (flag) {
        case 1: // 本地铃声
            toast(R.string.set_local_ring_failed_tip);
            break;
        case 3:
            toast(R.string.set_local_alarm_failed_tip);
            break;
        case 4:
            toast(R.string.set_local_sms_failed_tip);
            break;
        }

    }

    private void startDownload() {
        // A null URL starts nothing and leaves mWebDownload and mMusicItem as they were.
        String ringDownloadUrl = getDownloadUrl(mDownloadingItem);
        if(ringDownloadUrl != null){
            String ringName = getRingTitle(mDownloadingItem, ringDownloadUrl);
            mMusicItem = new WebMusicItem();
            mMusicItem.setFileDownloadUrl(ringDownloadUrl);
            mMusicItem.setFileName(ringName);
            // The downloader saves into the ring directory, reports to this fragment and runs on
            // its own new thread.
            mWebDownload = new WebMusicDownloader(mMusicItem, mActivity, PathManager.getInstance().getRingDir(), true);
            mWebDownload.setDownloadListener(this);
            new Thread(mWebDownload).start();
            mProgressTick = 0;
        }
    }

    /**
     * The downloader is stopped and released, so later progress checks see no active download
     * object.
     */
    private void stopDownload() {
        if (null != mWebDownload) {
            mWebDownload.stop();
            mWebDownload = null;
        }
    }

    private class ExclPagePlayDetailData extends PlayDetailData {
        public ExclPagePlayDetailData(int notificationType, int state, BaseAdapter adapter,
                PlayNotificationManager.PlayNotificationItem view, RingResItem result) {
            super(notificationType, state, adapter, view);
            mRingItem = result;
        }

        public RingResItem mRingItem;

    }

}
