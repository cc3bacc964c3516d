/*
 * Runs a ringtone search screen. It has a keyword box with server suggestions and sends a paged
 * search through its own Volley queue. The hits show in a pull-to-refresh list whose rows can be
 * played, liked, downloaded, set as a ring or shared. Every search response goes through
 * onSearchRingResult, which either falls back to or refreshes a per-keyword cache, and then
 * initLayout chooses between the list, a zero-result panel and a retry button. Pulling from the
 * list end calls requestMoreRing, which merges the next page into mRingResult. Downloads run on a
 * WebMusicDownloader thread whose callbacks move to the UI thread before touching the adapter, and
 * mFromType (how the search began) tags every request and analytics event.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.ads.AdCallback;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.ListHistoryEditText;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.LikeRingSuccessDialog;
import com.iflytek.control.dialog.RingtoneResultDialog;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.control.gnactivity.Colres;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.control.gnpush.KuRingCordovaActivity;
import com.iflytek.control.network.NetRequestHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitRequest;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.RequestCanceller;
import com.iflytek.ui.helper.UiHelper;
import com.iflytek.ui.search.SearchLabelAdapter;
import com.iflytek.ui.search.SearchRingListAdapter;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.HashUtils;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the callback interfaces of the list adapter, label adapter, downloader, ad loader,
 * result dialog and background request pool, so all of them report back to this one object. Most
 * handlers end by refreshing mAdapter so row state matches player, download and like state.
 */
