/*
 * Records microphone audio as raw PCM, draws a live waveform and elapsed time, lets the user
 * audition the take with voice effects, and encodes the chosen version so it can be saved or set
 * as a ringtone. Pressing the record button plays a start tone; a delayed message then starts an
 * AudioRecorder whose callbacks append bytes to one file and per-frame peaks to mFrameGains.
 * mCurRecordStatus drives every button through updateCurStatusUI. Effect files and their waveforms
 * are made by background runnables, cached per voicer position in mArray and mPcmFrameGains, and
 * reported back through onRunComplete. Save and set run voice change, then encode, then save or
 * the set dialog, each step chained through onRunComplete.
 */
package com.iflytek.ui.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.CustomHorizontalScrollView;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.WaveformRecordView;
import com.iflytek.control.WaveformView;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.FeedbackDialog;
import com.iflytek.control.dialog.RingtoneResultDialog;
import com.iflytek.control.dialog.SaveWorkDialog;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.control.dialog.SetRingtoneDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesResult;
import com.iflytek.http.protocol.queryrecordexamples.Record;
import com.iflytek.http.protocol.s_work_sh.SaveWorkShareRequest;
import com.iflytek.http.protocol.s_work_sh.SaveWorkShareResult;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.recoder.AudioRecorder;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.runnable.BaseRunnable;
import com.iflytek.ui.create.runnable.EncodeRunnable;
import com.iflytek.ui.create.runnable.RunnableExecutor;
import com.iflytek.ui.create.runnable.SaveRunnable;
import com.iflytek.ui.create.runnable.VoiceChangeRunnable;
import com.iflytek.ui.create.voiceclip.VoicerListAdapter;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.DateUtil;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.voicechange.VoiceResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制作品
 */
