/*
 * Shows ring search results for the SearchKey passed in the fragment arguments, and lets the user
 * preview or set any ring in the list. A Volley request fetches the first page behind a wait
 * dialog. Pulling up fetches more pages, which are merged into mRingResult. A failed search falls
 * back to a cached result, and an empty one shows a failure pad with hot keywords. Typing asks for
 * match words and shows them as suggestions. Picking an item either downloads the file and sets it
 * as a local ring, finishing the activity with a result, or starts the inherited color-ring flow.
 * Whether the list is first filtered to color-ring-capable items depends on mSettingType.
 */
package com.iflytek.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.ads.AdCallback;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.ListHistoryEditText;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.NoticeDialog;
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
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.player.PlayableItem;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.RequestCanceller;
import com.iflytek.ui.viewentity.SelectMusicAdapter;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter2;
import com.iflytek.ui.data.ContactDataCache;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultFragment extends BaseBLIVFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdListener, WebMusicDownloader.DownloadListener,
        SearchLabelAdapter.OnSearchKeyWordsListener, SelectMusicAdapter.OnPlayItemListener,
        RequestManager.RequestQueueCallback {

    /**
     * Created in the constructor and used for both first-page and more-page searches. onDestroy
     * releases and nulls it, so the cancel helpers check for null first.
     */
    private RequestQueue mRequestQueue;
    /**
     * Key read from the arguments. createView finishes the activity when it is null.
     * requestMoreRing reuses it only while the shown result came from the same keyword, singer and
     * song.
     */
    private SearchKey mSearchKey;
    
    private ListHistoryEditText mEditText;
    private ListView mHistorylistView;
    private View mClearBtn;
    private PullToRefreshListView mRefreshView;

    private TextView mSearchBtn;

    /**
     * Last text searched through the button, a hot keyword or a keyword label. formatSearchFialed
     * falls back to it when called with null.
     */
    private String mClickText;

    /**
     * Last match-word response whose keyword still equalled the edit box text. mItemClickListener
     * maps a clicked suggestion position into its mTipWordsList.
     */
    private QuerySearchMatchWordResult mSearchMatchWordResult;

    /**
     * Item last chosen for preview. filterColorring compares ids with it to keep the play index
     * right or to stop playback when the item is filtered out.
     */
    private RingResItem mPlayingItem;
    /**
     * Item last chosen for setting. startDownload, startSetRingtone and the login or binding
     * callbacks all read it.
     */
    private RingResItem mDownLoadItem;
    /**
     * Backing list of the suggestion adapter, created in onAsyncAction. changeDataSet updates the
     * adapter in place only once this exists.
     */
    private List<String> mHistoryWordList;
    /**
     * Result currently shown. startSearch compares against it to skip repeated searches, paging
     * appends to its ring list, and the adapter is built over that same list.
     */
    private SearchRingAndSuitResult mRingResult;

    /**
     * Last non-empty first-page result, handed to initLayout. startSearch clears it so that an
     * empty new search shows the failure pad instead of the previous list.
     */
    private SearchRingAndSuitResult mTempRingResult;

    /* 铃音列表适配器 */
    private RingItemAdapter2 mAdapter;

    /**
     * Keyword of the current search. It is the cache key for saved results, the fallback for retry
     * and re-search, and the keyword sent to analytics.
     */
    private String mKeyWord;

    private ArrayAdapter<String> mHistoryListAdapter;

    /**
     * Item and downloader of the current download. stopDownload stops the downloader and drops it;
     * mMusicItem keeps the file name for onDownloadCompleted.
     */
    private WebMusicItem mMusicItem;
    private WebMusicDownloader mWebDownload;

    //搜索失败显示布局
    private View mSearchFailedLayout;
    private TextView mSearchFailedView;
    private View mRetryBtn;
    private ListView mRetrySearchListView;
    private View mSeekRingBtn;
    
    /**
     * Sent after a successful background-pool request; handleMessage has no action for it.
     */
    public static final int MSGID_LOVE_RING_TOAST = 100002;

    //搜索结果来自点击输入的关键字还是点击联想词
    private int mFromType;//点击输入的关键字1;点击联想词2
    private ContactInfo mContactInfo;//设置联系人铃声时的联系人
    /**
     * Overwritten in createView from the arguments, where a missing key reads as 0. A value of 0
     * filters the list to color-ring-capable items and sends picks to the color-ring flow. Any
     * other value sets a local ring, and startSetRingtone and convertSetType compare the raw
     * numbers.
     */
    private int mSettingType = SETTING_TYPE_RINGRONE;
    
    public static final int REQUEST_CODE_SEARCH_RESULT_FOR_SETTING = 1024;
    public static final String SEARCH_RESULT_KEY_SEARCHKEY = "search_result_key_searchkey";
    public static final String SEARCH_RESULT_KEY_RESULT_FROM = "search_result_key_from";
	public static final String SEARCH_RESULT_KEY_SETTINGTYPE = "search_result_key_settingtype";
	public static final String KEY_SETTING_CONTACTINFO = "key_setting_contactinfo";

	/**
	 * Posted 500 ms after a pull that starts no page request. It ends the refresh animation and
	 * shows the no-more toast.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100001;

	public static final int SETTING_TYPE_COLORRING = 1;
	public static final int SETTING_TYPE_RINGRONE = 2;
	public static final int SETTING_TYPE_NOTIFICATION = 3;
	public static final int SETTING_TYPE_ALARM = 4;

	private static final int ACTIVITYRESULT_QUERY_DETAIL = 101;
	/**
	 * Negative ids that tag the first-page and more-page searches. They pick the branch in both
	 * listeners, in onCancel and in onTimeout, and are passed to cancelAll.
	 */
	private static final int SEARCH_RING_REQUEST_CODE = -1;
	private static final int SEARCH_MORE_RING_REQUEST_CODE = -2;
	
    /**
     * Guards against overlapping page requests. requestMoreRing sets it, and the more-listener and
     * the paging timeout clear it.
     */
    private boolean mIsRequestingMore;

    private HomeAdManager homeAdManager;
    private ViewGroup mAdView;
    private HomeAdManager manager;
    private boolean isShowHomeAD;
    /**
     * Ad load state: -1 none or closed, 2 loaded, 3 failed, as set by the ad callbacks.
     */
    private int loadHomeADStatus = -1;
    private LayoutInflater mInflater;
    /**
     * Handles the first-page response. It always dismisses the wait dialog. An error or a null
     * result goes to onSearchRingResult as an error, which then tries the cache.
     */
    private VolleyRequests.RequestListener mRequestListener = new VolleyRequests.RequestListener() {
        @Override
        public void onVolleyResponse(BaseResult result, int requestCode, boolean isError) {
            switch (requestCode) {
            case SEARCH_RING_REQUEST_CODE:
                dismissWaitDialog();
                if(isError||result==null){
                	onSearchRingResult(null, true);
                }else{
                	onSearchRingResult((SearchRingAndSuitResult) result, false);
                }
                break;
            }
        }
    };
    /**
     * Clears the paging flag before handling the response, so the next pull can request again even
     * when this page failed. On error it passes null, which makes onSearchMoreResult show a
     * network toast.
     */
    private VolleyRequests.RequestListener mRequestMoreListener = new VolleyRequests.RequestListener() {
        @Override
        public void onVolleyResponse(BaseResult result, int requestCode, boolean isError) {
            switch (requestCode) {
            case SEARCH_MORE_RING_REQUEST_CODE:
            	if(isError || result == null){
            		mIsRequestingMore = false;
            		onSearchMoreResult(null);
            	}else{
            		mIsRequestingMore = false;
            		onSearchMoreResult((SearchRingAndSuitResult) result);
            	}
                break;
            }
        }
    };
    private NetRequestHelper mRequestNetHelper;
    /**
     * Runs off the UI thread through CacheForEverHelper. It takes the first four cached hot
     * keywords, or the four defaults when fewer than four are cached, so subList(0, 4) always has
     * enough items. It then messages mHandler, so the hot-key adapter is built in handleMessage.
     */
    private Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            QueryKeywordsResult result = CacheForEverHelper.loadKeywordsResult();
            if (result != null && result.size() >= 4) {
                mDefaultList = result.getList().subList(0, 4);
            } else {
                // 如果对象中没有，则默认为这四个！！
                mDefaultList = initDataList();
            }
            mHandler.sendEmptyMessage(MSGID_INIT_HOTKEY_LAYOUT);
        }
    };
    /**
     * Hot keywords shown on the failure pad. The background runnable writes it, and handleMessage
     * and onItemClick read it.
     */
    private List<String> mDefaultList;
    /**
     * Cached hot keywords, loaded lazily on first use and then reused by isHotKey and
     * getAnalyseOt.
     */
    private QueryKeywordsResult mKeyWordsResult;

    private final int MSGID_INIT_HOTKEY_LAYOUT = 100003;
    private RequestHandle mMoreSuitReqHandler;
	/**
	 * True while the list is being dragged or flung, so the keyboard is hidden only once per
	 * scroll gesture.
	 */
	private boolean mHandleInputMethod;

    public SearchResultFragment() {
        super();
        // The queue is bound to the application context, and each fragment instance gets its own
        // queue.
        this.mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    }

    @Override
    protected boolean isTheSamePlayableItem(PlayableItem lsPlayableItem2, PlayableItem rtPlayableItem2,
            int gPosOfLs, int gPosOfRt) {
        // Only the same object at the position now playing counts as the same item. The left-hand
        // position is not compared.
        if (lsPlayableItem2 == rtPlayableItem2) {
            if (gPosOfRt == mCurPlayIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the arguments bundle is present. getInt yields 0 for missing type and source
        // keys, which selects color-ring mode and source 0.
        Bundle arg = getArguments();
        mSearchKey = (SearchKey) arg.getSerializable(SEARCH_RESULT_KEY_SEARCHKEY);
        
        if (mSearchKey == null) {
            // 没有关键词则关闭页面
            mActivity.finish();
            return null;
        }
        // The formatted name prefills the edit box in initView and becomes the cache key for this
        // search.
        mKeyWord = mSearchKey.mFmtedName;
        
        mSettingType = arg.getInt(SEARCH_RESULT_KEY_SETTINGTYPE);
        mFromType = arg.getInt(SEARCH_RESULT_KEY_RESULT_FROM);
        mContactInfo = (ContactInfo) arg.getSerializable(KEY_SETTING_CONTACTINFO);
        return initView(inflater);
    }

    @Override
    protected void bindCallerSuccess() {
        // The base binding flow continues only when the chosen ring can be set as a color ring on
        // the current operator. Otherwise a notice dialog is shown for cool-ring resources and a
        // failure toast for the rest. Either way the list is then re-filtered.
        if (mDownLoadItem != null && isCurOptCRRing(mDownLoadItem)) {
            super.bindCallerSuccess();
        } else if (mDownLoadItem.isCoolRingRes()) {
            new NoticeDialog(mActivity).show();
        } else {
            toast(getSetCRFailedTip());
        }
        refreshAndCheckUIData();
    }

    @Override
    protected PlayableItem createPlayableItem(Object playItem, String localPlayPath) {
        // Items are always RingResItem here, and a null item yields no playable item.
        if (playItem == null) {
            return null;
        }
        return createPlayableItemByRingItem((RingResItem) playItem, localPlayPath);
    }

    @Override
    protected String formatAudioCacheFileName(Object item) {
        if (null == item) {
            return null;
        }
        return formatPlayCacheFileByRingItem((RingResItem) item);
    }

    @Override
    public CharSequence getTitle() {
        return "搜索结果";
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        
        // 刷新结束的消息
        case MSG_REFRESH_COMPLETE:
            mRefreshView.onRefreshComplete();
            toastNoMore();
            break;
        case MSGID_LOVE_RING_TOAST:
            break;
        case MSGID_INIT_HOTKEY_LAYOUT:
            // Runs on the handler after mLoadRunnable has filled mDefaultList, and fills the
            // failure pad's hot-key list with it.
            SearchLabelAdapter searchLabelAdapter = new SearchLabelAdapter(mActivity, mDefaultList, this);
            mRetrySearchListView.setAdapter(searchLabelAdapter);
            break;
        }
    }

    @Override
    protected void handleOtherCommand(int command) {
        super.handleOtherCommand(command);
    }

    @SuppressLint("InflateParams")
    private View initView(LayoutInflater inflater) {
        // Every view the result handlers touch is looked up and wired before the search at the end
        // starts. onSearchRingResult and initLayout use the retry button, the failure layout and
        // the list.
        mInflater = inflater;
        View view = mInflater.inflate(R.layout.search_result, null);
        mEditText = (ListHistoryEditText) view.findViewById(R.id.search_edit); // 搜索内容编辑框
        mHistorylistView = (ListView) view.findViewById(R.id.history_text_listview);
        mEditText.setAdapterView(mHistorylistView);
        mEditText.setOnItemClickListener(mItemClickListener);
        mEditText.setThreshold(1);
        // 清除搜索内容编辑框按钮
        mClearBtn = view.findViewById(R.id.clear_edit);
        mClearBtn.setOnClickListener(this);
        if (TextUtil.isNotBlank(mKeyWord)) {
            // Clearing and then appending the keyword leaves the cursor after it.
            mEditText.setText("");
            mEditText.append(mKeyWord);
            mClearBtn.setVisibility(View.VISIBLE);
            mEditText.requestFocus();
        } else {
            mClearBtn.setVisibility(View.INVISIBLE);
        }
        // The watcher is added after the prefill, so the initial text does not run it; the search
        // button colour is set explicitly below instead.
        mEditText.addTextChangedListener(new MyTextWatcher());
        mSearchBtn = (TextView) view.findViewById(R.id.search_btn);
        mRefreshView = (PullToRefreshListView) view.findViewById(R.id.search_list_view);
        // Page 0 ad. requestMoreRing loads one ad per later page index.
        loadAD(0);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnScrollListener(this);
        mRefreshView.getRefreshableView().setFastScrollEnabled(false);

        // 搜索失败相关布局
        mSearchFailedLayout = view.findViewById(R.id.search_failed_layout);
        mSearchFailedView = (TextView) view.findViewById(R.id.search_failed);
        mRetryBtn = view.findViewById(R.id.reload_search_result);
        mRetryBtn.setOnClickListener(this);
        mRetrySearchListView = (ListView) view.findViewById(R.id.search_listview);
        mSeekRingBtn = view.findViewById(R.id.seekring);
        mSeekRingBtn.setOnClickListener(this);

        mEditText.setOnEditorActionListener(this);
        mSearchBtn.setOnClickListener(this);
        mSearchBtn.setTextColor(Color.parseColor("#f2438c"));
        // A result already held, as when the view is rebuilt, is shown again without a new
        // request.
        if (mRingResult != null) {
            onSearchRingResult(mRingResult, false);
        } else {
            startSearch(mSearchKey.keyword, mSearchKey.singer, mSearchKey.song);
        }
        return view;
    }

    private boolean isCurOptCRRing(RingResItem ringing) {
        boolean isCs = false;
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (configInfo.hasCaller()) {
            // Operator stays 0 unless the user is logged in. Without caller support the ring never
            // counts as settable.
            int operator = 0;
            if (configInfo != null && configInfo.isLogin()) {
                operator = configInfo.getOperator();
            }
            if (ringing != null && ringing.isCanSetColorRing(operator)) {
                isCs = true;
            }
        }
        return isCs;
    }

    private String getSetCRFailedTip() {
        return getString(R.string.cannot_set_colorring_tip);
    }

    private List<String> initDataList() {
        // Four fallback hot keywords, matching the four taken from the cache.
        ArrayList<String> list = new ArrayList<String>();
        list.add("来电");
        list.add("短信");
        list.add("搞笑");
        list.add("经典");
        return list;
    }

    /**
     * 加载列表广告
     */
    private void loadAD(int index) {
        // Loads the list ad for the given page index using ad config "009". It does nothing until
        // the list view exists.
        if (mRefreshView != null) {
            mRefreshView.loadListAd(index, getClass().getSimpleName(), AdConfigHelper.getAdHelper(mActivity, "009"),
                    AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());
        }
    }

    /**
     * Keeps the clear button and search button colour in step with the text. Any text shows the
     * clear button, but whitespace alone, such as "  ", leaves the button gray. Empty text hides
     * the clear button and greys the search button.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            if (null != s && !s.toString().equalsIgnoreCase("")) {
                mClearBtn.setVisibility(View.VISIBLE);

                if (s.toString().trim().equalsIgnoreCase("")) {
                    mSearchBtn.setTextColor(Color.parseColor("#999999"));
                } else {
                    mSearchBtn.setTextColor(Color.parseColor("#f2438c"));
                }

            } else {
                mSearchBtn.setTextColor(Color.parseColor("#999999"));
                mClearBtn.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    // 文本搜索提示点击
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            // The clicked position indexes both the shown suggestion strings and mTipWordsList, so
            // both lists must keep the same order.
            ListAdapter adapter = (ListAdapter) adapterview.getAdapter();
            if (adapter != null) {
                Object objItem = adapter.getItem(position);
                if (objItem != null && (objItem instanceof String)) {
                    // 找出对应的SearchKey对象
                    if (mSearchMatchWordResult != null && mSearchMatchWordResult.mTipWordsList != null
                            && !mSearchMatchWordResult.mTipWordsList.isEmpty()) {
                        SearchKey searchKey = mSearchMatchWordResult.mTipWordsList.get(position);
                        if (searchKey != null) {
                            hideInputMethod();
                            // Marks the search as coming from a suggestion before it starts, so
                            // wordFrom sends "3" with the request.
                            mFromType = 2;
                            searchKeyWord(searchKey);
                        }
                    }
                }
            }
        }
    };
    private void searchKeyWord(SearchKey msearchKey) {
        // History stores the formatted name, while the request uses the structured keyword, singer
        // and song.
        KeyWordHistory.getInstance().addKeyWord(msearchKey.mFmtedName);
        startSearch(msearchKey.keyword, msearchKey.singer, msearchKey.song);
    }
    @Override
    public void onClick(View view) {
        if (view == mSearchBtn) {
            // 点击搜索
            mFromType = 1;
            onSearchBtnClick();
        } else if (view == mSeekRingBtn) {
        } else if (view == mRetryBtn) {
            // Retry repeats the current keyword with singer and song left blank.
            startSearch(mKeyWord, "", "");
            hideInputMethod();
        } else if (view == mClearBtn) {
            // After clearing, the keyboard is shown so the user can type at once.
            mEditText.setText("");
            InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, 0);
        }
    }

    private void cancelRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(SEARCH_RING_REQUEST_CODE);
        }

    }
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a wait dialog for the first-page search cancels a request; other dialog ids just
        // run the base cancel.
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        int requestCode = loadingDialog.getRequestTypeId();
        switch (requestCode) {
        case SEARCH_RING_REQUEST_CODE:
            // 销毁请求
            cancelRequest();
            break;
        default:
            break;
        }
    }
    @Override
    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        // The search action and IME_NULL, which a hardware enter key produces, both hide the
        // keyboard and act as a search button click. Returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            onClick(mSearchBtn);

            return true;
        }
        return false;
    }

    /**
     * 文本搜索
     */
    private void onSearchBtnClick() {

        CharSequence text = mEditText.getText();
        // Blank text shakes the edit box and starts no search. Otherwise the trimmed text is
        // stored, added to history and searched with blank singer and song.
        if (TextUtil.isBlank(text)) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            mEditText.startAnimation(animation);
        } else {
            mClickText = text.toString().trim();
            // 缓存历史关键词
            KeyWordHistory.getInstance().addKeyWord(mClickText);

            startSearch(mClickText, "", "");
        }
    }

    @SuppressLint("NewApi")
    public void changeDataSet(List<String> keyWordList) {
        // On API 14 and above the existing adapter is refilled in place; with notify-on-change set
        // in onAsyncAction, clear and addAll refresh the list. Older versions get a new adapter
        // over the given list instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mHistoryWordList != null && mHistoryListAdapter != null) {
                mHistoryListAdapter.clear();
                mHistoryListAdapter.addAll(keyWordList);
            }
        } else {
            mEditText.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.textsearchitem, keyWordList));
        }

    }

    /**
     * 开始搜索
     * @param keyWord
     * @param singer
     * @param song
     */
    private void startSearch(String keyWord, String singer, String song) {

        mEditText.dismissHistory();
        // A search with all three parts blank does nothing, though the history drop-down is still
        // dismissed.
        if (TextUtil.isBlank(keyWord) && TextUtil.isBlank(singer) && TextUtil.isBlank(song)) {
            // 关键词为空直接返回
            return;
        }
        // Returns when the list is visible, non-empty and already shows this keyword, singer and
        // song. Every other case falls through to the checks below.
        if (mRingResult == null || !mRingResult.isKeyWord(keyWord, singer, song)
                || mRingResult.mRingList == null || mRingResult.mRingList.size() <= 0
                || mRefreshView.getVisibility() != View.VISIBLE) {
        } else {
            return;
        }

        // With results visible, it also returns when the edit box text matches the shown result's
        // key. For example, with results for "rain" on screen, pressing search on "rain" sends no
        // new request.
        if (mRingResult != null && mRefreshView.getVisibility() == View.VISIBLE
                && mRingResult.mRingList != null && mRingResult.mRingList.size() > 0) {
            // 当前已经显示了列表，判断关键词是否相同
            if (mRingResult.isKeyWord(keyWord, singer, song)) {
                return;
            }
            CharSequence text = mEditText.getText();
            if (text != null) {
                if (mRingResult.isSameKeyStr(text.toString())) {
                    // 输入框上的文字和当前搜索结果一致则返回
                    return;
                }
            } else {
                // 用户输入的关键词为空
                return;
            }
        }
        // Pending page requests are cancelled and the temporary result cleared so a late page
        // cannot mix into the new search. mKeyWord is updated before the request because
        // onSearchRingResult uses it as the cache key.
        cancelMoreRingRequest();
        cancelMoreSuitRequest();
        mTempRingResult = null;
        mKeyWord = keyWord;
        requestRing(mKeyWord, singer, song);
    }

    private void requestRing(String keyWord, String singer, String song) {

        // The hot-key flag and wordFrom read the current mFromType, so callers set it before
        // starting the search. Color-ring mode, mSettingType 0, asks the server to filter.
        SearchRingAndSuitRequest searchRequest = new SearchRingAndSuitRequest(keyWord, singer, song, "1",
                null, isHotKey(keyWord), wordFrom());
        if (mSettingType == 0) {
            searchRequest.setFilterColorRing(true);
        }
           
        searchRequest.setRequestTypeId(SEARCH_RING_REQUEST_CODE);
        mRequestQueue.add(VolleyRequests.createRequest(searchRequest, mRequestListener));
        // The wait dialog carries the request id and a 60 s timeout, which onCancel and onTimeout
        // use to cancel this request.
        showWaitDialog(true, 60000, searchRequest.getRequestTypeId());
    }
    private boolean isHotKey(String strKey) {
        // Blank keys and a missing or empty cache give false. Otherwise the key is compared
        // case-insensitively with each cached hot keyword, so "Rain" matches "rain".
        if (!TextUtil.isBlank(strKey)) {
            if (mKeyWordsResult == null) {
                mKeyWordsResult = CacheForEverHelper.loadKeywordsResult();
            }
            if(mKeyWordsResult!=null&&!mKeyWordsResult.isEmpty()){
                Iterator<String> iterator = mKeyWordsResult.getList().iterator();
                while (iterator.hasNext()) {
                    if (strKey.equalsIgnoreCase(iterator.next())) {
                        return true;
                    }
                }
            }
        } 
        return false;
    }

    private String getAnalyseOt(String keyWord) {
        String ot = null;
        // The code depends on mFromType and, for types 1 to 3, on whether the keyword is a hot
        // one. Type 0 always gives "6201". For example, a typed hot keyword, type 1, gives "6211".
        // A blank keyword or any other type gives null.
        if (!TextUtil.isBlank(keyWord)) {
            if (mKeyWordsResult == null) {
                mKeyWordsResult = CacheForEverHelper.loadKeywordsResult();
            }
            boolean hotKey = isHotKey(keyWord);
            switch (mFromType) {
            case 0:
                ot = "6201";
                break;
            case 1:
                ot = hotKey ? "6211" : "6210";
                break;
            case 2:
                ot = hotKey ? "6221" : "6220";
                break;
            case 3:
                ot = hotKey ? "6231" : "6230";
                break;
            default:
                break;
            }
        }
        return ot;
    }

    /**
     * 过滤掉不能设彩铃的铃音，需要动态判断
     * 
     * @param searchRingResult
     */
    private void filterColorring(SearchRingAndSuitResult searchRingResult) {
        // Runs only in color-ring mode, mSettingType 0, and only when the config has caller
        // support. The operator stays 0 unless the user is logged in.
        if(mSettingType != 0){
            return;
        }
        if (searchRingResult != null && searchRingResult.mRingList != null
                && !searchRingResult.mRingList.isEmpty()) {
            ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
            if (info.hasCaller()) {
                int curOperator = 0;
                if (info != null && info.isLogin()) {
                    curOperator = info.getOperator();
                }
                // Kept items are collected into a new list, and the result's own list is then
                // cleared and refilled. Refilling in place keeps the list object the adapter
                // already holds.
                List<RingResItem> list = new ArrayList<RingResItem>();
                boolean isPlayRemoved = false;
                for (RingResItem item : searchRingResult.mRingList) {
                    if (item != null && item.isCanSetColorRingWithVip(curOperator)) {
                        list.add(item);
                        // The playing item's index moves to its place among kept items. For
                        // example, if A, B, C is playing C and B is dropped, the play index
                        // becomes 1.
                        if (mPlayingItem != null && mPlayingItem.getId().equalsIgnoreCase(item.getId())) {
                            mCurPlayIndex = list.size() - 1;
                            mAdapter.setPlayIndex(mCurPlayIndex);
                        }
                        continue;
                    } else if (item != null && mPlayingItem != null
                            && mPlayingItem.getId().equalsIgnoreCase(item.getId())) {
                        isPlayRemoved = true;
                    }
                }
                    // Playback stops when the playing item was filtered out, since its row no
                    // longer exists.
                    if (isPlayRemoved) {
                    stopPlay();
                }
                searchRingResult.mRingList.clear();
                searchRingResult.mRingList.addAll(list);
            }
        }
    }

    public void stopPlay() {
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        // Pending match-word requests are cancelled and the queue released before the base
        // teardown. The later cancel calls then find a null queue and only end the refresh
        // animation.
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
    }

    private void onSearchRingResult(SearchRingAndSuitResult ringResult, boolean isError) {
        // A successful non-empty result is cached under mKeyWord and refreshes the page-0 ad. A
        // failed or null result is replaced by the cached one when present. A successful empty
        // result does not consult the cache.
        if (ringResult != null && ringResult.requestSuccess()) {
            if (ringResult.ringSize() > 0) {
                CacheForEverHelper.saveSearchResult(mKeyWord, ringResult);
                loadAD(0);
            }
        } else {
            // 请求失败时使用缓存的搜索结果
            SearchRingAndSuitResult cachedResult = CacheForEverHelper.getSearchResult(mKeyWord);
            if (cachedResult != null) {
                ringResult = cachedResult;
            }
        }
        // Only non-empty results are filtered and stored. Otherwise mTempRingResult keeps whatever
        // it had, which after startSearch is null.
        if (ringResult != null && ringResult.ringSize() > 0) {
            filterColorring(ringResult);
            mRingResult = ringResult;
            mTempRingResult = ringResult;
        }
        initLayout(mTempRingResult, isError);
    }

    /**
     * 初始化搜索结果显示布局
     * @param result
     * @param isError
     */
    private void initLayout(SearchRingAndSuitResult result, boolean isError) {
        // A non-empty result shows the list; pull-up paging is enabled only while hasMore reports
        // further items. With no result, an error shows just the retry button, and a plain empty
        // result shows the failure pad with its message.
        if (result != null && result.ringSize() > 0) {
            mRetryBtn.setVisibility(View.GONE);
            mRingResult = result;
            // 有结果，列表展示模式
            switchToListViewOrSearchFailedPad(true, mKeyWord);
            setRingListAdapter();
            if (mRingResult != null && mRingResult.hasMore(mRingResult.getRingListSize())) {
                mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 能上拉加载更多
            } else {
                mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);// 禁止加载更多
            }
            // 没有结果
        } else if (isError) {
            mSearchFailedLayout.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.VISIBLE);
        } else {
            mRetryBtn.setVisibility(View.GONE);
            switchToListViewOrSearchFailedPad(false, mKeyWord);
        }
    }
    private void setRingListAdapter() {
        if (mRingResult == null) {
            // An empty result stands in when none is held, so the adapter always gets a list.
            // Playback stops first because the new adapter's rows may not match the old play
            // index.
            mRingResult = new SearchRingAndSuitResult();
        }
        stopPlay();
        // The adapter wraps mRingResult.mRingList itself, so filtering and paging change what it
        // shows once it is notified.
        mAdapter = new RingItemAdapter2(mActivity, mRingResult.mRingList, this, 5, 0,
                mRefreshView.getRefreshableView());
        mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
        mRefreshView.setAdapter(mAdapter);
    }

    @Override
    public void onClickItem(int gPosOfLs, int sectionIndex) {
        // 试听，单曲
        onPlayItem(gPosOfLs, sectionIndex);
    }

    @Override
    public void onClickDownloadCtl(int gPosOfLs, int sectionIndex) {
        // State 1 means downloading, so a click stops the download and marks it paused (2). Any
        // other state starts a download and marks it 1. onProgress ignores updates while the state
        // is 2.
        if (mAdapter != null) {
            if (mAdapter.getDownloadState() == 1) {
                // 当前状态是正在下载，点击要暂停
                stopDownload();
                mAdapter.setDownloadState(2);
            } else {
                // 当前状态不是正在下载，点击要开始下载
                startDownload();
                mAdapter.setDownloadState(1);
            }
        }

    }

    @Override
    public void onClickKeyWord(String key) {

        // Callback from the keyword labels. It puts the word in the edit box with the cursor at
        // the end and searches it; mFromType is left as it was.
        mClickText = key;
        mEditText.setText(mClickText);
        mEditText.setSelection(mClickText.length());
        startSearch(mClickText, "", "");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> arg0) {
        // When a page request is started or already running, its response or timeout ends the
        // refresh. Otherwise the refresh ends after 500 ms with a no-more toast.
        if (requestMoreRing()) {
            // ignor
        } else if (!mIsRequestingMore) {
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_COMPLETE, 500);
        }
    }

    private boolean requestMoreRing() {
        if (mIsRequestingMore) {
            return true;
        }
        // Returns true when a request is already running or was just sent. It returns false when
        // there are no more items, no usable key or no adapter, and clears the flag again when no
        // request could be built.
        if ((mSearchKey != null || !TextUtil.isBlank(mKeyWord)) && mAdapter != null && mRingResult != null
                && mRingResult.hasMore(mRingResult.getRingListSize())) {
            mIsRequestingMore = true;
            SearchRingAndSuitRequest request = null;
            if (mSearchKey != null
                    && TextUtil.equalsIgnoreEmpty(mSearchKey.keyword, mRingResult.mKeyWord)
                    && TextUtil.equalsIgnoreEmpty(mSearchKey.singer, mRingResult.mSinger)
                    && TextUtil.equalsIgnoreEmpty(mSearchKey.song, mRingResult.mSong)) {
                // The search key is used only when the shown result was produced by that same
                // keyword, singer and song. Otherwise the current keyword is used.
                request = new SearchRingAndSuitRequest(mSearchKey.keyword, mSearchKey.singer,
                        mSearchKey.song, mRingResult.mSearchType, mRingResult.mSearchSid, false,
                        wordFrom());
            } else if (TextUtil.isNotBlank(mKeyWord)) {

                request = new SearchRingAndSuitRequest(mKeyWord, "", "", mRingResult.mSearchType,
                        mRingResult.mSearchSid, isHotKey(mKeyWord), wordFrom());
            }
            if (request == null) {
                mIsRequestingMore = false;
                return false;
            }

            if (mSettingType == 0) {
                request.setFilterColorRing(true);
            }
            // The next page continues the same server search: same page id, search type and
            // session id, with page index plus one. For example, page 1 leads to a request for
            // page 2, and the ad for index 2 loads.
            request.setPageId(mRingResult.getPageId());
            request.setPageIndex(mRingResult.getPageIndex() + 1);
            request.setRequestTypeId(SEARCH_MORE_RING_REQUEST_CODE);
            //超时处理
            startTimer(SEARCH_MORE_RING_REQUEST_CODE, 60000);
            
            mRequestQueue.add(VolleyRequests.createRequest(request, mRequestMoreListener));
            loadAD(mRingResult.getPageIndex()+1);
            return true;
        }
        return false;
    }
    private void onSearchMoreResult(SearchRingAndSuitResult ringResult) {
        // The pull animation ends whatever the outcome. A null result means a network failure and
        // only toasts.
        mRefreshView.onRefreshComplete();
        if (ringResult == null) {
            toast(R.string.network_exception_retry_later, "SearchResultViewEntity::1");
        } else {
            if (ringResult.requestSuccess()) {
                // 过滤不能设彩铃的铃音
                filterColorring(ringResult);
                mRingResult.merge(ringResult);
                mRingResult.addRingList(ringResult.mRingList);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mRingResult != null && mRingResult.hasMore(mRingResult.getRingListSize())) {
                    mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 能上拉加载更多
                } else {
                    mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);// 禁止加载更多
                }
            }else{
                if("1201".equals(ringResult.getReturnCode())){
                    //没有更多视为更多请求结束
                    mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        }
    }
    /**
     * Cancels page requests and ends the refresh animation so the pull-up footer does not stay
     * visible.
     */
    private void cancelMoreRingRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(SEARCH_MORE_RING_REQUEST_CODE);
        }

        if (mRefreshView != null) {
            mRefreshView.onRefreshComplete();
        }
    }

    private void cancelMoreSuitRequest() {

        // The handle is cancelled and dropped so a second call does nothing.
        if (mMoreSuitReqHandler != null) {
            mMoreSuitReqHandler.cancel();
            mMoreSuitReqHandler = null;
        }

    }
    /**
     * Logs event "28" for the base class's current color-ring item at the adapter's download
     * index.
     */
    @Override
    public void onOpenDiyRingClickCancel(int index) {
        //埋点统计 放弃
        analyseSearchEvt("28",mSetColoRingInfo,mAdapter.getDownloadIndex());
    }

    /**
     * 下载完成
     */
    @Override
    public void onDownloadCompleted() {
        // The downloader runs on its own thread, so the completion work is posted to the UI
        // thread. The file path is the ring directory plus the item's file name, and the ring is
        // set only when that file exists.
        if (mAdapter != null && mMusicItem != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setDownloadState(0);
                    String fileName = mMusicItem.getFileName();
                    LogUtil.log("jdoe", "铃音文件路径：" + fileName);
                    String filePath = PathManager.getInstance().getRingDir() + fileName;
                    File ringFile = new File(filePath);
                    if (ringFile.exists()) {
                        startSetRingtone(ringFile, fileName, filePath);
                    }
                }
            });
        }

    }

    @Override
    protected void onDownloadRingring(final String url) {
        // The URL is only checked for blankness here, and a download needs an available SD card.
        // startDownload takes its own URL from mDownLoadItem.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url != null && !"".equals(url.trim())) {
                    if (StorageUtils.isSdCardAvailable(mActivity)) {
                        startDownload();
                    }
                } else {
                    toast("设置失败，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onDownloadStarted(WebMusicItem musicItem) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new download starts from zero progress in the downloading state.
                if (mAdapter != null) {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(1);
                }
            }
        });
    }

    @Override
    public void onError(final boolean isConnectionError) {
        // Any download error resets progress, state and the downloading row, then a toast shows
        // which kind of error occurred.
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(0);
                    mAdapter.setDownLoadingIndex(-1);
                    LogUtil.log("XXXXX", "onError设置为DOWNLOAD_SELECT");
                    if (isConnectionError) {
                        toast(R.string.system_busy, "SearchResultViewEntity::4");
                    } else {
                        toast(R.string.network_disable_please_check_it, "SearchResultViewEntity::7");
                    }
                }
            });
        }
    }

    @Override
    public void onProgressMax() {

    }

    @Override
    public void onProgress(final WebMusicItem musicItem) {
        // Sizes are read on the downloader thread and handed to the UI thread. A paused download
        // (state 2) shows no further progress.
        if (musicItem != null && mActivity != null && mAdapter != null) {
            // 下载进度值
            final int curSize = musicItem.getCurrentDownloadingSize();
            final int total = musicItem.getFileLength();
            LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null && mAdapter.getDownloadState() != 2) {
                        mAdapter.updateDownloadProgress(curSize, total);
                    }
                }
            });
        }
    }

    @Override
    protected void onAsyncAction() {
        super.onAsyncAction();
        // Does nothing without a SearchKey, which createView has already used to finish the
        // activity.
        if (mSearchKey == null) {
            return;
        }
        ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
        if (info != null) {
            String searchHint = info.getSearchHint();
            if (!TextUtil.isBlank(searchHint)) {
                mEditText.setHint(searchHint);
            }
        }
        // The hot keywords load in the background while the suggestion adapter is set up here.
        CacheForEverHelper.runInBackground(mLoadRunnable);
        mHistoryWordList = new ArrayList<String>();
        mHistoryListAdapter = new ArrayAdapter<String>(mActivity, R.layout.textsearchitem, mHistoryWordList);
        mEditText.setAdapter(mHistoryListAdapter);
        // Notify-on-change lets changeDataSet's clear and addAll refresh the drop-down at once.
        mHistoryListAdapter.setNotifyOnChange(true);
        mEditText.setOnTextChangedListener(mTextChangeListener);
    }

    @Override
    public void notifySetColorRingAdapter() {
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private ListHistoryEditText.TextChangeListener mTextChangeListener = new ListHistoryEditText.TextChangeListener() {

        public void beforeEditTextChange(String editText) {
        }

        @Override
        public void afterEditTextChange(String editText) {
            // Each non-blank edit asks for match words for the trimmed text. The helper is created
            // on first use and cancelled in onDestroy.
            if (!TextUtil.isBlank(editText)) {
                if (mRequestNetHelper == null) {
                    mRequestNetHelper = new NetRequestHelper();
                }
                mRequestNetHelper.requestMatchWords(editText.trim(), mNetWorkListener);
            }
        }

    };

    private NetRequestHelper.NetWorkListener mNetWorkListener = new NetRequestHelper.NetWorkListener() {

        @Override
        public void onNetWorkComplte(QuerySearchMatchWordResult list) {
            // 搜索提示结果
            if (!mEditText.canShowHistory()) {
                mEditText.dismissHistory();
            } else {
                if (mEditText.getAdapter() != null && mEditText.getText() != null
                        && list.mKeyWord.equals(mEditText.getText().toString().trim())) {
                    mSearchMatchWordResult = list;
                    changeDataSet(mSearchMatchWordResult.mKeyWordList);
                    mEditText.showHistory(mEditText.getText().toString().trim(),0);
                }
            }
        }

        @Override
        public void onNetWorkError(String errorCode, String msg) {
            // On error the drop-down is still shown for the current text when allowed.
            if (mEditText.canShowHistory()) {
                mEditText.showHistory(mEditText.getText(),0);
            }

        }
    };

    // 设置铃音成功
    private void onSetOK(String filePath, String fileName) {
        // The caller gets the set ring's path and name as result extras before the activity
        // finishes.
        Intent intent = new Intent();
        intent.putExtra("setting_ring_path", filePath);
        intent.putExtra("setting_ring_name", fileName);
        mActivity.setResult(Activity.RESULT_OK, intent);

        mActivity.finish();
    }

    /**
     * 点击下载按钮之后开始铃音文件下载
     */
    private void startDownload() {
        String url = null;
        if (mDownLoadItem != null) {
            url = getDownloadUrl(mDownLoadItem);
        }
        // A blank URL starts nothing. The download runs on a new thread with this fragment as
        // listener, so every download callback arrives off the UI thread.
        if (!TextUtil.isBlank(url)) {
            String downName = "";
            if (mDownLoadItem != null) {
                downName = getRingTitle(mDownLoadItem, url);
            }

            mMusicItem = new WebMusicItem();
            mMusicItem.setFileDownloadUrl(url);
            mMusicItem.setFileName(downName);
            mWebDownload = new WebMusicDownloader(mMusicItem, mActivity,
                    PathManager.getInstance().getRingDir(), true);
    
            mWebDownload.setDownloadListener(this);
            new Thread(mWebDownload).start();

        }
    }

    /**
     * 暂停/停止下载
     */
    private void stopDownload() {
        // The downloader is dropped so a later start creates a fresh one.
        if (mWebDownload != null) {
            mWebDownload.stop();
            mWebDownload = null;
        }
    }

    /**
     * 设置铃音
     * @param file
     * @param title
     * @param filePath
     */
    private void startSetRingtone(File file, String title, String filePath) {
        // res starts at 2, so any setting type without a branch ends in the failure path, where a
        // tip id of -1 shows nothing.
        int res = 2;
        int expectedTipResId = -1;
        int errorTipResId = -1;
        String convertName = title;
        // The extension is stripped for the display name: "rain.mp3" becomes "rain". A name like
        // ".mp3", whose only dot is at index 0, stays as it is.
        int lastIndex = title.lastIndexOf('.');
        if(lastIndex>0){
            convertName = title.substring(0,lastIndex);
        }

        if (mSettingType == 2) {
            res = RingSetter.setAlarmRing(mActivity, file.getAbsolutePath(), convertName,
                    AudioFileUtils.getDuration(file.getAbsolutePath()), false);
            expectedTipResId = R.string.set_alarm_success;
            errorTipResId = R.string.set_alarm_failed;
            if (1 == res && mDownLoadItem != null) {
                analyseSearchEvt("12",mDownLoadItem,mAdapter.getDownloadIndex());
            }
        } else if (mSettingType == 3) {

            res = RingSetter.setSmsRing(mActivity, file.getAbsolutePath(), convertName,
                    AudioFileUtils.getDuration(file.getAbsolutePath()), false);
            expectedTipResId = R.string.set_sms_success;
            errorTipResId = R.string.set_sms_failed;

            if (1 == res && mDownLoadItem != null) {
                analyseSearchEvt("13",mDownLoadItem,mAdapter.getDownloadIndex());
            }
        } else if (mSettingType == 1) {
            // With a contact id the ring is set for that contact and the cached contact list
            // updated. Without one it becomes the phone ring, and the contact cache is cleared.
            if (mContactInfo != null && mContactInfo.getId() != null) {
                res = RingSetter.setRingForContact(mActivity, file.getAbsolutePath(), convertName,
                        AudioFileUtils.getDuration(file.getAbsolutePath()), mContactInfo.getId(), false);
                if (1 == res) {
                    updateContactList(file.getAbsolutePath(), convertName);
                    if (mDownLoadItem != null) {
                        analyseSearchEvt("14",mDownLoadItem,mAdapter.getDownloadIndex());
                    }
                }
            } else {
                res = RingSetter.setPhoneRing(mActivity, file.getAbsolutePath(), convertName,
                        AudioFileUtils.getDuration(file.getAbsolutePath()), false);
                if (1 == res) {
                    ContactDataCache.getInstance().clear();
                    if (mDownLoadItem != null) {
                        analyseSearchEvt("11",mDownLoadItem,mAdapter.getDownloadIndex());
                    }
                }
            }

            // A contact with a name ends the flow here. Success finishes the activity without the
            // success toast, and failure toasts.
            if (mContactInfo != null && !TextUtil.isBlank(mContactInfo.mName)) {
                if (1 == res) {
                    onSetOK(file.getAbsolutePath(), convertName);
                } else {
                    toast(R.string.set_ringring_failed);
                    LogUtil.log("toast", "SelectRingViewEntity::11");
                }
                return;
            } else {
                expectedTipResId = R.string.set_special_ringring_success;
                errorTipResId = R.string.set_ringring_failed;
            }

        }

        if (1 == res) {
            if (-1 != expectedTipResId) {
                // The success toast uses the application context so it still shows after the
                // activity finishes.
                Toast.makeText(MyApplication.getInstance(), expectedTipResId,
                        Toast.LENGTH_LONG).show();
            }

            onSetOK(file.getAbsolutePath(), convertName);
        } else {
            if (-1 != errorTipResId) {
                toast(errorTipResId, "SelectRingViewEntity::11");
            }
        }

    }
    private void updateContactList(String path, String name) {
        if (mContactInfo != null && mContactInfo.getId() != null) {
            // Every cached contact whose id matches gets the new ring name and path, and the list
            // is stored back into the cache.
            ArrayList<ContactInfo> list = (ArrayList<ContactInfo>) ContactDataCache.getInstance().getContactList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ContactInfo contactInfo = list.get(i);
                    if (contactInfo.getId() != null
                            && contactInfo.getId().equalsIgnoreCase(mContactInfo.getId())) {
                        contactInfo.mRingName = name;
                        contactInfo.mRingPath = path;
                    }
                }
                ContactDataCache.getInstance().setContactList(list);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back on the failure pad, while an earlier result and adapter still exist, returns to
            // that list instead of leaving. Otherwise playback stops and the activity finishes.
            // Back is always consumed.
            if (mSearchFailedLayout.getVisibility() == View.VISIBLE && mRingResult != null && mAdapter != null) {
                switchToListViewOrSearchFailedPad(true, null);
            } else {

                // 停止播放
                stopPlayer();
                mActivity.finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Logs event "29" for the current color-ring item.
     */
    @Override
    public void onOpenDiyRingClickOK(int index) {
        //埋点统计 确定
        analyseSearchEvt("29",mSetColoRingInfo,mAdapter.getDownloadIndex());
    }
    /**
     * Logs event "27" for the current color-ring item.
     */
    @Override
    public void onOpenDiyRingEnter(int index) {
        //点进电文展现
        analyseSearchEvt("27",mSetColoRingInfo,mAdapter.getDownloadIndex());
    }
    @Override
    public void onOrderRingtoneSuccess(BaseResult response,int ringType) {
        super.onOrderRingtoneSuccess(response,ringType);
        // Normal ring orders log "102"; every other type logs "108".
        if(ringType==com.iflytek.ui.bussness.RingSetter.TYPE_NORMAL){
            //埋点统计
            analyseRingEvent(mSetColoRingInfo,"102");
        }else{
            //埋点统计
            analyseRingEvent(mSetColoRingInfo,"108");
        }
    }

    /**
     * 铃音埋点统计
     */
    private void analyseRingEvent(RingResItem ring,String eventId){
        // The source code comes from getAnalyseOt for the current keyword, and the ring must not
        // be null.
        AnalyticsHelper.getInstance().logRingEvent(
                getAnalyseOt(mKeyWord),
                "1",
                "0",
                mKeyWord,
                ring.getId(),
                ring.getTitle(),
                eventId
                );
    }
    /**
     * 搜索埋点统计
     */
    private void analyseSearchEvt(String eventId,RingResItem ring, int downloadIndex) {
        // A new result object carries the session id, keyword and total, with search type "5", so
        // the shown result is never altered for logging. The source is mFromType plus one, so a
        // suggestion search (2) logs "3".
        String isTopic = isHotKey(mKeyWord) ? "1":"0";
        String fromType = String.valueOf(mFromType + 1);
        SearchRingAndSuitResult analyseRingResult = new SearchRingAndSuitResult();
        analyseRingResult.mSearchSid = mRingResult.mSearchSid;
        analyseRingResult.mKeyWord = mRingResult.mKeyWord;
        analyseRingResult.mSearchType = "5";
        analyseRingResult.setTotal(mRingResult.getTotal());
        ActionLogger.getInstance().logSearchEvent(
                analyseRingResult, fromType, isTopic, 
                ring, String.valueOf(downloadIndex),
                eventId);
    }
    private String wordFrom(){
        String wordFrom = null;
        // Types 0 to 3 map to "1" to "4"; any other value gives null.
        switch (mFromType) {
        case 0:
            wordFrom = "1";
            break;
        case 1:
            // 文本检索
            wordFrom = "2";
            break;
        case 2:
            // 联想词检索
            wordFrom = "3";
            break;
        case 3:
            wordFrom = "4";
            break;
        default:
            break;
        }
        return wordFrom;
    }

    /**
     * The parameter hides the field of the same name. Passing null lets formatSearchFialed fall
     * back to the field.
     */
    private void switchToListViewOrSearchFailedPad(boolean listView, String mClickText) {

        if (listView) {
            // 列表形态显示
            mSearchFailedLayout.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        } else {
            // 搜索失败块时显示
            mSearchFailedLayout.setVisibility(View.VISIBLE);
            mSearchFailedView.setText(formatSearchFialed(mClickText));
            mRefreshView.setVisibility(View.GONE);
        }
    }

    private CharSequence formatSearchFialed(String str) {
        if (str == null) {
            str = mClickText;
        }

        if (str == null) {
            str = " ";
        }

        // Keywords longer than ten characters are cut to ten plus "...".
        if (str.length() > 10) {
            str = str.substring(0, 10) + "...";
        }

        // The highlight starts at the opening quote and spans the keyword plus both quotes. For
        // "rain", the span is 2 to 8 in "搜索“rain”，0条结果". The whole text is first set gray, and the
        // highlight is applied over that.
        int start = 2;
        int end = start + str.length() + 2;

        str = String.format("搜索“%s”，0条结果", str);

        SpannableString search = new SpannableString(str);
        search.setSpan(new ForegroundColorSpan(Color.parseColor("#5a5a5a")), 0, str.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        search.setSpan(new ForegroundColorSpan(Color.parseColor("#f562b0")), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return search;
    }

    private void loadHomeAd() {
    }

    private void closeHomeAD() {

        // Closes the "004" ad and resets the same state that onADClose resets.
        if (homeAdManager != null) {
            homeAdManager.closeAd("004", "004");
        }

        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;

    }
    @Override
    public void onADClose() {
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }
    @Override
    public void onADLoadFailed(int arg0, String arg1) {
        loadHomeADStatus = 3;
    }
    @Override
    public void onADLoadSuccess(View view) {
        mAdView.setVisibility(View.VISIBLE);
        isShowHomeAD = true;
        loadHomeADStatus = 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A toast appears only for REQUEST_CODE_SET_SPECIAL with result code 1, which also
        // satisfies the not-OK check.
        if (resultCode != Activity.RESULT_OK && requestCode == REQUEST_CODE_SET_SPECIAL && resultCode == 1) {
            toast("对不起，由于某种原因设置联系人来电失败了");
        }
    }

    @Override
    public void onPlayItem(int position, int sectionIndex) {
        if (mRingResult != null && mRingResult.mRingList != null && !mRingResult.mRingList.isEmpty()) {
            // The position indexes the shown ring list. A return of 1 from playOrStop highlights
            // the row and logs event "3"; any other return leaves the row as it is.
            mPlayingItem = mRingResult.mRingList.get(position);
            if (mPlayingItem != null) {
                int playState = playOrStop(mPlayingItem, 5,position);
                if (1 == playState) {
                    mAdapter.setPlayIndex(position);
                    //播放之后的埋点
                    analyseSearchEvt("3",mPlayingItem,position);
                }
            }
        }
    }
    @Override
    public void onSetItem(int position, int sectionIndex) {
        if (mRingResult != null && mRingResult.mRingList != null && !mRingResult.mRingList.isEmpty()) {
            // The row is marked before either branch starts, so download callbacks know which row
            // to update.
            mAdapter.setDownLoadingIndex(position);
            mDownLoadItem = mRingResult.mRingList.get(position);
            if (mDownLoadItem != null) {
                // Local-ring modes pass the converted type string to setLocalRing. Color-ring mode
                // starts the color-ring flow and logs "5" for cool-ring resources and "8" for the
                // rest.
                if (mSettingType != 0) {
                    setLocalRing(convertSetType(mSettingType), mDownLoadItem);
                } else {
                    setColorRing(mDownLoadItem, mDownLoadItem.isUnCheck());
                    //埋点统计
                    if(mDownLoadItem.isCoolRingRes()){
                        analyseSearchEvt("5",mDownLoadItem,position);
                    }else{
                        analyseSearchEvt("8",mDownLoadItem,position);
                    }
                }

            }
        }
    }
    @Override
    public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult response, int index) {
        //埋点统计
        analyseRingEvent(mSetColoRingInfo,"109");
    }
    private String convertSetType(int settingType) {

        String convertType = null;
        // Types 1, 2 and 3 become "0", "1" and "2"; type 4 and any other value give null.
        switch (settingType) {
        case SETTING_TYPE_COLORRING:
            convertType = "0";
            break;
        case SETTING_TYPE_RINGRONE:
            convertType = "1";
            break;
        case SETTING_TYPE_NOTIFICATION:
            convertType = "2";
            break;
        default:
            convertType = null;
            break;
        }

        return convertType;
    }

    /**
     * 电文点击取消
     */
    @Override
    public void onCancelSet(String cloudColorring) {
        // Value "1" logs event "6" and "2" logs "9"; any other value logs nothing.
        if("1".equals(cloudColorring)){
            //埋点统计
            analyseSearchEvt("6",mSetColoRingInfo,mAdapter.getDownloadIndex());
        }else if("2".equals(cloudColorring)){
            //埋点统计
            analyseSearchEvt("9",mSetColoRingInfo,mAdapter.getDownloadIndex());
        }
    
    }
    @Override
    public void onSetColorring(String cloudColorring) {
        // Value "1" logs event "7" and "2" logs "10"; any other value logs nothing.
        if("1".equals(cloudColorring)){
            //埋点统计
            analyseSearchEvt("7",mSetColoRingInfo,mAdapter.getDownloadIndex());
        }else if("2".equals(cloudColorring)){
            //埋点统计
            analyseSearchEvt("10",mSetColoRingInfo,mAdapter.getDownloadIndex());
        } 
    }

    // 登录完成，回调
    @Override
    protected void onPhoneLoginSuccess() {
        // After login the color-ring flow continues only for rings settable on the now-known
        // operator, as in bindCallerSuccess, and the list is then re-filtered.
        if (mDownLoadItem != null && isCurOptCRRing(mDownLoadItem)) {
            super.onPhoneLoginSuccess();
        } else if (mDownLoadItem.isCoolRingRes()) {
            new NoticeDialog(mActivity).show();
        } else {
            toast(getSetCRFailedTip());
        }
        refreshAndCheckUIData();

    }
    /**
     *    刷新UI重新过滤铃音结果
     */
    private void refreshAndCheckUIData(){
        //刷新状态
        if(mRingResult!=null&&mAdapter!=null){
            // Login or binding can change the operator, so the shown list is filtered again.
            filterColorring(mRingResult);
            mAdapter.notifyDataSetChanged();
        }
        // When nothing is left to show, the edit box text is searched again, or mKeyWord when the
        // box is blank. The empty result lets startSearch pass its repeat checks.
        if(mRingResult==null||mRingResult.mRingList==null||mRingResult.mRingList.isEmpty()){
            String text = mEditText.getText().toString();
            if (TextUtil.isNotBlank(text)) {
                startSearch(text, "", "");
            }else{
                if (TextUtil.isNotBlank(mKeyWord)) {
                    startSearch(mKeyWord, "", "");
                }
            }
        }
        
    }

    @Override
    protected void onPlayerError(String error) {
        super.onPlayerError(error);
        if (mAdapter != null) {
            // Clears the play highlight.
            mAdapter.setPlayIndex(-1);
        }
    }

    // 试听铃音成功
    @Override
    protected void onPlayerStarted(int position) {
        super.onPlayerStarted(position);
        // A position of 2 also loads the "007" ad and notifies ConfigHelper. The list refresh is
        // posted to the handler in every case.
        if (2 == position) {
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
            }
            ConfigHelper.notifyPlayStarted();
        }
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mAdapter != null) {
                    // 更新UI界面
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (mAdapter != null) {
            // Clears the highlight and redraws.
            mAdapter.setPlayIndex(-1);
            mAdapter.notifyDataSetChanged();
        }
    }

    // 请求超时
    @Override
    public void onTimeout(LoadingDialog loadingDialog, int requestTypeId) {
        super.onTimeout(loadingDialog, requestTypeId);
        // The wait dialog is dismissed and the timed-out request cancelled by its id. A page
        // timeout also clears the paging flag so the next pull can retry. A timeout toast follows
        // in every case.
        dismissWaitDialog();
        switch (requestTypeId) {
            case SEARCH_RING_REQUEST_CODE:
                // 销毁请求
                cancelRequest();
                break;
            case SEARCH_MORE_RING_REQUEST_CODE:
            	mIsRequestingMore = false;
        	   cancelMoreRingRequest();
        	   break;
        }
        toast(R.string.network_timeout, "SearchResultViewEntity::3");
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        
    }

    // 滑动时隐藏键盘
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Touch scroll and fling hide the keyboard only at the start of a gesture; any other state
        // re-arms it.
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            if (!mHandleInputMethod) {
                //滑动的时候隐藏自动跌出的键盘
                hideInputMethod();
            }
            mHandleInputMethod = true;
            break;
        default:
            mHandleInputMethod = false;
            break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSdcardInvalid() {
        // Resets the download UI like onError, on the UI thread, then asks the user to check the
        // SD card.
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(0);
                    mAdapter.setDownLoadingIndex(-1);
                    LogUtil.log("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
                    toast(R.string.please_check_sd, "SearchResultViewEntity::6");
                }
            });
        }

    }

    @Override
    public void onSdcardSpaceError() {
        // Resets the download UI on the UI thread, then reports that the SD card has no space.
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(0);
                    mAdapter.setDownLoadingIndex(-1);
                    LogUtil.log("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
                    toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
                }
            });

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the failure pad's hot-key list searches that word; positions outside
        // mDefaultList are ignored.
        if (mDefaultList != null && position >= 0 && position < mDefaultList.size()) {
            mClickText = mDefaultList.get(position);
            startSearch(mClickText, "", "");
        }
    }

    /**
     * 在worker线程执行的完整请求结束回调
     */
    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult response, int statusLine, String errMsg,
            Object reqParam) {
        // Every status goes to the default branch. A non-failed response schedules the message
        // after 1 s, and anything else goes to the error handler with error code -1.
        switch (statusLine) {
        default:
            if (response != null && !response.requestFailed()) {
                mHandler.sendEmptyMessageDelayed(MSGID_LOVE_RING_TOAST, 1000);
            } else {
                onBackgroundPoolRequestError(-1, statusLine, errMsg, reqParam);
            }
        }
    }

    /**
     * 在worker线程执行的发生错误时的回调
     */
    @Override
    public void onBackgroundPoolRequestError(int errResCode, int statusLine, final String errMsg,
            final Object reqParam) {

        // Only status 133 is handled. It is posted to the handler so the like rollback and toast
        // run on the UI thread.
        switch (statusLine) {
        default:
            break;
        case 133:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSetOrCancelLikeFailed(errMsg, reqParam);
                }
            });
            break;
        }
    }

    /**
     * 设置喜好失败
     * @param errMsg
     * @param reqParam
     */
    private void onSetOrCancelLikeFailed(String errMsg, Object reqParam) {
        // Undoes a like toggle that the server rejected. A liked item loses one count and becomes
        // unliked, for example liked at 10 becomes unliked at 9, and the reverse for an unliked
        // item. The list is then refreshed and the server message shown.
        RingResItem searchRingRes = (RingResItem) reqParam;

        if (searchRingRes != null) {
            if (searchRingRes.isLike()) {
                searchRingRes.addLikeCount(-1);
            } else {
                searchRingRes.addLikeCount(1);
            }
            searchRingRes.setLike(!searchRingRes.isLike());
            mAdapter.notifyDataSetChanged();
            toast(errMsg);
        }
    }

}
