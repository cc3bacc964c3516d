/*
 * Shows a personal-center or settings screen that reads the device's current call, SMS and alarm
 * ringtones, lists their names, and lets the user preview each one or open a picker to change it.
 * onResume clears the three AudioInfo fields and runs mLoadingRingsTask on a background thread.
 * That task posts LOAD_INFO_FINISH to mHandler, and handleMessage then calls onQueryRingsOK to
 * fill the labels and play buttons. Preview clicks record mWantPlayType and call the base
 * playOrStop with the negated view id; the player callbacks copy that into mCurPlayType and switch
 * button icons and marquee focus. The fragment also sizes and clears the image and audio caches in
 * background tasks, and opens the feedback, update, download-list and contact-ringtone screens.
 */
package com.iflytek.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.ads.AdCallback;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.AlwaysMarqueeTextView;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.PlayButton;
import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.UpdateActivity;
import com.iflytek.ui.UserWorkActivity;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetRingForContactsActivity;
import com.iflytek.upgrade.UpdateChecker;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.RingtoneUtil;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

import java.io.File;

/**
 * @Description:个人中心
 * 
 */

public class MineAndSetFragment extends BaseBLIVFragment implements OnClickListener, AdListener{
	/**
	 * Message codes checked in handleMessage; LOAD_INFO_FINISH is posted by mLoadingRingsTask once
	 * all three ringtones have been read.
	 */
	private static final int LOAD_INFO_FINISH = 100001;
	private static final int REFRESH__INFO_FINISH = 100003;
	/**
	 * Request code passed with the SelectRingActivity launch in onSetRingtone.
	 */
	private static final int REQUEST_CODE_CHANGE_CR = 1000;
	
	/**
	 * Replaced by a new dialog each time showConductDialog runs.
	 */
	private AppPromoDialog mConductDlg;

	private HomeAdManager homeAdManager;
	private TextView mCacheSizeTv;
	private ViewGroup mAdView;
	private boolean isShowHomeAD;
	private View mMineLayout;
	private View mSettingsLayout;
	/**
	 * Read only in createView, so setLayOutType must be called before the view is created: "mine"
	 * shows the mine container, "set" shows the settings container, and any other value leaves
	 * both as inflated.
	 */
	private String mLayoutType;
	
	//铃声信息
	private AudioInfo mCurRingtone;
	/**
	 * All three are null from onResume until the loading task finishes, and every reader checks
	 * for null first.
	 */
	private AudioInfo mCurNoti;
	private AudioInfo mCurAlarm;
	
	//闹铃铃声
	private TextView mSetAlarm;
	private AlwaysMarqueeTextView mAlarmTv;
	private View mAlarmLayout; 
	
	//短信铃声
	private TextView mSetSms;
	private AlwaysMarqueeTextView mSmsTv;
	private View mSMSLayout;
	
	//默认电话铃声
	private TextView mSetDefaultRing;
	private View mDefaultRingLayout;
	private AlwaysMarqueeTextView mDefaultRingTv;
	
	//按键
	private View mContactRingLayout;
	private View mLocalRingBtn;
	private View mCheckUpdateBtn;
	private View mCleanCacheBtn;
	private View mFeedBackBtn;
	
	//播放
	private static final int PLAY_TYPE_COLORRING = 0;
	/**
	 * Play types stored in mWantPlayType and mCurPlayType; they differ from the setMarqueeStatus
	 * argument, where 1 is default ring, 2 alarm and 3 SMS.
	 */
	private static final int PLAY_TYPE_ALARM = 1;
	private static final int PLAY_TYPE_SMS = 2;
	private static final int PLAY_TYPE_DEFAULT_RING = 4;
	
	private PlayButton mPlayAlarm;
	private PlayButton mPlaySms;
	private PlayButton mPlayRingTone;
	/**
	 * mCurPlayType is copied from mWantPlayType only in onPlayerStarted, so the two differ while a
	 * request for another ringtone is pending.
	 */
	private int mCurPlayType = -1;
	private int mWantPlayType = -1;
	
	/**
	 * Ringtone kind sent as the "type" extra to SelectRingActivity: 1 default call ring, 2 alarm,
	 * 3 SMS, set by onClick just before onSetRingtone.
	 */
	private int mSetType;
	private edu.mit.mobile.android.imagecache.ImageCache mImageCache;
	protected RequestHandle mReqHandler;
	/**
	 * Set to 2 on ad load success, 3 on failure, and back to -1 when the ad is closed.
	 */
	private int loadHomeADStatus = - 1 ;
	
