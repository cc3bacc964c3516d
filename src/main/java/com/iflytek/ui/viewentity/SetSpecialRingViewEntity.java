/*
 * Shows the device contacts as a searchable list indexed by pinyin initial, and sets the ring at
 * mRingPath, named mRingName, on the chosen contacts. The constructor starts a background task
 * that fills in pinyin for each contact. That task posts batches to the UI handler as message 101,
 * then message 102, which marks pinyin ready and runs the filter on the current search text.
 * Filter results return through onFilterResult as message 103, which rebuilds mPosMap and swaps
 * the adapter data, while reinitList restores the full list with mInitPosMap. Tapping a row asks
 * for confirmation, sets the ring on that one contact, returns it in the activity result and
 * finishes the activity; setContentRing instead hands mSelectedList to ContactRingSetHelper, whose
 * callback updates ContactDataCache.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.SideBar;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.AskDialog2.DialogActionListener;
import com.iflytek.control.dialog.PositionOverlay;
import com.iflytek.essentialring.R;
import com.iflytek.ui.data.ContactDataCache;
import com.iflytek.ui.helper.ContactFilter;
import com.iflytek.ui.helper.ContactFilter.FilterResultListener;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.PinyinUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.ContactRingSetHelper;
import com.iflytek.utility.ContactRingSetHelper.SetRingListener;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设置特殊联系人铃声ViewEntity
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class SetSpecialRingViewEntity extends BaseViewEntity  implements TextWatcher,OnClickListener, OnScrollListener, OnItemClickListener,  FilterResultListener,SetRingListener {
	/**
	 * Outer result key: the Bundle stored under this name holds the chosen contact under
	 * EXTRA_BUNDLE_NAME.
	 */
	public final static String EXTRA_INTENT_NAME = "extra_intent_name" ;
	public final static String EXTRA_BUNDLE_NAME = "extra_bundle_name" ;
	/**要设置铃声联系人列表*/
	private List<ContactInfo> mSelectedList = new ArrayList<ContactInfo>();
	/**铃声内容路径*/
	private String mRingPath;
	/**铃声名称*/
	private String mRingName;
	/**屏幕类*/
	private SetSpecialRingActivity mActivity;
	/**联系人列表*/
	private List<ContactInfo> mContactList ;
	/**当前显示的数据*/
	private List<ContactInfo> mCurrentList ;
	/**联系人列表视图*/
	private ListView mListView;
	/**搜索栏*/
	private EditText mEditText;
	/**清除输入框内容view*/
	private View mClearView ;
	/**没有搜索结果view*/
	private View mEmptyTV;
	/**浮动提示*/
	private PositionOverlay mTxtOverlay;
	/**拼音首字母索引栏*/
	private SideBar mIndexBar;
	/**设置铃声帮助类*/
	private ContactRingSetHelper mSetHelper ;
	/**适配器*/
	private SetRingSpecialAdapter mAdapter;
	/**消息*/
	private Handler mHandler;
	/**隐藏浮动提示的任务*/
	private DisapearThread mDisapearThread;
	/**列表滑动状态*/
	private int mScrollState;
	/**拼音对应的位置*/
	private Map<String, Integer> mPosMap = new HashMap<String, Integer>();
	/**拼音初始化位置*/
	private Map<String, Integer> mInitPosMap = new HashMap<String, Integer>();
	/**是否初始化拼音*/
	private boolean mPYInited ;
	/**是否创建*/
	protected boolean mIsCreate = false;
	/**联系人过滤器*/
	private ContactFilter mContactFilter;
	/**用户选择的item*/
	private ContactInfo mSelectItem = null;

	/**
	 * Description:构造函数
	 * @param context
	 * @param app
	 * @param activity
	 * @param ringName
	 * @param ringPath
	 * @param contactList
	 * @param isCreate
	 */
	public SetSpecialRingViewEntity(Context context,Application app,SetSpecialRingActivity activity, String ringName, String ringPath, 
			List<ContactInfo> contactList,boolean isCreate) {
		// mCurrentList starts empty and is filled only as pinyin batches arrive in message 101, so
		// nothing is listed before the first batch.
		super(context,app,activity);

		mRingName = ringName;
		mRingPath = ringPath;
		// 加载联系人
		mContactList = contactList;
		// 缓存初始化集合
		mCurrentList = new ArrayList<ContactInfo>(mContactList.size());
		// 初始化过滤器
		mContactFilter = new ContactFilter(mContactList, this);
		// 是否第一次创建铃声
		mIsCreate = isCreate;
		// The pinyin task is started only after every field is set, because it reads mContactList
		// and writes mPosMap and mInitPosMap.
		mActivity = activity;
		// 初始化联系人拼音
		CacheForEverHelper.runInBackground(mInitPYTask);
	}

	/**
	 * Title: createView<br>
	 * Description:创建视图
	 * @return View
	 */
	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.set_special_ring_layout, null);
		mListView = (ListView) view.findViewById(R.id.contact_list);
		mIndexBar = (SideBar) view.findViewById(R.id.sideBar);
		mEditText = (EditText) view.findViewById(R.id.edit);
		mClearView = view.findViewById(R.id.clear_edit);
		mEmptyTV = view.findViewById(R.id.search_result_empty_tv) ;
		mEditText.addTextChangedListener(this);
		mClearView.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
		// The side bar scrolls mListView, and the overlay's view shows the letter it picked.
		mIndexBar.attachListView(mContext,mListView);
		mTxtOverlay = new PositionOverlay(mContext);
		mIndexBar.setTextView(mTxtOverlay.getView());
		// mHandler and mDisapearThread exist only from here on, and message 103 and the scroll
		// callbacks use them.
		mHandler = new Handler();
		mDisapearThread = new DisapearThread();
		mListView.setOnScrollListener(this);
		return view;
	}

	/**
	 * Description:是否确定设置铃声对话框
	 * @param contact
	 */
	private void askSetContentRing(final ContactInfo contact) {
		if(contact != null) {
			final String name = contact.mName;
			// 弹出对话框,确定是否设置铃声
			StringBuilder builder = new StringBuilder();
			builder.append("确定给");
			builder.append(" ");
			builder.append(name);
			builder.append(" ");
			builder.append("设置来电铃声吗？");
			AskDialog2 dialog = new AskDialog2(mContext,builder.toString(),null,false);
			dialog.setActionListener(new DialogActionListener(){

				@Override
				public void onClickCancel() {
				}

				@Override
				public void onClickOk() {
					// 如果文件存在
					if (new File(mRingPath).exists()) {
						Intent Data = new Intent();
						Bundle bd = new Bundle();
						// 设置单个联系人铃声是否成功
						if (setSingleContactRing(contact)) {
							// The cached contact data is cleared after a success, so later reads
							// rebuild it with the new ring.
							ContactDataCache.getInstance().clear();
							bd.putSerializable(EXTRA_BUNDLE_NAME, contact);
							Data.putExtra(EXTRA_INTENT_NAME, bd);
							mActivity.setResult(Activity.RESULT_OK, Data);
							StatisticsUtil.onEvent(mContext, "click_set_contacts_success");
						}else{
							// On failure the intent carries no contact, but the activity still
							// finishes below.
							mActivity.setResult(Activity.RESULT_FIRST_USER,Data);
						}
						mActivity.finish();
					} else{
						toast(R.string.no_file_insdcard);
					}
				}
				
			});
			dialog.show();
		}
	}
	
	/**
	 * Title: getTitle<br>
	 * Description:获取标题
	 * @return CharSequence
	 */
	@Override
	public CharSequence getTitle() {
		return "联系人";
	}

	/**
	 * Function: formatText<br>
	 * Description: 格式化要设置铃声的列表文本<br>
	 * @return String
	 */
	private String formatText() {
		// Example: no selection gives null, one contact named A gives "A", and A plus two others
		// gives "A等".
		String text;
		if (mSelectedList.isEmpty())
			text = null;
		else if (1 == mSelectedList.size())
			text = mSelectedList.get(0).mName;
		else
			text = mSelectedList.get(0).mName + "等";
		return text;
	}


	/**
	 * Description:获取菜单提示
	 * @return String
	 */
	@Override
	public String getMenuTip() {
		return null;
	}

	/**
	 * Title: onDestroy<br>
	 * Description:移除浮动提示并退出过滤器
	 */
	@Override
	public void onDestroy() {
		// The overlay is removed before the base teardown, and the filter is stopped last.
		if (mTxtOverlay!= null)
			mTxtOverlay.removeView();
		super.onDestroy();
		mContactFilter.quit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Title: getResultIntent<br>
	 * Description:返回用户选择的联系人
	 * @return Intent
	 */
	@Override
	public Intent getResultIntent() {
		Intent data;
		// mSelectItem is set by onItemClick before the dialog opens, so a tap the user cancels
		// still returns that contact here under "contact".
		if (mSelectItem == null)
			data = super.getResultIntent();
		else {
			data = new Intent();
			data.putExtra("contact", mSelectItem);
		}
		return data;
	}

	/**
	 * Function: setContentRing<br>
	 * Description: 给多个重要联系人设置铃声<br>
	 * @return void
	 */
	public void setContentRing() {
		// 如果列表为空
		if (mSelectedList.isEmpty()) {
			toast("你还没有选择联系人");
			return;
		}
		// Any earlier helper is dropped and a new one is made for each run; onCancel cancels the
		// one held here.
		mSetHelper = null;
		mSetHelper = new ContactRingSetHelper();
		mSetHelper.execute(mContext, mSelectedList, mRingPath, mRingName, this);
		// The last argument 0 is the request type that onCancel checks to cancel mSetHelper.
		showWaitDialog(-1,true,0) ;
	}

	/**
	 * Function: setSingleContactRing<br>
	 * Description: 给单个联系人设置铃声<br>
	 * @return boolean
	 */
	public boolean setSingleContactRing(ContactInfo contact) {
		long duratioin = 0;
		// A blank path or a negative duration gives 0; otherwise the duration comes from the audio
		// file.
		if (!TextUtil.isBlank(mRingPath)) {
			duratioin = AudioFileUtils.getDuration(mRingPath);
			if (duratioin < 0) {
				duratioin = 0;
			}
		}
		int result = RingSetter.setRingForContact(mContext, mRingPath, mRingName, duratioin,
				contact.getId(), false);
		// Only a result of exactly 1 counts as success, and only then are the contact's ring
		// fields and the cached entry updated.
		if (1 == result) {
			contact.mRingPath = mRingPath;
			contact.mRingName = mRingName;
			updateSingleContact(contact);
			return true;
		}
		return false;

	}

	/**
	 * Title: beforeTextChanged<br>
	 * Description:搜索栏内容改变前方法
	 * @param s
	 * @param start
	 * @param count
	 * @param after
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Title: onTextChanged<br>
	 * Description:搜索栏内容改变时方法
	 * @param s
	 * @param start
	 * @param before
	 * @param count
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Title: afterTextChanged<br>
	 * Description:搜索栏内容改变后方法
	 * @param s
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 如果已经创建了拼音索引,也就是说拼音数据已经设置了
		if (mPYInited) {
			// 如果搜索框里面有信息
			String key = mEditText.getText().toString();
			if (!TextUtil.isBlank(key)) {
				mEmptyTV.setVisibility(View.GONE) ;
				mListView.setVisibility(View.VISIBLE) ;
				mClearView.setVisibility(View.VISIBLE);
				mContactFilter.filter(key);
			}else{
				mClearView.setVisibility(View.GONE);
				// Clearing the text restores the full list at once instead of running the filter
				// on an empty key.
				reinitList() ;
			}
		}
	}

	/**
	 * Runs off the UI thread and records, for each pinyin initial, the index of its first contact;
	 * a blank initial is filed under "#". It assumes mContactList is already sorted by initial,
	 * since only the first index of each initial is kept.
	 */
	private Runnable mInitPYTask = new Runnable() {

		@Override
		public void run() {
			int size = mContactList.size();
			long start = System.currentTimeMillis();
			List<ContactInfo> infoList = new ArrayList<ContactInfo>(10) ;
			ContactInfo info ;
			for (int i = 0; i < size; i++) {
				info = mContactList.get(i);

				// Every contact starts unmarked as having a ring set before the list is shown.
				info.mHasSetRing = false;
				PinyinUtils.fillPinyin(info.mName,info);
				String pinyinPrefix = info.mNamePinYinPrefix;
				if(TextUtil.isBlank(pinyinPrefix)){
					pinyinPrefix = "#";
				}
				if (!mPosMap.containsKey(pinyinPrefix)) {
					mPosMap.put(pinyinPrefix, i);
					mInitPosMap.put(pinyinPrefix, i);
				}
				infoList.add(info);
				// 每10条发送一批数据到界面
				if(i > 0){
					if(i%10 == 0){
						mUIHandler.sendMessage(mUIHandler.obtainMessage(101,infoList)) ;
						// A new list is needed for each batch, because the list already sent is
						// still read on the UI thread.
						infoList = new ArrayList<ContactInfo>(10) ;
					}
				}
			}
			if (!infoList.isEmpty()) {
				mUIHandler.sendMessage(mUIHandler.obtainMessage(101,infoList)) ;
			}

			LogUtil.log("XXX", "初始化所有拼音的时间：" + (System.currentTimeMillis() - start));
			// Sent after every batch, so when message 102 runs the batches have already been added
			// to mCurrentList.
			mUIHandler.sendEmptyMessage(102) ;
		}
	};
	
	/**
	 * Function: reinitList <br> 
	 * Description: 重新初始化联系人列表<br> 
	 */
	private void reinitList(){
		// mCurrentList and the adapter now use mContactList itself rather than the list built from
		// batches, with mInitPosMap, the positions for the full list.
		mCurrentList = mContactList ;
		if(mAdapter == null){
			mAdapter = new SetRingSpecialAdapter(mContext,mCurrentList,mInitPosMap);
		}else{
			mAdapter.replaceMap(mInitPosMap) ;
			mAdapter.replaceData(mCurrentList) ;
		}
		mEmptyTV.setVisibility(View.GONE) ;
		mListView.setVisibility(View.VISIBLE) ;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Description:处理其它消息
	 * @param msg
	 * @see com.iflytek.ui.viewentity.BaseViewEntity#handleOtherUIMessage(android.os.Message)
	 */
	@Override
	protected void handleOtherUIMessage(Message msg) {
		switch(msg.what) {
		// 一批已初始化拼音的联系人
		case 101:
			List<ContactInfo> infolist = (List<ContactInfo>) msg.obj ;
			// Batches are appended in the order sent, so positions in mCurrentList match the
			// indices recorded in mPosMap.
			mCurrentList.addAll(infolist);
			// 如果列表视图不为空，说明联系人列表设置了, 更新适配器
			if (mListView != null) {
				// The adapter is made on the first batch once the view exists; later batches only
				// refresh it, since it holds the same mCurrentList.
				if (mAdapter == null) {
					mAdapter = new SetRingSpecialAdapter(mContext, mCurrentList, mPosMap);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
			break ;
		// 拼音初始化完成
		case 102:
			mPYInited = true;
			String key = mEditText.getText().toString();
			// Filters even on an empty key, so the filter delivers its result through
			// onFilterResult.
			mContactFilter.filter(key);
			if(TextUtil.isBlank(key)){
				mClearView.setVisibility(View.GONE);
			}else{
				mClearView.setVisibility(View.VISIBLE);
			}
			break ;
		// 过滤结果
		case 103:
			List<ContactInfo> list = (List<ContactInfo>) msg.obj;
			// For no matches the list is hidden and mPosMap stays as it was.
			if(list.isEmpty()){
				mEmptyTV.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				return ;
			}
			int size = list.size() ;
			mPosMap.clear();
			String pinyinPrefix ;
			// Keeps only the first index of each initial. Example: initials A, A, B and blank give
			// A→0, B→2, #→3.
			for(int i =0;i<size;i++){
				pinyinPrefix = list.get(i).mNamePinYinPrefix;
				if(TextUtil.isBlank(pinyinPrefix)){
					pinyinPrefix = "#";
				}
				if(!mPosMap.containsKey(pinyinPrefix)){
					mPosMap.put(pinyinPrefix, i);
				}
			}
			final List<ContactInfo> filtList = list ;
			// The swap is posted through mHandler, so mCurrentList, the map and the adapter data
			// change together and the list returns to the top.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCurrentList = filtList ;
					mAdapter.replaceMap(mPosMap) ;
					mAdapter.replaceData(mCurrentList);
					mListView.setSelection(0);		
				}
			}) ;	
			break ;
		}
	}

	/**
	 * Title: onClick<br>
	 * Description:按钮点击事件
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Clearing the text fires afterTextChanged, which restores the full list.
		if (v == mClearView) {
			mEditText.setText("");
		}
	}

	/**
	 * Title: onItemClick<br>
	 * Description:列表项点击事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int size;
		if (mCurrentList == null || mCurrentList.isEmpty()) {
			return;
		}
		size = mCurrentList.size();
		// The position is checked against mCurrentList, which may be a filtered list shorter than
		// the full one.
		if (position < 0 || position >= size) {
			return;
		}
		// 如果文件存在
		if (new File(mRingPath).exists()) {
			mSelectItem = mCurrentList.get(position);
			askSetContentRing(mSelectItem);
		} else {
			toast(R.string.no_file_insdcard);
		}
	}

	/**
	 * Title: onScroll<br>
	 * Description:列表滑动接口
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// firstVisibleItem can run past mCurrentList while the data is being swapped, so such
		// calls are skipped.
		if (mCurrentList == null || mCurrentList.size() <= 0 || firstVisibleItem >= mCurrentList.size()) {
			return;
		}
		String name = mCurrentList.get(firstVisibleItem).mName ;
		// The first character of the upper-cased pinyin of the top visible name drives both the
		// overlay text and the side bar selection.
		String pinYin = PinyinUtils.getPinyin(name).toUpperCase(Locale.getDefault()) ;
		if(TextUtil.isNotBlank(pinYin)){
			char c = pinYin.charAt(0) ;
			mTxtOverlay.showText(String.valueOf(c));
			mIndexBar.setSelectIndexByChar(c);
		}
	}

	/**
	 * Title: onScrollStateChanged<br>
	 * Description:列表滑动状态改变事件
	 * @param view
	 * @param scrollState
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Each time scrolling stops, any pending hide is cancelled and a new one is scheduled
			// one second later.
			mHandler.removeCallbacks(mDisapearThread);
			mHandler.postDelayed(mDisapearThread, 1000);// 1秒以后消失
		} else {
			mTxtOverlay.showWithVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Description:等待对话框取消监听
	 * @param dlg
	 * @see com.iflytek.ui.viewentity.BaseViewEntity#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dlg) {
		LoadingDialog dialog = (LoadingDialog) dlg;
		switch (dialog.getRequestTypeId()) {
		// 如果是设置铃声
		case 0:
			if (mSetHelper != null) {
				mSetHelper.cancel();
				mSetHelper = null;
			}
			break;
		}
	}
	
	@Override
	public void onTimeout(LoadingDialog dialog, int which) {

	}
	
	/**
	 * Function: 更新单个联系人<br>
	 * @return void
	 */
	private void updateSingleContact(ContactInfo info){
		// Writes the contact's new ring fields into the shared ContactDataCache.
		ContactDataCache.getInstance().updateContact(info);
	}
	
	/**
	 * Function: 更新联系人列表<br>
	 * @return void
	 */
	@SuppressLint("HandlerLeak")
	private void updateContactList(ContactListHelper contactListHelper){
		List<ContactInfo> contactinfolist = ContactDataCache.getInstance().getContactList() ;
		// Every cached contact whose id matches a selected one, ignoring case, gets the new ring
		// name and path; the list is then stored back.
		for(ContactInfo info : contactinfolist){
			for(ContactInfo selectinfo : mSelectedList){
				if(info.getId().equalsIgnoreCase(selectinfo.getId())){
					info.mRingName = mRingName ;
					info.mRingPath = mRingPath ;
				}
			}
		}
		ContactDataCache.getInstance().setContactList(contactinfolist) ;
	}
	
	private class DisapearThread implements Runnable {

		@Override
		public void run() {
			// The overlay hides only if the list is still idle when this runs one second later.
			if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				mTxtOverlay.showWithVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Title: onFilterResult <br>
	 * Description:过滤结果回调
	 * @param contacts
	 */
	@Override
	public void onFilterResult(List<ContactInfo> contacts) {
		List<ContactInfo> listData = mAdapter.getMyListData() ;
		// A result that is the adapter's current list object is dropped. Only the latest pending
		// 103 is kept, so quick typing handles just the last result.
		if(listData == null || listData != contacts){
			mUIHandler.removeMessages(103) ;
			mUIHandler.sendMessage(mUIHandler.obtainMessage(103, contacts)) ;
		}
	}

	/**
	 * Title: OnSetRingComplete <br>
	 * Description:设置铃声完成回调
	 * @param contacts
	 */
	@Override
	public void OnSetRingComplete(final List<ContactInfo> contacts) {
		// The work runs through mUIHandler because the helper calls back from its own context.
		mUIHandler.postEvent(new Runnable(){
			@Override
			public void run() {
				dismissWaitDialog() ;
				ContactListHelper contactListHelper = new ContactListHelper(contacts) ;
				updateContactList(contactListHelper) ;
				Intent resultIntent = new Intent() ;
				// Several contacts are returned under "contacts" wrapped in a ContactListHelper.
				// Unlike a single-contact set, the activity is not finished here.
				resultIntent.putExtra("contacts", contactListHelper) ;
				mActivity.setResult(Activity.RESULT_OK,resultIntent) ;
			}
		}) ;

	}

	/**
	 * Title: OnSetRingFailed <br>
	 * Description:设置铃声失败回调
	 * @param contacts
	 */
	public void OnSetRingFailed(List<ContactInfo> contacts) {
	}
	
	/**
	 * Function: refreshContactList <br> 
	 * Description: 刷新联系人列表<br> 
	 * @param contactList
	 */
	public void refreshContactList(List<ContactInfo> contactList){
		// A new adapter is built from the current mPosMap; before createView mListView is null, so
		// mAdapter stays null.
		mCurrentList = contactList ;
		mAdapter = null ;
		// 如果列表视图不为空，说明联系人列表设置了, 更新适配器
		if (mListView != null) {
			mAdapter = new SetRingSpecialAdapter(mContext, mCurrentList, mPosMap);
			mListView.setAdapter(mAdapter);
		} 
	}
}