@SuppressLint({ "InflateParams", "UseSparseArrays", "ClickableViewAccessibility" })
public class RecordRingFragment extends CreateWorkBaseFragment implements
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener,
		CustomHorizontalScrollView.OnScrollConditionListener,
		WaveformView.WaveformListener, SetRingDialog.SetRingListener,
		RingtoneResultDialog.PlayStartListener,
		SetRingtoneDialog.WorkResultListener,
		SaveWorkDialog.SaveWorkListener, VolleyRequests.RequestListener,
		AudioRecorder.RecordCallback, SaveCommentRingDlg.OnSaveEventListener,
		BaseRunnable.ResultListener {
	/**
	 * 变声器类型 原声、变声、模板
	 */
	private static final int VOICER_TYPE_ORIGINAL = 0;
	// play() handles this and VOICER_TYPE_MODEL in one branch: both play an effect file and show
	// its cached or computed waveform. Elsewhere voicer ids are compared with
	// VOICER_TYPE_ORIGINAL's value 0, which initUiData gives to the first voicer.
	private static final int VOICER_TYPE_CHANGER = 1;
	private static final int VOICER_TYPE_MODEL = 2;
	// Request type id of the wait dialog shown while startSave runs; onCancel has no branch for
	// it.
	private static final int DIALOG_ID_COPY = 12;

	// Request type id of the wait dialog shown by createPCMVoiceClip; cancelling that dialog
	// cancels every executor task and deletes the selected effect file.
	private final int CLIPID = -1;
	// Request type id of the wait dialog shown while an effect waveform is computed; cancelling it
	// cancels mComputeWaveHelper.
	private final int COMPUTEWAVEID = -2;

	// Messages handled by handleMessage on the fragment's handler; they are all posted with delays
	// so that work runs after a tone, a player stop or a recorder stop has settled.
	private static final int MSG_STARTRECORD = 100001, MSG_STOPRECORD = 100002,
			MSG_WAVETOUCH_PLAY = 100003, MSG_STOPRECORD_UPDATEWAVE = 100004,
			MSG_CLEAR_DATA = 100005, MSG_PLAY_LOADING = 100006;
	// TimerHandler compares its rounded duration with these: once past RECORD_CUT_DOWN it shows a
	// countdown toast a single time, and at RECORD_MAX_DURATION it stops recording and disables
	// the record button.
	private static final int RECORD_CUT_DOWN = 270;
	private static final int RECORD_MAX_DURATION = 300;
	// Base name given to PathManager for both the raw PCM path and the encoded output path.
	private static final String RECORD_FILE_NAME = "record";

	// Registered in registerListenerEvent for ACTION_MEDIA_EJECT on the "file" scheme;
	// unRegisterListenerEvent nulls this field after unregistering.
	private BroadcastReceiver _mediaStateChangeRec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.log("recordlog", "SD卡被拔出" + intent.getAction());
			// Only an active recording is stopped, since the recorder keeps writing to storage; in
			// other states the eject is just logged.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
					&& mCurRecordStatus == RecordStatus.RECORDING)
				onStopRecord();
		}
	};

	// STARTRING means the start tone is playing and MSG_STARTRECORD is pending; onResume and
	// onPause test for it to reschedule or drop that message.
	private enum RecordStatus {
		INIT, // 刚开始 录音或者播放都 不可以
		STARTRING, RECORDING, // 录音中
		PLAYING, // 播放中
		IDLE // 空闲
	}

	private VoicerListAdapter mAdapter;
	private View mContentView;
	private GridView mGridView;
	private CustomHorizontalScrollView mScrollView;
	private LinearLayout mContainerLayout;
	private ImageView mRecordBtn;
	private MediaPlayer mStartRecordTonePlayer;
	// Stays open across pauses: stopRecord does not close it, so each later startRecord appends to
	// the same file through this stream. It is closed only by closeRecordFileInStream, which
	// clearData, reStartRecord, onDestroy and startRecord call.
	private FileOutputStream mRecordFileIs = null;
	// mRecordFilePath holds the raw PCM take; mMP3FilePath is the output that EncodeRunnable
	// writes and that the save and set steps use.
	private String mRecordFilePath = null, mMP3FilePath;
	private TextView mTimeTv, mDefaultTipsTv, mStartRecordTip;
	private WaveformRecordView mWaveformView; // 波形直方图
	// Keyed by voicer position in mVoicers, not by voicer id; each value is the path of that
	// position's effect PCM file. All listed files are deleted on a new recording, on clear and on
	// confirmed exit.
	private SparseArray<String> mArray; // 缓存的文件数据
	private List<VoiceResourceHelper> mVoicers; // 数据源

	private RecordStatus mCurRecordStatus; // 当前录音状态
	private View mRestartRecordBtn, mSaveBtn, mSetBtn; // 重新录制,保存，设置按钮
	private View mSetLayout, mSaveLayout, mChangerBottomLine; // 设置,保存layout
	private View mChangeLayoutCoverView;
	private FrameLayout mChangerLayout; // 变声layout

	private boolean mIsFirstRecord = true;
	// Whole-number duration written by the timer thread; at RECORD_MAX_DURATION it blocks onTouch
	// and makes the IDLE state show a disabled record button.
	private double mDuration; // 录音时长
	// Duration of the waveform now shown, taken from its clamped pixel width or from the timer.
	private double mOptDuration;
	private TimerHandler mTimer;
	// Fixed by initRecordWaveData to 16000, 1 and 640; the recorder, the player items and the
	// waveform framing all use them.
	private int mSampleRate, mChannelCount, mFrameBytes;// 音频信息
	// One peak value per 640-byte frame of the raw take, appended by upDataWaveformView; its size
	// is what the timer turns into elapsed time.
	private ArrayList<Integer> mFrameGains = new ArrayList<Integer>(); // 录制波形数据
	// Position to waveform of that position's effect file, filled when ComputeWaveHelper succeeds
	// in play().
	private HashMap<Integer, ArrayList<Integer>> mPcmFrameGains = new HashMap<Integer, ArrayList<Integer>>(); // 波形数据

	// Index into mVoicers and into the grid adapter; the voicer's id is read through it.
	private int mSelectVoicePos = 0; // 当前选择的变声模式
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private AudioRecorder mRecorder;
	private LayoutInflater mInflater;

	// X position where a waveform touch began, compared in waveformTouchEnd with the number of
	// frames shown.
	private float mTouchStart; // 触摸点
	private long mWaveformTouchStartMsec; // 触摸时间
	private PlayerEventReceiver mPlayerEventListener;
	private String mPcmFilePath = null; // 临时缓存文件
	// The item last handed to the player; PlayerEventReceiver and stopPlay act only when the
	// player's current item is this one.
	private PcmPlayableItem mPcmPlayableItem = null;
	// Chooses what onRunComplete does once a voice change finishes: true plays the result, false
	// passes it on to encoding for save or set.
	private boolean mVoiceChangForPlay = false; // 是否变声后播放
	// Set by completed saves and set callbacks; needSaveData and onKeyDown read it to decide
	// whether leaving needs confirmation.
	private boolean mIsWorkSaved = false;
	private boolean mIsWorkOnlySaved = false;
	// Start offset for the next PcmPlayableItem; a waveform tap sets it and a voicer tap resets it
	// to 0.
	private int mPlayStartTime = 0;
	// True after any new take or clear; set false once an encoded file has been used, so encodePcm
	// can skip re-encoding the same voicer.
	private boolean mNeedEncode = true;
	// Voicer position of the last encoded or saved output, -1 when none; encodePcm, startSet and
	// needSaveData compare it with mSelectVoicePos.
	private int mLastSelectVoicePos = -1;
	private ComputeWaveHelper mComputeWaveHelper;
	private boolean mIsFirstVisible = true;
	private String mWorkNo, mWorkName;
	private AskDialog2 mExitDlg; // 音未保存退出
	private SetRingtoneDialog mSaveAndSetdlg;
	private SaveWorkDialog mSaveDlg;
	private CallStateListener mCallListener;

	// The record button takes touch events rather than clicks so that press-and-hold recording
	// works; the other buttons use onClick.
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = LayoutInflater.from(mActivity);
		mContentView = mInflater.inflate(R.layout.recordring_layout, null);
		mTimeTv = (TextView) mContentView.findViewById(R.id.time);
		mWaveformView = (WaveformRecordView) mContentView
				.findViewById(R.id.waveform);
		mWaveformView.setListener(this);
		mDefaultTipsTv = (TextView) mContentView
				.findViewById(R.id.record_tips);
		mRestartRecordBtn = mContentView.findViewById(R.id.restart_record);
		mSetLayout = mContentView.findViewById(R.id.set_layout);
		mSetBtn = mContentView.findViewById(R.id.set);
		mRecordBtn = (ImageView) mContentView
				.findViewById(R.id.record);
		mSaveLayout = mContentView.findViewById(R.id.save_layout);
		mSaveBtn = mContentView.findViewById(R.id.save);
		mStartRecordTip = (TextView) mContentView.findViewById(R.id.start_tips);

		mRestartRecordBtn.setOnClickListener(this);
		mSetBtn.setOnClickListener(this);
		mRecordBtn.setOnTouchListener(this);
		mSaveBtn.setOnClickListener(this);

		mChangeLayoutCoverView = mContentView
				.findViewById(R.id.voice_change_layout_cover);
		mChangeLayoutCoverView.setOnClickListener(this);

		mChangerLayout = (FrameLayout) mContentView
				.findViewById(R.id.voice_change_layout);
		mChangerBottomLine = mContentView.findViewById(R.id.line);
		mScrollView = (CustomHorizontalScrollView) mContentView
				.findViewById(R.id.voice_change_scroller);
		mScrollView.setOnScrollConditionListner(this);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Values 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL; returning false
				// leaves normal scrolling to the scroll view.
				if ((event.getAction() == 1)
						|| (event.getAction() == 3)) {
					mScrollView.onTouchEnd();
				}
				return false;
			}
		});
		mScrollView.setTrackMode(CustomHorizontalScrollView.TRACK_MODE);
		getArguments();

		return mContentView;
	}

	public PlayerService getPlayer() {
		return PlayerHelper.getPlayerService(mActivity);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_STARTRECORD:
			// If the finger is still on the button when the tone ends, the press becomes a hold,
			// so lifting it stops recording.
			if (mPullDown) {
				mIsLongTouch = true;
			}
			startRecord();
			break;
		case MSG_STOPRECORD:
			stopRecord();
			mCurRecordStatus = RecordStatus.IDLE;
			updateCurStatusUI();
			break;
		case MSG_WAVETOUCH_PLAY:
			// Cleared before replay so that later player stops reset the UI to IDLE again.
			mTouchPlay = false;
			prepareVoiceChange();
			break;
		case MSG_STOPRECORD_UPDATEWAVE:
			mWaveformView.setWaveData(mFrameGains, true);
			break;
		case MSG_CLEAR_DATA:
			clearData();
			break;
		case MSG_PLAY_LOADING:
			toast("播放出错");
			if (mAdapter != null) {
				mAdapter.setLoading(false);
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerListenerEvent(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A start put off by leaving the screen during the start tone goes ahead on return.
		if (mCurRecordStatus == RecordStatus.STARTRING) {
			mHandler.sendEmptyMessageDelayed(MSG_STARTRECORD, 200);
		}
	}

	// Pausing stops an active take and draws its full waveform; a pending start is dropped but the
	// STARTRING status is kept, so onResume schedules it again.
	@Override
	public void onPause() {
		super.onPause();
		releaseWakeLock();
		if (mCurRecordStatus == RecordStatus.RECORDING) {
			onStopRecord();
			mWaveformView.setWaveData(mFrameGains, true);
		} else if (mCurRecordStatus == RecordStatus.STARTRING) {
			mHandler.removeMessages(MSG_STARTRECORD);
		}
		flowerCollectorPageEnd();
	}

	// Releases the tone player, recording stream, cached files, listeners, recorder and playback,
	// then drops every pending handler message so none runs on a destroyed fragment.
	@Override
	public void onDestroy() {
		recycleTimerHandler();
		if (mStartRecordTonePlayer != null) {
			mStartRecordTonePlayer.release();
			mStartRecordTonePlayer = null;
		}
		closeRecordFileInStream();
		clear();
		unRegisterListenerEvent();
		stopRecord();
		stopPlay();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 注册播放事件、SD卡拔出及来电监听
	 */
	private void registerListenerEvent(Context context) {
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.iflytek.ringdiy.requesturl.start");
			filter.addAction("com.iflytek.ringdiy.requesturl.end");
			filter.addAction("com.iflytek.ringdiy.playstatechanged");
			filter.addAction("com.iflytek.ringdiy.playbackcomplete");
			filter.addAction("com.iflytek.ringdiy.playbackprepare");
			filter.addAction("com.iflytek.ringdiy.playbackerror");
			filter.addAction("com.iflytek.ringdiy.volchenged");
			filter.addAction("com.iflytek.ringdiy.buffering");
			filter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(context).registerReceiver(
					mPlayerEventListener, filter);
		}
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addDataScheme("file");
		mActivity.registerReceiver(_mediaStateChangeRec, mediaFilter);
		mCallListener = new CallStateListener();
		((TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	// Each listener is nulled after unregistering, so a second call does nothing.
	private void unRegisterListenerEvent() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
					mPlayerEventListener);
			mPlayerEventListener = null;
		}
		if (_mediaStateChangeRec != null) {
			mActivity.unregisterReceiver(_mediaStateChangeRec);
			_mediaStateChangeRec = null;
		}
		if (mCallListener != null) {
			((TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE)).listen(
					mCallListener, PhoneStateListener.LISTEN_NONE);
			mCallListener = null;
		}
	}

	/**
	 * 保持屏幕常亮
	 */
	private void forbidAutoLock() {
		mPowerManager = (PowerManager) mActivity
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "CreateAcitivty");
		// Not reference counted, so one release frees the lock however many times it was acquired.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mPowerManager = null;
			mWakeLock = null;
		}
	}

	@Override
	public void onClick(View v) {
		// mChangeLayoutCoverView also uses this listener but has no branch, so a tap on it while
		// recording is taken and ignored.
		if (v == mSetBtn) {
			onClickSet();
		} else if (v == mSaveBtn) {
			onClickSave();
		} else if (v == mRestartRecordBtn) {
			StatisticsUtil.onEvent(mActivity, "click_record_restart");
			clickRestartRecord();
		}
	}
	
	
	/**
	 * 构造变声滚动视图
	 * 
	 * @param isToScroll
	 *            界面滚动到中间
	 * @param isInit
	 *            是否是第一次构造
	 */
	private void buildVoicerChangeView(boolean isToScroll, boolean isInit) {
		int itemWidth = DensityUtil.dipToPx(60, mActivity); 
		int size = mVoicers.size() + 1;
		final int padding = DensityUtil.dipToPx(10, mActivity);  
		int length = size * padding + size * itemWidth; 
		if (isInit) { 
			final View view = mInflater.inflate(
					R.layout.single_line_anchor_gridview, null);
			mGridView = (GridView) view;
			mGridView.setNumColumns(size);
			mAdapter = new VoicerListAdapter(mActivity, mVoicers, itemWidth);
			mGridView.setFadingEdgeLength(0);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			mScrollView.resetScroll(); 
			mContainerLayout = new LinearLayout(mActivity);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(length,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mContainerLayout.setLayoutParams(lp);
			mContainerLayout.addView(mGridView);

			final LinearLayout layout = (LinearLayout) mContentView
					.findViewById(R.id.voice_change_container_layout);
			layout.removeAllViews();

			// 默认添加左右边距
			ViewGroup.LayoutParams marginLp = new ViewGroup.LayoutParams(padding, 1);
			View left = new LinearLayout(mActivity); 
			left.setLayoutParams(marginLp);

			View right = new LinearLayout(mActivity);
			right.setLayoutParams(new ViewGroup.LayoutParams(padding, 1));

			layout.addView(left);
			layout.addView(mContainerLayout);
			layout.addView(right);
			mScrollView.smoothScrollTo(0, 0);

		} else {
			if (mGridView != null) { 
				mGridView.setNumColumns(size);
			}
			mScrollView.resetScroll();	
			if (mContainerLayout != null) { 
				mContainerLayout.getLayoutParams().width = length;
			}

		} 
		if (isToScroll) {
			// Shifts the strip by half an item width.
			mScrollView.scrollBy((itemWidth / 2), 0);
		}
	}

	/**
	 * 弹框提醒用户是否重新录音
	 */
	private void clickRestartRecord() {
		if (mCurRecordStatus != RecordStatus.INIT) {
			if (mRestartRecordDlg == null)
				mRestartRecordDlg = new AskDialog2(mActivity, "确认重新录音？", null,
						"确定", null, false);

			mRestartRecordDlg.setActionListener(new AskDialog2.DialogActionListener() {

				@Override
				public void onClickOk() {
					reStartRecord();
				}

				@Override
				public void onClickCancel() {
				}
			});

			if (!mRestartRecordDlg.isShowing())
				mRestartRecordDlg.show();
		}
	}

	private AskDialog2 mRestartRecordDlg;

	// Operation type 0 means set; startOperateAfterEncode sends it to startSet after encoding.
	private void onClickSet() {
		onStartCreateWork(0);
	}

	// Operation type 2 means save; onRunComplete sends it to startSave once encoding completes.
	private void onClickSave() {
		onStartCreateWork(2);
	}

	// Touches are ignored while playing or once the take reached its maximum length. ACTION_DOWN
	// toggles: recording stops, and INIT or IDLE starts the tone, while STARTRING does nothing.
	// Returning true consumes every event.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mRecordBtn && mCurRecordStatus != RecordStatus.PLAYING
				&& !(mDuration >= RECORD_MAX_DURATION)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				switch (mCurRecordStatus) {
				case INIT:
				case IDLE:
					mRecordBtn.setImageResource(R.drawable.create_record_src_start_sel); 
					break;
				case STARTRING:
				case RECORDING:
					mRecordBtn.setImageResource(R.drawable.create_record_src_pause_sel); 
					break;
				default:
					break;
				}
				mPullDown = true;
				mIsLongTouch = false;// 重置
				if (mCurRecordStatus == RecordStatus.RECORDING) {
					onStopRecord();
				} else if (mCurRecordStatus != RecordStatus.STARTRING) {
					onStartRecord();
				}
			}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				mPullDown = false;

				// mIsLongTouch is set only when the start message found the finger still down, so
				// a quick tap leaves recording running after release.
				if (mIsLongTouch) {
					if (mCurRecordStatus == RecordStatus.RECORDING) {
						onStopRecord();
					}
					mIsLongTouch = false;
				}
			}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 开始录音
	 */
	private void onStartRecord() {
		if (StorageUtils.checkStorageSpace(mActivity)) {
			PlayerService currentPlayer = null;
			currentPlayer = getPlayer();
			PlayableItem item = null;
			if (currentPlayer != null) {
				item = currentPlayer.getCurrentItem();
			}
			if (item != null) {
				switch (getPlayer().getPlayState()) {
				case PLAYING:
				case PREPARE:
				case OPENING:
					stopPlay();
					break;
				default:
					break;
				}
			}
			startPlayRecordTone();
		}
	}

	// Set while a waveform tap restarts playback, so the stop event caused by that restart does
	// not reset the UI to IDLE.
	boolean mTouchPlay = false; // 是否触摸播放
	private boolean mPullDown = false;
	private boolean mIsLongTouch = false;

	/**
	 * 点击变声
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == mVoicers.size()) {
			FeedbackDialog fb = new FeedbackDialog(mActivity, "2");
			fb.show();
		} else {
			if (position != mSelectVoicePos) {
				StatisticsUtil.onEvent(mActivity, "switch_vc_on_record");
			}
			mPlayStartTime = 0;
			mVoiceChangForPlay = true;
			mAdapter.setSelectedPosition(position);
			PlayableItem item = getPlayer().getCurrentItem();
			if (item == null || !item.isSameAs(mPcmPlayableItem)) {
				mSelectVoicePos = position;
				prepareVoiceChange();
			} else {
				switch (getPlayer().getPlayState()) {
				case PLAYING:
				case PREPARE:
				case OPENING:
					stopPlay();
					onPlayerStopped();
					if (mSelectVoicePos != position) {
						mSelectVoicePos = position;
						mHandler.sendEmptyMessageDelayed(MSG_WAVETOUCH_PLAY,
								100);
					}
					break;
				default:
					mSelectVoicePos = position; 
					prepareVoiceChange();
					break;
				}
			}
		}
	}

	// Recording begins 200 ms after the tone's duration through MSG_STARTRECORD. If
	// MediaPlayer.create returns null there is no tone, and recording starts at once.
	public void startPlayRecordTone() {
		if (mStartRecordTonePlayer == null) {
			mStartRecordTonePlayer = MediaPlayer.create(mActivity,
					R.raw.start_record_tone);
		}
		if (mStartRecordTonePlayer != null) {
			mStartRecordTonePlayer.start();
			mCurRecordStatus = RecordStatus.STARTRING;
			updateCurStatusUI();
			mHandler.sendEmptyMessageDelayed(MSG_STARTRECORD,
					mStartRecordTonePlayer.getDuration() + 200);
		} else {
			startRecord();
		}
	}

	// Runs for each buffer the recorder delivers; UI changes are posted to mHandler. A non-zero
	// storage status stops recording, and only status 1 also shows the no-storage toast. Write
	// failures other than IOException are only logged.
	@Override
	public void onRecordData(AudioRecorder recorder,
			final byte[] buffer, final int length) {
		final int status = StorageUtils.getStorageStatus(mActivity);
		if (status != 0) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mRecorder != null) {
						if (status == 1) {
							toast(R.string.sd_no_storage_tips);
						}
						stopRecord();
						mCurRecordStatus = RecordStatus.IDLE;
						updateCurStatusUI();
						recycleTimerHandler();
					}
				}
			});
			return;
		}

		if (mRecordFileIs != null) {
			try {
				mRecordFileIs.write(buffer, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil.log("recordlog", "写入数据错误0");
				// A failed write is reported as a recorder error so the take stops and the status
				// falls back.
				onRecordError(recorder, -1);
			} catch (NullPointerException e) {
				e.printStackTrace();
				LogUtil.log("recordlog", "写入数据错误1");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.log("recordlog", "写入数据错误2");
			} catch (Throwable e) {
				e.printStackTrace();
				LogUtil.log("recordlog", "写入数据错误3");
			}
		}
		// The waveform is updated even when no stream is open.
		upDataWaveformView(buffer, length);
	}

	public void onAudioWaveBuffer(final byte[] buffer) {
	}

	// A failure in the first session returns to INIT, so the empty-state UI comes back; a failure
	// after an earlier take returns to IDLE, which keeps that take usable.
	@Override
	public void onRecordError(AudioRecorder recorder,
			int errorCode) {
		mHandler.post(new Runnable() {
			public void run() {
				toast(R.string.record_error_tips);
				stopRecord();
				if (mIsFirstRecord) {
					mCurRecordStatus = RecordStatus.INIT;
				} else {
					mCurRecordStatus = RecordStatus.IDLE;
				}
				updateCurStatusUI();
				recycleTimerHandler();
			}
		});
	}

	// New audio makes every cached effect file, effect waveform and encoded result stale, so all
	// are dropped here.
	@Override
	public void onRecordStart(AudioRecorder recorder) {
		mNeedEncode = true;
		mIsWorkSaved = false;
		mIsWorkOnlySaved = false;
		final int size = mArray.size();
		for (int i = 0; i < size; i++) {
			AudioFileUtils.deleteFile(mArray.valueAt(i));
		}
		mArray.clear();
		mPcmFrameGains.clear();
	}

	@Override
	public void onRecordEnd(AudioRecorder recorder) {
	}

	@Override
	public void onNeedDownload(String url) {
	}

	@Override
	protected void onAsyncAction() {
		initUiData();
	}

	/**
	 * 初始化各种view的状态及变声base数据
	 */
	private void initUiData() {
		mCurRecordStatus = RecordStatus.INIT;
		updateCurStatusUI();
		initFileData();
		mVoicers = new ArrayList<VoiceResourceHelper>();
		mVoicers.add(new VoiceResourceHelper(0, "原声", R.drawable.origin));
		mVoicers.add(new VoiceResourceHelper(7, "回声", R.drawable.echo));
		mVoicers.add(new VoiceResourceHelper(2, "娃娃音", R.drawable.kid));
		mVoicers.add(new VoiceResourceHelper(8, "机器人", R.drawable.robot));
		mVoicers.add(new VoiceResourceHelper(5, "加快速度", R.drawable.faster));
		mVoicers.add(new VoiceResourceHelper(6, "慢吞吞", R.drawable.slower));
		mVoicers.add(new VoiceResourceHelper(4, "青春期", R.drawable.male));
		mVoicers.add(new VoiceResourceHelper(1, "小贱猫", R.drawable.tomcat));
		mArray = new SparseArray<String>(mVoicers.size());
		mSelectVoicePos = 0;
		buildVoicerChangeView(false, true);
	}

	// Returns the selected voicer's id as a string, or null when the list is missing or the
	// position is out of range.
	private String getTplId() {
		if (mVoicers != null && mSelectVoicePos >= 0
				&& mSelectVoicePos < mVoicers.size()) {
			return String.valueOf(mVoicers.get(mSelectVoicePos).id);
		}
		return null;
	}
	@Override
	public void onScrollStoped() {
	}

	@Override
	public void onScrollToLeftEdge() {
	}

	@Override
	public void onScrollToMiddle() {
	}

	@Override
	public void onScrollToRightEdge() {
	}

	// During playback, moves the cursor to the pixel for the player's current position on each
	// draw.
	@Override
	public void waveformDraw() {
		if (mCurRecordStatus == RecordStatus.PLAYING) {
			int p = getPlayer().getCurrentPosition();
			int pix = mWaveformView.getPixByPosition(p);
			mWaveformView.setPlayback(pix);
			mWaveformView.invalidate();
		}
	}

	public void waveformFling(float velocityX) {
	}

	// Only a touch shorter than 300 ms counts as a tap. A tap past the last drawn frame is
	// ignored, comparing the pixel with the frame count of the shown waveform. The pixel becomes
	// mPlayStartTime; if this fragment's item is playing, mTouchPlay holds the UI while playback
	// stops and restarts 100 ms later.
	@Override
	public void waveformTouchEnd() {

		if (mCurRecordStatus == RecordStatus.IDLE
				|| mCurRecordStatus == RecordStatus.PLAYING) {
			long diff = System.currentTimeMillis() - mWaveformTouchStartMsec;
			if (diff < 300) {
				if (getPlayer() != null) {
					mVoiceChangForPlay = true;
					if (mSelectVoicePos == 0) {
						if (mTouchStart > mFrameGains.size())
							return;
					} else {
						if (mPcmFrameGains.get(mSelectVoicePos) != null
								&& mTouchStart > mPcmFrameGains.get(mSelectVoicePos)
										.size())
							return;
					}

					mPlayStartTime = mWaveformView
							.getPositionByPix((int) mTouchStart);
					PlayableItem item = null;
					item = getPlayer().getCurrentItem();
					if (item == null || !item.isSameAs(mPcmPlayableItem)) {
						prepareVoiceChange();
					} else {
						switch (getPlayer().getPlayState()) {
						case PLAYING:
						case PREPARE:
						case OPENING:
							mTouchPlay = true;// 触摸播放
							stopPlay();
							mHandler.sendEmptyMessageDelayed(MSG_WAVETOUCH_PLAY,
									100);
							break;
						default:
							prepareVoiceChange();
							break;

						}
					}
				}
			}
		}
	}

	@Override
	public void waveformTouchMove(float dx) {
	}

	@Override
	public void waveformTouchStart(float x) {
		if (mCurRecordStatus == RecordStatus.IDLE
				|| mCurRecordStatus == RecordStatus.PLAYING) {
			mTouchStart = x;
			mWaveformTouchStartMsec = System.currentTimeMillis();
		}
	}

	// The first session creates the file and opens the stream; when the file already exists, the
	// stream left open by earlier sessions keeps appending. The recorder records at 16 bits using
	// the rates from initRecordWaveData. Only the first session resets the countdown tip, so it
	// shows once per take.
	private void startRecord() {
		try {
			PathManager.getInstance().ensureMyWorksDir();
			File out = new File(mRecordFilePath);
			if (!out.exists()) {
				out.createNewFile();
				closeRecordFileInStream();
				mRecordFileIs = new FileOutputStream(out);
				mIsFirstRecord = true;
			} else {
				mIsFirstRecord = false;
			}
			mRecorder = new AudioRecorder();
			mRecorder.init(mChannelCount, mSampleRate, 16);// 16bit
			mRecorder.setCallback(this);
			boolean succ = mRecorder.start();
			if (!succ) {
				recordError();
			} else {
				mCurRecordStatus = RecordStatus.RECORDING;
				updateCurStatusUI();
				if (mTimer == null) {
					mTimer = new TimerHandler();
				}
				mTimer.start();
				if (mIsFirstRecord) {
					mTimer.setHasCutDownTip(false);
				}
			}
		} catch (IOException e) {
			recordError();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			recordError();
			e.printStackTrace();
		}
	}

	private void closeRecordFileInStream() {
		if (mRecordFileIs != null) {
			try {
				mRecordFileIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecordFileIs = null;
		}
	}

	// Shows a random example text from the cached record examples when any are cached.
	private void updateTips() {
		QueryRecordExamplesResult result = CacheForEverHelper
				.getRecordExamples();
		if (result != null) {
			if (result.getSize() > 0) {
				int index = (new Random()).nextInt(result.getSize());
				Record res = result.getList().get(index);
				if (res != null)
					mDefaultTipsTv.setText(res.mContent);
			}
		}
	}

	/**
	 * 根据录音状态更新ui
	 */
	private void updateCurStatusUI() {
		switch (mCurRecordStatus) {
		case STARTRING:
		case RECORDING: {
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				mRecordBtn.setImageResource(R.drawable.create_record_src_pause);
				mRecordBtn.setClickable(true);
			}
			if (mSetBtn != null) {
				mSetBtn.setClickable(false);
			}
			if (mSaveBtn != null) {
				mSaveBtn.setClickable(false);
			}
			if (mChangeLayoutCoverView != null) {
				mChangeLayoutCoverView.setVisibility(View.VISIBLE);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.VISIBLE);
			}
			if (mStartRecordTip != null) {
				mStartRecordTip.setText(MyApplication.getInstance().getString(
						R.string.create_work_stop_record_tip));
			}
			break;
		}
		case IDLE: {
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				// The record button is disabled once the maximum length is reached, since nothing
				// more can be appended.
				if (mDuration >= RECORD_MAX_DURATION) {
					mRecordBtn
							.setImageResource(R.drawable.create_record_src_noclick); 
					mRecordBtn.setClickable(false);
				} else {
					mRecordBtn
							.setImageResource(R.drawable.create_record_src_start);
					mRecordBtn.setClickable(true);
				}
			}
			if (mChangerLayout != null) {
				mChangerLayout.setVisibility(View.VISIBLE);
			}
			if (mChangerBottomLine != null) {
				mChangerBottomLine.setVisibility(View.VISIBLE);
			}
			if (mSetLayout != null) {
				mSetLayout.setVisibility(View.VISIBLE);
			}
			if (mSaveLayout != null) {
				mSaveLayout.setVisibility(View.VISIBLE);
			}
			if (mSetBtn != null) {
				mSetBtn.setClickable(true);
			}
			if (mSaveBtn != null) {
				mSaveBtn.setClickable(true);
			}
			if (mChangeLayoutCoverView != null) {
				mChangeLayoutCoverView.setVisibility(View.GONE);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.VISIBLE);
			}
			if (mStartRecordTip != null) {
				mStartRecordTip.setText(MyApplication.getInstance().getString(
						R.string.create_work_start_record_tip));
			}
			break;
		}
		case INIT: {
			if (mWaveformView != null) {
				mWaveformView.setWaveData(null, true);
			}
			if (mTimeTv != null) {
				mTimeTv.setText("");
			}
			if (mRecordBtn != null) {
				mRecordBtn
						.setImageResource(R.drawable.create_record_src_start);
			}
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.VISIBLE);
			}
			updateTips();
			if (mChangerLayout != null) {
				mChangerLayout.setVisibility(View.INVISIBLE);
			}
			if (mChangerBottomLine != null) {
				mChangerBottomLine.setVisibility(View.INVISIBLE);
			}
			if (mSetLayout != null) {
				mSetLayout.setVisibility(View.GONE);
			}
			if (mSaveLayout != null) {
				mSaveLayout.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				mRecordBtn.setClickable(true);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.GONE);
			}
			if (mStartRecordTip != null) {
				mStartRecordTip.setText(MyApplication.getInstance().getString(
						R.string.create_work_start_record_tip));
			}
			break;
		}
		case PLAYING: {
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				mRecordBtn
						.setImageResource(R.drawable.create_record_src_noclick); 
				mRecordBtn.setClickable(false);
			}
			if (mChangerLayout != null) {
				mChangerLayout.setVisibility(View.VISIBLE);
			}
			if (mChangerBottomLine != null) {
				mChangerBottomLine.setVisibility(View.VISIBLE);
			}
			if (mSetLayout != null) {
				mSetLayout.setVisibility(View.VISIBLE);
			}
			if (mSaveLayout != null) {
				mSaveLayout.setVisibility(View.VISIBLE);
			}
			if (mSetBtn != null) {
				mSetBtn.setClickable(true);
			}
			if (mSaveBtn != null) {
				mSaveBtn.setClickable(true);
			}
			if (mChangeLayoutCoverView != null) {
				mChangeLayoutCoverView.setVisibility(View.GONE);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.VISIBLE);
			}
			if (mStartRecordTip != null) {
				mStartRecordTip.setText(MyApplication.getInstance().getString(
						R.string.create_work_start_record_tip));
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 文件操作
	 */
	private void initFileData() {
		mWorkName = "新铃声" + DateUtil.formatDate("yyyyMMddHHmm", System.currentTimeMillis());
		mRecordFilePath = PathManager.getInstance().getTimestampedPcmFile(
				RECORD_FILE_NAME);
		mMP3FilePath = PathManager.getInstance().getMyWorksAacFile(
				RECORD_FILE_NAME);
		File pcmFile = new File(mRecordFilePath);
		if (pcmFile.exists()) {
			pcmFile.delete();
		}
		pcmFile = new File(mMP3FilePath);
		if (pcmFile.exists()) {
			pcmFile.delete();
		}
		String timeStr = "mywork" + DateUtil.formatDate("yyyyMMddHHmmss"); 
		mPcmFilePath = PathManager.getInstance().getMyWorksPcmFile(
				timeStr);
		initRecordWaveData();
	}

	// Traced: 50 fps gives 1000 / 50 = 20 ms frames, hence 50 frames per second, and 1 × 16000 /
	// 50 × 2 = 640 bytes per frame. The waveform is set up with 16000 / 50 = 320 samples per
	// frame, matching the frames built in upDataWaveformView.
	private void initRecordWaveData() {
		mSampleRate = 16000;
		mChannelCount = 1;
		int fps = 50; // 每秒50帧
		int frameDuration = 1000 / fps;
		int framesPerSecond = 1000 / frameDuration;
		int frameByteCount = (((mChannelCount * mSampleRate)
				/ framesPerSecond)
				* (16 / 8)); // 16位采样，每个采样2字节
		mFrameBytes = frameByteCount;
		mWaveformView.setupWave(mSampleRate, (mSampleRate / 50));// 采样率/50
		mWaveformView.invalidate();
	}

	// Full reset to a fresh INIT session: status, caches and files, new paths, voicer choice,
	// duration, timer, tone player and stream; pending messages are removed last so none acts on
	// the new session.
	private void clearData() {
		mCurRecordStatus = RecordStatus.INIT;
		updateCurStatusUI();
		clear();
		initFileData();
		mSelectVoicePos = 0;
		mLastSelectVoicePos = -1;
		mDuration = 0;
		recycleTimerHandler();
		if (mStartRecordTonePlayer != null) {
			mStartRecordTonePlayer.release();
			mStartRecordTonePlayer = null;
		}

		closeRecordFileInStream();
		mWaveformView.setWaveData(null, true);
		mHandler.removeCallbacksAndMessages(null);

	}

	private void recycleTimerHandler() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	// For an effect with a cached waveform, it plays and shows that waveform. Otherwise
	// ComputeWaveHelper reads the file in the background, and on success or error the UI thread
	// plays the file anyway. The wait dialog shows only when isComputeWave is true.
	private void play(int type, final String pcmFilePath, boolean isComputeWave) {
		switch (type) {
		case VOICER_TYPE_ORIGINAL:
			playPCMItem(getPlayer(), pcmFilePath, mSampleRate);
			mWaveformView.setWaveData(mFrameGains, true);
			mOptDuration = mWaveformView.getDurationByPix(tripPix(mFrameGains
					.size()));
			mTimeTv.setText(LocalMusicEditFragment.formatDecimal(mOptDuration));
			break;
		case VOICER_TYPE_CHANGER:
		case VOICER_TYPE_MODEL:
			if (mPcmFrameGains.get(mSelectVoicePos) != null) {
				playPCMItem(getPlayer(), pcmFilePath, mSampleRate);
				mWaveformView.setWaveData(
						mPcmFrameGains.get(Integer.valueOf(mSelectVoicePos)),
						true);
				mOptDuration = mWaveformView
						.getDurationByPix(tripPix(mPcmFrameGains.get(
								Integer.valueOf(mSelectVoicePos)).size()));
				mTimeTv.setText(LocalMusicEditFragment
						.formatDecimal(mOptDuration));
			} else {
				if (isComputeWave) {
					showWaitDialog(true, -1, COMPUTEWAVEID);
				}
				mComputeWaveHelper = new ComputeWaveHelper(mFrameBytes,
						mChannelCount,
						new ComputeWaveHelper.OnComputeWaveListener() {
							@Override
							public void onComputeWaveError() {
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissWaitDialog();
										toast("波形没有画出来哦~");
										playPCMItem(getPlayer(), pcmFilePath,
												mSampleRate);
									}
								});
							}

							@Override
							public void onComputeWaveSuccess(
									final ArrayList<Integer> list) {
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissWaitDialog();
										playPCMItem(getPlayer(), pcmFilePath,
												mSampleRate);
										mWaveformView.setWaveData(list, true);
										mOptDuration = mWaveformView
												.getDurationByPix(tripPix(list
														.size()));
										mTimeTv.setText(LocalMusicEditFragment
												.formatDecimal(mOptDuration));

										// The result is cached under the selection current when
										// the computation finishes.
										mPcmFrameGains.put(mSelectVoicePos,
												list);
									}
								});
							}
						});
				mComputeWaveHelper.computePcmWave(pcmFilePath);
			}
			break;

		default:
			break;
		}
	}

	// Clamps a frame count to the view width; with a 720-pixel view, 1000 frames give 720 and 500
	// frames give 500.
	private int tripPix(int pix) {
		return pix > mWaveformView.getWidth() ? mWaveformView.getWidth() : pix;
	}

	// Does nothing without an available SD card or path. A new mono 16-bit item is built each time
	// with mPlayStartTime as its start, and the player is stopped before playing so the new item
	// replaces whatever was current.
	private void playPCMItem(PlayerService player, String path, int sampleRate) {
		if (StorageUtils.isSdCardAvailable(mActivity) && path != null) {
			PlayerService realPlayer = player;
			if (realPlayer == null) {
				realPlayer = getPlayer();
			}
			mPcmPlayableItem = new PcmPlayableItem(1, new String[] { path },
					mSampleRate, mChannelCount, 16);
			mPcmPlayableItem.setStartTime(mPlayStartTime);
			if (realPlayer != null) {
				realPlayer.stop();
				realPlayer.play(mPcmPlayableItem);
				if (mAdapter != null)
					mAdapter.setPlayable(mPcmPlayableItem);
			}
		}
	}

	/**
	 * 改变音效
	 */
	private synchronized void prepareVoiceChange() {
		if (mVoicers == null || mVoicers.size() <= 0 || mSelectVoicePos < 0
				|| mSelectVoicePos >= mVoicers.size()
				|| mCurRecordStatus == RecordStatus.RECORDING) {
			return;
		}
		File test = new File(mRecordFilePath);
		if (!test.exists()) {
			toast(R.string.norecordfile);
			return;
		} else if (test.length() <= 0) {
			toast(R.string.norecordfile);
			return;
		}
		VoiceResourceHelper current = mVoicers.get(mSelectVoicePos);
		if (current instanceof VoiceResourceHelper) {
			StatisticsUtil.onEvent(mActivity, "select_record_vc");
			int voicerType = current.id;
			if (voicerType == VOICER_TYPE_ORIGINAL) {
				play(VOICER_TYPE_ORIGINAL, mRecordFilePath, false);
			} else {
				String path = mPcmFilePath + current.name;
				if (mArray.get(mSelectVoicePos) == null) {
					mArray.put(mSelectVoicePos, path);
				}
				File pcmFile = new File(path);
				if (pcmFile.exists()) {
					play(VOICER_TYPE_CHANGER, path, true);
				} else {
					startVoiceChange(voicerType, path);
				}
			}
		}
	}

	/**
	 * 开启变声runnable
	 * 
	 * @param voicerType
	 *            变声类型
	 * @param pcmPath
	 *            变声后的pcm文件路径
	 */
	private void startVoiceChange(final int voicerType, final String pcmPath) {
		if (StorageUtils.checkStorageSpace(mActivity)) {
			if (StorageUtils.getAvailableSize() < (new File(mRecordFilePath))
					.length()) {
				toast(getString(R.string.sd_no_storage_tips));
				return;
			}
			AudioFileUtils.deleteFile(mPcmFilePath);
			VoiceChangeRunnable mVoiceRunnable = new VoiceChangeRunnable(
					mRecordFilePath, pcmPath, this, voicerType);
			RunnableExecutor.getInstance().execute(mVoiceRunnable);
			showPlayLoading();
		}
	}

	@Override
	public void onDialogPlayStart() {
	}

	// Stops any playback and resets the playback UI before building the clip, so the player does
	// not read a file that is about to be processed.
	private void onStartCreateWork(int type) {
		mOperateType = type;
		if (StorageUtils.checkStorageSpace(mActivity)) {
			if (getPlayer() != null) {
				getPlayer().stop();
				onPlayerStopped();
			}
			createPCMVoiceClip();
		}
	}

	// A missing file shows a toast; an empty file is deleted without one.
	private synchronized boolean checkRecordFile() {
		File file = new File(mRecordFilePath);
		if (!file.exists()) {
			toast(getString(R.string.norecordfile));
			return false;
		} else if (file.length() <= 0) {
			file.delete();
			return false;
		}
		return true;
	}

	// When free space is below the take's size, cached effect files are deleted, then the same
	// check decides whether to give up. A cached non-empty effect file is encoded directly.
	// Otherwise position 0's id encodes the raw take, and other voicers run a voice change with
	// mVoiceChangForPlay false so onRunComplete encodes the result.
	private void createPCMVoiceClip() {
		if (!checkRecordFile()) {
			return;
		}
		getPlayer().stop();
		final VoiceResourceHelper current = mVoicers.get(mSelectVoicePos);
		long sdSize = StorageUtils.getAvailableSize();
		File srcFile = new File(mRecordFilePath);
		if (sdSize < srcFile.length()) {
			for (int i = 0, size = mVoicers.size(); i < size
					&& sdSize < srcFile.length(); i++) {
				AudioFileUtils.deleteFile(mArray.get(i));// 删除一些缓存
			}
		}
		if (sdSize < srcFile.length()) {
			toast(getString(R.string.sd_no_storage_tips));
			return;
		}
		showWaitDialog(true, 60000, CLIPID);
		String path = mArray.get(mSelectVoicePos);
		boolean needEncode = false; // 缓存的变声文件已存在，可直接编码
		if (path != null) {
			File cacheFile = new File(path);
			needEncode = cacheFile.exists() && cacheFile.length() > 0;
		} else {
			if (mSelectVoicePos != VOICER_TYPE_ORIGINAL) {
				path = mPcmFilePath + current.name;
				if (mArray.get(mSelectVoicePos) == null) {
					mArray.put(mSelectVoicePos, path);
				}
			}
		}
		if (current instanceof VoiceResourceHelper) {
			int voicerIndex = current.id;
			if (needEncode) {
				encodePcm(path);
			} else {
				if (voicerIndex == VOICER_TYPE_ORIGINAL) {
					encodePcm(mRecordFilePath);
				} else {
					mVoiceChangForPlay = false;
					VoiceChangeRunnable mVoiceRunnable = new VoiceChangeRunnable(
							mRecordFilePath, path, this, voicerIndex);
					RunnableExecutor.getInstance().execute(mVoiceRunnable);
				}
			}
		}
	}

	// Re-encoding is skipped when the same voicer was encoded last, no new take exists and the
	// output file is present. Otherwise the output is recreated and mWorkNo is cleared, because a
	// new file is not the one uploaded before.
	private void encodePcm(String path) {
		File encodeFile = new File(mMP3FilePath);
		boolean isExist = encodeFile.exists();
		if (mLastSelectVoicePos == mSelectVoicePos && !mNeedEncode && isExist) {
			startOperateAfterEncode();
		} else {
			mWorkNo = null;
			if (isExist) {
				encodeFile.delete();
			}
			try {
				encodeFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			EncodeRunnable mEncodeRunnable = new EncodeRunnable(path,
					mMP3FilePath, this);
			RunnableExecutor.getInstance().execute(mEncodeRunnable);
		}
	}

	// The back key asks for confirmation while work is unsaved; a shown dialog consumes the key.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsWorkSaved) {
			return showExitDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	// If neither playback nor a run result clears MSG_PLAY_LOADING within 40000 ms, handleMessage
	// shows an error toast and clears the loading state.
	private void showPlayLoading() {
		if (mAdapter != null) {
			mAdapter.setLoading(true);
			mAdapter.notifyDataSetChanged();
		}
		mHandler.sendEmptyMessageDelayed(MSG_PLAY_LOADING, 40000);
	}

	// Returns true only when unsaved work made it show the dialog. Confirming stops recording and
	// playback and deletes the cached effect files before finishing the activity.
	public boolean showExitDialog() {
		boolean isNeedSave = needSaveData();
		if (isNeedSave) {
			if (mExitDlg == null)
				mExitDlg = new AskDialog2(mActivity,
						getString(R.string.create_work_exit_tip), null, "确定",
						null, false);

			mExitDlg.setActionListener(new AskDialog2.DialogActionListener() {

				@Override
				public void onClickOk() {
					stopRecord();
					stopPlay();
					final int size = mArray.size();
					for (int i = 0; i < size; i++) {
						AudioFileUtils.deleteFile(mArray.valueAt(i));
					}
					mActivity.finish();
				}

				@Override
				public void onClickCancel() {

				}
			});

			if (!mExitDlg.isShowing())
				mExitDlg.show();
		}
		return isNeedSave;
	}

	// Events for any other player item reset this fragment to IDLE. Completion and error also drop
	// mPcmPlayableItem, so later events return at the first check.
	public class PlayerEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			PlayerService player = getPlayer();
			if (player == null || action == null || mPcmPlayableItem == null)
				return;
			PlayableItem playableItem = player.getCurrentItem();
			if (playableItem == null || playableItem != mPcmPlayableItem) {
				onPlayerStopped();
				return;
			}
			if ("com.iflytek.ringdiy.playbackcomplete"
					.equalsIgnoreCase(action)) {
				if (playableItem.isSameAs(mPcmPlayableItem)) {
					onPlayerStopped();
					mPcmPlayableItem = null;
				}
			} else if ("com.iflytek.ringdiy.playbackerror"
					.equalsIgnoreCase(action)) {
				if (playableItem.isSameAs(mPcmPlayableItem)) {
					onPlayerError(null);
					mPcmPlayableItem = null;
				}
			} else if ("com.iflytek.ringdiy.playstatechanged"
					.equalsIgnoreCase(action)) {
				if (playableItem.isSameAs(mPcmPlayableItem)) {
					PlayState playState = player.getPlayState();
					if (playState == null) {
						onPlayerStopped();
					} else {
						switch (playState) {
						case PLAYING:
							onPlayerStarted();
							break;
						default:
							break;
						}
					}
				}
			} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {

			}
		}
	}

	/**
	 * 播放出错触发
	 * 
	 * @param msg
	 *            错误信息
	 */
	protected void onPlayerError(String msg) {
		mCurRecordStatus = RecordStatus.IDLE;
		updateCurStatusUI();
		mWaveformView.setPlayback(-1);
		mWaveformView.invalidate();
		if (mAdapter != null) {
			mAdapter.setLoading(false);
			mAdapter.notifyDataSetChanged();
		}
		mHandler.removeMessages(MSG_PLAY_LOADING);
	}

	// Skipped while mTouchPlay is set, so the stop before a waveform-tap replay does not flash the
	// IDLE state.
	protected void onPlayerStopped() {
		if (!mTouchPlay) {
			mCurRecordStatus = RecordStatus.IDLE;
			updateCurStatusUI();
			mWaveformView.setPlayback(-1);
			mWaveformView.invalidate();
			if (mAdapter != null) {
				mAdapter.setLoading(false);
				mAdapter.notifyDataSetChanged();
			}
			mHandler.removeMessages(MSG_PLAY_LOADING);
		}
	}

	// The cursor starts at the pixel for mPlayStartTime, since playback may begin mid-take.
	protected void onPlayerStarted() {
		mCurRecordStatus = RecordStatus.PLAYING;
		updateCurStatusUI();
		mWaveformView.setPlayback(mWaveformView.getPixByPosition(mPlayStartTime));
		mWaveformView.invalidate();

		if (mAdapter != null) {
			mAdapter.setLoading(false);
			mAdapter.notifyDataSetChanged();
		}
		mHandler.removeMessages(MSG_PLAY_LOADING);
	}

	// Stops the player only when its current item is this fragment's, so audio started elsewhere
	// keeps playing.
	protected final void stopPlay() {
		final PlayerService player = PlayerHelper.getPlayerService(mActivity);
		if (player != null) {
			PlayableItem playableItem = player.getCurrentItem();
			if (playableItem != null && playableItem.isSameAs(mPcmPlayableItem)) {
				player.stop();
			}
		}
	}

	/**
	 * 重新录音
	 */
	private void reStartRecord() {
		stopRecord();
		stopPlay();
		clear();
		closeRecordFileInStream();
		mWaveformView.setWaveData(null, true);
		mHandler.sendEmptyMessageDelayed(MSG_STARTRECORD, 500);
	}

	// After a failed first session the take and duration are dropped and the screen returns to
	// INIT; later failures keep the earlier take in IDLE.
	private void recordError() {
		if (mIsFirstRecord) {
			mCurRecordStatus = RecordStatus.INIT;
			mDuration = 0;
			File out = new File(mRecordFilePath);
			if (out.exists())
				out.delete();
		} else {
			mCurRecordStatus = RecordStatus.IDLE;
		}
		updateCurStatusUI();
		toast(R.string.start_rec_err_try_later);
	}

	// Any OK result carrying data finishes the host activity with that result; request 1003 is
	// also passed to whichever dialog is open.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			mActivity.setResult(Activity.RESULT_OK, data);
			mActivity.finish();
		}
		switch (requestCode) {
		case 1003:
			if (mSaveDlg != null) {
				mSaveDlg.onActivityResult(resultCode, requestCode, data);
			} else if (mSaveAndSetdlg != null) {
				mSaveAndSetdlg.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Cancelling the clip dialog also deletes the selected effect file, which may be incomplete.
	@Override
	public void onCancel(DialogInterface dialog) {
		if (dialog instanceof LoadingDialog) {
			switch (((LoadingDialog) dialog).getRequestTypeId()) {
			case CLIPID:
				RunnableExecutor.getInstance().cancelAll();
				AudioFileUtils.deleteFile(mArray.get(mSelectVoicePos));
				EventReporter.report(246);
				break;
			case 246:
				EventReporter.report(246);
				break;
			case COMPUTEWAVEID:
				if (mComputeWaveHelper != null) {
					mComputeWaveHelper.cancel();
					mComputeWaveHelper = null;
				}
				break;
			default:
				break;
			}
		}
	}

	// Clearing is deferred 500 ms through MSG_CLEAR_DATA, after the stop calls have been issued.
	@Override
	public void resetData() {
		stopRecord();
		stopPlay();
		mHandler.sendEmptyMessageDelayed(MSG_CLEAR_DATA, 500);
	}

	// Resets save and share state and deletes cached effect files, waveforms and the raw take; it
	// does not change mCurRecordStatus or close the stream, so callers handle those.
	private void clear() {
		mNeedEncode = true;
		mIsWorkSaved = false;
		mIsWorkOnlySaved = false;
		mWorkNo = null;
		mShareWorkNo = null;
		mShareUrl = null;
		mServerAudioUrl = null;
		if (mArray != null) {
			final int size = mArray.size();
			for (int i = 0; i < size; i++) {
				AudioFileUtils.deleteFile(mArray.valueAt(i));
			}
			mArray.clear();
		}
		if (mAdapter != null) {
			mAdapter.setLoading(false);
			mAdapter.setSelectedPosition(mSelectVoicePos);
		}
		if (mFrameGains != null)
			mFrameGains.clear();
		if (mPcmFrameGains != null)
			mPcmFrameGains.clear();

		if (TextUtil.isNotBlank(mRecordFilePath)) {
			File out = new File(mRecordFilePath);
			if (out.exists())
				out.delete();
		}
	}

	// Work needs saving unless nothing was recorded or the last save used the voicer that is
	// selected now.
	@Override
	public boolean needSaveData() {
		return !(mCurRecordStatus == RecordStatus.INIT || (mIsWorkSaved && mLastSelectVoicePos == mSelectVoicePos));
	}

	// Stops only the recorder and timer; status is left to the caller. The full waveform is
	// redrawn after 100 ms.
	public void stopRecord() {

		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}

		recycleTimerHandler();
		mHandler.sendEmptyMessageDelayed(MSG_STOPRECORD_UPDATEWAVE, 100);
	}

	// On one device model, given by Build.MODEL, the stop is deferred by 1000 ms through
	// MSG_STOPRECORD; elsewhere it happens at once.
	private void onStopRecord() {
		if ("GT-S6352".equalsIgnoreCase(android.os.Build.MODEL)) {
			mHandler.sendEmptyMessageDelayed(MSG_STOPRECORD, 1000);
		} else {
			stopRecord();
			mCurRecordStatus = RecordStatus.IDLE;
			updateCurStatusUI();
		}
	}

	// Runs on a java.util.Timer thread, ticking at once and then every mTimeInterval seconds.
	// Elapsed time is derived from the frame count rather than the clock, so it matches the
	// recorded audio.
	public class TimerHandler {
		private Timer mMyTimer;
		private TimerTask mTask;
		private int mTimeInterval = 1;
		private double mTime = 0;
		private boolean mHasCutDownTip = false;

		public void start() {
			cancel();
			mMyTimer = new Timer();
			mTask = new TimerTask() {

				@Override
				public void run() {
					mTime = mWaveformView.getDurationByCount(mFrameGains.size());
					onTimer(mTime);

					int duration = (int) (mTime);
					// Rounds to the nearest whole value: 12.49 gives d = 49 and stays 12, while
					// 12.5 gives d = 50 and becomes 13.
					int d = (int) (100.0 * (mTime - duration) + 0.5);
					if (d >= 50) {
						duration++;
					}
					mDuration = duration;

					// The timer ends itself here, and the stop is posted to the main thread
					// because it touches views.
					if (duration >= RECORD_MAX_DURATION) {
						cancel();
						mMyTimer.cancel();
						mHandler.post(new Runnable() {
							public void run() {
								toast(R.string.record_limit_time_tip);
								mRecordBtn
										.setImageResource(R.drawable.create_record_src_noclick); 
								mRecordBtn.setClickable(false);
								onStopRecord();
							}
						});
					} else if (duration >= RECORD_CUT_DOWN && !mHasCutDownTip) {
						mHasCutDownTip = true;
						mHandler.post(new Runnable() {
							public void run() {
								toast(R.string.record_count_down_tip);
							}
						});
					}
				}
			};
			mMyTimer.schedule(mTask, 0, (mTimeInterval * 1000));
		}

		public void setHasCutDownTip(boolean hasCutDownTip) {
			this.mHasCutDownTip = hasCutDownTip;
		}

		/**
		 * Does nothing unless a task is scheduled; the Timer is cancelled too, so start() always
		 * builds a new one.
		 */
		public void cancel() {
			if (mTask != null) {
				mMyTimer.cancel();
				mTask.cancel();
				mTask = null;
				mMyTimer = null;
			}
		}
	}

	// Posted because it runs from the timer thread but updates a TextView.
	private void onTimer(final double time) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOptDuration = time;
				mTimeTv.setText(LocalMusicEditFragment.formatDecimal(time));
			}
		});
	}

	// Frames per buffer are length / 640 rounded up, and at least 1; so 1280 bytes give 2 frames
	// and 1300 give 3. Each frame's gain is the largest absolute value among bytes 1, 5, 9 and so
	// on (a step of 4 × channel count), ranging 0 to 128; for mono, 160 of the 640 bytes are
	// checked.
	private void upDataWaveformView(byte[] buffer, int length) {
		int frames = 1;
		if (length > mFrameBytes) {
			frames = length / mFrameBytes;
			if (length % mFrameBytes != 0) {
				frames++;
			}
		}
		int numFrames = mFrameGains.size();
		int offset = 0;
		int newNumFrames = numFrames;
		for (int i = numFrames; i < (numFrames + frames); i++) {
			byte[] sub = new byte[mFrameBytes];
			System.arraycopy(buffer, offset, sub, 0, mFrameBytes);
			offset += mFrameBytes;
			int gain = 0, value;
			for (int j = 1; j < mFrameBytes; j += 4 * mChannelCount) {
				value = Math.abs(sub[j]);
				if (value > gain) {
					gain = value;
				}
			}
			mFrameGains.add(newNumFrames++, gain);
		}
		// Redrawn on the UI thread with false; stopRecord later sends the full data with true.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWaveformView.setWaveData(mFrameGains, false);
			}
		});
	}

	@Override
	public void onSaveWorkSucess(String workNo, String serverAudioUrl, int shSwitch, boolean needShh) {
	}

	@Override
	public void onSaveWorkFailed() {

	}

	// Sends a share request for the current work number, voicer id and names; when asked, it shows
	// a 30 s wait dialog keyed by the request's type id.
	private void requestShare(String id, boolean needLoading) {
		SaveWorkShareRequest req = new SaveWorkShareRequest(mWorkNo,
				getTplId(), id, mShareTitle, mWorkName);
		VolleyRequests.createRequest(req, this).execute();
		if (needLoading) {
			showWaitDialog(true, 30000, req.getRequestTypeId());
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result,
			int requestType, boolean fromCache) {
	}

	// Keeps the share number and URL only when the request succeeded and both are non-blank; any
	// other result shows a failure toast.
	private void onVoiceSH(BaseResult result, boolean fromCache) {
		if (result != null && result.requestSuccess()) {
			SaveWorkShareResult res = (SaveWorkShareResult) result;
			if (TextUtil.isNotBlank(res.shrno)
					&& TextUtil.isNotBlank(res.shrurl)) {
				mShareWorkNo = res.shrno;
				mShareUrl = res.shrurl;
			} else {
				toast("分享失败，稍后再试");
			}
		} else {
			toast("分享失败，稍后再试");
		}
	}

	/**
	 * 来电或通话时停止录音
	 */
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (mCurRecordStatus == RecordStatus.RECORDING) {
					onStopRecord();
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	public void onSaveCannel(String path) {
	}

	@Override
	public void onSaveComplte(String path, String name) {
	}

	// Posted to the UI thread because the save runnable reports from its worker.
	@Override
	public void onSaveError() {
		runOnUiThread(new Runnable() {
			public void run() {
				toast("作品上传失败，请稍后再试");
			}
		});
	}

	// Background runnables report here, and work is moved to the handler. A voice change either
	// plays the result or encodes it, as mVoiceChangForPlay says. An encode goes to startSave for
	// operation 2, or names the work and continues otherwise. A save marks the work saved for the
	// current voicer.
	@Override
	public void onRunComplete(final String pcmFilePath, int type) {
		mHandler.post(new Runnable() {
			public void run() {
				switch (type) {
				case 3: // 变声完成
					if (mVoiceChangForPlay) {
						mHandler.removeMessages(MSG_PLAY_LOADING);
						play(VOICER_TYPE_CHANGER, pcmFilePath, false);
					} else {
						encodePcm(pcmFilePath);
					}
					break;

				case 8: // 编码完成
					if (mOperateType == 2) {
						startSave(pcmFilePath, true);
					} else {
						updateWorkName();
						startOperateAfterEncode();
					}
					break;

				case 9: // 保存完成
					mIsWorkSaved = true;
					dismissWaitDialog();
					mLastSelectVoicePos = mSelectVoicePos;
					toast(String.format(
							mActivity.getString(R.string.save_complete_tips),
							PathManager.getInstance().getRingDir(),
							mActivity.getString(R.string.mypage_local_ring)));
					break;
				default:
					break;
				}

			}
		});

	}

	// The selected position's effect file is deleted so a partial file is never reused as a cache;
	// for voice changes the loading timeout is also removed.
	@Override
	public void onRunError(final int errorCode, int type) {
		if (mArray.get(mSelectVoicePos) != null) {
			AudioFileUtils.deleteFile(mArray.get(mSelectVoicePos));
		}
		mHandler.post(new Runnable() {
			public void run() {
				dismissWaitDialog();
				toast(R.string.audio_process_err);
				switch (type) {
				case 3:
					mHandler.removeMessages(MSG_PLAY_LOADING);
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onRunProgress(int progress, int max, int type) {
	}

	// Operation 1 only records that the current voicer's encoding is ready; operation 0 opens the
	// set dialog.
	private void startOperateAfterEncode() {
		if (mOperateType == 1) {
			dismissWaitDialog();
			mNeedEncode = false;
			mLastSelectVoicePos = mSelectVoicePos;
		} else if (mOperateType == 0) {
			startSet();
		}
	}

	// The earlier server URL is reused only when the same voicer's encoding was already used and
	// nothing changed since, so the dialog can skip uploading again. Afterwards the current voicer
	// counts as encoded.
	private void startSet() {
		dismissWaitDialog();
		String audioUrl = null;
		if (mLastSelectVoicePos == mSelectVoicePos && !mNeedEncode
				&& TextUtil.isNotBlank(mServerAudioUrl)) {
			audioUrl = mServerAudioUrl;
		}
		mSaveDlg = null;
		String defaultFileName = String.format(mActivity
				.getString(R.string.creatework_edit_ring_save_name), mWorkName,
				mActivity.getString(R.string.app_name), getTimeStr());
				
		mSaveAndSetdlg = new SetRingtoneDialog(mActivity, this, 1, audioUrl,
				"", "5", mMP3FilePath, defaultFileName, mWorkName, mHandler,
				this, this, false, this);
		mSaveAndSetdlg.setRingListener(this);
		mSaveAndSetdlg.showDialog();
		mNeedEncode = false;
		mLastSelectVoicePos = mSelectVoicePos;
	}
	
	// Appends the last six digits of the millisecond clock, so a value ending in 123456 yields the
	// fixed prefix plus "123456".
	private String getTimeStr() {
		String time = String.valueOf(System.currentTimeMillis());
		return "铃声录制" + time.substring(time.length() - 6);
	}
	
	// Names the work after the selected voicer, adding that voicer's stored counter when it is
	// non-zero, for example counter 2 gives the voicer name plus "2". A cached list is created on
	// first use with every counter at 0; the matching entry is moved to the end and the list is
	// saved. This method does not raise the counter.
	private void updateWorkName() {
		if (mVoicers != null) {
			String name = mVoicers.get(mSelectVoicePos).name;
			int add = 0;
			CacheForEverHelper.RecordWorkNameIndexData data = CacheForEverHelper
					.getRecordWorkNameIndex();
			List<VoiceChangeAdapter.VoicerNameIndex> list = null;
			if (data != null && data.list != null) {
				list = data.list;
			} else {
				list = new ArrayList<VoiceChangeAdapter.VoicerNameIndex>();
				for (int i = 0; i < mVoicers.size(); i++) {
					list.add(new VoiceChangeAdapter.VoicerNameIndex(mVoicers
							.get(i).id, 0));
				}
				data = new CacheForEverHelper.RecordWorkNameIndexData();
			}
			int id = mVoicers.get(mSelectVoicePos).id;
			for (VoiceChangeAdapter.VoicerNameIndex i : list) {
				if (id == i.id) {
					add = i.index;
					list.remove(i);
					break;
				}
			}
			if (add != 0) {
				mWorkName = name + add;
			} else {
				mWorkName = name;
			}
			list.add(new VoiceChangeAdapter.VoicerNameIndex(id, add));
			data.list = list;
			CacheForEverHelper.saveRecordWorkNameIndex(data);
		}
	}
	
	// Raises the stored counter for the selected voicer by one and saves the list; nothing changes
	// when no list is cached yet.
	private void updateVoicerNameIndex() {
		if (mVoicers != null) {
			VoiceResourceHelper voicer = mVoicers.get(mSelectVoicePos);
			CacheForEverHelper.RecordWorkNameIndexData data = CacheForEverHelper
					.getRecordWorkNameIndex();
			if (data != null && data.list != null) {
				List<VoiceChangeAdapter.VoicerNameIndex> list = data.list;
				int id = voicer.id;
				for (VoiceChangeAdapter.VoicerNameIndex i : list) {
					if (id == i.id) {
						i.index++;
						break;
					}
				}
				data.list = list;
				CacheForEverHelper.saveRecordWorkNameIndex(data);
			}
		}
	}

	// The default name begins with the voicer name and a timestamp; if that lookup throws, a fixed
	// prefix is used. The copy runs on the executor and reports a save result to onRunComplete.
	private void startSave(String path, boolean needLoading) {
		String savePreName = "录音";
		try{
			savePreName = mVoicers.get(mSelectVoicePos).name +
					DateUtil.formatDate("yyyyMMddHHmm", System.currentTimeMillis());
		} catch(Exception e) {}
		String defaultWorkName = String.format(mActivity
				.getString(R.string.creatework_edit_ring_save_name), savePreName,
				mActivity.getString(R.string.app_name), getTimeStr());
		SaveRunnable mSaveRunnable = new SaveRunnable(path,
				defaultWorkName, ".mp3", this);
		RunnableExecutor.getInstance().execute(mSaveRunnable);
		if (needLoading) {
			showWaitDialog(true, -1, DIALOG_ID_COPY);
		}
	}

	// The set and save dialog callbacks below keep mIsWorkSaved in line with the last outcome;
	// only a combined save and set also keeps the work number and server URL for startSet to
	// reuse.
	@Override
	public void onSetFailed(int type) {
		mIsWorkSaved = false;
	}

	@Override
	public void onSetSuccess(int type) { 
		mIsWorkSaved = true;
	}

	@Override
	public void onWorkSaveAndSetSuccess(String workNo, String serverAudioUrl) {
		this.mWorkNo = workNo;
		this.mServerAudioUrl = serverAudioUrl;
		mIsWorkSaved = true;
	}

	@Override
	public void onCancelSet() {
		mIsWorkSaved = false;
	}

	public void onSaveWorkCancel() {
	}

	@Override
	public void onUpdateAudioParam(AudioParam audioParam) {
	}

	@Override
	public void onUpdateDuration(int duration) {
	}
}