	private Runnable mLoadingRingsTask = new Runnable() {		
		@Override
		public void run() {
			// Runs off the UI thread; the fields are written before the message is sent, so the UI
			// thread only reads them after they are set.
			RingtoneUtil obj = new RingtoneUtil();
			mCurRingtone = new AudioInfo(obj.getCallRingtone(mActivity)); //默认电话铃声
			mCurNoti = new AudioInfo(obj.getSmsRingtone(mActivity)); 	//默认短信铃声
			mCurAlarm = new AudioInfo(obj.getAlarmRingtone(mActivity)); 	//默认闹钟声
			mHandler.obtainMessage(LOAD_INFO_FINISH).sendToTarget();
		}
	};
	
	
	
	/**
	 * Strips extensions from ringtone names, then shows each play button only when its ringtone
	 * has a path. INVISIBLE rather than GONE keeps the row layout in place. Labels pass through
	 * formatLocalRingName, so a null name from formatDiaplayName shows as the unknown placeholder.
	 */
	private void onQueryRingsOK(){
		
		if(mCurRingtone!=null){
			String name = formatDiaplayName(mCurRingtone.mName, mCurRingtone.mPath);
			mCurRingtone.mName = name;
		}
		if(mCurNoti!=null){
			String name = formatDiaplayName(mCurNoti.mName, mCurNoti.mPath);
			mCurNoti.mName = name;

		}
		if(mCurAlarm!=null){
			String name = formatDiaplayName(mCurAlarm.mName, mCurAlarm.mPath);
			mCurAlarm.mName = name;
		}
		
		if(mCurAlarm != null && mCurAlarm.mPath != null)
		{
			mPlayAlarm.setVisibility(View.VISIBLE);
		}else{
			mPlayAlarm.setVisibility(View.INVISIBLE);
		}
		if(mCurNoti != null && mCurNoti.mPath != null)
		{
			mPlaySms.setVisibility(View.VISIBLE);
		}else{
			mPlaySms.setVisibility(View.INVISIBLE);
		}
		if(mCurRingtone != null && mCurRingtone.mPath != null)
		{
			mPlayRingTone.setVisibility(View.VISIBLE);
		}else{
			mPlayRingTone.setVisibility(View.INVISIBLE);
		}
		
		
		
			
		if(mCurAlarm != null){
			mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
		}
		
		if(mCurNoti!=null){
			mSmsTv.setText(formatLocalRingName(mCurNoti.mName));
		}
		
		if(mCurRingtone!=null){
			mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
		}
		
	}
	
	@Override
	protected boolean isTheSamePlayableItem(PlayableItem info1,
			PlayableItem info2, int type1, int type2) {
		// Items are compared only when the wanted type equals the playing type. For example, while
		// the alarm plays (1), tapping SMS sets the wanted type to 2, so this returns false and
		// the tap starts a new item instead of stopping the current one.
		if (mCurPlayType == mWantPlayType) {
			// 真正进行判断
			return info1 == info2 && mCurPlayIndex == type2
					&& mCurPlayCategory == type1;
		}
		return false;
	}
	
	/**
	 * 处理本地铃声文件名
	 * @param name
	 * @return
	 */
	private String formatLocalRingName(String name){
		// Cuts the name at the first "_" followed by the app name. With an app name of "Ring",
		// "Rain_Ring_01" becomes "Rain"; a name for which TextUtil.isEmpty is true becomes "未知"
		// (unknown).
		String tagName = mActivity.getString(R.string.app_name);
		final String searchText = "_" + tagName;
		String result = TextUtil.isEmpty(name) ? "未知" : name;
		if (result.contains(searchText)) {
			int index = result.indexOf(searchText);
			if (index >= 0) {
				result = result.substring(0, index);
			}
		}
		return result;
	}
	
	@Override
	protected void onPlayerError(String errorMsg) {
		
		// The index is saved before being reset to -1, because the check below needs it. Reset
		// buttons take the default branch of setPlayStatusOnWindow, which puts all three back to
		// the start icon.
		int playIndex = mCurPlayIndex;
		mCurPlayIndex = -1;
		setPlayStatusOnWindow(mCurPlayIndex);
		//彩铃播放错误不提示，统一提示引导问题
		if(R.id.play_colorring == - playIndex)
		{
			super.onPlayerError(errorMsg);
		}else{
			toast("歌曲无法播放，格式不支持或者文件不存在");
			//本地铃声直接改状态
			setPlayStatusOnWindow(mCurPlayIndex);
		}
	}
	
