/*
 * Shows a search screen of keyword labels, a text box with live suggestions and optional ad space.
 * It hands each search off to one of two result screens. onCreate reads the launch arguments, and
 * createView wires the views. onAsyncAction then fills the labels from cache or the network and
 * attaches the suggestion adapter. Typing sends a match-word request, and its reply refills the
 * suggestion list. Tapping a suggestion, a label or the search button builds a SearchKey. Searches
 * started from the ringtone-setting flow open a screen for result, and an OK result with data is
 * passed back to the host activity, which is then finished.
 */
package com.iflytek.ui.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.control.ListHistoryEditText;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.network.NetRequestHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsRequest;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.ScreenUtil;
import com.iflytek.utility.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字搜索标签主页面UI类
 */
public class TextSearchLabelFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdListener, HttpRequestListener,
		SearchLabelAdapter.OnSearchKeyWordsListener {
	/**
	 * 设置搜索的类型key{@value}
	 */
	public static final String KEY_SETTYPE = "key_settype";

	/**
	 * 是否来自设置铃声搜索的key{@value}
	 */
	public static final String KEY_IS_FROM_SET_RINGTINE_SEARCH = "key_is_from_set_ringtone_search";
	/**
	 * 是否展示主页广告
	 */
	private boolean isShowHomeAD;

	/**
	 * 设置对应的联系人
	 */
	private ContactInfo mContactInfo;
	/**
	 * 关键字request
	 */
	private RequestHandle mReqHandler;
	/**
	 * 关键字bean
	 */
	private QueryKeywordsResult mKeyWordsResult;
	/**
	 * 是否显示输入法
	 */
	private boolean mShowInput = true;
	private LayoutInflater mLayoutInflater;
	/**
	 * Created lazily on the first non-blank edit, so it stays null until the user types; onDestroy
	 * cancels it only if it exists.
	 */
	private NetRequestHelper mRequestNetHelper;
	private ListHistoryEditText mEditText;
	/**
	 * Holds the last match-word reply whose keyword equalled the current text; suggestion taps
	 * index into its tip list.
	 */
	private QuerySearchMatchWordResult mSearchMatchWordResult;// 联想搜索类
	/**
	 * Backing list of mHistoryListAdapter; changeDataSet replaces its contents on newer releases.
	 */
	private List<String> mHistoryWordList; // 历史词汇列表
	private ArrayAdapter<String> mHistoryListAdapter;
	private ListView mHistoryListView;// 历史输入列表
	private View mClearBtn;// 清空按钮
	private TextView mSearchBtn; // 搜索按钮
	private ScrollView mKeyWordLayoutScroll;
	private LinearLayout mKeyWordsLayout; // 主标签

	/**
	 * Read from the arguments in onCreate; when true, every search goes to the setting-result
	 * screen instead of SearchResultActivity.
	 */
	private boolean mIsFromSetRingtoneSearch = false;
	/**
	 * Passed unchanged to the setting-result screen; stays 2 when the arguments lack KEY_SETTYPE.
	 */
	private int mSetType = 2;
	/**
	 * Cleared after the stub is inflated, because a ViewStub can be inflated only once;
	 * mEmptyViewLayout is reused after that.
	 */
	private ViewStub mEmptyVS;
	private View mEmptyViewLayout;
	// ad
	private ViewGroup mAdView;
	/**
	 * 广告加载状态：-1 未加载，2 加载成功，3 加载失败
	 */
	private int loadHomeADStatus = -1;
	private HomeAdManager homeAdManager;
	/**
	 * 标签文字Paint,用于计算标签宽度
	 */
	private Paint mLabelTextPaint;

	/**
	 * 标签文字的左右边Margin值
	 */
	private int mLabelTextLeftMargin;

	/**
	 * 标签外层包层layout宽度(但不包含MarginLeft和MarginRight)
	 */
	private int mLabelLayoutWidth = 0;

	/**
	 * 单个标签高度（但不包含MarginBottom）
	 */
	private int mLabelTextHeight = 0;

	/**
	 * 跳转到搜索结果列表界面对应的requestCode
	 */
	private static final int REQUEST_TO_SEARCH_RESULT_LIST = 1024;
	/**
	 * True from the start of a drag or fling until the list leaves those states, so the keyboard
	 * is hidden once per gesture.
	 */
	private boolean mHandleInputMethod = false;

	/**
	 * 历史列表监听
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Returns early when there is no adapter, the item is not a String, or no tip words
			// have been received.
			ListAdapter adapter = (ListAdapter) parent.getAdapter();
			if (adapter == null)
				return;

			Object object = adapter.getItem(position);
			if (object == null || !(object instanceof String))
				return;
			if (mSearchMatchWordResult == null
					|| mSearchMatchWordResult.mTipWordsList == null
					|| mSearchMatchWordResult.mTipWordsList.isEmpty()) {
				return;
			}

			// The clicked position indexes mTipWordsList directly, so a tap maps to the SearchKey
			// at the same index as the row.
			SearchKey searchKey = mSearchMatchWordResult.mTipWordsList
					.get(position);
			if (searchKey == null)
				return;

			hideInputMethod();
			if (mIsFromSetRingtoneSearch)
				gotoSearchRingOnRecommend(false, true, searchKey);
			else
				startLenovoSearch(searchKey);

		}
	};

	/**
	 * 隐藏输入法
	 **/
	private void hideInputMethod() {
		// Uses the edit text's window token, so this needs createView to have run and the fragment
		// to be attached to an activity.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 联想词汇改变监听
	 */
	private ListHistoryEditText.TextChangeListener mTextChangeListener = new ListHistoryEditText.TextChangeListener() {

		public void beforeEditTextChange(String change) {
		}

		@Override
		public void afterEditTextChange(String change) {

			// Blank or whitespace-only text sends no request; other text is trimmed before it is
			// sent.
			if (TextUtil.isBlank(change))
				return;

			if (mRequestNetHelper == null)
				mRequestNetHelper = new NetRequestHelper();
			mRequestNetHelper.requestMatchWords(change.trim(), mNetWorkListener);
		}

	};

	/**
	 * 网络请求回调
	 */
	private NetRequestHelper.NetWorkListener mNetWorkListener = new NetRequestHelper.NetWorkListener() {

		@Override
		public void onNetWorkComplte(QuerySearchMatchWordResult result) {

			// When the edit text may not show history, the reply is dropped and any open list is
			// closed.
			if (!mEditText.canShowHistory()) {
				mEditText.dismissHistory();
				return;
			}

			// Stale replies are ignored: if "ab" was requested but the text is now "abc", the
			// keywords differ and neither the stored result nor the list changes.
			if (mEditText.getAdapter() != null
					&& mEditText.getText() != null
					&& result.mKeyWord.equals(mEditText.getText().toString()
							.trim())) {
				mSearchMatchWordResult = result;
				changeDataSet(result.mKeyWordList);
				mEditText.showHistory(mEditText.getText().toString().trim(), 0);
			}
		}

		@Override
		public void onNetWorkError(String reason, String err) {
			LogUtil.log("yychai", "请求接口联想词失败：：errorCode>>" + reason + "err>>"
					+ err);
			// On failure the list is reopened with whatever entries it already holds, filtered by
			// the current raw text.
			if (mEditText.canShowHistory()) {
				mEditText.showHistory(mEditText.getText(), 0);
			}
		}

	};

	/**
	 * 清空原先数据设置新数据
	 */
	@SuppressLint("NewApi")
	public void changeDataSet(List<String> list) {
		// From API 14 the shared adapter is cleared and refilled in place, and
		// setNotifyOnChange(true) makes it refresh itself; older releases get a fresh adapter when
		// the list is not null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mHistoryWordList != null && mHistoryListAdapter != null) {
				if (mHistoryListAdapter != null) {
					mHistoryListAdapter.clear();
					mHistoryListAdapter.addAll(list);
				}
			}
		} else {
			if (list != null) {
				mEditText.setAdapter(new ArrayAdapter<String>(mActivity,
						R.layout.textsearchitem, list));
			}
		}
	}

	private void loadHomeAd() {

	}

	@Override
	public void onADClose() {
		// Hides the ad container and resets the status to -1, the not-loaded value.
		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}

	@Override
	public void onADLoadFailed(int errorCode, String errorMsg) {
		// Marks the load as failed (3); the container's visibility is left as it is.
		loadHomeADStatus = 3;
	}

	@Override
	public void onADLoadSuccess(View adView) {
		// Shows the container and records status 2.
		mAdView.setVisibility(View.VISIBLE);
		isShowHomeAD = true;
		loadHomeADStatus = 2;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新,重新发送
		requestKeyResult(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the first touch-scroll or fling event of a gesture hides the keyboard; any other
		// state resets the flag for the next gesture.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			if (!mHandleInputMethod)
				hideInputMethod();
			mHandleInputMethod = true;
		} else {
			mHandleInputMethod = false;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View view = inflater.inflate(R.layout.text_search_label_layout,
				container, false);
		mAdView = (ViewGroup) view.findViewById(R.id.ad_layout);
		mHistoryListView = (ListView) view.findViewById(R.id.history_text_listview);
		mEmptyVS = (ViewStub) view.findViewById(R.id.view_stub);
		mEditText = (ListHistoryEditText) view.findViewById(R.id.search_edit);
		mEditText.setAlwaysShowHistory(true);
		// Keeps the clear and search buttons in step with the text; mClearBtn is looked up below,
		// before any text change can fire.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Empty text hides the clear button and the history list and greys the search
				// button. Whitespace only shows the clear button but leaves search grey. Any other
				// text turns search red.
				if (s != null && !s.toString().equalsIgnoreCase("")) {
					mClearBtn.setVisibility(View.VISIBLE);
					if (!s.toString().trim().equalsIgnoreCase("")) {
						mSearchBtn.setTextColor(mActivity.getResources()
								.getColor(R.color.client_normal_red));
					} else {
						mSearchBtn.setTextColor(Color.parseColor("#999999"));
					}
				} else {
					mSearchBtn.setTextColor(Color.parseColor("#999999"));
					mClearBtn.setVisibility(View.INVISIBLE);
					mHistoryListView.setVisibility(View.GONE);
				}
			}
		});
		// The edit text shows its suggestions in this ListView and forwards row clicks to
		// mItemClickListener.
		mEditText.setAdapterView(mHistoryListView);
		mEditText.setOnItemClickListener(mItemClickListener);
		// Matching starts from the first typed character.
		mEditText.setThreshold(1);// 设置到第几个开始匹配
		mClearBtn = view.findViewById(R.id.clear_edit);
		mClearBtn.setOnClickListener(this);
		mClearBtn.setVisibility(View.INVISIBLE); // 隐藏按钮

		// 显示配置的提示语
		ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
		// A non-blank hint from the loaded config replaces the layout's hint; otherwise the layout
		// default stays.
		if (config != null) {
			String searchHint = config.getSearchHint();
			if (!TextUtil.isBlank(searchHint)) {
				mEditText.setHint(searchHint);
			}
		}
		mSearchBtn = (TextView) view.findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mKeyWordLayoutScroll = (ScrollView) view
				.findViewById(R.id.keywords_layout_scroll);
		// Returning false hides the keyboard without consuming the touch, so the labels still
		// scroll.
		mKeyWordLayoutScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtils.hideSoftInput(mEditText);
				return false;
			}
		});

		mKeyWordsLayout = (LinearLayout) view
				.findViewById(R.id.keywords_layout);

		// 处理软键盘的搜索动作
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers a plain Enter key as well as the keyboard's search action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = ((InputMethodManager) mEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Routes through onClick so the keyboard action and the button run the same
					// startSearch path.
					onClick(mSearchBtn);
					handled = true;
				}
				return handled;
			}
		});

		// With downloads disabled the keyboard is hidden and mShowInput is cleared, so onResume
		// will not open it.
		AppConfig config1 = AppConfig.getInstance(mActivity);
		if (config1.isDownloadEnabled()) {
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
		} else {
			mShowInput = false;
			ActivityUtils.hideSoftInput(mEditText);
		}

		// 首页广告加载
		loadHomeAd();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for the setting-search request with data is forwarded; the host
		// activity is then finished with that result.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
			case REQUEST_TO_SEARCH_RESULT_LIST:
				if (data != null) {
					mActivity.setResult(resultCode, data);
					mActivity.finish();
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();

		// Fetches only when no keywords are held: the cache is tried first, and the network
		// without a dialog is used only if the cache is empty.
		if (mKeyWordsResult == null || mKeyWordsResult.getList() == null
				|| mKeyWordsResult.getList().isEmpty()) {
			mKeyWordsResult = CacheForEverHelper.loadKeywordsResult();
			if (mKeyWordsResult != null && mKeyWordsResult.size() > 0) {
				initLayout();
			} else {
				requestKeyResult(false);
			}
		}

		// Runs on every call and replaces the suggestion adapter and list with new empty ones.
		initWordHis();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the wait dialog also cancels the keyword request.
		cancelRequest();
	}

	@Override
	public void onClick(View v) {

		if (v == mSearchBtn) {
			startSearch(false, false);
		} else if (v == mClearBtn) {
			// Clearing the text triggers the watcher, which hides the clear button and history;
			// focus and keyboard then return to the field.
			mEditText.setText("");
			mEditText.requestFocus();
			((InputMethodManager) mEditText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
		} else if (v == mEmptyViewLayout) {
			// The empty view is the retry target; this retry is the only call that shows a wait
			// dialog.
			requestKeyResult(true);
		}
	}

	@Override
	public void onClickKeyWord(String key) {
		// A null key is ignored. Labels from the adapter count as keyword searches (from_type 0).
		if (key != null) {
			if (mIsFromSetRingtoneSearch)
				gotoSearchRingOnRecommend(true, false, new SearchKey(key, "", ""));
			else
				gotoSearchResultActivity(key.trim(), true, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsFromSetRingtoneSearch = bundle
					.getBoolean(KEY_IS_FROM_SET_RINGTINE_SEARCH);
			// Keeps the default 2 when the key is absent.
			mSetType = bundle.getInt(KEY_SETTYPE, mSetType);
			mContactInfo = (ContactInfo) bundle
					.getSerializable("key_setting_contactinfo");
		}

	}

	@Override
	public void onDestroy() {
		// Cancels any pending match-word request before the fragment is torn down.
		if (mRequestNetHelper != null)
			mRequestNetHelper.cancel();
		super.onDestroy();
	}

	/**
	 * 关闭首页广告
	 */
	private void closeHomeAD() {
		if (homeAdManager != null) {
			// Closes the ad through the manager if one exists, then resets the same state as
			// onADClose.
			homeAdManager.closeAd("004", "004");
		}

		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult result,
			final int requestTypeId) {
		// A null result is treated as an error with code -1.
		if (result == null) {
			onHttpRequestError(-1, requestTypeId, null);
			return;
		}

		stopTimer(requestTypeId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissWaitDialog();
				setEmptyViewVisibility(false);
				// A successful reply of type 159 is cached and drawn. A failed reply still redraws
				// from the keywords already held.
				if (result.requestSuccess()) {
					if (requestTypeId == 159) {
						mKeyWordsResult = (QueryKeywordsResult) result;
						CacheForEverHelper.saveKeywordsResult(mKeyWordsResult);
						initLayout();
					}
				} else {
					initLayout();
				}
			}
		});
	}

	@Override
	public void onHttpRequestError(int errorCode, final int requestTypeId,
			String errInfo) {
		stopTimer(requestTypeId);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				initLayout();
				// The empty view appears only if no keywords are held after the redraw.
				if (mKeyWordsResult == null || mKeyWordsResult.isEmpty()) {
					setEmptyViewVisibility(true);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press while softInputMode is 0 only hides the keyboard and is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& 0 == mActivity.getWindow().getAttributes().softInputMode) {
			hideInputMethod();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		this.flowerCollectorPageEnd();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stays false after any search is started, so coming back from results does not reopen the
		// keyboard.
		if (mShowInput) {
			ActivityUtils.showSoftInput(mActivity);
		} else {
			mShowInput = false;
		}
		this.flowerCollectorPageStart();
		if (mHistoryListView != null)
			mHistoryListView.setVisibility(View.GONE);
	}

	@Override
	protected void onTickTimeout(int requestTypeId) {
		super.onTickTimeout(requestTypeId);
		switch (requestTypeId) {
			// Timer expiry for either type id cancels the keyword request handle.
			case 159:
			case 208:
				cancelRequest();
				break;
		}
	}

	private void cancelRequest() {
		// Clearing the handle makes repeated cancels harmless.
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestTypeId) {
		super.onTimeout(dialog, requestTypeId);

		switch (requestTypeId) {
			case 159:
				cancelRequest();
				break;
		}

	}

	private void gotoSearchResultActivity(String key, boolean isFromKeyWords,
										  boolean isFromTips) {
		// The trimmed key is stored in history before the result screen opens.
		KeyWordHistory.getInstance().addKeyWord(key);
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		intent.putExtra("search_key", new SearchKey(key));
		// from_type is 0 for keyword labels, 2 for suggestion tips and 1 for typed text; keyword
		// wins if both flags are set.
		if (isFromKeyWords)
			intent.putExtra("from_type", 0);
		else if (isFromTips)
			intent.putExtra("from_type", 2);
		else
			intent.putExtra("from_type", 1);
		// Keeps onResume from showing the keyboard when the user comes back.
		mShowInput = false;

		startActivity(intent);
	}

	private void gotoSearchRingOnRecommend(boolean isFromKeyWords,
										   boolean isFromTips, SearchKey key) {
		// Stores the key's mFmtedName, which for typed text is built from the trimmed text.
		KeyWordHistory.getInstance().addKeyWord(key.mFmtedName);
		Intent intent = new Intent(mActivity, SearchResultForSettingActivity.class);
		Bundle bundle = new Bundle();
		if (isFromKeyWords)
			bundle.putInt("search_result_key_from", 0);
		else if (isFromTips)
			bundle.putInt("search_result_key_from", 2);
		else
			bundle.putInt("search_result_key_from", 1);

		bundle.putInt("search_result_key_settingtype", mSetType);
		bundle.putSerializable("key_setting_contactinfo", mContactInfo);
		bundle.putSerializable("search_result_key_searchkey", key);
		intent.putExtra("search_result_for_setting_bundle", bundle);
		mShowInput = false;

		// Opened for result with request code 1024, so onActivityResult can relay the chosen item.
		startActivityForResult(intent, REQUEST_TO_SEARCH_RESULT_LIST,
				R.anim.push_left_in, R.anim.push_right_out);
	}

	private void initWordHis() {
		// A new backing list and adapter are bound each time, so earlier suggestions are
		// discarded.
		mHistoryWordList = new ArrayList<String>();
		mHistoryListAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.textsearchitem, mHistoryWordList);
		mEditText.setAdapter(mHistoryListAdapter);
		mHistoryListAdapter.setNotifyOnChange(true); // 设置自动通知更新
		mEditText.setOnTextChangedListener(mTextChangeListener);
	}

	private void initAdapter() {
		if (mKeyWordsResult == null)
			mKeyWordsResult = new QueryKeywordsResult();

		updateLabelView();
	}

	private void initLayout() {
		initAdapter();
	}

	private void requestKeyResult(boolean showWaitDialog) {
		setEmptyViewVisibility(false);

		QueryKeywordsRequest request =
				new QueryKeywordsRequest();
		// Asks for up to 1000 keywords.
		request.setSize("1000");
		mReqHandler = HttpRequestSender.send(request, this,
				request.getRequestTypeId(), mActivity);

		// Without a dialog a timer guards the request, and onTickTimeout cancels it if it expires.
		if (showWaitDialog)
			showWaitDialog(true, 0, request.getRequestTypeId());
		else
			startTimer(request.getRequestTypeId(), 0);
	}

	/**
	 * 设置mEmptyViewLayout相关操作
	 */
	private void setEmptyViewVisibility(boolean isEmpty) {
		if (isEmpty) {
			mKeyWordsLayout.setVisibility(View.GONE);
			mHistoryListView.setVisibility(View.GONE);
			// The stub is inflated lazily on the first empty state; the inflated view gets the
			// click listener used for retry.
			if (mEmptyViewLayout == null) {
				mEmptyViewLayout = mEmptyVS.inflate();
				mEmptyViewLayout.setOnClickListener(this);
				mEmptyVS = null;
			}
			mEmptyViewLayout.setVisibility(View.VISIBLE);
		} else {
			mKeyWordsLayout.setVisibility(View.VISIBLE);
			if (mEmptyViewLayout != null) {
				mEmptyViewLayout.setVisibility(View.GONE);
			}
		}
	}

	private void startLenovoSearch(SearchKey key) {
		KeyWordHistory.getInstance().addKeyWord(key.mFmtedName);
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		intent.putExtra("search_key", key);
		intent.putExtra("from_type", 2);
		mShowInput = false;
		startActivity(intent);
	}

	private void startSearch(boolean isFromKeyWords, boolean isFromTips) {
		CharSequence charSequence = mEditText.getText();
		// Blank text shakes the field and starts no search.
		if (TextUtil.isBlank(charSequence)) {
			Animation shake = AnimationUtils
					.loadAnimation(mActivity, R.anim.shake);
			mEditText.startAnimation(shake);
			return;
		}

		// The suggestion list is closed before leaving, and the text is trimmed so the key has no
		// outer spaces.
		mEditText.dismissHistory();
		String text = charSequence.toString().trim();
		if (mIsFromSetRingtoneSearch)
			gotoSearchRingOnRecommend(isFromKeyWords, isFromTips, new SearchKey(text, "", ""));
		else
			gotoSearchResultActivity(text, isFromKeyWords, isFromTips);
	}

	/**
	 * 更新标签内容，超出一行宽度时自动换行
	 */
	@TargetApi(8)
	private void updateLabelView() {
		// With no keywords the whole label area is hidden and no rows are built.
		if (mKeyWordsResult == null || mKeyWordsResult.getList() == null
				|| mKeyWordsResult.getList().isEmpty()) {
			mKeyWordsLayout.setVisibility(View.GONE);
			return;
		}
		mKeyWordsLayout.setVisibility(View.VISIBLE);
		List<String> list = mKeyWordsResult.getList();
		mKeyWordsLayout.removeAllViews();

		// Cached after the first call as screen width minus 24dp, the label area's side margins.
		if (mLabelLayoutWidth == 0)
			mLabelLayoutWidth = ScreenUtil.getScreenWidth(mActivity)
					- DensityUtil.dipToPx(24, mActivity);

		int rightMargin = DensityUtil.dipToPx(8, mActivity);
		int bottomMargin = DensityUtil.dipToPx(12, mActivity);
		int childMaxWidth = 0;

		LinearLayout childLayout = new LinearLayout(mActivity);
		int i = 0;
		int count = list.size();

		for (; i < count; i++) {

			final String label;
			// Blank entries are skipped, so they take no row space.
			if (TextUtil.isBlank(list.get(i)))
				continue;

			label = list.get(i);

			TextView textView = (TextView) mLayoutInflater.inflate(
					R.layout.voice_search_label, null);

			textView.setText(label);
			// Tapping a label fills the field, puts the cursor at the end and searches with
			// from_type 0.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditText.setText(label);
					mEditText.setSelection(label.length());
					startSearch(true, false);
				}
			});
			if (mLabelTextHeight == 0)
				mLabelTextHeight = DensityUtil.dipToPx(28, mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, mLabelTextHeight);
			params.rightMargin = rightMargin;
			params.gravity = Gravity.CENTER_VERTICAL;

			// Rows are packed greedily by a running sum of label widths.
			int labelWidth = getLabelWidth(label);
			childMaxWidth += labelWidth;

			// Example with a row width of 1000 and labels of 400, 500 and 300. The sum goes 400,
			// then 900, then 1200. The third label overflows, so the first row is added and a new
			// row starts at 300.
			if (childMaxWidth > mLabelLayoutWidth) { // 大于一行长度
				LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mLabelTextHeight + 2);

				childLayoutParams.bottomMargin = bottomMargin;
				// A single label wider than the row meets an empty row, so no empty row is added
				// and the label starts a row of its own.
				if (childLayout.getChildCount() > 0) {
					mKeyWordsLayout.addView(childLayout, childLayoutParams);
				}
				// 重新开始计算
				childMaxWidth = labelWidth;
				childLayout = new LinearLayout(mActivity); // 新的view
				childLayout.addView(textView, params);
			} else {
				childLayout.addView(textView, params);
			}
		}

		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mLabelTextHeight + 2);

		childLayoutParams.bottomMargin = 0;
		// The loop has no break, so i equals count here and the row being built is appended with
		// no bottom margin.
		if (i == count)
			mKeyWordsLayout.addView(childLayout, childLayoutParams);
	}

	private int getLabelWidth(String label) {
		if (TextUtil.isBlank(label))
			return 0;
		if (mLabelTextPaint == null) {
			mLabelTextPaint = new Paint();
			// The Paint is built once at 14sp and reused; the 28dp extra stands in for each
			// label's padding.
			mLabelTextPaint
					.setTextSize(DensityUtil.spToPx(14, mActivity.getResources().getDisplayMetrics().scaledDensity));
			mLabelTextLeftMargin = DensityUtil.dipToPx(28, mActivity);
		}
		// The width is the text width truncated to int plus the padding, for example 90.7px of
		// text plus 84px gives 174.
		int w = (int) mLabelTextPaint.measureText(label, 0, label.length())
				+ mLabelTextLeftMargin;
		return w;
	}

}
