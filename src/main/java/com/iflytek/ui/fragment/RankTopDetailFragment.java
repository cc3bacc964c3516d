/*
 * Shows the ring resources of one ranking list, passed in as a RankTop argument, in a
 * pull-to-refresh list. The list is filled first from a permanent cache on a background thread,
 * then reloaded from the network with Volley on every resume or pull-down, and grows page by page
 * on pull-up. onVolleyResponse sends type 244 responses to a full replace and type -1, which
 * requestMoreRing sets, to an append; both decide whether paging stays enabled. Row taps from
 * SearchRingListAdapter drive play, like and download. Only one WebMusicDownloader runs at a time;
 * its callbacks are posted back to the UI thread, and on completion the file is set as a phone,
 * SMS, alarm or per-contact ring according to mSetType.
 */
package com.iflytek.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.adapter.AdapterWrapperStrategy;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.AdCallback;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.ConfigHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.rank.QueryRankTopResRequest;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.http.protocol.rank.RankTopResResult;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.player.PlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.search.SearchRingListAdapter;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.ui.title.TitleClickListener;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.ContactFetcher;

import java.io.File;
import java.util.List;

/**
 * 排行榜资源列表页面.
 * 
 */
public class RankTopDetailFragment extends BaseBLIVFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdListener, WebMusicDownloader.DownloadListener,
		VolleyRequests.RequestListener, SearchRingListAdapter.OnSearchRingClickListener,
		RequestManager.RequestQueueCallback {

	/**
	 * Argument key for the serializable RankTop; without it createView finishes the activity,
	 * since every request and cache access is keyed by mTop.id.
	 */
	public static final String KEY_RANKTOP = "ranktop";
	public static final String KEY_FROM_PID = "from_pid";

	/**
	 * Holds the item and adapter recorded by onClickShare; the flatPosition passed to the
	 * constructor is not kept.
	 */
	private static class EnjoyDymInfoLabel {

		public EnjoyDymInfoLabel(final int flatPosition, final RingResItem ringResItem, final SearchRingListAdapter adapter) {
			this.mRingResItem = ringResItem;
			this.mAdapter = adapter;
		}

		public RingResItem mRingResItem;
		public SearchRingListAdapter mAdapter;
	}

	private PullToRefreshListView mListView = null;
	private SearchRingListAdapter mAdapter = null;
	/**
	 * Message ids for mHandler: handleMessage ends the refresh animation on MSGID_NO_MORE and
	 * binds cached data on MSGID_LOAD_DATA_COMPLETE.
	 */
	private static final int MSGID_NO_MORE = 100001;
	private static final int MSGID_LOAD_DATA_COMPLETE = 100002;
	private static final int MSGID_PLAY_CONTINUALLY_SCROLL = 100003;

	/** 排行榜标签. */
	private RankTop mTop = null;

	/** 页面是由哪个Pid启动的. */
	private String mFromPid = "12";

	/** 当前页面的推荐数据结果. */
	private RankTopResResult mRingResult = null;

	/** 下载相关参数. */
	// 当前下载的消息体
	private RingResItem mDownloadingItem = null;
	// 当前下载的文件实体
	private WebMusicItem mMusicItem = null;
	// 当前下载的文件进度监听器
	private WebMusicDownloader mWebDownload = null;
	// 当前下载的是否为切割后的文件
	private boolean mIsDownloadQieZi = false;

	/**
	 * Like state of mEnjoyRingMark before enjoyRing flips it; it picks the count change, the
	 * request flag and the error text.
	 */
	private boolean mIsEnjoy = false;

	/**
	 * 收藏、取消收藏彩铃记录, 用户修改列表中该项的状态
	 * 
	 */
	private RingResItem mEnjoyRingMark = null;
	// 分享弹出框使用到的信息标签
	private EnjoyDymInfoLabel mShareDymInfoLabel = null;

	// 进度更新计算节拍
	private int mProgressTick = 0;
	/** 下载完成后的铃声设置类型 */
	private int mSetType = -1;

	/** Search Result List View Layout. */
	private View mLvLayout = null;

	/** 网络访问框架实例. */
	private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());

	/** 广告布局. */
	private ViewGroup mAdView;

	/**
	 * 网络访问失败提示.
	 */
	private View mFailedLayout = null;
	/**
	 * Inflated at most once by initFailedLayout and then set to null, so a non-null mFailedLayout
	 * marks the stub as used.
	 */
	private ViewStub mFailedViewStub = null;

	/**
	 * 从缓存中加载排行榜数据.
	 */
	private Runnable mLoadCacheRunnable = new Runnable() {

		// Runs on the cache helper's background thread: it reads the cached result and its refresh
		// time, then hands the time to the handler thread, where binding happens only if a cached
		// result was found.
		@Override
		public void run() {
			if (mTop != null) {
				// 准备从缓存中读入数据
				mRingResult = CacheForEverHelper.getRankTopResResult(mTop.id);
				// The refresh time travels as msg.obj and becomes the list's last-updated label in
				// handleMessage.
				String result = CacheForEverHelper.getRefreshTime(mTop.id);
				Message msg = mHandler.obtainMessage(
						MSGID_LOAD_DATA_COMPLETE,
						0,
						0,
						result);
				mHandler.sendMessageDelayed(msg, 10);
			}
		}
	};

	/**
	 * Modulus for mProgressTick, which cycles 0 to 4 as progress callbacks arrive; after five
	 * updates it is back at 0, and startDownload resets it to 0.
	 */
	public static final int PROGRESS_STEP = 5;

	/**
	 * 标题栏搜索按钮.
	 */
	private TitleClickListener searchButtonTitle;

	/**
	 * 首页广告管理器.
	 */
	private HomeAdManager homeAdManager;

	/**
	 * 广告管理器.
	 */
	private HomeAdManager manager;

	/** 标识首页广告是否已经显示 */
	private boolean isShowHomeAD = false;

	/** 首页广告加载状态 */
	private int loadHomeADStatus = -1;

	/**
	 * Does the same reset as onADClose and also tells homeAdManager to close its ad; mAdView must
	 * already be set by createView.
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
	 * 加载首页广告，当前为空实现.
	 */
	private void loadHomeAd() {
	}

	/**
	 * Runs on the handler thread, posted from readContact, and closes the wait dialog that
	 * readContact opened. With at least one contact it opens SetSpecialRingActivity with the ring
	 * path, name and the wrapped contact list.
	 */
	private void onFetchOK(final List<ContactInfo> contactInfos, final String path, final String name) {
		dismissWaitDialog();

		if (contactInfos == null || contactInfos.isEmpty()) {
			Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
		} else {
			final Intent intent = new Intent(mActivity, SetSpecialRingActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("path", path);
			intent.putExtra("contacts", new ContactListHelper(contactInfos));
			startActivityForResult(intent, REQUEST_CODE_SET_SPECIAL, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 * The fetch is asynchronous and its callback may arrive off the UI thread, so the result is
	 * posted to mHandler before any view work in onFetchOK.
	 */
	private void readContact(final String path, final String name) {

		final ContactFetcher fetcher = new ContactFetcher();

		fetcher.fetchContacts(mActivity, false, new ContactFetcher.ContactFetchCallback() {

			@Override
			public void onFetcherContactsComplete(List<ContactInfo> list) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						onFetchOK(list, path, name);
					}

				});
			}

			@Override
			public void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> list) {
			}
		});

		// The toast and wait dialog appear after fetchContacts has been started; onFetchOK
		// dismisses the dialog once the list arrives.
		Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
		showWaitDialog(true, 30000, -1);
	}

	/**
	 * Reads the arguments, inflates the layout and wires the list. When no RankTop is given the
	 * activity is finished and only the view is returned; otherwise the cached result is loaded in
	 * the background so something can show before the network refresh from onResume answers.
	 */
	@Override
	protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		/** 拿到启动Pid. */
		final Bundle bundle = getArguments();
		// Cleared first so that a view created without arguments does not keep a RankTop from an
		// earlier creation.
		mTop = null;
		if (bundle != null) {
			mTop = (RankTop) bundle.getSerializable(KEY_RANKTOP);
			// Bundle.getString returns null for a missing key, so a bundle without this key
			// replaces the default with null.
			mFromPid = bundle.getString(KEY_FROM_PID);
		}
		mLvLayout = inflater.inflate(R.layout.ranktop_detail, null);
		mFailedViewStub = (ViewStub) mLvLayout.findViewById(R.id.query_failed_veiw_stub);

		mAdView = (ViewGroup) mLvLayout.findViewById(R.id.ad_layout);
		mListView = (PullToRefreshListView) mLvLayout.findViewById(R.id.list_view);

		// 标题栏搜索按钮处理
		searchButtonTitle = new TitleClickListener((AnimationActivity) getActivity(), this, mLvLayout, null);
		searchButtonTitle.setSource("2");

		mListView.onRefreshComplete();
		mFailedViewStub = (ViewStub) mLvLayout.findViewById(R.id.query_failed_veiw_stub);

		// The pull header height is given as 50 dp and converted to pixels for the current screen.
		mListView.setHeaderDefaultSize(DensityUtil.dipToPx(50.0F, mActivity));
		mListView.setOnRefreshListener(this);
		if (mTop == null) {
			// The view is still returned after finish(); no cache load or request is started
			// without mTop.
			mActivity.finish();
		} else {
			CacheForEverHelper.runInBackground(mLoadCacheRunnable);
			loadHomeAd();
		}

		return mLvLayout;
	}

	/**
	 * Requests list ads for the same page index as the data request, so page 0 goes with
	 * refreshRes and page n with requestMoreRing.
	 */
	private void loadAD(int pageIndex) {
		if (mListView != null) {
			mListView.loadListAd(pageIndex, getClass().getSimpleName(), AdConfigHelper
					.getAdSlot("009"), false);
		}
	}

	/**
	 * ViewStub.inflate may only be called once, so the inflated layout is kept, given this
	 * fragment as its click handler for retry, and the stub reference dropped.
	 */
	private void initFailedLayout() {

		if (mFailedLayout == null) {
			mFailedLayout = mFailedViewStub.inflate();
			mFailedLayout.setOnClickListener(this);
			mFailedViewStub = null;
		}

	}

	@Override
	public void onProgressMax() {

	}

	/**
	 * 处理设置彩铃的操作.
	 */
	@Override
	public void onClickSetColorRing(int flatPosition, RingResItem ringResItem) {
		// The item's uncheck flag is passed on as the second argument of setColorRing; a null item
		// is ignored.
		if (ringResItem != null) {
			setColorRing(ringResItem, ringResItem.isUnCheck());
		}

	}

	@Override
	public void onClickDetail(int flatPosition, RingResItem ringResItem) {

	}

	/**
	 * 记录分享所需的信息标签.
	 */
	@Override
	public void onClickShare(int flatPosition, RingResItem ringResItem) {
		// Only stores what a share dialog needs; nothing is sent here.
		if (ringResItem != null) {
			mShareDymInfoLabel = new EnjoyDymInfoLabel(flatPosition, ringResItem, mAdapter);
		}

	}

	/**
	 * 处理铃声下载操作.
	 */
	@Override
	public void onClickDownload(int flatPosition, RingResItem ringItem, int setType) {
		// mSetType is read later by onDownloadCompleted to decide which ring to set. Any running
		// download is stopped first, so at most one downloader exists. When storage is short the
		// method returns before mDownloadingItem is replaced, so the previous item stays recorded.
		mIsDownloadQieZi = false;
		mSetType = setType;

		stopDownload();

		if (!StorageUtils.checkStorageSpace(mActivity)) {
			return;
		} else {
			mDownloadingItem = ringItem;

		}
		setLocalRing("4", ringItem);

		startDownload();

	}

	/**
	 * 用户对铃声的开启操作.
	 */
	@Override
	public void onClickOpen(int flatPosition, RingResItem ringResItem) {
		/** 停止下载. */
		stopDownload();
		/** 处理是否打开铃声的详细信息. */
		if (mAdapter.getOpenIndex() != flatPosition) {
			// Opening another row or closing the open one both reset the download state to 0,
			// matching the stopDownload call just above.
			mAdapter.setDownloadState(0);
			mAdapter.setOpenIndex(flatPosition);
		} else {
			/** 设置当前选择为DOWNLOAD_SELECT. */
			mAdapter.setDownloadState(0);
			// Tapping the already open row closes it; -1 means no row is open.
			mAdapter.setOpenIndex(-1);
		}

	}

	/**
	 * mEnjoyRingMark is stored before the login check, so it is set in both branches; enjoyRing
	 * runs directly only when config info exists and the user is logged in.
	 */
	@Override
	public void onClickLike(final int flatPosition, final RingResItem ringResItem) {

		// 检查登陆状态
		final ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
		mEnjoyRingMark = ringResItem;

		if (info == null || info.isNotLogin()) {
			// 就要弹出登录提示
			loginWithCaller(14, mActivity.getString(R.string.store_ring_login_title));
		} else {
			this.enjoyRing();
		}

	}

	/**
	 * 播放用户选择的资源铃声对象.
	 */
	@Override
	public void onClickPlay(int flatPosition, RingResItem ringResItem) {
		/** 获取当前列表的打开位置. */
		int openIndex = mAdapter.getOpenIndex();
		/** 播放当前选择的资源铃声. */
		mCurPlayRingResItem = ringResItem;
		// Only a result of 1 from playOrStop updates the adapter's playing row. Playing a row
		// other than the open one also stops any download and resets the download state, since the
		// download belongs to the open row.
		int flag = playOrStop(ringResItem, flatPosition);
		/** 更新当前播放标志. */
		if (flag == 1) {
			mAdapter.setPlayingIndex(flatPosition);
			if (openIndex != flatPosition) {
				/** 如果播放的不是当前选中状态，设置为下载未选中状态，同时关闭下载任务. */
				stopDownload();
				mAdapter.setDownloadState(0);
			}
			// 设置当前的播放项
			mAdapter.setPlayItem(this.mCurPlayItem);
			/** 将本轮播放的项加到播放计数项中. */
			mAdapter.addPlayCount(flatPosition);
		}
	}

	/**
	 * 点击铃声项时播放.
	 */
	@Override
	public void onClickRingItem(int flatPosition, RingResItem ringResItem) {
		// A tap on the row body behaves exactly like the play button.
		onClickPlay(flatPosition, ringResItem);
	}

	/**
	 * 暂停或继续下载.
	 */
	@Override
	public void onClickDownloadCtrl(int flatPosition, RingResItem mCurPlayRingResItem) {
		/** 当前状态为下载中的状态，需要停止下载任务. */
		if (mAdapter.getDownloadState() == 1) {
			// State 1 (downloading) becomes 2 (paused) by stopping the downloader. State 0 or 2
			// restarts through startDownload, which builds a new downloader for mDownloadingItem
			// rather than resuming the old one.
			stopDownload();
			mAdapter.setDownloadState(2);
		} else {
			/** 当前状态为停止下载的状态，需要开始下载任务. */
			startDownload();
			mAdapter.setDownloadState(1);
		}

	}

	/**
	 * Requires mTop to be non-null; page 0 with no page id asks for the first page, and the list
	 * ads restart at page 0 with it.
	 */
	private void refreshRes() {
		ProtocolRequest req = new QueryRankTopResRequest(mTop.id);
		req.setPageIndex(0);
		req.setPageId(null);
		mRequestQueue.add(VolleyRequests.createRequest(req, this));
		loadAD(0);
	}

	/**
	 * 加载更多数据.
	 */
	private boolean requestMoreRing() {
		// Returns false when nothing is loaded yet or the server reports no more pages. Otherwise
		// it asks for the next page; a result at page 2 requests page 3 with that result's page
		// id. Type -1 routes the response to onQueryMoreRingResult.
		boolean readRequested = false;

		if (mRingResult != null && mRingResult.hasMore()) {
			readRequested = true;
			int page = mRingResult.getPageIndex() + 1;
			String pageId = mRingResult.getPageId();
			ProtocolRequest req = new QueryRankTopResRequest(mTop.id);
			req.setPageIndex(page);
			req.setPageId(pageId);
			req.setRequestTypeId(-1);
			mRequestQueue.add(VolleyRequests.createRequest(req, this));
			loadAD(page);

		}

		return readRequested;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSGID_NO_MORE:
			mListView.onRefreshComplete();
			break;
		case MSGID_LOAD_DATA_COMPLETE:
			// Binding happens only when the cache held a result; otherwise the list waits for the
			// network refresh.
			if (mRingResult != null) {
				setAdapter();
				mListView.setLastUpdatedLabel((String) msg.obj);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshRes();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Nothing was requested, so MSGID_NO_MORE is sent to stop the pull-up indicator through
		// the handler.
		if (!requestMoreRing()) {
			mHandler.obtainMessage(MSGID_NO_MORE).sendToTarget();
		}
	}

	@Override
	public void onVolleyResponse(BaseResult baseResult, int reqType, boolean terminated) {
		switch (reqType) {
		case 244:
			// Only the first-page request dismisses the wait dialog. In both cases a null or
			// terminated response is passed on as null and treated as a failure.
			dismissWaitDialog();
			if (baseResult == null || terminated) {
				onQueryRingResult(null);
			} else {
				onQueryRingResult((RankTopResResult) baseResult);
			}
			break;

		case -1:
			if (baseResult == null || terminated) {
				onQueryMoreRingResult(null);
			} else {
				onQueryMoreRingResult((RankTopResResult) baseResult);
			}
			break;
		}

	}

	private void onQueryRingResult(RankTopResResult resResult) {
		// A failed or empty response shows the failure layout, but showFailedLayout changes
		// nothing once mRingResult exists, so cached or earlier data stays visible. On success the
		// result replaces mRingResult, the adapter is rebuilt, playback stops because the rows
		// changed, and the result is saved to the cache for the next start.
		mListView.onRefreshComplete();
		if (resResult == null || !resResult.requestSuccess() || resResult.mResItems == null
				|| resResult.mResItems.isEmpty()) {
			showFailedLayout(true);
			return;
		}

		showFailedLayout(false);
		mRingResult = resResult;
		setAdapter();
		stopPlayer();
		CacheForEverHelper.saveRankTopResResult(mTop.id, mRingResult);
		setPlayNotifiExitSecPgFlag();

		// BOTH keeps pull-up paging enabled; PULL_FROM_START turns it off and shows the no-more
		// footer.
		if (mRingResult.hasMore()) {
			mListView.setMode(Mode.BOTH);
		} else {
			mListView.setMode(Mode.PULL_FROM_START);
			mListView.showNoMoreFooter();
		}
	}

	/**
	 * 处理排行榜详情上拉更多数据.
	 * 
	 * @param resResult
	 *            排行榜详情数据.
	 */
	private void onQueryMoreRingResult(RankTopResResult resResult) {
		// On failure only the server's description is toasted, and only when a result exists. The
		// refresh still ends and the paging mode is worked out again from the existing
		// mRingResult, which requestMoreRing only uses when non-null.
		if (resResult == null || !resResult.requestSuccess()) {
			if (resResult != null) {
				toast(resResult.getReturnDesc());
			}
		} else {
			mRingResult.merge(resResult);
			// New items are appended to the list already held and the current adapter is notified,
			// instead of being rebuilt as on a full refresh.
			mRingResult.mResItems.addAll(resResult.mResItems);
			mAdapter.notifyDataSetChanged();
		}

		mListView.onRefreshComplete();

		if (mRingResult.hasMore()) {
			mListView.setMode(Mode.BOTH);
		} else {
			mListView.setMode(Mode.PULL_FROM_START);
			mListView.showNoMoreFooter();
		}
	}

	@Override
	public void onBackgroundPoolRequestError(int reqObjectId, int requestType, String rawMsg,
			Object context) {

	}

	@Override
	public void onBackgroundPoolRequestCompleted(BaseResult result, int requestType, String rawMsg,
			Object context) {
		// Null or failed results are forwarded to onBackgroundPoolRequestError with -1 as the
		// request object id.
		if (result == null || result.requestFailed()) {
			onBackgroundPoolRequestError(-1, requestType, rawMsg, context);
		}

	}

	@Override
	protected PlayableItem createPlayableItem(Object tag, String filePath) {
		return (tag == null) ? null : createPlayableItemByRingItem((RingResItem) tag, filePath);
	}

	@Override
	protected boolean isTheSamePlayableItem(PlayableItem item1, PlayableItem item2, int position1, int position2) {
		// Two items count as the same only when they are the same reference and the second
		// position is the current play index.
		return item1 == item2 && position2 == mCurPlayIndex;
	}

	@Override
	protected String formatAudioCacheFileName(Object tag) {
		return (tag == null) ? null : formatPlayCacheFileByRingItem((RingResItem) tag);
	}

	@Override
	public void notifySetColorRingAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onADClose() {
		// Resets to the same state as closeHomeAD: the layout is hidden, the shown flag cleared
		// and the load status set back to -1, against 2 after a successful load and 3 after a
		// failure.
		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}

	@Override
	public void onADLoadFailed(int errorCode, String errorMsg) {
		loadHomeADStatus = 3;
	}

	@Override
	public void onADLoadSuccess(View view) {
		mAdView.setVisibility(View.VISIBLE);
		isShowHomeAD = true;
		loadHomeADStatus = 2;
	}

	@Override
	public void onClick(View v) {
		// Retry hides the failure layout and starts the list's refresh, which in the
		// pull-to-refresh library leads to onPullDownToRefresh and so to refreshRes.
		if (mFailedLayout != null && v == mFailedLayout) {
			showFailedLayout(false);
			mListView.setRefreshing();
		}
	}

	private void showFailedLayout(boolean failed) {
		// The failure layout is shown or hidden only while nothing has loaded; once data exists, a
		// failed refresh keeps the old list on screen.
		if (mRingResult == null) {
			if (failed) {
				initFailedLayout();
				mListView.setVisibility(View.GONE);
				mFailedLayout.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				if (mFailedLayout != null)
					mFailedLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume fetches page 0 again, replacing any cached or paged data when the request
		// succeeds.
		if (mTop != null) {
			refreshRes();
		}
	}

	@Override
	protected void onPlayerStarted(final int duration) {
		super.onPlayerStarted(duration);
		if (2 == duration) {
			if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
				AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
			}
			ConfigHelper.notifyPlayStarted();
		}
		// 刷新列表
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
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerError(String reason) {
		super.onPlayerError(reason);
		if (mAdapter != null) {
			// Clears the playing row so that no item keeps showing as playing after an error.
			mAdapter.setPlayingIndex(-1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTop != null) {
			// Cancels requests tagged with the ranking id, then stops the queue this fragment
			// created so no more responses reach the destroyed view.
			mRequestQueue.cancelAll(mTop.id);
		}
		mRequestQueue.stop();
		/** 清除通知栏播放处理. */
		setPlayNotifiExitSecPgFlag();
	}

	/**
	 * 停止下载操作.
	 */
	private void stopDownload() {

		// 停止下载任务
		if (mWebDownload != null) {
			// The reference is dropped after stopping, so a later stopDownload does nothing and
			// startDownload always builds a new downloader.
			mWebDownload.stop();
			mWebDownload = null;
		}
	}

	@Override
	public void onError(boolean b) {

		// Called from the download thread, so the reset runs through runOnUiThread. Progress goes
		// to zero, the state back to 0, and b picks the "system busy" toast over the "network
		// unavailable" one.
		if (mAdapter != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 更新进度条进度
					mAdapter.updateDownloadProgress(0, 0);
					LogUtil.log("XXXXX", "onError设置为DOWNLOAD_SELECT");
					mAdapter.setDownloadState(0);
					if (b) {
						toast(R.string.system_busy, "SearchResultViewEntity::4");
					} else {
						toast(R.string.network_disable_please_check_it, "SearchResultViewEntity::7");
					}
				}
			});
		}
	}

	@Override
	public void onProgress(final WebMusicItem musicItem) {
		// Sizes are read on the download thread and the bar is updated on the UI thread. Updates
		// are skipped while the state is 2, so late callbacks after a pause do not move the bar.
		if (musicItem != null && mActivity != null) {
			final int curSize = musicItem.getCurrentDownloadingSize();
			final int total = musicItem.getFileLength();
			LogUtil.log("XXXXX", "进度：" + curSize + "/" + total);
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 更新进度条进度
					if (mAdapter.getDownloadState() != 2) {
						mAdapter.updateDownloadProgress(curSize, total);
						mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
					}
				}
			});
		}
	}

	@Override
	public void onDownloadStarted(WebMusicItem musicItem) {
		// Clears the bar and sets state 1 (downloading) on the UI thread, which is the state
		// onClickDownloadCtrl tests to decide on pausing.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 更新进度条进度
				if (mAdapter != null) {
					mAdapter.updateDownloadProgress(0, 0);
					mAdapter.setDownloadState(1);
				}
			}
		});
	}

	/**
	 * Uses the item's own duration when positive, else reads it from the file, and never returns a
	 * negative value; an item duration of 0 with a file reading of -1 gives 0.
	 */
	private long getRingItemDuration(String filename) {
		long duration = 0;

		if (mDownloadingItem != null) {
			duration = mDownloadingItem.getRingItemDuration();
		}

		if (duration <= 0) {
			duration = AudioFileUtils.getDuration(filename);
		}
		return (duration >= 0) ? duration : 0;
	}

	@Override
	public void onDownloadCompleted() {
		// Every branch resets the download state first. Set type 0 may add the file to the media
		// store and then shows the download toast. Other types need the file in the ring folder to
		// exist, with mIsDownloadQieZi false. Types 1 to 3 set the phone, SMS or alarm ring, 4
		// goes to contact selection, and 5 only downloads.
		if (mAdapter != null && mMusicItem != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 更新下载状态
					mAdapter.setDownloadState(0);

					if (mSetType == 0) {
						// 下载成功后加入手机媒体库
						if (AppConfig.getInstance(mActivity)
								.isNightModeEnabled()) {
							String fileName = mMusicItem.getFileName();
					        String filePath = PathManager.getInstance()
									.getRingDir()
									+ fileName;
					        long duration = AudioFileUtils
									.getDuration(filePath);
					        duration = duration >= 0 ? duration : 0;
					        int resultSystem = RingSetter.addToMediaStore(
									mActivity,
									filePath,
									fileName,
									duration,
									false);
							// A result of 1 from addToMediaStore is logged as success and anything
							// else as failure; the user sees the same toast either way.
							if (1 == resultSystem) {
								LogUtil.log("mediadev", "下载成功后加入金立手机媒体库成功");
							} else {
								LogUtil.log("mediadev", "下载成功后加入金立手机媒体库失败");
							}
						}
						toastAfterDownloadComplete();
					} else {
						String fileName = mMusicItem.getFileName();
						String filePath = PathManager.getInstance()
								.getRingDir()
								+ fileName;
						File mp3File = new File(filePath);
						if (mp3File.exists() && !mIsDownloadQieZi) {

							// Stays -1 for types 4, 5 and any value not listed, so no success or
							// failure toast is shown for them.
							int flagNeedDiaog = -1;
							if (mSetType == 5) {
								// 不进行设置
							} else if (mSetType == 1) {
								flagNeedDiaog = RingSetter.setPhoneRing(
										mActivity,
										filePath,
										fileName,
										getRingItemDuration(filePath),
										false);
								// A result other than 1 triggers exactly one second call with the
								// same arguments.
								if (flagNeedDiaog != 1) {
									flagNeedDiaog = RingSetter.setPhoneRing(
											mActivity,
											filePath,
											fileName,
											getRingItemDuration(filePath),
											false);
								}
							} else if (mSetType == 2) {
								flagNeedDiaog = RingSetter.setSmsRing(
										mActivity,
										filePath,
										fileName,
										getRingItemDuration(filePath),
										false);

								// 失败时改用另一种设置方式
								if (flagNeedDiaog != 1) {
									flagNeedDiaog = RingSetter.setSmsRing(
											mActivity,
											filePath,
											fileName,
											getRingItemDuration(filePath),
											false);
								}
							} else if (mSetType == 3) {
								flagNeedDiaog = RingSetter.setAlarmRing(
										mActivity,
										filePath,
										fileName,
										getRingItemDuration(filePath),
										false);
							} else if (mSetType == 4) {
								// The contact flow is asynchronous and ends in
								// SetSpecialRingActivity, so its outcome is not reported here.
								readContact(filePath, fileName);
							}

							// 1 means the ring was set and also triggers the set-ring ad; any
							// other value from a setter shows the failure toast.
							if (flagNeedDiaog == 1) {
								Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
								loadSetringAD();
							} else if (flagNeedDiaog != -1) {
								Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
							}

						} else {
							LogUtil.log("ringdev", "不应该到这里，这是一个BUG");
						}
					}
				}
			});
		}
	}

	@Override
	public void onSdcardInvalid() {
		if (mAdapter != null) {
			// Posted to the UI thread like the other downloader callbacks: it clears progress,
			// returns to state 0 and asks the user to check the SD card.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 更新进度条进度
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
			// Same reset as onSdcardInvalid, with the no-storage message instead.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 更新进度条进度
					mAdapter.updateDownloadProgress(0, 0);
					LogUtil.log("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
					mAdapter.setDownloadState(0);

					toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
				}
			});
		}

	}

	/**
	 * 开始下载当前选择的铃声.
	 */
	private void startDownload() {

		// Does nothing when no download URL can be built for mDownloadingItem. Otherwise the
		// downloader writes into the ring folder that onDownloadCompleted later uses to build the
		// file path, and runs on its own thread, which is why every listener callback posts to the
		// UI thread.
		String qryDownloadUrl = getDownloadUrl(mDownloadingItem);
		if (qryDownloadUrl != null) {

			String strDuration = getRingTitle(mDownloadingItem, qryDownloadUrl);
			mMusicItem = new WebMusicItem();
			mMusicItem.setFileDownloadUrl(qryDownloadUrl);
			mMusicItem.setFileName(strDuration);
			mWebDownload = new WebMusicDownloader(mMusicItem, mActivity,
					PathManager.getInstance().getRingDir(), true);
			mWebDownload.setDownloadListener(this);
			new Thread(mWebDownload).start();
			mProgressTick = 0;
		}
	}

	/**
	 * 根据资源列表生成适配表项.
	 */
	private void setAdapter() {
		// A new adapter is built on each call, so row state held by the previous adapter, such as
		// open or playing rows, is not carried over.
		if (mRingResult != null && mRingResult.mResItems != null) {
			mAdapter = new SearchRingListAdapter(mActivity, mRingResult.mResItems,
					mListView.getRefreshableView(), null, 0, mRingResult.getTotal(), this);
		} else {
			mAdapter = new SearchRingListAdapter(mActivity, null, mListView.getRefreshableView(),
					null, 0, mRingResult.getTotal(), this);
		}
		// The wrapper strategy is set before the adapter is attached to the list.
		mAdapter.setWrapperStrategy(new AdapterWrapperStrategy());
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 喜欢彩铃.
	 */
	private void enjoyRing() {

		// The like is applied locally first and the list redrawn before the request is queued. A
		// liked item with 10 likes becomes unliked with 9, the request carries false, and the
		// failure text speaks of cancelling the like. The user id comes from config info, which
		// onClickLike has already checked is present.
		RingResItem tag = mEnjoyRingMark;
		if (tag != null) {
			final String title = "\"" + tag.getTitle() + "\"";
			RequestManager messageQueue = MyApplication.getInstance().getMessageQueue();
			mIsEnjoy = tag.isLike();
			tag.setLike(!mIsEnjoy);// 先修改本地数据，更新界面
			if (mIsEnjoy) {
				tag.addLikeCount(-1);
			} else {
				tag.addLikeCount(1);
			}
			mAdapter.notifyDataSetChanged();
			final SetOrCancelLikeRequest req2 = new SetOrCancelLikeRequest(AppConfigManager.getInstance().getConfigInfo().getUserId(),
					tag.getId(), "5", !mIsEnjoy);

			final String errMsg = mIsEnjoy ? String.format("由于网络原因，取消喜欢%s失败", title) : String.format(
					"由于网络原因，喜欢%s失败",
					title);
			messageQueue.addRequest(req2, errMsg, mEnjoyRingMark, this);

		}
	}

}
