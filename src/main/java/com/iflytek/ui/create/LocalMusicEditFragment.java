/*
 * Fragment screen where the user picks a local song, drags two markers over its waveform to choose
 * a span, optionally adds fade-in, fade-out and a reverb effect, previews the result, and then
 * saves it or sets it as a ringtone. The selection is held as pixel offsets (mStartPos, mEndPos)
 * in the waveform, and WaveformView converts them to seconds, frames or milliseconds whenever
 * audio is played or cut. With no effect chosen, preview plays the source file and export writes
 * frames straight from the parsed sound file. With any effect, the source is first decoded to PCM,
 * and export runs cut, fade-and-EQ and encode tasks in turn, each started from onRunComplete of
 * the one before. Task results and player broadcasts are moved back onto the UI thread, and
 * PlayerEventReceiver resets the play button when playback ends or other audio takes over.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.MarkerView;
import com.iflytek.control.WaveformView;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.EqualizerPopup;
import com.iflytek.control.dialog.FadePopup;
import com.iflytek.control.dialog.RingtoneResultDialog;
import com.iflytek.control.dialog.SaveWorkDialog;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.control.dialog.SetRingtoneDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.revbs.QueryRevbsResult;
import com.iflytek.http.protocol.revbs.RevbItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.runnable.BaseRunnable;
import com.iflytek.ui.create.runnable.CutRunnable;
import com.iflytek.ui.create.runnable.DecodeRunnable;
import com.iflytek.ui.create.runnable.EncodeRunnable;
import com.iflytek.ui.create.runnable.FadeAndEqRunnable;
import com.iflytek.ui.create.runnable.RunnableExecutor;
import com.iflytek.ui.create.runnable.SaveRunnable;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.ScreenUtil;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.UrlOpener;
import com.iflytek.utility.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 本地音乐编辑界面
 * 
 */
