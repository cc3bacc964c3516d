/*
 * Builds a tabbed ring browser: up to four category tabs plus a 更多 tab sit above a ViewPager, and
 * each page is a pull-to-refresh list backed by a RingItemAdapter. Categories load from the disk
 * cache in createView and are refreshed from the network in onAsyncAction. Each category's ring
 * list is looked up in mResourceMap, then CacheForEverHelper, then requested with a progress bar
 * and a timer keyed by request type. Replies come back on this fragment or on two inner listeners
 * for refresh and append, and each is re-posted to the UI thread. Row callbacks from the adapters
 * drive playback, likes, downloads and ring setting, and an activity query can show two
 * full-screen image popups.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapper;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.ads.AdCallback;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.control.dialog.FreeActivityDialog;
import com.iflytek.control.dialog.FreeGetSuccessDialog;
import com.iflytek.control.dialog.GetFreeActivityDialog;
import com.iflytek.control.dialog.LikeRingSuccessDialog;
import com.iflytek.control.dialog.MoreCategoryPopup;
import com.iflytek.control.dialog.RingtoneResultDialog;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.control.gnactivity.ColResRequest;
import com.iflytek.control.gnactivity.Colres;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.control.gnpush.KuRingCordovaActivity;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querycategory.QueryCategoryRequest;
import com.iflytek.http.protocol.querycategory.QueryCategoryResult;
import com.iflytek.http.protocol.querycategory.QueryCategoryResult.CategoryItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.http.protocol.querynewring.QueryNewRingRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.slidingmenu.HeaderMenuView;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.MyPagerAdapter;
import com.iflytek.ui.bussness.BusinessUtil;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.ui.helper.ClientConfigParser;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.FreeTipStore;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.DateUtil;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.ScreenUtils;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.UrlUtils;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 淘铃
 */
