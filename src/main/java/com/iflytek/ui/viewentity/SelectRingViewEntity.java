package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.ads.AdCallback;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.config.AppConfig;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.ScrollLoadListener;
import com.iflytek.control.dialog.SettingSuccessDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querycolorringlist.ColorringListRequest;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.querylikelist.LikeListRequest;
import com.iflytek.http.protocol.querymyringwork.MakeListRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.MyPagerAdapter;
import com.iflytek.ui.data.ContactDataCache;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.ui.helper.LocalAudioScanner;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter2;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AudioInfoData;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.FileNameHelper;
import com.iflytek.utility.LocalAudioSearchEngine;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.internal.SimSlotChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own listener for the pager, clicks, pull-to-refresh, ads, file downloads, adapter
 * play and set callbacks, and the local audio scan, so all of these callbacks share the fields
 * below; mBliType, fixed in the constructor, selects the ring scene and therefore which pages
 * exist and which RingSetter call is used.
 */
public class SelectRingViewEntity extends BaseBLIViewEntity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdListener, WebMusicDownloader.DownloadListener,
        SelectMusicAdapter.OnPlayItemListener, LocalAudioSearchEngine.AudioLoadListener {
    /**
     * Carries one row to the base player: onPlayItem fills exactly one of mAudioInfo, mDymInfo or
     * mRingResItem and leaves the others null, createPlayableItem picks the field by mResType, and
     * formatAudioCacheFileName checks mAudioInfo first, then mDymInfo, then mRingResItem.
     */
    private static class PlayItemHelper {
        public PlayItemHelper(AudioInfo audioInfo, FriendsDymInfo dymInfo, RingResItem ringItem, int type) {
            mAudioInfo = audioInfo;
            mDymInfo = dymInfo;
            mResType = type;
            mRingResItem = ringItem;
        }

        /**
         * The list type the row came from, using the same codes as mPlayType: 0 selects
         * mRingResItem, 1, 2 and 4 select mDymInfo, and any other value (3 and 6 here) selects
         * mAudioInfo.
         */
        int mResType;

        RingResItem mRingResItem;

        AudioInfo mAudioInfo;

        FriendsDymInfo mDymInfo;

    }

    /**
     * Built by startDownload for the file being fetched; onDownloadCompleted reads its file name
     * back to locate the finished file under the ring directory, so it must not be replaced while
     * a download runs.
     */
    private WebMusicItem mMusicItem;// 要下载的音乐Item

    /**
     * Intent extra key under which onSetOK returns the absolute path of the ring that was applied.
     */
    public static final String SETTING_RING_PATH = "setting_ring_path";

    /**
     * Intent extra key under which onSetOK returns the display name of the applied ring.
     */
    public static final String SETTING_RING_NAME = "setting_ring_name";

    /**
     * Request type ids given to first-page requests so that the listeners, onCancel and onTimeout
     * can tell a full refresh (replace the list) from a next-page request (merge into it); the
     * next-page ids handled beside them are 131 for works, 132 for likes and 137 for colour rings.
     */
    public static final int ID_MAKE_REFRESH = -200; // 作品列表刷新

    public static final int ID_LIKE_REFRESH = -300; // 喜欢列表刷新

    public static final int ID_DOWNLOAD_REFRESH = -400; // 下载列表刷新

    public static final int ID_COLORRING_REFRESH = -500; // 彩铃列表刷新

    /**
     * Message codes sent to mUIHandler by onPullUpToRefresh when no further page can be requested;
     * handleOtherUIMessage answers each one by ending the refresh animation of the matching list.
     */
    private static final int MAKE_COMPLETE = 100;

    private static final int LIKE_COMPLETE = 200;

    private static final int REC_COMPLETE = 300;

    private static final int CR_COMPLETE = 400;

    /**
     * Sent to mUIHandler 100 ms after a local or downloaded page is selected with no data yet;
     * handleOtherUIMessage maps SCAN_LOCAL_RING to doScan and SCAN_DOWNLOAD_RING to
     * doScanDownload.
     */
    private static final int SCAN_LOCAL_RING = 500; // 扫描本地铃声

    private static final int SCAN_DOWNLOAD_RING = 600; // 扫描已下载铃声

    /**
     * Recommendation category keys sent with QueryRingResListRequest; queryRecommedRes chooses one
     * from mBliType, and the VIP key only when a contact with a non-blank id is being edited.
     */
    private static final String REQUEST_RING_RECOMMEND = "callRecommend";

    private static final String REQUEST_ALARM_RECOMMEND = "clockRecommend";

    private static final String REQUEST_SMS_RECOMMEND = "messageRecommend";

    private static final String REQUEST_COLORRING_RECOMMEND = "ringRecommend";

    private static final String REQUEST_VIP_CONTACT_RECOMMEND = "vipTelRing";

    /**
     * Request id of the cancellable wait dialog shown during the downloaded-ring scan; onCancel
     * matches it to cancel mThread.
     */
    private static final int DLGID_SCAN_LOCALDOWNLOAD = 10;

    private ViewPager mViewPager;

    /**
     * Current pager position, not a list type: with the like page missing, position 1 is the
     * downloaded page and 2 the local page, so code that maps it to a list has to account for
     * mHasLike.
     */
    private int mSelPageIndex = 0;

    // 选项栏
    private View mLikeLayout;

    private TextView mLikeTv;

    private View mLikeIV;

    private View mDownloadLayout;

    private TextView mDownloadTv;

    private View mDownloadIV;

    private View mLocalLayout;

    private TextView mLocalTv;

    private View mLocalIV;

    private View mColorringLayout;

    private TextView mColorringTv;

    private View mColorringIV;

    /**
     * Container for the home ad; onADLoadSuccess shows it, while onADClose and closeHomeAD hide it
     * and reset the ad state fields.
     */
    private ViewGroup mAdView; // 加载首页广告View

    private HomeAdManager homeAdManager;

    private HomeAdManager manager;

    /**
     * Ring scene chosen by the caller: 0 colour ring, 1 call ringtone (or a single contact's
     * ringtone when mContactInfo is set), 2 alarm, 3 SMS, 4 second-slot call ringtone, 5
     * second-slot SMS, as the RingSetter calls and titles chosen for each value show; scene 0 has
     * no local or downloaded pages.
     */
    private int mBliType;

    // 列表
    private PullToRefreshListView[] refreshListViews = new PullToRefreshListView[4];

    /**
     * Footer progress views added by initLoadingLayout3 and initLoadingLayout4;
     * add/removeLoadingLayout3 and 4 only toggle their visibility and do nothing while they are
     * null.
     */
    private View mGetMoreView3;

    private View mGetMoreView4;

    // 作品列表项
    private ViewStub mMakeVS; // 当列表无数据时显示

    /**
     * Inflated lazily from the ViewStub by setEmptyViewVisilivbity, which then nulls the stub;
     * from then on a non-null value marks the stub as used, because a ViewStub can be inflated
     * only once.
     */
    private View mMakeEmptyView;

    private PullToRefreshListView mMakeListView;

    private TextView mMakeEmptyTV;

    private TextView mMakeCreateTV;

    private View mMakeEmptyLayout;

    // 推荐列表
    private TextView mDownloadEmptyTV;

    private TextView mDownloadCreateTV;

    private View mDownloadEmptylayout;

    /**
     * Downloader of the current network ring; stopDownload stops it and clears the field, and
     * startDownload replaces it on each new download.
     */
    private WebMusicDownloader mWebDownload;

    /**
     * Adapter of the list whose row is being set, chosen in onSetItem (null for the local and
     * downloaded lists); download callbacks update its progress and state, where state 1 means
     * downloading, 2 cancelled by the user and 0 idle, judging by onClickDownloadCtl, onProgress
     * and onError.
     */
    private SupportPlayerViewAdapter mDownLoadingAdapter; // 当前正在下载的的Adapter，用于进度更新

    // 推荐列表项
    private ViewStub mDownloadVS; // 当列表无数据时显示

    private View mDownloadEmptyView;

    private PullToRefreshListView mDownloadListView;

    /**
     * Handle of the pending recommendation request; cancelDownload cancels it and clears it, which
     * the listener does after every reply.
     */
    private RequestHandle mRecommendResHandler;

    // 喜欢列表项
    private ViewStub mLikeVS; // 当列表无数据时显示

    private View mLikeEmptyView;

    private PullToRefreshListView mLikeListView;

    private TextView mLikeEmptyTV;

    private TextView mLikeCreateTV;

    private View mLikeEmptylaout;

    private View mColorRingEmptylaout;

    // 已下载列表项
    private View mLocalDownloadLayout;

    private View mLocalDownloadIV;

    private ListView mLocalDownloadListView;

    private TextView mLocalDownloadTv;

    private View mRescanDownloadBtn;

    private SelectMusicAdapter mLocalDownloadAdapter;

    /**
     * Scanner for already-downloaded rings; it is replaced on every doScanDownload call and
     * cancelled through onCancel when the user dismisses its wait dialog.
     */
    private LocalAudioScanner mThread; // 扫描已下载铃声

    // 本地列表项
    private ListView mLocalListView;

    private View mRescanBtn;

    /**
     * Engine for the full local audio scan started by startScan; its result arrives in
     * onLoadLocalAudioComplete and onCancel stops it for dialog id -1000.
     */
    private LocalAudioSearchEngine mLocalSearchEngine = null;

    private SelectMusicAdapter mMakeAdapter; // 作品页面

    private RingItemAdapter2 mRecommendAdapter;

    private SelectMusicAdapter mLikeAdapter; // 喜欢页面

    private SelectMusicAdapter mLocalAdapter; // 本地页面

    private SelectMusicAdapter mColorringAdapter; // 彩铃页面

    private PullToRefreshListView mColorringListView;

    private TextView mColorringEmptyTV;

    private TextView mColorRingCreateTV;

    // 数据源
    private QueryUserActivityResult mMakeResult; // 作品列表

    private RequestHandle mMakeReqHandler = null;

    private QueryRingResListResult mRecommendResult;

    private QueryUserActivityResult mLikeResult; // 喜欢列表

    private RequestHandle mLikeReqHandler = null;

    private ContactInfo mContactInfo; // 联系人信息

    private QueryUserActivityResult mColorringResult; // 彩铃列表

    private RequestHandle mColorringReqHandler = null;

    /**
     * Local audio list shown by mLocalAdapter; onPlayItem and onSetItem index it by adapter
     * position for type 3, so it must hold the same items in the same order as the adapter.
     */
    private ArrayList<AudioInfo> mAudioInfos; // 本地音乐

    /**
     * Downloaded-ring list shown by mLocalDownloadAdapter and indexed by position for type 6; it
     * is left null or empty after a failed scan, which makes the next page selection or resume
     * scan again.
     */
    private ArrayList<AudioInfo> mDownloadRingInfos; // 已下载铃声

    /**
     * Whether the like page is part of the pager, read from AppConfig in createView; it shifts
     * every later pager position down by one when false, which onClick, onPageSelected, onResume
     * and getCurIndex all compensate for.
     */
    private boolean mHasLike = true;

    /**
     * Stores the lists the caller already fetched so createView can build adapters before any
     * request; the colour-ring and like lists are filtered here, after mBliType is set, because
     * filterColorring2 reads mBliType.
     */
    public SelectRingViewEntity(Context context, Application application, AnimationActivity activity, int type, QueryUserActivityResult makeResult,
            QueryUserActivityResult likeResult, QueryUserActivityResult downloadResult, QueryUserActivityResult colorringResult, ContactInfo info) {
        super(context, application, activity);

        mBliType = type;
        mMakeResult = makeResult;
        mLikeResult = likeResult;
        mColorringResult = colorringResult;
        // Filtering happens before createView hands these lists to adapters, so hidden items are
        // never shown even briefly.
        filterColorring(mColorringResult);
        mContactInfo = info;
        // Only trims anything in the colour-ring scene; for the other scenes filterColorring2
        // returns at once and the like list stays as received.
        filterColorring2(mLikeResult);
    }

    /**
     * Reports a set event for a work (resType 1) or favourite (resType 2): the first digit of the
     * event code is the scene (1 colour ring, 2 call, 3 SMS, 4 alarm) and the second the source,
     * so mBliType 4 with resType 2 sends "23". Any other resType, such as 4, leaves source and
     * code null but still reports; a null info reports nothing.
     */
    private void analyseSetEvent(int resType, FriendsDymInfo info, String setType) {
        String strSource = null;
        if (info != null) {
            String id = info.mWorkId;
            String strTitle = info.getTitle();
            String eventType = null;
            // Scenes 1 and 4 share the call labels and 3 and 5 the SMS labels, so the second SIM
            // slot is not told apart in these events.
            if (mBliType == 0) {
                switch (resType) {
                    case 1:
                        strSource = "彩铃-作品";
                        eventType = "12";
                        break;
                    case 2:
                        strSource = "彩铃-收藏";
                        eventType = "13";
                        break;
                }
            } else if (mBliType == 1 || mBliType == 4) {
                switch (resType) {
                    case 1:
                        strSource = "来电-作品";
                        eventType = "22";
                        break;
                    case 2:
                        strSource = "来电-收藏";
                        eventType = "23";
                        break;
                }
            } else if (mBliType == 3 || mBliType == 5) {
                switch (resType) {
                    case 1:
                        strSource = "短信-作品";
                        eventType = "32";
                        break;
                    case 2:
                        strSource = "短信-收藏";
                        eventType = "33";
                        break;
                }
            } else if (mBliType == 2) {
                switch (resType) {
                    case 1:
                        strSource = "闹铃-作品";
                        eventType = "42";
                        break;
                    case 2:
                        strSource = "闹铃-收藏";
                        eventType = "43";
                        break;
                }
            }
            // The leading "1" and the setType argument are passed through unchanged; setType is
            // one of the codes chosen in onSetItem, onOrderRingtoneSuccess or
            // onSetColorRingComplte.
            AnalyticsHelper.getInstance().report("1", eventType, strSource, id, strTitle, setType);
        }
    }

    /**
     * Same report for a recommended ring, whose source digit is always 1: mBliType 1 sends "21"
     * and mBliType 2 sends "41"; a scene outside 0 to 5 leaves both labels null.
     */
    private void analyseSetEvent(RingResItem item, String setType) {
        String strSource = null;
        if (item != null) {
            String id = item.getId();
            String strTitle = item.getTitle();
            String eventType = null;
            if (mBliType == 0) {
                strSource = "彩铃-推荐";
                eventType = "11";
            } else if (mBliType == 1 || mBliType == 4) {
                strSource = "来电-推荐";
                eventType = "21";
            } else if (mBliType == 3 || mBliType == 5) {
                strSource = "短信-推荐";
                eventType = "31";
            } else if (mBliType == 2) {
                strSource = "闹铃-推荐";
                eventType = "41";
            }
            AnalyticsHelper.getInstance().report("1", eventType, strSource, id, strTitle, setType);
        }
    }

    /**
     * Same report for a local file, with source digit 4 and no id because local files have none;
     * mBliType 0 matches no branch, so labels stay null.
     */
    private void analyseSetEvent(AudioInfo audioInfo, String setType) {
        String strSource = null;
        if (audioInfo != null) {
            String strTitle = audioInfo.getTitle();
            String eventType = null;
            if (mBliType == 1 || mBliType == 4) {
                strSource = "来电-本地";
                eventType = "24";
            } else if (mBliType == 3 || mBliType == 5) {
                strSource = "短信-本地";
                eventType = "34";
            } else if (mBliType == 2) {
                strSource = "闹铃-本地";
                eventType = "44";
            }
            AnalyticsHelper.getInstance().report("1", eventType, strSource, null, strTitle, setType);
        }
    }

    /**
     * Cancels the pending colour-ring request and hides its footer; the listener calls this after
     * every reply too, so the handle is cleared once the request has finished either way.
     */
    private void cancelColorring() {
        if (mColorringReqHandler != null) {
            mColorringReqHandler.cancel();
            mColorringReqHandler = null;
        }
        // Footer 4 is the progress footer shown while a colour-ring page loads.
        removeLoadingLayout4();
    }

    private void cancelDownload() {
        if (mRecommendResHandler != null) {
            mRecommendResHandler.cancel();
            mRecommendResHandler = null;
        }
    }

    private void cancelLike() {
        if (mLikeReqHandler != null) {
            mLikeReqHandler.cancel();
            mLikeReqHandler = null;
        }
        removeLoadingLayout3();
    }

    private void cancelMake() {
        if (mMakeReqHandler != null) {
            mMakeReqHandler.cancel();
            mMakeReqHandler = null;
        }
        removeLoadingLayout();
    }

    /**
     * Closes the ad through the manager when one exists, then resets the same view and state
     * fields that onADClose resets.
     */
    private void closeHomeAD() {
        if (homeAdManager != null) {
            homeAdManager.closeAd("004", "004");
        }
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }

    /**
     * Maps the scene to the set-type code passed to setLocalRing: call scenes 1 and 4 give "0",
     * alarm 2 gives "1", SMS scenes 3 and 5 give "2"; scene 0 gives null, which onSetItem never
     * passes because colour rings take another path.
     */
    private String convertSetType() {
        String setType = null;
        switch (mBliType) {
            case 1:
            case 4:
                setType = "0";
                break;
            case 3:
            case 5:
                setType = "2";
                break;
            case 2:
                setType = "1";
                break;
            default:
                break;
        }
        return setType;
    }

    /**
     * Fills the local list from the audio cache when it has entries and only falls back to a full
     * scan otherwise; a scan result is written back to the cache in onLoadLocalAudioComplete, so
     * later visits skip the scan.
     */
    private void doScan() {
        // 优先使用缓存，没有缓存时再扫描
        AudioInfoData data = AudioInfoCache.load(true);
        // A cache that exists but holds no data counts as missing, so an empty cache still
        // triggers a scan.
        if ((data != null) && data.hasData()) {
            mAudioInfos = data.getList();
            mLocalAdapter = new SelectMusicAdapter(mContext, mAudioInfos, this, 3, mBliType, mLocalListView);
            mLocalListView.setAdapter(mLocalAdapter);
        } else {
            startScan();
        }
    }

    /**
     * Starts a fresh downloaded-ring scan; the callback sorts the result where it arrives and
     * posts all view work through mUIHandler, and the cancellable wait dialog is shown after the
     * scan has been started.
     */
    private void doScanDownload() {
        mThread = new LocalAudioScanner();
        mThread.startScan(new LocalAudioScanner.ScanCallback() {
            @Override
            public void onScanComplete(final ArrayList<AudioInfo> finishedRings) {
                // Sorts in place, which needs AudioInfo to be Comparable; an empty or null result
                // is left as is.
                if (finishedRings != null && finishedRings.size() > 0) {
                    Collections.sort(finishedRings);
                }

                // 已下载铃声排序结束，通知UI更新
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        // Stored even when null or empty, so the emptiness checks in
                        // onPageSelected and onResume start another scan on the next visit.
                        mDownloadRingInfos = finishedRings;
                        // A new adapter is built only for a non-empty result; otherwise the
                        // previous adapter, if any, keeps showing its old rows.
                        if (finishedRings == null || finishedRings.size() <= 0) {
                            // 没有扫描到音乐
                            toast("没有扫描到音乐");
                        } else {
                            mLocalDownloadAdapter = new SelectMusicAdapter(mContext, mDownloadRingInfos, SelectRingViewEntity.this,
                                    6, mBliType, mLocalDownloadListView);
                            mLocalDownloadListView.setAdapter(mLocalDownloadAdapter);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed() {
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        toast("没有扫描到音乐");
                        dismissWaitDialog();
                    }
                });
            }
        });
        // 设置Dialog可以取消
        showWaitDialog(-1, true, DLGID_SCAN_LOCALDOWNLOAD);
    }

    /**
     * Applies a local file to the current scene directly, with no download: a null path does
     * nothing and a deleted file gives a toast. The RingSetter result decides the rest: 1 is
     * success (analytics, optional toast, activity finished with the file), 2 is failure (error
     * toast), and any other value ends silently.
     */
    private void doSetLocalRing(AudioInfo audioInfo) {

        String ringPath = audioInfo.mPath;
        if (ringPath != null) {
            File ringFile = new File(ringPath);
            if (!ringFile.exists()) {
                // 提示
                toast("设置失败：文件已被删除!");
            } else {
                // Starts at 2 so that a scene with no branch below, such as 0, takes the failure
                // path.
                int result = 2;
                int succResId = 0;
                int errorResId = 0;
                // The ring is registered under the file name taken from the path, while onSetOK
                // later returns audioInfo.mName.
                String name = FileNameHelper.getFileName(ringPath);
                switch (mBliType) {
                    case 1:
                        // With no contact the phone-wide ringtone is set. With a contact only that
                        // contact's ringtone is set and the cached contact list is updated.
                        if (mContactInfo == null) {
                            result = RingSetter.setPhoneRing(mContext, ringPath, name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
                            succResId = R.string.set_ringring_success;
                            errorResId = R.string.set_ringring_failed;
                        } else {
                            result = RingSetter.setRingForContact(mContext, ringPath, name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()),
                                    mContactInfo.getId(), false);
                            updateContactList(ringPath, name);
                            succResId = R.string.set_ringring_success;
                            errorResId = R.string.set_ringring_failed;
                        }
                        // Only a confirmed success is reported, with set type 104 for call rings;
                        // the alarm and SMS branches use 105 and 106.
                        if (1 == result) {
                            analyseSetEvent(audioInfo, "104");
                        }
                        break;
                    case 2:
                        result = RingSetter.setAlarmRing(mContext, ringPath, name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
                        succResId = R.string.set_alarm_success;
                        errorResId = R.string.set_alarm_failed;
                        if (1 == result) {
                            analyseSetEvent(audioInfo, "105");
                        }
                        break;
                    case 3:
                        result = RingSetter.setSmsRing(mContext, ringPath, name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
                        succResId = R.string.set_sms_success;
                        errorResId = R.string.set_sms_failed;
                        if (1 == result) {
                            analyseSetEvent(audioInfo, "106");
                        }
                        break;
                    case 4:
                        result = RingSetter.setSecondaryPhoneRing(mContext, ringFile.getAbsolutePath(), name,
                                AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
                        succResId = R.string.set_special_ringring_success;
                        errorResId = R.string.set_ringring_failed;
                        // The second-slot branches report through mSetLocalInfo or mSetLocalRing,
                        // the fields the base class keeps for network sets, rather than through
                        // audioInfo.
                        if (1 == result) {
                            if (mSetLocalInfo != null) {
                                analyseSetEvent(mCurResType, mSetLocalInfo, "104");
                            } else if (mSetLocalRing != null) {
                                analyseSetEvent(mSetLocalRing, "104");
                            }
                        }
                        break;
                    case 5:
                        result = RingSetter.setSecondarySmsRing(mContext, ringFile.getAbsolutePath(), name,
                                AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
                        succResId = R.string.set_sms_success;
                        errorResId = R.string.set_sms_failed;
                        if (1 == result) {
                            if (mSetLocalInfo != null) {
                                analyseSetEvent(mCurResType, mSetLocalInfo, "106");
                            } else if (mSetLocalRing != null) {
                                analyseSetEvent(mSetLocalRing, "106");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // On success the toast is shown only when no named contact is involved; a contact
                // set finishes the activity without it.
                if (1 == result) {
                    if (mContactInfo == null || TextUtil.isBlank(mContactInfo.mName)) {
                        // 提示更换手机铃声
                        Toast.makeText(MyApplication.getInstance(), succResId, Toast.LENGTH_LONG).show();
                    }
                    // 设置成功后返回
                    onSetOK(ringFile.getAbsolutePath(), audioInfo.mName);
                } else if (2 == result) {
                    toast(errorResId);
                    LogUtil.log("toast", "SelectRingViewEntity::11");
                }
            }
        }
    }

    /**
     * Drops null items and cool-ring resources that are neither featured nor approved; everything
     * else is kept. Example: a cool-ring item that is approved but not featured stays, one that is
     * neither is removed, and a non-cool-ring item always stays.
     */
    private void filterColorring(QueryUserActivityResult result) {
        if ((result != null) && !result.isEmpty()) {
            List<FriendsDymInfo> oldList = result.getDymList();
            List<FriendsDymInfo> newList = new ArrayList<FriendsDymInfo>();
            // 酷铃资源需要精选或者审核通过才能显示
            for (int i = 0, size = oldList.size(); i < size; i++) {
                FriendsDymInfo item = oldList.get(i);
                // The double negation reads: keep unless (cool-ring resource and not (featured or
                // check-passed)).
                if (item != null && !(item.isCoolRingRes() && !(item.isJingXuan() || item.isCheckPass()))) {
                    newList.add(item);
                }
            }

            // Rewrites the result's own list object instead of swapping in newList, so anything
            // already holding getDymList() sees the filtered content.
            result.getDymList().clear();
            result.getDymList().addAll(newList);
        }
    }

    /**
     * Colour-ring scene only: keeps the favourites that can be set as a colour ring for the user's
     * operator; operator 0 is used while not logged in, so settability is judged without an
     * operator.
     */
    private void filterColorring2(QueryUserActivityResult accResult) {
        // Other scenes, a null result and an empty result are left untouched.
        if (mBliType != 0 || accResult == null || accResult.isEmpty()) {
            return;
        }
        // A missing config is treated the same as logged out, giving operator 0.
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // 已登录时使用实际运营商
        int operator = configInfo != null && configInfo.isLogin() ? configInfo.getOperator() : 0;
        List<FriendsDymInfo> dymInfoList = accResult.getDymList();
        List<FriendsDymInfo> newList = new ArrayList<FriendsDymInfo>();
        for (int i = 0, size = dymInfoList.size(); i < size; i++) {
            FriendsDymInfo dymInfo = dymInfoList.get(i);
            if (dymInfo != null && dymInfo.isCanSetColorRing(operator)) {
                newList.add(dymInfo);
            }
        }
        accResult.getDymList().clear();
        accResult.getDymList().addAll(newList);
    }

    /**
     * Same operator filter for the recommended list, but only when the config exists and
     * hasCaller() is true; otherwise the recommended list keeps all items.
     */
    private void filterColorring3(QueryRingResListResult result) {
        if (mBliType != 0 || result == null || result.isEmpty()) {
            return;
        }
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // Unlike filterColorring2, a null config skips filtering here instead of using operator 0.
        if (configInfo != null && configInfo.hasCaller()) {
            int operator = configInfo.isLogin() ? configInfo.getOperator() : 0;
            List<RingResItem> dymInfoList = result.getRingResList();
            List<RingResItem> newList = new ArrayList<RingResItem>();
            for (RingResItem ringResItem : dymInfoList) {
                if ((ringResItem != null) && ringResItem.isCanSetColorRing(operator)) {
                    newList.add(ringResItem);
                }
            }
            result.getRingResList().clear();
            result.getRingResList().addAll(newList);
        }
    }

    /**
     * Maps the selected pager page to the play type shown on it: page 0 is recommended (0), 1 is
     * favourites (2), 2 is downloaded (6), 3 is local (3); without the like page the later pages
     * move up by one.
     */
    private int getCurIndex() {
        int curIndex = -1;
        // Worked example: with mHasLike false and mSelPageIndex 1 the switch sees 2 and returns 6,
        // the downloaded list; position 0 is never shifted because the recommended page is first
        // either way.
        switch (mHasLike || mSelPageIndex == 0 ? mSelPageIndex : mSelPageIndex + 1) {
            case 0:
                curIndex = 0;
                break;
            case 1:
                curIndex = 2;
                break;
            case 2:
                curIndex = 6;
                break;
            case 3:
                curIndex = 3;
                break;
            default:
                break;
        }
        return curIndex;
    }

    /**
     * Tells whether a list type is the one on the visible page; isTheSamePlayableItem uses it to
     * treat the same item on another page as a different target.
     */
    private boolean isCurIndex(int index) {
        return index == getCurIndex();
    }

    /**
     * Attaches a list ad keyed "SelectRingViewEntity/<flag>", where each list in createView passes
     * its own flag, so every list gets its own ad slot.
     */
    private void loadAD(int type, int listViewflag, PullToRefreshListView lv) {
        try {
            // Any exception from ad loading is printed and swallowed, so ad trouble cannot stop
            // createView from finishing.
            lv.loadListAd(type, getClass().getSimpleName() + "/" + listViewflag, AdConfigHelper.getAdHelper(mContext, "009"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadHomeAd() {

    }

    /**
     * 推荐列表请求成功
     */
    private void onReqRecommendSucess(BaseResult baseResult) {
        // The first reply becomes the result; later replies merge their paging fields and append
        // their items, so the next request uses the newest page index and the same page id.
        if (mRecommendResult == null) {
            mRecommendResult = (QueryRingResListResult) baseResult;
        } else {
            mRecommendResult.merge((BasePageResult) baseResult);
            mRecommendResult.addList(((QueryRingResListResult) baseResult).getRingResList());
        }
        // An empty accumulated list shows the retry view for the recommended page instead of the
        // list.
        if (mRecommendResult.getRingResList().isEmpty()) {
            setEmptyViewVisilivbity(true, 0);
        } else {
            // Pull-up is allowed only while the server reports more pages; PULL_FROM_END triggers
            // onPullUpToRefresh at the bottom.
            if (!mRecommendResult.hasMore()) {
                mDownloadListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mDownloadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            // Filtering runs over the whole accumulated list after each merge, because new pages
            // arrive unfiltered.
            if (mBliType == 0) {
                filterColorring3(mRecommendResult);
            }
            // The adapter is created once over the result's list; later pages only notify it, so
            // the result's list object must stay the same one the adapter was given.
            if (mRecommendAdapter == null) {
                mRecommendAdapter = new RingItemAdapter2(mContext, mRecommendResult.getRingResList(), this, 0, mBliType,
                        mDownloadListView.getRefreshableView());
                mRecommendAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                mDownloadListView.setAdapter(mRecommendAdapter);
            } else {
                mRecommendAdapter.notifyDataSetChanged();
            }
            showDownload();
        }
    }

    /**
     * 设置成功后处理
     * 
     * @param path
     * @param name
     */
    private void onSetOK(String path, String name) {
        // Returns the applied ring to the caller and closes the screen; both extras are filled
        // even if name is null.
        Intent intent = new Intent();
        intent.putExtra(SETTING_RING_PATH, path); // 返回铃声的文件路径和铃声名称
        intent.putExtra(SETTING_RING_NAME, name);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    private boolean queryRecommedRes(boolean isFirst, boolean showWait) {
        String type = null;
        switch (mBliType) {
            case 1:
            case 4:
                if (mContactInfo != null && !TextUtil.isBlank(mContactInfo.getId())) {
                    type = REQUEST_VIP_CONTACT_RECOMMEND;
                } else {
                    type = REQUEST_RING_RECOMMEND;
                }
                break;
            case 3:
            case 5:
                type = REQUEST_SMS_RECOMMEND;
                break;
            case 2:
                type = REQUEST_ALARM_RECOMMEND;
                break;
            case 0:
                type = REQUEST_COLORRING_RECOMMEND;
                break;
        }
        if (type == null) {
            return false;
        }

        // The request asks for the first page unless paging values are copied in below; encoding
        // is set to "1" for every recommendation request.
        QueryRingResListRequest request = new QueryRingResListRequest("0");
        request.setRecommendType(type);
        request.setEncode("1");
        // For a next page: no result or no more pages returns false without sending, and
        // onPullUpToRefresh then ends the refresh itself. Example: a result on page 2 asks for
        // page 3 with the same page id.
        if (!isFirst) {
            if ((mRecommendResult == null) || !mRecommendResult.hasMore()) {
                return false;
            }
            request.setPageIndex(mRecommendResult.getPageIndex() + 1);
            request.setPageId(mRecommendResult.getPageId());
        }
        // Unlike the works, like and colour-ring requests, the first page keeps the request's own
        // type id, so mDownloadHttpListener routes it by that id rather than by
        // ID_DOWNLOAD_REFRESH.
        int requestKey = request.getRequestTypeId();
        mRecommendResHandler = HttpRequestSender.send(request, mDownloadHttpListener, requestKey, mActivity);
        // With showWait a cancellable dialog keyed by the request id is shown, so onCancel can
        // cancel the request; without it only a timer runs, and onTimeout handles a stall under
        // the same id.
        if (showWait) {
            showWaitDialog(0, true, request.getRequestTypeId());
        } else {
            startTimer(request.getRequestTypeId(), 0);
        }
        return true;

    }

    /**
     * 请求彩铃(再次请求)
     * 
     * @param isFirst
     * @param showWait
     * @return
     */
    private boolean requestColorring(boolean isFirst, boolean showWait) {
        // Returns false when the user is not logged in, without showing a login prompt, unlike
        // requestLike and requestMake.
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if ((configInfo == null) || configInfo.isNotLogin()) {
            // 等待用户主动登录
            return false;
        }

        String userid = configInfo.getUserId();
        // 请求该用户彩铃内容
        ColorringListRequest colorringListRequest = new ColorringListRequest(userid, "1", "0");
        // A next page needs a result that still has more pages; the page index is advanced by one
        // and the page id reused.
        if (!isFirst) {
            if ((mColorringResult == null) || !mColorringResult.hasMore()) {
                return false;
            }
            colorringListRequest.setPageIndex(mColorringResult.getPageIndex() + 1);
            colorringListRequest.setPageId(mColorringResult.getPageId());
        } else {
            // The first page is tagged ID_COLORRING_REFRESH so the listener replaces the list and
            // stops playback instead of merging.
            colorringListRequest.setRequestTypeId(ID_COLORRING_REFRESH);
        }
        int requestKey = colorringListRequest.getRequestTypeId();
        mColorringReqHandler = HttpRequestSender.send(colorringListRequest, mColorringHttpListener, requestKey, mContext);
        if (showWait) {
            showWaitDialog(0, true, colorringListRequest.getRequestTypeId());
        } else {
            startTimer(colorringListRequest.getRequestTypeId(), 0);
        }
        return true;
    }

    /**
     * 请求推荐列表
     */
    private boolean requestDownload(boolean isfirst, boolean showWait) {
        // The empty layout is hidden before sending, so the list area does not show the old empty
        // message while loading; the result of queryRecommedRes is passed through.
        mDownloadEmptylayout.setVisibility(View.GONE);
        return queryRecommedRes(isfirst, showWait);
    }

    /**
     * 请求喜欢列表(再次请求)
     * 
     * @param isFirst
     * @param showWait
     * @return
     */
    private boolean requestLike(boolean isFirst, boolean showWait) {
        // When not logged in, the like page shows a login prompt whose button is wired to onClick,
        // which calls loginWithCaller(21); onPhoneLoginSuccess then calls this again with the same
        // code.
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if ((configInfo == null) || configInfo.isNotLogin()) {
            // 等待用户主动登录
            mLikeCreateTV.setText("登录");
            mLikeCreateTV.setOnClickListener(this);
            mLikeEmptyTV.setText("登录后才能查看哦");
            mLikeEmptyTV.setVisibility(View.VISIBLE);
            mLikeCreateTV.setVisibility(View.VISIBLE);
            mLikeEmptylaout.setVisibility(View.VISIBLE);
            if (mLikeListView != null) {
                mLikeListView.setVisibility(View.GONE);
            }

            return false;
        }
        mLikeEmptylaout.setVisibility(View.GONE);
        String userid = configInfo.getUserId();
        // 请求该用户喜欢内容
        LikeListRequest likeRequest = new LikeListRequest(userid, "1", "0");
        // Next-page requests copy paging from mLikeResult; the first page is tagged
        // ID_LIKE_REFRESH so the listener replaces rather than merges.
        if (!isFirst) {
            if ((mLikeResult == null) || !mLikeResult.hasMore()) {
                return false;
            }
            likeRequest.setPageIndex(mLikeResult.getPageIndex() + 1);
            likeRequest.setPageId(mLikeResult.getPageId());
        } else {
            likeRequest.setRequestTypeId(ID_LIKE_REFRESH);
        }
        int requestKey = likeRequest.getRequestTypeId();
        mLikeReqHandler = HttpRequestSender.send(likeRequest, mLikeHttpListener, requestKey, mContext);
        if (showWait) {
            showWaitDialog(0, true, likeRequest.getRequestTypeId());
        } else {
            startTimer(likeRequest.getRequestTypeId(), 0);
        }
        return true;
    }

    /**
     * 请求作品列表（再次请求）
     */
    private boolean requestMake(boolean isFirst, boolean showWait) {
        // Same flow as requestLike for the works list, using login code 20 and ID_MAKE_REFRESH for
        // the first page.
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if ((configInfo == null) || configInfo.isNotLogin()) {
            // 等待用户主动登录
            mMakeCreateTV.setOnClickListener(this);
            mMakeCreateTV.setText("登录");
            mMakeEmptyTV.setText("登录后才能查看哦");
            mMakeCreateTV.setVisibility(View.VISIBLE);
            mMakeEmptyTV.setVisibility(View.VISIBLE);
            mMakeEmptyLayout.setVisibility(View.VISIBLE);
            if (mMakeListView != null) {
                mMakeListView.setVisibility(View.GONE);
            }
            return false;
        }

        mMakeEmptyLayout.setVisibility(View.GONE);
        String userid = configInfo.getUserId();
        // 请求该用户作品内容
        MakeListRequest makeRequest = new MakeListRequest(userid, "1", "0");
        if (!isFirst) {
            if ((mMakeResult == null) || !mMakeResult.hasMore()) {
                return false;
            }
            makeRequest.setPageIndex(mMakeResult.getPageIndex() + 1);
            makeRequest.setPageId(mMakeResult.getPageId());
        } else {
            makeRequest.setRequestTypeId(ID_MAKE_REFRESH);
        }
        int requestKey = makeRequest.getRequestTypeId();
        mMakeReqHandler = HttpRequestSender.send(makeRequest, mMakeHttpListener, requestKey, mContext);
        if (showWait) {
            showWaitDialog(0, true, makeRequest.getRequestTypeId());
        } else {
            startTimer(makeRequest.getRequestTypeId(), 0);
        }
        return true;
    }

    /**
     * 设置列表无数据时的视图显示状态
     * 
     * @param isShow
     * @param index
     */
    private void setEmptyViewVisilivbity(boolean isShow, int index) {
        // Index 0 is the recommended page, 1 works and 2 likes; showing inflates the retry view
        // from its ViewStub on first use, registers the click that retries, and hides both the
        // empty layout and the list.
        if (isShow) {
            switch (index) {
                case 1:
                    if (mMakeEmptyView == null) {
                        // The inflated view replaces the stub in the layout, so the stub field is
                        // cleared and only the inflated view is kept.
                        mMakeEmptyView = mMakeVS.inflate();
                        mMakeVS = null;
                        mMakeEmptyView.setOnClickListener(this);
                    }
                    mMakeEmptyView.setVisibility(View.VISIBLE);
                    mMakeEmptyLayout.setVisibility(View.GONE);
                    mMakeListView.setVisibility(View.GONE);
                    break;
                case 0:
                    if (mDownloadEmptyView == null) {
                        mDownloadEmptyView = mDownloadVS.inflate();
                        mDownloadVS = null;
                        mDownloadEmptyView.setOnClickListener(this);
                    }
                    mDownloadEmptyView.setVisibility(View.VISIBLE);
                    mDownloadEmptylayout.setVisibility(View.GONE);
                    mDownloadListView.setVisibility(View.GONE);
                    break;
                case 2:
                    if (mLikeEmptyView == null) {
                        mLikeEmptyView = mLikeVS.inflate();
                        mLikeVS = null;
                        mLikeEmptyView.setOnClickListener(this);
                    }
                    mLikeEmptyView.setVisibility(View.VISIBLE);
                    mLikeEmptylaout.setVisibility(View.GONE);
                    mLikeListView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Hiding touches only the retry view, which may never have been inflated; the list and
            // empty layout are set by the show methods.
            switch (index) {
                case 1:
                    if (mMakeEmptyView != null) {
                        mMakeEmptyView.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    if (mDownloadEmptyView != null) {
                        mDownloadEmptyView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (mLikeEmptyView != null) {
                        mLikeEmptyView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tab indices are 0 recommended, 1 like, 2 downloaded, 3 local; each case highlights one tab's
     * marker and text colour and resets the others, and cases 2 and 3 do nothing in the
     * colour-ring scene.
     */
    private void setTabState(int tabIndex) {
        int color1 = mContext.getResources().getColor(R.color.taoringtab_nor); // 默认颜色
        int color2 = mContext.getResources().getColor(R.color.taoringtab_sel); // 选中颜色
        switch (tabIndex) {
            case 0:
                mDownloadIV.setVisibility(View.VISIBLE);
                mLikeIV.setVisibility(View.INVISIBLE);
                mLocalDownloadIV.setVisibility(View.INVISIBLE);
                mLocalIV.setVisibility(View.INVISIBLE);
                mDownloadTv.setTextColor(color2);
                mLikeTv.setTextColor(color1);
                mLocalDownloadTv.setTextColor(color1);
                mLocalTv.setTextColor(color1);
                break;
            case 1:
                mLikeIV.setVisibility(View.VISIBLE);
                mLocalDownloadIV.setVisibility(View.INVISIBLE);
                mDownloadIV.setVisibility(View.INVISIBLE);
                mLikeTv.setTextColor(color2);
                mDownloadTv.setTextColor(color1);
                mLocalDownloadTv.setTextColor(color1);
                mLocalIV.setVisibility(View.INVISIBLE);
                mLocalTv.setTextColor(color1);
                break;
            case 2:
                // In scene 0 the downloaded and local tabs are hidden, so this call leaves the
                // previous highlight in place.
                if (mBliType != 0) {
                    mLocalDownloadIV.setVisibility(View.VISIBLE);
                    mDownloadIV.setVisibility(View.INVISIBLE);
                    mLocalIV.setVisibility(View.INVISIBLE);
                    mLikeIV.setVisibility(View.INVISIBLE);
                    mLocalDownloadTv.setTextColor(color2);
                    mDownloadTv.setTextColor(color1);
                    mLocalTv.setTextColor(color1);
                    mLikeTv.setTextColor(color1);
                }
                break;
            case 3:
                if (mBliType != 0) {
                    mLocalIV.setVisibility(View.VISIBLE);
                    mLocalDownloadIV.setVisibility(View.INVISIBLE);
                    mDownloadIV.setVisibility(View.INVISIBLE);
                    mLikeIV.setVisibility(View.INVISIBLE);
                    mLocalTv.setTextColor(color2);
                    mLocalDownloadTv.setTextColor(color1);
                    mDownloadTv.setTextColor(color1);
                    mLikeTv.setTextColor(color1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the colour-ring list, or a message without the create button when there is no data; it
     * uses tab index 3, which setTabState ignores in scene 0.
     */
    private void showColorring() {
        setTabState(3);
        if ((mColorringResult == null) || mColorringResult.isEmpty()) {
            mColorringEmptyTV.setText("你还没有设置过铃声呢");
            mColorringEmptyTV.setVisibility(View.VISIBLE);
            mColorRingCreateTV.setVisibility(View.GONE);
            mColorRingEmptylaout.setVisibility(View.VISIBLE);
            if (mColorringListView != null) {
                mColorringListView.setVisibility(View.GONE);
            }
        } else {
            mColorRingEmptylaout.setVisibility(View.GONE);
            if (mColorringListView != null) {
                mColorringListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the recommended list or, when there is no data, the empty message; the retry view is
     * hidden first so only one empty state is visible.
     */
    private void showDownload() {
        setTabState(0);
        setEmptyViewVisilivbity(false, 0);
        if ((mRecommendResult == null) || mRecommendResult.isEmpty()) {
            mDownloadEmptyTV.setText("暂无推荐铃声");
            mDownloadEmptyTV.setVisibility(View.VISIBLE);
            mDownloadCreateTV.setVisibility(View.GONE);
            mDownloadEmptylayout.setVisibility(View.VISIBLE);
            if (mDownloadListView != null) {
                mDownloadListView.setVisibility(View.GONE);
            }
        } else {
            mDownloadEmptylayout.setVisibility(View.GONE);
            if (mDownloadListView != null) {
                mDownloadListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like-page counterpart of showDownload; it hides the login button because the user is logged
     * in by the time a result exists.
     */
    private void showLike() {
        setTabState(1);
        setEmptyViewVisilivbity(false, 2);
        if ((mLikeResult == null) || mLikeResult.isEmpty()) {
            mLikeEmptyTV.setText("你收藏的铃声会在这里");
            mLikeCreateTV.setVisibility(View.GONE);
            mLikeEmptyTV.setVisibility(View.VISIBLE);
            mLikeEmptylaout.setVisibility(View.VISIBLE);
            if (mLikeListView != null) {
                mLikeListView.setVisibility(View.GONE);
            }
        } else {
            mLikeEmptylaout.setVisibility(View.GONE);
            if (mLikeListView != null) {
                mLikeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Highlights the local tab and shows its list; the list is never hidden here, so an empty scan
     * leaves a blank list.
     */
    private void showLocal() {
        setTabState(3);
        if (mLocalListView != null) {
            mLocalListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the downloaded tab and shows its list, in the same way as showLocal.
     */
    private void showLocalDown() {
        setTabState(2);
        if (mLocalDownloadListView != null) {
            mLocalDownloadListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works-page counterpart of showDownload; the create button is labelled and wired but kept
     * hidden in the empty state.
     */
    private void showMake() {
        setTabState(1);
        setEmptyViewVisilivbity(false, 1);
        if ((mMakeResult == null) || mMakeResult.isEmpty()) {
            mMakeCreateTV.setOnClickListener(this);
            mMakeCreateTV.setText("创作");
            // Hidden, so the click listener set just above only matters if something later shows
            // the button.
            mMakeCreateTV.setVisibility(View.GONE);
            mMakeEmptyTV.setText("你还没有创作过铃声呢…");
            mMakeEmptyTV.setVisibility(View.VISIBLE);
            mMakeEmptyLayout.setVisibility(View.VISIBLE);
            if (mMakeListView != null) {
                mMakeListView.setVisibility(View.GONE);
            }
        } else {
            mMakeEmptyLayout.setVisibility(View.GONE);
            if (mMakeListView != null) {
                mMakeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Downloads the network ring last chosen through the base class, preferring mSetLocalInfo over
     * mSetLocalRing; a blank URL does nothing, so no download callbacks follow.
     */
    private void startDownload() {
        String url = null;
        if (mSetLocalInfo != null) {
            url = getDownloadUrl(mSetLocalInfo);
        } else if (mSetLocalRing != null) {
            url = getDownloadUrl(mSetLocalRing);
        }

        // The ring title is derived from the same item and URL, and becomes the file name that
        // onDownloadCompleted looks for under the ring directory.
        if (!TextUtil.isBlank(url)) {
            String ringName;
            if (mSetLocalInfo != null) {
                ringName = getRingTitle(mSetLocalInfo, url);
            } else if (mSetLocalRing != null) {
                ringName = getRingTitle(mSetLocalRing, url);
            } else {
                ringName = "";
            }

            mMusicItem = new WebMusicItem();
            mMusicItem.setFileDownloadUrl(url);
            mMusicItem.setFileName(ringName);
            // Saves into the ring directory; this object becomes the download listener, and its
            // callbacks may arrive on the download thread, which is why they hop to the UI thread.
            mWebDownload = new WebMusicDownloader(mMusicItem, mContext, PathManager.getInstance().getRingDir(), true);
            mWebDownload.setDownloadListener(this);
            // The downloader runs on its own new thread; stopDownload stops it through
            // mWebDownload.
            new Thread(mWebDownload).start();
        }
    }

    /**
     * PlayID为0：推荐 1：作品 2：收藏 3：本地音乐 4：彩铃 6:已下载列表
     */
    private void startPlayStartStatues() {
        // Gives mCurPlayIndex to the adapter whose list type equals mPlayType and -1 to the
        // others; adapters that are still null are skipped, and unknown types clear all of them.
        switch (mPlayType) {
            case 0: // 推荐
                if (mMakeAdapter != null) {
                    mMakeAdapter.setPlayIndex(-1);
                }
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }
                break;
            case 1: // 作品
                if (mMakeAdapter != null) {
                    mMakeAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mBliType != 0) {
                    if (mLocalAdapter != null) {
                        mLocalAdapter.setPlayIndex(-1);
                    }

                } else {
                    if (mColorringAdapter != null) {
                        mColorringAdapter.setPlayIndex(-1);
                    }
                }
                break;
            case 2: // 我的收藏
                if (mMakeAdapter != null) {
                    mMakeAdapter.setPlayIndex(-1);
                }
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }
                break;
            case 3: // 本地音乐
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }
                break;
            case 4: // 彩铃
                if (mMakeAdapter != null) {
                    mMakeAdapter.setPlayIndex(-1);
                }
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mBliType != 0) {
                    if (mLocalAdapter != null) {
                        mLocalAdapter.setPlayIndex(mCurPlayIndex);
                    }
                } else {
                    if (mColorringAdapter != null) {
                        mColorringAdapter.setPlayIndex(mCurPlayIndex);
                    }
                }
                break;
            case 6: // 已下载
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(mCurPlayIndex);
                }
                break;

            default:
                if (mMakeAdapter != null) {
                    mMakeAdapter.setPlayIndex(-1);
                }
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }
                if (mBliType != 0) {
                    if (mLocalAdapter != null) {
                        mLocalAdapter.setPlayIndex(-1);
                    }
                } else {
                    if (mColorringAdapter != null) {
                        mColorringAdapter.setPlayIndex(-1);
                    }
                }
                break;
        }
    }

    /**
     * Starts a full local audio scan with the cancellable wait dialog id -1000, which onCancel
     * uses to stop the engine; the rescan button calls this directly, bypassing the cache that
     * doScan prefers.
     */
    private void startScan() {
        mLocalSearchEngine = new LocalAudioSearchEngine();
        mLocalSearchEngine.start(mContext, this, true);
        showWaitDialog(-1, true, -1000);
    }

    /**
     * 设铃声
     */
    private void startSetRingtone(File ringFile, String name, String path) {
        // 去掉后缀名作为铃声名称
        int nPos = name.lastIndexOf('.');
        // Worked example: "song.mp3" becomes "song"; a name starting with its only dot, such as
        // ".mp3", keeps its full text because nPos is 0.
        if (nPos > 0) {
            name = name.substring(0, nPos);
        }

        // Result codes as in doSetLocalRing: 1 success, 2 failure toast, anything else silent.
        int result = 2;
        int succResId = 0;
        int errorResId = 0;
        // Scenes 4, 5, 2 and 3 have their own setter; the final else covers the rest, including
        // scene 1 and scene 0.
        if (mBliType == 4) {
            result = RingSetter.setSecondaryPhoneRing(mContext, ringFile.getAbsolutePath(), name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()),
                    false);
            succResId = R.string.set_special_ringring_success;
            errorResId = R.string.set_ringring_failed;
            if (1 == result) {
                if (mSetLocalInfo != null) {
                    analyseSetEvent(mCurResType, mSetLocalInfo, "104");
                } else if (mSetLocalRing != null) {
                    analyseSetEvent(mSetLocalRing, "104");
                }
            }
        } else if (mBliType == 5) {
            result = RingSetter.setSecondarySmsRing(mContext, ringFile.getAbsolutePath(), name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()),
                    false);
            succResId = R.string.set_sms_success;
            errorResId = R.string.set_sms_failed;
            if (1 == result) {
                if (mSetLocalInfo != null) {
                    analyseSetEvent(mCurResType, mSetLocalInfo, "106");
                } else if (mSetLocalRing != null) {
                    analyseSetEvent(mSetLocalRing, "106");
                }
            }
        } else if (mBliType == 2) {
            result = RingSetter.setAlarmRing(mContext, ringFile.getAbsolutePath(), name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
            succResId = R.string.set_alarm_success;
            errorResId = R.string.set_alarm_failed;
            if (1 == result) {
                if (mSetLocalInfo != null) {
                    analyseSetEvent(mCurResType, mSetLocalInfo, "105");
                } else if (mSetLocalRing != null) {
                    analyseSetEvent(mSetLocalRing, "105");
                }
            }
        } else if (mBliType == 3) {
            result = RingSetter.setSmsRing(mContext, ringFile.getAbsolutePath(), name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()), false);
            succResId = R.string.set_sms_success;
            errorResId = R.string.set_sms_failed;
            if (1 == result) {
                if (mSetLocalInfo != null) {
                    analyseSetEvent(mCurResType, mSetLocalInfo, "106");
                } else if (mSetLocalRing != null) {
                    analyseSetEvent(mSetLocalRing, "106");
                }
            }
        } else {
            // A contact with no id is treated as no contact, so the phone-wide ringtone is
            // changed.
            if (mContactInfo == null || mContactInfo.getId() == null) {
                result = RingSetter.setPhoneRing(mContext, ringFile.getAbsolutePath(), name, AudioFileUtils.getDuration(ringFile.getAbsolutePath()),
                        false);
                if (1 == result) {
                    // After a phone-wide change the cached contact list is dropped; a contact
                    // change instead edits the cached entry in place through updateContactList.
                    ContactDataCache.getInstance().clear();
                }
            } else {
                result = RingSetter.setRingForContact(mContext, ringFile.getAbsolutePath(), name,
                        AudioFileUtils.getDuration(ringFile.getAbsolutePath()), mContactInfo.getId(), false);
                if (1 == result) {
                    updateContactList(ringFile.getAbsolutePath(), name);
                }
            }
            // When the screen was opened for a named contact, success finishes at once without the
            // toast and without analytics, and the method returns so the shared tail below is
            // skipped.
            if (mContactInfo != null && !TextUtil.isBlank(mContactInfo.mName)) {
                // 从通讯录跳转过来，成功则直接返回
                if (1 == result) {
                    onSetOK(ringFile.getAbsolutePath(), name);
                } else if (2 == result) {
                    toast(R.string.set_ringring_failed);
                    LogUtil.log("toast", "SelectRingViewEntity::11");
                }
                return;
            }
            // Analytics for call rings use code 104 and go through the base-class fields of the
            // network item being set.
            if (1 == result) {
                if (mSetLocalInfo != null) {
                    analyseSetEvent(mCurResType, mSetLocalInfo, "104");
                } else if (mSetLocalRing != null) {
                    analyseSetEvent(mSetLocalRing, "104");
                }
            }
            // Call scenes outside a named contact use the special-ring success text.
            succResId = R.string.set_special_ringring_success;
            errorResId = R.string.set_ringring_failed;
        }
        // Shared tail for all scenes except the named-contact case: toast plus finish on success,
        // error toast on failure.
        if (1 == result) {
            // 提示更换手机铃声
            Toast.makeText(MyApplication.getInstance(), succResId, Toast.LENGTH_LONG).show();
            // 设置成功后返回
            onSetOK(ringFile.getAbsolutePath(), name);
        } else if (2 == result) {
            toast(errorResId, "SelectRingViewEntity::11");
        }
    }

    /**
     * Stops and forgets the active downloader; calling it with none active does nothing.
     */
    private void stopDownload() {
        if (mWebDownload != null) {
            mWebDownload.stop();
            mWebDownload = null;
        }
    }

    /**
     * Writes the new ring into the cached contact list for the contact being edited, matching ids
     * without regard to case; entries without an id are skipped, and the list is stored back even
     * when nothing matched.
     */
    private void updateContactList(String ringPath, String ringName) {
        if (mContactInfo == null || mContactInfo.getId() == null) {
            return;
        }
        // The cache is assumed to hold an ArrayList; another List type would fail at this cast.
        @SuppressWarnings("unchecked")
        ArrayList<ContactInfo> list = (ArrayList<ContactInfo>) ContactDataCache.getInstance().getContactList();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ContactInfo info = list.get(i);
                if (info.getId() == null) {
                    continue;
                }
                // Every entry with a matching id is updated, so duplicate entries for one contact
                // stay in step.
                if (info.getId().equalsIgnoreCase(mContactInfo.getId())) {
                    info.mRingName = ringName;
                    info.mRingPath = ringPath;
                }
            }
            // Writes the list back so the cache holds the edited entries.
            ContactDataCache.getInstance().setContactList(list);
        }
    }

    /**
     * Handles works-list replies: a null result goes to onHttpRequestError with errorId -1, and
     * everything else is handled on the UI handler, where the refresh indicator, timer, request
     * handle and wait dialog are cleared before the result is read.
     */
    private HttpRequestListener mMakeHttpListener = new HttpRequestListener() {

        @Override
        public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
            if (result == null) {
                onHttpRequestError(-1, requestTypeId, null);
            } else {
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        mMakeListView.onRefreshComplete();
                        stopTimer(requestTypeId);
                        cancelMake();
                        dismissWaitDialog();
                        if (result.requestSuccess()) {

                            // ID_MAKE_REFRESH replaces the whole list and 131 appends a page; any
                            // other id is ignored after the cleanup above.
                            switch (requestTypeId) {
                                case ID_MAKE_REFRESH: // 刷新作品列表
                                    // Playback is stopped before the list is replaced because the
                                    // playing row index refers to positions in the old list.
                                    stopPlayer();
                                    mMakeResult = (QueryUserActivityResult) result;
                                    if (!mMakeResult.hasMore()) {
                                        mMakeListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        mMakeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    }
                                    if (mMakeAdapter != null) {
                                        mMakeAdapter.replaceInfo(mMakeResult.getDymList());
                                    } else {
                                        mMakeAdapter = new SelectMusicAdapter(mContext, mMakeResult.getDymList(), SelectRingViewEntity.this,
                                                1, mBliType, mMakeListView.getRefreshableView());
                                        mMakeAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                        mMakeListView.setAdapter(mMakeAdapter);
                                    }

                                    showMake();
                                    break;

                                // Next-page reply: merged into the existing result, or taken as
                                // the result if none exists yet; the adapter then gets the merged
                                // list.
                                case 131: // 获取多页列表
                                    if (mMakeResult == null) {
                                        mMakeResult = (QueryUserActivityResult) result;
                                    } else {
                                        mMakeResult.mergeInfo((QueryUserActivityResult) result);
                                    }
                                    if (!mMakeResult.hasMore()) {
                                        mMakeListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        mMakeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    }

                                    if (mMakeAdapter != null) {
                                        mMakeAdapter.replaceInfo(mMakeResult.getDymList());
                                    } else {
                                        mMakeAdapter = new SelectMusicAdapter(mContext, mMakeResult.getDymList(), SelectRingViewEntity.this,
                                                1, mBliType, mMakeListView.getRefreshableView());
                                        mMakeAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                        mMakeListView.setAdapter(mMakeAdapter);
                                    }
                                    showMake();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A failed refresh still re-runs showMake, which shows the empty state
                            // when there is no data, and then toasts the server's description.
                            if (requestTypeId == ID_MAKE_REFRESH) {
                                showMake();
                            }
                            // 返回值出错
                            toast(result.getReturnDesc());
                        }
                    }
                });
            }
        }

        // On failure, existing rows stay and a retry-later toast is shown; with no rows the retry
        // view replaces the list.
        @Override
        public void onHttpRequestError(int errorId, final int requestTypeId, String error) {
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    stopTimer(requestTypeId);
                    cancelMake();
                    dismissWaitDialog();
                    // 已有数据时提示，否则显示空视图
                    if (mMakeResult != null && mMakeResult.getDymList().size() > 0) {
                        toast(R.string.network_exception_retry_later, "SelectRingViewEntity::1");
                    } else {
                        setEmptyViewVisilivbity(true, 1);
                    }
                    // Ended last here, while the success path ends the refresh first; either way
                    // the pull indicator does not stay stuck.
                    mMakeListView.onRefreshComplete();
                }
            });
        }

    };

    /**
     * like页列表刷新/再次请求的listener
     */
    private HttpRequestListener mLikeHttpListener = new HttpRequestListener() {

        // Like-list counterpart of mMakeHttpListener, using ID_LIKE_REFRESH for replace and 132
        // for append.
        @Override
        public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
            if (result == null) {
                onHttpRequestError(-1, requestTypeId, null);
            } else {
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Cleanup runs before the success check, so a failed reply also ends the
                        // refresh, timer, handle and dialog.
                        mLikeListView.onRefreshComplete();
                        stopTimer(requestTypeId);
                        cancelLike();
                        dismissWaitDialog();
                        if (result.requestSuccess()) {

                            switch (requestTypeId) {
                                // Replacing stops playback for the same reason as the works list.
                                case ID_LIKE_REFRESH: // 刷新喜欢列表
                                    stopPlayer();
                                    mLikeResult = (QueryUserActivityResult) result;
                                    if (!mLikeResult.hasMore()) {
                                        mLikeListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        mLikeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    }

                                    // Filters after replacing, since server pages are unfiltered;
                                    // in scenes other than 0 this does nothing.
                                    filterColorring2(mLikeResult);

                                    if (mLikeAdapter != null) {
                                        mLikeAdapter.replaceInfo(mLikeResult.getDymList());
                                    } else {
                                        mLikeAdapter = new SelectMusicAdapter(mContext, mLikeResult.getDymList(), SelectRingViewEntity.this,
                                                2, mBliType, mLikeListView.getRefreshableView());
                                        mLikeAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                        mLikeListView.setAdapter(mLikeAdapter);
                                    }
                                    showLike();
                                    break;

                                // Filtering runs over the whole merged list each time, which costs
                                // a pass over rows already checked but keeps the list consistent.
                                case 132: // 获取多页列表
                                    if (mLikeResult == null) {
                                        mLikeResult = (QueryUserActivityResult) result;
                                    } else {
                                        mLikeResult.mergeInfo((QueryUserActivityResult) result);
                                    }
                                    if (!mLikeResult.hasMore()) {
                                        mLikeListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        mLikeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    }

                                    filterColorring2(mLikeResult);
                                    if (mLikeAdapter != null) {
                                        mLikeAdapter.replaceInfo(mLikeResult.getDymList());
                                    } else {
                                        mLikeAdapter = new SelectMusicAdapter(mContext, mLikeResult.getDymList(), SelectRingViewEntity.this,
                                                2, mBliType, mLikeListView.getRefreshableView());
                                        mLikeAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                        mLikeListView.setAdapter(mLikeAdapter);
                                    }
                                    showLike();
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // Only a failed refresh re-runs showLike; a failed next page keeps the
                            // current view and just toasts.
                            if (requestTypeId == ID_LIKE_REFRESH) {
                                showLike();
                            }
                            // 返回值出错
                            toast(result.getReturnDesc());
                        }
                    }
                });
            }
        }

        // Same fallback as the works listener: toast when rows exist, retry view otherwise.
        @Override
        public void onHttpRequestError(int errorId, final int requestTypeId, String error) {
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    // The refresh is ended first here, unlike the works error path, which ends it
                    // last.
                    mLikeListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelLike();
                    dismissWaitDialog();

                    // 已有数据时提示，否则显示空视图
                    if (mLikeResult != null && mLikeResult.getDymList().size() > 0) {
                        toast(R.string.network_exception_retry_later, "SelectRingViewEntity::2");
                    } else {
                        setEmptyViewVisilivbity(true, 2);
                    }

                }
            });
        }
    };

    /**
     * 推荐页列表刷新/再次请求的listener
     */
    private HttpRequestListener mDownloadHttpListener = new HttpRequestListener() {

        // Recommendation replies: success with the request's own id is passed to
        // onReqRecommendSucess, while ID_DOWNLOAD_REFRESH only stops playback and does not touch
        // the list.
        @Override
        public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
            if (result == null) {
                onHttpRequestError(-1, requestTypeId, null);
            } else {
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListView.onRefreshComplete();
                        stopTimer(requestTypeId);
                        cancelDownload();
                        dismissWaitDialog();
                        // Any failure runs showDownload, which shows the empty message when there
                        // are no rows, and toasts the server's description.
                        if (result.requestSuccess()) {
                            switch (requestTypeId) {
                                case ID_DOWNLOAD_REFRESH:
                                    stopPlayer();
                                    break;
                                // The first page and later pages share this id, since
                                // queryRecommedRes never tags the first page; onReqRecommendSucess
                                // tells them apart by whether a result already exists.
                                case 120:
                                    onReqRecommendSucess(result);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // 返回值出错
                            showDownload();
                            toast(result.getReturnDesc());
                        }
                    }
                });
            }
        }

        // Same fallback as the other listeners: toast when rows exist, retry view for the
        // recommended page otherwise.
        @Override
        public void onHttpRequestError(int errorId, final int requestTypeId, String error) {
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    mDownloadListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelDownload();
                    dismissWaitDialog();
                    if (mRecommendResult != null && mRecommendResult.getRingResList().size() > 0) {
                        toast(R.string.network_exception_retry_later, "SelectRingViewEntity::0");
                    } else {
                        setEmptyViewVisilivbity(true, 0);
                    }
                }
            });
        }
    };

    /**
     * 彩铃页列表刷新/再次请求的listener
     */
    private HttpRequestListener mColorringHttpListener = new HttpRequestListener() {

        // Colour-ring replies: ID_COLORRING_REFRESH replaces, 137 appends, and filterColorring
        // runs on the result either way.
        @Override
        public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
            if (result == null) {
                onHttpRequestError(-1, requestTypeId, null);
            } else {
                mUIHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        mColorringListView.onRefreshComplete();
                        stopTimer(requestTypeId);
                        cancelColorring();
                        dismissWaitDialog();
                        if (result.requestSuccess()) {

                            // Colour-ring lists are refiltered after each reply because each page
                            // arrives unfiltered.
                            switch (requestTypeId) {
                                case ID_COLORRING_REFRESH: // 刷新彩铃列表
                                    stopPlayer();
                                    mColorringResult = (QueryUserActivityResult) result;
                                    if (!mColorringResult.hasMore()) {
                                        mColorringListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        mColorringListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    }

                                    // Filtered after the paging mode is set, so the mode still
                                    // reflects the server's unfiltered page.
                                    filterColorring(mColorringResult);

                                    if (mColorringAdapter != null) {
                                        mColorringAdapter.replaceInfo(mColorringResult.getDymList());
                                    } else {
                                        mColorringAdapter = new SelectMusicAdapter(mContext, mColorringResult.getDymList(), SelectRingViewEntity.this,
                                                4, mBliType, mColorringListView.getRefreshableView());
                                        mColorringAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                        mColorringListView.setAdapter(mColorringAdapter);
                                    }
                                    showColorring();
                                    break;
                                case 137: // 获取多页列表
                                    if (mColorringResult == null) {
                                        mColorringResult = (QueryUserActivityResult) result;
                                    } else {
                                        mColorringResult.mergeInfo((QueryUserActivityResult) result);
                                    }
                                    if (!mColorringResult.hasMore()) {
                                        mColorringListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        mColorringListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    }

                                    filterColorring(mColorringResult);
                                    if (mColorringAdapter != null) {
                                        mColorringAdapter.replaceInfo(mColorringResult.getDymList());
                                    } else {
                                        mColorringAdapter = new SelectMusicAdapter(mContext, mColorringResult.getDymList(), SelectRingViewEntity.this,
                                                4, mBliType, mColorringListView.getRefreshableView());
                                        mColorringAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                        mColorringListView.setAdapter(mColorringAdapter);
                                    }
                                    showColorring();
                                    break;
                                default:
                                    break;
                            }
                        } else if (requestTypeId == ID_COLORRING_REFRESH) {
                            // A failed refresh only re-runs showColorring with no toast; failed
                            // next pages toast the server's description.
                            showColorring();
                        } else {
                            // 返回值出错
                            toast(result.getReturnDesc());
                        }
                    }
                });
            }
        }

        // Every colour-ring transport error shows the timeout toast, with no retry view for this
        // list.
        @Override
        public void onHttpRequestError(int errorId, final int requestTypeId, String error) {
            mUIHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    mColorringListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelColorring();
                    dismissWaitDialog();

                    toast(R.string.network_timeout, "SelectRingViewEntity::4");
                }
            });
        }
    };

    /**
     * List type of the row now playing, using the codes of startPlayStartStatues; -1 means nothing
     * is playing.
     */
    private int mPlayType = -1;

    /**
     * When true, onResume re-requests the works list once, and only while the works list is empty
     * and page 1 is shown.
     */
    boolean mNeedReqMake = false;

    /**
     * List type of the last row passed to onSetItem; analytics after an asynchronous set or
     * download use it to label the source.
     */
    private int mCurResType = -1;

    /**
     * 显示加载loading 布局
     */
    protected final void addLoadingLayout3() {
        // Shows the like-page footer only when initLoadingLayout3 has created it.
        if (mGetMoreView3 != null) {
            mGetMoreView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载loading 布局
     */
    protected final void addLoadingLayout4() {
        if (mGetMoreView4 != null) {
            mGetMoreView4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes straight to the base class; setLocal is forwarded unchanged.
     */
    @Override
    protected void createDownloadHelper(boolean setLocal) {
        super.createDownloadHelper(setLocal);
    }

    /**
     * Builds the playable item for a PlayItemHelper: a ring item for type 0, a
     * work/favourite/colour-ring item for 1, 2 and 4, and a local file for the rest; mPlayType
     * changes only when an item was built.
     */
    @Override
    protected PlayableItem createPlayableItem(Object playObj, String cacheFileName) {
        PlayableItem playItem = null;
        PlayItemHelper helper = (PlayItemHelper) playObj;
        // The cast assumes playObj is a PlayItemHelper, which holds for calls that start from
        // onPlayItem.
        switch (helper.mResType) {
            case 0:
                // 可播放
                RingResItem ringItem = helper.mRingResItem;
                if (ringItem != null) {
                    playItem = createPlayableItemByRingItem(ringItem, cacheFileName);
                    mPlayType = helper.mResType;
                }
                break;
            case 1:
            case 2:
            case 4:
                // 可播放
                FriendsDymInfo dymInfo = helper.mDymInfo;
                if (dymInfo != null) {
                    playItem = createPlayableItemByDym(dymInfo, cacheFileName);
                    mPlayType = helper.mResType;
                }
                break;
            // Types 3 and 6 both reach here; a helper without a path returns null, which
            // isTheSamePlayableItem treats as a different item.
            default:
                // 本地文件
                AudioInfo audioInfo = helper.mAudioInfo;
                if ((audioInfo != null) && (audioInfo.mPath != null)) {
                    playItem = new LocalPlayableItem(audioInfo.mPath);
                    mPlayType = helper.mResType;
                }
                break;
        }
        return playItem;
    }

    /**
     * Builds the whole screen from one list layout per network page and one local-list layout per
     * device page, wires listeners, creates adapters for lists passed to the constructor, and
     * starts the first recommendation request.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View createView() {
        // Read before the pager pages are assembled, because it decides whether the like page is
        // added and so the meaning of every later position.
        mHasLike = AppConfig.getInstance(mContext).isDownloadEnabled();
        // Inflated with a null parent so the pager adapter can add the page views itself; the lint
        // warning for this is suppressed above.
        View root = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_ring_layout, null);

        mAdView = (ViewGroup) root.findViewById(R.id.ad_layout);

        mLocalDownloadLayout = root.findViewById(R.id.local_download_layout);
        mLocalDownloadTv = (TextView) root.findViewById(R.id.local_download_list_tv);
        mLocalDownloadIV = root.findViewById(R.id.local_download_list_iv);

        mDownloadLayout = root.findViewById(R.id.download_layout);
        mDownloadTv = (TextView) root.findViewById(R.id.download_list_tv);
        mDownloadIV = root.findViewById(R.id.download_list_iv);

        mLikeLayout = root.findViewById(R.id.like_layout);
        mLikeTv = (TextView) root.findViewById(R.id.like_list_tv);
        mLikeIV = root.findViewById(R.id.like_list_iv);

        mLocalLayout = root.findViewById(R.id.local_layout);
        mLocalTv = (TextView) root.findViewById(R.id.local_list_tv);
        mLocalIV = root.findViewById(R.id.local_list_iv);

        mColorringLayout = root.findViewById(R.id.colorring_layout);
        mColorringTv = (TextView) root.findViewById(R.id.colorring_list_tv);
        mColorringIV = root.findViewById(R.id.colorring_list_iv);

        mViewPager = (ViewPager) root.findViewById(R.id.list_pager);

        // 作品ListView
        View makeRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_ring_list, null);
        mMakeListView = (PullToRefreshListView) makeRoot.findViewById(R.id.ring_list);
        // Each list passes a different flag to loadAD so each one has its own ad key.
        loadAD(0, 0, mMakeListView);

        mMakeVS = (ViewStub) makeRoot.findViewById(R.id.view_stub);
        mMakeEmptyLayout = makeRoot.findViewById(R.id.empty_layout);
        mMakeEmptyTV = (TextView) makeRoot.findViewById(R.id.empty_tip_text);
        mMakeCreateTV = (TextView) makeRoot.findViewById(R.id.create_work_textview);

        // 推荐列表
        View downloadRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_ring_list, null);
        mDownloadListView = (PullToRefreshListView) downloadRoot.findViewById(R.id.ring_list);
        loadAD(0, 1, mDownloadListView);

        mDownloadVS = (ViewStub) downloadRoot.findViewById(R.id.view_stub);
        mDownloadEmptylayout = downloadRoot.findViewById(R.id.empty_layout);
        mDownloadEmptyTV = (TextView) downloadRoot.findViewById(R.id.empty_tip_text);
        mDownloadCreateTV = (TextView) downloadRoot.findViewById(R.id.create_work_textview);

        // 喜欢列表
        View likeRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_ring_list, null);
        mLikeListView = (PullToRefreshListView) likeRoot.findViewById(R.id.ring_list);
        loadAD(0, 2, mLikeListView);

        mLikeVS = (ViewStub) likeRoot.findViewById(R.id.view_stub);
        mLikeEmptylaout = likeRoot.findViewById(R.id.empty_layout);
        mLikeEmptyTV = (TextView) likeRoot.findViewById(R.id.empty_tip_text);
        mLikeCreateTV = (TextView) likeRoot.findViewById(R.id.create_work_textview);

        // 已下载列表
        View ldownloadRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_localring_list, null);
        mLocalDownloadListView = (ListView) ldownloadRoot.findViewById(R.id.ring_list);
        mRescanDownloadBtn = ldownloadRoot.findViewById(R.id.restart_scan);
      

        // 本地列表
        View localRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_localring_list, null);
        mLocalListView = (ListView) localRoot.findViewById(R.id.ring_list);
        mRescanBtn = localRoot.findViewById(R.id.restart_scan);
        // The rescan listener of the downloaded page is registered here; that of the local page is
        // registered further down with the other listeners.
        mRescanDownloadBtn.setOnClickListener(this);
       
        // 彩铃列表
        View colorringRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_and_set_ring_list, null);
        mColorringListView = (PullToRefreshListView) colorringRoot.findViewById(R.id.ring_list);
        loadAD(0, 4, mColorringListView);
        
        mColorRingEmptylaout = colorringRoot.findViewById(R.id.empty_layout);
        mColorringEmptyTV = (TextView) colorringRoot.findViewById(R.id.empty_tip_text);
        mColorRingCreateTV = (TextView) colorringRoot.findViewById(R.id.create_work_textview);

        // 添加列表
        List<View> viewList = new ArrayList<View>();

        // Pager order: recommended first, then likes when mHasLike, then downloaded and local
        // outside scene 0. Example: scene 2 without likes gives positions 0 recommended, 1
        // downloaded, 2 local.
        viewList.add(downloadRoot);
        // The like tab is hidden when its page is left out, so tab clicks cannot target a missing
        // page.
        if (mHasLike) {
            viewList.add(likeRoot);
            mLikeLayout.setVisibility(View.VISIBLE);

        } else {
            mLikeLayout.setVisibility(View.GONE);
        }
        // Scene 0 gets no device pages, since local files cannot be set as colour rings.
        if (mBliType != 0) {
            viewList.add(ldownloadRoot);

            viewList.add(localRoot);

        }
        // This object listens for page changes so data loads when a page is selected.
        mViewPager.setAdapter(new MyPagerAdapter(viewList));
        mViewPager.setOnPageChangeListener(this);

        // 设置监听
        mLocalDownloadLayout.setOnClickListener(this);
        mLocalDownloadTv.setOnClickListener(this);

        mDownloadLayout.setOnClickListener(this);
        mDownloadTv.setOnClickListener(this);

        mLikeLayout.setOnClickListener(this);
        mLikeTv.setOnClickListener(this);

        mLocalLayout.setOnClickListener(this);
        mLocalTv.setOnClickListener(this);

        mColorringLayout.setOnClickListener(this);
        mColorringTv.setOnClickListener(this);

        mRescanBtn.setOnClickListener(this);

        mMakeListView.setOnRefreshListener(this);

        mDownloadListView.setOnRefreshListener(this);

        mLikeListView.setOnRefreshListener(this);

        mColorringListView.setOnRefreshListener(this);

        // 初始化已有数据
        if (mMakeResult != null) {
            // Adapters for constructor-supplied lists are built before any request; play and set
            // positions index into these result lists directly.
            mMakeAdapter = new SelectMusicAdapter(mContext, mMakeResult.getDymList(), this, 1, mBliType,
                    mMakeListView.getRefreshableView());
            mMakeListView.setAdapter(mMakeAdapter);
        }

        // The recommendation result is normally null here, since only works, likes and colour
        // rings come from the constructor; the first reply then builds the adapter.
        if (mRecommendResult != null) {
            mRecommendAdapter = new RingItemAdapter2(mContext, mRecommendResult.getRingResList(), this, 0, mBliType,
                    mDownloadListView.getRefreshableView());
            mDownloadListView.setAdapter(mRecommendAdapter);
        }

        if (mLikeResult != null) {
            mLikeAdapter = new SelectMusicAdapter(mContext, mLikeResult.getDymList(), this, 2, mBliType,
                    mLikeListView.getRefreshableView());
            mLikeListView.setAdapter(mLikeAdapter);
        }

        if (mColorringResult != null) {
            mColorringAdapter = new SelectMusicAdapter(mContext, mColorringResult.getDymList(), this, 4, mBliType,
                    mColorringListView.getRefreshableView());
            mColorringListView.setAdapter(mColorringAdapter);
        }

        // 初始化状态
        mSelPageIndex = 0;
        // Page 0 is the recommended tab, so the highlight matches the pager before any page event
        // fires.
        setTabState(mSelPageIndex);
        // Loads the first recommendation page with a blocking, cancellable dialog.
        requestDownload(true, true);

        // 设置布局显示状态
        if (mBliType == 0) {
            // Tabs shown follow the pages added above; the colour-ring tab is hidden in both
            // branches.
            mLocalLayout.setVisibility(View.GONE);
            mLocalDownloadLayout.setVisibility(View.GONE);
           
            mColorringLayout.setVisibility(View.GONE);
        } else {
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalDownloadLayout.setVisibility(View.VISIBLE);
          
            mColorringLayout.setVisibility(View.GONE);
        }
        // Selects the recommended page, which is position 0 in every page layout.
        mViewPager.setCurrentItem(0);
        return root;
    }

    /**
     * Cache key for the player: a local file's own path, or a name derived by the base class for
     * network items; anything else gives null.
     */
    @Override
    protected String formatAudioCacheFileName(Object playObj) {
        // Checks are ordered audio, then work/favourite, then ring item, matching whichever field
        // onPlayItem filled.
        if (playObj instanceof PlayItemHelper) {
            if (((PlayItemHelper) playObj).mAudioInfo != null) {
                return ((PlayItemHelper) playObj).mAudioInfo.mPath;
            } else if (((PlayItemHelper) playObj).mDymInfo != null) {
                return formatPlayCacheFileByDym(((PlayItemHelper) playObj).mDymInfo);
            } else if (((PlayItemHelper) playObj).mRingResItem != null) {
                return formatPlayCacheFileByRingItem(((PlayItemHelper) playObj).mRingResItem);
            }
        }
        return null;
    }

    @Override
    public String getMenuTip() {
        return null;
    }

    /**
     * Title by scene: call and SMS scenes name slot one when the device has two SIMs, scenes 4 and
     * 5 always name slot two, and a contact call ringtone gets a neutral prompt; an unknown scene
     * gives null.
     */
    @Override
    public CharSequence getTitle() {
        String title = null;
        switch (mBliType) {
            case 1:
                if (mContactInfo == null) {
                    // The dual-SIM check is made only for the phone-wide call ringtone, not for a
                    // contact.
                    if (SimSlotChecker.isDualSim(mContext)) {
                        title = mContext.getString(R.string.set_slot_one_ringtone);
                    } else
                        title = "设置" + mContext.getString(R.string.mine_tab_phone_ring);
                } else {
                    title = "请选择铃声";
                }
                break;
            case 3:
                if (SimSlotChecker.isDualSim(mContext)) {
                    title = mContext.getString(R.string.set_slot_one_sms);
                } else
                    title = "设置" + mContext.getString(R.string.mine_tab_sms_ring);
                break;
            case 4:
                title = mContext.getString(R.string.set_slot_two_ringtone);
                break;
            case 5:
                title = mContext.getString(R.string.set_slot_two_sms);
                break;
            case 2:
                title = "设置" + mContext.getString(R.string.mine_tab_alarm_ring);
                break;
            case 0:
                title = "设置彩铃";
                break;
        }
        return title;
    }

    /**
     * The base class handles its messages first; this class then answers its scan and
     * refresh-complete codes and ignores the rest.
     */
    @Override
    protected void handleOtherUIMessage(Message msg) {
        // Called first so base-class messages still work whatever this switch does with the same
        // code.
        super.handleOtherUIMessage(msg);
        switch (msg.what) {
            case SCAN_LOCAL_RING:
                doScan();
                break;
            case SCAN_DOWNLOAD_RING:
                doScanDownload();
                break;
            case MAKE_COMPLETE:
                mMakeListView.onRefreshComplete();
                break;
            case LIKE_COMPLETE:
                mLikeListView.onRefreshComplete();
                break;
            case REC_COMPLETE:
                mDownloadListView.onRefreshComplete();
                break;
            case CR_COMPLETE:
                mColorringListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化加载更多布局
     */
    protected final void initLoadingLayout3(ListView lv, ScrollLoadListener.AppItemClickListener listener) {
        // Inflated with a null parent because the footer is attached by addFooterView below; it
        // starts hidden.
        mGetMoreView3 = LayoutInflater.from(mContext).inflate(R.layout.getmore_progressbar, null);
        mGetMoreView3.setVisibility(View.GONE);
        // The footer belongs to lv; add/removeLoadingLayout3 only toggle it.
        lv.addFooterView(mGetMoreView3);
        // Replaces any scroll listener lv had, so scroll-based loading goes through
        // ScrollLoadListener.
        lv.setOnScrollListener(new ScrollLoadListener(listener));
    }

    /**
     * 初始化加载更多布局
     */
    protected final void initLoadingLayout4(ListView lv, ScrollLoadListener.AppItemClickListener listener) {
        // Same setup as initLoadingLayout3, for the colour-ring footer.
        mGetMoreView4 = LayoutInflater.from(mContext).inflate(R.layout.getmore_progressbar, null);
        mGetMoreView4.setVisibility(View.GONE);
        lv.addFooterView(mGetMoreView4);
        lv.setOnScrollListener(new ScrollLoadListener(listener));
    }

    /**
     * Decides whether the base class should treat a tap as the same target as what is playing,
     * which means it stops playback instead of starting a new item.
     */
    @Override
    protected boolean isTheSamePlayableItem(PlayableItem curItem, PlayableItem targItem, int targType, int targInx) {
        boolean ret = true;
        // No target item always counts as different.
        if (targItem == null) {
            ret = false;
        } else if (mPlayType == 3 || mPlayType == 6) {
            if ((curItem != targItem) || (targInx != mCurPlayIndex) || !isCurIndex(mPlayType)) {
                ret = false;
            }
        } else if ((curItem != targItem) || (targInx != mCurPlayIndex) || !isCurIndex(targType)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Redraws the works and like lists after a colour-ring setting changes, and refilters the
     * recommended list before redrawing it since settability may have changed.
     */
    @Override
    public void notifySetColorRingAdapter() {
        if (mMakeAdapter != null)
            mMakeAdapter.notifyDataSetChanged();
        if (mLikeAdapter != null)
            mLikeAdapter.notifyDataSetChanged();
        // The recommended list is refiltered only when it has rows; filterColorring3 also checks
        // the scene and config.
        if (mRecommendAdapter != null && mRecommendResult != null && !mRecommendResult.isEmpty()) {
            filterColorring3(mRecommendResult);
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ad closed: hide the container and mark no ad shown; status -1 is the same value the field
     * starts with.
     */
    @Override
    public void onADClose() {
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }

    /**
     * Status 3 marks a failed load; the error code and message are not used.
     */
    @Override
    public void onADLoadFailed(int arg0, String arg1) {
        loadHomeADStatus = 3;
    }

    /**
     * Status 2 marks a loaded ad, which is shown at once.
     */
    @Override
    public void onADLoadSuccess(View adView) {
        mAdView.setVisibility(View.VISIBLE);
        isShowHomeAD = true;
        loadHomeADStatus = 2;
    }

    /**
     * After the base handling, routes a cancelled wait dialog by its request id to stop the
     * matching request or scan, so a late reply or scan result does not arrive for a dialog the
     * user dismissed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The cast assumes every cancellable dialog here is a LoadingDialog, which showWaitDialog
        // provides.
        int workId = ((LoadingDialog) dialog).getRequestTypeId();

        switch (workId) {

            // Dialog of the downloaded-ring scan; the scanner is cancelled and dropped so
            // doScanDownload builds a new one next time.
            case DLGID_SCAN_LOCALDOWNLOAD:
                if (mThread != null) {
                    mThread.cancelScan();
                    mThread = null;
                }
                break;
            // Works requests use ID_MAKE_REFRESH for the first page and 131 for later pages; both
            // cancel the same handle.
            case ID_MAKE_REFRESH:
            case 131:
                // 作品
                cancelMake();
                break;
            // 147 and ID_DOWNLOAD_REFRESH cancel the recommendation request.
            case 147:
            case ID_DOWNLOAD_REFRESH:
                cancelDownload();
                break;
            case 132:
            case ID_LIKE_REFRESH:
                // 喜欢
                cancelLike();
                break;
            case 137:
            case ID_COLORRING_REFRESH:
                // 彩铃
                cancelColorring();
                break;

            // Id of the local-scan dialog from startScan.
            case -1000:
                if (mLocalSearchEngine != null) {
                    mLocalSearchEngine.cancel();
                    mLocalSearchEngine = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tab clicks only move the pager, and onPageSelected does the loading; later identity checks
     * handle login buttons, rescans and retry views.
     */
    @Override
    public void onClick(View v) {
        // Tab positions depend on mHasLike. Example: without likes the local tab selects position
        // 2, with likes 3.
        switch (v.getId()) {

            case R.id.download_layout:
            case R.id.download_list_tv:
                mViewPager.setCurrentItem(0);
                break;

            case R.id.like_layout:
            case R.id.like_list_tv:
                mViewPager.setCurrentItem(1);
                break;
            // The downloaded page sits at position 2 with the like page and 1 without it.
            case R.id.local_download_layout:
            case R.id.local_download_list_tv:
                if (mHasLike) {
                    mViewPager.setCurrentItem(2);
                }
                else {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.local_layout:
            case R.id.local_list_tv:
                if (mHasLike) {
                    mViewPager.setCurrentItem(3);
                }
                else {
                    mViewPager.setCurrentItem(2);
                }
                break;
            case R.id.colorring_layout:
            case R.id.colorring_list_tv:
                if (mHasLike) {
                    mViewPager.setCurrentItem(3);
                }
                else {
                    mViewPager.setCurrentItem(2);
                }
                break;
            default:
                break;
        }
        // Login buttons pass a caller code (20 works, 21 likes, 22 recommended) that
        // onPhoneLoginSuccess uses to repeat the right request; a logged-in user's click does
        // nothing here.
        if (v == mMakeCreateTV) {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if ((configInfo == null) || configInfo.isNotLogin()) {
                loginWithCaller(20, "请登录");
            }
        } else if (v == mMakeEmptyTV) {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if ((configInfo == null) || configInfo.isNotLogin()) {
                loginWithCaller(20, "请登录");
            }
        } else if (v == mLikeEmptyTV) {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if ((configInfo == null) || configInfo.isNotLogin()) {
                loginWithCaller(21, "请登录");
            }
        } else if (v == mLikeCreateTV) {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if ((configInfo == null) || configInfo.isNotLogin()) {
                loginWithCaller(21, "请登录");
            }
        } else if (v == mDownloadCreateTV) {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if ((configInfo == null) || configInfo.isNotLogin()) {
                loginWithCaller(22, "请登录");
            }
        } else if (v == mDownloadEmptyTV) {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if ((configInfo == null) || configInfo.isNotLogin()) {
                loginWithCaller(22, "请登录");
            }
        } else if (v == mRescanBtn) {
            // Rescan ignores the cache and runs a full scan with its own cancellable dialog.
            startScan();
        }else if (v == mRescanDownloadBtn) {
            doScanDownload();
        } else if (v == mMakeEmptyView) {
            // Retry views hide themselves and request the first page again with a blocking dialog.
            setEmptyViewVisilivbity(false, 1);
            requestMake(true, true);
        } else if (v == mDownloadEmptyView) {
            setEmptyViewVisilivbity(false, 0);
            requestDownload(true, true);
        } else if (v == mLikeEmptyView) {
            setEmptyViewVisilivbity(false, 2);
            requestLike(true, true);
        }
    }

    /**
     * Toggles the download of the row being set: a running download (state 1) is marked cancelled
     * and stopped, any other state restarts it; with no active adapter nothing happens.
     */
    @Override
    public void onClickDownloadCtl(final int position, int type) {
        if (mDownLoadingAdapter != null) {
            // State 1 means downloading, as set by onDownloadStarted.
            if (mDownLoadingAdapter.getDownloadState() == 1) {
                // 取消下载
                mDownLoadingAdapter.setDownloadState(2);
                // The cancelled state 2 also makes onProgress ignore any late progress callback.
                stopDownload();

            } else {
                // start download
                mDownLoadingAdapter.setDownloadState(1);

                startDownload();
            }
        }
    }

    /**
     * A row click means play or stop the row.
     */
    @Override
    public void onClickItem(int position, int type) {
        onPlayItem(position, type);
    }

    /**
     * Finishes the screen after the base handling of the set-success dialog's OK button.
     */
    @Override
    protected void onClickSetOkBtn() {
        super.onClickSetOkBtn();
        mActivity.finish(); // 结束掉该页面
    }

    /**
     * Releases the player after the base teardown, so no preview keeps playing once the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerService player = getPlayer();
        if (player != null) {
            player.releasePlayer();
        }
    }

    /**
     * Called when a download ends; it returns early without an active adapter, item or activity,
     * and otherwise sets the downloaded file on the UI thread.
     */
    @Override
    public void onDownloadCompleted() {
        // Without an active adapter no ring is set even if the file arrived, for example after a
        // page switch called stopDownload and the adapter was replaced.
        if ((mDownLoadingAdapter == null) || (mMusicItem == null) || (mActivity == null)) {
            return;
        }

        // Runs on the UI thread because it changes adapter state, shows toasts and may finish the
        // activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.setDownloadState(0); // 下载状态设置为空白状态
                    mDownLoadingAdapter.setDownLoadingIndex(-1);
                }
                String name = mMusicItem.getFileName(); // 获取文件名

                // The path is the ring directory joined with the name given to the downloader,
                // matching the file startDownload asked for.
                String filePath = PathManager.getInstance().getRingDir() + name; // 获取下载文件路径
                File file = new File(filePath);
                // If the file is missing, only a log line is written and the row has already been
                // reset to idle.
                if (file.exists()) {
                    startSetRingtone(file, name, filePath); // 设置铃声
                } else {
                    // 应该不会到这里
                    LogUtil.log("ringdev", "不应该到这里，这是一个BUG");
                }
            }
        });

    }

    /**
     * The base class hands over the ring URL; a blank URL gives a failure toast, otherwise storage
     * space is checked and the download starts.
     */
    @Override
    public void onDownloadRingring(final String url) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The URL is checked here, but startDownload reads its URL again from
                // mSetLocalInfo or mSetLocalRing.
                if ((url == null) || "".equals(url.trim())) {
                    toast("设置失败，请稍后再试");
                } else {
                    // Without enough storage nothing starts; any message for that case comes from
                    // the storage check itself.
                    if (StorageUtils.checkStorageSpace(mContext)) {
                        // The recommended adapter is redrawn so its row can show the new download
                        // state.
                        startDownload();
                        if (mRecommendAdapter != null) {
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets progress to zero and marks the row as downloading on the UI thread.
     */
    @Override
    public void onDownloadStarted(WebMusicItem item) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.updateDownloadProgress(0, 0);
                    mDownLoadingAdapter.setDownloadState(1);
                }
            }
        });
    }

    /**
     * Download failure: the row is reset to idle with no progress, and the toast distinguishes a
     * connection error from no network.
     */
    @Override
    public void onError(final boolean isConnection) {
        // Checked before posting and again inside, since the adapter field can change before the
        // posted code runs.
        if (mDownLoadingAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.updateDownloadProgress(0, 0);
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    LogUtil.log("XXXXX", "onError设置为DOWNLOAD_SELECT");
                    // A true isConnection means the network was reachable but the request failed,
                    // shown as busy; false means no network.
                    if (isConnection) {
                        // 网络连接错误
                        toast(R.string.system_busy, "SearchResultViewEntity::4");
                    } else {
                        // 网络不可用
                        toast(R.string.network_disable_please_check_it, "SearchResultViewEntity::7");
                    }
                }
            });
        }
    }

    /**
     * Sorts a non-empty scan result where it arrives, then updates the UI through mUIHandler.
     */
    @Override
    public void onLoadLocalAudioComplete(final ArrayList<AudioInfo> finishedList) {
        // Sorting in place means mAudioInfos, the cache and the adapter all share this order,
        // which keeps positions consistent.
        if ((finishedList != null) && (finishedList.size() > 0)) {
            // 排序
            Collections.sort(finishedList);
        }

        // The list is stored even when empty so later visits scan again.
        mUIHandler.postEvent(new Runnable() {
            @Override
            public void run() {
                mAudioInfos = finishedList;
                dismissWaitDialog();
                // An empty scan only toasts; the previous adapter, if any, remains.
                if ((mAudioInfos == null) || mAudioInfos.isEmpty()) {
                    // 没有扫描到音乐
                    toast("没有扫描到音乐");
                } else {
                    // 写入缓存并显示列表
                    stopPlayerForce();
                    // The scan result is cached before display, so doScan can reuse it next time;
                    // the player was stopped first because row positions change.
                    AudioInfoData data = new AudioInfoData();
                    data.setList(finishedList);
                    AudioInfoCache.save(data, false);
                    mLocalAdapter = new SelectMusicAdapter(mContext, mAudioInfos, SelectRingViewEntity.this, 3, mBliType,
                            mLocalListView);
                    mLocalListView.setAdapter(mLocalAdapter);
                }
            }
        });
    }

    /**
     * Any successful DIY colour-ring task closes the screen.
     */
    @Override
    public void onOpenDiyRingTaskSuccess(final SubmitColorringTaskResult queryResult, final int type) {
        mActivity.finish();
    }

    /**
     * Any successful ring-opening task closes the screen.
     */
    @Override
    public void onOpenRingTaskSuccess(final SubmitColorringTaskResult queryResult, final int type) {
        mActivity.finish();
    }

    /**
     * Handles the outcome of a colour-ring order on the UI thread: a normal set shows a dialog
     * with the effective time, a submitted task finishes at once, and a plain order toasts and
     * finishes; each of these sets RESULT_OK.
     */
    @Override
    public void onOrderRingtoneSuccess(final BaseResult result, final int type) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Analytics use 102 for a normal set and 108 for a submitted one, reported through
                // whichever base-class field holds the item.
                if (type == com.iflytek.ui.bussness.RingSetter.TYPE_NORMAL) {
                    MyApplication.getInstance().setSilentMode(true);
                    mActivity.setResult(Activity.RESULT_OK);
                    // The result is cast to ShareResult for its effective-time fields, so a
                    // normal-type reply must be of that type.
                    SettingSuccessDialog dialog = new SettingSuccessDialog(mActivity, result.getReturnDesc(),
                            ((ShareResult) result).mEffecttimetips, ((ShareResult) result).mEffecttime);
                    dialog.setOkListener(new SettingSuccessDialog.OkListener() {
                        @Override
                        public void onClickOk() {
                            onClickSetOkBtn();
                        }
                    });
                    dialog.show();
                    // Reported after the dialog is shown; the activity closes only when the user
                    // presses OK.
                    if (mSetColoRingInfo != null) {
                        analyseSetEvent(mSetColoRingInfo, "102");
                    } else if (mSetColorRingDym != null) {
                        analyseSetEvent(mCurResType, mSetColorRingDym, "102");
                    }
                } else if (type == com.iflytek.ui.bussness.RingSetter.TYPE_SUBMIT) {
                    // Silent mode is set for normal and submitted sets but not for plain orders.
                    MyApplication.getInstance().setSilentMode(true);
                    toast(result.getReturnDesc());
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                    if (mSetColoRingInfo != null) {
                        analyseSetEvent(mSetColoRingInfo, "108");
                    } else if (mSetColorRingDym != null) {
                        analyseSetEvent(mCurResType, mSetColorRingDym, "108");
                    }
                } else if (type == com.iflytek.ui.bussness.RingSetter.TYPE_ORDER) {
                    // Plain orders report no analytics here.
                    toast(result.getReturnDesc());
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Scroll callbacks are not needed; loading is tied to page selection only.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Loads or shows the selected page, starts a delayed scan for an empty device page, and stops
     * a download that belongs to another list; the two branches differ only in how positions map
     * to pages and tabs.
     */
    @Override
    public void onPageSelected(int index) {
        // With likes: 0 recommended, 1 likes, 2 downloaded, 3 local (or colour rings in scene 0);
        // without: 0 recommended, 1 downloaded, 2 local.
        if (mHasLike) {
            if (index == 0) {

                // 被选中后，加入显示逻辑
                if ((mRecommendResult == null) || mRecommendResult.isEmpty()) {
                    // An empty recommended page is refetched with a dialog each time it is shown;
                    // a page with data is only shown.
                    requestDownload(true, true);
                } else {
                    showDownload();
                }

                // A download started from another list is stopped and its row reset, so progress
                // callbacks cannot update a list that is not visible.
                if ((mDownLoadingAdapter != null) && (mDownLoadingAdapter != mRecommendAdapter)) {
                    // 中途切换了列表
                    stopDownload();
                    mDownLoadingAdapter.setDownLoadingIndex(-1);
                }
            } else if (index == 1) {

                // The like request itself shows the login prompt when the user is not logged in.
                if ((mLikeResult == null) || mLikeResult.isEmpty()) {
                    requestLike(true, true);
                } else {
                    showLike();
                }

                if ((mDownLoadingAdapter != null) && (mDownLoadingAdapter != mLikeAdapter)) {
                    // 中途切换了列表
                    stopDownload();
                    mDownLoadingAdapter.setDownLoadingIndex(-1);
                }
            } else if (index == 2) {

                // 已下载
                if ((mDownloadRingInfos == null) || mDownloadRingInfos.isEmpty()) {
                    // The scan starts through the UI handler 100 ms later, where
                    // handleOtherUIMessage calls doScanDownload; the page is shown at once.
                    mUIHandler.sendEmptyMessageDelayed(SCAN_DOWNLOAD_RING, 100);
                }

                showLocalDown();
            } else if (index == 3) {

                // 本地铃声
                if (mBliType != 0) {

                    // Local scans also go through the handler; doScan then prefers the cache over
                    // a full scan.
                    if ((mAudioInfos == null) || mAudioInfos.isEmpty()) {
                        mUIHandler.sendEmptyMessageDelayed(SCAN_LOCAL_RING, 100);
                    }

                    showLocal();
                } else {
                    // In scene 0 position 3 would hold colour rings, which are loaded on first
                    // view.
                    if ((mColorringResult == null) || mColorringResult.isEmpty()) {
                        // 彩铃
                        requestColorring(true, true);
                    } else {
                        showColorring();
                    }
                }
                // 中途切换了列表
                if (mDownLoadingAdapter != mColorringAdapter) {
                    // Any download not tied to the colour-ring adapter is stopped when this page
                    // opens.
                    stopDownload();
                }
            }
            // With likes present, positions equal tab indices, so the position is passed directly.
            setTabState(index);
            mSelPageIndex = index;
        }
        else {
            // Without likes, position 1 is the downloaded page and position 2 the local or
            // colour-ring page.
            if (index == 0) {

                // 被选中后，加入显示逻辑
                if ((mRecommendResult == null) || mRecommendResult.isEmpty()) {
                    requestDownload(true, true);
                } else {
                    showDownload();
                }

                if ((mDownLoadingAdapter != null) && (mDownLoadingAdapter != mRecommendAdapter)) {
                    // 中途切换了列表
                    stopDownload();
                    mDownLoadingAdapter.setDownLoadingIndex(-1);
                }
            } else if (index == 1) {

                // 已下载
                if ((mDownloadRingInfos == null) || mDownloadRingInfos.isEmpty()) {
                    // Same delayed scan as the like-present branch, for position 1.
                    mUIHandler.sendEmptyMessageDelayed(SCAN_DOWNLOAD_RING, 100);
                }

                showLocalDown();
            } else if (index == 2) {

                // 本地铃声
                if (mBliType != 0) {

                    if ((mAudioInfos == null) || mAudioInfos.isEmpty()) {
                        mUIHandler.sendEmptyMessageDelayed(SCAN_LOCAL_RING, 100);
                    }

                    showLocal();
                } else {
                    if ((mColorringResult == null) || mColorringResult.isEmpty()) {
                        // 彩铃
                        requestColorring(true, true);
                    } else {
                        showColorring();
                    }
                }
                // 中途切换了列表
                if (mDownLoadingAdapter != mColorringAdapter) {
                    stopDownload();
                }
            }
            // Maps positions to tab indices when likes are absent: 0 to 0, 1 to 2, 2 to 3.
            if (index == 0) {
                setTabState(0);
            } else if (index == 1) {
                setTabState(2);
            } else if (index == 2) {
                setTabState(3);
            }
            mSelPageIndex = index;
        }
    }

    /**
     * After a login started from this screen, repeats the request for the page that asked: 21
     * likes, 22 recommended, 20 works, matching the codes onClick passes to loginWithCaller.
     */
    @Override
    protected void onPhoneLoginSuccess() {
        super.onPhoneLoginSuccess();

        // mBLIType, a base-class field distinct from mBliType, is compared with those caller
        // codes.
        switch (mBLIType) {
            case 21:
                requestLike(true, true);
                break;
            case 22:
                requestDownload(true, true);
                break;
            case 20:
                requestMake(true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Plays or stops a row: every adapter's marker is cleared first, the row is wrapped for the
     * player by list type, and startPlayStartStatues marks the new row.
     */
    @Override
    public void onPlayItem(int position, int type) {
        // Clearing first means a failed start, such as a missing file, leaves no row marked as
        // playing.
        if (mMakeAdapter != null) {
            mMakeAdapter.setPlayIndex(-1);
        }
        if (mRecommendAdapter != null) {
            mRecommendAdapter.setPlayIndex(-1);
        }
        if (mLikeAdapter != null) {
            mLikeAdapter.setPlayIndex(-1);
        }
        if (mLocalAdapter != null) {
            mLocalAdapter.setPlayIndex(-1);
        }
        if (mColorringAdapter != null) {
            mColorringAdapter.setPlayIndex(-1);
        }
        if (mLocalDownloadAdapter != null) {
            mLocalDownloadAdapter.setPlayIndex(-1);
        }
        // Positions index the result lists directly, so each list must match its adapter; a type
        // outside the cases only clears the markers.
        FriendsDymInfo dymInfo = null;
        switch (type) {
            case 1:
                // For types 1, 2 and 4 mPlayType is set after playOrStop returns, so it also holds
                // the type when the tap stopped playback.
                dymInfo = mMakeResult.getDymList().get(position);
                playOrStop(new PlayItemHelper(null, dymInfo, null, 1), 1, position);
                mPlayType = 1;
                break;
            case 0:
                RingResItem ringItem = mRecommendResult.getRingResList().get(position);
                playOrStop(new PlayItemHelper(null, null, ringItem, 0), 0, position);
                mPlayType = 0;
                break;
            case 2:
                dymInfo = mLikeResult.getDymList().get(position);
                playOrStop(new PlayItemHelper(null, dymInfo, null, 2), 2, position);
                mPlayType = 2;
                break;
            case 3:
                // Local rows are checked on disk before playing, since a scanned or cached file
                // may have been deleted since.
                AudioInfo localInfo = mAudioInfos.get(position);
                File file = new File(localInfo.mPath);
                // 文件不存在时提示无法播放
                if (file.exists()) {
                    playOrStop(new PlayItemHelper(localInfo, null, null, 3), 3, position);
                    mPlayType = 3;
                }
                else {
                    toast("歌曲无法播放，格式不支持或者文件不存在");
                }
                break;
            case 4:
                dymInfo = mColorringResult.getDymList().get(position);
                playOrStop(new PlayItemHelper(null, dymInfo, null, 4), 4, position);
                mPlayType = 4;
                break;
            case 6:
                localInfo = mDownloadRingInfos.get(position);
                file = new File(localInfo.mPath);
                // 文件不存在时提示无法播放
                if (file.exists()) {
                    playOrStop(new PlayItemHelper(localInfo, null, null, 6), 6, position);
                    mPlayType = 6;
                }
                else {
                    toast("歌曲无法播放，格式不支持或者文件不存在");
                }
                break;
        }
        // Marks the row for the current mPlayType.
        startPlayStartStatues();
    }

    /**
     * A local file error only toasts and keeps the play state; other errors go to the base class
     * and clear every marker.
     */
    @Override
    protected void onPlayerError(String msg) {
        // Only type 3 is treated as a local error; downloaded rows (type 6) take the general path.
        if (mPlayType == 3) {
            toast("歌曲无法播放，格式不支持或者文件不存在");
        }
        else {
            super.onPlayerError(msg);
            mPlayType = -1;
            if (mMakeAdapter != null) {
                mMakeAdapter.setPlayIndex(-1);
            }
            if (mRecommendAdapter != null) {
                mRecommendAdapter.setPlayIndex(-1);
            }
            if (mLikeAdapter != null) {
                mLikeAdapter.setPlayIndex(-1);
            }
            if (mLocalAdapter != null) {
                mLocalAdapter.setPlayIndex(-1);
            }
            if (mLocalDownloadAdapter != null) {
                mLocalDownloadAdapter.setPlayIndex(-1);
            }
            if (mBliType != 0) {
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
    
            } else {
                if (mColorringAdapter != null) {
                    mColorringAdapter.setPlayIndex(-1);
                }
            }
        }
    }

    /**
     * Playing a favourite (resType 2) also loads the ad configured as "007", when there is one,
     * and notifies ConfigHelper; every start refreshes the playing markers.
     */
    @Override
    protected void onPlayerStarted(int resType) {
        super.onPlayerStarted(resType);
        if (2 == resType) {

            // The helper is looked up twice, so the null check and the load use separate lookups.
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
            }
            ConfigHelper.notifyPlayStarted();
        }

        // Runs after the base class so the markers follow the current mPlayType and mCurPlayIndex.
        startPlayStartStatues();
    }

    /**
     * Playback ended: nothing is playing any more, so every list clears its marker.
     */
    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        mPlayType = -1;
        if (mMakeAdapter != null) {
            mMakeAdapter.setPlayIndex(-1);
        }
        if (mRecommendAdapter != null) {
            mRecommendAdapter.setPlayIndex(-1);
        }
        if (mLikeAdapter != null) {
            mLikeAdapter.setPlayIndex(-1);
        }
        if (mLocalAdapter != null) {
            mLocalAdapter.setPlayIndex(-1);
        }
        if (mLocalDownloadAdapter != null) {
            mLocalDownloadAdapter.setPlayIndex(-1);
        }
        if (mBliType != 0) {
            if (mLocalAdapter != null) {
                mLocalAdapter.setPlayIndex(-1);
            }
        } else {
            if (mColorringAdapter != null) {
                mColorringAdapter.setPlayIndex(-1);
            }
        }
    }

    /**
     * Progress from the download thread: the row is updated on the UI thread unless the user has
     * cancelled (state 2).
     */
    @Override
    public void onProgress(WebMusicItem item) {
        // Progress is dropped when there is no item, no activity or no row being downloaded.
        if ((item == null) || (mActivity == null) || (mDownLoadingAdapter == null)) {
            return;
        }
        // Read before posting so the UI gets the values from this callback, not later ones.
        final int curSize = item.getCurrentDownloadingSize();
        final int total = item.getFileLength();
        LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State 2 is checked on the UI thread because a cancel can happen between callback
                // and post.
                if ((mDownLoadingAdapter != null) && (mDownLoadingAdapter.getDownloadState() != 2)) {
                    mDownLoadingAdapter.updateDownloadProgress(curSize, total);
                }
            }
        });
    }

    @Override
    public void onProgressMax() {

    }

    /**
     * Pull-down is never enabled (lists use DISABLED or PULL_FROM_END), so only pull-up triggers
     * requests.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
    }

    /**
     * Requests the next page of the pulled list; when no request is sent, a message ends the
     * refresh through handleOtherUIMessage instead.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
        if (listView == mMakeListView) {
            if (!requestMake(false, false)) {
                // Example: works list on its last page, requestMake(false, false) returns false,
                // and MAKE_COMPLETE clears the spinner.
                mUIHandler.sendEmptyMessage(MAKE_COMPLETE);
            }
        } else if (listView == mDownloadListView) {
            if (!requestDownload(false, false)) {
                mUIHandler.sendEmptyMessage(REC_COMPLETE);
            }
        } else if (listView == mLikeListView) {
            if (!requestLike(false, false)) {
                mUIHandler.sendEmptyMessage(LIKE_COMPLETE);
            }
        } else if (listView == mColorringListView) {
            if (!requestColorring(false, false)) {
                mUIHandler.sendEmptyMessage(CR_COMPLETE);
            }
        }
    }

    // 广告loading
    private int loadHomeADStatus = -1;

    /**
     * True while the home ad is shown; set by the ad callbacks and cleared when it closes.
     */
    private boolean isShowHomeAD;

    /**
     * On return, rescans the visible device page when its list is empty, and re-requests works
     * when mNeedReqMake asks for it and the page fits; pager positions depend on mHasLike.
     */
    @Override
    public void onResume() {
        super.onResume();
        // With likes, local is position 3 and downloaded 2; without, local is 2 and downloaded 1.
        if (mHasLike) {
            if (mBliType != 0) {
                // The local page retries through doScan, which uses the cache when available.
                if ((mSelPageIndex == 3) && ((mAudioInfos == null) || mAudioInfos.isEmpty())) {
                    doScan();
                } else if ((mSelPageIndex == 2) && ((mDownloadRingInfos == null) || mDownloadRingInfos.isEmpty())) {
                    doScanDownload(); 
                }
            }
            // Checked only in the like-present branch.
            if (mNeedReqMake) {
                // 作品列表为空且停留在第二页时重新请求
                if ((mMakeResult == null || mMakeResult.isEmpty()) && mSelPageIndex == 1) {
                    // Cleared before requesting, so the request runs once even if it fails.
                    mNeedReqMake = false;
                    requestMake(true, true);
                }
            }
        } else {
            // Scene 0 has no device pages to rescan.
            if (mBliType != 0) {
                if ((mSelPageIndex == 2) && ((mAudioInfos == null) || mAudioInfos.isEmpty())) {
                    doScan();
                } else if ((mSelPageIndex == 1) && ((mDownloadRingInfos == null) || mDownloadRingInfos.isEmpty())) {
                    doScanDownload();
                }  
            }
        }
        loadHomeAd();
    }

    /**
     * Storage unavailable during a download: the row is reset to idle and the user is asked to
     * check storage.
     */
    @Override
    public void onSdcardInvalid() {
        if (mDownLoadingAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.updateDownloadProgress(0, 0);
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    LogUtil.log("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
                    toast(R.string.please_check_sd, "SearchResultViewEntity::6");
                }
            });
        }
    }

    /**
     * Out of storage during a download: same reset as onSdcardInvalid with a no-space message.
     */
    @Override
    public void onSdcardSpaceError() {
        if (mDownLoadingAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.updateDownloadProgress(0, 0);
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    LogUtil.log("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
                    toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
                }
            });
        }
    }

    /**
     * After a successful colour-ring save, reports 102 for cool-ring items and 108 for normal
     * colour rings; a failed save reports nothing.
     */
    @Override
    protected void onSetColorRingComplte(SaveWorkResult queryResult) {
        super.onSetColorRingComplte(queryResult);
        // A null result counts as failure.
        if ((queryResult != null) && queryResult.requestSuccess()) {
            if (mSetColoRingInfo != null) {
                if (mSetColoRingInfo.isCoolRingRes()) {
                    analyseSetEvent(mSetColoRingInfo, "102");
                } else if (mSetColoRingInfo.isNormalCR()) {
                    analyseSetEvent(mSetColoRingInfo, "108");
                }
            } else if (mSetColorRingDym != null) {
                // For works (type 1) any non-normal item reports 102; for other lists only a
                // cool-ring item does, so an item that is neither reports nothing.
                if (mCurResType == 1) {
                    if (mSetColorRingDym.isNormalCR()) {
                        analyseSetEvent(mCurResType, mSetColorRingDym, "108");
                    } else {
                        analyseSetEvent(mCurResType, mSetColorRingDym, "102");
                    }
                } else {
                    if (mSetColorRingDym.isNormalCR()) {
                        analyseSetEvent(mCurResType, mSetColorRingDym, "108");
                    } else if (mSetColorRingDym.isCoolRingRes()) {
                        analyseSetEvent(mCurResType, mSetColorRingDym, "102");
                    }
                }
            }
        }
    }

    /**
     * Applies a row: records its list type and the adapter that will show download progress, then
     * sets it by scene, either as a network item set locally via setLocalRing, as a colour ring,
     * or directly from disk for local lists, and reports analytics with a set type.
     */
    @Override
    public void onSetItem(int position, int type) {
        FriendsDymInfo dymInfo = null;
        RingResItem ringItem = null;
        AudioInfo localInfo = null;
        String setType = null;
        // Stored before any asynchronous work so download and order callbacks can label analytics
        // with the source list.
        mCurResType = type;
        if (type == 1) {
            // Download callbacks now update this list's adapter.
            mDownLoadingAdapter = mMakeAdapter;
            dymInfo = mMakeResult.getDymList().get(position);
            // Outside scene 0 the work is downloaded and set on the device; set types are 112 for
            // calls, 113 alarm and 114 SMS.
            if (mBliType != 0) {

                if (mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.setDownLoadingIndex(position);
                }
                // convertSetType tells the base class which device ring this is, for example "1"
                // for an alarm.
                setLocalRing(convertSetType(), dymInfo);
                if ((mBliType == 1) || (mBliType == 4)) {
                    setType = "112";
                } else if (mBliType == 2) {
                    setType = "113";
                } else if ((mBliType == 3) || (mBliType == 5)) {
                    setType = "114";
                }
            } else {
                // Works use the DIY colour-ring path; normal colour rings report 115 and other
                // works 111.
                setDiyWorkColorRing(dymInfo);
                if (dymInfo.isNormalCR()) {
                    setType = "115";
                } else {
                    setType = "111";
                }
            }
            // Reported now, before the set finishes; success events follow from the set callbacks.
            analyseSetEvent(type, dymInfo, setType);
        } else if (type == 0) {
            mDownLoadingAdapter = mRecommendAdapter;
            ringItem = mRecommendResult.getRingResList().get(position);
            if (mBliType != 0) {

                if (mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.setDownLoadingIndex(position);
                }
                setLocalRing(convertSetType(), ringItem);
                if ((mBliType == 1) || (mBliType == 4)) {
                    setType = "112";
                } else if (mBliType == 2) {
                    setType = "113";
                } else if ((mBliType == 3) || (mBliType == 5)) {
                    setType = "114";
                }
            } else {

                // Recommended, favourite and colour-ring rows in scene 0 go to setColorRing with
                // their unchecked flag; set type 111 marks cool-ring items and 115 normal colour
                // rings.
                setColorRing(ringItem, ringItem.isUnCheck());
                if (ringItem.isCoolRingRes()) {
                    setType = "111";
                } else if (ringItem.isNormalCR()) {
                    setType = "115";
                }
            }
            analyseSetEvent(ringItem, setType);
        } else if (type == 2) {
            mDownLoadingAdapter = mLikeAdapter;
            dymInfo = mLikeResult.getDymList().get(position);
            if (mBliType != 0) {

                if (mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.setDownLoadingIndex(position);
                }
                setLocalRing(convertSetType(), dymInfo);
                if ((mBliType == 1) || (mBliType == 4)) {
                    setType = "112";
                } else if (mBliType == 2) {
                    setType = "113";
                } else if ((mBliType == 3) || (mBliType == 5)) {
                    setType = "114";
                }
            } else {

                setColorRing(dymInfo, dymInfo.isUnCheck());
                if (dymInfo.isCoolRingRes()) {
                    setType = "111";
                } else if (dymInfo.isNormalCR()) {
                    setType = "115";
                }
            }
            analyseSetEvent(type, dymInfo, setType);
        } else if (type == 4) {
            mDownLoadingAdapter = mColorringAdapter;
            dymInfo = mColorringResult.getDymList().get(position);
            if (mBliType != 0) {

                if (mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.setDownLoadingIndex(position);
                }
                setLocalRing(convertSetType(), dymInfo);
                if ((mBliType == 1) || (mBliType == 4)) {
                    setType = "112";
                } else if (mBliType == 2) {
                    setType = "113";
                } else if ((mBliType == 3) || (mBliType == 5)) {
                    setType = "114";
                }
            } else {

                setColorRing(dymInfo, dymInfo.isUnCheck());
                if (dymInfo.isCoolRingRes()) {
                    setType = "111";
                } else if (dymInfo.isNormalCR()) {
                    setType = "115";
                }
            }
            analyseSetEvent(type, dymInfo, setType);
        } else if (type == 3) {

            // Local rows need no download, so there is no adapter to show progress.
            mDownLoadingAdapter = null;
            localInfo = mAudioInfos.get(position);
            if (mBliType != 0) {

                // Set immediately from disk and the row is selected; in scene 0 nothing is set and
                // the set type stays null.
                doSetLocalRing(localInfo);
                if (mLocalAdapter != null) {
                    mLocalAdapter.setSelection(position);
                }
                if ((mBliType == 1) || (mBliType == 4)) {
                    setType = "112";
                } else if (mBliType == 2) {
                    setType = "113";
                } else if ((mBliType == 3) || (mBliType == 5)) {
                    setType = "114";
                }
            }
            analyseSetEvent(localInfo, setType);
        }
        else if (type == 6) {

            mDownLoadingAdapter = null;
            localInfo = mDownloadRingInfos.get(position);
            if (mBliType != 0) {

                doSetLocalRing(localInfo);
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setSelection(position);
                }
                if ((mBliType == 1) || (mBliType == 4)) {
                    setType = "112";
                } else if (mBliType == 2) {
                    setType = "113";
                } else if ((mBliType == 3) || (mBliType == 5)) {
                    setType = "114";
                }
            }
            analyseSetEvent(localInfo, setType);
        }
    }

    /**
     * After the base handling, cancels the stalled request and toasts a timeout; a first-page
     * timeout uses customToast and a next-page one a normal toast, and an empty list then shows
     * its retry view.
     */
    @Override
    public void onTimeout(LoadingDialog loading, int requestTypeId) {
        super.onTimeout(loading, requestTypeId);

        switch (requestTypeId) {

            case ID_MAKE_REFRESH:
            case 131:
                // 作品
                cancelMake();
                // ID_MAKE_REFRESH marks the first-page request; 131 marks a later page.
                if (requestTypeId == ID_MAKE_REFRESH) {
                    customToast(R.string.network_timeout);
                } else {
                    toast(R.string.network_timeout, "SelectRingViewEntity::5");
                }
                // The retry view is shown only when there is nothing to show; existing rows stay
                // visible.
                if ((mMakeResult == null) || mMakeResult.isEmpty()) {
                    setEmptyViewVisilivbity(true, 1);
                }
                break;
            case 120:
            case 147:
            case ID_DOWNLOAD_REFRESH:
                cancelDownload();
                if (requestTypeId == ID_DOWNLOAD_REFRESH) {
                    customToast(R.string.network_timeout);
                } else {
                    toast(R.string.network_timeout, "SelectRingViewEntity::6");
                }
                if ((mRecommendResult == null) || mRecommendResult.isEmpty()) {
                    setEmptyViewVisilivbity(true, 0);
                }
                break;
            case 132:
            case ID_LIKE_REFRESH:
                // 喜欢
                cancelLike();
                if (requestTypeId == ID_LIKE_REFRESH) {
                    customToast(R.string.network_timeout);
                } else {
                    toast(R.string.network_timeout, "SelectRingViewEntity::8");
                }
                if ((mLikeResult == null) || mLikeResult.isEmpty()) {
                    setEmptyViewVisilivbity(true, 2);
                }
                break;
            // Colour-ring timeouts show no retry view, matching the colour-ring error listener.
            case 137:
            case ID_COLORRING_REFRESH:
                // 彩铃
                cancelColorring();
                if (requestTypeId == ID_COLORRING_REFRESH) {
                    customToast(R.string.network_timeout);
                } else {
                    toast(R.string.network_timeout, "SelectRingViewEntity::7");
                }
                break;
            default:
                break;
        }
    }

    protected void refreshDymList() {
    }

    /**
     * 去掉加载loading 布局
     */
    protected final void removeLoadingLayout3() {
        if (mGetMoreView3 != null) {
            mGetMoreView3.setVisibility(View.GONE);
        }
    }

    /**
     * 去掉加载loading 布局
     */
    protected final void removeLoadingLayout4() {
        if (mGetMoreView4 != null) {
            mGetMoreView4.setVisibility(View.GONE);
        }
    }

    protected boolean requestMoreDym() {
        return false;
    }

}