public class LocalMusicEditFragment extends CreateWorkBaseFragment implements
		View.OnClickListener, View.OnTouchListener, AdListener,
		MarkerView.MarkerListener, WaveformView.WaveformListener,
		RingtoneResultDialog.PlayStartListener, EqualizerPopup.OnEqualizerSelectListener,
		FadePopup.OnFadeSelectListener, SetRingtoneDialog.WorkResultListener,
		SaveWorkDialog.SaveWorkListener, SaveCommentRingDlg.OnSaveEventListener,
		BaseRunnable.ResultListener, edu.mit.mobile.android.imagecache.ImageCache.OnImageLoadListener {

	/**
	 * Intent extra key under which the song picker returns the chosen AudioInfo; read in
	 * onActivityResult.
	 */
	public static final String AUDIOINFO = "audioinfo";
	public static final String SOUNDFILE = "soundfile";

	private final static String TAG = "LocalMusicEditFragment";
	// 选择歌曲消息
	private static final int REQUEST_CODE_SELECT_SONG = 100;
	/**
	 * Request code whose result branch in onActivityResult takes no action.
	 */
	private static final int REQUESE_CODE_SEND_SONG = 1000;
	// 试听时裁剪成功
	private static final int MSG_CUT_RING_SUCCESS = 100001;
	// 试听时裁剪失败
	private static final int MSG_CUT_RING_FAILED = 100002;
	/**
	 * Posted by prepare right after a song loads, to start a full-range preview of the initial
	 * selection.
	 */
	private static final int MSG_AUTO_PLAY = 100003;

	/**
	 * Delayed restart messages: onPlay pauses the current preview and posts one of these so the
	 * new range starts after the player has stopped.
	 */
	private static final int MSG_PLAY_PCM = 100004;
	private static final int MSG_PLAY_MP3 = 100005;
	/**
	 * Starts a background decode to PCM one second after a song loads, so effect previews can play
	 * without waiting.
	 */
	private static final int MSG_PREPARE_DECODE_MP3 = 100006;

	// 裁剪铃声的对话框
	private static final int DIALOG_ID_CUTRING = 10;
	// 解码对话框
	private static final int DIALOG_ID_DECODE = 11;
	// 复制文件对话框
	private static final int DIALOG_ID_COPY = 12;


	// 获取cached的randbs数据
	private QueryRevbsResult mRevbsResult;
	/**
	 * Reverb choices shown in EqualizerPopup; filled once by loadEqList, from cached server items
	 * that have a local icon, or else from the local XML list.
	 */
	private List<RevbItem> mEqList;

	/**
	 * Song chosen in the picker; its path is the decode and MP3 playback source, and its name goes
	 * into titles and stats. Null until the first pick, which prepare checks.
	 */
	private AudioInfo mAudioInfo;

	private View mKuringAppView;
	// 酷铃app的图片
	private ImageView mKuringAppIv;

	private TextView mSongTv;

	private TextView mSelectTimeTv;
	
	private ImageView mFadeBtn;
	private ImageView mEqualizerBtn;

	// 选择歌曲区域
	private View mSelectSongBtn;
	// 重选歌曲区域
	private View mReSelectBtn;
	// 操作面板区域
	private View mOperateLayout;

	// 设置区域
	private View mSetBtn;
	// 保存区域
	private View mSaveBtn;

	/**
	 * Draws the waveform and owns every conversion between pixels, seconds, frames and
	 * milliseconds used here.
	 */
	private WaveformView mWaveformView;

	private MarkerView mStartMarker;
	private MarkerView mEndMarker;

	// 播放键
	private ImageView mPlayButton;

	/**
	 * Parsed source audio taken from MyApplication; null means no song is loaded, which the
	 * waveform touch handlers and needSaveData use as their guard.
	 */
	private CheapSoundFile mSoundFile;

	private ViewGroup mAdView;

	/**
	 * Which marker a drag that began on the waveform moves; set in waveformTouchStart and cleared
	 * in waveformTouchEnd.
	 */
	private boolean mMoveAtStartPos = false;
	private boolean mMoveAtEndPos = false;
	
	private View mWaveLayout;

	// true 开始全部播放 ， 铃声裁剪滑动播放时：false
	private boolean mNeedFadeIn;
	// true 结束时滑动播放， 铃声裁剪滑动播放结尾时：false
	private boolean mNeedFadeOut;
	
	// 播放type
	// 0 未播放
	// 1 整体播放
	// 2 拖动铃声裁剪时播放
	// 3 滑动fade或者滑动fadeout播放
	private int mPlayType = 0;
	/**
	 * Values for mPlayType; they decide whether the playhead is drawn, whether the play button
	 * shows pause, and whether a stop keeps the playhead.
	 */
	private int PLAY_TYPE_ALL = 1;
	private int PLAY_TYPE_TRIM = 2;
	private int PLAY_TYPE_FADE = 3;
	
	//拖动时候的新位置
	private int mStartPos, mEndPos;
	/**
	 * Snapshot of the selection and effects at the last successful set or save; isWorkChanged
	 * compares against these to decide whether the output file can be reused.
	 */
	private RevbItem mLastRevbItem = null; // 上一次剪辑保存时的混响效果
	private int mLastStartPos = 0;
	private int mLastEndPos = 0;
	private int mLastFadeInType = 0;
	private int mLastFadeOutType = 0;

	/**
	 * MP3 output written when no effect is chosen; a new timestamped path is made for each loaded
	 * song.
	 */
	private String mDstFilename;
	// 输出的cut音频文件
	private String mDstAAcFile;
	// 裁剪过程中的原始pcm
	private String mPcmPath;
	/**
	 * PCM output of CutRunnable, which FadeAndEqRunnable then reads.
	 */
	private String mCutPcmPath;
	// 添加淡入淡出和均衡器效果后的pcm
	private String mFadeAndEqPcmPath;
	
	/**
	 * Set when the user cancels the cut wait dialog; the writer thread and the result handlers
	 * check it so late results do not open dialogs.
	 */
	private boolean mCancelCutRing = false;
	/**
	 * True after a set or save succeeds; with isWorkChanged it decides whether leaving asks for
	 * confirmation.
	 */
	private boolean mIsWorkSaved = false;
	// 0 表示开始选区， 1 表示结束选区
	private int mCurSelectMarker = 0;

	/**
	 * Promotion settings read from the app config; the promotion image click passes it to
	 * addDownloadTask.
	 */
	private QueryConfigsResult.PopPromotionConfig mPromConfig;
	// 酷铃app 图片的宽度和高度
	private int mAppPicWidth, mAppPicHeight;
	/**
	 * Step buttons under the selected marker. setTrimLayout sets its tag to 0 (start marker) or 1
	 * (end marker), hideTrimLayout sets it to -1, and trimLeft and trimRight read the tag to pick
	 * the marker.
	 */
	private TextView mTrimLayout;
	/**
	 * Null means no reverb; the toggle in onEqualizerSelect can set it back to null.
	 */
	private RevbItem mCurRevbItem = null; // 当前保存时选择的混响效果

	/**
	 * Width of a marker image, read lazily in updateDisplay because a view reports zero width
	 * before layout.
	 */
	private int mCutWidth; // 选区标记的宽度
	/**
	 * Fade-in uses 1 or 2 and fade-out uses 3 or 4 for three and five seconds, with 0 meaning
	 * none, as getFadeInDuration and getFadeOutDuration show.
	 */
	private int mFadeInType = 0, mFadeOutType = 0; // 淡入淡出的类型
	/**
	 * Pixel end of the fade-in preview range, set in onFadeInSelect and reused when a delayed
	 * decode finishes.
	 */
	private int mFadeInEndPos; // 淡入的结束位置
	/**
	 * Pixel start of the fade-out preview range, set in listenFadeOut.
	 */
	private int mFadeOutStartPos; // 淡出的起始位置
	/**
	 * Preview range in milliseconds from the wave start; updateDisplay pauses playback once the
	 * player passes mPlayEndMsec.
	 */
	private int mPlayStartMsec, mPlayEndMsec; // 开始播放和结束播放的位置

	private SaveWorkDialog mSaveDlg;
	private SetRingtoneDialog mSaveAndsetDlg;
	private AskDialog2 mExitDlg;
	// 主界面的淡入淡出对话框
	private FadePopup mFadePopupWindow;
	// 主界面的均衡器对话框
	private EqualizerPopup mEqualizerWindow;
	/**
	 * Playable items owned by this screen; isPlaying and PlayerEventReceiver compare the player's
	 * current item to them by identity to tell whether this screen owns playback.
	 */
	private LocalPlayableItem mLocalMusicItem;
	private PcmPlayableItem mPcmPlayableItem;

	// 广告管理对象
	private HomeAdManager homeAdManager;
	// 广告是否加载成功了
	private boolean isShowHomeAD;

	// 是否解码成功
	private boolean mDecodeSuccess = false;

	/**
	 * Receiver for player broadcasts; non-null while registered, which keeps registration to one.
	 */
	private PlayerEventReceiver mPlayerEventListener;
	// 裁剪任务
	private CutRunnable mAudioCutRunnable;
	// 编码任务
	private EncodeRunnable mEncodeRunnable;
	/**
	 * Fade and equalizer task of the export chain; kept so cancelling the cut dialog can stop it.
	 */
	private FadeAndEqRunnable mFadeAndEqRunnable;

	// 解码任务
	private DecodeRunnable mDecodeRunnable;

	/**
	 * Which preview to start when a decode begun by restartDecode finishes; read in onRunComplete
	 * for step 1.
	 */
	private int mDecodeTpye;
	/**
	 * Decode reasons for restartDecode: fade-in preview, full preview, fade-out preview and reverb
	 * preview.
	 */
	private static int DECODE_FADE_IN = 1;
	private static int DECODE_FADE_IN_ALL = 11;
	private static int DECODE_FADE_OUT = 2;
	private static int DECODE_EQ = 3;

	/**
	 * PCM format reported by the decoder; while it is null, playback and cutting use the source
	 * file path even if effects are chosen.
	 */
	private AudioParam mAudioParam;

	/**
	 * Called when the user confirms leaving in the exit dialog.
	 */
	private OnBackListener mBackClickListener;
	/**
	 * Set once the save dialog is shown from saveAfterSend, which then does not show it again.
	 */
	boolean mShowSaveDialog;
	
	/**
	 * Work number returned by a successful upload; cleared whenever a new clip is cut, since the
	 * new clip is a new work.
	 */
	private String mWorkNo;

	// 拖动时的初始位置
	private int mTouchInitialStartPos, mTouchInitialEndPos;
	// 拖动的起始点
	private float mTouchStart;

	// 触摸点距离选区标记在此宽度内时可拖动标记
	private int mTouchMoveWidth;
	// 是否潜在拖动
	private boolean mTouchDragging;

	/**
	 * True between pausing for a restart and the delayed play message, so onTrimEnd still treats
	 * the preview as running.
	 */
	private boolean mTrimPlayStop = false;
	private boolean mShowDialog = false;

	/**
	 * Ad state written by the ad callbacks: -1 closed or none, 2 loaded, 3 failed.
	 */
	private int loadHomeADStatus = -1;
	// 图片加载
	private edu.mit.mobile.android.imagecache.ImageCache mImageCache;

	// 已经发出去请求，但还没返回来的图片
	private final SparseArray<WeakReference<ImageView>> mImageViewsToLoad = new SparseArray<WeakReference<ImageView>>();

	/**
	 * Inflates the layout, wires every click and touch listener to this fragment, sizes the
	 * waveform and the promotion image, and puts the panel into its no-song state.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
		LayoutInflater mInflater = LayoutInflater.from(mActivity);
		View mainView = mInflater.inflate(R.layout.local_music_edit_layout, null,
				false);
		mAdView = (ViewGroup) mainView.findViewById(R.id.ad_layout);
		mSongTv = (TextView) mainView.findViewById(R.id.song);
		mSelectTimeTv = (TextView) mainView.findViewById(R.id.select_time);

		mSelectSongBtn = mainView.findViewById(R.id.select_song);
		mReSelectBtn = mainView.findViewById(R.id.reselect);

		mKuringAppView = mainView.findViewById(R.id.kuring_app_view);
		mKuringAppIv = (ImageView) mainView.findViewById(R.id.kuring_app_iv);

		mOperateLayout = mainView.findViewById(R.id.operate_layout);

		mSetBtn = mainView.findViewById(R.id.set);
		mSaveBtn = mainView.findViewById(R.id.save);
		mFadeBtn = (ImageView) mainView.findViewById(R.id.fade);
		mEqualizerBtn = (ImageView) mainView.findViewById(R.id.audio);

		mSelectSongBtn.setOnClickListener(this);
		mReSelectBtn.setOnClickListener(this);
		mKuringAppIv.setOnClickListener(this);

		mSetBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mFadeBtn.setOnClickListener(this);
		mEqualizerBtn.setOnClickListener(this);

		mWaveLayout = mainView.findViewById(R.id.wave_layout);
		mWaveformView = (WaveformView) mainView.findViewById(R.id.waveform);
		mWaveformView.setListener(this);
		// 部分机型根据屏幕高度调整波形图的高度
		if (MyApplication.getInstance().isMainReady()
				|| "HTC 802t".equalsIgnoreCase(Build.MODEL)) {
			ViewGroup.LayoutParams layoutParams = mWaveformView
					.getLayoutParams();
			// Picks the waveform height from the screen height: under 960 px gets 120 dp, under
			// 1280 px gets 140 dp, and anything larger gets 160 dp.
			final int screenHeight = ScreenUtil.getScreenHeight(mActivity);

			if (screenHeight < 960)
				layoutParams.height = DensityUtil.dipToPx(120, mActivity);
			else if (screenHeight < 1280)
				layoutParams.height = DensityUtil.dipToPx(140, mActivity);
			else {
				layoutParams.height = DensityUtil.dipToPx(160, mActivity);
			}
		}

		mStartMarker = (MarkerView) mainView.findViewById(R.id.startmarker);
		mStartMarker.setListener(this);
		// Both markers take focus, including in touch mode, so MarkerView can send its listener
		// callbacks here.
		mStartMarker.setFocusable(true);
		mStartMarker.setFocusableInTouchMode(true);
		mEndMarker = (MarkerView) mainView.findViewById(R.id.endmarker);
		mEndMarker.setListener(this);
		mEndMarker.setFocusable(true);
		mEndMarker.setFocusableInTouchMode(true);

		mPlayButton = (ImageView) mainView.findViewById(R.id.play);
		mPlayButton.setOnClickListener(this);

		mTrimLayout = (TextView) mainView.findViewById(R.id.cut_trim_layout);
		mTrimLayout.setOnTouchListener(this);

		// A touch within 24 dp on either side of a marker's x position grabs that marker in
		// waveformTouchStart.
		mTouchMoveWidth = DensityUtil.dipToPx(24, mActivity);

		mAppPicWidth = ScreenUtil.getScreenWidth(mActivity);
		ViewGroup.LayoutParams layoutParams = mKuringAppIv.getLayoutParams();
		// Keeps the image at a 12:5 aspect ratio; for example a 1080 px wide screen gives 1080 * 5
		// / 12 = 450 px of height.
		mAppPicHeight = mAppPicWidth * 5 / 12;
		layoutParams.height = mAppPicHeight;
		mKuringAppIv.setLayoutParams(layoutParams);
		
		// Must run after every view is found, since it sets visibility on most of them.
		initUiData();
		
		return mainView;
	}


	/**
	 * Logs a user action with the current work number, server audio URL and song name; needs
	 * mAudioInfo to be set.
	 */
	private void analyseDiyStat(String behavierType) {
		// 音频ID，音频名称，作品ID，作品URL，行为类型
		ActionLogger.getInstance().log("3", null,
				null, mWorkNo, mServerAudioUrl, mAudioInfo.mName, behavierType);
	}

	/**
	 * 作品操作统计事件
	 */
	private void analyseEvt(int operType, QueryConfigsResult.PopPromotionConfig promConfig, String objType) {
		// Logs an operation on the promotion item under the second tab's title; promConfig must
		// not be null because its name is read.
		Resources resources = getResources();
		String tab_parent = resources.getString(R.string.tab_2);

		ActionLogger.getInstance().logEvent(
				tab_parent,
				"",
				tab_parent,
				NewStat.LOCTYPE_LOCALMUSICEDIT,
				promConfig.name,
				NewStat.OBJTYPE_GOODAPP,
				objType,
				operType,
				null);
	}

	/**
	 * Cancels any running decode first so only one task writes mPcmPath at a time, then runs the
	 * new one on the shared executor; results go to the given listener.
	 */
	private void decodeMp3ToPcm(BaseRunnable.ResultListener resultListener) {
		if (mDecodeRunnable != null) {
			mDecodeRunnable.cancel();
		}
		mDecodeRunnable = new DecodeRunnable(mAudioInfo.mPath, mPcmPath, resultListener);
		RunnableExecutor.getInstance().execute(mDecodeRunnable);
	}

	// 删除铃声相关的临时文件
	private void deleteAllCacheFile() {
		// Removes all five work files; each path may be null before the first song, which
		// deleteFile ignores.
		deleteFile(mDstFilename);
		deleteFile(mPcmPath);
		deleteFile(mCutPcmPath);
		deleteFile(mFadeAndEqPcmPath);
		deleteFile(mDstAAcFile);
	}

	/**
	 * Blank paths and missing files are skipped, and a failed delete is ignored.
	 */
	private void deleteFile(String filePath) {
		if (TextUtil.isNotBlank(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Formats seconds as mm:ss rounded to the nearest second. The fraction is kept in hundredths:
	 * 65.5 gives secs 65 and (int)(50 + 0.5) = 50, so secs becomes 66 and the result is "01:06".
	 */
	public static String formatDecimal(double seconds) {
		int secs = (int) seconds;
		int tenthSecs = (int) (100.0 * (seconds - secs) + 0.5);
		if (tenthSecs >= 50) {
			secs++;
		}
		int minutes = secs / 60;
		secs -= minutes * 60;
		String minutestr = minutes < 10 ? "0" + minutes : "" + minutes;
		String secstr = secs < 10 ? "0" + secs : "" + secs;
		// 不足半秒时显示为“00:01”
		if (minutes == 0 && secs == 0 && tenthSecs > 0 && tenthSecs < 50) {
			return "00:01";
		}
		return minutestr + ":" + secstr;
	}

	/**
	 * Takes a pixel width, converts it to seconds through the waveform and formats it; returns an
	 * empty string when there is no waveform or no selection.
	 */
	private String formatTime(int pixels) {
		if (mWaveformView != null && mWaveformView.hasSelection()) {
			return "已选 " + formatDecimal(mWaveformView.pixelsToSeconds(pixels));
		} else {
			return "";
		}
	}
	
	/**
	 * Starts export of the current selection. operateType 0 leads to the set dialog and 2 to a
	 * local save; the choice is read back in handleMessage or onRunComplete when the work
	 * finishes.
	 */
	private void createClip(int operateType) {
		mOperateType = operateType;

		final File dstFile = new File(mDstFilename);

		int trimWaveStart = mWaveformView.getWaveStart();
		// Marker positions include the wave's left offset, so it is removed before conversion; for
		// example, with wave start 40 and mStartPos 140 the clip starts 100 pixels into the audio.
		int startPositionInWave = mStartPos - trimWaveStart;

		int endPositionInWave = mEndPos - trimWaveStart;

		double startTime = mWaveformView.pixelsToSeconds(startPositionInWave);
		double endTime = mWaveformView.pixelsToSeconds(endPositionInWave);

		Log.e("", "startTime = " + startTime + " endTime = " + endTime);

		// Cleared before each start so a cancel from an earlier run does not drop this run's
		// result.
		mCancelCutRing = false;
		// 没有混响，淡入，淡出效果时直接从原音频写出选区片段，否则裁剪解码后的pcm
		if ((mCurRevbItem == null && mFadeInType == 0 && mFadeOutType == 0)|| mAudioParam == null) {
			// Plain path: frames are written straight from the parsed source, so no decode is
			// needed, and this is also the fallback while mAudioParam is still unknown.
			final int startFrame = mWaveformView.secondsToFrames(startTime);
			final int endFrame = mWaveformView.secondsToFrames(endTime);

			showWaitDialog(true, -1, DIALOG_ID_CUTRING);
			// Writes on a plain thread and reports through mHandler so the result is handled on
			// the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mSoundFile.WriteFile(dstFile, startFrame, endFrame
								- startFrame);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(MSG_CUT_RING_FAILED);
						return;
					}
					// If the dialog was cancelled during the write, no success message is sent.
					if (mCancelCutRing) {
						return;
					}
					mHandler.sendEmptyMessage(MSG_CUT_RING_SUCCESS);

				}
			}).start();

		} else {
			// Effect path: cuts the decoded PCM by milliseconds, e.g. 12.345 s becomes 12345.
			// onRunComplete then chains fade and EQ and encoding.
			mAudioCutRunnable = new CutRunnable(mPcmPath, mCutPcmPath,
					LocalMusicEditFragment.this,
					(int) (startTime * 1000), (int) (endTime * 1000),
					mAudioParam.getChannelCount(), mAudioParam.getSampleBit());
			// 裁剪完毕后不删除解码文件
			mAudioCutRunnable.setDeleteSource(false);
			RunnableExecutor.getInstance().execute(mAudioCutRunnable);
			showWaitDialog(true, -1, DIALOG_ID_CUTRING);

		}
	}

	/**
	 * Wraps the whole decoded PCM file in a playable item, using the decoded format; playPcm sets
	 * the range and effects. Returns null when construction throws, which playPcm checks.
	 */
	private PcmPlayableItem createPcmPlayItem() {
		PcmPlayableItem item = null;
		try {
			item = new PcmPlayableItem(1, new String[] { mPcmPath },
					mAudioParam.getSampleBit(),
					mAudioParam.getChannelCount(), 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}


	public PlayerService getPlayer() {
		return PlayerHelper.getPlayerService(mActivity);
	}

	/**
	 * Tag -1 makes trimLeft and trimRight do nothing until setTrimLayout shows the buttons again.
	 */
	private void hideTrimLayout() {
		mTrimLayout.setVisibility(View.GONE);
		mTrimLayout.setTag(Integer.valueOf(-1));
	}

	/**
	 * Loads the promotion image when the app config has a promotion entry.
	 */
	private void initKuringAppData() {
		QueryConfigsResult result = MyApplication.getInstance().getConfigsResult();
		if (result != null) {
			mPromConfig = result.mPopPromotionConfig;
			if (mPromConfig != null) {
				loadKuringAppPic(mKuringAppIv, mPromConfig.imageurl);
			}
		}
	}

	/**
	 * 初始化操作面板数据
	 */
	private void initUiData() {
		// No-song state: only the select button and promotion image are shown, and the operate
		// panel stays INVISIBLE so it keeps its space.
		mSongTv.setText("");
		mSelectTimeTv.setText("");
		mSelectSongBtn.setVisibility(View.VISIBLE);
		mReSelectBtn.setVisibility(View.GONE);
		mSaveBtn.setVisibility(View.GONE);
		mStartMarker.setVisibility(View.GONE);
		mEndMarker.setVisibility(View.GONE);
		mTrimLayout.setVisibility(View.GONE);
		mKuringAppIv.setVisibility(View.VISIBLE);
		mOperateLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * True when the selection rounds to under ten seconds, which is too short for a fade. Example:
	 * 9.5 s gives 9 plus hundredths 50, rounding up to 10, so fades are allowed; 9.4 s rounds to 9
	 * and they are refused.
	 */
	private boolean isCannotAddFade() {
		double duration = mWaveformView.pixelsToSeconds(mEndPos - mStartPos);
		// 四舍五入到秒
		int duration2 = (int) duration;
		int duration3 = (int) ((duration - duration2) * 100 + 0.5);
		if (duration3 >= 50)
			duration2++;
		int min = duration2 / 60;
		int second = duration2 - min * 60;
		return (second < 10 && min <= 0);
	}
	
	/**
	 * Checks the same file getDstFilePath would return: the MP3 with no effects, otherwise the
	 * AAC.
	 */
	private boolean isDstFileExit() {
		File dstFile = null;
		if (mCurRevbItem == null && mFadeInType == 0 && mFadeOutType == 0) {
			dstFile = new File(mDstFilename);
		} else {
			dstFile = new File(mDstAAcFile);
		}
		return dstFile.exists();
	}
	
	/**
	 * 判断当前音频是否正在播放
	 * 
	 * @return
	 */
	private boolean isPlaying() {
		// True only when the player's current item is one of this screen's two items and it is
		// opening, preparing or playing, so other audio on the player does not count.
		boolean isPlaying = false;
		PlayerService mPlayer = getPlayer();
		if (mPlayer != null) {
			PlayState state = mPlayer.getPlayState();
			PlayableItem item = mPlayer.getCurrentItem();

			if (item != null && (item == mLocalMusicItem ||  item == mPcmPlayableItem)
					&& (state == PlayState.OPENING
							|| state == PlayState.PLAYING || state == PlayState.PREPARE)) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}
	
	/**
	 * Compares by identity for the reverb item, so choosing another item object with the same id
	 * still counts as a change.
	 */
	private boolean isWorkChanged() {
		return mLastStartPos != mStartPos || mLastEndPos != mEndPos
				|| mCurRevbItem != mLastRevbItem
				|| mLastFadeInType != mFadeInType
				|| mLastFadeOutType != mFadeOutType;
	}

	/**
	 * 加载音频数据
	 */
	private void loadMusicData() {
		// Prepares the screen for a newly picked song: takes the parsed file, makes fresh
		// work-file paths, resets all edit and upload state, shows the edit panel and starts
		// preview and decode.
		mSoundFile = MyApplication.getInstance().getSoundFile();

		File targetFile;
		// The previous song's output is deleted before a new timestamped name replaces the path,
		// so old files do not pile up.
		deleteFile(mDstFilename);
		mDstFilename = PathManager.getInstance()
				.getTimestampedWorkFile("cutmp3", ".mp3");
		targetFile = new File(mDstFilename);
		if (targetFile.exists()) {
			targetFile.delete();
		}

		deleteFile(mDstAAcFile);
		mDstAAcFile = PathManager.getInstance().getTimestampedWorkFile(
				"cutaac", ".aac");
		targetFile = new File(mDstAAcFile);
		if (targetFile.exists()) {
			targetFile.delete();
		}

		if (mSoundFile != null) {
			mWaveformView.setSoundFile(mSoundFile);
		}

		mCutWidth = 0;
		mLastStartPos = 0;
		mLastEndPos = 0;
		mPlayStartMsec = 0;
		mPlayEndMsec = 0;
		mMoveAtStartPos = false;
		mMoveAtEndPos = false;
		
		mCancelCutRing = false;
		mIsWorkSaved = false;
		
		mServerAudioUrl = null;
		mShareUrl = null;
		mShareWorkNo = null;
		mWorkNo = null;
		mPlayType = 0;
		
		// The PCM item is bound to the old PCM file, so it is released and rebuilt on the next PCM
		// play.
		if (mPcmPlayableItem != null) {
			mPcmPlayableItem.release();
			mPcmPlayableItem = null;
		}
		
		// Cleared so playMp3 builds a new item for the new song's path.
		mLocalMusicItem = null;
		
		mLastRevbItem = null;
		mCurRevbItem = null;
		mFadeInType = 0;
		mFadeOutType = 0;
		
		mLastFadeInType = 0;
		mLastFadeOutType = 0;
		// Each PCM path gets the same delete-then-rename handling as the outputs.
		deleteFile(mPcmPath);
		mPcmPath = PathManager.getInstance().getTimestampedPcmFile(
				"localmusic");
		deleteFile(mCutPcmPath);
		mCutPcmPath = PathManager.getInstance().getTimestampedPcmFile(
				"cutLocalMusic");
		deleteFile(mFadeAndEqPcmPath);
		mFadeAndEqPcmPath = PathManager.getInstance().getTimestampedPcmFile(
				"fadeAndEqMusic");

		// The initial selection comes from the waveform, so it must follow setSoundFile.
		mStartPos = mWaveformView.getFirstStartPos();
		mEndPos = mWaveformView.getFirstEndPos();
		
		mSongTv.setText(mAudioInfo.mName);
		mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
		mSelectSongBtn.setVisibility(View.GONE);
		mReSelectBtn.setVisibility(View.VISIBLE);
		mSaveBtn.setVisibility(View.VISIBLE);
		mStartMarker.setVisibility(View.VISIBLE);
		mEndMarker.setVisibility(View.VISIBLE);
		mTrimLayout.setVisibility(View.VISIBLE);
		mKuringAppIv.setVisibility(View.GONE);
		mOperateLayout.setVisibility(View.VISIBLE);
		
		mEqualizerBtn.setImageResource(R.drawable.btn_equalizer);
		mFadeBtn.setImageResource(R.drawable.btn_fade);
		mEqualizerBtn.setBackgroundResource(R.drawable.btn_create_play_bg);
		mFadeBtn.setBackgroundResource(R.drawable.btn_create_play_bg);
		
		// Positions the step buttons for the start marker and then hides them, leaving the tag at
		// -1 until the user touches a marker.
		setTrimLayout(true);
		hideTrimLayout();
		mStartMarker.setImageResource(R.drawable.marker_img);
		mEndMarker.setImageResource(R.drawable.marker_img);
		
		if (mFadePopupWindow != null && mFadePopupWindow.isShowing()) {
			mFadePopupWindow.dismiss();
		}
		if (mEqualizerWindow != null && mEqualizerWindow.isShowing()) {
			mEqualizerWindow.dismiss();
		}
		updateDisplay();
		
		// Queues the auto preview and the delayed decode.
		prepare();
	}

	private void onClickFreeSend(boolean autoSet) {
	}

	
	/**
	 * Exports and saves locally. If nothing changed since the last set or save and its output
	 * still exists, that file is copied again without re-cutting.
	 */
	private void onClickSave() {
		if (mStartPos >= mEndPos) {
			toast(R.string.cut_audio_too_short_tip);
		} else {
			if (isPlaying()) {
				handlePause(false);
			}
			if (!isWorkChanged() && isDstFileExit()) {
				startSave(getDstFilePath(), true);
			} else {
				// A new clip is a new work, so the old work number is dropped before cutting.
				mWorkNo = null;
				createClip(2);
			}
		}
	}

	
	/**
	 * Same reuse rule as onClickSave, but ends in the set dialog.
	 */
	private void onClickSet() {
		if (mStartPos >= mEndPos) {
			toast(R.string.cut_audio_too_short_tip);
		} else {
			if (isPlaying()) {
				handlePause(false);
			}
			if (!isWorkChanged() && isDstFileExit()) {
				startSet(getDstFilePath());
			} else {
				mWorkNo = null;
				createClip(0);
			}
		}
	}
	
	// 波形上的播放
	private synchronized void onPlay(int startPos, int endPos, boolean fadeIn,
			boolean fadeOut, int type) {
		// Plays a pixel range from startPos to endPos. The range becomes milliseconds from the
		// wave start, the fade flags and play type are stored for playPcm and updateDisplay, and
		// the source is chosen by whether any effect is active.
		PlayerService mPlayer = getPlayer();
		if (mPlayer == null) {
			return;
		}
		mNeedFadeIn = fadeIn;
		mNeedFadeOut = fadeOut;
		mPlayType = type;
		mTrimPlayStop = false;

		// Marker pixels include the wave's left offset, so it is removed before conversion, as in
		// createClip.
		int trimWaveStart = mWaveformView.getWaveStart();
		final int startPositionInWave = startPos - trimWaveStart;
		final int endPositionInWave = endPos - trimWaveStart;

		mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPositionInWave);
		mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPositionInWave);
		
		// 没有混响，淡入，淡出效果的时候直接播放原mp3，否则播放解码后的pcm
		if ((mCurRevbItem == null && mFadeInType == 0 && mFadeOutType == 0) || mAudioParam == null) {
			// When already playing, the player is paused first and the MP3 restart is posted 200
			// ms later; mTrimPlayStop marks the pending restart.
			if (isPlaying()) {
				mPlayer.pause();
				mHandler.removeMessages(MSG_PLAY_MP3);
				mHandler.sendEmptyMessageDelayed(MSG_PLAY_MP3, 200);
				mTrimPlayStop = true;
			} else {
				// Removes any pending delayed restart so it cannot replay an older range after
				// this direct start.
				mHandler.removeMessages(MSG_PLAY_MP3);
				playMp3();
			}
		} else {
			// Same pause-then-restart rule for PCM, with a 300 ms delay.
			if (isPlaying()) {
				mPlayer.pause();
				mHandler.removeMessages(MSG_PLAY_PCM);
				mHandler.sendEmptyMessageDelayed(MSG_PLAY_PCM, 300);
				mTrimPlayStop = true;
			} else {
				mHandler.removeMessages(MSG_PLAY_PCM);
				playPcm();
			}
		}
	}

	/**
	 * Trim previews end with the playhead line kept; full and fade previews clear it.
	 */
	private void onPlayComplete() {
		if (mPlayType != PLAY_TYPE_ALL && mPlayType != PLAY_TYPE_FADE) {
			onPlayStopStatus(true);
		} else {
			onPlayStopStatus(false);
		}
	}

	/**
	 * Shows the player's description when given, otherwise a generic error, and then resets the
	 * playback UI.
	 */
	private void onPlayError(String desc) {
		if (desc != null) {
			toast(desc);
		} else {
			toast(R.string.playback_error);
		}
		onPlayStopStatus(false);
	}

	private void onPlayStart() {
	}

	private void onPlayStop() {
		onPlayStopStatus(false);
	}

	/**
	 * isPause true keeps the playhead line where it stopped; in both cases the button returns to
	 * the play image.
	 */
	private void onPlayStopStatus(boolean isPause) {
		if (!isPause) {
			mWaveformView.setPlayback(-1);
		}
		mPlayButton.setImageResource(R.drawable.btn_create_play_src_start);
	}

	/**
	 * 
	 * @param left
	 *            true表示调整开始位置，false表示调整结束位置
	 */
	private void onTrimEnd(boolean left) {
		// Handles a step-button move: redraws the buttons, drops fades that no longer fit,
		// restarts the preview and updates the duration text. A full preview keeps playing; any
		// other state previews one second at the moved edge.
		setTrimLayout(left);
		changeFadeStatus();
		if (isPlaying() || mTrimPlayStop) {
			if (mPlayType == PLAY_TYPE_ALL) {
				if (left) {
					onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
				} else {
					// Moving the end marker during a full preview continues from the playhead if
					// it lies before the new end, otherwise replays from the start.
					int pos = mWaveformView.getPlayback();
					if (pos != -1 && pos < mEndPos) {
						onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
					} else {
						onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
					}
				}
			} else {
				// Despite its name this is the pixel width of one second, so trim previews play
				// the first or last second of the selection.
				int msec = mWaveformView.secondsToPixels(1.0);
				if (left) {
					onPlay(mStartPos, mStartPos + msec, false, false,
							PLAY_TYPE_TRIM);
				} else {
					onPlay(mEndPos - msec, mEndPos, false, false, PLAY_TYPE_TRIM);
				}
			}
		} else {
			int msec = mWaveformView.secondsToPixels(1.0);
			if (left) {
				onPlay(mStartPos, mStartPos + msec, false, false,
						PLAY_TYPE_TRIM);
			} else {
				onPlay(mEndPos - msec, mEndPos, false, false, PLAY_TYPE_TRIM);
			}
		}
		mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
	}
	
	/**
	 * Plays the source file from mPlayStartMsec. The item only gets a start time; the end is
	 * enforced by updateDisplay pausing at mPlayEndMsec.
	 */
	private void playMp3() {
		PlayerService mPlayer = getPlayer();

		if (mPlayer != null) {
			if (mLocalMusicItem == null)
				mLocalMusicItem = new LocalPlayableItem(mAudioInfo.mPath);
			if (mLocalMusicItem != null) {
				mLocalMusicItem.setStartTime(mPlayStartMsec);
				mPlayer.play(mLocalMusicItem);
				updatePlayStart();
			}
		}
	}
	
	/**
	 * Plays the decoded PCM with start, end, reverb and fade settings applied by the item. Fade
	 * durations are zero unless the caller asked for that fade, so trim previews play without
	 * fades.
	 */
	private void playPcm() {
		PlayerService mPlayer = getPlayer();

		if (mPlayer != null) {
			if (mPcmPlayableItem == null) {
				mPcmPlayableItem = createPcmPlayItem();
			}
			if (mPcmPlayableItem != null) {

				mPcmPlayableItem.setStartTime(mPlayStartMsec);
				mPcmPlayableItem.setEndMsec(mPlayEndMsec);
				mPcmPlayableItem.setEqType(getEqType());
				if (mNeedFadeIn) {
					mPcmPlayableItem.setFadeInDuration(getFadeInDuration());
				} else {
					mPcmPlayableItem.setFadeInDuration(0);
				}
				if (mNeedFadeOut) {
					mPcmPlayableItem.setFadeOutDuration(getFadeOutDuration());
				} else {
					mPcmPlayableItem.setFadeOutDuration(0);
				}
				mPlayer.play(mPcmPlayableItem);
				updatePlayStart();
			}
		}
	}

	/**
	 * Needs mAudioInfo. Starts the auto preview at once, schedules the decode one second later,
	 * replacing any pending one, and loads the reverb list.
	 */
	private void prepare() {
		if (mAudioInfo != null) {
			mHandler.sendEmptyMessage(MSG_AUTO_PLAY);
			mDecodeSuccess = false;
			mHandler.removeMessages(MSG_PREPARE_DECODE_MP3);
			mHandler.sendEmptyMessageDelayed(MSG_PREPARE_DECODE_MP3, 1000);
			// 从缓存中取出均衡器数据
			loadEqList();
		}
	}

	/**
	 * Listens for the player's local broadcasts; the null check keeps the receiver from being
	 * registered twice.
	 */
	private void registerListenerEvent(Context context) {
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			// Set up the intent filter.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.start");
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.end");
			intentFilter
					.addAction("com.iflytek.ringdiy.playstatechanged");
			intentFilter
					.addAction("com.iflytek.ringdiy.playbackcomplete");
			intentFilter.addAction("com.iflytek.ringdiy.playbackprepare");
			intentFilter.addAction("com.iflytek.ringdiy.playbackerror");
			intentFilter.addAction("com.iflytek.ringdiy.volchenged");
			intentFilter.addAction("com.iflytek.ringdiy.buffering");
			intentFilter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(context).registerReceiver(
					mPlayerEventListener, intentFilter);
		}
	}
	/**
	 * Called after a successful set or save, so isWorkChanged is false until the selection or an
	 * effect changes again.
	 */
	private void rememberLastParam() {
		mLastFadeInType = mFadeInType;
		mLastFadeOutType = mFadeOutType;
		mLastRevbItem = mCurRevbItem;
		mLastStartPos = mStartPos;
		mLastEndPos = mEndPos;
	}

	/**
	 * Records why the decode is needed so onRunComplete can start the matching preview, stops this
	 * screen's playback, and shows a cancelable wait dialog.
	 */
	private void restartDecode(int decodeType) {
		this.mDecodeTpye = decodeType;
		if (isPlaying()) {
			handlePause(false);
		}
		mDecodeSuccess = false;
		decodeMp3ToPcm(this);
		showWaitDialog(true, -1, DIALOG_ID_DECODE);
	}

	/**
	 * Returns the screen to its no-song state: stops playback, deletes every work file and
	 * releases the parsed audio held by MyApplication.
	 */
	@Override
	public void resetData() {
		if (isPlaying()) {
			this.handlePause(false);
		}
		deleteAllCacheFile();
		
		MyApplication.getInstance().releaseSoundFile();
		mIsWorkSaved = false;

		mSoundFile = null;
		initUiData();
		if (mWaveformView != null) {
			mWaveformView.reset();
		}
		if (mFadePopupWindow != null && mFadePopupWindow.isShowing()) {
			mFadePopupWindow.dismiss();
		}
		if (mEqualizerWindow != null && mEqualizerWindow.isShowing()) {
			mEqualizerWindow.dismiss();
		}
	}

	/**
	 * Opens the save dialog once, and only while the fragment is active.
	 */
	private void saveAfterSend() {
		mSaveAndsetDlg = null;
		if (!mShowSaveDialog && mActive) {
			mSaveDlg = new SaveWorkDialog(mActivity, this,
					mActivity.getString(R.string.save_title1), mWorkNo,
					mAudioInfo.mName, getDstFilePath(), 2, false, mHandler,
					this);
			mSaveDlg.setWorkNo(mServerAudioUrl);
			mSaveDlg.show();
			mShowSaveDialog = true;
		}
	}

	/**
	 * Pauses this screen's preview before opening the song picker; the pick returns through
	 * onActivityResult.
	 */
	private void selectSong() {
		if (isPlaying()) {
			handlePause(false);
		}
		Intent intent = new Intent(mActivity, LocalMusicActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_SONG,
				R.anim.push_left_in, R.anim.push_right_out);
	}

	public void setOnBackClickListener(OnBackListener listener) {
		this.mBackClickListener = listener;
	}

	/**
	 * Places the step buttons under the chosen marker and picks which arrows look disabled. The x
	 * position centers the view on the marker and is clamped to the wave layout; e.g. marker at 50
	 * px with width 216 gives -58, clamped to 0.
	 */
	private void setTrimLayout(boolean isStart) {
		boolean showNoclick = false;
		mTrimLayout.setVisibility(View.VISIBLE);
		final Resources res = mActivity.getResources();

		// Vertical position just below the waveform and marker, raised by 8 dp.
		int bottom = mWaveformView.getHeight() + mStartMarker.getHeight()
				- DensityUtil.dipToPx(8, mActivity);
		int width = mTrimLayout.getWidth();
		int posX = 0;
		if (isStart) {
			posX = mStartPos - width / 2;
			mTrimLayout.setTag(Integer.valueOf(0));
			mCurSelectMarker = 0;
		} else {
			posX = mEndPos - width / 2;
			mTrimLayout.setTag(Integer.valueOf(1));
			mStartMarker.setImageResource(R.drawable.marker_img);
			mEndMarker.setImageResource(R.drawable.marker_img_sel);
			mCurSelectMarker = 1;
		}
		if (width <= 0) {
			width = 216;
		}
		LogUtil.log("cyli8", "trimX = " + posX + ">>trimWidth = " + width
				+ ">>mWaveLayout.getWidth()" + mWaveLayout.getWidth());
		if (posX < 0) {
			posX = 0;
		} else if (posX + width > mWaveLayout.getWidth()) {
			posX = mWaveLayout.getWidth() - width;
		}
		mTrimLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(mActivity.getResources()
				.getDimensionPixelSize(R.dimen.edit_music_cut_trim_layout_width),
				mActivity.getResources().getDimensionPixelSize(
						R.dimen.edit_music_cut_trim_layout_height), posX, bottom));

		// Arrow images: an arrow that would move past the wave edge, or push the chosen marker
		// past the other one, shows its disabled image; later checks override earlier ones, and
		// with no limit both arrows show normal.
		if (!showNoclick) {
			if (isStart) {
				if (mStartPos == mWaveformView.getWaveStart()) {
					mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
							res.getDrawable(R.drawable.create_cut_trim_left_noclick),
							null,
							res.getDrawable(R.drawable.create_cut_trim_right_nor),
							null);
					showNoclick = true;
				}
			} else {
				if (mEndPos == mWaveformView.getWaveEnd()) {
					mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
							res.getDrawable(R.drawable.create_cut_trim_left_nor),
							null,
							res.getDrawable(R.drawable.create_cut_trim_right_noclick),
							null);
					showNoclick = true;
				}
			}
		}

		if (isStart) {
			if (mStartPos == mEndPos) {
				mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
						res.getDrawable(R.drawable.create_cut_trim_left_nor),
						null,
						res.getDrawable(R.drawable.create_cut_trim_right_noclick),
						null);
				showNoclick = true;
			}
		} else {
			if (mStartPos == mEndPos) {
				mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
						res.getDrawable(R.drawable.create_cut_trim_left_noclick),
						null,
						res.getDrawable(R.drawable.create_cut_trim_right_nor),
						null);
				showNoclick = true;
			}
		}

		if (!showNoclick) {
			mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(res
					.getDrawable(R.drawable.create_cut_trim_left_nor), null, res
					.getDrawable(R.drawable.create_cut_trim_right_nor), null);
		}
	}

	/**
	 * Toggles the reverb popup. It refuses an empty selection and closes the fade popup so only
	 * one popup is open.
	 */
	private void showEqualizerWindow() {
		if (mEqualizerWindow != null && mEqualizerWindow.isShowing()) {
			mEqualizerWindow.dismiss();
		} else {
			if (mStartPos >= mEndPos) {
				toast(R.string.cut_audio_too_short_tip);
			} else {
				if (mFadePopupWindow != null && mFadePopupWindow.isShowing()) {
					mFadePopupWindow.dismiss();
				}
				int[] location = new int[2];
				mEqualizerBtn.getLocationInWindow(location);
				// The popup is built once; later openings only refresh its selected item.
				if (mEqualizerWindow == null) {
					int xoff = location[0]
							+ (DensityUtil.dipToPx(17, mActivity));
					mEqualizerWindow = new EqualizerPopup(mActivity, mEqList,
							mCurRevbItem, xoff, this,
							new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									mEqualizerBtn
											.setBackgroundResource(R.drawable.btn_create_play_bg);
									updateEqualizerStatus();
								}
							});
				} else {
					mEqualizerWindow.setSelectedItem(mCurRevbItem);
				}
				mEqualizerWindow.show(mEqualizerBtn, 0, location[1]
						- mEqualizerWindow.getWidth() - 15);
				mEqualizerBtn
						.setBackgroundResource(R.drawable.create_play_bg_sel);
				mEqualizerBtn.setImageResource(R.drawable.eq_sel);
			}
		}
	}

	/**
	 * Toggles the fade popup, refusing selections that round to under ten seconds; closes the
	 * reverb popup first.
	 */
	private void showfadeWindow() {
		if (mFadePopupWindow != null && mFadePopupWindow.isShowing()) {
			mFadePopupWindow.dismiss();
		} else {

			if (isCannotAddFade()) {
				toast(R.string.cut_audio_cannot_add_fade_tip);

			} else {
				if (mEqualizerWindow != null && mEqualizerWindow.isShowing()) {
					mEqualizerWindow.dismiss();
				}
				int[] location = new int[2];
				mFadeBtn.getLocationInWindow(location);
				if (mFadePopupWindow == null) {
					int xoff = location[0]
							+ (DensityUtil.dipToPx(17, mActivity));
					mFadePopupWindow = new FadePopup(mActivity, mFadeInType,
							mFadeOutType, xoff, this,
							new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									mFadeBtn.setBackgroundResource(R.drawable.btn_create_play_bg);
									updateFadeBtnStatus();

								}
							});
				} else {
					mFadePopupWindow.setFadeTypes(mFadeInType, mFadeOutType);
				}
				mFadePopupWindow.show(mFadeBtn, 0, location[1]
						- mFadePopupWindow.getWidth() - 15);

				mFadeBtn.setBackgroundResource(R.drawable.create_play_bg_sel);
				mFadeBtn.setImageResource(R.drawable.fade_sel);

			}
		}
	}

	/**
	 * Copies the output into the ring folder under a title made from the song name, app name and a
	 * time suffix; completion arrives as step 9 in onRunComplete. Only a reuse from onClickSave
	 * opens the copy dialog, since after a cut the cut dialog is still showing.
	 */
	private void startSave(String savePath, boolean fromMySave) {
		String ringTitle = String.format(mActivity
				.getString(R.string.creatework_edit_ring_save_name), mAudioInfo.mName,
				mActivity.getString(R.string.app_name), getTimeStr());
		SaveRunnable saveRunnable = new SaveRunnable(savePath, ringTitle, ".mp3",
				LocalMusicEditFragment.this);
		RunnableExecutor.getInstance().execute(saveRunnable);
		if (fromMySave) {
			showWaitDialog(true, -1, DIALOG_ID_COPY);
		}
	}

	/**
	 * Opens the set dialog for the exported file. The earlier server URL is passed only when
	 * nothing changed and an upload happened, so an unchanged clip is not uploaded again.
	 */
	private void startSet(String savePath) {
		String worknoUrl;
		if (!isWorkChanged() && TextUtil.isNotBlank(mServerAudioUrl)) {
			worknoUrl = mServerAudioUrl;
		} else {
			worknoUrl = null;
		}
		mSaveDlg = null;

		String ringTitle = String.format(mActivity
				.getString(R.string.creatework_edit_ring_save_name), mAudioInfo.mName,
				mActivity.getString(R.string.app_name), getTimeStr());

		// 设置界面不弹出动画加载框，在剪辑后关闭
		mSaveAndsetDlg = new SetRingtoneDialog(mActivity,LocalMusicEditFragment.this,
				2, worknoUrl, "", "5", savePath,
				ringTitle, mAudioInfo.mName, mHandler, this, this,
				false, this);
		mSaveAndsetDlg.setRingListener(new SetRingDialog.SetRingListener() {

			@Override
			public void onSetSuccess(int type) {
				// Marks the work saved and logs a stat code chosen from the set type; other types
				// log nothing extra.
				mIsWorkSaved = true;

				switch (type) {
				case 1:
				case 6:
					analyseDiyStat("8");
					break;
				case 3:
					analyseDiyStat("9");
					break;
				case 4:
					analyseDiyStat("10");
					break;
				default:
					break;
				}
				analyseFadeAndEqStat();
			}

			@Override
			public void onSetFailed(int errortype) {
			}

			@Override
			public void onCancelSet() {
			}
		});
		mSaveAndsetDlg.showDialog();
		// Snapshot taken once the dialog is open, so a second set of the same clip reuses the
		// file.
		rememberLastParam();
	}

	/**
	 * Clamps a pixel position into the wave's drawn range.
	 */
	private int trap(int pos) {
		if (pos < mWaveformView.getWaveStart()) {
			return mWaveformView.getWaveStart();
		}
		if (pos > mWaveformView.getWaveEnd()) {
			return mWaveformView.getWaveEnd();
		}
		return pos;
	}

	/**
	 * Moves the marker named by the step buttons' tag 500 ms left. Example: start at 2000 ms from
	 * the wave start moves to the pixel for 1500 ms; trap then clamps anything before the wave
	 * start.
	 */
	private void trimLeft() {
		int trimType = (Integer) mTrimLayout.getTag();
		if (trimType == 0) {
			int width = mWaveformView.pixelsToMillisecs(mStartPos
					- mWaveformView.getWaveStart());

			int newStartPos = mStartPos;
			mStartPos = mWaveformView.millisecsToPixels(width
					- 500)
					+ mWaveformView.getWaveStart();
			mStartPos = trap(mStartPos);
			// When rounding leaves the pixel unchanged, the marker is moved one pixel so every tap
			// has an effect.
			if (newStartPos == mStartPos) {
				mStartPos = trap(mStartPos - 1);
			}
			onTrimEnd(true);

		} else if (trimType == 1) {
			int width = mWaveformView.pixelsToMillisecs(mEndPos
					- mWaveformView.getWaveStart());

			int newEndPos = mEndPos;
			mEndPos = mWaveformView.millisecsToPixels(width
					- 500)
					+ mWaveformView.getWaveStart();
			mEndPos = trap(mEndPos);
			if (newEndPos == mEndPos) {
				mEndPos = trap(mEndPos - 1);
			}
			// The end marker may not pass the start marker.
			if (mEndPos < mStartPos) {
				mEndPos = mStartPos;
			}
			onTrimEnd(false);
		}
		updateDisplay();
	}

	/**
	 * Moves the chosen marker 500 ms right with the same rounding fallback; the start marker may
	 * not pass the end marker.
	 */
	private void trimRight() {
		int trimType = (Integer) mTrimLayout.getTag();
		if (trimType == 0) {
			int width = mWaveformView.pixelsToMillisecs(mStartPos
					- mWaveformView.getWaveStart());

			int newStartPos = mStartPos;
			mStartPos = mWaveformView.millisecsToPixels(width
					+ 500)
					+ mWaveformView.getWaveStart();

			mStartPos = trap(mStartPos);
			if (newStartPos == mStartPos) {
				mStartPos = trap(mStartPos + 1);
			}
			if (mStartPos > mEndPos) {
				mStartPos = mEndPos;
			}
			onTrimEnd(true);

		} else if (trimType == 1) {
			int width = mWaveformView.pixelsToMillisecs(mEndPos
					- mWaveformView.getWaveStart());

			int newEndPos = mEndPos;
			mEndPos = mWaveformView.millisecsToPixels(width
					+ 500)
					+ mWaveformView.getWaveStart();
			mEndPos = trap(mEndPos);
			if (mEndPos == newEndPos) {
				mEndPos = trap(mEndPos + 1);
			}
			onTrimEnd(false);
		}

		updateDisplay();
	}

	/**
	 * Unregisters from the local broadcast manager and clears the field so registerListenerEvent
	 * can register again.
	 */
	private void unRegisterListenerEvent() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
					mPlayerEventListener);
			mPlayerEventListener = null;
		}
	}

	/**
	 * Redraws selection and markers and drives a running preview. Playback past mPlayEndMsec is
	 * paused here, which is what ends MP3 previews; full and fade previews also move the playhead.
	 */
	private synchronized void updateDisplay() {
		if (isPlaying()) {
			PlayerService mPlayer = getPlayer();
			if(mPlayer == null)
				return;
			int now = mPlayer.getCurrentPosition();
			if (now >= mPlayEndMsec) {
				handlePause(mPlayType != PLAY_TYPE_ALL && mPlayType != PLAY_TYPE_FADE);
			} else {
				if ((mPlayType == PLAY_TYPE_ALL || mPlayType == PLAY_TYPE_FADE)
						&& now >= mPlayStartMsec) {
					// The player's position is in milliseconds from the wave start, so the wave's
					// left offset is added back.
					int startPos = mWaveformView.millisecsToPixels(now);
					mWaveformView.setPlayback(startPos
							+ mWaveformView.getWaveStart());
				}
			}
		}
        mWaveformView.setSelection(mStartPos, mEndPos);
        mWaveformView.invalidate();
		if (mCutWidth <= 0) {
			mCutWidth = mStartMarker.getWidth();
		}
		// Markers are centered on their positions, e.g. a 40 px marker at 200 px is drawn from x
		// 180.
		int startX = mStartPos - mCutWidth / 2;
		int endX = mEndPos - mCutWidth / 2;
		int y = mWaveformView.getMeasuredHeight();
		// The selected marker is raised so it stays on top when both overlap.
		if (mCurSelectMarker == 0) {
			mStartMarker.bringToFront();
		} else {
			mEndMarker.bringToFront();
		}
		mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				endX, y));
		mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				startX, y));
	}

	/**
	 * Shows the added image whenever any reverb is chosen, even without playback.
	 */
	private void updateEqualizerStatus() {
		if (mCurRevbItem != null) {
			// 只要选中了混响效果就显示
			mEqualizerBtn.setImageResource(R.drawable.eq_add);
		} else {
			mEqualizerBtn.setImageResource(R.drawable.btn_equalizer);
		}
	}

	/**
	 * 更新淡入淡出按钮状态
	 */
	private void updateFadeBtnStatus() {
		if (mFadeInType != 0 || mFadeOutType != 0) {
			mFadeBtn.setImageResource(R.drawable.fade_add);
		} else {
			mFadeBtn.setImageResource(R.drawable.btn_fade);
		}
	}

	/**
	 * 开始试听音频后更新UI
	 */
	private void updatePlayStart() {
		// Logs a play stat and refreshes the view; only full and fade previews switch the button
		// to pause.
		analyseDiyStat("1");
		updateDisplay();
		if (mPlayType == PLAY_TYPE_ALL || mPlayType == PLAY_TYPE_FADE) {
			mPlayButton.setImageResource(R.drawable.btn_create_play_src_pause);
		}
	}

	/**
	 * Runs on the UI thread for messages posted by this screen and by the cut writer thread.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_CUT_RING_SUCCESS: {
			if (mCancelCutRing) {
				return;
			}
			// Set dismisses the wait dialog before opening its own dialog; save keeps it open
			// until the copy finishes.
			if (0 == mOperateType) {
				dismissWaitDialog();
				startSet(mDstFilename);
			} else if (2 == mOperateType) {
				startSave(mDstFilename, false);
			}
		}
			break;
		case MSG_CUT_RING_FAILED:
			if (mCancelCutRing) {
				return;
			}
			dismissWaitDialog();
			toast("裁剪失败");
			break;
		// The initial auto preview starts without fades.
		case MSG_AUTO_PLAY:
			onPlay(mStartPos, mEndPos, false, false, PLAY_TYPE_ALL);
			break;
		case MSG_PLAY_PCM:
			// Clears the pending-restart flag before the delayed restart plays.
			mTrimPlayStop = false;
			playPcm();
			break;
		case MSG_PLAY_MP3:
			mTrimPlayStop = false;
			playMp3();
			break;
		// Background decode after load: it only records the PCM format and success, with no dialog
		// or auto preview, unlike restartDecode.
		case MSG_PREPARE_DECODE_MP3:
			decodeMp3ToPcm(new BaseRunnable.ResultListener() {

				@Override
				public void onUpdateDuration(int duration) {

				}

				@Override
				public void onUpdateAudioParam(AudioParam audioParam) {
					mAudioParam = audioParam;

				}

				@Override
				public void onRunProgress(int progress, int type, int param) {

				}

				@Override
				public void onRunError(int resultCode, int type) {

				}

				@Override
				public void onRunComplete(String output, int type) {
					mDecodeSuccess = true;

				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a click on the promotion image: logs the click, then opens the link or queues a
	 * download. Nothing happens when no promotion config was loaded.
	 */
	private void addDownloadTask(QueryConfigsResult.PopPromotionConfig promConfig) {
		if(null!=promConfig){
			analyseEvt(0, promConfig, "16");
			
			AppItem appItem = new AppItem();
			appItem.mAppId = String.valueOf(Integer.MAX_VALUE);
			appItem.mAppName = TextUtil.isNotBlank(promConfig.name) ? promConfig.name : "";
			appItem.mAppIcon = promConfig.imageurl;
			appItem.mLinkUrl = promConfig.linkurl;
			// type为2时直接打开外部链接，否则加入下载队列
			if (TextUtil.equalsIgnoreEmpty("2", promConfig.type)) {
				// Type "2" opens the link, with its host swapped by FreeFlowHelper, instead of
				// downloading.
				String url = FreeFlowHelper.replaceHost(mActivity,promConfig.linkurl);
				UrlOpener.openUrl(mActivity, url);
			} else {

				// Downloads are queued only when storage has room and the link is a valid URL.
				if (StorageUtils.checkStorageSpace(mActivity)) {
					if (!UrlUtils.isValidUrl(promConfig.linkurl)) {
						toast(R.string.app_download_fail_tips);
					} else {
						KuRingManagerService.addAppDownloadTask(mActivity,appItem);
						toast("该应用已加入下载队列");
					}
				}

			}
		}
	}

	/**
	 * Logs one stat event each for the chosen reverb, fade-in and fade-out; a fade type outside
	 * its two known values is logged with no name.
	 */
	private void analyseFadeAndEqStat() {

		if (mCurRevbItem != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(mCurRevbItem.id));
			map.put("name", mCurRevbItem.name);
			StatisticsUtil.onEvent(mActivity, "edit_add_equalizer", map);
		}

		if (mFadeInType > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (mFadeInType == 1) {
				map.put("name", "淡入3秒");
			} else if (mFadeInType == 2) {
				map.put("name", "淡入5秒");
			}
			StatisticsUtil.onEvent(mActivity, "edit_add_fadein", map);
		}

		if (mFadeOutType > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (mFadeOutType == 3) {
				map.put("name", "淡出3秒");
			} else if (mFadeOutType == 4) {
				map.put("name", "淡出5秒");
			}
			StatisticsUtil.onEvent(mActivity, "edit_add_fadeout", map);
		}
	}

	/**
	 * Called after any marker move. If the new selection is under ten seconds, both fades are
	 * cleared, the popup and button are updated and the user is told.
	 */
	private void changeFadeStatus() {
		if (mFadeInType != 0 || mFadeOutType != 0) {
			if (isCannotAddFade()) {
				// 当前音频过短时，不能添加淡入淡出效果,自动取消已经选中的淡入淡出设置
				mFadeInType = 0;
				mFadeOutType = 0;
				updateFadeBtnStatus();
				// 检测选中项
				if (mFadePopupWindow != null) {
					mFadePopupWindow.setFadeTypes(mFadeInType, mFadeOutType);
					if (mFadePopupWindow.isShowing()) {
						mFadePopupWindow.dismiss();
					}
				}
				toast(R.string.cut_audio_cannot_add_fade_tip1);
			}
		}
	}

	/**
	 * 处理播放暂停操作
	 * 
	 * @param keepUI
	 *            是否保留播放的UI显示
	 */
	private synchronized void handlePause(boolean keepUI) {
		// Pauses only when playing or preparing, but resets the play UI whenever a player exists;
		// keepUI true leaves the playhead line drawn.
		PlayerService mPlayer = getPlayer();
		if (mPlayer != null) {
			PlayState state = mPlayer.getPlayState();
			if (state == PlayState.PLAYING || state == PlayState.PREPARE) {
				mPlayer.pause();
			}
			onPlayStopStatus(keepUI);
		}
	}

	private void closeHomeAD() {
		if (homeAdManager != null) {
			homeAdManager.closeAd("004", "004");
		}
		mAdView.setVisibility(View.GONE);

		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}


	@Override
	public void onADClose() {
		// Ad callbacks only update the ad view's visibility and the status fields.
		mAdView.setVisibility(View.GONE);

		isShowHomeAD = false;
		loadHomeADStatus = -1;
	}

	@Override
	public void onADLoadSuccess(View mMainView) {
		mAdView.setVisibility(View.VISIBLE);

		isShowHomeAD = true;
		loadHomeADStatus = 2;
	}

	@Override
	public void onADLoadFailed(int code, String reason) {
		loadHomeADStatus = 3;
	}

	/**
	 * Builds the reverb list once. Local XML items supply icons; if the cached server list has any
	 * items that match local ids, they are used with the local icons, otherwise the local list is
	 * used.
	 */
	private void loadEqList() {
		if (mEqList == null || mEqList.size() <= 0) {
			List<RevbItem> mRebItems = null;
			// 初始化均衡器数据
			try {
				mRebItems = RevbItem
						.parse(R.xml.equalizer_list, mActivity);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mRebItems != null) {
				// 优先显示网络取回的效果和图片
				mRevbsResult = CacheForEverHelper.getCachedRevbs();
				if (mRevbsResult != null && mRevbsResult.size() > 0) {

					List<RevbItem> revbs = mRevbsResult.mList;
					// Removing item i shifts the rest left, so i is stepped back; e.g. removing
					// index 2 of 5 means the old index 3 is checked next at index 2.
					for (int i = 0; i < revbs.size(); i++) {
						RevbItem serverItem = revbs.get(i);
						boolean isExist = false;
						for (RevbItem localItem : mRebItems) {
							if (serverItem.id == localItem.id) {
								isExist = true;
								// The server item takes the matching local item's icon name.
								serverItem.picname = localItem.picname;
								break;
							}
						}
						// 移除不存在本地图标的项
						if (!isExist) {
							revbs.remove(i);
							// 由于List移除操作的特性，移除后，需要重新调整下索引值
							i--;
						}
					}
					if (!revbs.isEmpty()) {
						mEqList = revbs;
					} else {
						// 服务端数据不能与本地完全匹配，则使用本地配置的数据
						mEqList = mRebItems;
					}
				} else {
					mEqList = mRebItems;
				}
			}
		}
	}

	private void loadHomeAd() {
	}

	/**
	 * 加载酷铃app图片
	 */
	private void loadKuringAppPic(ImageView imageView, String picUrl) {
		// An invalid URL hides the whole promotion view and shows the default image.
		if (!UrlUtils.isValidUrl(picUrl)) {
			imageView.setImageResource(R.drawable.local_music_edit_default_img);
			mKuringAppView.setVisibility(View.GONE);
			return;
		}
		mKuringAppView.setVisibility(View.VISIBLE);
		// The view's tags hold the URI and load id of its latest request, so a repeat of the same
		// URL is skipped.
		Uri uri = (Uri) imageView.getTag(R.id.ic__uri);
		// 替换为流量特权地址
		final String newPicUrl = FreeFlowHelper.replaceHost(this.mActivity,
				picUrl);

		// 相同不需要加载
		if (uri != null && newPicUrl != null
				&& newPicUrl.equals(uri.toString())) {
			return;
		}

		// 之前加载请求的id
		final Integer loadId = (Integer) imageView.getTag(R.id.ic__load_id);
		// A pending request for this view is cancelled so an older image cannot arrive after a
		// newer one.
		if (loadId != null) {
			mImageCache.cancel(loadId);
			mImageViewsToLoad.remove(loadId);
		}
		uri = Uri.parse(newPicUrl);
		// Each request gets a new id, which onImageLoaded matches against the view's tag.
		final int nextLoadId = IdGenerator.getInstance().nextId();
		imageView.setTag(R.id.ic__load_id, nextLoadId);
		imageView.setTag(R.id.ic__uri, uri);

		// 加载图片
		Drawable drawable = null;
		try {
			drawable = mImageCache.loadImage(nextLoadId, uri, mAppPicWidth,
					mAppPicHeight);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A cached image is shown at once; otherwise the default image stays until onImageLoaded
		// delivers one for this id.
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			imageView
					.setImageResource(R.drawable.local_music_edit_default_img);
			mImageViewsToLoad.put(nextLoadId, new WeakReference<ImageView>(
					imageView));
		}
	}

	/**
	 * Leaving needs confirmation only with a loaded song that was never saved or was edited since
	 * the last save.
	 */
	@Override
	public boolean needSaveData() {
		return mSoundFile != null && (!mIsWorkSaved || isWorkChanged());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a picked song reloads the screen and request 1003
		// is forwarded to whichever dialog is open.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE_SELECT_SONG && data != null) {// 歌曲选择操作
				mAudioInfo = (AudioInfo) data.getSerializableExtra(AUDIOINFO);
				ActionLogger.getInstance().log(
						"3",
						null,
						null,
						"",
						"",
						mAudioInfo.mName,
						"19");
				loadMusicData();
			} else if (requestCode == REQUESE_CODE_SEND_SONG && data != null) {
			} else if (requestCode == 1003){
				if (mSaveDlg != null) {
					mSaveDlg.onActivityResult(resultCode, requestCode, data);
				} else if (mSaveAndsetDlg != null) {
					mSaveAndsetDlg.onActivityResult(requestCode, resultCode,
							data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 取消等待对话框时停止对应的任务
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a wait dialog stops the work it was waiting for, chosen by the dialog's
		// request id.
		super.onCancel(dialog);
		LoadingDialog cmLoadingDialog = (LoadingDialog) dialog;
		switch (cmLoadingDialog.getRequestTypeId()) {
		// Cut cancel stops whichever step of the chain runs, deletes partial outputs and cancels
		// an upload; the flag drops any result still in flight.
		case DIALOG_ID_CUTRING:
			mCancelCutRing = true;
			if (mSoundFile != null) {
				mSoundFile.cancelWrite();
			}
			if (mAudioCutRunnable != null) {
				mAudioCutRunnable.cancel();
				mAudioCutRunnable = null;
			}
			if (mFadeAndEqRunnable != null) {
				mFadeAndEqRunnable.cancel();
				mFadeAndEqRunnable = null;
			}
			if (mEncodeRunnable != null) {
				mEncodeRunnable.cancel();
				mEncodeRunnable = null;
			}
			deleteFile(mDstFilename);
			deleteFile(mDstAAcFile);
			if (mUploader != null) {
				mUploader.cancel();
				mUploader = null;
			}
			break;
		// Decode cancel deletes the partial PCM so later checks do not treat it as usable.
		case DIALOG_ID_DECODE:
			deleteFile(mPcmPath);
			if (mDecodeRunnable != null) {
				mDecodeRunnable.cancel();
				mDecodeRunnable = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Play toggles a full or fade preview to pause. Otherwise it starts a full preview, first
		// decoding when an effect is chosen and no finished PCM file exists.
		if (v == mPlayButton) {
			if (mStartPos >= mEndPos) {
				toast(R.string.cut_audio_too_short_tip);
			} else {
				if (isPlaying() && (mPlayType == PLAY_TYPE_ALL || mPlayType == PLAY_TYPE_FADE)) {
					// Pausing a full preview keeps the playhead; pausing a fade preview clears it.
					handlePause(mPlayType == PLAY_TYPE_ALL);
				} else {
					if (mCurRevbItem != null || mFadeInType > 0
							|| mFadeOutType > 0) {
						File file = new File(mPcmPath);
						if (file != null && file.exists() && file.length() > 0
								&& mDecodeSuccess) {
							onPlay(mStartPos, mEndPos, true, true,
									PLAY_TYPE_ALL);
						} else {
							restartDecode(DECODE_FADE_IN_ALL);
						}
					} else {
						onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
					}
				}
			}
		} else if (v == mSelectSongBtn || v == mReSelectBtn) {
			if (v == mSelectSongBtn)
				StatisticsUtil.onEvent(mActivity, "click_select_audio");
			else
				StatisticsUtil.onEvent(mActivity, "click_change_audio");
			//启动选择音频
			selectSong();
		} else if (v == mSetBtn) {
			onClickSet();
		} else if (v == mSaveBtn) {
			onClickSave();
		} else if (v == mFadeBtn) {// 淡入淡出操作
			showfadeWindow();
		} else if (v == mEqualizerBtn) {
			showEqualizerWindow();
		} else if (v == mKuringAppIv) {// 下载推广应用
			addDownloadTask(mPromConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for player broadcasts and image load callbacks; onDestroy undoes both.
		registerListenerEvent(mActivity);

		mImageCache = MyApplication.getInstance().getImageCache();
		mImageCache.registerOnImageLoadListener(this);
	}

	/**
	 * Stops playback, deletes work files, unregisters listeners and releases the parsed audio and
	 * PCM item.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handlePause(false);
		deleteAllCacheFile();
		unRegisterListenerEvent();
		MyApplication.getInstance()
				.releaseSoundFile();

		if (mPcmPlayableItem != null) {
			mPcmPlayableItem.release();
			mPcmPlayableItem = null;
		}
		if (mImageCache != null) {
			mImageCache.unregisterOnImageLoadListener(this);
		}
		if (mEqualizerWindow != null) {
			mEqualizerWindow.onDestroy();
		}
	}

	/**
	 * Another dialog is starting its own playback, so this screen's preview is paused.
	 */
	@Override
	public void onDialogPlayStart() {
		if (isPlaying()) {
			handlePause(false);
		}
	}
	
	/**
	 * Choosing the selected reverb again turns it off; another id replaces it. With a reverb and
	 * finished PCM, a running full PCM preview gets the new EQ in place, a running full MP3
	 * preview restarts on PCM from the playhead, and otherwise a full preview starts.
	 */
	@Override
	public void onEqualizerSelect(RevbItem item) {
		if (item != null) {
			if (mCurRevbItem == null) {
				mCurRevbItem = item;
			} else {
				if (mCurRevbItem.id != item.id) {
					mCurRevbItem = item;
				} else {
					mCurRevbItem = null;
				}
			}
			mEqualizerWindow.setSelectedItem(mCurRevbItem);
			if (mCurRevbItem != null) {
				File file = new File(mPcmPath);
				if (file != null && file.exists() && file.length() > 0
						&& mDecodeSuccess) {
					if (isPlaying() && mPlayType == PLAY_TYPE_ALL) {
						PlayerService mPlayer = getPlayer();
						if (mPlayer.getCurrentItem() == mPcmPlayableItem) {
							mPcmPlayableItem.setEqType(getEqType());
						} else if (mPlayer != null) {
							int pos = mWaveformView.getPlayback();
							if (pos != -1 && pos < mEndPos) {
								onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
							}
						}
					} else {
						onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
					}
				} else {
					// No finished PCM yet, so decode first; the preview starts in onRunComplete.
					restartDecode(DECODE_EQ);
				}
			} else {
				// With the reverb turned off, the same in-place or restart rules apply.
				if (isPlaying() && mPlayType == PLAY_TYPE_ALL) {
					PlayerService mPlayer = getPlayer();
					if (mPlayer.getCurrentItem() == mPcmPlayableItem) {
						mPcmPlayableItem.setEqType(getEqType());
					} else if (mPlayer != null) {
						int pos = mWaveformView.getPlayback();
						if (pos != -1 && pos < mEndPos) {
							onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
						}
					}
				} else {
					onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
				}
			}
		}
	}
	
	/**
	 * Turning fade-in off during a full preview restarts it without the fade; other previews
	 * pause. Choosing a fade during a full preview restarts the full range; otherwise only the
	 * first three or five seconds are previewed.
	 */
	@Override
	public void onFadeInSelect(int fadeInType) {
		mFadeInType = fadeInType;
		if (mFadeInType == 0) {
			if (isPlaying()) {
				if (mPlayType == PLAY_TYPE_ALL) {
					onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
				} else {
					handlePause(false);
				}
			}
		} else {
			if (isPlaying() && mPlayType == PLAY_TYPE_ALL) {
				File file = new File(mPcmPath);
				if (file != null && file.exists() && file.length() > 0
						&& mDecodeSuccess) {
					onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
				} else {
					restartDecode(DECODE_FADE_IN_ALL);
				}
			} else {
				// Fade-in preview range: e.g. a start at 100 px and 20 px per second gives 160 px
				// for three seconds.
				if (mFadeInType == 1) {
					mFadeInEndPos = mWaveformView.secondsToPixels(3.0)
							+ mStartPos;
				} else if (mFadeInType == 2) {
					mFadeInEndPos = mWaveformView.secondsToPixels(5.0)
							+ mStartPos;
				}
				File file = new File(mPcmPath);
				if (file != null && file.exists() && file.length() > 0
						&& mDecodeSuccess) {
					onPlay(mStartPos, mFadeInEndPos, true, false,
							PLAY_TYPE_FADE);
				} else {
					restartDecode(DECODE_FADE_IN);
				}

			}
		}
	}

	/**
	 * Turning fade-out off during a full preview replays the tail of the previous fade length, now
	 * with no fade since the type is 0; other previews pause. Choosing a fade previews its tail.
	 */
	@Override
	public void onFadeOutSelect(int fadeOutType) {
		int lastType = mFadeOutType;
		mFadeOutType = fadeOutType;
		if (mFadeOutType == 0) {
			if (isPlaying()) {
				if (mPlayType == PLAY_TYPE_ALL) {
					listenFadeOut(lastType);
				} else {
					handlePause(false);
				}
			}
		} else {
			listenFadeOut(mFadeOutType);
		}
	}

	/**
	 * Applies an image only if the view still waits for this load id; entries whose view is gone
	 * are removed.
	 */
	@Override
	public void onImageLoaded(int loadId, Uri uri, Drawable drawable) {
		WeakReference<ImageView> reference = mImageViewsToLoad.get(loadId);
		if (reference != null) {
			ImageView imageView = reference.get();
			if (imageView == null) {
				mImageViewsToLoad.remove(loadId);
			} else {
				final Integer tagId = (Integer) imageView.getTag(R.id.ic__load_id);
				// 相同id才加载
				if (loadId == tagId) {
					imageView.setImageDrawable(drawable);
				}
				mImageViewsToLoad.remove(loadId);
			}
		}
	}

	/**
	 * Back closes an open popup first, then asks before leaving unsaved work; true means the key
	 * was handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEqualizerWindow != null && mEqualizerWindow.isShowing()) {
				mEqualizerWindow.dismiss();
				result = true;
			} else if (mFadePopupWindow != null && mFadePopupWindow.isShowing()) {
				mFadePopupWindow.dismiss();
				result = true;
			} else {
				result = showExitDialog();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPageEnd(mActivity, TAG);
	}


	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onPageStart(mActivity, TAG);
		// Pans the window when the keyboard opens.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}

	/**
	 * Runs on the UI thread and moves the pipeline on by step: after decode it starts the preview
	 * the decode was for, after cut it adds effects, after effects it encodes, and after encode it
	 * opens the set dialog or copies the file.
	 */
	@Override
	public void onRunComplete(final String filePath, final int stepType) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (stepType == 1) {// 解码完成
					// Marks the PCM file usable for later previews.
					mDecodeSuccess = true;

					mDecodeRunnable = null;
					dismissWaitDialog();
					if (mDecodeTpye == DECODE_EQ) {
						onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
					} else if (mDecodeTpye == DECODE_FADE_IN) {
						onPlay(mStartPos, mFadeInEndPos, true, false,
								PLAY_TYPE_FADE);
					} else if (mDecodeTpye == DECODE_FADE_OUT) {
						onPlay(mFadeOutStartPos, mEndPos, false, true,
								PLAY_TYPE_FADE);
					} else if (mDecodeTpye == DECODE_FADE_IN_ALL) {
						onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
					}

				} else if (stepType == 8) {// 编码完成
					mEncodeRunnable = null;
					if (mCancelCutRing) {
						return;
					}

					if (0 == mOperateType) {
						dismissWaitDialog();
						startSet(mDstAAcFile);
					} else if (2 == mOperateType) {
						startSave(mDstAAcFile, false);
					}
				} else if (stepType == 5) {// 裁剪完成
					// Effects read the cut PCM and write mFadeAndEqPcmPath using the current
					// reverb and fade settings.
					mAudioCutRunnable = null;
					// 裁剪完成后添加淡入淡出和均衡器效果
					mFadeAndEqRunnable = new FadeAndEqRunnable(filePath,
							mFadeAndEqPcmPath, mAudioParam.getSampleBit(),
							mAudioParam.getBitsPerSample(),
							mAudioParam.getChannelCount(),
							LocalMusicEditFragment.this);
					mFadeAndEqRunnable.setEqType(getEqType());
					mFadeAndEqRunnable.setFadeInDuration(getFadeInDuration());
					mFadeAndEqRunnable.setFadeOutDuration(getFadeOutDuration());
					RunnableExecutor.getInstance().execute(mFadeAndEqRunnable);
				} else if (stepType == 10) {// 效果添加完成，开始编码
					mFadeAndEqRunnable = null;
					mEncodeRunnable = new EncodeRunnable(filePath,
							mDstAAcFile, LocalMusicEditFragment.this);
					// The third argument is the product of the three format values reported by the
					// decoder.
					mEncodeRunnable.setAudioParams(mAudioParam.getSampleBit(),
							mAudioParam.getChannelCount(),
							mAudioParam.getSampleBit()
									* mAudioParam.getBitsPerSample()
									* mAudioParam.getChannelCount(),
							mAudioParam.getBitsPerSample());
					RunnableExecutor.getInstance().execute(mEncodeRunnable);
				} else if (stepType == 9) {// 剪辑保存完成
					// Save copy done: marks the work saved, snapshots the edit state, closes the
					// dialog and reports the ring folder.
					mIsWorkSaved = true;
					rememberLastParam();
					dismissWaitDialog();
					// When this config flag is on, the saved file is also added to the media store
					// with its path as the title.
					if (AppConfig.getInstance(mActivity).isNightModeEnabled()) {
						String path = filePath;
						String title = path;
						long length = AudioFileUtils.getFileLength(path);
						// A negative length from the file utility is stored as 0.
						if (length < 0) {
							length = 0;
						}
						if (1 == RingSetter.addToMediaStore(mActivity, path, title, length, false)) {
							LogUtil.log("cyli8", "保存成功后加入金立手机媒体库成功");
						} else {
							LogUtil.log("cyli8", "保存成功后加入金立手机媒体库失败");
						}
					}
					toast(String.format(
							mActivity.getString(R.string.save_complete_tips),
							PathManager.getInstance().getRingDir(),
							mActivity.getString(R.string.mypage_local_ring)));
					analyseFadeAndEqStat();
				}
			}
		});
	}

	/**
	 * Runs on the UI thread. Errors in cut, effects or encode close the cut dialog unless it was
	 * cancelled; decode errors delete the partial PCM. A result code of -3 shows the no-storage
	 * tip instead.
	 */
	@Override
	public void onRunError(final int resultCode, final int stepType) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (stepType == 8
						|| stepType == 10
						|| stepType == 5) {
					if (resultCode == -3) {
						toast(R.string.sd_no_storage_tips);
					} else {
						if (mCancelCutRing) {
							return;
						}
						dismissWaitDialog();
						toast("裁剪失败");
					}
				} else if (stepType == 1) {
					dismissWaitDialog();
					deleteFile(mPcmPath);
					if (resultCode == -3) {
						toast(R.string.sd_no_storage_tips);
					} else {
						toast("解码失败，播放出错");
					}
				}

			}
		});
	}

	@Override
	public void onRunProgress(int progress, int type, int param) {
	}

	@Override
	public void onSaveCannel(String msg) {
	}

	@Override
	public void onSaveComplte(String extra, String url) {

	}

	@Override
	public void onSaveError() {
		// Called off the UI thread, so the toast is posted to it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast("作品上传失败，请稍后再试");
			}
		});
	}

	public void onSaveWorkCancel() {
	}

	@Override
	public void onSaveWorkFailed() {
	}

	@Override
	public void onSaveWorkSucess(String worknNo, String serverAudioUrl, int diyType, boolean isAuto) {
		mWorkNo = worknNo;
		mServerAudioUrl = serverAudioUrl;
		mIsWorkSaved = true;
		analyseDiyStat("11");
		analyseFadeAndEqStat();
	}

	/**
	 * Returns true when the exit dialog is shown; false lets the caller leave at once because
	 * nothing needs saving.
	 */
	public boolean showExitDialog() {
		boolean result = false;
		if (needSaveData()) {
			if (mExitDlg == null) {
				mExitDlg = new AskDialog2(mActivity, mActivity
						.getString(R.string.create_work_exit_tip), null, "确定",
						null, false);
			}
			// The listener is replaced each time; confirming clears the screen before calling the
			// back listener.
			mExitDlg.setActionListener(new AskDialog2.DialogActionListener() {

				@Override
				public void onClickOk() {
					resetData();
					if (mBackClickListener != null) {
						mBackClickListener.onMyBackClick();
					}
				}

				@Override
				public void onClickCancel() {
				}
			});
			if (!mExitDlg.isShowing()) {
				mExitDlg.show();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Pauses the player whatever it is playing, unlike handlePause, which leaves the UI untouched
	 * here.
	 */
	public void stopPlay() {

		PlayerService mPlayer = getPlayer();
		if (mPlayer != null) {
			mPlayer.pause();
		}

	}

	/**
	 * Schedules the next progress redraw. The delay scales with duration: a three-minute track
	 * gives 180000 * 200 / 60000 = 600 ms, with 50 ms as the floor.
	 */
	@Override
	public void waveformDraw() {
		int delayTime = 50;

		PlayerService mPlayer = getPlayer();
	
		if(mPlayer != null) {
			int duration = mPlayer.getDuration();
			if (duration != 0) {
				delayTime = duration * 200 / 60000;
			}
		}
		if (delayTime < 50) {
			delayTime = 50;
		}
		// 播放状态下延时刷新播放进度
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPlaying()) {
					updateDisplay();
				}
			}
		}, delayTime);
	}

	public void waveformFling(float velocity) {
	}

	@Override
	public void waveformTouchEnd() {
		// Ends a waveform drag. A full preview restarts for the new range; otherwise one second at
		// the moved edge is previewed and the step buttons appear there.
		if (mSoundFile != null) {
			changeFadeStatus();
			if (mMoveAtStartPos) {
				if (isPlaying() && mPlayType == PLAY_TYPE_ALL) {
					onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
				} else {
					int msec = mWaveformView.secondsToPixels(1.0);
					onPlay(mStartPos, mStartPos + msec, false, false,
							PLAY_TYPE_TRIM);
					mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
					setTrimLayout(true);
				}
			} else if (mMoveAtEndPos) {
				if (isPlaying() && mPlayType == PLAY_TYPE_ALL) {
					int pos = mWaveformView.getPlayback();
					if (pos != -1 && pos < mEndPos) {
						onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
					} else {
						onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
					}
				} else {
					int msec = mWaveformView.secondsToPixels(1.0);
					onPlay(mEndPos - msec, mEndPos, false, false, PLAY_TYPE_TRIM);
					mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
					setTrimLayout(false);
				}
			}
			// Drag flags are reset only when a song is loaded, as touch start only sets them then.
			mTouchDragging = false;
			mMoveAtStartPos = false;
			mMoveAtEndPos = false;
		}
	}

	@Override
	public void waveformTouchMove(float x) {
		// Moves a marker by the drag distance from where the touch began, ignoring moves of 5 px
		// or less so a tap does not shift it.
		if (mSoundFile != null) {
			float delta = x - mTouchStart;
			if (Math.abs(delta) > 5.0) {
				if (mMoveAtStartPos) {
					mStartPos = trap((int) (mTouchInitialStartPos + delta));
					if (mStartPos > mEndPos) {
						mStartPos = mEndPos;
					}
					mCurSelectMarker = 0;
					mStartMarker.setImageResource(R.drawable.marker_img_sel);
					mEndMarker.setImageResource(R.drawable.marker_img);
					mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
					updateDisplay();
					hideTrimLayout();
				} else if (mMoveAtEndPos) {
					mEndPos = trap((int) (mTouchInitialEndPos + delta));
					if (mEndPos < mStartPos) {
						mEndPos = mStartPos;
					}
					mCurSelectMarker = 1;
					mStartMarker.setImageResource(R.drawable.marker_img);
					mEndMarker.setImageResource(R.drawable.marker_img_sel);
					mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
					updateDisplay();
					hideTrimLayout();
				}
			}
		}
	}

	/**
	 * Records the drag origin and picks the marker within the grab width of the touch; a touch far
	 * from both moves nothing.
	 */
	@Override
	public void waveformTouchStart(float x) {
		if (mSoundFile != null) {
			mTouchDragging = true;
			mTouchStart = x;
			mTouchInitialStartPos = mStartPos;
			mTouchInitialEndPos = mEndPos;
			if (mTouchStart < mStartPos + mTouchMoveWidth
					&& mTouchStart > mStartPos - mTouchMoveWidth) {
				mMoveAtStartPos = true;
			}
			if (mTouchStart < mEndPos + mTouchMoveWidth
					&& mTouchStart > mEndPos - mTouchMoveWidth) {
				mMoveAtEndPos = true;
			}
			if (mMoveAtStartPos && mMoveAtEndPos) {
				// 遇到两个ICON重叠的情况下，根据当前选择的ICON来进行判断，这样滑动便不会出错
				if (mCurSelectMarker == 0) {
					// When both markers are in range, the selected one wins.
					mMoveAtStartPos = true;
					mMoveAtEndPos = false;
				} else if (mCurSelectMarker == 1) {
					mMoveAtStartPos = false;
					mMoveAtEndPos = true;
				}
			}
		}
	}

	/**
	 * The step buttons are one view: touches in its left half step left and in its right half step
	 * right. A disabled direction is swallowed, press shows the pressed image, and release or
	 * cancel performs the step.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mTrimLayout) {
			boolean isStart;
			if (event.getX() < mActivity.getResources()
					.getDimensionPixelSize(R.dimen.edit_music_cut_trim_layout_width) / 2) {
				// left
				if (mStartPos == mWaveformView.getWaveStart()
						&& mCurSelectMarker == 0) {
					return true;
				}
				if (mStartPos == mEndPos && mCurSelectMarker == 1) {
					return true;
				}
				isStart = true;
			} else {
				boolean isend = false;
				if (mEndPos == mWaveformView.getWaveEnd()
						&& mCurSelectMarker == 1) {
					isend = true;
				}
				if (mStartPos == mEndPos && mCurSelectMarker == 0) {
					isend = true;
				}
				if (isend) {
					return true;
				}
				isStart = false;
			}
			final Resources res = mActivity.getResources();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isStart) {
					mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(res
							.getDrawable(R.drawable.create_cut_trim_left_sel),
							null, res
									.getDrawable(R.drawable.create_cut_trim_right_nor),
							null);
				} else {
					mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(res
							.getDrawable(R.drawable.create_cut_trim_left_nor),
							null, res
									.getDrawable(R.drawable.create_cut_trim_right_sel),
							null);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(res
						.getDrawable(R.drawable.create_cut_trim_left_nor),
						null, res
								.getDrawable(R.drawable.create_cut_trim_right_nor),
						null);
				if (isStart) {
					trimLeft();
				} else {
					trimRight();

				}
				break;
			default:
				break;
			}
		}

		// Every touch on this view is consumed.
		return true;
	}

	@Override
	public void onUpdateAudioParam(AudioParam audioParam) {
		// Records the PCM format reported by a decode.
		this.mAudioParam = audioParam;
	}

	@Override
	public void onUpdateDuration(int duration) {

	}

	@Override
	public void onUploadFileSuccess(String url) {
		onClickFreeSend(false);
	}

	@Override
	public void onWorkSaveAndSetSuccess(String worknNo, String serverAudioUrl) {
		mWorkNo = worknNo;
		mServerAudioUrl = serverAudioUrl;
		mIsWorkSaved = true;
		analyseDiyStat("7");
		analyseFadeAndEqStat();
	}

	@Override
	public void markerDraw() {

	}

	@Override
	public void markerEnter(MarkerView marker) {

	}

	@Override
	public void markerFocus(MarkerView marker) {
	}

	@Override
	public void markerKeyUp() {
	}

	@Override
	public void markerLeft(MarkerView marker, int velocity) {
	}

	@Override
	public void markerRight(MarkerView marker, int velocity) {
	}

	/**
	 * Ends a marker drag with the same restart rules as waveformTouchEnd, then refreshes the
	 * duration text and moves the step buttons under the marker.
	 */
	@Override
	public void markerTouchEnd(final MarkerView marker) {
		changeFadeStatus();
		mTouchDragging = false;
		if (isPlaying() && mPlayType == PLAY_TYPE_ALL) {
			if (marker == mStartMarker) {
				onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
			} else {
				int pos = mWaveformView.getPlayback();
				if (pos != -1 && pos < mEndPos) {
					onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
				} else {
					onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
				}
			}
		} else {
			// One second in pixels; trim previews play the first or last second of the selection.
			int msec = mWaveformView.secondsToPixels(1.0);
			if (marker == mStartMarker) {
				onPlay(mStartPos, mStartPos + msec, false, false, PLAY_TYPE_TRIM);
			} else if (marker == mEndMarker) {
				onPlay(mEndPos - msec, mEndPos, false, false, PLAY_TYPE_TRIM);
			}
		}
		mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
		if (marker == mStartMarker) {
			setTrimLayout(true);
		} else {
			setTrimLayout(false);

		}
	}

	/**
	 * Moves the dragged marker from its position at touch start, clamped to the wave and not past
	 * the other marker, and hides the step buttons during the drag.
	 */
	@Override
	public void markerTouchMove(MarkerView marker, float x) {
		float delta = x - mTouchStart;

		if (marker == mStartMarker) {
			mStartPos = trap((int) (mTouchInitialStartPos + delta));
			if (mStartPos > mEndPos) {
				mStartPos = mEndPos;
			}
			mStartMarker.setImageResource(R.drawable.marker_img_sel);
			mEndMarker.setImageResource(R.drawable.marker_img);
			mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
			mCurSelectMarker = 0;
		} else {
			mEndPos = trap((int) (mTouchInitialEndPos + delta));
			if (mEndPos < mStartPos) {
				mEndPos = mStartPos;
			}
			mStartMarker.setImageResource(R.drawable.marker_img);
			mEndMarker.setImageResource(R.drawable.marker_img_sel);
			mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
			mCurSelectMarker = 1;
		}
		hideTrimLayout();
		updateDisplay();
	}

	/**
	 * Saves the touch origin and both positions, which markerTouchMove uses as its base.
	 */
	@Override
	public void markerTouchStart(MarkerView marker, float x) {
		mTouchDragging = true;
		mTouchStart = x;
		mTouchInitialStartPos = mStartPos;
		mTouchInitialEndPos = mEndPos;
	}

	/**
	 * Previews the last three or five seconds of the selection with fade-out on, decoding first
	 * when no finished PCM exists. Other types leave the previous start.
	 */
	private void listenFadeOut(int fadeOutType) {
		if (fadeOutType == 3) {
			int msec = mWaveformView.secondsToPixels(3.0);
			mFadeOutStartPos = mEndPos - msec;
		} else if (fadeOutType == 4) {
			int msec = mWaveformView.secondsToPixels(5.0);

			mFadeOutStartPos = mEndPos - msec;
		}
		File file = new File(mPcmPath);

		if (file != null && file.exists() && file.length() > 0 && mDecodeSuccess) {
			onPlay(mFadeOutStartPos, mEndPos, false, true, PLAY_TYPE_FADE);
		} else {
			restartDecode(DECODE_FADE_OUT);
		}
	}

	/**
	 * The MP3 holds effect-free exports and the AAC holds exports with any effect; createClip
	 * writes the same file in each case.
	 */
	private String getDstFilePath() {
		String dstFilePath = null;
		if (mCurRevbItem == null && mFadeInType == 0 && mFadeOutType == 0) {
			dstFilePath = mDstFilename;
		} else {
			dstFilePath = mDstAAcFile;
		}
		return dstFilePath;
	}

	/**
	 * Maps the reverb item's id to the effect code used by the PCM player and the effect task; no
	 * item or an unknown id gives 1.
	 */
	private int getEqType() {
		int type = 1;
		if (mCurRevbItem != null) {
			switch (mCurRevbItem.id) {
			case 1:
				type = 8;
				break;
			case 2:
				type = 5;
				break;
			case 3:
				type = 3;
				break;
			case 4:
				type = 2;
				break;
			case 5:
				type = 9;
				break;
			case 6:
				type = 7;
				break;
			case 7:
				type = 10;
				break;
			case 8:
				type = 11;
				break;
			default:
				break;
			}
		}
		return type;
	}

	/**
	 * Fade-in length in milliseconds: type 1 gives 3000, type 2 gives 5000, anything else 0.
	 */
	private int getFadeInDuration() {
		int duration = 0;
		if (mFadeInType == 1) {
			duration = 3;
		} else if (mFadeInType == 2) {
			duration = 5;
		}
		return duration * 1000;
	}

	/**
	 * Fade-out length in milliseconds: type 3 gives 3000, type 4 gives 5000, anything else 0.
	 */
	private int getFadeOutDuration() {
		int duration = 0;
		if (mFadeOutType == 3) {
			duration = 3;
		} else if (mFadeOutType == 4) {
			duration = 5;
		}
		return duration * 1000;
	}


	/**
	 * Suffixes the title with the last six digits of the current time in milliseconds, e.g. a time
	 * ending in 123456 gives the prefix followed by 123456.
	 */
	private String getTimeStr() {
		// 剪辑标题为“铃声剪辑”加系统时间的后6位
		String sysTime = String.valueOf(System.currentTimeMillis());
		return "铃声剪辑"
                + sysTime.substring(sysTime.length() - 6);
	}
	
	/**
	 * Lets the host handle leaving the screen after the user confirms exit.
	 */
	public interface OnBackListener {
		void onMyBackClick();
	}
	/**
	 * Keeps the play button and playhead in step with player broadcasts; it is an inner class so
	 * it can reach this screen's items and UI.
	 */
	public class PlayerEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			PlayerService mPlayer = getPlayer();
			if (mPlayer == null || action == null) {
				return;
			}

			PlayableItem item = mPlayer.getCurrentItem();
			// 当前播放的铃声和正在播放的铃声不同时 重置视图状态
			if (item != null && item != mLocalMusicItem && item != mPcmPlayableItem) {
				onPlayStop();
				return;
			}

			// This action is compared ignoring case; the others use exact matches.
			if ("com.iflytek.ringdiy.playstatechanged"
					.equalsIgnoreCase(action)) {
				PlayState state = mPlayer.getPlayState();
				if (state == null) {
					onPlayStop();
					return;
				}
				switch (state) {
				case READY: {
					onPlayStopStatus(false);
				}
					break;
				case PREPARE:
				case PLAYING: {
					onPlayStart();
				}
					break;
				default:
					break;
				}
			} else if ("com.iflytek.ringdiy.playbackcomplete"
					.equals(action)) {
				onPlayComplete();
			} else if ("com.iflytek.ringdiy.playbackprepare"
					.equals(action)) {
				onPlayStart();
			} else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
				LogUtil.log("liangma", "播放出错");
				// Errors are shown only for the MP3 item, which is then dropped so playMp3 creates
				// a new one.
				if (mLocalMusicItem == item) {
					String desc = intent
							.getStringExtra("playerrordesc");
					onPlayError(desc);
					mLocalMusicItem = null;
				}
			}
		}

	}

	@Override
	public void onNeedDownload(String url) {
		
	}

	public void onAudioWaveBuffer(byte[] arg0) {
		
	}
}
