/*
 * Lists the phone's contacts so the user can preview, set or reset each contact's call ringtone.
 * Contacts are loaded off the UI thread into mInfos and split in place into a special list (those
 * with a ring path) and a normal list (those without). The adapter shows the special list first,
 * then the normal list, so every row position is mapped back to one of the two lists by
 * subtracting the special count. A map from index letters to first row positions drives the side
 * bar and the scroll overlay, and the search box filters mInfos and rebuilds both lists. Choosing
 * "set" for a logged-in user runs a chain of account queries before the ring selection screen
 * opens, and its result is written back into the contact data.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.ads.AdCallback;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.SideBar;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.PositionOverlay;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.querydownloadworklist.QueryDownloadWorkListRequest;
import com.iflytek.http.protocol.querylikelist.LikeListRequest;
import com.iflytek.http.protocol.querymyringwork.MakeListRequest;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.data.ContactDataCache;
import com.iflytek.ui.helper.ContactFilter;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.PinyinUtils;
import com.iflytek.utility.RingtoneUtil;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.ContactFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class SetRingForCantactsEntity extends BaseBLIViewEntity implements
		View.OnClickListener, AbsListView.OnScrollListener, HttpRequestListener,
		ContactFilter.FilterResultListener, MyContactsAdapter.OnContactItemClickListener {
	/**
	 * Request code for SelectRingActivity, checked in onActivityResult; it shares the value 1000
	 * with ID_REQ_CALL_UP_MUSIC, but that one is a wait-dialog id, not an activity request code.
	 */
	public static final int REQUEST_CODE_SELECT_RING_ACTIVITY = 1000;
	private static final int MSG_TEXT_CHANGED = 600;

	/**
	 * Id of the wait dialog shown in createView while contacts load; onTimeout uses it to tell a
	 * contact-loading timeout from a network timeout.
	 */
	private static final int ID_REQ_CALL_UP_MUSIC = 1000;

	private static final int MSG_UPDATE_FILTER_DATA = 0x00000067;
	private static final int MSG_SET_RING_SUCCESSED = 0x000000C8;

	private ListView mContactList;// 联系人列表
	private MyContactsAdapter mContactsAdapter;// 联系人适配器
	private SideBar mIndexBar;// 字母索引
	private View mClearEditView;// 清除搜索框按钮
	private EditText mSearchEditText;// 搜索框
	private View mEmptyView;// 联系人为空提示框
	private PositionOverlay mTxtOverlay;// 索引提示框
	private ArrayList<ContactInfo> mInfos = new ArrayList<ContactInfo>();// 联系人列表
	/**
	 * Contact count from the last fetch; when a fetch returns a different count, row positions may
	 * have shifted, so playback is stopped.
	 */
	private int mInfoTemps = 0;
	/**
	 * Contacts whose ring path is blank; filled in place by sortContacts, never replaced, because
	 * the adapter holds this same list object.
	 */
	private List<ContactInfo> mNorContactsList = new ArrayList<ContactInfo>();// 普通联系人列表
	/**
	 * Contacts with a non-blank ring path, shown ahead of the normal list; like mNorContactsList
	 * it is cleared and refilled in place so the adapter keeps seeing it.
	 */
	private List<ContactInfo> mSpecialContactsList = new ArrayList<ContactInfo>();// 特殊联系人列表

	private ContactFilter mContactFilter;// 搜索过滤器
	private int mScrollState;
	private Handler mHandler;
	private DisapearThread mDisapearThread;
	private boolean mToastSucc = false;

	private AudioInfo mCurRingtone;
	/**
	 * Sent to SelectRingActivity as the "type" extra; onSetContactRing sets it to 1 before each
	 * set flow.
	 */
	private int mSetType;
	private RequestHandle mReqHandler;
	/**
	 * Contact the current set or reset acts on; read again when the ring selection result comes
	 * back and in the success toast.
	 */
	private ContactInfo mCurrentContact;

	public SetRingForCantactsEntity(Context context, Application app,
			AnimationActivity activity, AudioInfo audioInfo) {
		super(context, app, activity);
		mCurRingtone = audioInfo;

		// With no ringtone passed in, the device's current call ringtone is used, and
		// onPlayContactRing falls back to it for contacts without their own ring.
		if (mCurRingtone == null) {
			RingtoneUtil rUtil = new RingtoneUtil();
			mCurRingtone = new AudioInfo(rUtil.getCallRingtone(mActivity));
			if (mContactsAdapter != null) {
				mContactsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final PlayableItem createPlayableItem(Object item, String uniqueId) {
		return (PlayableItem) item;
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(
				R.layout.set_ring_for_contacts_layout, null);

		// Shows the loading dialog under ID_REQ_CALL_UP_MUSIC; updateListView dismisses it once
		// the contact list is first built.
		showWaitDialog(0, true, ID_REQ_CALL_UP_MUSIC);

		mContactList = (ListView) layout.findViewById(R.id.my_contact_list);
		mIndexBar = (SideBar) layout.findViewById(R.id.sideBar);
		mClearEditView = layout.findViewById(R.id.clear_edit);
		mSearchEditText = (EditText) layout.findViewById(R.id.edit);
		mEmptyView = layout.findViewById(R.id.search_result_empty_tv);

		mClearEditView.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(mTextWatcher);

		// Index table for the side bar; its first entry is the same key that updateFilterData and
		// updateContactInfoData map to row 0 for the special section, followed by '#' for names
		// without a letter initial.
		mIndexBar.setCharTable(new char[] { '\u2606', '#', 'A', 'B', 'C', 'D',
				'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
				'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' });
		mIndexBar.attachListView(mContext, mContactList);

		mTxtOverlay = new PositionOverlay(mContext);

		// The side bar writes the touched letter into the overlay's view, so the overlay must
		// exist before this call.
		mIndexBar.setTextView(mTxtOverlay.getView());

		mHandler = new Handler();
		mDisapearThread = new DisapearThread();
		mContactFilter = new ContactFilter(mInfos, this);

		mContactList.setOnScrollListener(this);

		return layout;
	}

	@Override
	protected String formatAudioCacheFileName(Object item) {
		String name = null;
		if (item instanceof FilePlayableItem) {
			final String url = ((FilePlayableItem) item).getUrl();
			name = PathManager.getInstance().getAudioCacheFile(url);
		} else if (item instanceof LocalPlayableItem) {
			name = ((LocalPlayableItem) item).getPath();
		}
		return name;
	}

	@Override
	public String getMenuTip() {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return "请选择联系人";
	}

	@Override
	protected void handleOtherUIMessage(Message msg) {
		switch (msg.what) {
		// Filter results come in through onFilterResult; they are partitioned into the shared
		// lists, the letter map is rebuilt for the filtered rows, and the list jumps back to the
		// top.
		case MSG_UPDATE_FILTER_DATA:
			final List<ContactInfo> filterInfo = (List<ContactInfo>) msg.obj;
			// No match shows the empty hint and hides the list instead of showing an empty list.
			if (filterInfo.isEmpty()) {
				mEmptyView.setVisibility(View.VISIBLE);
				mContactList.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mContactList.setVisibility(View.VISIBLE);

				sortContacts(filterInfo);

				Map<String,Integer>  map=updateFilterData(mSpecialContactsList,mNorContactsList);
				updateListView(map);
				mContactsAdapter.notifyDataSetChanged();
				mContactList.setSelection(0);
			}
			break;
		// Sent 1000 ms after onResume so a search typed before leaving the screen is applied again
		// to the freshly loaded contacts; blank text does nothing.
		case MSG_TEXT_CHANGED:
			if (mSearchEditText != null
					&& TextUtil.isNotBlank(mSearchEditText.getText()
							.toString())) {
				mClearEditView.setVisibility(View.VISIBLE);

				mContactFilter.filter(mSearchEditText
						.getText().toString());
			}
			break;
		case MSG_SET_RING_SUCCESSED:
			// Queued from onResume after a ring was set, using mCurrentContact from
			// onActivityResult.
			toast(String.format("已成功设置为  %s 的来电铃声", mCurrentContact.mName));
			break;
		default:
			break;
		}
	}

	@Override
	protected final boolean isTheSamePlayableItem(PlayableItem current,
			PlayableItem target, int curPos, int targetPos) {
		return current == target && (mCurPlayIndex == targetPos);
	}

    @Override
    public void notifySetColorRingAdapter(){
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_SELECT_RING_ACTIVITY:
			if (data != null) {
				// Consumed in onResume, which shows the success toast and clears the flag.
				mToastSucc = true;
				updateCurContact(data.getStringExtra("setting_ring_path"),
						data.getStringExtra("setting_ring_name"));
				sortContacts();
				updateListView(updateContactInfoData(mSpecialContactsList,
						mNorContactsList));

				Editable text = mSearchEditText.getText();
				if (text != null && TextUtil.isNotBlank(text)) {
					mContactFilter.filter(text.toString().trim());
				}
			}
			break;
		}
	}

	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelRequest();
	}

	@Override
	public void onClick(View v) {
		if (v == mClearEditView) {// 清除搜索框文本内容

			mSearchEditText.setText("");
		}
	}

	@Override
	public void onDestroy() {
		if (mTxtOverlay != null) {
			mTxtOverlay.removeView();
		}

		super.onDestroy();
	}

	@Override
	public void onFilterResult(List<ContactInfo> result) {
		// Drops an update that is still queued so only the newest filter result is drawn.
		mUIHandler.removeMessages(MSG_UPDATE_FILTER_DATA);
		mUIHandler.sendMessage(mUIHandler.obtainMessage(
				MSG_UPDATE_FILTER_DATA, result));
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult result,
			final int requestTypeId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.requestSuccess()) {
					switch (requestTypeId) {
					// Ids 131, 147 and 132 route to onQueryMakeOK, onQueryDownloadOK and
					// onQueryLikeOK, the three steps of the chain begun by requestMake.
					case 131:
						onQueryMakeOK((QueryUserActivityResult) result);
						break;
					case 132:
						onQueryLikeOK((QueryUserActivityResult) result);
						break;
					case 147:
						onQueryDownloadOK((QueryUserActivityResult) result);
						break;
					}
				} else {

					// A failed step of the chain is passed on as a null result, which moves on to
					// the next query; for id 132 the selection screen opens without a list.
					if (requestTypeId == 131) {// 查询用户DYM作品
						onQueryMakeOK(null);// 对于DYM获取失败了仍然继续
					} else if (requestTypeId == 147) {// 查询用户下载
						onQueryDownloadOK(null);// 对于DYM获取失败了仍然继续
					} else if (requestTypeId == 132) {
						onQueryLikeOK(null);// 对于DYM获取失败了仍然继续
					} else {
						dismissWaitDialog();
						// 直接toast错误提示
						toast(result.getReturnDesc());
					}
				}
			}
		});
	}

	@Override
	public void onHttpRequestError(int errorCode, final int requestTypeId,
			final String errorMessage) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (requestTypeId == 131) {// 查询用户DYM作品
					onQueryMakeOK(null);// 对于DYM获取失败了仍然继续

				} else if (requestTypeId == 147) {// 查询用户下载
					onQueryDownloadOK(null);// 对于DYM获取失败了仍然继续
				} else if (requestTypeId == 132) {
					onQueryLikeOK(null);// 对于DYM获取失败了仍然继续
				} else {
					dismissWaitDialog();
					toast(R.string.network_exception_retry_later,
							"SetRingForContactsEntity::1");
				}
			}
		});
	}
	
    @Override
    public void onPause(){
    	super.onPause();
    }

	@Override
	public void onPlayContactRing(int position) {
		ContactInfo item = null;
		if (position < mSpecialContactsList.size()) {
			item = mSpecialContactsList.get(position);
		} else {
			item = mNorContactsList.get(position - mSpecialContactsList.size());
		}

		String url = null;
		// A contact without its own ring previews the default ringtone from the constructor; if
		// neither has a path, nothing plays.
		if (item == null || item.mRingPath == null) {
			if (mCurRingtone != null) {
				url = mCurRingtone.mPath;
			}
		} else {
			url = item.mRingPath;
		}

		if (TextUtil.isBlank(url)) {
			return;
		}
		playOrStop(new LocalPlayableItem(url), position);
	}

	@Override
	protected void onPlayerError(String errorMsg) {
		toast("歌曲无法播放，格式不支持或者文件不存在");
	}

	@Override
	protected void onPlayerStarted(int curPlayIndex) {
		super.onPlayerStarted(curPlayIndex);

		if (2 == curPlayIndex) {
			if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
				AdConfigHelper.getAdHelper(mActivity, "007")
						.loadAd((Context) mActivity, (AdCallback) null);
			}
			ConfigHelper.notifyPlayStarted();
		}
		// 刷新列表
		if (mContactsAdapter != null) {
			mContactsAdapter.refreshUI(mCurPlayIndex, PlayState.PLAYING);
		}
	}

	@Override
	protected void onPlayerStopped() {
		super.onPlayerStopped();
		// 刷新列表
		if (mContactsAdapter != null) {
			mContactsAdapter.refreshUI(mCurPlayIndex, PlayState.UNINIT);
		}
	}

	@Override
	public void onResetContactRing(int position) {
		if (position < mSpecialContactsList.size()) {

			// Stops playback first because the reset moves the contact to the normal section and
			// row positions shift.
			stopPlayer();
			mCurrentContact = mSpecialContactsList.get(position);
			if (mCurrentContact == null) {
				return;
			}
			// On success the ring path and name are cleared to null in both the cached contact
			// list and mInfos, so sortContacts puts the contact back among the normal contacts.
			if (resetSpecifyRing(mCurrentContact.getId())) {
				LogUtil.log("SetRingContacts", "重置成功");
				updateContactList(null, null);
				updateAllContactList(null, null);
				sortContacts();
				updateListView(updateContactInfoData(mSpecialContactsList,
						mNorContactsList));

				Editable text = mSearchEditText.getText();
				if (text != null && TextUtil.isNotBlank(text.toString().trim())) {
					mContactFilter.filter(text.toString().trim());
				}
			} else {
				LogUtil.log("SetRingContacts", "重置失败");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Contacts are fetched again on every resume, so changes made outside this screen show up.
		getContactInfo();

		if (mUIHandler != null) {
			mUIHandler.removeMessages(MSG_TEXT_CHANGED);
			mUIHandler.sendMessageDelayed(
					mUIHandler.obtainMessage(MSG_TEXT_CHANGED), 1000);
		}

		if (mToastSucc) {
			mUIHandler.sendEmptyMessageDelayed(MSG_SET_RING_SUCCESSED,
					500);
			mToastSucc = false;
		}
	}

	private boolean mIsShowOverLay = false;

	@SuppressLint("DefaultLocale")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mSpecialContactsList != null && !mSpecialContactsList.isEmpty()) {
			int count = mSpecialContactsList.size();
			// With 4 special contacts and firstVisibleItem 6, the letter comes from normal contact
			// 2.
			if (firstVisibleItem >= count) {
				if (mNorContactsList != null && !mNorContactsList.isEmpty()) {
					// Records whether a letter applies, so onScrollStateChanged only shows the
					// overlay while scrolling over normal contacts.
					mIsShowOverLay = true;
					String firstPY = PinyinUtils.getPinyin(
							mNorContactsList.get(firstVisibleItem - count).mName)
							.toUpperCase();

					if (TextUtil.isNotBlank(firstPY)) {
						char initialChar = firstPY.charAt(0);
						mTxtOverlay.showText(String.valueOf(initialChar));

						mIndexBar.setSelectIndexByChar(initialChar);
					}
				} else {
					mIsShowOverLay = false;
				}
			} else {
				mIsShowOverLay = false;
				mIndexBar.setSelectIndexByChar('\u2606');
			}
		} else {
			if (mNorContactsList != null && !mNorContactsList.isEmpty()) {
				mIsShowOverLay = true;
				String firstPY = PinyinUtils.getPinyin(
						mNorContactsList.get(firstVisibleItem).mName)
						.toUpperCase();

				if (TextUtil.isNotBlank(firstPY)) {
					char initialChar = firstPY.charAt(0);
					mTxtOverlay.showText(String.valueOf(initialChar));

					mIndexBar.setSelectIndexByChar(initialChar);
				}
			} else {
				mIsShowOverLay = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mHandler.removeCallbacks(mDisapearThread);
			mHandler.postDelayed(mDisapearThread, 1000);
		} else {
			if (mIsShowOverLay) {
				mTxtOverlay.showWithVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSetContactRing(int position) {
		mSetType = 1;
		if (position < mSpecialContactsList.size()) {
			mCurrentContact = mSpecialContactsList.get(position);
		} else {
			mCurrentContact = mNorContactsList.get(position
					- mSpecialContactsList.size());
		}

		onSetRingtone();
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int reqeustId) {
		final int id = reqeustId;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A timeout on the contact-loading dialog only reports the failure, while any
				// other dialog cancels the pending request first.
				if (id == ID_REQ_CALL_UP_MUSIC) {
					toast("读取通讯录失败");
				} else {
					cancelRequest();
					toast(R.string.network_timeout,
							"SetRingForContactsEntity::2");
				}
			}
		});
	}

	private void cancelRequest() {
		// The handle is cleared after cancelling, so a second cancel does nothing.
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	/**
	 * Strips the file extension from the name when the URL contains the ring directory after index
	 * 0; for example "song.mp3" becomes "song". If either argument is null the result is null.
	 */
	private String formatDiaplayName(String displayName, String url) {
		String name = null;
		if (displayName != null && url != null) {
			name = displayName;
			String setringPath = PathManager.getInstance().getRingDir();
			if (url.indexOf(setringPath) > 0) {
				int firstDot = name.lastIndexOf(".");
				if (firstDot > 0) {
					name = name.substring(0, firstDot);
				}
			}
		}

		return name;
	}

	private void getContactInfo() {
		// The fetch runs asynchronously, and its callback hops to the UI thread; the loading
		// dialog is shown last so its cancel listener is set first.
		final ContactFetcher fetcherHelper = new ContactFetcher();
		final LoadingDialog dialog = new LoadingDialog(mContext, -1);
		fetcherHelper.fetchContacts(mContext, false,
				new ContactFetcher.ContactFetchCallback() {

					@Override
					public void onFetcherContactsComplete(
							final List<ContactInfo> list) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if (list != null && list.size() > 0) {
									// Filled under the lock that mInitPYTask also takes, so the
									// background pinyin pass never copies a half-filled list.
									synchronized (mInfos) {
										mInfos.clear();
										mInfos.addAll(list);
									}
									if (mInfoTemps != mInfos.size()) {
										// 异步搜索列表变化，关闭播放器
										stopPlayer2();
										mInfoTemps = mInfos.size();
									}
									sortContacts(mInfos);
									// Pinyin for all names is filled in the background after the
									// UI list is built; sorting and the letter map do not wait for
									// it.
									CacheForEverHelper
											.runInBackground(mInitPYTask);
									
									   Map<String,Integer>  map=
									   updateContactInfoData(mSpecialContactsList,mNorContactsList);
									   updateListView(map);
								} else {
									dismissWaitDialog();
									toast("未获取到联系人");

									// An empty or null result closes both dialogs, shows a toast
									// and stops the fetch.
									fetcherHelper.cancel();
									dialog.dismiss();
								}
							}
						});
					}

					@Override
					public void onFetcherSingleNubContactsComplete(
							List<SingleNumContactInfo> sncis) {
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				fetcherHelper.cancel();
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						  Map<String,Integer>  map=
								   updateContactInfoData(null,null);
								   updateListView(map);
					}
				});
			}
		});
		dialog.show();
	}
	
	/**
	 * Works on a snapshot copy so the UI thread can clear and refill mInfos while names are being
	 * converted.
	 */
	private Runnable mInitPYTask = new Runnable() {
		@Override
		public void run() {
			List<ContactInfo> infos;
			synchronized (mInfos) {
				infos = new ArrayList<ContactInfo>(mInfos);
			}
			for (ContactInfo info : infos) {
				PinyinUtils.fillPinyin(info.mName, info);
			}
		}
	};

	/**
	 * A contact counts as normal only when its ring path is blank; any non-blank path puts it in
	 * the special section.
	 */
	private boolean isNormalContact(ContactInfo info) {
		String curPath = null;
		if (mCurRingtone != null && TextUtil.isNotBlank(mCurRingtone.mPath)) {
			curPath = mCurRingtone.mPath;
		}

		if (TextUtil.isBlank(info.mRingPath)) {
			return true;
		} else {
			return false;
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Playback is stopped on every edit because filtering changes which contact sits at
			// each row.
			stopPlayer();

			String text = s.toString();
			if (TextUtil.isBlank(text)) {
				// Blank text restores the full list from ContactDataCache and hides the clear
				// button and the empty hint.
				reInitList();

				mEmptyView.setVisibility(View.GONE);
				mContactList.setVisibility(View.VISIBLE);
				mClearEditView.setVisibility(View.GONE);
			} else {
				mClearEditView.setVisibility(View.VISIBLE);
				mContactFilter.filter(text);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Last step of the chain: it always opens the selection screen, with the like result or null.
	 */
	private void onQueryLikeOK(QueryUserActivityResult result) {
		dismissWaitDialog();

		stopPlayer();

		Intent intent = new Intent(mContext, SelectRingActivity.class);

		intent.putExtra("like", result);
		intent.putExtra("type", mSetType);
		intent.putExtra("contact", mCurrentContact);
		mActivity.startActivityForResult(intent,
				REQUEST_CODE_SELECT_RING_ACTIVITY, R.anim.push_left_in,
				R.anim.push_right_out);
	}

	private void onQueryMakeOK(QueryUserActivityResult result) {
		// A null, failed or empty result moves on to the download query; otherwise the selection
		// screen opens with this list.
		if (result == null || result.getDymList() == null
				|| result.getDymList().size() <= 0) {
			requestDownload();
		} else {
			dismissWaitDialog();
			stopPlayer();

			Intent intent = new Intent(mContext, SelectRingActivity.class);

			intent.putExtra("make", result);
			intent.putExtra("type", mSetType);
			intent.putExtra("contact", mCurrentContact);
			mActivity.startActivityForResult(intent,
					REQUEST_CODE_SELECT_RING_ACTIVITY, R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}

	private void onQueryDownloadOK(QueryUserActivityResult result) {
		// A null or empty download result moves on to the like query; otherwise the screen opens
		// with the download list.
		if (result == null || result.getDymList() == null
				|| result.getDymList().size() <= 0) {
			requestLike();
		} else {
			dismissWaitDialog();
			stopPlayer();

			Intent intent = new Intent(mContext, SelectRingActivity.class);

			intent.putExtra("download", result);
			intent.putExtra("contact", mCurrentContact);
			intent.putExtra("type", mSetType);
			mActivity.startActivityForResult(intent,
					REQUEST_CODE_SELECT_RING_ACTIVITY, R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}

	private void onSetRingtone() {
		// Without config info or a login, the selection screen opens at once with no account
		// lists; otherwise the make, download and like queries run in turn until one returns
		// entries.
		ConfigInfo cm = AppConfigManager.getInstance().getConfigInfo();
		if (cm == null || !cm.isLogin()) {
			stopPlayer();
			Intent intent = new Intent(mContext, SelectRingActivity.class);

			intent.putExtra("type", mSetType);
			intent.putExtra("contact", mCurrentContact);
			mActivity.startActivityForResult(intent,
					REQUEST_CODE_SELECT_RING_ACTIVITY, R.anim.push_left_in,
					R.anim.push_right_out);
		} else {
			requestMake();
			showWaitDialog(0, true, -1);
		}
	}

	/**
	 * Reloads the full list and scrolls to the top; the adapter refresh is skipped if it has not
	 * been created yet.
	 */
	private void reInitList() {
		refreshContactListView();

		if (mContactsAdapter != null) {
			mContactsAdapter.notifyDataSetChanged();
			mContactList.setSelection(0);
		}
	}

	private void refreshContactListView() {
		 // Rebuilds mInfos from ContactDataCache rather than from the last fetch, then re-sorts,
		 // refills pinyin in the background and rebuilds the letter map.
		 List<ContactInfo> infos =
		 ContactDataCache.getInstance().getContactList();
		if (mInfos != null) {
		synchronized (mInfos) {
		mInfos.clear();
		if (infos != null && infos.size() > 0) {
		mInfos.addAll(infos);
		}
		}
		}
		sortContacts(mInfos);
		CacheForEverHelper.runInBackground(mInitPYTask);
		Map<String,Integer>  map=
		updateContactInfoData(mSpecialContactsList,mNorContactsList);
		updateListView(map);
	}

	protected void refreshDymList() {
	}

	/**
	 * Like requestLike and requestMake, this is only reached after onSetRingtone's login check, so
	 * config info and account are expected to be present; the handle is kept for cancelRequest.
	 */
	private void requestDownload() {
		String id = AppConfigManager.getInstance().getConfigInfo()
				.getAccountInfo().mId;
		QueryDownloadWorkListRequest request = new QueryDownloadWorkListRequest(id, "0");
		mReqHandler = HttpRequestSender.send(request, this,
				request.getRequestTypeId(), mContext);
	}

	private void requestLike() {
		String id = AppConfigManager.getInstance().getConfigInfo()
				.getAccountInfo().mId;
		LikeListRequest request = new LikeListRequest(id, "1", "0");
		mReqHandler = HttpRequestSender.send(request, this,
				request.getRequestTypeId(), mContext);
	}

	private void requestMake() {
		String id = AppConfigManager.getInstance().getConfigInfo()
				.getAccountInfo().mId;
		MakeListRequest  request = new MakeListRequest(id, "1", "0");
		mReqHandler = HttpRequestSender.send(request, this,
				request.getRequestTypeId(), mContext);
	}

	protected boolean requestMoreDym() {
		return false;
	}

	/**
	 * Clears CUSTOM_RINGTONE for one contact row and returns true only if the provider reports at
	 * least one updated row; a non-numeric id throws in Long.valueOf and is caught, giving false.
	 */
	private boolean resetSpecifyRing(final String id) {
		boolean result = false;
		try {
			ContentValues cv;
			Uri uri;
			cv = new ContentValues();
			uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
			cv.clear();
			cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, (String) null);
			String where = ContactsContract.Contacts._ID + " = " + id;
			int count = mContext.getContentResolver().update(uri, cv, where,
					null);
			if (count > 0) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.log("SetRingContacts", "更新联系人媒体库出现异常 setringforcontactsentity::line 252");
		}

		return result;
	}

	private void sortContacts() {
		sortContacts(mInfos);
	}

	/**
	 * Null or empty input returns before clearing, so both lists keep their previous contents;
	 * otherwise the lists are emptied and refilled in the input's order.
	 */
	private void sortContacts(List<ContactInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}

		mNorContactsList.clear();
		mSpecialContactsList.clear();

		for (ContactInfo info : infos) {
			if (isNormalContact(info)) {
				mNorContactsList.add(info);
			} else {
				mSpecialContactsList.add(info);
			}
		}
	}
	/**
	 * Sets the ring fields of every mInfos entry whose id equals the current contact's; null
	 * arguments clear them, as in the reset flow.
	 */
	private void updateAllContactList(String path,String name) {
		if (mCurrentContact == null || mCurrentContact.getId() == null) {
			return;
		}
		if (mInfos != null && !mInfos.isEmpty()) {
			for (ContactInfo contactInfo : mInfos) {
				if (!TextUtil.isBlank(contactInfo.getId()) && contactInfo.getId().equals(mCurrentContact.getId())) {
					contactInfo.mRingPath = path;
					contactInfo.mRingName = name;
				}
			}
		}
	}
	
	//当前编辑的联系人列表
	private void updateContactList(String path,String name) {
		// Same update on the shared ContactDataCache list, matching ids case-insensitively, so
		// that a later reInitList sees the change.
		if (mCurrentContact == null || mCurrentContact.getId() == null) {
			return;
		}
		ArrayList<ContactInfo> infos = (ArrayList<ContactInfo>) ContactDataCache.getInstance().getContactList();
		if (infos != null) {
			for (int i = 0; i < infos.size(); ++i) {
				ContactInfo info = infos.get(i);
				if (info.getId() == null) {
					continue;
				}
				if (info.getId().equalsIgnoreCase(mCurrentContact.getId())) {
					info.mRingName = name;
					info.mRingPath = path;
				}
			}
		}
	}

	/**
	 * Does nothing if either value is blank or no contact is current; only the first mInfos entry
	 * with a matching id is updated.
	 */
	private void updateCurContact(String filePath, String fileName) {
		if (TextUtil.isBlank(filePath) || TextUtil.isBlank(fileName)
				|| mCurrentContact == null) {
			return;
		}

		mCurrentContact.mRingPath = filePath;
		mCurrentContact.mRingName = fileName;

		for (ContactInfo info : mInfos) {
			if (TextUtil.isNotBlank(info.getId())
					&& info.getId().equals(mCurrentContact.getId())) {
				info.mRingPath = mCurrentContact.mRingPath;
				info.mRingName = mCurrentContact.mRingName;
				break;
			}
		}
	}
	
	/**
	 * Maps each index key to the first row that starts it: the special key to 0, and each initial
	 * to its first index in the normal list plus the special count. For example, with 2 special
	 * contacts and normal names whose pinyin starts A, B, B, the map is A→2 and B→3; initials that
	 * are not letters go under "#".
	 */
	private Map<String, Integer> updateFilterData(List<ContactInfo> specialList,
			List<ContactInfo> stringList) {
		Map<String, Integer> charMap = new HashMap<String, Integer>();
		int count = 0;
		// 特殊联系人列表
		if (specialList != null && !specialList.isEmpty()) {
			count = specialList.size();
			charMap.put("\u2606", 0);
		}
		// 普通联系人列表
		if (stringList != null && stringList.size() > 0) {
			int size = stringList.size();
			for (int i = 0; i < size; i++) {
				ContactInfo info = stringList.get(i);
				String pinyinStr = PinyinUtils.getPinyin(info.mName);
				if (TextUtil.isNotBlank(pinyinStr)) {
					char c = pinyinStr.substring(0, 1).toUpperCase().charAt(0);
					String key;
					if (PinyinUtils.isLetter(c)) {
						key = String.valueOf(c);
					} else {
						key = "#";
					}

					if (!charMap.containsKey(key)) {
						charMap.put(key, i + count);
					}
				}
			}
		}
		return charMap;
		}

	
	/**
	 * Builds the same letter map as updateFilterData for the full list; the per-contact
	 * ContactInfo copies made in both loops are not stored, so only the map is returned.
	 */
	private Map<String, Integer> updateContactInfoData(
			List<ContactInfo> specialList, List<ContactInfo> stringList) {
		Map<String, Integer> charMap = new HashMap<String, Integer>();
		int count = 0;
		// 特殊联系人列表
		if (specialList != null && !specialList.isEmpty()) {
			count = specialList.size();
			for (int i = 0; i < count; i++) {
				ContactInfo info = specialList.get(i);

				ContactInfo contactinfo = new ContactInfo();
				contactinfo.setId(info.getId());
				contactinfo.mRingName = info.mRingName;
				contactinfo.mName = info.mName;
				contactinfo.mRingPath = info.mRingPath;
			}
			charMap.put("\u2606", 0);
		}
		// 普通联系人列表
		if (stringList != null && stringList.size() > 0) {
			int size = stringList.size();
			for (int i = 0; i < size; i++) {
				ContactInfo info = stringList.get(i);

				ContactInfo contactinfo = new ContactInfo();
				contactinfo.setId(info.getId());
				contactinfo.mRingName = info.mRingName;
				contactinfo.mName = info.mName;
				contactinfo.mRingPath = info.mRingPath;

				String pinyinStr = PinyinUtils.getPinyin(contactinfo.mName);
				if (TextUtil.isNotBlank(pinyinStr)) {
					char c = pinyinStr.substring(0, 1).toUpperCase().charAt(0);
					String key;
					if (PinyinUtils.isLetter(c)) {
						key = String.valueOf(c);
					} else {
						key = "#";
					}

					if (!charMap.containsKey(key)) {
						charMap.put(key, i+count);
					}
				}
			}
		}
		return charMap;
	}

	/**
	 * Always closes the wait dialog; the adapter is created once, holding the two shared lists,
	 * and later calls only swap the letter map and notify it.
	 */
	private void updateListView(Map<String, Integer> map) {
		dismissWaitDialog();
		if (mContactsAdapter == null) {
			mContactsAdapter = new MyContactsAdapter(mContext,
					mSpecialContactsList, mNorContactsList, this,map,
					mCurRingtone);
			mContactList.setAdapter(mContactsAdapter);
		} else {
			mContactsAdapter.updateCharMap(map);
			mContactsAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Posted from onScrollStateChanged; it hides the overlay only if the list is still idle when
	 * it runs, so scrolling again before the delay keeps the overlay showing.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mTxtOverlay.showWithVisibility(View.INVISIBLE);
			}
		}
	}
}