	/**
	 * Arguments 1, 2 and 3 give focus and marquee scrolling to the default-ring, alarm and SMS
	 * label respectively and end-ellipsize the other two. Arguments 0 and -1 end-ellipsize all
	 * three.
	 */
	private void setMarqueeStatus(int playType){
		switch (playType) {
		case 0:
			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);
			
			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
			
			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			break;
		case 1:
			mDefaultRingTv.setFocus(true);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
			
			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			break;
		case 2:
			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(true);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			
			
			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);

			break;
		case 3:
			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
			
			mSmsTv.setFocus(true);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			break;
		case -1:
			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
			
			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			
		default:
			break;
		}
	}

	@Override
	protected String formatAudioCacheFileName(Object obj) {
		String cacheFile = null;
		// Category -1 is set by the play clicks and marks local playback. A FilePlayableItem is
		// mapped into the audio cache directory by file name, while a LocalPlayableItem plays from
		// its own path. Any other local object gives null, and so does a SuitRing while night mode
		// is on.
		if (mCurPlayCategory == -1) {
			if (obj instanceof FilePlayableItem) {
				final String fileName = ((FilePlayableItem) obj).getFileName();
				cacheFile = PathManager.getInstance().getAudioCacheFile(fileName);
			} else if (obj instanceof LocalPlayableItem) {
				cacheFile = ((LocalPlayableItem) obj).getPath();
			}

		} else {
			if (!AppConfig.getInstance(mActivity).isNightModeEnabled()) {
				cacheFile = formatPlayCacheFileBySuitRing((SuitItem.SuitRing) obj);
			}
		}
		return cacheFile;

	}

	@Override
	protected PlayableItem createPlayableItem(Object obj, String localPlayUrl) {
		PlayableItem retValue = null;
		// 本地资源
		if (mCurPlayCategory == -1) {
			// For local playback the object passed in is already the PlayableItem, so it is only
			// cast. In night mode null is returned for non-local items.
			retValue = (PlayableItem) obj;
		} else {
			if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
				return retValue;
			}
			retValue = super.createPlayableItemBySuitRing((SuitItem.SuitRing) obj, localPlayUrl);
		}
		return retValue;
	}
	@Override
	protected void bindCallerSuccess() {
	}
	
	/**
	 * @Description:统计事件
	 * @param:pos
	 * @return:void
	 */
	private void analyseEvt(String pos) {
		// Logs a fixed VIP-contact-ringtone event; pos is "436" when the promo dialog shows and
		// "437" when the update recommendation opens.
		ActionLogger.getInstance().logEvent("我的|VIP联系人铃声", null, "我的|VIP联系人铃声", null, null, null, pos, 0, null);
	}
	
	@Override
	public void onPageStart() {
		super.onPageStart();
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's own layout params are not resolved here.
		View view = inflater.inflate(R.layout.mine_and_set_fragment, null);
		
		//广告布局
		mAdView = (ViewGroup) view.findViewById(R.id.ad_layout);
		
		//初始化
		mAlarmTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_alarm_name);
		mSmsTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_sms_name);
		mDefaultRingTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_default_ring_name);
		
		//播放按键
		mPlayAlarm = (PlayButton) view.findViewById(R.id.play_alarm);
		mPlaySms = (PlayButton) view.findViewById(R.id.play_sms);
		mPlayRingTone = (PlayButton) view.findViewById(R.id.play_default_ring);
		
		mPlaySms.setPauseBgImg(R.drawable.btn_play_stop);
		mPlayAlarm.setPauseBgImg(R.drawable.btn_play_stop);
		mPlayRingTone.setPauseBgImg(R.drawable.btn_play_stop);
		
		mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
		mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
		mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
		

		mMineLayout = view.findViewById(R.id.mine_container);
		mSettingsLayout = view.findViewById(R.id.setting_container);
		
		// The two containers are exclusive; only one of them is visible for a known layout type.
		if ("mine".equals(mLayoutType)) {
			mMineLayout.setVisibility(View.VISIBLE);
			mSettingsLayout.setVisibility(View.GONE);
		} else if ("set".equals(mLayoutType)) {
			mMineLayout.setVisibility(View.GONE);
			mSettingsLayout.setVisibility(View.VISIBLE);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts 26 dp to pixels for the play buttons; at a density of 2.0 this gives 52 px.
		int slash_bg_width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 26, metrics);
		mPlaySms.setContentSize(slash_bg_width);
		mPlayAlarm.setContentSize(slash_bg_width);
		mPlayRingTone.setContentSize(slash_bg_width);
		
		//设置按键
		mSetAlarm = (TextView) view.findViewById(R.id.set_alarm);
		mSetSms = (TextView) view.findViewById(R.id.set_sms);
		mSetDefaultRing = (TextView) view.findViewById(R.id.set_default_ring);
		
		//播放按键设置
		mPlayAlarm.setOnClickListener(this);
		mPlaySms.setOnClickListener(this);
		mPlayRingTone.setOnClickListener(this);
		//设置键设置
		mSetAlarm.setOnClickListener(this);
		mSetSms.setOnClickListener(this);
		mSetDefaultRing.setOnClickListener(this);
		
		//按键点击事件
		//设置单独的View响应点击事件
		//闹铃及闹铃设置
		mAlarmLayout = view.findViewById(R.id.alarm_layout);
		mAlarmLayout.setOnClickListener(this);
		//短信铃声及短信铃声设置
		mSMSLayout = view.findViewById(R.id.sms_layout);
		mSMSLayout.setOnClickListener(this);
		//默认电话铃声及默认电话铃声设置
		mDefaultRingLayout = view.findViewById(R.id.default_ring_layout);
		mDefaultRingLayout.setOnClickListener(this);
		//联系人铃声
		mContactRingLayout = view.findViewById(R.id.contact_ring_layout);
		mContactRingLayout.setOnClickListener(this);
		//已购本地铃声
		mLocalRingBtn = view.findViewById(R.id.local_ring_layout);
		mLocalRingBtn.setOnClickListener(this);
		//检测更新
		mCheckUpdateBtn = view.findViewById(R.id.check_update_layout);
		mCheckUpdateBtn.setVisibility(View.VISIBLE);
		//清除缓存
		mCleanCacheBtn = view.findViewById(R.id.clean_cache_layout);
		// The clean-cache row is hidden when the banner flag in AppConfig is off.
		if (!AppConfig.getInstance(mActivity).isBannerShown()) {
			mCleanCacheBtn.setVisibility(View.GONE);
		}
		mCacheSizeTv = (TextView) view.findViewById(R.id.clean_cache_size_tv);
		//用户反馈
		mFeedBackBtn = view.findViewById(R.id.feedback_layout);
		//设置点击事件监听
		mCheckUpdateBtn.setOnClickListener(this);
		mCleanCacheBtn.setOnClickListener(this);
		mFeedBackBtn.setOnClickListener(this);
		
		loadHomeAd();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate; calcCacheSizeinBg skips its work while this is null.
		mImageCache = MyApplication.getInstance().getImageCache();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Adds image-cache disk usage to the recursive size of the audio cache directory in the
	 * background, then formats the total on the handler thread. Under 100 bytes shows the empty
	 * text, under 1 MiB shows KB, and anything larger shows MB. For example, 51,200 bytes gives
	 * 50.0 K and 3,145,728 bytes gives 3.0 M, in the resource's format.
	 */
	private void calcCacheSizeinBg() {
		CacheForEverHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (mImageCache != null) {
					long sz = mImageCache.getCacheDiskUsage() ;
					PathManager manager = PathManager.getInstance();
					final float sizeF = sz  + (float)manager.getSizeRecursively(new File(manager.getAudioCacheDir()));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String sizeStr;
							if (sizeF < 100){
								sizeStr = mActivity.getString(R.string.clear_cache_empty_format);
							} else if (sizeF < 1024 * 1024) {
								float result = sizeF / 1024;
								sizeStr = mActivity.getString(R.string.clear_cache_in_k_format, result);
							} else {
								float result = sizeF / 1024 / 1024;
								sizeStr = mActivity.getString(R.string.clear_cache_in_m_format, result);
							}
							mCacheSizeTv.setText(sizeStr);
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		calcCacheSizeinBg();
		//刷新标志位重置
		mCurRingtone = null;
		mCurNoti = null;
		mCurAlarm = null;
		CacheForEverHelper.runInBackground(mLoadingRingsTask);
		super.onResume();
	}
	
	//处理结果返回
	@Override
	protected void handleMessage(Message msg) {
		// The base class handles the message first; only the two codes here add work.
		super.handleMessage(msg);
		
		switch(msg.what){
		case LOAD_INFO_FINISH:
			onQueryRingsOK();
			break;
		case REFRESH__INFO_FINISH:
			// Repeats the steps of onQueryRingsOK; keep both in step when either changes.
			if(mCurRingtone!=null){
				String name = formatDiaplayName(mCurRingtone.mName, mCurRingtone.mPath);
				mCurRingtone.mName = name;
			}
			if(mCurNoti!=null){
				String name = formatDiaplayName(mCurNoti.mName, mCurNoti.mPath);
				mCurNoti.mName = name;

			}
			if(mCurAlarm!=null){
				String name = formatDiaplayName(mCurAlarm.mName, mCurAlarm.mPath);
				mCurAlarm.mName = name;
			}
			
			if(mCurAlarm != null && mCurAlarm.mPath != null)
			{
				mPlayAlarm.setVisibility(View.VISIBLE);
			}else{
				mPlayAlarm.setVisibility(View.INVISIBLE);
			}
			if(mCurNoti != null && mCurNoti.mPath != null)
			{
				mPlaySms.setVisibility(View.VISIBLE);
			}else{
				mPlaySms.setVisibility(View.INVISIBLE);

			}
			if(mCurRingtone != null && mCurRingtone.mPath != null)
			{
				mPlayRingTone.setVisibility(View.VISIBLE);
			}else{
				mPlayRingTone.setVisibility(View.INVISIBLE);

			}
			
			
				
			if(mCurAlarm != null){
				mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
			}
			
			if(mCurNoti!=null){
				mSmsTv.setText(formatLocalRingName(mCurNoti.mName));

			}
			
			if(mCurRingtone!=null){
				mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
			}
			break;
		default:break;
		}
		
	}
	
	/**
	 * Returns null if either argument is null. The extension is stripped only when the ring
	 * directory appears in the path at an index above 0; a path that begins with it keeps the
	 * extension. If the directory is found at index 7, "Song.mp3" becomes "Song". pos > 0 leaves
	 * names such as ".ogg" untouched.
	 */
	private String formatDiaplayName(String name,String path){
		if(name == null||path == null){
			return null;
		}
		if(path.indexOf(PathManager.getInstance().getRingDir())>0){
			int pos = name.lastIndexOf(".");
			if(pos > 0){
				name = name.substring(0, pos);
			}
		}
		
		
		return name;
	}
	
	private void feedback(){
		// Uses the slide-in animation when the host supports it, otherwise a plain start.
		Intent frame = new Intent(mActivity, FeedbackActivity.class);
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(frame, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(frame);
		}
	}
	
	private void checkDownloadList(){
		Intent frame = new Intent(mActivity, UserWorkActivity.class);
		// Opens UserWorkActivity with type 2 for the download list.
		frame.putExtra("type", 2);
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(frame, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(frame);
		}
	}
	/**
	 * Logs the action, then clears the image cache and deletes the audio cache directory off the
	 * UI thread. The toast and the empty label are posted back to the handler only after both
	 * steps are done.
	 */
	private void cleanCache(){
		ActionLogger.getInstance().logAction("9", "清理缓存", "设置"); 
		CacheForEverHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				mImageCache.clear();
				PathManager manager = PathManager.getInstance();
				manager.deleteRecursively(new File(manager.getAudioCacheDir()));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						toast(R.string.clear_cache_complete, "");
						mCacheSizeTv.setText(R.string.clear_cache_empty_format);
					}
				});
				
			}
		});
	}
	
	private void checkUpdate(){
		// Builds the checker from the apk name and the configured update version, starts the
		// check, then installs a handler. If the update is forced and the user cancels it, the
		// host activity sets tabLaunchedFlag and finishes.
		final UpdateChecker update = new UpdateChecker(mActivity, getString(R.string.apk_name),AppConfigManager.getInstance().getConfigInfo().getUpdateVersion(),3, "我的");		
		update.setEnabled(false);
		update.checkVersion();
		update.setHandler(new UpdateChecker.UpdateHandler() {
			@Override
			public void onInstallApk() {}
			@Override
			public void onCancelUpdate() {
				if(update.isForceUpdate()){
					HomeTabFragmentActivity.tabLaunchedFlag = true;
					mActivity.finish();
				}
			}
			
			@Override
			public void onDownloadFailEvent() {}
			@Override
			public void onClickUnRemind() {
				super.onClickUnRemind();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each row and its inner button share one action, so both ids are matched.
		if (id == R.id.check_update || id == R.id.check_update_layout) {
			// Option D opens the update recommendation screen instead of checking inline.
			if (AppConfig.getInstance(mActivity).isOptionD()) {
				// 跳转到更新推荐
				analyseEvt("437");
				UpdateActivity.start(mActivity);
			} else {
				StatisticsUtil.onEvent(mActivity, "minetab_click_update");
				checkUpdate();
			}
		} else if (id == R.id.default_ring_layout || id == R.id.set_default_ring) {
			StatisticsUtil.onEvent(mActivity, "minetab_click_setphonering");
			// mSetType must be set before onSetRingtone, which sends it as the picker's type
			// extra.
			mSetType = 1;
			onSetRingtone(false);
			
		} else if (id == R.id.alarm_layout || id == R.id.set_alarm) {
			StatisticsUtil.onEvent(mActivity, "minetab_click_setalarm");
			mSetType = 2;
			onSetRingtone(false);
		} else if (id == R.id.sms_layout || id == R.id.set_sms) {
			StatisticsUtil.onEvent(mActivity, "minetab_click_setsms");
			mSetType = 3;
			onSetRingtone(false);
		} else if (id == R.id.contact_ring_layout) {
			AppImport appImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_VIP_CONTACT);
			// Option C shows the promotion dialog for the VIP-contact import instead of the
			// contact ringtone screen.
			if (AppConfig.getInstance(mActivity).isOptionC()) {
				showConductDialog(appImport);
			} else {
				StatisticsUtil.onEvent(mActivity, "minetab_click_setcontactsring");
				onSetContactsRing();
			}
		} else if (id == R.id.local_ring_layout) {
			StatisticsUtil.onEvent(mActivity, "minetab_click_downloadring");
			checkDownloadList();
		} else if (id == R.id.feedback_layout) {
			StatisticsUtil.onEvent(mActivity, "minetab_click_feedback");
			feedback();
		} else if (id == R.id.clean_cache_layout) {
			cleanCache();
		}else if(id == R.id.play_alarm){
			// Category -1 marks the request as local for formatAudioCacheFileName and
			// createPlayableItem. The negated id becomes the play index; onPlayerStarted negates
			// it back so that setPlayStatusOnWindow receives the button id.
			mCurPlayCategory = -1;
			if(mCurAlarm != null && mCurAlarm.mPath != null){
				mWantPlayType = PLAY_TYPE_ALARM;
				final String localPath = mCurAlarm.mPath;
				playOrStop(new LocalPlayableItem(localPath), -id);
				setMarqueeStatus(2);
			}
		}else if(id == R.id.play_sms){
			mCurPlayCategory = -1;
			if(mCurNoti != null && mCurNoti.mPath != null){
				mWantPlayType = PLAY_TYPE_SMS;
				final String localPath = mCurNoti.mPath;
				playOrStop(new LocalPlayableItem(localPath), -id);
				setMarqueeStatus(3);
			}
		}else if(id == R.id.play_default_ring){
			mCurPlayCategory = -1;
			if(mCurRingtone != null && mCurRingtone.mPath != null){
				mWantPlayType = PLAY_TYPE_DEFAULT_RING;
				final String localPath = mCurRingtone.mPath;
				playOrStop(new LocalPlayableItem(localPath), -id);
				setMarqueeStatus(1);
			}
		}
	}

	private void onSetContactsRing() {
		//跳转前就停止铃声
		stopPlayer();
		Intent intent = new Intent(mActivity,SetRingForContactsActivity.class);
		// Sends the current default call ringtone, which is still null if the loading task has not
		// finished.
		intent.putExtra("key_default_ring", mCurRingtone);
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(intent);
		}
	}

	private void onSetRingtone(boolean isPerfect) {
		// isPerfect is false from every shown caller. In night mode, when com.gionee.c.a_2.b
		// returns false, the user is asked to allow system-settings changes and com.gionee.c.a_2.c
		// is called. Otherwise the player stops and the picker opens for a result.
		if (!isPerfect && AppConfig.getInstance(mActivity).isNightModeEnabled()
		        && !com.gionee.c.a_2.b(mActivity)) {
			toast("允许修改系统设置,铃声才能设置成功哦!");
			com.gionee.c.a_2.c(mActivity);
		} else {
			// 铃声跳转前就停止铃声
			stopPlayer();
			Intent intent = new Intent(mActivity, SelectRingActivity.class);
			intent.putExtra("type", mSetType);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_CR, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void notifySetColorRingAdapter() {
	}
	
	//设置播放按键状态
	private void setPlayStatusOnWindow(int resourceID){
		// The matching button gets the stop icon and a progress bar sized to the player's current
		// duration, and the other two get the start icon. Any other value, including -1, resets
		// all three.
		switch(resourceID){
		case R.id.play_alarm:
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_stop);
			int alarmLength = PlayerHelper.getInstance(null).getDuration();
			mPlayAlarm.showProgress(alarmLength);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		case R.id.play_default_ring:
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_stop);
			int defaultLength = PlayerHelper.getInstance(null).getDuration();
			mPlayRingTone.showProgress(defaultLength);
			break;
		case R.id.play_sms:
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_stop);
			int smsLength = PlayerHelper.getInstance(null).getDuration();
			mPlaySms.showProgress(smsLength);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		default:
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
		}
	}

	
	public void setLayOutType(String layouType) {
		mLayoutType = layouType;
	}


	@Override
	protected void onPlayerStarted(int duration) {
		super.onPlayerStarted(duration);
		
		// Only a duration of exactly 2 triggers the "007" ad load and the play-started notice.
		if(2 == duration){

			// 加载广告
			if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
				AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
			}
			ConfigHelper.notifyPlayStarted();
		}

		// Copying the wanted type here lets isTheSamePlayableItem recognise the next tap on the
		// same ringtone as a stop.
		mCurPlayType = mWantPlayType;
		switch (mCurPlayType) {
		case PLAY_TYPE_COLORRING:
		case PLAY_TYPE_ALARM:
		case PLAY_TYPE_SMS:
		case PLAY_TYPE_DEFAULT_RING:
			setPlayStatusOnWindow(-mCurPlayIndex);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onPlayerStopped() {
		super.onPlayerStopped();
		// Resets the index to -1 so that every button shows the start icon and every label stops
		// scrolling.
		mCurPlayIndex = -1;
		setPlayStatusOnWindow(mCurPlayIndex);
		setMarqueeStatus(-1);
	}
	
	private void loadHomeAd() {
	} 
	
	@Override
	protected void onTickTimeout(int type) {
		// Shows a timeout toast tagged with the request type and reports the type.
		toast(R.string.network_timeout, "CurrentRingtoneInfoEntity::1,id=" + type);
		EventReporter.report(type);
	}
	
	@Override
	public void onTimeout(LoadingDialog dialog, int type) {
		super.onTimeout(dialog, type);
		EventReporter.report(type);
	}

	@Override
	public void onADLoadSuccess(View arg0) {
		// Ad callbacks keep mAdView visibility, isShowHomeAD and loadHomeADStatus in step.
		mAdView.setVisibility(View.VISIBLE);
		isShowHomeAD = true;
		loadHomeADStatus = 2;
	}
	
	@Override
	public void onADLoadFailed(int arg0, String arg1) {
		loadHomeADStatus = 3;
	}
	
	@Override
	public void onADClose() {
		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}
	
	private void closeHomeAD() {
		// homeAdManager may be null, so only the view and the flags are reset unconditionally.
		if (homeAdManager != null) {		
			homeAdManager.closeAd("004", "004");
		}
		mAdView.setVisibility(View.GONE);
		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy so the ad view and its flags are cleared when the fragment
		// goes away.
		closeHomeAD();
	}
	
	@Override
	protected void onPhoneLoginSuccess() {
	}
	
	private void showConductDialog(AppImport app) {
		if (mConductDlg != null) {
			mConductDlg = null;
		}
		// Style 3 uses the fullscreen dialog theme; other styles are passed to the dialog as they
		// are. The dialog cannot be cancelled, and event "436" is logged each time it is shown.
		int style = app.getPopWindowStyle();
		if (style != 3) {
			mConductDlg = new AppPromoDialog(mActivity, app, style);
		} else {
			mConductDlg = new AppPromoDialog(mActivity, R.style.Dialog_Fullscreen, app);
		}
		mConductDlg.setCancelable(false);
		mConductDlg.setPageName("我的|VIP联系人铃声");
		mConductDlg.show();
		analyseEvt("436");
	}
}