public class TaoRingTabFragment extends BaseBLIVFragment implements OnPageChangeListener, OnClickListener,
        OnScrollListener, OnRefreshListener2<ListView>, RingtoneResultDialog.PlayStartListener,
        MoreCategoryPopup.MoreCategoryListener, WebMusicDownloader.DownloadListener, HttpRequestListener,
        RingItemAdapter.ItemActionListener, RingItemAdapter.CategoryTagProvider,
        RequestManager.RequestQueueCallback, ImageCache.OnImageLoadListener {
    private static final String TAG = "TaoRingTabFragment";
    public static final int MSG_QUERY_DATA_ASYNC = 100002;
    /**
     * Posted with arg1 set to a page index; handleMessage then ends that page's refresh animation.
     * onPullDownToRefresh and onPullUpToRefresh post it when no request could be sent.
     */
    public static final int MSG_REFRESH_COMPLETE = 100001;
    /**
     * Handled by loadingImgTimeOut; onImageLoaded and onOpenDiyRingTaskSuccess remove any pending
     * copy of this message once an activity image is ready.
     */
    private static final int MSG_LOADINGIMG = 16;
    /**
     * Sent six seconds after an activity query succeeds, and again six seconds after the first
     * popup's image loads; handleMessage then runs processActResult.
     */
    private static final int MSG_PROCESS_ACT_RESULT = 100018;
    /**
     * Modulus for mProgressTick in onProgress, so the tick counts 0, 1, 2, 3, 4 and wraps back to
     * 0 on every fifth progress update.
     */
    public static final int PROGRESS_STEP = 5;
    /**
     * Key and SharedPreferences file name under which saveLastTime stores the millisecond time the
     * 知道了 popup was last shown; readLastTime returns 0 when nothing was stored.
     */
    public static final String KNOW_ACTIVITY_TIME = "time";
    public static final String KNOW_ACTIVITY_TIME_SP = "know_activity_time";

    /**
     * Paint used to measure tab titles at 15sp so initTabViews can size the tabs; initTabViews
     * creates it lazily and onAsyncAction replaces it.
     */
    private Paint mTabTextPaint;
    /**
     * Pixel width of the 更多 label; initTabViews measures it only while the value is still zero or
     * less, and onAsyncAction always re-measures it.
     */
    private int mMoreTextLength;

    // 加载图片
    private ImageCache mImageCache = MyApplication.getInstance().getImageCache();
    // 知道了
    private ImageView mKnowPopImg;
    /**
     * Full-screen popup built from pop_i_know; it and the get-money popup are created in
     * createView only when isNightModeEnabled() is true, so both stay null otherwise.
     */
    private PopupWindow mKnowWindow;
    /**
     * Image for the first activity entry; processActResult shows the popup only once this is
     * non-null, whether it came straight from the cache or later through onImageLoaded.
     */
    private Drawable mKnowPopDrawable;
    /**
     * Image for the second activity entry; it is also handed to MyApplication.setCachedDrawable,
     * and onOpenDiyRingTaskSuccess shows the get-money popup only when it is set.
     */
    private Drawable mGetMoneyPopDrawable;
    private ImageView mGetMoneyPopImg;
    private PopupWindow mGetMoneyWindow;
    /**
     * Second activity entry, set in onOpenDiyRingTaskSuccess; the get-money image's click handler
     * reads its link, name, description and id from here.
     */
    private Colres mColres = null;
    /**
     * Last successful activity query result; onResume queries again while this is null and
     * isNightModeEnabled() is true.
     */
    private QueryColResResult mActResult = null;

    // 是否暂停
    private boolean mIsPause = false;

    /**
     * Root of the inflated homepage2 layout; both popups are shown centred on it.
     */
    private View mRootView;
    /**
     * Tab containers, titles and selection markers share one index scheme: 0 to 3 are category
     * tabs and 4 is the 更多 tab. Each title's tag holds the CategoryItem it shows.
     */
    private View[] mTabLayouts = new View[5];
    private TextView[] mTabViews = new TextView[5];
    private View[] mTabViewTags = new View[5];
    /**
     * Overlay faded in with alpha_in when the 更多 popup opens and faded out on dismiss; onResume
     * clears any animation left on it.
     */
    private View mWindowMask;
    /**
     * Set in onCreate; createView and initTabViews inflate pages with it, so onCreate must have
     * run before either.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * While true, setCurrentTabDecoration highlights the 更多 tab (index 4) whatever page is
     * showing; the popup and the promo dialog set it and their dismiss paths clear it.
     */
    private boolean mIsShowingMore = false;
    private ViewPager mViewPager;
    private ProgressBar mProgressBar;
    /**
     * One entry per ViewPager page; page i shows the ring list of category i in mCategoryResult,
     * and every per-page array here is indexed the same way.
     */
    private View[] mTabPagers = new View[4];
    /**
     * Each stub is inflated at most once by showNetworkFailedImage into the page's error text,
     * after which the entry is set to null.
     */
    private ViewStub[] mEmptyViewStubs = new ViewStub[4];
    /**
     * Error or empty-list text per page, null until showNetworkFailedImage first needs it; clicks
     * on it reach onClickLoadingFailedImage, which retries the load.
     */
    private TextView[] mReqFailedImagePagers = new TextView[4];
    private PullToRefreshListView[] mRefreshViewPagers = new PullToRefreshListView[4];
    private MyPagerAdapter mViewPagerAdapter;
    /**
     * Current download job; stopDownload stops it and drops the reference, and startDownload
     * replaces it with a new one running on its own thread.
     */
    private WebMusicDownloader mWebDownload;
    /**
     * Describes the file being downloaded; onDownloadCompleted joins its file name to the ring
     * directory to find the finished file.
     */
    private WebMusicItem mMusicItem;
    /**
     * Reset to 0 when a download starts and advanced modulo PROGRESS_STEP on each progress update.
     */
    private int mProgressTick = 0;

    /**
     * Last scroll state reported by the ViewPager; -1 means none. onPageScrolled resets it to -1
     * after opening 更多 so that one drag opens it only once.
     */
    private int mViewPagerScrollState = -1;
    // 更多弹出窗口
    private MoreCategoryPopup mMoreWindow;
    // 推广对话框
    private AppPromoDialog mConductDlg;
    /**
     * Screen Y just below the tab row where the 更多 popup is placed; values of 0 or less mean it
     * has not been measured yet, and the first open measures and keeps it.
     */
    private int mPopWindowYPos = -1;
    /**
     * Ordered category list behind the tabs, null until loaded from the disk cache or the network.
     * Many methods index it with the current page.
     */
    private QueryCategoryResult mCategoryResult = null;
    /**
     * Set while a category request is in flight so requestCategory sends only one; cleared by the
     * reply handler and by cancelCategoryRequest.
     */
    private boolean mIsQueringCategory = false;
    private RequestHandle mCategoryRequestHandler = null;

    /**
     * Local category object with id new_ring, built in createView; code compares categories to it
     * by identity to pick the new-ring request and session key.
     */
    private CategoryItem mNewRingCategoryItem;
    /**
     * Category the last first-page or append request was sent for; onRequestResourcePage and the
     * timeout handlers store results under it, not under the category of the visible tab.
     */
    private CategoryItem mCurrentCategoryItem;
    /**
     * Set while a first-page request runs; requestResourcePage returns at once while it is true,
     * and cancelRequestResAndEventPage and the reply handler clear it.
     */
    private boolean mIsRequest = false;
    /**
     * Set while an append request runs; requestMoreResource then answers true without sending
     * another, and onPullUpToRefresh leaves the animation running.
     */
    private boolean mIsRequestingMore = false;
    /**
     * Ring lists per category and filter, keyed by getCategoryRingKey: for example category 12
     * under filter 0 is stored as 12_0, and new_ring is stored under new_ring alone.
     */
    private HashMap<String, QueryRingResListResult> mResourceMap = new HashMap<String, QueryRingResListResult>();
    /**
     * Filter value, "0" or "1"; part of every cache key and passed to each list request and
     * adapter. switchFilter toggles it.
     */
    private String mRingType = "0";
    /**
     * Handles for the first-page, append and refresh requests; each cancel method cancels and
     * nulls its own handle, and cancelAllRequest clears them all.
     */
    private RequestHandle mResourceRequestHandler = null;

    private RequestHandle mMoreRequestHandler = null;

    private RequestHandle mRefreshRequestHandler = null;

    /**
     * Last row the user tapped to like or unlike; enjoyRing acts on it, either at once or after a
     * login started with command 14 succeeds.
     */
    private EnjoyRingItemLabel mEnjoyRingMark;
    /**
     * Like state of the item before enjoyRing toggles it: true means the queued request unlikes.
     * onLoveRingOK and onBackgroundPoolRequestCompleted read it.
     */
    private boolean mIsRingEnjoy = false;
    /**
     * Set by reorderCategoryItems when the server list differs from the cached one;
     * saveCategoryResult writes to disk only while it is false.
     */
    private boolean mCategoryListChanged = false;
    /**
     * Created on the first refresh and on the first append respectively, then reused for every
     * later request of that kind.
     */
    private OnRefreshResultListener mRefreshListener;
    private OnQueryMoreResultListener mMoreListener;

    /**
     * Makes the first onResume skip its reload work, since createView and onAsyncAction already
     * load the first page.
     */
    private boolean mIsFristEnter = true;

    /**
     * Registered in onCreate for diy_status_changed and the ad-config action, and unregistered in
     * onDestroy; only diy_status_changed leads to any work here.
     */
    private BroadcastReceiver mUserDiyRingStutasChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("diy_status_changed".equals(action)) {
                showOrHideFilter();
            }
        }
    };
    /**
     * Adapter, category index and category object of the row last played; onActivityResult
     * restores them from the detail page data, and the notification play button replays with them.
     */
    private RingItemAdapter mCurPlayAdapter;
    private CategoryItem mPlayingCategory;
    /**
     * Filter button; clicks on it call switchFilter, and showOrHideFilter sets it GONE.
     */
    private ImageView mFilterView;
    private LikeRingSuccessDialog mLikeRingResultDlg;
    // 好铃共享
    private EnjoyRingItemLabel mShareRingLabel;
    private boolean mIsShareRingPlaying = false;
    private RequestHandle mActRequestHandler = null;
    private boolean mIsQueringAct = false;
    /**
     * Ring row behind the current download or set action; its URL, title, duration, id and type
     * feed the downloader, the set-ring dialog and the analytics reports.
     */
    private RingResItem mDownloadingItem;
    /**
     * Category whose list holds the expanded row, or null when no row is open. Download callbacks
     * find their adapter through it, and analyse reports it as the zone.
     */
    private CategoryItem mOpeningCategory;

    // 标题
    public String mCurTitle;

    private HomeAdManager manager;
    /** 设置类型 {@link RingSetter} */
    private int mSetType = -1;
    /**
     * Dialog shown when a download finishes with set type 5; onActivityResult passes it the
     * contact chosen on the special-ring screen.
     */
    private SetRingDialog mSetLocalRingDlg;

    /**
     * Receives the title of the highlighted tab; when it is null, titles are not pushed anywhere.
     */
    private HeaderMenuView.TextResultListener mSlidInterface;

    /**
     * Handles pull-down refresh replies for the visible page: on success for the matching category
     * it replaces the memory and disk copies, rebuilds the page's adapter, stamps the refresh time
     * and sets the pull mode from hasMore; failures toast and end the refresh animation.
     */
    private class OnRefreshResultListener implements HttpRequestListener {

        @Override
        public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
            // The timer is stopped before the null check, so a null reply clears its timer as
            // well.
            stopTimer(requestTypeId);
            // A null result goes through the error path with code -1.
            if (result == null) {
                onHttpRequestError(-1, requestTypeId, null);
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.requestSuccess()) {
                        boolean hasMore = true;
                        // The reply is applied to whichever page is showing when it arrives.
                        final int currentItem = mViewPager.getCurrentItem();
                        switch (requestTypeId) {
                        case 120:
                        case 160: {
                            final CategoryItem item = mCategoryResult.getItem(currentItem);
                            // 判断是否是同一个任务
                            Object tag = result.getTag();
                            // The refresh was sent with the category id as tag; if the visible
                            // page now shows another category, or none, the reply is dropped
                            // without touching any list.
                            if (tag != null && (item == null || !tag.toString().equalsIgnoreCase(item.mId))) {
                                break;
                            }
                            if (item != null) {
                                String key = getCategoryRingKey(item.mId, mRingType);
                                // The old entry is removed first; addCategoryRingResult then
                                // stores the fresh result under the same key in memory, just after
                                // it was written to disk.
                                mResourceMap.remove(key);
                                QueryRingResListResult newResult = (QueryRingResListResult) result;
                                CacheForEverHelper.saveRingResList(key, newResult);
                                addCategoryRingResult(item.mId, newResult);
                                PullToRefreshListView refreshView = mRefreshViewPagers[currentItem];
                                ListView listView = refreshView.getRefreshableView();
                                RingItemAdapter adapter = new RingItemAdapter(newResult.getRingResList(),
                                        mActivity, listView, TaoRingTabFragment.this, TaoRingTabFragment.this,
                                        item, mRingType);
                                adapter.setWrapperStrategy(new AdapterWrapperStrategy());
                                refreshView.setAdapter(adapter);
                                setListViewRefreshTime(currentItem, null);
                                // The new adapter no longer marks the playing row, so playback in
                                // this tab is stopped and the notification flag updated.
                                if (currentItem == mCurPlayCategory) {
                                    // 停止播放
                                    stopPlayer();
                                }

                                if (mCurPlayCategory == currentItem) {
                                    setPlayNotifiExitSecPgFlag();
                                }
                                hasMore = newResult.hasMore();
                            }
                            // Runs for every successful reply of these types that is not dropped,
                            // ending the refresh animation on all four pages.
                            cancelRefresh();
                            // BOTH also allows pull-up to append; once the server reports no more
                            // pages, only pull-down refresh stays possible.
                            if (hasMore) {
                                mRefreshViewPagers[currentItem].setMode(Mode.BOTH);
                            } else {
                                mRefreshViewPagers[currentItem].setMode(Mode.PULL_FROM_START);
                            }
                            break;
                        }
                        default:
                            break;
                        }
                        return;
                    }
                    // The request went through but the server reported failure, so its description
                    // is shown.
                    toast(result.getReturnDesc());
                    cancelRefresh();
                }
            });
        }

        /**
         * Any transport error shows one fixed message; the timer stop and animation reset run on
         * the UI thread.
         */
        @Override
        public void onHttpRequestError(final int errorCode, final int requestTypeId, String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopTimer(requestTypeId);
                    toast(R.string.network_exception_retry_later, "TaoRingTabFragment::1");
                    cancelRefresh();
                }
            });
        }
    }

    /**
     * Handles append replies: the new page is merged into the cached result of the visible page,
     * the existing adapter is told to redraw, and pull mode follows the new page's hasMore.
     */
    private class OnQueryMoreResultListener implements HttpRequestListener {

        @Override
        public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
            // Cleared at once, off the UI thread, so a new append may be started before the UI
            // work below runs.
            mIsRequestingMore = false;
            stopTimer(requestTypeId);
            if (result == null) {
                onHttpRequestError(-1, requestTypeId, null);
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.requestSuccess()) {
                        boolean hasMore = true;
                        switch (requestTypeId) {
                        case 120:
                        case 160: {
                            // The target is the page visible now, not the category recorded in
                            // mCurrentCategoryItem when the request was sent.
                            final int tabIndex = getTabIndex();
                            CategoryItem item = mCategoryResult.getItem(tabIndex);
                            if (item != null) {
                                String categoryId = item.mId;
                                QueryRingResListResult listResult = getCategoryRingResult(categoryId);
                                if (listResult != null) {
                                    QueryRingResListResult otherResult = (QueryRingResListResult) result;
                                    // merge receives the whole reply and addList its rows; the
                                    // next append reads getPageId and getPageIndex from this same
                                    // result object.
                                    listResult.merge(otherResult);
                                    listResult.addList(otherResult.getRingResList());
                                    PullToRefreshListView listView = mRefreshViewPagers[tabIndex];
                                    // Pull-to-refresh lists hand back a HeaderViewListAdapter, so
                                    // the ring adapter is taken from inside it before asking it to
                                    // redraw.
                                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                                    BaseAdapter adapter = (BaseAdapter) headerAdapter.getWrappedAdapter();
                                    adapter.notifyDataSetChanged();
                                    hasMore = otherResult.hasMore();
                                }
                            }
                            cancelMoreRequest();
                            if (hasMore) {
                                mRefreshViewPagers[tabIndex].setMode(Mode.BOTH);
                            } else {
                                mRefreshViewPagers[tabIndex].setMode(Mode.PULL_FROM_START);
                            }
                            break;
                        }
                        default:
                            break;
                        }
                        return;
                    }
                    toast(result.getReturnDesc());
                    cancelMoreRequest();
                }
            });
        }

        @Override
        public void onHttpRequestError(int errorCode, final int requestTypeId, String message) {
            mIsRequestingMore = false;
            stopTimer(requestTypeId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast(R.string.network_exception_retry_later, "TaoRingTabFragment::2");
                    cancelMoreRequest();
                }
            });
        }
    }

    /**
     * Runs messages sent through mHandler. 100010 carries a like label in obj; 100015 closes the
     * like dialog and is posted one second after onLoveRingOK shows it.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_REFRESH_COMPLETE: {
            // arg1 is the page index chosen by the pull handler that posted the message.
            mRefreshViewPagers[msg.arg1].onRefreshComplete();
            break;
        }

        case 100010: {
            Object label = msg.obj;
            onLoveRingOK(label);
            break;
        }
        case 100015: {
            if (mLikeRingResultDlg != null && mLikeRingResultDlg.isShowing()) {
                mLikeRingResultDlg.dismiss();
            }
            break;
        }
        case MSG_PROCESS_ACT_RESULT: {
            processActResult();
            break;
        }
        case MSG_LOADINGIMG: {
            loadingImgTimeOut();
            break;
        }
        default:
            break;
        }
    }

    private void loadingImgTimeOut() {
        LogUtil.log("cyli8", "活动图标下载超时");
    }

    /**
     * Shows the like result for the label's ring: the dialog is built once, later calls only
     * update its like state, and message 100015 closes it after 1000 ms. A null label does
     * nothing.
     */
    private void onLoveRingOK(Object label) {
        if (label != null) {

            if (mIsRingEnjoy) {
                MyApplication.getInstance().adjustBusyCount(true);
            } else {
                MyApplication.getInstance().adjustBusyCount(false);
            }
            // Suppression follows the state before the toggle: it is set when the ring has just
            // been liked and cleared when it has just been unliked.
            MyApplication.getInstance().setSuppressed(!mIsRingEnjoy);

            if (mLikeRingResultDlg == null) {
                mLikeRingResultDlg = new LikeRingSuccessDialog(mActivity, ((EnjoyRingItemLabel) label).mRingItem
                        .isLike());
            } else {
                mLikeRingResultDlg.setLiked(((EnjoyRingItemLabel) label).mRingItem.isLike());
            }
            mLikeRingResultDlg.show();
            mHandler.sendEmptyMessageDelayed(100015, 1000);
        }
    }

    /**
     * Runs commands handed over by the base class: 13 shares the ring recorded by onClickShare, if
     * any, and 14 retries the pending like, the command passed to loginWithCaller by onClickStore.
     */
    @Override
    protected void handleOtherCommand(int command) {
        super.handleOtherCommand(command);
        switch (command) {
        case 13:
            if (mShareRingLabel != null) {
                shareRingItem(mShareRingLabel.mRingItem);
            }
            break;
        case 14:
            enjoyRing();
            break;
        default:
            break;
        }
    }

    private void shareRingItem(RingResItem item) {
    }

    /**
     * Builds the screen from homepage2, wires the tab and filter clicks and creates the four empty
     * pages. When a cached category list exists its tabs are laid out and page 0 is filled from
     * the cached first list, so content shows before any network reply; network loading follows
     * later in onAsyncAction.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long entranTime = System.currentTimeMillis();

        mNewRingCategoryItem = new CategoryItem(); // 生成假的新铃音category对象，用于比较
        mNewRingCategoryItem.mId = "new_ring";
        mNewRingCategoryItem.mTitle = "新鲜出炉";

        View retView = inflater.inflate(R.layout.homepage2, null);
        mRootView = retView;

        mTabViewTags[0] = retView.findViewById(R.id.homepage_tab0_current);
        mTabViewTags[1] = retView.findViewById(R.id.homepage_tab1_current);
        mTabViewTags[2] = retView.findViewById(R.id.homepage_tab2_current);
        mTabViewTags[3] = retView.findViewById(R.id.homepage_tab3_current);
        mTabViewTags[4] = retView.findViewById(R.id.homepage_tab_more_current);

        mTabViews[0] = (TextView) retView.findViewById(R.id.homepage_tab0);
        mTabViews[1] = (TextView) retView.findViewById(R.id.homepage_tab1);
        mTabViews[2] = (TextView) retView.findViewById(R.id.homepage_tab2);
        mTabViews[3] = (TextView) retView.findViewById(R.id.homepage_tab3);
        mTabViews[4] = (TextView) retView.findViewById(R.id.homepage_tab_more);

        mTabLayouts[0] = retView.findViewById(R.id.homepage_tab0_layout);
        mTabLayouts[1] = retView.findViewById(R.id.homepage_tab1_layout);
        mTabLayouts[2] = retView.findViewById(R.id.homepage_tab2_layout);
        mTabLayouts[3] = retView.findViewById(R.id.homepage_tab3_layout);
        mTabLayouts[4] = retView.findViewById(R.id.homepage_tab_more_layout);

        mFilterView = (ImageView) retView.findViewById(R.id.homepage_filter);
        mViewPager = (ViewPager) retView.findViewById(R.id.homepage_viewpager);
        mProgressBar = (ProgressBar) retView.findViewById(R.id.progress);
        mWindowMask = retView.findViewById(R.id.homepage_mask);
        // All five titles, 更多 included, report clicks to onClick.
        for (int index = 0; index < mTabViews.length; index++) {
            mTabViews[index].setOnClickListener(this);
        }
        mFilterView.setOnClickListener(this);

        // initViewPager inflates pages with mLayoutInflater, which onCreate sets.
        initViewPager();
        mViewPager.setOnPageChangeListener(this);
        // ViewPager raises limits below 1 to its default of 1, so the neighbouring page stays
        // built.
        mViewPager.setOffscreenPageLimit(0);

        // 初始化tab
        mCategoryResult = CacheForEverHelper.getCategoryResult();
        if (mCategoryResult != null) {
            // The cached list may still hold the new_ring category; it is removed before tabs are
            // built so tab indexes match the list.
            removeNewRingCategory();
            initTabViews();
            CategoryItem categoryItem = mCategoryResult.getItem(0);
            if (categoryItem != null) {
                // Same key format as the memory map, for example 12_0 for category 12 under filter
                // 0.
                String key2 = getCategoryRingKey(categoryItem.mId, mRingType);
                QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key2);
                if (cacheResult != null) {
                    PullToRefreshListView listViewRefresh0 = mRefreshViewPagers[0];
                    addCategoryRingResult(categoryItem.mId, cacheResult);
                    RingItemAdapter adapter = new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                            listViewRefresh0.getRefreshableView(), this, this, categoryItem, mRingType);
                    adapter.setWrapperStrategy(new AdapterWrapperStrategy());
                    listViewRefresh0.setAdapter(adapter);
                    // The label shows the time saved for this category by saveRefreshTime on the
                    // last successful load.
                    listViewRefresh0.setLastUpdatedLabel(CacheForEverHelper.getRefreshTime(categoryItem.mId));
                    if (cacheResult.hasMore()) {
                        listViewRefresh0.setMode(Mode.BOTH);
                    } else {
                        listViewRefresh0.setMode(Mode.PULL_FROM_START);
                    }
                }
            }
        }
        LogUtil.log("TIME", "TaoRingTabFragment::creteView耗时：" + (System.currentTimeMillis() - entranTime));
        // The two activity popups are built only when isNightModeEnabled() is true; later activity
        // code reads their image views.
        if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
            initKnowPopWin();
            initGetMoneyPopWin();
        }
        return retView;
    }

    /**
     * Builds the get-money popup: a tap on the background closes it, and a tap on the image opens
     * mColres's link in a web screen when the link forms a valid URL, otherwise just closes the
     * popup.
     */
    private void initGetMoneyPopWin() {

        View contentView = View.inflate(mActivity, R.layout.pop_get_money, null);
        mGetMoneyWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platform versions.
        mGetMoneyWindow.setBackgroundDrawable(new BitmapDrawable());
        mGetMoneyWindow.setOutsideTouchable(true);
        mGetMoneyWindow.setFocusable(true);
        mGetMoneyPopImg = (ImageView) contentView.findViewById(R.id.img_get_money);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
                    mGetMoneyWindow.dismiss();
                }
            }
        });
        mGetMoneyPopImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mColres.linkurl;
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                boolean valid = UrlUtils.isValidUrl(url);
                if (!valid) {
                    if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
                        mGetMoneyWindow.dismiss();
                    }
                    return;
                }
                goH5GetMoney(mColres);
            }
        });
    }

    /**
     * Same setup as the get-money popup but with pop_i_know; a tap on its background is the only
     * click that closes it.
     */
    private void initKnowPopWin() {
        View contentView = View.inflate(mActivity, R.layout.pop_i_know, null);
        mKnowWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mKnowWindow.setBackgroundDrawable(new BitmapDrawable());
        mKnowWindow.setOutsideTouchable(true);
        mKnowWindow.setFocusable(true);
        mKnowPopImg = (ImageView) contentView.findViewById(R.id.img_close_know);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mKnowWindow != null && mKnowWindow.isShowing()) {
                    mKnowWindow.dismiss();
                }
            }
        });
    }

    /**
     * Tells the adapters which category holds the open row through
     * RingItemAdapter.CategoryTagProvider.
     */
    @Override
    public CategoryItem getOpenningCategoryTag() {
        return mOpeningCategory;
    }

    /**
     * Does nothing while no categories are loaded or the list is empty.
     */
    private void removeNewRingCategory() {
        if (mCategoryResult != null && !mCategoryResult.isEmpty()) {
            List<CategoryItem> list = mCategoryResult.getCategoryList();
            removeNewRingCategory(list);
        }
    }

    /**
     * Removes the first item whose id equals new_ring, ignoring case, and stops right after the
     * removal, so the shrinking list is never indexed past its new end.
     */
    private void removeNewRingCategory(List<CategoryItem> list) {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            CategoryItem item = list.get(index);
            if (item != null && "new_ring".equalsIgnoreCase(item.mId)) {
                list.remove(item);
                break;
            }
        }
    }

    /**
     * Writes the category titles onto the tabs and sizes each tab as text width plus an equal
     * share of the leftover screen width. With more than four categories, the first four get tabs
     * and 更多 shares the padding. With four or fewer, unused tabs are hidden, the padding is split
     * among the shown ones, and the pages and pager adapter are rebuilt.
     */
    private void initTabViews() {
        int size = mCategoryResult.getCategorySize();
        List<CategoryItem> list = mCategoryResult.getCategoryList();
        if (mTabTextPaint == null) {
            mTabTextPaint = new Paint();
            mTabTextPaint.setTextSize(DensityUtil.spToPx(15, ScreenUtils.createHelper(mActivity).density));
        }
        // More than four categories: the rest stay reachable through the 更多 popup.
        if (size > 4) {
            int[] textLength = new int[10];
            // 宽度
            int width = 0;
            int count = 0;
            // text
            for (; count < size; count++) {
                if (count >= 4) {
                    break;
                }
                CategoryItem item = list.get(count);
                String title = item.mTitle;
                if (count == 0) {
                    if (mSlidInterface != null) {
                        mCurTitle = title;
                        mSlidInterface.onResult(mCurTitle);
                    }
                }
                // measureText returns float pixels; the cast to int drops the fraction.
                textLength[count] = (int) mTabTextPaint.measureText(title, 0, title.length());
                width += textLength[count];
                mTabViews[count].setText(title);
                mTabViews[count].setTag(item);
            }
            // 屏幕宽度 处理四个个tab显示
            if (mMoreTextLength <= 0) {
                String more = "更多";
                mMoreTextLength = (int) mTabTextPaint.measureText(more, 0, more.length());
            }
            width += mMoreTextLength;
            int screenWidth = ScreenUtils.createHelper(mActivity).width;
            // Leftover width is split into five slots, four tabs plus 更多. Example: screen 720 px,
            // four 60 px titles and a 50 px 更多 give (720 - 290) / 5 = 86 px of padding each.
            int miniWidth = (screenWidth - width) / 5;
            String tag = "";
            LogUtil.log(tag, "spaceWidth = " + miniWidth);
            // When the padding would fall below 20 px it is fixed at 20 and every title longer
            // than 更多 shrinks in proportion to its length by width - screenWidth + 100 in total.
            // Example: titles 300, 200, 100, 100, 更多 60, screen 720: width 760, total cut 140 over
            // 600 px, so the cuts are 70, 46, 23 and 23.
            if (miniWidth < 20) {
                miniWidth = 20;
                int sumWidth = width - screenWidth + 100;
                int count2 = 0;
                for (int index = 0; index < count; index++) {
                    if (textLength[index] > mMoreTextLength) {
                        count2 += textLength[index];
                    }
                }
                for (int index = 0; index < count; index++) {
                    if (textLength[index] > mMoreTextLength) {
                        textLength[index] -= textLength[index] * sumWidth / count2;
                    }
                }
            }
            // Each tab's width is its title width, shrunk if needed, plus the padding.
            for (int index = 0; index < count; index++) {
                ViewGroup.LayoutParams layoutParams = mTabLayouts[index].getLayoutParams();
                layoutParams.width = textLength[index] + miniWidth;
                mTabLayouts[index].setLayoutParams(layoutParams);
            }
            ViewGroup.LayoutParams layoutParams = mTabLayouts[4].getLayoutParams();
            layoutParams.width = mMoreTextLength + miniWidth;
            mTabLayouts[4].setLayoutParams(layoutParams);
        } else {
            // All five containers, 更多 included, are hidden first and then one is shown per
            // category.
            for (int index = 0; index < 5; index++) {
                mTabLayouts[index].setVisibility(View.GONE);
            }
            int count = 0;
            int width = 0;
            int[] textLength = new int[10];
            // 对text操作
            for (; count < size; count++) {
                mTabLayouts[count].setVisibility(View.VISIBLE);
                CategoryItem item = list.get(count);
                String title = item.mTitle;
                if (count == 0) {
                    if (mSlidInterface != null) {
                        // 更新标题
                        mCurTitle = title;
                        mSlidInterface.onResult(mCurTitle);
                    }
                }
                textLength[count] = (int) mTabTextPaint.measureText(title, 0, title.length());
                width += textLength[count];
                mTabViews[count].setText(title);
                mTabViews[count].setTag(item);
            }
            // 对view宽度操作
            int screenWidth = ScreenUtils.createHelper(mActivity).width;
            // Leftover width is split over the shown tabs only. Example: screen 720 px and three
            // 80 px titles give (720 - 240) / 3 = 160 px each.
            int miniWidth = (screenWidth - width) / size;
            String tag = "";
            LogUtil.log(tag, "spaceWidth = " + miniWidth);
            if (miniWidth < 20) {
                miniWidth = 20;
                int sumWidth = width - screenWidth + 100;
                int count2 = 0;
                for (int index = 0; index < count; index++) {
                    if (textLength[index] > mMoreTextLength) {
                        count2 += textLength[index];
                    }
                }
                for (int index = 0; index < count; index++) {
                    if (textLength[index] > mMoreTextLength) {
                        textLength[index] -= textLength[index] * sumWidth / count2;
                    }
                }
            }
            for (int index = 0; index < count; index++) {
                ViewGroup.LayoutParams layoutParams = mTabLayouts[index].getLayoutParams();
                layoutParams.width = textLength[index] + miniWidth;
                mTabLayouts[index].setLayoutParams(layoutParams);
            }
            // One page is inflated per shown category and the ViewPager gets a new adapter with
            // exactly that many pages; array entries beyond size keep their earlier views.
            mViewPagerAdapter = null;
            ArrayList<View> viewVector = new ArrayList<View>();
            for (int index = 0; index < size; index++) {
                mTabPagers[index] = mLayoutInflater.inflate(R.layout.refresh_listview, null);
                mEmptyViewStubs[index] = (ViewStub) mTabPagers[index].findViewById(R.id.view_stub);
                mRefreshViewPagers[index] = (PullToRefreshListView) mTabPagers[index].findViewById(R.id.list_view);
                ListView refreshableView = mRefreshViewPagers[index].getRefreshableView();
                refreshableView.setFastScrollEnabled(false);
                viewVector.add(mTabPagers[index]);
                mRefreshViewPagers[index].setOnRefreshListener(this);
                mRefreshViewPagers[index].setOnScrollListener(this);
            }
            mViewPagerAdapter = new MyPagerAdapter(viewVector);
            mViewPager.setAdapter(mViewPagerAdapter);
        }
    }

    /**
     * Retry handler for the error views: if v is one of them it reloads the category list when
     * none is loaded, otherwise that page's first list, and returns true so onClick stops looking.
     */
    private boolean onClickLoadingFailedImage(View v) {

        for (int index = 0; index < mReqFailedImagePagers.length; index++) {
            if (mReqFailedImagePagers[index] == v) {
                if (mCategoryResult == null) {
                    requestCategory(true);
                } else {
                    CategoryItem categoryItem = mCategoryResult.getItem(index);
                    requestResourcePage(categoryItem);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the four pages once; the null check on the adapter keeps a second call from replacing
     * them. Each list sends refresh and scroll events to this fragment.
     */
    private void initViewPager() {
        if (mViewPagerAdapter == null) {
            ArrayList<View> viewVector = new ArrayList<View>();
            for (int index = 0; index < mTabPagers.length; index++) {
                mTabPagers[index] = mLayoutInflater.inflate(R.layout.refresh_listview, null);
                mEmptyViewStubs[index] = (ViewStub) mTabPagers[index].findViewById(R.id.view_stub);
                mRefreshViewPagers[index] = (PullToRefreshListView) mTabPagers[index].findViewById(R.id.list_view);
                ListView refreshableView = mRefreshViewPagers[index].getRefreshableView();
                refreshableView.setFastScrollEnabled(false);
                viewVector.add(mTabPagers[index]);
                mRefreshViewPagers[index].setOnRefreshListener(this);
                mRefreshViewPagers[index].setOnScrollListener(this);
            }
            mViewPagerAdapter = new MyPagerAdapter(viewVector);
            mViewPager.setAdapter(mViewPagerAdapter);
        }
    }

    /**
     * Play state saved before the detail page opens; onActivityResult casts mCurPlayDetailData to
     * this type to restore the category, adapter and ring.
     */
    public class TaoRingPlayDetailData extends BaseBLIVFragment.PlayDetailData {
        public CategoryItem mCatItem;
        public RingResItem mRingItem;

        public TaoRingPlayDetailData(int curPlayCat, int curPlayIndex, BaseAdapter adapter,
                PlayNotificationManager.PlayNotificationItem playNotiItem, CategoryItem catItem,
                RingResItem ringItem) {
            super(curPlayCat, curPlayIndex, adapter, playNotiItem);
            mCatItem = catItem;
            mRingItem = ringItem;
        }
    }

    /**
     * A row label that also carries the ring and its adapter; like requests use it as user data,
     * so a failure callback can undo the change on the right adapter.
     */
    private static final class EnjoyRingItemLabel extends PlayableItemLabel {
        public RingResItem mRingItem;
        public RingItemAdapter mAdapter;

        public EnjoyRingItemLabel(CategoryItem item, int index, RingResItem ringItem, RingItemAdapter adapter) {
            super(item, index);
            mRingItem = ringItem;
            mAdapter = adapter;
        }
    }

    /**
     * Names a row by category and position; passed to playOrStop and handed back to
     * formatAudioCacheFileName and createPlayableItem to find the ring.
     */
    private static class PlayableItemLabel {
        public CategoryItem mCategoryItem;
        public int mIndex;

        public PlayableItemLabel(CategoryItem categoryItem, int index) {
            mCategoryItem = categoryItem;
            mIndex = index;
        }
    }

    /**
     * Replaces the pending like target that enjoyRing will act on.
     */
    private EnjoyRingItemLabel replaceEnjoyItemLabel(CategoryItem item, int index, RingResItem ringItem,
            RingItemAdapter adapter) {
        mEnjoyRingMark = new EnjoyRingItemLabel(item, index, ringItem, adapter);
        return mEnjoyRingMark;
    }

    /**
     * Title of the category on the visible page, or 淘铃 while categories are unknown or the page
     * has no category.
     */
    @Override
    public CharSequence getTitle() {
        int currentItem = mViewPager.getCurrentItem();
        if (mCategoryResult == null) {
            return "淘铃";
        }
        CategoryItem item = mCategoryResult.getItem(currentItem);
        if (item == null) {
            return "淘铃";
        }
        return item.mTitle;
    }

    /**
     * Routes a click in order: tapping the selected tab whose list is loaded only reveals the
     * list; 更多 opens the promo dialog when the config is enabled and an import entry exists, else
     * the category popup; then category tabs, the filter button and the error views are tried.
     */
    @Override
    public void onClick(View view) {
        View currentView = getCurrentTabView();
        // 当前的数据有效
        boolean checkCurrentValid = checkCurrentDataValid(currentView);
        if (view == currentView && checkCurrentValid) {// 如果是已经选择了这个tab
            showListView(getTabIndex());
            return;
        }

        // The same promo-or-popup choice is made in onPageScrolled when the user drags past the
        // last page.
        if (view == mTabViews[4]) {// "更多"
            AppImport curAppImport = AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_MORE);
            if (AppConfig.getInstance(mActivity).isEnabled() && curAppImport != null) {
                showConductDialog(curAppImport);
            } else {
                onClickMore();
            }
            return;
        }

        if (onClickTab(view)) { // 点击了tab
            return;
        }
        if (view == mFilterView) {
            switchFilter();
            return;
        }
        if (onClickLoadingFailedImage(view)) {
            return;
        }
    }

    /**
     * A tab counts as valid when it is 更多, or when its category already has a list in mResourceMap
     * under the current filter. Only the four category titles are scanned.
     */
    private boolean checkCurrentDataValid(View currentView) {
        if (currentView == mTabViews[4]) {
            return true;
        }
        for (int index = 0; index < mTabViews.length - 1; index++) {
            if (currentView == mTabViews[index]) {
                CategoryItem categoryItem1 = (CategoryItem) mTabViews[index].getTag();
                return categoryItem1 == null ? false : (getCategoryRingResult(categoryItem1.mId) == null ? false
                        : true);
            }
        }
        return false;
    }

    /**
     * Returns true when view is one of the four category titles. Without a category list the tap
     * requests one; otherwise the CategoryItem stored as the title's tag is opened.
     */
    private boolean onClickTab(View view) {
        for (int index = 0; index < mTabViews.length - 1; index++) {
            if (view == mTabViews[index]) {
                if (mCategoryResult != null) {
                    CategoryItem item = (CategoryItem) mTabViews[index].getTag();
                    onClickCategoryItem(item, index);
                } else {
                    requestCategory(true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the session key for the category, then either reloads the visible page or moves the
     * pager. A tap on the visible tab shows the disk-cached list if one exists, else clears the
     * list and requests the first page; a tap on another tab only scrolls, and onPageSelected
     * loads that page.
     */
    private void onClickCategoryItem(CategoryItem item, int index) {
        LogUtil.log("fgtian", "mViewPager.setCurrentItem");
        if (item == null) {
            toast("此栏目暂时没有资源哟");
            return;
        }
        int currentTab = mViewPager.getCurrentItem();
        // 设置mSessionKey
        if (item == mNewRingCategoryItem) {
            MyApplication.getInstance().setSessionKey(BusinessUtil.getNewRingSessionKey());
        } else {
            MyApplication.getInstance().setSessionKey(BusinessUtil.getSessionKey(item.mId));
        }
        // A disk copy, when present, is shown as it is; no network request is sent for it here.
        if (currentTab == index) {
            String key = getCategoryRingKey(item.mId, mRingType);
            QueryRingResListResult result = CacheForEverHelper.getRingResList(key);
            if (result == null) {
                // 清空列表数据
                clearCategoryAdapterData(item);
                requestResourcePage(item);
            } else {
                dismissProgressBar();
                PullToRefreshListView listViewRefresh = mRefreshViewPagers[index];
                addCategoryRingResult(item.mId, result);
                listViewRefresh.setAdapter(new RingItemAdapter(result.getRingResList(), mActivity,
                        listViewRefresh.getRefreshableView(), this, this, item, mRingType));
                listViewRefresh.setLastUpdatedLabel(CacheForEverHelper.getRefreshTime(item.mId));
            }
        } else {
            // Animated switch; onPageSelected runs for the new page and loads its list.
            mViewPager.setCurrentItem(index, true);
        }
    }

    /**
     * The progress bar's tag holds the request type it was shown for, so that type's timer is
     * stopped too. The tag stays set, so a later call stops the same timer again.
     */
    public void dismissProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        Integer requestType = (Integer) mProgressBar.getTag();
        if (requestType != null) {
            stopTimer(requestType);
        }
    }

    /**
     * Opens the category popup just below the tab row, highlights 更多 and fades the mask in. Does
     * nothing until categories are loaded; the popup is built once and reused until a page change
     * or the back key drops it.
     */
    private void onClickMore() {
        if (mCategoryResult == null) {
            return;
        }
        StatisticsUtil.onEvent(mActivity, "click_taoring_getmore");
        // Y坐标
        if (mPopWindowYPos <= 0) {
            // 控件的高度
            View tabView = mTabViewTags[0];
            // The tab's top in window coordinates plus its height gives the popup's Y, measured
            // once and kept.
            int[] scrLoc = new int[2];
            tabView.getLocationInWindow(scrLoc);
            int viewTop = scrLoc[1]; // 上边缘的位置
            mPopWindowYPos = viewTop + tabView.getHeight();
        }
        if (mMoreWindow == null) {
            mMoreWindow = new MoreCategoryPopup(mActivity, mCategoryResult, mNewRingCategoryItem, this);
        }
        mMoreWindow.showAtLocation(mTabViews[4], Gravity.LEFT | Gravity.TOP, 0, mPopWindowYPos);
        mIsShowingMore = true;
        setCurrentTabDecoration(getTabIndex());
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in);
        anim.setFillAfter(true);
        mWindowMask.startAnimation(anim);
    }

    /**
     * Current page of the ViewPager, or 0 before the view exists; the per-page arrays are indexed
     * with this value.
     */
    private int getTabIndex() {
        if (mViewPager == null) {
            return 0;
        }
        return mViewPager.getCurrentItem();
    }

    /**
     * Colours and marks one of the five tabs as selected and greys the rest. While the 更多 popup or
     * dialog is open the highlight moves to index 4 whatever tabIndex was passed. The selected
     * title is also sent to mSlidInterface when one is set.
     */
    private void setCurrentTabDecoration(int tabIndex) {
        int currentColor = getResources().getColor(R.color.taoringtab_sel);
        int normalColor = getResources().getColor(R.color.taoringtab_nor);
        if (mIsShowingMore) {
            tabIndex = 4;
        }
        for (int index = 0; index < mTabViewTags.length; index++) {
            if (tabIndex == index) {
                mTabViewTags[index].setVisibility(View.VISIBLE);
                mTabViews[index].setTextColor(currentColor);
                // Without a listener there is nobody to receive the title, so the rest of this
                // branch is skipped.
                if (null == mSlidInterface) {
                    continue;
                }
                if (null != mTabViews[index].getText()) {
                    mCurTitle = mTabViews[index].getText().toString();
                    mSlidInterface.onResult(mCurTitle);
                }

            } else {
                mTabViews[index].setTextColor(normalColor);
                mTabViewTags[index].setVisibility(View.GONE);
            }
        }
    }

    /**
     * A category chosen in the 更多 popup closes the popup state and is moved into tab slot 2.
     */
    @Override
    public void onClickMoreCategoryItem(int index) {
        mIsShowingMore = false;
        moveDataToRight(index);
    }

    /**
     * Moves the category at index to position 2 of the list, the third tab, after cancelling
     * refresh, first-page and append requests, downloads and playback so no reply lands on a
     * shifted index. Example: [A,B,C,D,E,F] with index 5 becomes [A,B,F,C,D,E], and the tabs then
     * read A, B, F, C. Indexes past the list end are ignored.
     */
    public void moveDataToRight(int index) {
        if (null == mCategoryResult || index >= mCategoryResult.getCategorySize()) {
            return;
        }
        // 关闭刷新请求
        cancelRefresh();
        // 停止加载数据的网络请求
        cancelRequestResAndEventPage();
        // 停止更多获取网络请求
        cancelMoreRequest();
        cancelProgressBar();
        // 停止下载
        stopDownload();
        // 停止播放
        stopPlayer2();
        List<CategoryItem> list = mCategoryResult.getCategoryList();
        // Indexes 0 and 1 work too: removing B from [A,B,C,D] and inserting it at 2 gives
        // [A,C,B,D].
        CategoryItem item = list.remove(index);
        if (item != null) {
            list.add(2, item);
            // Pages 2 and 3 get adapters for their new categories, or none, before the tabs are
            // laid out again.
            resetCategoryAdapter();
            String categoryId = item.mId;
            QueryRingResListResult result = getCategoryRingResult(categoryId);
            // A request is needed when the category has no list in memory for the current filter,
            // or an empty one.
            boolean request = result == null || result.isEmpty();
            initTabViews();
            showOrHideFilter();
            // When slot 2 is already showing, no page change fires, so the page is loaded here;
            // otherwise setCurrentItem(2) makes onPageSelected load it.
            if (getTabIndex() == 2) {
                if (request) {
                    String key = getCategoryRingKey(categoryId, mRingType);
                    QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key);
                    if (cacheResult == null) {
                        requestResourcePage(item);
                    } else {
                        PullToRefreshListView listViewRefresh = mRefreshViewPagers[2];
                        addCategoryRingResult(item.mId, cacheResult);
                        listViewRefresh.setAdapter(new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                                listViewRefresh.getRefreshableView(), this, this, item, mRingType));
                        listViewRefresh.setLastUpdatedLabel(CacheForEverHelper.getRefreshTime(item.mId));
                    }
                } else {
                    // 显示ListView
                    showListView(2);
                }
                StatisticsUtil.onEvent(mActivity, "click_taoring_category");
                AnalyticsHelper.getInstance().report("2", "3", "淘铃TAB",
                        item.getId(), item.mTitle, null, null, "31", "501");
            } else {
                mViewPager.setCurrentItem(2);
            }
            setCurrentTabDecoration(2);
        }
    }

    private void showListView() {
        showListView(getTabIndex());
    }

    /**
     * Hides the page's error text, if it was ever created, and shows its list; indexes outside 0
     * to 3 are ignored.
     */
    private void showListView(int index) {
        if (index < 0 || index >= mReqFailedImagePagers.length) {
            return;
        }
        if (mReqFailedImagePagers[index] != null) {
            mReqFailedImagePagers[index].setVisibility(View.GONE);
        }
        mRefreshViewPagers[index].setVisibility(View.VISIBLE);
    }

    /**
     * Ends the page's refresh animation with a time label and saves that label for the category at
     * the same index; a null time means now, as formatted by formatRefreshTime.
     */
    private void setListViewRefreshTime(int index, String time) {
        if (null == time) {
            time = formatRefreshTime();
        }
        mRefreshViewPagers[index].onRefreshComplete(time);
        saveRefreshTime(index, time);
    }

    /**
     * The label is saved under the category id, so it follows the category if the tabs are
     * reordered later.
     */
    private void saveRefreshTime(int index, String time) {
        if (null == time) {
            return;
        }
        CategoryItem categoryItem = mCategoryResult.getItem(index);
        if (categoryItem != null) {
            CacheForEverHelper.saveRefreshTime(categoryItem.mId, time);
        }
    }

    private View getCurrentTabView() {
        return getTabView(getTabIndex());
    }

    /**
     * Only indexes 0 to 3 map to a title view; any other index, including 4 for 更多, gives null.
     */
    private View getTabView(int tabIndex) {
        switch (tabIndex) {
        case 0:
        case 1:
        case 2:
        case 3:
            return mTabViews[tabIndex];
        default:
            break;
        }
        return null;

    }

    /**
     * Cancels an append request, clears its in-flight flag, stops the timers for types 120 and
     * 160, and ends the pull animation on all four pages.
     */
    private void cancelMoreRequest() {
        if (mMoreRequestHandler != null) {
            mMoreRequestHandler.cancel();
            mMoreRequestHandler = null;
        }
        mIsRequestingMore = false;
        stopTimer(120);
        stopTimer(160);
        // 关闭加载更多
        for (int index = 0; index < mRefreshViewPagers.length; index++) {
            mRefreshViewPagers[index].onRefreshComplete();
        }
    }

    /**
     * Cancels a pull-down refresh, stops the timers under -120 and -160, which onTickTimeout
     * treats as refresh timeouts, and ends the refresh animation on every page.
     */
    private void cancelRefresh() {
        if (mRefreshRequestHandler != null) {
            mRefreshRequestHandler.cancel();
            mRefreshRequestHandler = null;
        }
        stopTimer(-120);
        stopTimer(-160);
        for (int index = 0; index < mRefreshViewPagers.length; index++) {
            mRefreshViewPagers[index].onRefreshComplete();
        }
    }

    /**
     * Cancels the first-page request, clears mIsRequest so requestResourcePage can send again, and
     * hides the progress bar.
     */
    private void cancelRequestResAndEventPage() {
        if (mResourceRequestHandler != null) {
            mResourceRequestHandler.cancel();
            mResourceRequestHandler = null;
        }
        mIsRequest = false;
        dismissProgressBar();
    }

    /**
     * Sends the request for the next page of the category at tabIndex. Returns false when nothing
     * can be loaded (no categories, no item or id, no list yet, or no more pages), so the caller
     * can end the pull animation; returns true when a request was sent or one is already running.
     */
    public boolean requestMoreResource(int tabIndex) {
        if (mCategoryResult == null) {
            return false;
        }
        // An append is already running, so the pull animation keeps going until its reply arrives.
        if (mIsRequestingMore) {
            return true;
        }
        // 获取当前的category
        CategoryItem item = mCategoryResult.getItem(tabIndex);
        if (item == null) {
            return false;
        }
        String categoryId = item.getId();
        if (categoryId == null) {
            return false;
        }
        QueryRingResListResult result = getCategoryRingResult(categoryId);
        // Appending needs the earlier page's id and index from a loaded list, and stops once the
        // server reported no more pages.
        if (result == null || !result.hasMore()) {
            return false;
        }
        // 加载广告
        loadAd(result.getPageIndex() + 1, tabIndex);
        if (mMoreListener == null) {
            mMoreListener = new OnQueryMoreResultListener();
        }
        if (item == mNewRingCategoryItem) {
            QueryNewRingRequest request = new QueryNewRingRequest();
            request.setPageId(result.getPageId());
            // The next page number is the cached one plus one: after page 1 the request asks for
            // page 2 with the same page id.
            request.setPageIndex(result.getPageIndex() + 1);
            mCurrentCategoryItem = mNewRingCategoryItem;
            String postData = request.buildContent();
            mMoreRequestHandler = HttpRequestSender.send(request, mMoreListener, postData, mActivity);
            startTimer(request.getRequestTypeId(), 0);
            mIsRequestingMore = true;
            return true;
        } else {
            QueryRingResListRequest request = new QueryRingResListRequest(mRingType);
            request.setFlag("1");
            request.setCategoryId(item.mId);
            request.setPageId(result.getPageId());
            request.setPageIndex(result.getPageIndex() + 1);
            mCurrentCategoryItem = item;
            String postData = request.buildContent();
            mMoreRequestHandler = HttpRequestSender.send(request, mMoreListener, postData, mActivity);
            startTimer(request.getRequestTypeId(), 0);
            mIsRequestingMore = true;
            return true;
        }
    }

    /**
     * Cancels whatever request the progress bar was shown for, using the request type kept in its
     * tag; exceptions from the cast or the cancel are printed and ignored.
     */
    public void cancelProgressBar() {
        try {
            Integer requestType = (Integer) mProgressBar.getTag();
            if (requestType != null) {
                onCancelRequest(requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores under the current filter's key, so one category can hold a separate list for each
     * filter value.
     */
    public void addCategoryRingResult(String categoryId, QueryRingResListResult result) {
        String key = getCategoryRingKey(categoryId, mRingType);
        mResourceMap.put(key, result);
    }

    /**
     * new_ring keeps one key for both filters; other ids get the filter appended, so id 12 with
     * type 1 gives 12_1.
     */
    public String getCategoryRingKey(String categoryId, String ringType) {
        if ("new_ring".equals(categoryId)) {
            return categoryId;
        }
        return String.format("%1$s_%2$s", categoryId, ringType);
    }

    public QueryRingResListResult getCategoryRingResult(String categoryId) {
        String key = getCategoryRingKey(categoryId, mRingType);
        return mResourceMap.get(key);
    }

    /**
     * Toggles mRingType and shows the visible category's list for the new value, taken from
     * memory, then the disk cache, then the network. Playback stops first because the rows change.
     * Afterwards each page's pull mode follows whether its list for the new filter has more pages.
     */
    public void switchFilter() {
        stopPlayer();
        if (mCategoryResult == null) {
            return;
        }
        // Any value other than "0" switches back to "0".
        if ("0".equals(mRingType)) {
            mRingType = "1";
        } else {
            mRingType = "0";
        }
        setFilterImage();
        int tabIndex = getTabIndex();
        CategoryItem item = mCategoryResult.getItem(tabIndex);
        if (item != null) {
            QueryRingResListResult result = getCategoryRingResult(item.mId);
            if (result == null) {
                String key = getCategoryRingKey(item.mId, mRingType);
                QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key);
                if (cacheResult == null) {
                    requestResourcePage(item);
                } else {
                    PullToRefreshListView listViewRefresh = mRefreshViewPagers[tabIndex];
                    addCategoryRingResult(item.mId, cacheResult);
                    listViewRefresh.setAdapter(new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                            listViewRefresh.getRefreshableView(), this, this, item, mRingType));
                    listViewRefresh.setLastUpdatedLabel(CacheForEverHelper.getRefreshTime(item.mId));
                    if (mCurPlayCategory == tabIndex) {
                        setPlayNotifiExitSecPgFlag();
                    }
                }
            } else {
                RingItemAdapter adapter = new RingItemAdapter(result.getRingResList(), mActivity,
                        mRefreshViewPagers[tabIndex].getRefreshableView(), this, this, item, mRingType);
                mRefreshViewPagers[tabIndex].setAdapter(adapter);
                // 显示ListView
                showListView(tabIndex);
                if (mCurPlayCategory == tabIndex) {
                    setPlayNotifiExitSecPgFlag();
                }
            }
            // The loop stops at the first page without a category, leaving later pages' modes as
            // they were.
            for (int index = 0; index < mRefreshViewPagers.length; index++) {
                CategoryItem item2 = mCategoryResult.getItem(index);
                if (item2 == null) {
                    return;
                }
                QueryRingResListResult result2 = getCategoryRingResult(item2.mId);
                if (result2 != null && result2.hasMore()) {
                    mRefreshViewPagers[index].setMode(Mode.BOTH);
                } else {
                    mRefreshViewPagers[index].setMode(Mode.PULL_FROM_START);
                }
            }
        }
    }

    private void setFilterImage() {
    }

    /**
     * Hides the filter button whenever the view exists.
     */
    private void showOrHideFilter() {
        if (mFilterView != null) {
            mFilterView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the config is loaded, the user is logged in, has a caller, and isDiyRingUser2
     * holds.
     */
    public static final boolean showRingFilter() {
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        return configInfo != null && !configInfo.isNotLogin() && configInfo.hasCaller()
                && configInfo.isDiyRingUser2();
    }

    @Override
    public void onProgressMax() {

    }

    /**
     * Download progress callback: sizes are read on the downloader's thread, then the open row's
     * progress is updated on the UI thread. Updates are skipped while the row is in state 2, which
     * onClickDownloadCtrl sets when the user stops the download.
     */
    @Override
    public void onProgress(final WebMusicItem item) {
        if (item == null || mActivity == null) {
            return;
        }
        final int curSize = item.getCurrentDownloadingSize();
        final int total = item.getFileLength();
        LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
        final RingItemAdapter adapter = getDownloadAdapter();
        if (adapter == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State 2 is set by onClickDownloadCtrl after stopping; late progress must not
                // overwrite it.
                if (adapter.getRowState() == 2) {
                    return;
                }
                String tag = "fgtian";
                LogUtil.log(tag, "下载进度：" + curSize + "/" + total);
                adapter.updateDownloadProgress(curSize, total);
                // After five updates the tick is back at 0.
                mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
            }
        });
    }

    /**
     * Resets the open row to state 0 with zero progress. isConnection picks the message: true
     * shows the system-busy text, false the network check text.
     */
    @Override
    public void onError(final boolean isConnection) {
        final RingItemAdapter adapter = getDownloadAdapter();
        if (adapter == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateDownloadProgress(0, 0);
                LogUtil.log("XXXXX", "onError设置为DOWNLOAD_SELECT");
                adapter.setRowState(0);
                if (isConnection) {// 打开链接出错
                    toast(R.string.system_busy, "TaoRingTabFragment::6");
                } else {// 下载铃声文件出错
                    toast(R.string.network_disable_please_check_it, "TaoRingTabFragment::8");
                }
            }
        });
    }

    /**
     * Same reset as onError, with a message that storage space is short.
     */
    @Override
    public void onSdcardSpaceError() {
        final RingItemAdapter adapter = getDownloadAdapter();
        if (adapter == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateDownloadProgress(0, 0);
                LogUtil.log("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
                adapter.setRowState(0);
                toast(R.string.sd_no_storage_tips, "TaoRingTabFragment::5");
            }
        });
    }

    /**
     * Same reset as onError, with a message asking to check the storage card.
     */
    @Override
    public void onSdcardInvalid() {
        final RingItemAdapter adapter = getDownloadAdapter();
        if (adapter == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateDownloadProgress(0, 0);
                LogUtil.log("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
                adapter.setRowState(0);
                toast(R.string.please_check_sd, "TaoRingTabFragment::7");
            }
        });
    }

    /**
     * Runs the action chosen by mSetType once the file is on disk: 0 only downloads (adding the
     * file to the media store when isNightModeEnabled() holds), 5 opens the set-ring dialog, 1, 2
     * and 3 set the phone, SMS or alarm ring, and 4 opens contact selection. A result of 1 toasts
     * success; -1, the value left by types 4 and others, shows no toast.
     */
    @Override
    public void onDownloadCompleted() {
        final RingItemAdapter adapter = getDownloadAdapter();
        if (adapter == null || mMusicItem == null || mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setRowState(0);
                // Type 0 ends here after the completion toast; no ring is set.
                if (mSetType == 0) { // 下载
                    if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
                        // 加入金立手机媒体库
                        String fileName = mMusicItem.getFileName();
                        String filePath = PathManager.getInstance().getRingDir() + fileName;
                        long duration = AudioFileUtils.getDuration(filePath);
                        // getDuration can return a negative value; the media store entry gets 0
                        // instead.
                        if (duration < 0) {
                            duration = 0;
                        }
                        int ret = RingSetter.addToMediaStore(mActivity, filePath, fileName, duration, false);
                        if (ret == 1) {
                            LogUtil.log("cyli8", "下载成功后加入金立手机媒体库成功");
                        } else {
                            LogUtil.log("cyli8", "下载成功后加入金立手机媒体库失败");
                        }
                    }
                    toastAfterDownloadComplete();
                    return;
                }
                // -1 marks an action that produced no setter result, so neither toast is shown.
                int retVal = -1;
                String fileName = mMusicItem.getFileName();
                String filePath = PathManager.getInstance().getRingDir() + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    if (mSetType == 5) {
                        showSetLocRingDialog(filePath, fileName);
                        return;
                    } else if (mSetType == 1) {
                        retVal = RingSetter.setPhoneRing(mActivity, filePath, fileName, getRingItemDuration(filePath),
                                false);
                        if (retVal != 1) {
                            retVal = RingSetter.setPhoneRing(mActivity, filePath, fileName,
                                    getRingItemDuration(filePath), false);
                        }
                    } else if (mSetType == 2) {
                        retVal = RingSetter.setSmsRing(mActivity, filePath, fileName, getRingItemDuration(filePath),
                                false);
                        if (retVal != 1) {
                            retVal = RingSetter.setSmsRing(mActivity, filePath, fileName,
                                    getRingItemDuration(filePath), false);
                        }
                    } else if (mSetType == 3) {
                        retVal = RingSetter.setAlarmRing(mActivity, filePath, fileName,
                                getRingItemDuration(filePath), false);
                    } else if (mSetType == 4) {
                        readContact(filePath, fileName);
                    }
                    if (retVal == 1) {
                        Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
                        loadSetringAD();
                    } else if (retVal != -1) {
                        Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String tag = "fgtian";
                    LogUtil.log(tag, "不应该到这里，这是一个BUG");
                }
            }
        });
    }

    /**
     * Prefers the duration carried by the ring item; when that is missing or not positive, the
     * file is read, and a negative result becomes 0.
     */
    private long getRingItemDuration(String filePath) {
        long duration = 0;

        if (mDownloadingItem != null) {
            duration = mDownloadingItem.getRingItemDuration();
        }

        if (duration <= 0) {
            duration = AudioFileUtils.getDuration(filePath);
        }
        return duration < 0 ? 0 : duration;
    }

    /**
     * Fetches contacts asynchronously and shows a wait dialog meanwhile; the result is re-posted
     * to mHandler so onFetchOK runs on that handler's thread and dismisses the dialog there.
     */
    private void readContact(final String ringPath, final String ringName) {
        ContactFetcher cf = new ContactFetcher();
        cf.fetchContacts(mActivity, false, new ContactFetcher.ContactFetchCallback() {

            @Override
            public void onFetcherContactsComplete(final List<ContactInfo> infos) {
                // Only the multi-number callback carries contacts; the single-number one is left
                // empty.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFetchOK(infos, ringPath, ringName);
                    }
                });
            }

            @Override
            public void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> infos) {
            }
        });
        Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
        showWaitDialog(true, -1, -1);
    }

    /**
     * Opens the special-ring screen with the ring's name, path and the contacts; its result
     * returns to onActivityResult under REQUEST_CODE_SET_SPECIAL. An empty or null contact list
     * stops here with a toast.
     */
    private void onFetchOK(List<ContactInfo> contacts, String ringPath, String ringName) {
        dismissWaitDialog();
        if (contacts == null || contacts.isEmpty()) {
            Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(mActivity, SetSpecialRingActivity.class);
        intent.putExtra("name", ringName);
        intent.putExtra("path", ringPath);
        intent.putExtra("contacts", new ContactListHelper(contacts));
        startActivityForResult(intent, REQUEST_CODE_SET_SPECIAL, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Marks the open row as downloading, state 1 with zero progress; when no row is open, or its
     * category is not in the list, nothing changes.
     */
    @Override
    public void onDownloadStarted(WebMusicItem item) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = getCategoryIndex(mOpeningCategory);
                if (index < 0) {
                    return;
                }
                RingItemAdapter adapter = getAdapterByIndex(index);
                if (adapter != null) {
                    adapter.updateDownloadProgress(0, 0);
                    adapter.setRowState(1);
                }
            }
        });
    }

    /**
     * Receives the download URL: a blank one shows the failure text, otherwise, if storage has
     * room, the download starts and the open row's progress is reset.
     */
    @Override
    public void onDownloadRingring(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = getCategoryIndex(mOpeningCategory);
                if (index < 0) {
                    return;
                }
                // The URL is trimmed only for the emptiness check.
                if (url == null || "".equals(url.trim())) {
                    toast(R.string.set_failed);
                } else {
                    if (StorageUtils.checkStorageSpace(mActivity)) {
                        startDownload();
                        RingItemAdapter adapter = getAdapterByIndex(index);
                        if (adapter != null) {
                            adapter.resetProgress();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a WebMusicItem from the downloading ring's URL and title and runs the downloader on a
     * new thread. Callbacks arrive on that thread, so each handler moves its UI work to the UI
     * thread. A null URL means nothing starts.
     */
    private void startDownload() {
        String url = getDownloadUrl(mDownloadingItem);
        if (url == null) {
            return;
        }
        String fileName = getRingTitle(mDownloadingItem, url);
        mMusicItem = new WebMusicItem();
        mMusicItem.setFileDownloadUrl(url);
        mMusicItem.setFileName(fileName);
        mWebDownload = new WebMusicDownloader(mMusicItem, mActivity, PathManager.getInstance().getRingDir(), true);
        mWebDownload.setDownloadListener(this);
        // The tick restarts at 0 for each new download.
        new Thread(mWebDownload).start();
        mProgressTick = 0;
    }

    private void stopDownload() {
        if (mWebDownload != null) {
            mWebDownload.stop();
            mWebDownload = null;
        }
    }

    /**
     * Progress and errors go to the adapter of the category holding the open row, found by that
     * category's position in the list.
     */
    public RingItemAdapter getDownloadAdapter() {
        return getAdapterByCategoryItem(mOpeningCategory);
    }

    /**
     * Returns -1 when categories are missing, the item is null or it is not in the list.
     */
    public int getCategoryIndex(CategoryItem item) {
        if (mCategoryResult == null || item == null) {
            return -1;
        }
        return mCategoryResult.getCategoryList().indexOf(item);
    }

    public RingItemAdapter getAdapterByCategoryItem(CategoryItem item) {
        int index = getCategoryIndex(item);
        if (index < 0) {
            return null;
        }
        return getAdapterByIndex(index);
    }

    /**
     * Finds the RingItemAdapter behind a page's list: the list hands back a HeaderViewListAdapter
     * whose wrapped adapter is either the ring adapter itself or an AdapterWrapper around it.
     * Returns null for a negative index or any other adapter.
     */
    public RingItemAdapter getAdapterByIndex(int index) {
        if (index < 0) {
            return null;
        }
        PullToRefreshListView listView = mRefreshViewPagers[index];
        RingItemAdapter adapter = null;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // Every adapter set on these lists comes back wrapped in a HeaderViewListAdapter, so
            // the cast holds whenever an adapter is set.
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listAdapter;
            if (headerAdapter != null) {
                listAdapter = headerAdapter.getWrappedAdapter();
                if (listAdapter instanceof RingItemAdapter) {
                    adapter = (RingItemAdapter) listAdapter;
                } else if (listAdapter instanceof AdapterWrapper) {
                    AdapterWrapper wrapper = (AdapterWrapper) listAdapter;
                    listAdapter = wrapper.getInnerAdapter();
                    if (listAdapter instanceof RingItemAdapter) {
                        adapter = (RingItemAdapter) listAdapter;
                    }
                }
            }
        }
        return adapter;
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        mViewPagerScrollState = scrollState;
    }

    /**
     * Dragging past the last page, position 3 at offset 0, acts like tapping 更多; the state is
     * reset to -1 so one drag opens it only once.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mViewPagerScrollState == ViewPager.SCROLL_STATE_DRAGGING && position == 3 && positionOffset == 0f) {
            // 弹出"更多"
            AppImport curAppImport = AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_MORE);
            if (AppConfig.getInstance(mActivity).isEnabled() && curAppImport != null) {
                showConductDialog(curAppImport);
            } else {
                onClickMore();
            }
            mViewPagerScrollState = -1;
        }
    }

    /**
     * Shows a promo dialog for the import entry that cannot be cancelled by touch or back; style 3
     * uses the full-screen theme. While it shows, 更多 is highlighted, and its dismiss listener
     * restores the page's highlight and fades the mask out.
     */
    private void showConductDialog(AppImport appImport) {
        if (mConductDlg != null) {
            mConductDlg = null;
        }
        int type = appImport.getPopWindowStyle();
        // Any style other than 3 is passed to the dialog to use as it stands.
        if (type != 3) {
            mConductDlg = new AppPromoDialog(mActivity, appImport, type);
        } else {
            mConductDlg = new AppPromoDialog(mActivity, R.style.Dialog_Fullscreen, appImport);
        }
        mConductDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsShowingMore = false;
                final int tabIndex = getTabIndex();
                setCurrentTabDecoration(tabIndex);
                Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
                anim.setFillAfter(true);
                mWindowMask.startAnimation(anim);
            }
        });
        mConductDlg.setCanceledOnTouchOutside(false);
        mConductDlg.setCancelable(false);
        mConductDlg.setPageName("精选|更多");
        mConductDlg.show();
        mIsShowingMore = true;
        // 分析统计处理
        analyseEvt("433");
        setCurrentTabDecoration(getTabIndex());
    }

    /**
     * On a page change: closes the 更多 popup, cancels the refresh, logs the category, highlights
     * its tab, cancels first-page and append requests and downloads, then loads the page's list.
     * Without categories or a category for this page it stops after cancelling the refresh.
     */
    @Override
    public void onPageSelected(int position) {
        if (mMoreWindow != null && mMoreWindow.isPopupShowing()) {
            mMoreWindow.dismissPopup();
            mMoreWindow = null;
        }
        // Any refresh reply for the old page would be dropped anyway; cancelling also ends the
        // animation.
        cancelRefresh();
        if (mCategoryResult == null) {
            return;
        }
        CategoryItem item = mCategoryResult.getItem(position);
        if (item == null) {
            return;
        }
        // 更新日志
        ActionLogger.getInstance().logEvent("3", "淘铃TAB", item.mId, item.mTitle, null, null, null, 0, null);
        setCurrentTabDecoration(position);
        cancelRequestResAndEventPage();
        cancelMoreRequest();
        stopDownload();
        checkResourceListValidAndRequest(position);
        showOrHideFilter();
        StatisticsUtil.onEvent(mActivity, "click_taoring_category");
    }

    /**
     * Loads a page's list from the memory map, then the disk cache, then the network. With the
     * list in memory and an adapter built for the same filter the adapter is refilled; otherwise a
     * new adapter is built. Without categories the category list is requested instead.
     */
    private void checkResourceListValidAndRequest(int tabIndex) {
        if (mCategoryResult == null) {
            requestCategory(true);
            return;
        }
        CategoryItem item = mCategoryResult.getItem(tabIndex);
        if (item == null) {
            return;
        }
        // 日志单独记录
        AnalyticsHelper.getInstance().report("2", "3", "淘铃TAB", item
                .getId(), item.mTitle, null, null, "31", "501");
        String categoryId = item.mId;
        // 设置sessionKey
        if (item == mNewRingCategoryItem) {
            MyApplication.getInstance().setSessionKey(BusinessUtil.getNewRingSessionKey());
        } else {
            MyApplication.getInstance().setSessionKey(BusinessUtil.getSessionKey(item.mId));
        }
        // Memory first, since it may hold appended pages that the disk copy lacks.
        QueryRingResListResult result = getCategoryRingResult(categoryId);// 从全局变量中读取
        if (result == null) { // 如果没有则去读取硬盘上的缓存数据
            String key = getCategoryRingKey(categoryId, mRingType);
            QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key);
            if (cacheResult == null) { // 判断是否存在缓存
                // 清空列表内容
                clearCategoryAdapterData(item);
                requestResourcePage(item);
            } else {
                PullToRefreshListView listViewRefresh = mRefreshViewPagers[tabIndex];
                // 将缓存数据放入全局变量中
                addCategoryRingResult(item.mId, cacheResult);
                listViewRefresh.setAdapter(new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                        listViewRefresh.getRefreshableView(), this, this, item, mRingType));
                listViewRefresh.setLastUpdatedLabel(CacheForEverHelper.getRefreshTime(item.mId));
            }
        } else {
            // 将缓存数据进行显示
            RingItemAdapter adapter = getAdapterByIndex(tabIndex);
            // The filter strings are compared by reference, not with equals.
            if (adapter != null && adapter.getQueryKeyword() == mRingType) {
                // 更新数据
                adapter.updateItems(result.getRingResList(), true);
                showListView(tabIndex);
            } else {
                PullToRefreshListView listViewRefresh = mRefreshViewPagers[tabIndex];
                listViewRefresh.setAdapter(new RingItemAdapter(result.getRingResList(), mActivity,
                        listViewRefresh.getRefreshableView(), this, this, item, mRingType));
                listViewRefresh.setLastUpdatedLabel(CacheForEverHelper.getRefreshTime(item.mId));
            }
        }
    }

    /**
     * Empties the category's page before a fresh request so rows from an earlier list are not
     * shown under it.
     */
    private void clearCategoryAdapterData(CategoryItem item) {
        RingItemAdapter adapter = getAdapterByCategoryItem(item);
        if (adapter != null) {
            adapter.updateItems(null, true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Maps a row label back to its ring through the category's list in memory for the current
     * filter; any missing link gives null.
     */
    @Override
    protected String formatAudioCacheFileName(Object userInfo) {
        PlayableItemLabel itemLabel = (PlayableItemLabel) userInfo;
        if (itemLabel == null) {
            return null;
        }
        CategoryItem categoryItem = itemLabel.mCategoryItem;
        if (categoryItem == null) {
            return null;
        }

        String categoryId = categoryItem.mId;
        if (categoryId == null) {
            return null;
        }
        QueryRingResListResult result = getCategoryRingResult(categoryId);
        if (result == null) {
            return null;
        }

        RingResItem ringResItem = result.getRingItem(itemLabel.mIndex);
        if (ringResItem == null) {
            return null;
        }
        return formatPlayCacheFileByRingItem(ringResItem);
    }

    /**
     * Same lookup as formatAudioCacheFileName with a bounds check, so a label whose index is past
     * the list end gives null.
     */
    @Override
    protected PlayableItem createPlayableItem(Object userInfo, String cachePath) {
        PlayableItemLabel itemLabel = (PlayableItemLabel) userInfo;
        if (itemLabel != null && itemLabel.mCategoryItem != null) {
            QueryRingResListResult result = getCategoryRingResult(itemLabel.mCategoryItem.mId);
            if (result == null) {
                return null;
            }
            if (itemLabel.mIndex >= 0 && itemLabel.mIndex < result.getRingResList().size()) {
                RingResItem ringResItem = result.getRingResList().get(itemLabel.mIndex);
                return createPlayableItemByRingItem(ringResItem, cachePath);
            }
            return null;
        }
        return null;
    }

    /**
     * Same item object and same index; when a playing category is known, the category now at
     * playCategory must also be that same object, so reordering tabs makes the match fail.
     */
    @Override
    protected boolean isTheSamePlayableItem(PlayableItem item1, PlayableItem item2, int playCategory, int playIndex) {
        if (mPlayingCategory == null) {
            return item1 == item2 && playIndex == mCurPlayIndex;
        }
        return mCategoryResult.getItem(playCategory) == mPlayingCategory && item1 == item2 && playIndex == mCurPlayIndex;
    }

    /**
     * Refreshes the visible page; when no request can be sent, the animation is ended by posting
     * MSG_REFRESH_COMPLETE with the page index.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        int index = getTabIndex();
        boolean supports = refreshRingList(index);
        if (!supports) {
            mHandler.obtainMessage(MSG_REFRESH_COMPLETE, index, 0).sendToTarget();
        }
    }

    /**
     * Appends the next page to the visible list; when nothing was sent and no append is running
     * the animation is ended, while a running append keeps it going until its reply.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        int index = getTabIndex();
        // 加载更多
        boolean supported = requestMoreResource(index);
        // 如果加载更多无效则取消动画
        if (!supported) {
            if (!mIsRequestingMore) {
                mHandler.obtainMessage(MSG_REFRESH_COMPLETE, index, 0).sendToTarget();
            }
        }
    }

    /**
     * Sends a first-page request for the category at tabIndex through mRefreshListener, tagged
     * with the category id so the reply can be matched to the visible page. The first page's ad is
     * loaded first. Returns false only when categories or the item are missing.
     */
    private boolean refreshRingList(int tabIndex) {
        if (mCategoryResult == null) {
            return false;
        }
        loadAd(0, tabIndex);

        CategoryItem currentCategoryItem = mCategoryResult.getItem(tabIndex);
        if (currentCategoryItem == null) {
            toast("此栏目暂时没有资源哟");
            return false;
        }
        if (mRefreshListener == null) {
            mRefreshListener = new OnRefreshResultListener();
        }
        // new_ring uses its own request type, with no filter or category id.
        if (currentCategoryItem == mNewRingCategoryItem) {
            QueryNewRingRequest request = new QueryNewRingRequest();
            startTimer(request.getRequestTypeId(), 0);
            String postContent = request.buildContent();
            mRefreshRequestHandler = HttpRequestSender.send(request, mRefreshListener, postContent, mActivity,
                    currentCategoryItem.mId);
            return true;
        }
        QueryRingResListRequest request = new QueryRingResListRequest(mRingType);
        request.setFlag("1");
        startTimer(request.getRequestTypeId(), 0);

        request.setCategoryId(currentCategoryItem.mId);
        String postContent = request.buildContent();
        mRefreshRequestHandler = HttpRequestSender.send(request, mRefreshListener, postContent, mActivity,
                currentCategoryItem.mId);
        return true;
    }

    /**
     * Deferred start-up work: refresh the category list quietly when page 0 has a cached list for
     * filter 0, with a progress bar otherwise; load page 0 or, if it is already in memory, start a
     * pull refresh of it; show the free-use tip; and measure 更多 for the tab layout.
     */
    @Override
    protected void onAsyncAction() {
        super.onAsyncAction();
        // 第一次缓存命中：展示缓存数据 & 不显示等待框 & 更新数据
        // 第一次缓存未命中：不展示数据&显示等待框&更新数据
        if (mCategoryResult != null) {
            CategoryItem item = mCategoryResult.getItem(0);
            if (item != null) {
                // 缓存命中
                String key = getCategoryRingKey(item.mId, "0");
                QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key);
                requestCategory(cacheResult == null ? true : false);
            } else {
                requestCategory(true);
            }

            CategoryItem categoryItem = mCategoryResult.getItem(0);
            if (categoryItem != null) {
                MyApplication.getInstance().setSessionKey(BusinessUtil.getSessionKey(categoryItem.mId));
                QueryRingResListResult result = getCategoryRingResult(categoryItem.mId);
                if (result == null) {
                    clearCategoryAdapterData(categoryItem);
                    requestResourcePage(categoryItem);
                } else {
                    dismissProgressBar();
                    // setRefreshing shows the refreshing state and leads to onPullDownToRefresh,
                    // which sends the refresh request.
                    mRefreshViewPagers[0].setRefreshing();
                }
            }
        } else {
            requestCategory(true);
        }
        // 过滤器
        showOrHideFilter();
        showFreeTipDialogV5();
        // 初始化text长度
        mTabTextPaint = new Paint();
        // Tab titles are measured at 15sp converted to pixels with the screen density.
        mTabTextPaint.setTextSize(DensityUtil.spToPx(15, ScreenUtils.createHelper(mActivity).density));
        String more = "更多";
        mMoreTextLength = (int) mTabTextPaint.measureText(more, 0, more.length());
    }

    /**
     * Completion of queued like requests: a null or failed result goes to the error path; after a
     * successful like, not an unlike, the ring is reported with action 107.
     */
    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult result, int requestCode, String reason, Object userInfo) {
        if (result == null || result.requestFailed()) {
            onBackgroundPoolRequestError(-1, requestCode, reason, userInfo);
            return;
        }
        if (!mIsRingEnjoy) {
            if (mEnjoyRingMark != null) {
                analyse(mEnjoyRingMark.mRingItem, "107");
            }
        }
    }

    /**
     * Only request code 133 is handled: the like change is undone on the UI thread.
     */
    @Override
    public void onBackgroundPoolRequestError(int errorType, final int requestCode, final String reason,
            final Object userInfo) {
        switch (requestCode) {
        case 133: {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSetOrCancelLikeFailed(reason, userInfo);
                }
            });
            break;
        }
        default:
            break;
        }
    }

    /**
     * Undoes enjoyRing's immediate change: the count moves back by one and the flag flips back.
     * Example: a ring shown as liked with 10 likes returns to not liked with 9.
     */
    private void onSetOrCancelLikeFailed(String reason, Object userInfo) {
        EnjoyRingItemLabel itemLabel = (EnjoyRingItemLabel) userInfo;
        if ((itemLabel == null) || (itemLabel.mRingItem == null)) {
            return;
        }
        if (itemLabel.mRingItem.isLike()) { // 如果已经是收藏的情况，还原
            itemLabel.mRingItem.addLikeCount(-1);
        } else { // 非收藏的情况，还原
            itemLabel.mRingItem.addLikeCount(+1);
        }
        itemLabel.mRingItem.setLike(itemLabel.mRingItem.isLike() ? false : true);
        itemLabel.mAdapter.notifyDataSetChanged();
        toast(reason);
    }

    /**
     * Replies to requests sent with this fragment as listener are routed by type on the UI thread:
     * 115 to the category handler, 120 and 160 to the first-page handler, 251 to the activity
     * handler. A null reply goes to the error path.
     */
    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestCode) {
        if (result == null) {
            onHttpRequestError(-1, requestCode, null);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                case 115:
                    onRequestCategoryResult((QueryCategoryResult) result);
                    break;
                case 120:
                case 160:
                    onRequestResourcePage((QueryRingResListResult) result);
                    break;
                case 251:
                    onRequestActResult((QueryColResResult) result);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Errors reach the same handlers with a null result, which each treats as a failed request.
     */
    @Override
    public void onHttpRequestError(int errorCode, final int requestCode, String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                case 115:
                    onRequestCategoryResult(null);
                    break;
                case 120:
                case 160:
                    onRequestResourcePage(null);
                    break;
                case 251:
                    onRequestActResult(null);
                    break;
                default:
                    break;
                }
            }
        });
    }

    public String getMenuTip() {
        return null;
    }

    public static final String formatRefreshTime() {
        return "更新时间：" + DateUtil.formatNow();
    }

    /** A list whose time label (see formatRefreshTime) is missing or over 30 minutes old is refreshed. */
    private boolean needRefresh(String refreshTime) {
        // A missing time label counts as stale.
        if (refreshTime == null) {
            return true;
        }
        try {
            // The text after the full-width colon is parsed as yyyy-MM-dd HH:mm; a label without
            // that colon gives indexOf -1, so the whole label is parsed. A parse failure counts as
            // stale.
            return DateUtil.getElapsedMinutes("yyyy-MM-dd HH:mm", refreshTime.substring(refreshTime.indexOf('：') + 1)) > 30;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * The progress bar doubles as the busy flag for onKeyDown.
     */
    public boolean isRequesting() {
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the bar, tags it with the request type so it can later be cancelled or its timer
     * stopped, and starts that type's timer.
     */
    public void showProgressBar(int requestType) {
        Integer requestTypeValue = Integer.valueOf(requestType);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setTag(requestTypeValue);
        startTimer(requestType, 0);
    }

    /**
     * Shows the page's list again and cancels the request of the given type: 115 categories, 120
     * or 160 the first page, 251 the activity query.
     */
    public void onCancelRequest(int requestCode) {
        // 显示出原来的ListView
        showListView();
        switch (requestCode) {
        case 115:
            cancelCategoryRequest();
            break;
        case 120:
        case 160:
            // 取消数据获取的网络请求
            cancelRequestResAndEventPage();
            break;
        case 251:
            cancelActRequest();
            break;
        default:
            break;
        }
    }

    /**
     * Cancels the activity query and clears its flag so queryCol can send again.
     */
    private void cancelActRequest() {
        mIsQueringAct = false;
        if (mActRequestHandler != null) {
            mActRequestHandler.cancel();
            mActRequestHandler = null;
        }
        dismissProgressBar();
    }

    /**
     * Cancels the category request and clears its flag so requestCategory can send again.
     */
    private void cancelCategoryRequest() {
        mIsQueringCategory = false;
        if (mCategoryRequestHandler != null) {
            mCategoryRequestHandler.cancel();
            mCategoryRequestHandler = null;
        }
        dismissProgressBar();
    }

    /**
     * Back first closes an open 更多 popup, then cancels a visible request; it returns true when it
     * used the key, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMoreWindow != null && mMoreWindow.isPopupShowing()) {
                mMoreWindow.dismissPopup();
                mMoreWindow = null;
                return true;
            }
            // 如果是正在请求
            if (isRequesting()) {
                // The bar is hidden before cancelProgressBar reads its tag; the tag is still set.
                mProgressBar.setVisibility(View.GONE);
                cancelProgressBar();
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a successful activity result and starts loading the images of its first two entries
     * for the two popups; processing follows six seconds later. A failed or null result only
     * clears the query flag.
     */
    private void onRequestActResult(QueryColResResult result) {
        mIsQueringAct = false;
        if (result == null || !result.requestSuccess()) {
            LogUtil.log("cyli8", "请求金立活动结果为空");
            return;
        } else {
            mActResult = result;
        }
        if (mActResult.mColres != null && mActResult.mColres.cols != null && mActResult.mColres.cols.size() > 0
                && mActResult.mColres.cols.get(0) != null && mActResult.mColres.cols.get(0).fimg != null) {
            String fimg = mActResult.mColres.cols.get(0).fimg;
            if (!fimg.startsWith("http://")) {
                fimg = "http://" + fimg;
            }
            boolean valid = UrlUtils.isValidUrl(fimg);
            if (valid) {
                Uri url = Uri.parse(FreeFlowHelper.replaceHost(mActivity, fimg));
                // The load id is kept on the image view so onImageLoaded can tell which popup a
                // finished image belongs to.
                int loadId = IdGenerator.getInstance().nextId();
                mKnowPopImg.setTag(R.id.ic__load_id, loadId);
                mKnowPopImg.setTag(R.id.ic__uri, url);
                try {
                    // A drawable returned here is used at once; when the cache returns none,
                    // onImageLoaded supplies it later.
                    mKnowPopDrawable = mImageCache.loadImage(loadId, url, 720, 860);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mActResult.mColres != null && mActResult.mColres.cols != null && mActResult.mColres.cols.size() > 1
                && mActResult.mColres.cols.get(1) != null && mActResult.mColres.cols.get(1).fimg != null) {
            String fimg = mActResult.mColres.cols.get(1).fimg;
            if (!fimg.startsWith("http://")) {
                fimg = "http://" + fimg;
            }
            boolean valid = UrlUtils.isValidUrl(fimg);
            if (valid) {
                Uri url = Uri.parse(FreeFlowHelper.replaceHost(mActivity, fimg));
                int loadId = IdGenerator.getInstance().nextId();
                mGetMoneyPopImg.setTag(R.id.ic__load_id, loadId);
                mGetMoneyPopImg.setTag(R.id.ic__uri, url);
                try {
                    mGetMoneyPopDrawable = mImageCache.loadImage(loadId, url, 720, 860);
                    MyApplication.getInstance().setCachedDrawable(mGetMoneyPopDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Processing is delayed six seconds after the reply.
        mHandler.sendEmptyMessageDelayed(MSG_PROCESS_ACT_RESULT, 6 * 1000);
    }

    /**
     * Decides whether to show the first activity popup. Nothing happens while it is already
     * showing. An entry not valid now loses its cached image. Otherwise the popup shows when the
     * user is logged out, or can open the feature with ring setting allowed and either is not a
     * member with a valid status or has an invalid status, provided it was not shown today, the
     * fragment is not paused and the image is loaded.
     */
    private void processActResult() {
        if (mKnowWindow != null && mKnowWindow.isShowing()) {
            return;
        }
        LogUtil.log("cyli8", "处理金立活动");
        if (mActResult.mColres != null && mActResult.mColres.cols != null && mActResult.mColres.cols.size() >= 1
                && mActResult.mColres.cols.get(0) != null) {
            MyApplication.getInstance().setColResResult(mActResult);
            Colres colres = mActResult.mColres.cols.get(0);
            long lastTime = readLastTime();
            Date now = new Date();
            // Compares the time saved by saveLastTime with today.
            boolean sameDay = DateUtil.isSameDay(lastTime);
            boolean valid = colres.isDataValid(now);
            if (!valid) {
                mImageCache.remove(colres.fimg);
            } else {
                ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
                boolean showWin = false;
                // The config info is dereferenced without a null check, so it is expected to be
                // loaded by now.
                if (info.isNotLogin()) {// 未登录
                    showWin = true;
                } else if (info.isCanOpenDiyRing() && info.isRingtoneSetable()) {
                    if (!info.isDiyRingUser2() && info.isUserDiyRingStatusValid()) {
                        showWin = true;
                    } else if (!info.isUserDiyRingStatusValid()) {
                        showWin = true;
                    }
                }
                // All four conditions must hold; any one failing leaves the popup hidden until the
                // next processing run.
                if (!sameDay && showWin && !mIsPause && mKnowPopDrawable != null) {// 当天未显示过
                    mKnowPopImg.setImageDrawable(mKnowPopDrawable);
                    showKnowPopWin();
                }
            }
        }
    }

    private void showGetMoneyPopWin() {
        if (mGetMoneyWindow != null && !mGetMoneyWindow.isShowing()) {
            mGetMoneyWindow.showAtLocation(mRootView, Gravity.CENTER, -1, -1);
        }
    }

    /**
     * The time is saved before showing, so the popup counts as shown for today even when the
     * window is null.
     */
    private void showKnowPopWin() {
        saveLastTime();
        if (mKnowWindow != null && !mKnowWindow.isShowing()) {
            mKnowWindow.showAtLocation(mRootView, Gravity.CENTER, -1, -1);
        }
    }

    /**
     * Saves a successful non-empty category list to disk, but adopts it only when no list is
     * loaded yet; a screen already built from the cache keeps its tabs. Failures show the error
     * view only on the first load. On adoption the tabs are built and the visible tab is opened as
     * if tapped.
     */
    private void onRequestCategoryResult(QueryCategoryResult result) {
        mIsQueringCategory = false;
        dismissProgressBar();
        if (result == null) {// 请求异常
            // 第一次加载分类
            if (mCategoryResult == null) {
                // 显示网络错误图片
                showNetworkFailedImage(R.string.net_fail_tip);
            }
            return;
        }
        // A successful reply with no categories is treated like a failure.
        if (!result.requestSuccess() || result.getCategorySize() <= 0) {// 请求成功结果失败
            if (mCategoryResult == null) {
                // 显示网络错误图片
                showNetworkFailedImage(R.string.net_fail_tip);
            }
            return;
        }
        // 文件缓存部分
        CacheForEverHelper.saveCategoryResult(result);

        // With a list already shown, the new one reaches the screen only on the next start,
        // through the disk cache.
        if (mCategoryResult != null) {// 已有分类时不做处理
            return;
        }
        // 修改mCategory的全局变量
        mCategoryResult = result;
        // 初始化tab分类
        initTabViews();
        // 显示信息
        int tabIndex = getTabIndex();
        // getTabIndex is at most 3 here, so this is a category title and onClickTab opens it.
        onClickTab(mTabViews[tabIndex]);
    }

    /**
     * Shows the error text on the visible page, inflating its stub the first time and reusing the
     * view afterwards; the page's list becomes INVISIBLE.
     */
    private void showNetworkFailedImage(int messageid) {
        int tabIndex = getTabIndex();
        if (tabIndex < 0 || tabIndex >= 4) {
            return;
        }
        // Without a stub a fresh page layout is inflated to take one from.
        if (mEmptyViewStubs[tabIndex] == null) {
            mTabPagers[tabIndex] = mLayoutInflater.inflate(R.layout.refresh_listview, null);
            mEmptyViewStubs[tabIndex] = (ViewStub) mTabPagers[tabIndex].findViewById(R.id.view_stub);
        }

        // The inflated stub is the error TextView; the stub entry is cleared because a stub can be
        // inflated only once.
        if (mReqFailedImagePagers[tabIndex] == null) {
            View child = mEmptyViewStubs[tabIndex].inflate();
            mReqFailedImagePagers[tabIndex] = (TextView) child;
            mEmptyViewStubs[tabIndex] = null;
            mReqFailedImagePagers[tabIndex].setOnClickListener(this);
        }
        mReqFailedImagePagers[tabIndex].setVisibility(View.VISIBLE);
        if (messageid > 0) {
            mReqFailedImagePagers[tabIndex].setText(messageid);
        }
        if (null != mRefreshViewPagers && null != mRefreshViewPagers[tabIndex]) {
            mRefreshViewPagers[tabIndex].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies a first-page reply to the category recorded when sending, shown on the visible page.
     * A failed or empty reply falls back to the disk copy, or to the error view, whose text
     * differs for filter 1. Success replaces the memory and disk copies, rebuilds the adapter,
     * stamps the time and sets the pull mode.
     */
    private void onRequestResourcePage(QueryRingResListResult result) {
        dismissProgressBar();
        mIsRequest = false;
        // With no recorded category there is nothing to store; only the animation is ended.
        if (mCurrentCategoryItem == null) {
            mRefreshViewPagers[getTabIndex()].onRefreshComplete();
            return;
        }

        int tabIndex = getTabIndex();
        if (mCurPlayCategory == tabIndex) {
            setPlayNotifiExitSecPgFlag();
        }

        // Zero rows counts as failure, so the disk copy, if any, is kept on screen.
        if (result == null || !result.requestSuccess() || result.getRingResListSize() <= 0) {
            // 查找缓存
            String key = getCategoryRingKey(mCurrentCategoryItem.mId, mRingType);
            QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key);
            String refreshTimeText = CacheForEverHelper.getRefreshTime(mCurrentCategoryItem.mId);
            if (cacheResult == null) {
                // Filter 1 shows its own empty-list text; filter 0 shows the network failure text.
                if ("1".equals(mRingType)) {// 特殊情况的空页面--lvzuanring
                    showNetworkFailedImage(R.string.nolvzuanring);
                } else {
                    showNetworkFailedImage(R.string.net_fail_tip);
                }
            } else {
                addCategoryRingResult(mCurrentCategoryItem.mId, cacheResult);
                PullToRefreshListView listViewRefresh = mRefreshViewPagers[tabIndex];

                listViewRefresh.setAdapter(new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                        listViewRefresh.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));
                listViewRefresh.setLastUpdatedLabel(refreshTimeText);

            }
            mRefreshViewPagers[tabIndex].onRefreshComplete();
            return;
        }
        // 存入全局变量中
        addCategoryRingResult(mCurrentCategoryItem.mId, result);
        // 存入硬盘中
        CacheForEverHelper.saveRingResList(getCategoryRingKey(mCurrentCategoryItem.mId, mRingType), result);

        PullToRefreshListView listViewRefresh = mRefreshViewPagers[getTabIndex()];
        RingItemAdapter adapter = new RingItemAdapter(result.getRingResList(), mActivity,
                listViewRefresh.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType);
        listViewRefresh.setAdapter(adapter);
        setListViewRefreshTime(tabIndex, null);
        mRefreshViewPagers[tabIndex].onRefreshComplete();

        if (result.hasMore()) {
            mRefreshViewPagers[tabIndex].setMode(Mode.BOTH);
        } else {
            mRefreshViewPagers[tabIndex].setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * Timer expiries by request type: 115 cancels the category request; 120 and 160 cancel
     * first-page and append requests and show the disk copy or the error view; -120 and -160 end a
     * refresh; -251 cancels the activity query.
     */
    @Override
    protected void onTickTimeout(int requestType) {
        super.onTickTimeout(requestType);
        switch (requestType) {
        case 115:
            cancelCategoryRequest();
            toast(R.string.network_timeout, "TaoRingTabFragment::3");
            // 第一次加载分类
            if (mCategoryResult == null) {
                // 显示网络错误图片
                showNetworkFailedImage(R.string.net_fail_tip);
            }
            break;
        case 120:
        case 160:
            cancelRequestResAndEventPage();
            cancelMoreRequest();
            dismissProgressBar();
            if (mCurrentCategoryItem == null) {
                showNetworkFailedImage(R.string.net_fail_tip);
                return;
            } else {
                // A category with a list in memory keeps it and the refresh is ended with a
                // timeout toast; otherwise the disk copy is shown when it exists.
                if (getCategoryRingResult(mCurrentCategoryItem.mId) == null) {
                    String key2 = getCategoryRingKey(mCurrentCategoryItem.mId, mRingType);
                    QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key2);
                    if (cacheResult == null) {
                        showNetworkFailedImage(R.string.net_fail_tip);
                    } else {
                        addCategoryRingResult(mCurrentCategoryItem.mId, cacheResult);
                        PullToRefreshListView listView = getCurrentTabListView();
                        listView.setAdapter(new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                                listView.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));
                    }
                } else {
                    toast(R.string.network_timeout, "TaoRingTabFragment::4");
                    cancelRefresh();
                }
            }
            break;
        case -120:
        case -160:
            toast(R.string.network_timeout, "TaoRingTabFragment::4");
            cancelRefresh();
            break;
        case -251:
            cancelActRequest();
            break;
        default:
            break;
        }
    }

    /**
     * Handles a timed-out loading dialog like onTickTimeout, except that a 120 or 160 timeout for
     * a category already in memory shows no toast and leaves any refresh running.
     */
    @Override
    public void onTimeout(LoadingDialog dialog, int requestType) {
        super.onTimeout(dialog, requestType);
        switch (requestType) {
        case 115:
            cancelCategoryRequest();
            toast(R.string.network_timeout, "TaoRingTabFragment::3");
            // 第一次加载分类
            if (mCategoryResult == null) {
                // 显示网络错误图片
                showNetworkFailedImage(R.string.net_fail_tip);
            }
            break;
        case 120:
        case 160:
            cancelRequestResAndEventPage();
            cancelMoreRequest();
            dismissProgressBar();
            if (mCurrentCategoryItem == null) {
                showNetworkFailedImage(R.string.net_fail_tip);
                return;
            } else {
                if (getCategoryRingResult(mCurrentCategoryItem.mId) == null) {
                    String key2 = getCategoryRingKey(mCurrentCategoryItem.mId, mRingType);
                    QueryRingResListResult cacheResult = CacheForEverHelper.getRingResList(key2);
                    if (cacheResult == null) {
                        showNetworkFailedImage(R.string.net_fail_tip);
                    } else {
                        addCategoryRingResult(mCurrentCategoryItem.mId, cacheResult);
                        PullToRefreshListView listView = getCurrentTabListView();
                        listView.setAdapter(new RingItemAdapter(cacheResult.getRingResList(), mActivity,
                                listView.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));
                    }
                }
            }
            break;
        case -120:
        case -160:
            toast(R.string.network_timeout, "TaoRingTabFragment::4");
            cancelRefresh();
            break;
        case -251:
            cancelActRequest();
            break;
        default:
            break;
        }
    }

    private PullToRefreshListView getCurrentTabListView() {
        int currentIndex = getTabIndex();
        return mRefreshViewPagers[currentIndex];
    }

    /**
     * Reapplies the session key for the visible tab. After the first resume it redraws all lists
     * and reloads what is missing: the category list, the visible page, or a pull refresh when its
     * saved time is over 30 minutes old. It also queries activities while none is held and
     * isNightModeEnabled() is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResume(mActivity);// 页面统计
        mWindowMask.clearAnimation(); // 清除可能在more中留下的透明动画
        // 过滤器
        showOrHideFilter();

        if (mViewPager != null) {
            final int currentIndex = mViewPager.getCurrentItem();
            // The tag can be null for a tab never filled with a category.
            final CategoryItem categoryItem = (CategoryItem) mTabViews[currentIndex].getTag();
            if (categoryItem != null) {
                // 设置mSessionKey
                if (categoryItem == mNewRingCategoryItem) {
                    MyApplication.getInstance().setSessionKey(BusinessUtil.getNewRingSessionKey());
                } else {
                    MyApplication.getInstance().setSessionKey(BusinessUtil.getSessionKey(categoryItem.mId));
                }
            }
            // The first resume only clears the flag; loading is left to onAsyncAction.
            if (mIsFristEnter) {
                mIsFristEnter = false;
            } else {
                notifyAllAdapters();
                if (mCategoryResult == null || mCategoryResult.isEmpty()) {
                    requestCategory(true);
                } else {
                    final CategoryItem item = mCategoryResult.getItem(currentIndex);
                    if (item != null) {
                        QueryRingResListResult result = getCategoryRingResult(item.mId);
                        if (result == null || result.isEmpty()) {
                            requestResourcePage(item);
                        } else if (categoryItem != null) {
                            // The refresh time is read for the tab tag's category, which is the
                            // page's category while tabs and list agree.
                            String refreshTime = CacheForEverHelper.getRefreshTime(categoryItem.mId);
                            if (needRefresh(refreshTime)) {
                                mRefreshViewPagers[currentIndex].setRefreshing();
                            }
                        }
                    }
                }
            }
        }
        // 查询活动
        if (mActResult == null && AppConfig.getInstance(mActivity).isNightModeEnabled()) {
            queryCol();
        }
    }

    /**
     * 加载广告
     */
    private void loadAd(int pageIndex, int tab) {
        // The ad slot key is the class name plus the page, for example TaoRingTabFragment/2, so
        // each page keeps its own ads; refreshes pass page 0 and appends the next page index.
        try {
            mRefreshViewPagers[tab].loadListAd(pageIndex, TaoRingTabFragment.this.getClass().getSimpleName()
                    + "/" + tab, AdConfigHelper.getAdSlot("009"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the activity query unless one is in flight, with force refresh and secure set, and
     * starts its timer with 30 * 1000 as the second argument.
     */
    private void queryCol() {
        if (mIsQueringAct) {
            return;
        }
        mIsQueringAct = true;
        ColResRequest request = new ColResRequest("11", -1);
        request.setForceRefresh(true);
        request.setSecure(true);
        String postData = request.buildContent();
        LogUtil.log("cyli8", "postContent:" + postData);
        mActRequestHandler = HttpRequestSender.send(request, this, postData, mActivity);
        startTimer(request.getRequestTypeId(), 30 * 1000);
    }

    /**
     * mIsPause keeps processActResult from showing the popup.
     */
    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPause(mActivity);
        mIsPause = true;
    }

    /**
     * Requests the whole category list, page size 1000, unless a request is already running. The
     * progress bar is optional so a screen built from cache can refresh quietly.
     */
    private void requestCategory(boolean showProgressBar) {
        showListView();
        if (!mIsQueringCategory) {
            mIsQueringCategory = true;
            QueryCategoryRequest request = new QueryCategoryRequest();
            // The category id is the fixed literal FeaturedRingsCategoryId.
            request.setPageSize(1000);
            request.setCategoryId("FeaturedRingsCategoryId");
            // 请求参数
            String postData = request.buildContent();
            LogUtil.log("cyli8", "请求参数" + postData);
            mCategoryRequestHandler = HttpRequestSender.send(request, this, postData, mActivity);
            if (showProgressBar) {
                showProgressBar(request.getRequestTypeId());
            }
        }
    }

    /**
     * Back from the detail page with OK: restores the play state saved in mCurPlayDetailData and,
     * when the same ring is still playing per the notification manager, marks it playing in its
     * adapter. Back from the special-ring screen: OK passes the chosen contact to the set-ring
     * dialog and reports action 110; result code 1 shows a failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ACTIVITYRESULT_QUERY_DETAIL && resultCode == Activity.RESULT_OK) {
            // 更新列表的状态
            PlayState state = getPlayer().getPlayState();
            PlayableItem item = getPlayer().getCurrentItem();
            if (mCurPlayDetailData != null) {
                TaoRingPlayDetailData playDetailData = (TaoRingPlayDetailData) mCurPlayDetailData;
                mCurNotificationRingItem = playDetailData.mPlayNotiItem;
                // The saved state is restored only when the player has moved to another item or
                // nothing was playing here before.
                if (item != mCurPlayItem || mCurPlayItem == null) {
                    mCurPlayIndex = playDetailData.mCurPlayIndex;
                    mCurPlayAdapter = (RingItemAdapter) playDetailData.mCurPlayAdatper;
                    mCurPlayCategory = playDetailData.mCurPlayCat;
                    mPlayingCategory = playDetailData.mCatItem;
                    mCurPlayRingResItem = playDetailData.mRingItem;
                    if (state == PlayState.PLAYING
                            && PlayNotificationManager.getInstance().isCurrentItem(mCurNotificationRingItem)) {
                        mCurPlayItem = item;
                        if (mCurPlayAdapter != null) {
                            mCurPlayAdapter.setPlayingItem(item);
                            mCurPlayAdapter.setSelectedPosition(mCurPlayIndex);
                        }
                        notifyAllAdapters();
                    }
                }
                PlayNotificationManager.getInstance().setCurrentItem(mCurNotificationRingItem);
            }
        } else if (requestCode == REQUEST_CODE_SET_SPECIAL && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (mSetLocalRingDlg != null) {
                    ContactInfo info = (ContactInfo) data.getBundleExtra("extra_intent_name")
                            .getSerializable("extra_bundle_name");
                    if (info == null) {
                        return;
                    }
                    mSetLocalRingDlg.setContactRing(info);
                    mSetLocalRingDlg.hideDialog();
                }
                analyse(mDownloadingItem, "110");
            } else if (resultCode == 1) {
                toast(R.string.set_ringring_failed);
            }
        }
    }

    /**
     * Millisecond time the 知道了 popup was last shown, or 0 when it never was.
     */
    private long readLastTime() {
        SharedPreferences sp = mActivity.getSharedPreferences(KNOW_ACTIVITY_TIME_SP, Context.MODE_PRIVATE);
        return sp.getLong(KNOW_ACTIVITY_TIME, 0L);
    }

    /**
     * commit writes synchronously, so the time is on disk before the popup shows.
     */
    private void saveLastTime() {
        SharedPreferences sp = mActivity.getSharedPreferences(KNOW_ACTIVITY_TIME_SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(KNOW_ACTIVITY_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Opens the activity link in the web screen with its name, description and id, tagged with a
     * location string built from the description, then closes the get-money popup.
     * FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void goH5GetMoney(Colres colres) {
        String tagLoc = "开通VIP后领红包活动|" + colres.desc;
        Intent intent = new Intent(mActivity, KuRingCordovaActivity.class);
        intent.putExtra("link_url", colres.linkurl);
        intent.putExtra("title", colres.name);
        intent.putExtra("sub_title", colres.desc);
        intent.putExtra("actid", colres.id);
        intent.putExtra("tag_loc", tagLoc);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
            mGetMoneyWindow.dismiss();
        }
    }

    /**
     * 处理铃音操作分析部分
     */
    private void analyse(RingResItem item, String action) {
        // 上报服务器的id
        String objId = item.getId();
        // 栏目信息
        CategoryItem zone = mOpeningCategory != null ? mOpeningCategory : mCategoryResult.getItem(getTabIndex());
        // The reported zone is the category holding the open row, or else the visible page's
        // category.
        String zoneId = zone.mId;
        String zoneName = zone.mTitle;
        AnalyticsHelper.getInstance().report("1", zoneId, zoneName, objId, item.getTitle(), action);
    }

    /**
     * 处理更多按钮分析部分
     */
    private void analyseEvt(String action) {
        // Logs the 更多 entry point with the given action code.
        ActionLogger.getInstance().logEvent("精选|更多", null, "更多", null, null, NewStat.OBJTYPE_PROG, action, 0, null);
    }

    /**
     * A playback error clears the selected row on every page.
     */
    @Override
    protected void onPlayerError(String path) {
        super.onPlayerError(path);
        notifyAllAdaptersNonePlay();
    }

    /**
     * Ring type 2 also asks ad slot 007 to load and notifies ConfigHelper that playback started;
     * the lists are redrawn 250 ms later.
     */
    @Override
    protected void onPlayerStarted(int ringType) {
        super.onPlayerStarted(ringType);
        if (2 == ringType) {
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
            }
            // 配置信息刷新
            ConfigHelper.notifyPlayStarted();
        }
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                notifyAllAdapters();
            }
        }, 250);
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        notifyAllAdapters();
    }

    /**
     * Redraws every page; an exception on one page is printed and the loop goes on to the next.
     */
    private void notifyAllAdapters() {
        for (int index = 0; index < mRefreshViewPagers.length; index++) {
            try {
                if (mRefreshViewPagers[index] != null && mRefreshViewPagers[index].getAdapter() != null) {
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mRefreshViewPagers[index]
                            .getAdapter();
                    if (headerViewListAdapter != null) {
                        BaseAdapter adapter = (BaseAdapter) headerViewListAdapter.getWrappedAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the selected row on every page without redrawing.
     */
    private void notifyAllAdaptersNonePlay() {
        for (int index = 0; index < mRefreshViewPagers.length; index++) {
            try {
                RingItemAdapter adapter = getAdapterByIndex(index);
                if (adapter != null) {
                    adapter.setSelectedPosition(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one.
     */
    private void runOnUiThreadDelay(Runnable runnable, int delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Delay in milliseconds before the base class runs onAsyncAction.
     */
    @Override
    protected int getAsyncDelay() {
        return 200;
    }

    /**
     * When the login was started for a like (command 14), the pending type is cleared and the like
     * runs now.
     */
    @Override
    protected void onPhoneLoginSuccess() {
        super.onPhoneLoginSuccess();
        if (mBLIType == 14) {
            mBLIType = -1;
            enjoyRing();
        }
    }

    /**
     * Flips the like state and count at once, redraws the list, then queues the request with a
     * failure text; onSetOrCancelLikeFailed undoes the flip if the request fails. Example: a ring
     * not liked with 5 likes becomes liked with 6, and the request asks to like.
     */
    private void enjoyRing() {
        if (mEnjoyRingMark == null || mEnjoyRingMark.mRingItem == null) {
            return;
        }
        RequestManager requestManager = MyApplication.getInstance().getMessageQueue();
        // 设定收藏还是取消收藏
        RingResItem ringItem = mEnjoyRingMark.mRingItem;
        // The state before the toggle decides both the request direction and which failure text is
        // used.
        mIsRingEnjoy = ringItem.isLike();
        // 设定后收藏状态
        ringItem.setLike(mIsRingEnjoy ? false : true);
        // 即时变化收藏数，增加/减少1个
        if (mIsRingEnjoy) {
            ringItem.addLikeCount(-1);
        } else {
            ringItem.addLikeCount(+1);
        }
        mEnjoyRingMark.mAdapter.notifyDataSetChanged();

        String uid = AppConfigManager.getInstance().getConfigInfo().getUserId();
        SetOrCancelLikeRequest request = new SetOrCancelLikeRequest(uid, ringItem.getId(), "5", !mIsRingEnjoy);
        // The failure text names the ring; which resource is used depends on the direction.
        String prespond = mIsRingEnjoy ? String.format(getString(R.string.ring_dislike_failed),
                ringItem.getTitle()) : String.format(getString(R.string.ring_like_failed), ringItem.getTitle());

        requestManager.addRequest(request, prespond, mEnjoyRingMark, this);
    }

    public void setmSlidInterface(HeaderMenuView.TextResultListener menuListener) {
        mSlidInterface = menuListener;
    }

    /**
     * 更多窗口消失
     */
    @Override
    public void onPopupWindowDismiss() {
        // Clears the 更多 highlight, restores the page's tab and fades the mask out, the reverse of
        // onClickMore.
        mIsShowingMore = false;
        int tabIndex = getTabIndex();
        setCurrentTabDecoration(tabIndex);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
        anim.setFillAfter(true);
        mWindowMask.startAnimation(anim);
    }

    /**
     * 免费获取提示
     */
    private void showFreeTipDialogV5() {
        // The tip is shown once per activity id, only when the client supports free use, the user
        // is logged in and the free tip is marked taken; it is marked as shown right after
        // showDialog.
        if (!ClientConfigParser.supportsFreeUse(mActivity)) {
            return;
        }
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (configInfo == null || !configInfo.isLogin()) { // 未登录不弹
            return;
        }
        // 是否获取了免费彩铃
        FreeTips freeTips = configInfo.getFreeTips();
        if (freeTips == null || !freeTips.isTake()) {
            return;
        }
        // 是否已经展示过了
        if (FreeTipStore.isShown(mActivity, freeTips.mActId)) {
            return;
        }
        GetFreeActivityDialog dlg = new GetFreeActivityDialog(mActivity, freeTips,
                new FreeActivityDialog.FreeActivityListener() {
                    @Override
                    public void onOpenDiyringSuccess(String phone) {
                    }

                    @Override
                    public void onGetFreeFailed(String reason) {
                    }

                    @Override
                    public void onGetFreeActivitySuccess(String phone, String code) {
                        FreeGetSuccessDialog toast = new FreeGetSuccessDialog(mActivity, phone);
                        toast.showDialog();
                    }

                    @Override
                    public void onGetFreeActivityLater(String actId) {
                    }
                });
        dlg.showDialog();
        FreeTipStore.markShown(mActivity, freeTips.mActId);
    }

    /**
     * Copies a category result without the item at removeIndex; the copy holds the same
     * CategoryItem objects, and the input list keeps all its items.
     */
    private QueryCategoryResult createNewCategoryResult(QueryCategoryResult result, int removeIndex) {
        QueryCategoryResult newResult = new QueryCategoryResult();
        newResult.setCacheId(result.getCacheId());
        newResult.setCount(result.getCount());
        newResult.setReturnCode(result.getReturnCode());
        newResult.setReturnDesc(result.getReturnDesc());
        newResult.setStart(result.getStart());
        newResult.setStatus(result.getStatus());
        newResult.setTotal(result.getTotal());
        newResult.getCategoryList().addAll(result.getCategoryList());
        newResult.removeItem(removeIndex);
        return newResult;
    }

    /**
     * Index of the first item whose id is exactly new_ring, or -1; a null entry ends the search.
     */
    private int findNewCategoryItem(List<CategoryItem> list) {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            CategoryItem item = list.get(index);
            if (item == null) {
                break;
            }
            if ("new_ring".equals(item.mId)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Writes to disk only when reorderCategoryItems found no change, and stores the list without
     * new_ring.
     */
    private void saveCategoryResult(QueryCategoryResult result) {
        if (!mCategoryListChanged) {
            int newRingIndex = findNewCategoryItem(result.getCategoryList());
            if (newRingIndex >= 0) {
                CacheForEverHelper.saveCategoryResult(createNewCategoryResult(result, newRingIndex));
            } else {
                CacheForEverHelper.saveCategoryResult(result);
            }
        }
    }

    // 按缓存中的分类顺序重新排列分类
    private void reorderCategoryItems(QueryCategoryResult result) {
        // Keeps the cached order when the server sends the same categories: each cached id is
        // taken out of result and the server's item placed at the cached position. Different
        // counts, a missing id or a changed title set mCategoryListChanged and give result its
        // original order back.
        if (result == null || result.isEmpty()) {
            return;
        }
        mCategoryListChanged = false;
        QueryCategoryResult cacheResult = CacheForEverHelper.getCategoryResult();
        if (cacheResult == null || cacheResult.isEmpty()) {
            return;
        }
        List<CategoryItem> cacheList = cacheResult.getCategoryList();
        removeNewRingCategory(cacheList);
        int size = cacheList.size();
        // Count comparison runs after new_ring was taken out of the cached list only.
        if (size != result.getCategorySize()) {
            mCategoryListChanged = true;
            return;
        }
        List<CategoryItem> copyList = result.getCategoryCopyList();
        for (int index = 0; index < size; index++) {
            CategoryItem item = cacheList.get(index);
            if (item == null) {
                break;
            }
            // Example: cache [B, A] and server [A, B] with the same titles give [B, A] built from
            // the server's items, and no change is flagged.
            CategoryItem newItem = result.removeItem(item.mId);
            if (newItem == null) {
                mCategoryListChanged = true;
                break;
            }
            cacheList.remove(index);
            cacheList.add(index, newItem);
            if (item.mTitle != null && !item.mTitle.equals(newItem.mTitle)) {
                mCategoryListChanged = true;
                break;
            }
        }
        // result is empty only when every server item matched a cached one; any leftover means the
        // server added categories.
        if (result.isEmpty() && !mCategoryListChanged) {
            result.setCategoryList(cacheList);
            return;
        }
        mCategoryListChanged = true;
        result.setCategoryList(copyList);
    }

    /**
     * The filter applies only to tabs other than new_ring; any NullPointerException while checking
     * gives false.
     */
    private boolean isShowRingFilter() {
        boolean show = false;
        try {
            int tabIndex = getTabIndex();
            if (mTabViews[tabIndex].getTag() != mNewRingCategoryItem) {
                show = showRingFilter();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Sends a list request for the category through this fragment's listener and shows the
     * progress bar, unless one is already running. new_ring always asks for its first page; other
     * categories with a list in memory ask for the next page and do nothing once there is none.
     */
    private void requestResourcePage(CategoryItem currentCategoryItem) {
        showListView();
        if (currentCategoryItem == null || mIsRequest) {
            return;
        }
        mCurrentCategoryItem = currentCategoryItem;
        if (mNewRingCategoryItem == currentCategoryItem) {
            QueryNewRingRequest request = new QueryNewRingRequest();
            mResourceRequestHandler = HttpRequestSender.send(request, this, request.buildContent(), mActivity);
            showProgressBar(request.getRequestTypeId());
            mIsRequest = true;
        } else {
            QueryRingResListResult result = getCategoryRingResult(currentCategoryItem.mId);
            QueryRingResListRequest request = new QueryRingResListRequest(mRingType);
            request.setCategoryId(currentCategoryItem.mId);
            request.setFlag("1");
            // A list already in memory turns this into a next-page request with its page id.
            if (result != null) {
                if (!result.hasMore()) {
                    return;
                }
                request.setPageId(result.getPageId());
                request.setPageIndex(result.getPageIndex() + 1);
            }
            mResourceRequestHandler = HttpRequestSender.send(request, this, request.buildContent(), mActivity);
            showProgressBar(request.getRequestTypeId());
            mIsRequest = true;
        }
    }

    /**
     * Rebuilds pages 2 and 3 after a reorder: a list in memory gets a new adapter, otherwise the
     * page is cleared. It stops at the first missing category.
     */
    private void resetCategoryAdapter() {
        for (int index = 2; index < 4; index++) {
            CategoryItem item = mCategoryResult.getItem(index);
            if (item == null) {
                break;
            }
            QueryRingResListResult result = getCategoryRingResult(item.mId);
            if (result == null) {
                mRefreshViewPagers[index].setAdapter(null);
            } else {
                RingItemAdapter adapter = new RingItemAdapter(result.getRingResList(), mActivity,
                        mRefreshViewPagers[index].getRefreshableView(), this, this, item, mRingType);
                mRefreshViewPagers[index].setAdapter(adapter);
            }
        }
    }

    /**
     * Collapses the open row and resets the download state on every page except the given
     * adapter's.
     */
    private void resetOpenningIndexExcept(int exceptIndex, ListAdapter exceptAdapter) {
        for (int index = 0; index < mRefreshViewPagers.length; index++) {
            ListAdapter listAdapter = mRefreshViewPagers[index].getAdapter();
            if (listAdapter != null) {
                BaseAdapter wrappedAdapter = (BaseAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
                if (wrappedAdapter instanceof RingItemAdapter) {
                    if (wrappedAdapter != exceptAdapter) {
                        ((RingItemAdapter) wrappedAdapter).setRowState(0);
                        ((RingItemAdapter) wrappedAdapter).closeOpenItem();
                    }
                } else if (wrappedAdapter instanceof AdapterWrapper) {
                    BaseAdapter innerAdapter = (BaseAdapter) ((AdapterWrapper) wrappedAdapter).getInnerAdapter();
                    if (innerAdapter instanceof RingItemAdapter && innerAdapter != exceptAdapter) {
                        ((RingItemAdapter) innerAdapter).setRowState(0);
                        ((RingItemAdapter) innerAdapter).closeOpenItem();
                    }
                }
            }
        }
    }

    /**
     * Plays or stops through the base class; only a return of 1 updates state. The played category
     * becomes the open one, the row is selected and marked playing, and a download tied to another
     * row or category is stopped.
     */
    private void playRing(RingItemAdapter adapter, int playCategory, int index, RingResItem item,
            CategoryItem playingCategory) {
        if (playOrStop(new PlayableItemLabel(playingCategory, index), playCategory, index) == 1) {
            mPlayingCategory = playingCategory;
            CategoryItem lastOpeningCategory = mOpeningCategory;
            mOpeningCategory = playingCategory;
            int openingIndex = adapter.getOpenPosition();
            adapter.setSelectedPosition(index);
            // The download may continue only when the same row in the same category was already
            // open.
            if (openingIndex != index || playingCategory != lastOpeningCategory) {
                stopDownload();
                adapter.setRowState(0);
            }
            adapter.setPlayingItem(mCurPlayItem);
            analyse(item, "101");
        }
    }

    /**
     * Resets and hides the set-ring dialog, then picks the failure text by type: 1, 3 and 4 map to
     * the ring, alarm and SMS tips, and other types show none.
     */
    private void hintSetLocalRingFaild(int setType) {
        if (mSetLocalRingDlg != null) {
            mSetLocalRingDlg.resetType();
            mSetLocalRingDlg.hideDialog();
        }
        switch (setType) {
        case 1:
            toast(R.string.set_local_ring_failed_tip);
            break;
        case 3:
            toast(R.string.set_local_alarm_failed_tip);
            break;
        case 4:
            toast(R.string.set_local_sms_failed_tip);
            break;
        default:
            break;
        }
    }

    /**
     * Opens the set-ring dialog for the downloaded file; successes of types 1 or 6, 3 and 4 are
     * reported as actions 104, 105 and 106.
     */
    private void showSetLocRingDialog(String filePath, String fileName) {
        mSetLocalRingDlg = new SetRingDialog(mActivity, this, REQUEST_CODE_SET_SPECIAL, mDownloadingItem, mDownloadingItem.getId(),
                mDownloadingItem.getType(), filePath, fileName, mHandler, this);
        mSetLocalRingDlg.setRingListener(new SetRingDialog.SetRingListener() {
            @Override
            public void onCancelSet() {
                if (mSetLocalRingDlg != null && mSetLocalRingDlg.isShowing()) {
                    mSetLocalRingDlg.hideDialog();
                }
            }

            @Override
            public void onSetFailed(int setType) {
                hintSetLocalRingFaild(setType);
            }

            @Override
            public void onSetSuccess(int setType) {
                switch (setType) {
                case 1:
                case 6:
                    analyse(mDownloadingItem, "104");
                    break;
                case 3:
                    analyse(mDownloadingItem, "105");
                    break;
                case 4:
                    analyse(mDownloadingItem, "106");
                    break;
                default:
                    break;
                }
            }
        });
        mSetLocalRingDlg.showDialog();
    }

    /**
     * Cancels all five request handles after the base class has cancelled its own.
     */
    @Override
    protected void cancelAllRequest() {
        super.cancelAllRequest();
        if (mCategoryRequestHandler != null) {
            mCategoryRequestHandler.cancel();
            mCategoryRequestHandler = null;
        }
        if (mResourceRequestHandler != null) {
            mResourceRequestHandler.cancel();
            mResourceRequestHandler = null;
        }
        if (mMoreRequestHandler != null) {
            mMoreRequestHandler.cancel();
            mMoreRequestHandler = null;
        }
        if (mRefreshRequestHandler != null) {
            mRefreshRequestHandler.cancel();
            mRefreshRequestHandler = null;
        }
        if (mActRequestHandler != null) {
            mActRequestHandler.cancel();
            mActRequestHandler = null;
        }
    }

    /**
     * Redraws the visible page's list.
     */
    @Override
    public void notifySetColorRingAdapter() {
        if (mRefreshViewPagers[getTabIndex()] != null) {
            try {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mRefreshViewPagers[getTabIndex()]
                        .getAdapter();
                if (headerAdapter != null) {
                    BaseAdapter adapter = (BaseAdapter) headerAdapter.getWrappedAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the loading dialog cancels the request type it was shown for.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelRequest(((LoadingDialog) dialog).getRequestTypeId());
    }

    /**
     * Saves the play context for the detail page and opens it; mOpeningCategory must be non-null
     * here because its id and title are read.
     */
    public void onClickComment(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        mCurPlayDetailData = new TaoRingPlayDetailData(getTabIndex(), index, adapter,
                new PlayNotificationManager.PlayNotificationItem(mOpeningCategory.mId, item.getId(), item.getTitle(),
                        item.mSinger, item), (CategoryItem) tag, item);
        gotoRingDetailActivity(item, getTabIndex(), index, true, "category", mOpeningCategory.mId,
                mOpeningCategory.mTitle);
    }

    /**
     * Records the set type that onDownloadCompleted will read, stops any download, and when
     * storage has room starts the set flow with type 4 and reports action 103.
     */
    @Override
    public void onClickDownload(RingItemAdapter adapter, int index, RingResItem downloadingItem, Object tag,
            int setType) {
        mSetType = setType;
        stopDownload();
        if (StorageUtils.checkStorageSpace(mActivity)) {
            mDownloadingItem = downloadingItem;
            setLocalRing("4", downloadingItem);
            analyse(downloadingItem, "103");
        }
    }

    /**
     * Toggles a download: state 1 stops it and sets state 2; any other state starts it again with
     * a new downloader.
     */
    @Override
    public void onClickDownloadCtrl(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        if (adapter.getRowState() == 1) {
            stopDownload();
            adapter.setRowState(2);
        } else {
            startDownload();
            adapter.setRowState(1);
        }
    }

    /**
     * The notification's play button replays the last row played here, if all its parts are known.
     */
    @Override
    public void onClickNotificationPlay() {
        if (mCurPlayAdapter != null && mCurPlayRingResItem != null && mPlayingCategory != null) {
            playRing(mCurPlayAdapter, mCurPlayCategory, mCurPlayIndex, mCurPlayRingResItem, mPlayingCategory);
        }
    }

    /**
     * Three cases, each after stopping downloads: a row in another category opens it and collapses
     * every other page's row; another row in the same category only moves the open position; the
     * open row itself collapses and clears mOpeningCategory.
     */
    @Override
    public void onClickOpen(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        stopDownload();
        CategoryItem categoryItem = (CategoryItem) tag;
        if (mOpeningCategory != categoryItem) {
            mOpeningCategory = categoryItem;
            adapter.setRowState(0);
            adapter.setOpenPosition(index);
            resetOpenningIndexExcept(-1, adapter);
            notifyAllAdapters();
        } else if (adapter.getOpenPosition() != index) {
            mOpeningCategory = categoryItem;
            adapter.setRowState(0);
            adapter.setOpenPosition(index);
        } else {
            mOpeningCategory = null;
            adapter.setRowState(0);
            adapter.setOpenPosition(-1);
        }
    }

    /**
     * Remembers the ring and adapter for later replays from the notification.
     */
    @Override
    public void onClickPlay(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        mCurPlayRingResItem = item;
        mCurPlayAdapter = adapter;
        playRing(adapter, getTabIndex(), index, item, (CategoryItem) tag);
    }

    public void onClickRingItem(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        onClickPlay(adapter, index, item, tag);
    }

    /**
     * The ring's isUnCheck value is passed along to the base class.
     */
    @Override
    public void onClickSetColorRing(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        setColorRing(item, item.isUnCheck());
    }

    /**
     * Records the share target and whether that row is the one playing now; the sharing step
     * itself runs on command 13.
     */
    public void onClickShare(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        mCurPlayDetailData = new TaoRingPlayDetailData(getTabIndex(), index, adapter,
                new PlayNotificationManager.PlayNotificationItem(mOpeningCategory.mId, item.getId(), item.getTitle(),
                        item.mSinger, item), (CategoryItem) tag, item);
        PlayState state = getPlayer().getPlayState();
        PlayableItem playingItem = getPlayer().getCurrentItem();
        if (mCurPlayCategory == getTabIndex() && mCurPlayIndex == index && state == PlayState.PLAYING
                && playingItem == mCurPlayItem) {
            mIsShareRingPlaying = true;
        } else {
            mIsShareRingPlaying = false;
        }
        mShareRingLabel = new EnjoyRingItemLabel((CategoryItem) tag, index, item, adapter);
    }

    /**
     * Likes at once for a logged-in user; otherwise starts a login with command 14 so
     * onPhoneLoginSuccess can finish the like.
     */
    @Override
    public void onClickStore(RingItemAdapter adapter, int index, RingResItem item, Object tag) {
        replaceEnjoyItemLabel((CategoryItem) tag, index, item, adapter);
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (configInfo != null && !configInfo.isNotLogin()) {
            enjoyRing();
        } else {
            loginWithCaller(14, mActivity.getString(R.string.store_ring_login_title));
        }
    }

    /**
     * Sets mActivity and the inflater that createView needs, registers the broadcast receiver and
     * the image-load listener, and asks for page-one ads for each of the four page slots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("diy_status_changed");
        filter.addAction(AdConfigHelper.ACTION_AD_CONFIG_CHANGED);
        mActivity = getActivity();
        mLayoutInflater = LayoutInflater.from(mActivity);
        mActivity.registerReceiver(mUserDiyRingStutasChangedListener, filter);
        mImageCache.registerOnImageLoadListener(this);
        if (mRefreshViewPagers != null) {
            for (int index = 0; index < mRefreshViewPagers.length; index++) {
                loadAd(0, index);
            }
        }
    }

    /**
     * Unregisters what onCreate registered and releases each page's list once the base class has
     * run its own onDestroy.
     */
    @Override
    public void onDestroy() {
        mActivity.unregisterReceiver(mUserDiyRingStutasChangedListener);
        if (mImageCache != null) {
            mImageCache.unregisterOnImageLoadListener(this);
        }
        super.onDestroy();
        if (mRefreshViewPagers != null) {
            for (int index = 0; index < mRefreshViewPagers.length; index++) {
                if (mRefreshViewPagers[index] != null) {
                    mRefreshViewPagers[index].release();
                }
            }
        }
    }

    /**
     * When a dialog starts its own playback the list's playing marker is cleared.
     */
    @Override
    public void onDialogPlayStart() {
        if (mCurPlayAdapter != null) {
            mCurPlayAdapter.setPlayingItem(null);
            mCurPlayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the load id to one of the two popup images. The first popup's image schedules
     * processing again after six seconds; the second's is also cached on MyApplication. Nothing
     * happens unless both popup image views exist.
     */
    @Override
    public void onImageLoaded(int loadId, Uri imageUri, Drawable drawable) {
        if (mKnowPopImg != null && mGetMoneyPopImg != null) {
            if (mKnowPopImg.getTag(R.id.ic__load_id) != null
                    && loadId == ((Integer) mKnowPopImg.getTag(R.id.ic__load_id)).intValue()) {
                mKnowPopDrawable = drawable;
                mKnowPopImg.setImageDrawable(mKnowPopDrawable);
                mHandler.removeMessages(MSG_LOADINGIMG);
                LogUtil.log("cyli8", "知道活动图片下载成功");
                mHandler.sendEmptyMessageDelayed(MSG_PROCESS_ACT_RESULT, 6000);
            }
            if (mGetMoneyPopImg.getTag(R.id.ic__load_id) != null
                    && loadId == ((Integer) mGetMoneyPopImg.getTag(R.id.ic__load_id)).intValue()) {
                mGetMoneyPopDrawable = drawable;
                MyApplication.getInstance().setCachedDrawable(mGetMoneyPopDrawable);
                mGetMoneyPopImg.setImageDrawable(mGetMoneyPopDrawable);
                mHandler.removeMessages(MSG_LOADINGIMG);
                LogUtil.log("cyli8", "领红包活动图片下载成功");
            }
        }
    }

    /**
     * After the task succeeds, the second activity entry is kept in mColres; if it is valid now
     * and its image is loaded the get-money popup shows, while an expired entry loses its cached
     * image.
     */
    @Override
    public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult result, int type) {
        analyse(mSetColoRingInfo, "109");
        if (mActResult != null && mActResult.mColres != null && mActResult.mColres.cols != null
                && mActResult.mColres.cols.size() >= 2 && mActResult.mColres.cols.get(1) != null
                && AppConfig.getInstance(mActivity).isNightModeEnabled()) {
            Colres colres = mActResult.mColres.cols.get(1);
            mColres = colres;
            if (colres.isDataValid(new Date())) {
                if (mGetMoneyPopDrawable != null) {
                    mGetMoneyPopImg.setImageDrawable(mGetMoneyPopDrawable);
                    mHandler.removeMessages(MSG_LOADINGIMG);
                    showGetMoneyPopWin();
                }
            } else {
                mImageCache.remove(colres.fimg);
            }
        }
    }

    /**
     * Reports action 102 for TYPE_ORDER and 108 for any other order type.
     */
    @Override
    public void onOrderRingtoneSuccess(BaseResult result, int orderType) {
        super.onOrderRingtoneSuccess(result, orderType);
        if (orderType == com.iflytek.ui.bussness.RingSetter.TYPE_ORDER) {
            analyse(mSetColoRingInfo, "102");
        } else {
            analyse(mSetColoRingInfo, "108");
        }
    }

}