@SuppressLint("InflateParams")
public class SearchResultViewEntity extends BaseBLIViewEntity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        AdListener, RingtoneResultDialog.PlayStartListener, WebMusicDownloader.DownloadListener,
        SearchLabelAdapter.OnSearchKeyWordsListener, SearchRingListAdapter.OnSearchRingClickListener,
        RequestManager.RequestQueueCallback {
    /** 刷新列表 **/
    public static final int MSG_REFRESH_COMPLETE = 100;
    /** 提示爱心结果 **/
    public static final int MSGID_LOVE_RING_TOAST = 200;
    /** 消失爱心对话框 **/
    public static final int MSGID_DISMISS_DLG = 203;
    /**
     * Serves both as the request type id the two listeners switch on and as the key passed to
     * startTimer, stopTimer and showWaitDialog. onTimeout and onCancel route on these values, so
     * each must stay distinct from any other id those methods receive.
     */
    private static final int SEARCH_MORE_RING_REQUEST_CODE = -2;
    private static final int SEARCH_RING_REQUEST_CODE = -1;
    /**
     * Modulus for mProgressTick, which onProgress advances through 0, 1, 2, 3, 4 and back to 0.
     */
    public static final int PROGRESS_STEP = 5;
    /**
     * Kept as the anchor view for showing the full-screen pop-up in showGetMoneyPopWin.
     */
    private View mRootView;
    private PullToRefreshListView mRefreshView;
    private SearchRingListAdapter mAdapter;

    private View mSearchFailedLayout;
    private TextView mSearchFailedView;
    private LayoutInflater mInflater;
    private ListHistoryEditText mEditText;

    private ListView mHistorylistView;

    private View mSeekRingBtn;
    private View mClearBtn;
    private TextView mSearchBtn;
    private View mRetryBtn;

    private RequestHandle mMoreSuitReqHandler;

    private WebMusicDownloader mWebDownload;
    private WebMusicItem mMusicItem;

    private String mKeyWord;
    private String mHotKeyWord;

    /**
     * Handles the first-page search. A cached or null response counts as a failure (isFailed
     * true). onSearchRingResult then looks for a stored result for mKeyWord, and if there is none
     * it shows the retry button instead of the zero-result panel.
     */
    private VolleyRequests.RequestListener mRequestListener = new VolleyRequests.RequestListener() {
        @Override
        public void onVolleyResponse(BaseResult result, int requestType, boolean isCache) {
            switch (requestType) {
                case SEARCH_RING_REQUEST_CODE:
                    dismissWaitDialog();
                    if (isCache || null == result) {
                        onSearchRingResult(null, true);
                    } else {
                        onSearchRingResult((SearchRingAndSuitResult) result, false);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the paging response. It stops the timer started in requestMoreRing, and clears
     * mIsRequestingMore in both branches so a later pull can request again. A null result makes
     * onSearchMoreResult show a network toast.
     */
    private VolleyRequests.RequestListener mRequestMoreListener = new VolleyRequests.RequestListener() {
        @Override
        public void onVolleyResponse(BaseResult result, int requestType, boolean isCache) {
            switch (requestType) {
                case SEARCH_MORE_RING_REQUEST_CODE:
                    stopTimer(SEARCH_MORE_RING_REQUEST_CODE);
                    if (isCache || null == result) {
                        mIsRequestingMore = false;
                        onSearchMoreResult(null);
                    } else {
                        mIsRequestingMore = false;
                        onSearchMoreResult((SearchRingAndSuitResult) result);
                    }
                    break;
            }
        }
    };

    /**
     * Origin of the current search, taken from the constructor and then set to 1 by the search
     * button and to 2 by a suggestion click. getFromType, wordFrom, getAnalyseOt and
     * analyseSearchEvt each map values 0 to 3 into request and analytics codes.
     */
    private int mFromType;

    private ListView mRetrySearchListView;
    /**
     * Written on a background thread by mLoadRunnable and read on the UI thread after message 400.
     * It is null until then, which is why onItemClick checks it.
     */
    private List<String> mDefaultList;

    private SearchKey mSearchKey;

    /**
     * Scheduled through CacheForEverHelper.runInBackground from onAsyncAction. For example, 6
     * cached hot words give the first 4, while 3 cached words give the built-in list. It only
     * assigns the field and posts message 400, leaving adapter creation to the UI thread.
     */
    private Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // 优先使用缓存的热词，不足4个时使用默认词
            QueryKeywordsResult keywordsResult = CacheForEverHelper.loadKeywordsResult();
            if (keywordsResult != null && keywordsResult.size() >= 4) {
                mDefaultList = keywordsResult.getList().subList(0, 4);
            } else {
                mDefaultList = initDataList();
            }
            mUIHandler.sendEmptyMessage(400);
        }
    };
    /**
     * Row whose file startDownload fetches. onDownloadCompleted, getRingItemDuration, the set-ring
     * dialog and the contact-ring analytics all read it.
     */
    private RingResItem mDownloadingItem;
    /**
     * Download purpose stored by onClickDownload; -1 until then. onDownloadCompleted treats 0 as a
     * plain download, passes 1, 2 and 3 to setPhoneRing, setSmsRing and setAlarmRing, sends 4 to
     * readContact and opens the set-ring dialog for 5.
     */
    private int mSetType = -1;
    /**
     * Stops page requests from overlapping. requestMoreRing sets it, and the more-listener and
     * onTimeout clear it.
     */
    private boolean mIsRequestingMore;
    /**
     * Reset to false by each onClickDownload. While it is true, onDownloadCompleted skips every
     * set-ring branch for a non-zero mSetType.
     */
    private boolean mIsDownloadQieZi = false;

    /**
     * Reset to 0 when a download starts.
     */
    private int mProgressTick = 0;
    /**
     * A queue owned by this entity, created at construction. onDestroy releases it and nulls it,
     * and after that the cancel helpers skip it.
     */
    private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    private ArrayAdapter<String> mHistoryListAdapter;
    private List<String> mHistoryWordList;
    private NetRequestHelper mRequestNetHelper;
    /**
     * Holds only the latest search's non-empty result. startSearch nulls it so that an empty new
     * search is not drawn with the previous list, and initLayout reads this field rather than
     * mRingResult.
     */
    private SearchRingAndSuitResult mTempRingResult;
    /**
     * The result currently listed and the base that pages merge into. It keeps the previous
     * non-empty result even after a search finds nothing, and onKeyDown relies on that to return
     * to the old list.
     */
    private SearchRingAndSuitResult mRingResult;
    private String mClickText;
    /**
     * True while a touch scroll or fling is in progress, so that the keyboard is hidden once per
     * gesture rather than on every state change.
     */
    private boolean mHandleInputMethod = false;

    private RingResItem mShareRingLabel;

    /**
     * Handles a click in the suggestion dropdown. The clicked position indexes mTipWordsList
     * directly, which relies on changeDataSet having filled the dropdown from mKeyWordList in the
     * same order. Clicks on non-String items, or before any suggestions have arrived, are ignored.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListAdapter adapter = (ListAdapter) parent.getAdapter();
            if (adapter != null) {
                Object item = adapter.getItem(position);
                if (item != null && item instanceof String) {
                    if (mSearchMatchWordResult != null && mSearchMatchWordResult.mTipWordsList != null
                            && !mSearchMatchWordResult.mTipWordsList.isEmpty()) {

                        SearchKey searchKey = mSearchMatchWordResult.mTipWordsList.get(position);
                        if (searchKey != null) {
                            hideInputMethod();
                            // Marks the search as coming from a suggestion (type 2), used
                            // by getFromType, wordFrom and the analytics codes.
                            mFromType = 2;
                            searchKeyWord(searchKey);
                        }
                    }
                }
            }
        }

    };
    /**
     * On every non-empty edit it asks the server for completions of the trimmed text. The helper
     * is created on first use, reused afterwards and cancelled in onDestroy.
     */
    private ListHistoryEditText.TextChangeListener mTextChangeListener = new ListHistoryEditText.TextChangeListener() {

        public void beforeEditTextChange(String content) {
        }

        @Override
        public void afterEditTextChange(String content) {
            if (!TextUtil.isEmpty(content)) {
                if (mRequestNetHelper == null) {
                    mRequestNetHelper = new NetRequestHelper();
                }
                mRequestNetHelper.requestMatchWords(content.trim(), mNetWorkListener);
            }
        }

    };
    /**
     * Replies can arrive out of order, so a reply is applied only when its keyword still equals
     * the trimmed box text. For example, if "ab" is typed quickly after "a", the late reply for
     * "a" is dropped. When the box cannot show its list right now, the dropdown is closed instead.
     */
    private NetRequestHelper.NetWorkListener mNetWorkListener = new NetRequestHelper.NetWorkListener() {

        @Override
        public void onNetWorkComplte(QuerySearchMatchWordResult result) {
            if (!mEditText.canShowHistory()) {
                mEditText.dismissHistory();
            } else {
                if (mEditText.getAdapter() != null) {
                    if (mEditText.getText() != null) {
                        if (result.mKeyWord.equals(mEditText.getText().toString().trim())) {
                            mSearchMatchWordResult = result;
                            changeDataSet(result.mKeyWordList);
                            mEditText.showHistory(mEditText.getText().toString().trim(), 0);
                        }
                    }
                }
            }
        }

        @Override
        public void onNetWorkError(String errorCode, String err) {
            // On failure the box falls back to showing its own history list when it can.
            LogUtil.log("dev_search", "请求接口联想词失败：：" + "errorCode>>" + errorCode + "err>>" + err);
            if (mEditText.canShowHistory()) {
                mEditText.showHistory(mEditText.getText(), 0);
            }
        }

    };
    /**
     * Last suggestion set that was accepted; mItemClickListener reads its mTipWordsList.
     */
    private QuerySearchMatchWordResult mSearchMatchWordResult;

    /**
     * Hot-word list loaded from the cache on first use by isHotKey or getAnalyseOt. Once it is
     * non-null it is not reloaded for the life of this screen.
     */
    private QueryKeywordsResult mKeyWordsResult;
    private RingResItem mViewDetailItem;
    private RingResItem mEnjoyRingMark;
    /**
     * Like state of mEnjoyRingMark before the latest toggle; likeRingOk shows the opposite of it
     * as the new state.
     */
    private boolean mIsEnjoy;

    private LikeRingSuccessDialog mLikeRingResultDlg;

    private SetRingDialog mSetLocalRingDlg;

    private QueryColResResult mActivityResult = null;
    private Colres mColres = null;
    private ViewGroup mAdView;

    private HomeAdManager homeAdManager;

    private boolean isShowHomeAD;
    /**
     * -1 when no ad is shown or the ad was closed, 2 after a successful load, 3 after a failed
     * one.
     */
    private int loadHomeADStatus = -1;

    /**
     * Set by onClickShare when the shared row is the one the player is currently playing.
     */
    private boolean mIsShareRingPlaying = false;
    private PopupWindow mGetMoneyWindow;
    private ImageView mGetMoneyPopImg;
    private Drawable mGetMoneyPopDrawable;

    /**
     * When from is 0 the key is also kept as mHotKeyWord. A non-null result is shown by initView
     * without any network call, and its mKeyStr is stamped with the formatted name. searchKey must
     * not be null, because its mFmtedName is read unconditionally.
     */
    public SearchResultViewEntity(Context context, Application application, AnimationActivity activity,
            SearchKey searchKey, int from, SearchRingAndSuitResult result) {

        super(context, application, activity);
        mFromType = from;
        if (from == 0) {
            mHotKeyWord = searchKey.mFmtedName;
        }
        mSearchKey = searchKey;
        mKeyWord = searchKey.mFmtedName;
        if (result != null) {
            mRingResult = result;
            mRingResult.mKeyStr = mKeyWord;
        }
        loadAD(0);
    }

    @Override
    protected View createView() {
        return initView();
    }

    /**
     * Inflates the layout and wires every listener. It ends by either showing the result given to
     * the constructor or starting the first search, so building the view already begins network
     * work.
     */
    private View initView() {
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.search_result, null);
        mRootView = view;
        mEditText = (ListHistoryEditText) view.findViewById(R.id.search_edit);
        mHistorylistView = (ListView) view.findViewById(R.id.history_text_listview);
        mEditText.setAdapterView(mHistorylistView);

        mEditText.setOnItemClickListener(mItemClickListener);
        mEditText.setThreshold(1);
        mClearBtn = view.findViewById(R.id.clear_edit);
        mClearBtn.setOnClickListener(this);
        // Clearing and then appending puts the cursor after the keyword instead of before it.
        if (TextUtil.isNotEmpty(mKeyWord)) {
            mEditText.setText("");
            mEditText.append(mKeyWord);
            mClearBtn.setVisibility(View.VISIBLE);
            mEditText.requestFocus();
        } else {
            mClearBtn.setVisibility(View.INVISIBLE);
        }
        // Attached only after the initial text is set, so it first runs on a user edit, by which
        // time mSearchBtn is assigned. The clear button shows for any non-empty text, but the
        // search button turns red only for non-blank text; "  " shows the clear button and greys
        // the search button.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.toString().equalsIgnoreCase("")) {
                    mSearchBtn.setTextColor(Color.parseColor("#999999"));
                    mClearBtn.setVisibility(View.INVISIBLE);
                } else {
                    mClearBtn.setVisibility(View.VISIBLE);
                    if (s.toString().trim().equalsIgnoreCase("")) {
                        mSearchBtn.setTextColor(Color.parseColor("#999999"));
                    } else {
                        mSearchBtn.setTextColor(mContext.getResources().getColor(R.color.client_normal_red));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mSearchBtn = (TextView) view.findViewById(R.id.search_btn);
        mRefreshView = (PullToRefreshListView) view.findViewById(R.id.search_list_view);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnScrollListener(this);
        mRefreshView.getRefreshableView().setFastScrollEnabled(false);

        mSearchFailedLayout = view.findViewById(R.id.search_failed_layout);
        mSearchFailedView = (TextView) view.findViewById(R.id.search_failed);
        mRetryBtn = view.findViewById(R.id.reload_search_result);
        mRetryBtn.setOnClickListener(this);
        mRetrySearchListView = (ListView) view.findViewById(R.id.search_listview);
        mSeekRingBtn = view.findViewById(R.id.seekring);
        mSeekRingBtn.setOnClickListener(this);
        // The search action, or IME_NULL from a hardware Enter key, closes the keyboard and goes
        // through the same path as the search button, so mFromType becomes 1.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) { // 按下搜索键
                    InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    onClick(mSearchBtn);
                    return true;
                }
                return false;
            }
        });
        mSearchBtn.setOnClickListener(this);
        // Starts red because the box normally already holds the keyword at this point.
        mSearchBtn.setTextColor(mContext.getResources().getColor(R.color.client_normal_red));
        // mRingResult is non-null here only when the constructor received a result.
        if (mRingResult != null) {// 直接进行展示列表
            onSearchRingResult(mRingResult, false);
        } else {
            startSearch(mSearchKey.keyword, mSearchKey.singer, mSearchKey.song);
        }
        // The pop-up exists only in night mode; onOpenDiyRingTaskSuccess checks the same flag
        // before it uses mGetMoneyPopImg.
        if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
            initGetMoneyPopWin();
        }
        return view;
    }

    /**
     * 初始化获取金钱弹层
     */
    private void initGetMoneyPopWin() {
        // A full-screen, focusable pop-up. Giving a PopupWindow a background drawable is what lets
        // outside touches and the back key dismiss it on older Android versions. A tap on the
        // backdrop closes it, and a tap on the image may open a web page.
        View view = View.inflate(mActivity, R.layout.pop_get_money, null);
        mGetMoneyWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGetMoneyWindow.setBackgroundDrawable(new BitmapDrawable());
        mGetMoneyWindow.setOutsideTouchable(true);
        mGetMoneyWindow.setFocusable(true);
        mGetMoneyPopImg = (ImageView) view.findViewById(R.id.img_get_money);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
                    mGetMoneyWindow.dismiss();
                }
            }
        });
        mGetMoneyPopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mColres.linkurl;
                if (url != null && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                boolean isInnerWebUrl = HashUtils.isValidWebUrl(url);
                if (isInnerWebUrl) {
                    goH5GetMoney(mColres);
                } else {
                    if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
                        mGetMoneyWindow.dismiss();
                    }
                }

            }
        });
    }

    /**
     * 外链则启动定制的H5页面
     * 
     * @param colres
     */
    private void goH5GetMoney(Colres colres) {
        // tag_loc joins a fixed label and the activity description with "|". The intent passes the
        // raw linkurl, not the prefixed one, and also closes the pop-up after launching.
        String tag_loc = "开通VIP后领红包活动" + "|" + colres.desc;
        Intent intent = new Intent(mActivity, KuRingCordovaActivity.class);
        intent.putExtra("link_url", colres.linkurl);
        intent.putExtra("title", colres.name);
        intent.putExtra("sub_title", colres.desc);
        intent.putExtra("actid", colres.id);
        intent.putExtra("tag_loc", tag_loc);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
            mGetMoneyWindow.dismiss();
        }
    }

    /**
     * 初始化网络的数据集
     */
    @SuppressLint("NewApi")
    public void changeDataSet(List<String> list) {
        // On ICE_CREAM_SANDWICH and later, the adapter created in onAsyncAction is refilled in
        // place, and because setNotifyOnChange is true, clear and addAll each refresh the
        // dropdown. Until onAsyncAction has run, both fields are null and nothing happens. Older
        // versions get a new ArrayAdapter on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mHistoryWordList != null && mHistoryListAdapter != null) {
                mHistoryListAdapter.clear();
                mHistoryListAdapter.addAll(list);
            }
        } else {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.textsearchitem, list);
            mEditText.setAdapter(arrayAdapter);
        }
    }

    /**
     * Returns true when a page request is already running or has just been sent. It returns false
     * when nothing more can load: no keyword, no adapter or no further pages. The next page is the
     * current index plus one; after page 1 it asks for page 2 with the same page id, search type
     * and sid, and preloads list ads for page 2.
     */
    private boolean requestMoreRing() {

        boolean result = true;
        // The result stays true so that onRefresh keeps the pull spinner running while the earlier
        // request finishes.
        if (mIsRequestingMore) {
            // 正在请求更多
        } else if (TextUtil.isEmpty(mKeyWord)) // 关键字
        {
            result = false;
        } else if (mAdapter == null) {
            result = false;
        } else {
            if (mRingResult != null && mRingResult.hasMore(mRingResult.getRingListSize())) {
                mIsRequestingMore = true;
                // 界面可加载更多
                SearchRingAndSuitRequest request = new SearchRingAndSuitRequest(mKeyWord, "", "",
                        mRingResult.mSearchType, mRingResult.mSearchSid, isHotKey(mKeyWord), wordFrom());
                request.setPageId(mRingResult.getPageId());
                request.setPageIndex(mRingResult.getPageIndex() + 1);
                request.setRequestTypeId(SEARCH_MORE_RING_REQUEST_CODE);
                // If no response arrives within 60 seconds, onTimeout clears the flag and cancels
                // this request.
                startTimer(SEARCH_MORE_RING_REQUEST_CODE, 60000);

                mRequestQueue.add(VolleyRequests.createRequest(request, mRequestMoreListener));
                loadAD(mRingResult.getPageIndex() + 1);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 搜索服务端铃声结果
     */
    private void requestRing(String keyword, String singer, String song) {
        // Asks for the first page with search type "1" and no sid. The wait dialog carries the
        // request type id so that onTimeout and onCancel can cancel exactly this request.
        SearchRingAndSuitRequest searchRequest = new SearchRingAndSuitRequest(keyword, singer, song, "1",
                null, isHotKey(keyword), wordFrom());
        searchRequest.setRequestTypeId(SEARCH_RING_REQUEST_CODE);
        mRequestQueue.add(VolleyRequests.createRequest(searchRequest, mRequestListener));
        showWaitDialog(60000, true, searchRequest.getRequestTypeId());
    }

    @Override
    public CharSequence getTitle() {
        return "搜索结果";
    }

    /**
     * Stores the formatted name in history, but searches with the separate keyword, singer and
     * song parts.
     */
    private void searchKeyWord(SearchKey searchKey) {
        KeyWordHistory.getInstance().addKeyWord(searchKey.mFmtedName);
        startSearch(searchKey.keyword, searchKey.singer, searchKey.song);
    }

    /**
     * Blank input, such as only spaces, shakes the box instead of searching. Otherwise the trimmed
     * text becomes mClickText, goes into history and is searched as a keyword with empty singer
     * and song.
     */
    private void onSearchBtnClick() {
        CharSequence text = mEditText.getText();
        if (TextUtil.isBlank(text)) {
            Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            mEditText.startAnimation(shake);
        } else {
            mClickText = text.toString().trim();
            KeyWordHistory.getInstance().addKeyWord(mClickText);
            startSearch(mClickText, "", "");
        }
    }

    private void startSearch(String keyword, String singer, String song) {

        // The suggestion list is closed even when the search is skipped below.
        mEditText.dismissHistory();

        // Nothing is requested when the keyword, singer and song are all empty.
        if (TextUtil.isEmpty(keyword) && TextUtil.isEmpty(singer) && TextUtil.isEmpty(song)) {
            return;
        }
        // 已展示相同关键字的结果时不重新搜索
        if (mRingResult != null && mRefreshView.getVisibility() == View.VISIBLE && mRingResult.mRingList != null && mRingResult.mRingList.size() > 0) {
            // This check applies only while a non-empty list is visible. A null editable also
            // counts as the same search and returns.
            if (mRingResult.isKeyWord(keyword, singer, song)) {
                return;
            } else {
                Editable editable = mEditText.getText();
                if (editable == null || mRingResult.isSameKeyStr(editable.toString())) {
                    return;
                }
            }
        }
        // 取消之前的请求
        cancelMoreRingRequest();
        // Bumps the previous search's paging and other result requests before the new first page
        // is requested.
        cancelMoreSuitRequest();
        // 清空之前的请求结果
        mTempRingResult = null;
        // mKeyWord is updated before the request, so the cache lookup, paging and analytics all
        // use the new keyword.
        mKeyWord = keyword;
        requestRing(mKeyWord, singer, song);
    }

    /**
     * A cancelled Volley request delivers no response, so the pull spinner is also stopped here;
     * otherwise it would keep spinning.
     */
    private void cancelMoreRingRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(SEARCH_MORE_RING_REQUEST_CODE);
        }
        mRefreshView.onRefreshComplete();
    }

    private void cancelMoreSuitRequest() {
        if (mMoreSuitReqHandler != null) {
            mMoreSuitReqHandler.cancel();
            mMoreSuitReqHandler = null;
        }
    }

    /**
     * Cancels only the first-page search; paging requests use a separate code.
     */
    private void cancelRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(SEARCH_RING_REQUEST_CODE);
        }
    }

    /**
     * Builds a new adapter each time results replace the list, so the row, open and download state
     * held by the old one is dropped. The count arguments are the ring count and the total minus
     * it; for example, a total of 50 with 30 rings gives 20.
     */
    private void setRingListAdapter() {

        if (mRingResult == null) {
            mRingResult = new SearchRingAndSuitResult();
        }
        mAdapter = new SearchRingListAdapter(mContext, mRingResult.mRingList,
                mRefreshView.getRefreshableView(), mKeyWord, mRingResult.mRingCount, mRingResult.getTotal()
                        - mRingResult.mRingCount, this);
        mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
        mRefreshView.setAdapter(mAdapter);
        setPlayNotifiExitSecPgFlag();
    }

    /**
     * text is used only for the zero-result message; the success branch ignores it.
     */
    private void switchToListViewOrSearchFailedPad(boolean isSuccess, String text) {

        if (isSuccess) {
            mSearchFailedLayout.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        } else {
            mSearchFailedLayout.setVisibility(View.VISIBLE);
            mSearchFailedView.setText(formatSearchFialed(text));
            mRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to mClickText and then to a single space. Text longer than 10 characters is cut
     * to 10 plus "...". The red span starts at index 2 and runs for the length plus two quote
     * marks; "abc" gives hintEnd 7, which colours indices 2 to 6, that is the quoted keyword.
     */
    private CharSequence formatSearchFialed(String text) {
        if (text == null) {
            text = mClickText;
        }
        if (text == null) {
            text = " ";
        }
        if (text.length() > 10) {
            text = text.substring(0, 10) + "...";
        }
        int length = text.length();
        int hintEnd = 2 + length + 2;
        String hintStr = String.format("搜索“%s”，0条结果", text);
        SpannableString hintSpanStr = new SpannableString(hintStr);
        ForegroundColorSpan hintSpan = new ForegroundColorSpan(Color.parseColor("#5a5a5a"));
        hintSpanStr.setSpan(hintSpan, 0, hintSpanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan keySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.client_normal_red));
        hintSpanStr.setSpan(keySpan, 2, hintEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return hintSpanStr;
    }

    /**
     * The pull spinner stops before the result is checked. A new page is merged and appended into
     * mRingResult and shared with the existing adapter, then pulling stays enabled only while more
     * pages remain. Return code "1201" switches pulling off; other failures leave it on so the
     * user can pull again.
     */
    private void onSearchMoreResult(SearchRingAndSuitResult moreRingResult) {
        mRefreshView.onRefreshComplete();
        if (moreRingResult == null) {
            toast(R.string.network_exception_retry_later, "SearchResultViewEntity::1");
        } else if (moreRingResult.requestSuccess()) {
            // 数据合并
            mRingResult.merge(moreRingResult);
            mRingResult.addRingList(moreRingResult.mRingList);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mRingResult != null && mRingResult.hasMore(mRingResult.getRingListSize())) {
                mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

        } else {
            if ("1201".equals(moreRingResult.getReturnCode())) {
                mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

    }

    /**
     * When the request failed or returned a failure code, a stored result for mKeyWord replaces
     * it. A successful result with rings is stored under the keyword. Only non-empty results reach
     * mRingResult and mTempRingResult, so an empty new search leaves mTempRingResult null and
     * initLayout shows the zero-result panel or the retry button.
     */
    private void onSearchRingResult(SearchRingAndSuitResult result, boolean isFailed) {

        if (result == null || !result.requestSuccess()) {
            SearchRingAndSuitResult oldResult = CacheForEverHelper.getSearchResult(mKeyWord);
            if (oldResult != null) {
                result = oldResult;
            }
        } else {
            if (result.ringSize() > 0) {
                CacheForEverHelper.saveSearchResult(mKeyWord, result);
            }
        }
        if (result != null && result.ringSize() > 0) {
            mRingResult = result;
            mTempRingResult = result;
        }
        initLayout(mTempRingResult, isFailed);
    }

    /**
     * With rings, it shows the list, rebuilds the adapter and enables bottom pulls only when more
     * pages exist. Without rings, a failure hides both the list and the panel and shows only the
     * retry button, while a plain empty answer shows the zero-result panel for mKeyWord.
     */
    private void initLayout(SearchRingAndSuitResult result, boolean isFailed) {
        if (result != null && result.ringSize() > 0) {
            mRetryBtn.setVisibility(View.GONE);
            mRingResult = result;
            mRingResult.mKeyStr = mKeyWord;
            switchToListViewOrSearchFailedPad(true, mKeyWord);
            setRingListAdapter();
            if (mRingResult != null && mRingResult.hasMore(mRingResult.getRingListSize())) {
                mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            if (isFailed) {
                mSearchFailedLayout.setVisibility(View.GONE);
                mRefreshView.setVisibility(View.GONE);
                mRetryBtn.setVisibility(View.VISIBLE);
            } else {
                mRetryBtn.setVisibility(View.GONE);
                switchToListViewOrSearchFailedPad(false, mKeyWord);
            }
        }
    }

    /**
     * Sets a server-configured hint when there is one and loads the hot words in the background.
     * It then attaches the shared dropdown adapter that changeDataSet refills, and only after that
     * registers the text listener that triggers suggestion requests.
     */
    @Override
    protected void onAsyncAction() {
        super.onAsyncAction();

        // 加载搜索提示和热词
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            String hintInfo = configInfo.getSearchHint();
            if (!TextUtil.isEmpty(hintInfo)) {
                mEditText.setHint(hintInfo);
            }

        }
        CacheForEverHelper.runInBackground(mLoadRunnable);

        mHistoryWordList = new ArrayList<String>();
        mHistoryListAdapter = new ArrayAdapter<String>(mActivity, R.layout.textsearchitem, mHistoryWordList);
        mEditText.setAdapter(mHistoryListAdapter);
        mHistoryListAdapter.setNotifyOnChange(true);
        mEditText.setOnTextChangedListener(mTextChangeListener);
    }

    /**
     * Four fixed fallback words, returned as a new list on each call.
     */
    private List<String> initDataList() {
        List<String> lists = new ArrayList<String>();
        lists.add("来电");
        lists.add("短信");
        lists.add("搞笑");
        lists.add("经典");
        return lists;
    }

    @Override
    public String getMenuTip() {
        return null;
    }

    /**
     * Message 400 is posted by mLoadRunnable once mDefaultList is ready. MSGID_DISMISS_DLG arrives
     * one second after likeRingOk shows its dialog.
     */
    @Override
    protected void handleOtherUIMessage(Message msg) {
        super.handleOtherUIMessage(msg);

        switch (msg.what) {
            case MSG_REFRESH_COMPLETE: {
                mRefreshView.onRefreshComplete();
                break;
            }
            case MSGID_LOVE_RING_TOAST: {
                likeRingOk();
                break;
            }
            case MSGID_DISMISS_DLG: {
                if (mLikeRingResultDlg != null && mLikeRingResultDlg.isShowing()) {
                    mLikeRingResultDlg.dismiss();
                }
                break;
            }
            case 400: {
                SearchLabelAdapter adapter = new SearchLabelAdapter(mActivity, mDefaultList, this);
                mRetrySearchListView.setAdapter(adapter);
                break;
            }
        }
    }

    @Override
    protected PlayableItem createPlayableItem(Object viewData, String path) {
        // Rows are RingResItem objects; the base class asks for a playable item and a cache file
        // name through these two methods.
        if (viewData == null) {
            return null;
        }
        return createPlayableItemByRingItem((RingResItem) viewData, path);
    }

    @Override
    protected String formatAudioCacheFileName(Object viewData) {
        if (viewData == null) {
            return null;
        }
        return formatPlayCacheFileByRingItem((RingResItem) viewData);
    }

    /**
     * A match needs the same object, the same index as mCurPlayIndex and, when an adapter exists,
     * that index also being the adapter's playing row.
     */
    @Override
    protected boolean isTheSamePlayableItem(PlayableItem left, PlayableItem right, int leftIndex, int playIndex) {

        boolean same = (left == right && playIndex == mCurPlayIndex);
        if (same) {
            if (mAdapter != null) {
                same = mCurPlayIndex == mAdapter.getPlayingIndex();
            }
        }
        return same;
    }

    @Override
    protected void onPlayerStarted(int onlineType) {
        super.onPlayerStarted(onlineType);
        // For online type 2, the ad helper keyed "007" is asked to load, if one is configured, and
        // ConfigHelper is told that playback started.
        if (2 == onlineType) {
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").loadAd(mActivity, (AdCallback) null);
            }
            ConfigHelper.notifyPlayStarted();
        }
        // The list refresh runs 250 ms later instead of immediately.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, 250);
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onPlayerError(String playableItem) {
        super.onPlayerError(playableItem);
        if (mAdapter != null) {
            // -1 clears the playing row so that no row keeps a playing indicator after the error.
            mAdapter.setPlayingIndex(-1);
        }
    }

    @Override
    public void notifySetColorRingAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDialogPlayStart() {
        if (mAdapter != null) {
            // -1 clears the adapter's stopped-row marker before the list is redrawn.
            mAdapter.setStopPlayIndex(-1);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Click on a label in the retry panel. Positions outside mDefaultList are ignored, and a valid
     * one searches that word as a plain keyword.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        if (mDefaultList != null) {
            if (position >= 0 && position < mDefaultList.size()) {
                mClickText = mDefaultList.get(position);
                startSearch(mClickText, "", "");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search button sets mFromType. A retry searches mKeyWord again, and clearing the
        // box also opens the soft keyboard.
        if (view == mSearchBtn) {
            mFromType = 1;
            onSearchBtnClick();
        } else if (view == mRetryBtn) {
            startSearch(mKeyWord, "", "");
            hideInputMethod();
        } else if (view == mClearBtn) {
            mEditText.setText("");
            InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, 0);
        }

    }

    /**
     * Any running download stops. Tapping the open row closes it (open index -1), while tapping
     * another row opens that row; the download state returns to 0 either way.
     */
    @Override
    public void onClickOpen(int openIndex, RingResItem ringResItem) {
        stopDownload();
        if (mAdapter.getOpenIndex() != openIndex) {// 之前没有处于打开状态
            mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(openIndex);
        } else {
            mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(-1);
        }
        hideInputMethod();
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Putting the cursor at the end keeps further typing after the label text; the search runs
     * without changing mFromType.
     */
    @Override
    public void onClickKeyWord(String keyWord) {
        mClickText = keyWord;
        mEditText.setText(mClickText);
        mEditText.setSelection(mClickText.length());
        startSearch(mClickText, "", "");
    }

    /**
     * State 1 is treated as downloading: a tap stops the downloader and sets 2. Any other state
     * starts a new download of mDownloadingItem and sets 1. onProgress ignores updates while the
     * state is 2.
     */
    @Override
    public void onClickDownloadCtrl(int pos, RingResItem ringResItem) {
        if (mAdapter.getDownloadState() == 1) {
            stopDownload();
            mAdapter.setDownloadState(2);
        } else {
            startDownload();
            mAdapter.setDownloadState(1);
        }
    }

    /**
     * When playOrStop returns 1, the row becomes the playing row, and switching to a different
     * open row also stops its download. The play item is passed to the adapter, event "3" is
     * logged and the play count is bumped. A return of 0 only logs event "4".
     */
    @Override
    public void onClickPlay(int openIndex, RingResItem ringResItem) {
        int preOpenIndex = mAdapter.getOpenIndex();
        mCurPlayRingResItem = ringResItem;
        int result = playOrStop(ringResItem, openIndex);
        if (1 == result) {
            mAdapter.setPlayingIndex(openIndex);
            if (preOpenIndex != openIndex) {// 切换了打开的选项
                stopDownload();
                mAdapter.setDownloadState(0);
            }
            mAdapter.setPlayItem(mCurPlayItem);
            analyseSearchEvt("3", ringResItem, openIndex);
            mAdapter.addPlayCount(openIndex);
        } else if (0 == result) {
            analyseSearchEvt("4", ringResItem, openIndex);
        }
        hideInputMethod();
    }

    @Override
    public void onClickRingItem(int index, RingResItem ringResItem) {
        onClickPlay(index, ringResItem);
    }

    /**
     * Opens the detail page and stores SearchPlayDetailData, which onActivityResult uses to
     * restore the playing row on return. The UiHelper gets the hot-word flag and mFromType plus
     * one, so 0 becomes "1".
     */
    @Override
    public void onClickDetail(int openIndex, RingResItem ringResItem) {
        mViewDetailItem = ringResItem;
        gotoRingDetailActivity(mViewDetailItem, mCurPlayCategory, openIndex, true, getFromType(), "0", mKeyWord);
        mCurPlayDetailData = new SearchPlayDetailData(mCurPlayCategory, openIndex, null,
                new PlayNotificationManager.PlayNotificationItem(mKeyWord, ringResItem.getId(), ringResItem.getTitle(),
                        ringResItem.mSinger, ringResItem), ringResItem);
        MyApplication.getInstance().setUiHelper(
                new UiHelper(mRingResult, isHotKey(mKeyWord) ? "1" : "0", openIndex, String.valueOf(mFromType + 1)));
        analyseSearchEvt("24", mViewDetailItem, openIndex);
    }

    /**
     * Maps 0 to 3 to source names for the detail page; any other value gives null.
     */
    private String getFromType() {
        String from = null;
        switch (mFromType) {
            case 0:
                from = "search_hot";
                break;
            case 1:
                from = "search_input";
                break;
            case 2:
                from = "search_lenovo";
                break;
            case 3:
                from = "search_ringlabel";
                break;
        }
        return from;
    }

    /**
     * Records the purpose, stops any current download and, when storage has room, hands the row to
     * setLocalRing. The download itself starts later in onDownloadRingring.
     */
    @Override
    public void onClickDownload(int openIndex, RingResItem ringResItem, int downloadType) {
        mIsDownloadQieZi = false;
        mSetType = downloadType;
        stopDownload();
        if (StorageUtils.checkStorageSpace(mContext)) {
            mDownloadingItem = ringResItem;
            setLocalRing("4", mDownloadingItem);
        }
        hideInputMethod();
    }

    /**
     * The callback may come from another thread, so the work is posted to the UI thread. A null or
     * blank path shows a failure toast; otherwise the download starts if there is still room and
     * the adapter's progress is reset.
     */
    @Override
    public void onDownloadRingring(String path) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path == null || "".equals(path.trim())) {
                    toast("设置失败，请稍后再试");
                } else {
                    if (StorageUtils.checkStorageSpace(mContext)) {
                        startDownload();
                        if (mAdapter != null) {
                            mAdapter.resetProgress();
                        }
                    }
                }
            }
        });
    }

    /**
     * Downloads into the ring directory on a new thread, with this object as listener. A null URL
     * from getDownloadUrl means nothing starts. Each call replaces mWebDownload, so stopDownload
     * can only stop the most recent download.
     */
    private void startDownload() {
        String url = getDownloadUrl(mDownloadingItem);
        if (url != null) {
            String desName = getRingTitle(mDownloadingItem, url);
            mMusicItem = new WebMusicItem();
            mMusicItem.setFileDownloadUrl(url);
            mMusicItem.setFileName(desName);
            mWebDownload = new WebMusicDownloader(mMusicItem, mContext, PathManager
                    .getInstance().getRingDir(), true);
            mWebDownload.setDownloadListener(this);
            new Thread(mWebDownload).start();
            mProgressTick = 0;
        }
    }

    /**
     * Stops the downloader and drops the reference, so a later stop does nothing.
     */
    private void stopDownload() {
        if (mWebDownload != null) {
            mWebDownload.stop();
            mWebDownload = null;
        }
    }

    /**
     * While a page request is running the spinner keeps going and the listener ends it. When
     * nothing more can load, it ends through MSG_REFRESH_COMPLETE and a no-more toast appears.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (requestMoreRing()) {
            // 刷新中...
        } else if (mIsRequestingMore) {
            // 刷新中...
        } else {
            // 刷新完成...
            mUIHandler.obtainMessage(MSG_REFRESH_COMPLETE).sendToTarget();
            // 没有更多...
            toastNoMore();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so that play and set state changed on other screens shows on return.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back from the zero-result panel returns to the earlier list when there is both a result and
     * an adapter. Otherwise it stops playback and finishes the activity. Other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mSearchFailedLayout.getVisibility() == View.VISIBLE && mRingResult != null && mAdapter != null) {
                switchToListViewOrSearchFailedPad(true, null);
            } else {
                stopPlayer();
                mActivity.finish();
            }
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    /**
     * Called on the download thread, so the sizes are captured first and then applied on the UI
     * thread. Updates are skipped while the adapter state is 2, so the bar freezes after a tap on
     * the download control.
     */
    @Override
    public void onProgress(WebMusicItem downloadItem) {
        if (downloadItem == null || mActivity == null) {
            return;
        }
        final int curSize = downloadItem.getCurrentDownloadingSize();
        final int total = downloadItem.getFileLength();
        LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getDownloadState() != 2) {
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
     * Resets the bar and the state to 0, then chooses the toast from connectError. Without an
     * adapter nothing happens.
     */
    @Override
    public void onError(final boolean connectError) {
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    LogUtil.log("XXXXX", "onError设置为DOWNLOAD_SELECT");
                    mAdapter.setDownloadState(0);
                    if (connectError) {
                        toast(R.string.system_busy, "SearchResultViewEntity::4");
                    } else {
                        toast(R.string.network_disable_please_check_it, "SearchResultViewEntity::7");
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadStarted(WebMusicItem item) {
        // Puts the bar at zero and the state at 1 on the UI thread once the transfer actually
        // begins.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(1);
                }
            }
        });
    }

    @Override
    public void onSdcardInvalid() {
        // Storage failures reset the row the same way as onError and differ only in the toast.
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    LogUtil.log("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
                    mAdapter.setDownloadState(0);
                    toast(R.string.please_check_sd, "SearchResultViewEntity::6");
                }
            });
        }
    }

    @Override
    public void onSdcardSpaceError() {
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    LogUtil.log("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
                    mAdapter.setDownloadState(0);
                    toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
                }
            });
        }
    }

    /**
     * Returns early without an adapter, music item or activity. Purpose 0 optionally adds the file
     * to the media store in night mode, using duration 0 when the file duration is negative, and
     * then shows the completion toast. Every other purpose needs the file to exist on disk.
     */
    @Override
    public void onDownloadCompleted() {
        if (mAdapter == null || mMusicItem == null || mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setDownloadState(0);
                if (0 == mSetType) {
                    if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
                        String ringFileName = mMusicItem.getFileName();
                        String ringFileFullPath = PathManager.getInstance().getRingDir() + ringFileName;
                        long duration = AudioFileUtils.getDuration(ringFileFullPath);
                        if (duration < 0) {
                            duration = 0;
                        }
                        if (1 == RingSetter.addToMediaStore(mActivity, ringFileFullPath, ringFileName, duration, false)) {
                            LogUtil.log("dev_media", "下载成功后加入示例手机媒体库成功");
                        } else {
                            LogUtil.log("dev_media", "下载成功后加入示例手机媒体库失败");
                        }
                    }
                    toastAfterDownloadComplete();
                } else {
                    String ringFileName = mMusicItem.getFileName();
                    String ringFileFullPath = PathManager.getInstance().getRingDir() + ringFileName;
                    File ringFile = new File(ringFileFullPath);
                    int setResult = -1;
                    // The phone and SMS setters are tried with the last argument true and, if they
                    // do not return 1, again with false; the alarm setter is tried only with
                    // false.
                    if (ringFile.exists() && !mIsDownloadQieZi) {
                        if (5 == mSetType) {
                            showSetLocRingDialog(ringFileFullPath, ringFileName);
                        } else if (1 == mSetType) {
                            setResult = RingSetter.setPhoneRing(mActivity, ringFileFullPath, ringFileName,
                                    getRingItemDuration(ringFileFullPath), true);
                            if (setResult != 1) {
                                setResult = RingSetter.setPhoneRing(mActivity, ringFileFullPath, ringFileName,
                                        getRingItemDuration(ringFileFullPath), false);
                            }
                        } else if (2 == mSetType) {
                            setResult = RingSetter.setSmsRing(mActivity, ringFileFullPath, ringFileName,
                                    getRingItemDuration(ringFileFullPath), true);
                            if (setResult != 1) {
                                setResult = RingSetter.setSmsRing(mActivity, ringFileFullPath, ringFileName,
                                        getRingItemDuration(ringFileFullPath), false);
                            }
                        } else if (3 == mSetType) {
                            setResult = RingSetter.setAlarmRing(mActivity, ringFileFullPath, ringFileName,
                                    getRingItemDuration(ringFileFullPath), false);
                        } else if (4 == mSetType) {
                            readContact(ringFileFullPath, ringFileName);
                        }

                        // setResult stays -1 for purposes 4 and 5 and for unknown values, so those
                        // paths show no toast here; the dialog or contact screen reports its own
                        // outcome.
                        if (setResult == 1) {
                            Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
                        } else if (setResult != -1) {
                            Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        LogUtil.log("dev_download", "不应该到这里，这是一个BUG");
                    }

                }
            }
        });
    }

    /**
     * Prefers the duration stored on mDownloadingItem and falls back to reading the file when that
     * is 0 or less. A negative file duration becomes 0, so the result is never below zero.
     */
    private long getRingItemDuration(String fileFullPath) {
        long duration = 0;
        if (mDownloadingItem != null) {
            duration = mDownloadingItem.getRingItemDuration();
        }
        if (duration <= 0) {// 那么就获取文件的duration
            duration = AudioFileUtils.getDuration(fileFullPath);
        }
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    /**
     * The queue is released and nulled before the cancel helpers run, so cancelMoreRingRequest
     * then only stops the spinner and cancelRequest does nothing. After that, playback stops and
     * the list view is released.
     */
    @Override
    public void onDestroy() {
        if (mRequestNetHelper != null) {
            mRequestNetHelper.cancel();
        }
        if (mRequestQueue != null) {
            RequestCanceller.release(mRequestQueue);
            mRequestQueue = null;
        }
        super.onDestroy();
        cancelMoreRingRequest();
        cancelMoreSuitRequest();
        cancelRequest();
        stopPlayer();
        setPlayNotifiExitSecPgFlag();
        if (mRefreshView != null) {
            mRefreshView.release();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The keyboard is hidden only on the first scroll or fling state of a gesture, and the flag
     * resets when scrolling goes idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 防止弹出隐藏弹出隐藏
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (!mHandleInputMethod) {
                hideInputMethod();
            }
            mHandleInputMethod = true;
        } else {
            mHandleInputMethod = false;
        }
    }

    /**
     * These ad callbacks only toggle the ad container and record the status values described on
     * loadHomeADStatus.
     */
    @Override
    public void onADLoadSuccess(View adView) {
        mAdView.setVisibility(View.VISIBLE);
        isShowHomeAD = true;
        loadHomeADStatus = 2;
    }

    @Override
    public void onADLoadFailed(int code, String error) {
        loadHomeADStatus = 3;
    }

    @Override
    public void onADClose() {
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }

    public void stopPlay() {
        stopPlayer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK from the contact picker, the chosen contact goes to the set-ring dialog,
        // unless the bundle holds no contact, in which case it returns before logging. Event "14"
        // is then logged for the downloading row.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SET_SPECIAL) {
                if (mSetLocalRingDlg != null && data != null) {
                    Bundle bundle = data.getBundleExtra("extra_intent_name");
                    ContactInfo selectedItem = (ContactInfo) bundle.getSerializable("extra_bundle_name");
                    if (selectedItem == null) {
                        return;
                    }
                    mSetLocalRingDlg.setContactRing(selectedItem);
                }
                analyseSearchEvt("14", mDownloadingItem, mAdapter.getOpenIndex());
            } else {
                switch (requestCode) {
                    case ACTIVITYRESULT_QUERY_DETAIL: {
                        // Returning from the detail page restores play state that may have changed
                        // while that page played. The notification item stored in onClickDetail
                        // becomes the current one either way.
                        PlayState state = getPlayer().getPlayState();
                        PlayableItem detailItem = getPlayer().getCurrentItem();
                        if (mCurPlayDetailData != null) {
                            SearchPlayDetailData playDetailData = (SearchPlayDetailData) mCurPlayDetailData;
                            mCurNotificationRingItem = playDetailData.mPlayNotiItem;
                            // Indices are restored only when the player's item is not this
                            // screen's item. Only when the player is still playing that same
                            // notification item does this screen adopt the player's item and
                            // highlight its row.
                            if (detailItem != mCurPlayItem || mCurPlayItem == null) {
                                mCurPlayIndex = playDetailData.mCurPlayIndex;
                                mCurPlayRingResItem = playDetailData.mRingItem;
                                if (state == PlayState.PLAYING
                                        && PlayNotificationManager.getInstance().isCurrentItem(mCurNotificationRingItem)) {
                                    mCurPlayItem = detailItem;
                                    if (mAdapter != null) {
                                        mAdapter.setPlayItem(detailItem);
                                        mAdapter.setPlayingIndex(mCurPlayIndex);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            PlayNotificationManager.getInstance().setCurrentItem(mCurNotificationRingItem);
                        }
                        break;
                    }
                    case REQUEST_CODE_SET_SPECIAL:
                        if (mSetLocalRingDlg != null) {
                            Bundle bundle = data.getBundleExtra("extra_intent_name");
                            ContactInfo selectedItem = (ContactInfo) bundle.getSerializable("extra_bundle_name");
                            if (selectedItem != null) {
                                mSetLocalRingDlg.setContactRing(selectedItem);
                            }
                        }
                        break;
                }
            }
        } else if (requestCode == REQUEST_CODE_SET_SPECIAL && resultCode == 1) {
            // A contact-ring failure reports result code 1 instead of RESULT_OK.
            mIsActive = true;
            toast(R.string.set_ringring_failed);
        }
    }

    /**
     * Extends the base detail data with the row itself, so that onActivityResult can restore
     * mCurPlayRingResItem as well as the index.
     */
    private class SearchPlayDetailData extends BaseBLIVFragment.PlayDetailData {
        public RingResItem mRingItem;

        public SearchPlayDetailData(int category, int curPlayIndex, BaseAdapter baseAdapter,
                PlayNotificationManager.PlayNotificationItem openViewNotiItem, RingResItem ringItem) {
            super(category, curPlayIndex, baseAdapter, openViewNotiItem);
            mRingItem = ringItem;
        }

    }

    @Override
    protected void onPhoneLoginSuccess() {
        super.onPhoneLoginSuccess();
        // 14 is the caller id that onClickLike passes to loginWithCaller. It is reset to -1 so
        // that a later login does not repeat the like.
        if (mBLIType == 14) {
            mBLIType = -1;
            enjoyRing();
        }
    }

    /**
     * Flips the like flag and count on the row at once and redraws, then queues the server request
     * with a failure message for the matching direction. The row travels as the request tag so
     * that onSetOrCancelLikeFailed can undo the change. It needs a config and a user id, which
     * onClickLike checks before calling.
     */
    private void enjoyRing() {
        if (mEnjoyRingMark == null) {
            return;
        }
        RequestManager requestManager = MyApplication.getInstance().getMessageQueue();
        mIsEnjoy = mEnjoyRingMark.isLike();
        mEnjoyRingMark.setLike(!mIsEnjoy);
        if (mIsEnjoy) {
            mEnjoyRingMark.addLikeCount(-1);
        } else {
            mEnjoyRingMark.addLikeCount(1);
        }
        mAdapter.notifyDataSetChanged();
        ConfigInfo tempconfigInfo = AppConfigManager.getInstance().getConfigInfo();
        String userId = tempconfigInfo.getUserId();
        requestManager.addRequest(new SetOrCancelLikeRequest(userId, mEnjoyRingMark.getId(), "5",
                !mIsEnjoy), mIsEnjoy ? String.format("由于网络原因，取消喜欢\"%s\"失败", mEnjoyRingMark.getTitle())
                : String.format("由于网络原因，喜欢\"%s\"失败", mEnjoyRingMark.getTitle()), mEnjoyRingMark, this);
    }

    /**
     * Only failures are acted on. A null or failed result goes through the error path with pool
     * type -1, and success needs no further work.
     */
    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult result, int requestId, String err, Object tag) {
        if (result == null || result.requestFailed()) {
            onBackgroundPoolRequestError(-1, requestId, err, tag);
        }
    }

    /**
     * Request id 133 is the only one handled here. The undo is posted to the UI handler because
     * pool callbacks may come from another thread.
     */
    @Override
    public void onBackgroundPoolRequestError(int poolType, int requestId, final String err, final Object tag) {
        switch (requestId) {
            case 133: {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSetOrCancelLikeFailed(err, tag);
                    }
                });
                break;
            }
        }
    }

    /**
     * Undoes an optimistic toggle. For example, an unliked row at 10 likes becomes liked at 11; on
     * failure isLike is true, so the count goes back to 10 and the flag flips back to unliked.
     */
    private void onSetOrCancelLikeFailed(String err, Object tag) {
        RingResItem ringItem = (RingResItem) tag;
        if (ringItem != null) {
            if (ringItem.isLike()) {
                ringItem.addLikeCount(-1);
            } else {
                ringItem.addLikeCount(1);
            }
            ringItem.setLike(!ringItem.isLike());
            mAdapter.notifyDataSetChanged();
            toast(err);
        }

    }

    /**
     * The row is stored before the login check, so the like can be finished after login through
     * onPhoneLoginSuccess.
     */
    @Override
    public void onClickLike(int pos, RingResItem likeRingMark) {
        ConfigInfo tempconfigInfo = AppConfigManager.getInstance().getConfigInfo();
        mEnjoyRingMark = likeRingMark;
        if (tempconfigInfo == null || tempconfigInfo.isNotLogin()) {// 未登陆
            loginWithCaller(14, mActivity.getString(R.string.store_ring_login_title));
            return;
        }
        enjoyRing();
    }

    /**
     * Stores the new like state application-wide, reuses the dialog if one exists and closes it
     * after 1000 ms through MSGID_DISMISS_DLG.
     */
    private void likeRingOk() {
        MyApplication.getInstance().setLastLikeState(!mIsEnjoy);
        if (mLikeRingResultDlg == null) {
            mLikeRingResultDlg = new LikeRingSuccessDialog(mActivity, !mIsEnjoy);
        } else {
            mLikeRingResultDlg.setLiked(!mIsEnjoy);
        }
        mLikeRingResultDlg.show();
        mUIHandler.sendEmptyMessageDelayed(MSGID_DISMISS_DLG, 1000);
    }

    /**
     * Closes the wait dialog and cancels only the request that timed out. A paging timeout also
     * clears mIsRequestingMore so that the next pull can start over.
     */
    @Override
    public void onTimeout(LoadingDialog dialog, int requestType) {
        super.onTimeout(dialog, requestType);
        dismissWaitDialog();
        switch (requestType) {
            case SEARCH_RING_REQUEST_CODE:
                cancelRequest();
                break;
            case SEARCH_MORE_RING_REQUEST_CODE:
                mIsRequestingMore = false;
                cancelMoreRingRequest();
                break;
        }
        toast(R.string.network_timeout, "SearchResultViewEntity::3");
    }

    /**
     * Dismissing the wait dialog cancels only the first-page search; other dialog ids are left
     * alone.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LoadingDialog load_dlg = (LoadingDialog) dialog;
        int requestType = load_dlg.getRequestTypeId();
        switch (requestType) {
            case SEARCH_RING_REQUEST_CODE:
                cancelRequest();
                break;
        }
    }

    private void closeHomeAD() {
        if (homeAdManager != null) {
            // Closes the ad with key "004" for both arguments, then hides the container and resets
            // the status to -1.
            homeAdManager.closeAd("004", "004");
        }
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }

    private void loadHomeAd() {
    }

    /**
     * Loads list ads for a page through the ad helper keyed "009". It does nothing while
     * mRefreshView is null.
     */
    private void loadAD(int pageIndex) {
        if (mRefreshView != null) {
            mRefreshView.loadListAd(pageIndex, this.getClass().getSimpleName(), AdConfigHelper.getAdHelper(mActivity, "009"),
                    false);
        }
    }

    /**
     * The wait dialog from readContact is dismissed first. An empty or null contact list shows a
     * toast; otherwise the contacts are wrapped in ContactListHelper and the picker's result comes
     * back under REQUEST_CODE_SET_SPECIAL.
     */
    private void onFetchOK(List<ContactInfo> infosList, final String path, final String name) {
        dismissWaitDialog();
        if (infosList == null || infosList.isEmpty()) {
            Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(mActivity, SetSpecialRingActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("path", path);
        ContactListHelper listHelper = new ContactListHelper(infosList);
        intent.putExtra("contacts", listHelper);
        mActivity.startActivityForResult(intent, REQUEST_CODE_SET_SPECIAL, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    /**
     * Fetching is asynchronous, and its completion is posted to the UI handler before onFetchOK
     * runs. The wait dialog's type id -1 is the same value as SEARCH_RING_REQUEST_CODE, so
     * onTimeout and onCancel treat this dialog like the first-page search dialog.
     */
    private void readContact(final String path, final String name) {
        ContactFetcher mFetcher = new ContactFetcher();
        mFetcher.fetchContacts(mActivity, false, new ContactFetcher.ContactFetchCallback() {
            @Override
            public void onFetcherContactsComplete(final List<ContactInfo> infosList) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFetchOK(infosList, path, name);
                    }
                });
            }

            @Override
            public void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> infosList) {
            }
        });
        // 启动等待窗口
        Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
        showWaitDialog(30 * 1000, true, -1);
    }

    @Override
    public void onClickSetColorRing(int pos, RingResItem setColoRingInfo) {
        // Unchecked status decides the set call, and analytics log "5" or "8" depending on whether
        // the row is a cool ring resource.
        if (setColoRingInfo != null) {
            setColorRing(setColoRingInfo, setColoRingInfo.isUnCheck());
            if (setColoRingInfo.isCoolRingRes()) {
                analyseSearchEvt("5", setColoRingInfo, pos);
            } else {
                analyseSearchEvt("8", setColoRingInfo, pos);
            }
        }
    }

    /**
     * The source code is mFromType plus one as text, so 2 becomes "3", and the hot flag is "1" or
     * "0" for the current keyword.
     */
    private void analyseSearchEvt(String functionId, RingResItem ringItem, int pos) {
        String from = mFromType + 1 + "";
        String isHot = isHotKey(mKeyWord) ? "1" : "0";
        ActionLogger.getInstance().logSearchEvent(mRingResult, from, isHot, ringItem, String.valueOf(pos),
                functionId);
    }

    /**
     * Reports a ring event with fixed id "1" and category "0". The source code comes from
     * getAnalyseOt, so it is null when the keyword is empty.
     */
    private void analyseRingEvent(RingResItem ring, final String functionId) {
        String id = "1";
        String oftenCaregory = "0";
        String keyWord = mKeyWord;
        String ot = getAnalyseOt(keyWord);
        AnalyticsHelper.getInstance().logRingEvent(ot, id, oftenCaregory, keyWord, ring.getId(), ring.getTitle(), functionId);
    }

    /**
     * Combines mFromType and the hot flag; for example, a typed search (1) for a hot word gives
     * "6211". An empty keyword or a type outside 0 to 3 gives null.
     */
    private String getAnalyseOt(String searchKeyWord) {
        String ot = null;
        if (!TextUtil.isEmpty(searchKeyWord)) {
            if (mKeyWordsResult == null) {
                mKeyWordsResult = CacheForEverHelper.loadKeywordsResult();
            }
            boolean isHot = isHotKey(searchKeyWord);
            switch (mFromType) {
                case 0:
                    ot = "6201";
                    break;
                case 1:
                    ot = isHot ? "6211" : "6210";
                    break;
                case 2:
                    ot = isHot ? "6221" : "6220";
                    break;
                case 3:
                    ot = isHot ? "6231" : "6230";
                    break;
            }
        }
        return ot;

    }

    /**
     * Case-insensitive match against the cached hot words, so "ABC" matches "abc". An empty
     * keyword, or a missing or empty cache, gives false.
     */
    private boolean isHotKey(String searchKeyWord) {
        boolean isHot = false;
        if (!TextUtil.isEmpty(searchKeyWord)) {
            if (mKeyWordsResult == null) {
                mKeyWordsResult = CacheForEverHelper.loadKeywordsResult();
            }
            if (mKeyWordsResult != null && !mKeyWordsResult.isEmpty()) {
                List<String> keywords = mKeyWordsResult.getList();
                for (String string : keywords) {
                    if (searchKeyWord.equalsIgnoreCase(string)) {
                        isHot = true;
                        break;
                    }
                }
            }
        }
        return isHot;
    }

    /**
     * Maps mFromType 0 to 3 onto "1" to "4" for the search request; any other value sends null.
     */
    private String wordFrom() {
        String wordType = null;
        switch (mFromType) {
            case 0:
                wordType = "1";
                break;
            case 1:
                wordType = "2";
                break;
            case 2:
                wordType = "3";
                break;
            case 3:
                wordType = "4";
                break;
        }
        return wordType;
    }

    /**
     * Stores detail data as onClickDetail does. It records whether this row is the one now
     * playing, which requires the same index, a playing state and this screen's item still being
     * the player's item. The row is kept for command 13 in handleOtherCommand.
     */
    @Override
    public void onClickShare(int index, final RingResItem symbolItem) {
        mCurPlayDetailData = new SearchPlayDetailData(mCurPlayCategory, index, null,
                new PlayNotificationManager.PlayNotificationItem(mKeyWord, symbolItem.getId(), symbolItem.getTitle(),
                        symbolItem.mSinger, symbolItem), symbolItem);
        PlayState state = getPlayer().getPlayState();
        PlayableItem curPlayItem = getPlayer().getCurrentItem();
        if (mCurPlayIndex == index && state == PlayState.PLAYING && curPlayItem == mCurPlayItem) {
            mIsShareRingPlaying = true;
        } else {
            mIsShareRingPlaying = false;
        }
        mShareRingLabel = symbolItem;
    }

    @Override
    public void onClickNotificationPlay() {
        // Replays the row recorded as current, so the tap toggles it the same way a list tap
        // would.
        onClickPlay(mCurPlayIndex, mCurPlayRingResItem);
    }

    @Override
    protected void handleOtherCommand(int params) {
        super.handleOtherCommand(params);
        switch (params) {
            case 13:
                if (mShareRingLabel != null) {
                    shareRingItem(mShareRingLabel);
                }
                break;
        }
    }

    private void shareRingItem(RingResItem item) {
    }

    /**
     * Shown centred over the root view only when the pop-up exists and is not already showing.
     */
    private void showGetMoneyPopWin() {
        if (mGetMoneyWindow != null) {
            if (!mGetMoneyWindow.isShowing()) {
                mGetMoneyWindow.showAtLocation(mRootView, Gravity.CENTER, -1, -1);
            }
        }
    }

    @Override
    public void onOrderRingtoneSuccess(BaseResult result, int type) {
        super.onOrderRingtoneSuccess(result, type);
        // Analytics use "102" for the normal order type and "108" for every other type.
        if (type == com.iflytek.ui.bussness.RingSetter.TYPE_NORMAL) {
            analyseRingEvent(mSetColoRingInfo, "102");
        } else {
            analyseRingEvent(mSetColoRingInfo, "108");
        }
    }

    /**
     * After logging, the pop-up appears only when the activity data has at least two entries with
     * a non-null second one, night mode is on, that entry is valid for the current date and a
     * drawable is available.
     */
    @Override
    public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult result, int openDiy) {
        analyseRingEvent(mSetColoRingInfo, "109");
        mActivityResult = MyApplication.getInstance().getColResResult();
        if (mActivityResult != null && mActivityResult.mColres != null
                && mActivityResult.mColres.cols != null && mActivityResult.mColres.cols.size() >= 2) {
            if (mActivityResult.mColres.cols.get(1) != null) {
                // 夜间显示送红包弹层
                if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
                    // 按规则时间是否有效
                    mColres = mActivityResult.mColres.cols.get(1);
                    if (mColres.isDataValid(new Date())) {
                        mGetMoneyPopDrawable = MyApplication.getInstance().getDrawable();
                        if (mGetMoneyPopDrawable != null) {
                            mGetMoneyPopImg.setImageDrawable(mGetMoneyPopDrawable);
                            showGetMoneyPopWin();
                        }
                    }
                }
            }
        }
    }

    /**
     * These dialog callbacks only log; the event code depends on the action string, and actions
     * other than "1" or "2" are not logged.
     */
    @Override
    public void onOpenDiyRingEnter(int pos) {
        analyseSearchEvt("27", mSetColoRingInfo, mAdapter
                .getOpenIndex());
    }

    @Override
    public void onSetColorring(String action) {
        if ("1".equals(action)) {
            analyseSearchEvt("7", mSetColoRingInfo,
                    mAdapter.getOpenIndex());
        } else if ("2".equals(action)) {
            analyseSearchEvt("10", mSetColoRingInfo, mAdapter
                    .getOpenIndex());
        }
    }

    @Override
    public void onCancelSet(String action) {
        if ("1".equals(action)) {
            analyseSearchEvt("6", mSetColoRingInfo,
                    mAdapter.getOpenIndex());
        } else if ("2".equals(action)) {
            analyseSearchEvt("9", mSetColoRingInfo, mAdapter
                    .getOpenIndex());
        }
    }

    @Override
    public void onOpenDiyRingClickOK(int pos) {
        analyseSearchEvt("29", mSetColoRingInfo, mAdapter
                .getOpenIndex());
    }

    @Override
    public void onOpenDiyRingClickCancel(int pos) {
        analyseSearchEvt("28", mSetColoRingInfo, mAdapter
                .getOpenIndex());
    }

    /**
     * Resets the dialog's chosen type so that the user can pick again. Types 1, 3 and 4 each show
     * their own failure tip, and other types show nothing.
     */
    private void hintSetLocalRingFaild(int type) {
        if (mSetLocalRingDlg != null) {
            mSetLocalRingDlg.resetType();
        }
        switch (type) {
            case 1:
                mActivity.toast(R.string.set_local_ring_failed_tip);
                break;
            case 3:
                mActivity.toast(R.string.set_local_alarm_failed_tip);
                break;
            case 4:
                mActivity.toast(R.string.set_local_sms_failed_tip);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on each call for the downloaded file. REQUEST_CODE_SET_SPECIAL is passed
     * in so that contact picks return to onActivityResult. Successful features 1, 3 and 4 log
     * "11", "12" and "13" for the downloading row.
     */
    private void showSetLocRingDialog(String ringFileFullPath, String ringFileName) {
        mSetLocalRingDlg = new SetRingDialog(mActivity, null, REQUEST_CODE_SET_SPECIAL, mDownloadingItem, mDownloadingItem
                .getId(), mDownloadingItem.getType(), ringFileFullPath, ringFileName, this.mUIHandler, this);
        mSetLocalRingDlg.setRingListener(new SetRingDialog.SetRingListener() {
            @Override
            public void onCancelSet() {

            }

            @Override
            public void onSetSuccess(int feature) {
                switch (feature) {
                    case 1:
                        analyseSearchEvt("11", mDownloadingItem,
                                mAdapter.getOpenIndex());
                        break;
                    case 3:
                        analyseSearchEvt("12", mDownloadingItem,
                                mAdapter.getOpenIndex());
                        break;
                    case 4:
                        analyseSearchEvt("13", mDownloadingItem,
                                mAdapter.getOpenIndex());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSetFailed(int type) {
                hintSetLocalRingFaild(type);
            }

        });
        mSetLocalRingDlg.showDialog();
    }

}
