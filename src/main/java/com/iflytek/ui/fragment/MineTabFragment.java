/*
 * Shows the user's current phone ringtone, notification sound and alarm sound, read from the
 * system, next to the operator colour ring, which is fetched over the network for the bound caller
 * number. onResume clears the three local AudioInfo fields and runs mLoadingRingsTask in the
 * background. That task posts LOAD_INFO_FINISH, and handleMessage then formats the names, sets the
 * play buttons and refreshes login, DIY and colour-ring state on the handler thread. Colour-ring
 * and DIY queries answer through onVolleyResponse or onHttpRequestCompleted. Preview playback
 * passes the negated button view id as the player index, and the player callbacks negate it back
 * to choose which button shows stop and progress.
 */
package com.iflytek.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.ads.AdCallback;
import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.AlwaysMarqueeTextView;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.PlayButton;
import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querycurcolorring.DefColorRingResult;
import com.iflytek.http.protocol.querycurcolorring.QueryCurColorRingRequest;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryDiyStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.UpdateActivity;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.ui.UserWorkActivity;
import com.iflytek.ui.bussness.BaseRingBiz;
import com.iflytek.ui.bussness.SetCRBizFactory;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetRingForContactsActivity;
import com.iflytek.upgrade.UpdateChecker;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RingtoneUtil;
import com.iflytek.utility.ScreenUtil;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

import java.io.File;
import java.io.IOException;

/**
 * 当前铃音信息控件，显示当前设置的铃声信息
 */
public class MineTabFragment extends BaseBLIVFragment implements View.OnClickListener, HttpRequestListener, AdListener, VolleyRequests.RequestListener {
    private static final String TAG = "MineTabFragment";

    /**
     * Sent by mLoadingRingsTask once the three system sounds are loaded; handleMessage redraws the
     * local rings and then the user state.
     */
    private static final int LOAD_INFO_FINISH = 100001;

    /**
     * handleMessage treats this like onQueryRingsOK: it reformats the names and resets the
     * play-button visibility and labels.
     */
    private static final int REFRESH__INFO_FINISH = 100003;
    /**
     * Request code for SelectRingActivity; onActivityResult matches it and, for mSetType 0, marks
     * the colour ring as changed.
     */
    private static final int REQUEST_CODE_CHANGE_CR = 1000;

    /**
     * Values kept in mWantPlayType and mCurPlayType. The colour-ring click stores a literal 0,
     * which equals PLAY_TYPE_COLORRING.
     */
    private static final int PLAY_TYPE_COLORRING = 0;
    private static final int PLAY_TYPE_ALARM = 1;
    private static final int PLAY_TYPE_SMS = 2;
    private static final int PLAY_TYPE_DEFAULT_RING = 4;

    public static final int CMD_LOGIN_GET_USERINFO1 = 0x01F8;

    /**
     * System sound entries filled by mLoadingRingsTask off the UI thread. onResume sets them to
     * null, so play clicks do nothing until the task has posted LOAD_INFO_FINISH.
     */
    private AudioInfo mCurAlarm;

    private AudioInfo mCurNoti;
    private AudioInfo mCurRingtone;
    /**
     * Caller that the last colour-ring query was made for. showCurColorRingLayout queries again
     * only when the caller differs from this value or mCRingChanged is set, and it resets this to
     * null when no caller is bound.
     */
    private String mCurCaller;
    /**
     * Both are -1 when nothing is set. onClick writes mWantPlayType before playOrStop,
     * onPlayerStarted copies it into mCurPlayType, and isTheSamePlayableItem requires the two to
     * be equal.
     */
    private int mCurPlayType = -1;
    private int mWantPlayType = -1;

    private PlayButton mPlayColorRing;
    private PlayButton mPlayAlarm;
    private PlayButton mPlaySms;
    private PlayButton mPlayRingTone;
    private AlwaysMarqueeTextView mColorRingTv;
    private AlwaysMarqueeTextView mAlarmTv;
    private AlwaysMarqueeTextView mSmsTv;
    private AlwaysMarqueeTextView mDefaultRingTv;
    private TextView mSetColorRing;
    private TextView mSetSms;
    private TextView mSetDefaultRing;
    private TextView mSetAlarm;
    private TextView mCacheSizeTv;

    private TextView mCallerTv;
    /**
     * Business handler from SetCRBizFactory. refreshUserDiyStatus reuses it while canHandle
     * accepts the current operator and rebuilds it otherwise.
     */
    private BaseRingBiz mSetCRBiz;
    private RelativeLayout mCRingLayout;
    /**
     * Ring kind chosen in onClick: 0 colour ring, 1 default ring, 2 alarm, 3 SMS. It is sent as
     * the "type" extra to SelectRingActivity and read again in onActivityResult.
     */
    private int mSetType;

    protected RequestHandle mReqHandler;
    private ViewGroup mAdView;
    private edu.mit.mobile.android.imagecache.ImageCache mImageCache;
    /**
     * Last colour ring returned successfully. A failed or null query leaves it in place, so the
     * old title stays on screen; it is cleared when no caller is bound or when the server returns
     * code "200001".
     */
    private RingResItem mDefaultRingInfo = null;

    /**
     * Set when SelectRingActivity returns OK for the colour ring, which makes
     * showCurColorRingLayout query again even for the same caller. A received ring or a null
     * result clears it.
     */
    private boolean mCRingChanged = false;
    private boolean mIsUserChanged = false;

    private boolean mIsChangingUserIcon = false;

    private AppPromoDialog mConductDlg;

    private View mOpenDiyBtn;
    private ImageView mDiyStatusIcon;
    private View mDefaultRingLayout;
    private View mContactRingLayout;
    private View mAlarmLayout;
    private View mSMSLayout;

    private View mStoreRingBtn;
    private View mLocalRingBtn;

    private View mLogOutBtn;
    private View mCheckUpdateBtn;
    private View mCleanCacheBtn;
    private View mFeedBackBtn;

    private AskDialog2 mLogoutDlg;
    /**
     * User id seen by the last refreshUserChangedInfo, used to work out mIsUserChanged.
     */
    private String mUserID;

    private View mScrollLayout;

    private HomeAdManager homeAdManager;
    private boolean isShowHomeAD;

    /**
     * Ad load state written by the ad callbacks: -1 none or closed, 2 loaded, 3 failed.
     */
    private int loadHomeADStatus = -1;


    /**
     * Runs on a CacheForEverHelper background thread and only assigns fields. All view work waits
     * for the message it posts, so the UI reads the three AudioInfo objects on the handler thread.
     */
    private Runnable mLoadingRingsTask = new Runnable() {

        @Override
        public void run() {
            RingtoneUtil ringtoneUtil = new RingtoneUtil();
            //获取当前系统的铃声
            mCurRingtone = new AudioInfo(ringtoneUtil.getCallRingtone(mActivity));
            //获取当前系统的通知
            mCurNoti = new AudioInfo(ringtoneUtil.getSmsRingtone(mActivity));
            //获取设置的闹铃名称
            mCurAlarm = new AudioInfo(ringtoneUtil.getAlarmRingtone(mActivity));

            // Sent after all three assignments, so handleMessage never sees a partly loaded set.
            mHandler.obtainMessage(LOAD_INFO_FINISH).sendToTarget();
        }

    };

    /**
     * True only when a config exists, the user is logged in, and the caller is neither null nor
     * empty (case-insensitive compare with ""). onPhoneLoginSuccess uses this instead of
     * ConfigInfo.hasCaller.
     */
    private boolean hasCaller() {
        boolean ret = false;
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.isLogin()) {
            final String caller = configInfo.getCaller();
            if (caller != null && (!caller.equalsIgnoreCase(""))) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Registered in createView and unregistered in onDestroy. The only action handled,
     * "diy_status_changed", re-runs refreshUserDiyStatus.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("diy_status_changed".equals(action)) {
                refreshUserDiyStatus();
            }
        }

    };

    /**
     * 已登录并绑定手机号时进入彩铃设置，否则走登录或绑定流程
     */
    private void onClickColorRingLayout() {
        // The config is read here without a null check, so getConfigInfo must return an object
        // when this is clicked.
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        boolean isLogin = configInfo.isLogin();
        boolean isHasCaller = configInfo.hasCaller();
        if (isLogin && isHasCaller) {

            //拥有的时候直接设置
            mSetType = 0;
            // The colour ring passes force=true, which skips the night-mode permission check in
            // onSetRingtone.
            onSetRingtone(true);
        } else {
            // Not logged in, or logged in without a caller: goes to login or binding with blitype
            // 1.
            onUnBindedCaller(1);
        }

    }

    /**
     * 进入vip引导流程
     */
    private void onClickOpenDiy() {
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        boolean isLogin = configInfo.isLogin();
        boolean isHasCaller = configInfo.hasCaller();

        if (isLogin && isHasCaller) {
            // Logged in with a caller: the upgrade page opens at once.
            gotoCheckVip();

        } else {
            // The value 27 is checked against mBLIType in onPhoneLoginSuccess and
            // bindCallerSuccess to continue the open-DIY flow after login.
            loginWithCaller(27, "请登录");
        }

    }

    //进入领取流程
    private void gotoCheckVip() {
        startActivity(new Intent(mActivity, UpgradeDiyringLvZuanActivity.class), R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 未登录时登录，已登录但未绑定手机号时绑定
     */
    private void onUnBindedCaller(int blitype) {
        // Logged in with a caller bound: nothing happens here. Logged in without a caller:
        // binding. Null or logged-out config: login.
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        if (configInfo != null && configInfo.isLogin()) {
            if (!configInfo.hasCaller()) {
                bindCallerAtSetColorring(blitype);
            }
        } else {
            loginWithCallerAtSetColorring(blitype);
        }

    }

    @Override
    protected void bindCallerSuccess() {
        // Config and caller are read without null checks; the base class calls this after binding
        // succeeds.
        String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();

        mCallerTv.setText(getString(R.string.def_cr_tip, caller));

        UserBusinessInfo cacheUserBusinessInfo = AppConfigManager.getInstance().getConfigInfo().getUserBussnessInfo();
        // DIY state is refreshed for every bind, but the colour-ring query runs only for ringtone
        // users.
        refreshUserDiyStatus();
        if (cacheUserBusinessInfo != null && cacheUserBusinessInfo.isRingtoneUser()) {
            requestCurColorRing();
        }

        // Resumes an open-DIY click that had to bind first. mBLIType is reset to -1 so the flow
        // runs once.
        if(!AppConfig.getInstance(mActivity).isNightModeEnabled()&&mBLIType==27){
            mBLIType=-1;
            getCallerSuccessByOpenDiy();
        }
    }


    @Override
    protected PlayableItem createPlayableItem(Object target, String sUrl) {

        // Category -1 means onClick already built a FilePlayableItem or LocalPlayableItem and
        // passed it in as the target. Any other category is a suit ring, and in night mode no item
        // is built for it.
        if (mCurPlayCategory == -1) {

            return (PlayableItem) target;
        } else {

            // suit rings
            if(AppConfig.getInstance(mActivity).isNightModeEnabled()){
                return null;
            }
            SuitItem.SuitRing suitRing = (SuitItem.SuitRing) target;
            return createPlayableItemBySuitRing(suitRing, sUrl);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // here.
        View view = inflater.inflate(R.layout.current_ring_layout, null);


        mAdView = (ViewGroup) view.findViewById(R.id.ad_layout);
        mOpenDiyBtn = view.findViewById(R.id.open_diyring_btn);

        mCRingLayout = (RelativeLayout) view.findViewById(R.id.cur_colorring_layout);
        mColorRingTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_coloring_name);
        mAlarmTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_alarm_name);
        mSmsTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_sms_name);
        mDefaultRingTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_default_ring_name);

        mPlayColorRing = (PlayButton) view.findViewById(R.id.play_colorring);
        mPlayAlarm = (PlayButton) view.findViewById(R.id.play_alarm);
        mPlaySms = (PlayButton) view.findViewById(R.id.play_sms);
        mPlayRingTone = (PlayButton) view.findViewById(R.id.play_default_ring);

        mPlayColorRing.setPauseBgImg(R.drawable.btn_play_stop);
        mPlaySms.setPauseBgImg(R.drawable.btn_play_stop);
        mPlayAlarm.setPauseBgImg(R.drawable.btn_play_stop);
        mPlayRingTone.setPauseBgImg(R.drawable.btn_play_stop);

        mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
        mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
        mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
        mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 26dp converted to pixels with the display density. At density 2.0, for example, every
        // play button gets 52 px.
        int bgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, metrics);

        mPlayColorRing.setContentSize(bgSize);
        mPlaySms.setContentSize(bgSize);
        mPlayAlarm.setContentSize(bgSize);
        mPlayRingTone.setContentSize(bgSize);

        mSetColorRing = (TextView) view.findViewById(R.id.set_colorring);
        mSetAlarm = (TextView) view.findViewById(R.id.set_alarm);
        mSetSms = (TextView) view.findViewById(R.id.set_sms);
        mSetDefaultRing = (TextView) view.findViewById(R.id.set_default_ring);
        mCallerTv = (TextView) view.findViewById(R.id.cur_caller);
        mOpenDiyBtn.setOnClickListener(this);
        mPlayColorRing.setOnClickListener(this);
        mPlayAlarm.setOnClickListener(this);
        mPlaySms.setOnClickListener(this);
        mPlayRingTone.setOnClickListener(this);

        mSetColorRing.setOnClickListener(this);
        mSetAlarm.setOnClickListener(this);
        mSetSms.setOnClickListener(this);
        mSetDefaultRing.setOnClickListener(this);
        mCRingLayout.setOnClickListener(this);

        mAlarmLayout = view.findViewById(R.id.alarm_layout);
        mAlarmLayout.setOnClickListener(this);
        mSMSLayout = view.findViewById(R.id.sms_layout);
        mSMSLayout.setOnClickListener(this);
        mDefaultRingLayout = view.findViewById(R.id.default_ring_layout);
        mDefaultRingLayout.setOnClickListener(this);
        mContactRingLayout = view.findViewById(R.id.contact_ring_layout);
        mContactRingLayout.setOnClickListener(this);

        mStoreRingBtn = view.findViewById(R.id.store_ring_layout);
        mLocalRingBtn = view.findViewById(R.id.local_ring_layout);
        mStoreRingBtn.setOnClickListener(this);
        mLocalRingBtn.setOnClickListener(this);


        mDiyStatusIcon = (ImageView) view.findViewById(R.id.diy_status_icon);
        mDiyStatusIcon.setVisibility(View.GONE);

        mLogOutBtn = view.findViewById(R.id.logout_btn);
        // getMinCount decides which of two views acts as the update button; both branches make it
        // visible and give it this listener.
        if (AppConfig.getInstance(mActivity).getMinCount() == 2) {
            mCheckUpdateBtn = view.findViewById(R.id.check_update);
        } else {
            mCheckUpdateBtn = view.findViewById(R.id.check_update_layout);
        }

        mCheckUpdateBtn.setVisibility(View.VISIBLE);

        mCleanCacheBtn = view.findViewById(R.id.clean_cache_layout);

        // The clean-cache row is shown only when isBannerShown returns true.
        if (!AppConfig.getInstance(mActivity).isBannerShown()) {
            mCleanCacheBtn.setVisibility(View.GONE);
        }

        mCacheSizeTv = (TextView) view.findViewById(R.id.clean_cache_size_tv);
        mFeedBackBtn = view.findViewById(R.id.feedback_layout);
        mScrollLayout = view.findViewById(R.id.scroll_layout);


        mLogOutBtn.setOnClickListener(this);
        mCheckUpdateBtn.setOnClickListener(this);
        mCleanCacheBtn.setOnClickListener(this);
        mFeedBackBtn.setOnClickListener(this);
        // With downloads disabled, the open-DIY button, the colour-ring row and the stored-rings
        // entry are hidden. refreshUserInfo shows the open button again only when downloads are
        // enabled.
        if (!AppConfig.getInstance(mActivity).isDownloadEnabled()) {
            mOpenDiyBtn.setVisibility(View.GONE);
            mCRingLayout.setVisibility(View.GONE);
            mStoreRingBtn.setVisibility(View.GONE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("diy_status_changed");

        // Must stay paired with the unregisterReceiver call in onDestroy.
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
        // On screens 540 px wide or narrower, the caller label is set to 14sp.
        if (ScreenUtil.getScreenWidth(mActivity) <= 540) {
            mCallerTv.setTextSize(14);
        }

        loadHomeAd();

        return view;
    }

    private void loadHomeAd() {
    }

    @Override
    protected String formatAudioCacheFileName(Object target) {
        // Remote file items map their URL to a path in the audio cache, and local items use their
        // own path. Suit rings get a cache name except in night mode, where the result stays null.
        String fileName = null;
        if (mCurPlayCategory == -1) {
            if (target instanceof FilePlayableItem) {
                String url = ((FilePlayableItem) target).getUrl();
                fileName = PathManager.getInstance().getAudioCacheFile(url);
            } else if (target instanceof LocalPlayableItem) {
                fileName = ((LocalPlayableItem) target).getPath();
            }
        } else if (!AppConfig.getInstance(mActivity).isNightModeEnabled()) {
            fileName = formatPlayCacheFileBySuitRing((SuitItem.SuitRing) target);
        }
        return fileName;
    }

    /**
     * 格式化名称
     */
    private String formatDiaplayName(String name, String path) {
        // Returns null when the name or the path is null. The extension is removed only when the
        // ring directory is found in the path at an index above 0. For example, name "song.mp3"
        // with the ring directory at index 8 gives "song"; a path that starts with the ring
        // directory (index 0) keeps "song.mp3".
        if (name != null && path != null) {
            if (path.indexOf(PathManager.getInstance().getRingDir()) > 0) {

                int index = name.lastIndexOf(".");

                // index > 0 keeps names such as ".mp3" whole instead of reducing them to an empty
                // string.
                if (index > 0) {
                    name = name.substring(0, index);
                }
            }
        } else {
            return null;
        }
        return name;
    }

    /**
     * 格式化本地铃音的名称，去除固定字符串
     */
    private String formatLocalRingName(String localName) {
        // A null or empty name shows "未知". Otherwise the name is cut before the first "_" plus app
        // name, so "Rain_<app name>.mp3" becomes "Rain".
        String des = TextUtil.isEmpty(localName) ? "未知" : localName;

        if (!TextUtil.isEmpty(localName)) {
            String formatName = "_" + mActivity.getString(R.string.app_name);
            if (localName.contains(formatName)) {
                des = localName.substring(0, localName.indexOf(formatName));
            }

        }
        return des;
    }


    @Override
    public void onClick(View v) {

        // The play buttons pass -id as the player index. setPlayStatusOnWindow and onPlayerError
        // negate it again to find which button is playing.
        final int id = v.getId();
        switch (id) {
            case R.id.check_update_layout:
            case R.id.check_update:
                // In option D the update page opens and the method returns before the statistics
                // event and checkUpdate.
                if (AppConfig.getInstance(mActivity).isOptionD()) {
                    analyseEvt("437");//显示更新页面
                    UpdateActivity.start(mActivity);
                    return;
                }
                StatisticsUtil.onEvent(mActivity, "minetab_click_update");
                checkUpdate();
                break;
            case R.id.open_diyring_btn:
                StatisticsUtil.onEvent(mActivity, "minetab_click_openvip");
                onClickOpenDiy();
                break;
            case R.id.cur_colorring_layout:
                onClickColorRingLayout();
                break;
            case R.id.play_colorring:
                // Tells createPlayableItem and formatAudioCacheFileName that the target is the
                // ready-built item passed to playOrStop.
                mCurPlayCategory = -1;

                // Without a colour ring URL the click does nothing: no play type is recorded and
                // playback does not start.
                if (mDefaultRingInfo != null && mDefaultRingInfo.getAudioUrl() != null) {
                    mWantPlayType = 0;

                    String url = mDefaultRingInfo.getAudioUrl();
                    // The server URL goes through FreeFlowHelper.replaceHost before the item is
                    // built.
                    url = FreeFlowHelper.replaceHost(mActivity, url);

                    playOrStop(new FilePlayableItem(url, mActivity), -id);
                    // Marquee index 0 is the colour-ring label. These indexes are not the
                    // PLAY_TYPE constants; alarm is 2 here but PLAY_TYPE_ALARM is 1.
                    setMarqueeStatus(0);
                }


                break;
            case R.id.set_colorring:
                StatisticsUtil.onEvent(mActivity, "minetab_click_setcolorring");
                mSetType = 0;
                onSetRingtone(true);
                break;
            case R.id.cur_coloring_name:
                onUnBindedCaller(1);
                break;
            case R.id.default_ring_layout:
            case R.id.set_default_ring:
                StatisticsUtil.onEvent(mActivity, "minetab_click_setphonering");
                mSetType = 1;

                // Non-colour types pass force=false, so the night-mode permission check in
                // onSetRingtone applies to them.
                onSetRingtone(false);
                break;
            case R.id.play_default_ring:
                mCurPlayCategory = -1;

                // The local sound must be loaded and have a path. Otherwise nothing plays and
                // mWantPlayType keeps its old value.
                if (mCurRingtone != null && mCurRingtone.mPath != null) {
                    mWantPlayType = PLAY_TYPE_DEFAULT_RING;
                    String url = mCurRingtone.mPath;
                    playOrStop(new LocalPlayableItem(url), -id);
                    setMarqueeStatus(1);
                }

                break;
            case R.id.alarm_layout:
            case R.id.set_alarm:
                StatisticsUtil.onEvent(mActivity, "minetab_click_setalarm");
                mSetType = 2;
                onSetRingtone(false);

                break;
            case R.id.play_alarm:
                mCurPlayCategory = -1;

                if (mCurAlarm != null && mCurAlarm.mPath != null) {
                    mWantPlayType = PLAY_TYPE_ALARM;
                    String url = mCurAlarm.mPath;
                    playOrStop(new LocalPlayableItem(url), -id);
                    setMarqueeStatus(2);
                }

                break;
            case R.id.sms_layout:
            case R.id.set_sms:
                StatisticsUtil.onEvent(mActivity, "minetab_click_setsms");
                mSetType = 3;
                onSetRingtone(false);
                break;
            case R.id.play_sms:
                mCurPlayCategory = -1;
                if (mCurNoti != null && mCurNoti.mPath != null) {
                    mWantPlayType = PLAY_TYPE_SMS;
                    String url = mCurNoti.mPath;
                    playOrStop(new LocalPlayableItem(url), -id);
                    setMarqueeStatus(3);
                }

                break;
            case R.id.contact_ring_layout:
                // The import entry is only used in option C, where a promo dialog replaces the
                // contact-ring page and the statistics event is skipped.
                AppImport appImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_VIP_CONTACT);

                if (AppConfig.getInstance(mActivity).isOptionC()) {

                    showConductDialog(appImport);
                    return;
                }

                StatisticsUtil.onEvent(mActivity, "minetab_click_setcontactsring");
                onSetContactsRing();
                break;
            case R.id.store_ring_layout:
                StatisticsUtil.onEvent(mActivity, "minetab_click_storering");
                checkEnjoyedList();

                break;
            case R.id.local_ring_layout:
                StatisticsUtil.onEvent(mActivity, "minetab_click_downloadring");
                checkDownloadList();
                break;
            case R.id.feedback_layout:
                StatisticsUtil.onEvent(mActivity, "minetab_click_feedback");
                feedback();
                break;
            case R.id.clean_cache_layout:
                cleanCache();
                break;
            case R.id.logout_btn:
                StatisticsUtil.onEvent(mActivity, "minetab_click_logout");
                logout();
                break;
        }
    }

    private void cleanCache() {

        // The image cache and the audio cache directory are cleared on a background thread. Only
        // the toast and the label update are posted back to mHandler, so views change only on the
        // handler thread.
        ActionLogger.getInstance().logAction("9", "清理缓存", "设置");
        CacheForEverHelper.runInBackground(new Runnable() {@Override
        public void run() {
			//清理图片缓存的内容
            mImageCache.clear();

            //清空音频文件缓存内容
            PathManager pathManager = PathManager.getInstance();
            File file = new File(pathManager.getAudioCacheDir());
            pathManager.deleteRecursively(file);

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

    /**
     * 计算缓存大小
     */
    private void calcCacheSizeinBg() {
        //耗时操作转入后台
        CacheForEverHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (mImageCache != null) {

                    // Total bytes = image cache disk usage + recursive size of the audio cache
                    // directory. It is computed only when mImageCache was set in onCreate.
                    final float total = mImageCache.getCacheDiskUsage() + PathManager.getInstance().getSizeRecursively(new File(PathManager.getInstance().getAudioCacheDir()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String text;
                            // Under 100 bytes shows the empty text, under 1 MiB shows KB, and
                            // anything else shows MB. For example, 512000 bytes gives 500.0 KB and
                            // 3145728 bytes gives 3.0 MB.
                            if (total < 100) {
                                text = mActivity.getString(R.string.clear_cache_empty_format);
                            } else if (total < 1024 * 1024) {
                                float totalSizeInK = total / 1024;
                                text = mActivity.getString(R.string.clear_cache_in_k_format, totalSizeInK);
                            } else {
                                float totalSizeInM = total / (1024 * 1024);
                                text = mActivity.getString(R.string.clear_cache_in_m_format, totalSizeInM);
                            }
                            mCacheSizeTv.setText(text);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Local rings are drawn first; then the user id change is computed before
            // refreshUserInfo, which may start a colour-ring query.
            case LOAD_INFO_FINISH:
                onQueryRingsOK();

                refreshUserChangedInfo();
                refreshUserInfo();
                break;
            case REFRESH__INFO_FINISH:
                if (mCurRingtone != null) {
                    String name = mCurRingtone.mName;
                    String formatName = formatDiaplayName(name, mCurRingtone.mPath);
                    mCurRingtone.mName = formatName;
                }
                if (mCurNoti != null) {
                    String name = mCurNoti.mName;
                    String formatName = formatDiaplayName(name, mCurNoti.mPath);
                    mCurNoti.mName = formatName;
                }
                if (mCurAlarm != null) {
                    String name = mCurAlarm.mName;
                    String formatName = formatDiaplayName(name, mCurAlarm.mPath);
                    mCurAlarm.mName = formatName;
                }

                // When the colour-ring play button has no ring it is GONE; the three local buttons
                // become INVISIBLE instead, so they keep their space.
                if (mDefaultRingInfo != null && mDefaultRingInfo.getAudioUrl() != null) {
                    mPlayColorRing.setVisibility(View.VISIBLE);
                } else {
                    mPlayColorRing.setVisibility(View.GONE);

                }

                if (mCurAlarm != null && mCurAlarm.mPath != null) {

                    mPlayAlarm.setVisibility(View.VISIBLE);
                } else {
                    mPlayAlarm.setVisibility(View.INVISIBLE);
                }

                if (mCurNoti != null && mCurNoti.mPath != null) {

                    mPlaySms.setVisibility(View.VISIBLE);
                } else {
                    mPlaySms.setVisibility(View.INVISIBLE);

                }

                if (mCurRingtone != null && mCurRingtone.mPath != null) {

                    mPlayRingTone.setVisibility(View.VISIBLE);
                } else {
                    mPlayRingTone.setVisibility(View.INVISIBLE);

                }


                if (mCurAlarm != null) {
                    mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
                }
                if (mCurNoti != null) {
                    mSmsTv.setText(formatLocalRingName(mCurNoti.mName));
                }
                if (mCurRingtone != null) {
                    mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
                }
                break;

        }

    }

    /**
     * @param type 正在播放的按钮 id，其他值表示停止
     */
    private void setPlayStatusOnWindow(int type) {
        // Exactly one button gets the stop icon plus the current progress from PlayerHelper, and
        // the other three get the start icon. The case labels are positive view ids, so callers
        // pass -mCurPlayIndex.
        switch (type) {
            case R.id.play_colorring:
                mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_stop);
                int progress = PlayerHelper.getInstance(null).getPlayProgress();
                mPlayColorRing.showProgress(progress);

                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
                break;

            case R.id.play_default_ring:
                mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);

                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_stop);
                progress = PlayerHelper.getInstance(null).getPlayProgress();
                mPlayRingTone.showProgress(progress);
                break;
            case R.id.play_alarm:
                mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);

                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_stop);
                progress = PlayerHelper.getInstance(null).getPlayProgress();
                mPlayAlarm.showProgress(progress);

                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
                break;
            case R.id.play_sms:
                mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);

                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_stop);
                progress = PlayerHelper.getInstance(null).getPlayProgress();
                mPlaySms.showProgress(progress);

                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
                break;
            // -1 and any unmatched value reset all four buttons to the start icon.
            case -1:
            default:
                mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);

                break;
        }

    }

    /**
     * 批量铃音查询结果
     */
    private void onQueryRingsOK() {
        // A sound whose path is null has its name set to null here. formatLocalRingName then shows
        // "未知" for it.
        if (mCurRingtone != null) {
            String name = mCurRingtone.mName;
            String formatName = formatDiaplayName(name, mCurRingtone.mPath);
            mCurRingtone.mName = formatName;
        }
        if (mCurNoti != null) {
            String name = mCurNoti.mName;
            String formatName = formatDiaplayName(name, mCurNoti.mPath);
            mCurNoti.mName = formatName;
        }
        if (mCurAlarm != null) {
            String name = mCurAlarm.mName;
            String formatName = formatDiaplayName(name, mCurAlarm.mPath);
            mCurAlarm.mName = formatName;
        }


        // This runs after every local reload, so the colour-ring play button follows whatever
        // mDefaultRingInfo holds at that time.
        if (mDefaultRingInfo != null && mDefaultRingInfo.getAudioUrl() != null) {
            mPlayColorRing.setVisibility(View.VISIBLE);
        } else {
            mPlayColorRing.setVisibility(View.GONE);

        }

        if (mCurAlarm != null && mCurAlarm.mPath != null) {

            mPlayAlarm.setVisibility(View.VISIBLE);
        } else {
            mPlayAlarm.setVisibility(View.INVISIBLE);

        }
        if (mCurNoti != null && mCurNoti.mPath != null) {

            mPlaySms.setVisibility(View.VISIBLE);
        } else {
            mPlaySms.setVisibility(View.INVISIBLE);

        }
        if (mCurRingtone != null && mCurRingtone.mPath != null) {

            mPlayRingTone.setVisibility(View.VISIBLE);
        } else {
            mPlayRingTone.setVisibility(View.INVISIBLE);

        }
        if (mCurAlarm != null) {
            mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
        }
        if (mCurNoti != null) {
            mSmsTv.setText(formatLocalRingName(mCurNoti.mName));
        }
        if (mCurRingtone != null) {
            mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
        }
    }

    /**
     * @param force 是否跳过夜间模式
     */
    private void onSetRingtone(boolean force) {
        // Only non-forced types are checked. In night mode, when a_2.b returns false, a toast is
        // shown, a_2.c is called and the selection page does not open.
        if (!force && AppConfig.getInstance(mActivity).isNightModeEnabled()&&!com.gionee.c.a_2.b(mActivity)) {
            toast("允许修改系统设置,铃声才能设置成功哦!");
            com.gionee.c.a_2.c(mActivity);
            return;
        }
        // Preview playback is stopped before the selection page opens.
        stopPlayer();

        Intent intent = new Intent(mActivity, SelectRingActivity.class);
        intent.putExtra("type", mSetType);

        // The result returns to onActivityResult with REQUEST_CODE_CHANGE_CR.
        startActivityForResult(intent, REQUEST_CODE_CHANGE_CR, R.anim.push_left_in, R.anim.push_right_out);
    }

    private void onSetContactsRing() {
        // 设置联系人铃音
        stopPlayer();

        Intent intent = new Intent(mActivity, SetRingForContactsActivity.class);
        // mCurRingtone can be null if this is clicked after onResume but before mLoadingRingsTask
        // has posted.
        intent.putExtra("key_default_ring", mCurRingtone);

        // AnimationActivity hosts get the slide transition; other activities start without one.
        if (mActivity instanceof AnimationActivity) {
            ((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            mActivity.startActivity(intent);
        }
    }

    private void checkUpdate() {
        // The checker gets the APK name, the server's update version, the number 3 and the tab
        // label "我的". It is then disabled, asked to check, and given a handler.
        UpdateChecker update = new UpdateChecker(mActivity, getString(R.string.apk_name), AppConfigManager.getInstance().getConfigInfo().getUpdateVersion(), 3, "我的");
        update.setEnabled(false);
        update.checkVersion();
        update.setHandler(new UpdateChecker.UpdateHandler() {

            @Override
            public void onCancelUpdate() {
                // Cancelling a forced update sets tabLaunchedFlag and finishes the host activity.
                // Cancelling a normal update does nothing.
                if (update.isForceUpdate()) {
                    HomeTabFragmentActivity.tabLaunchedFlag = true;
                    mActivity.finish();
                }
            }

            @Override
            public void onInstallApk() {
            }

            @Override
            public void onDownloadFailEvent() {

            }

            @Override
            public void onClickUnRemind() {

                super.onClickUnRemind();
            }
        });
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
    }

    private void logout() {
        ActionLogger.getInstance().logAction("9", "点击退出登录", "设置");

        // The dialog is created once and reused. A new listener is set on every logout click,
        // replacing the previous one.
        if (mLogoutDlg == null) {
            mLogoutDlg = new AskDialog2(mActivity, "你确定要退出登录吗？", null, "退出", null, false);
        }
        mLogoutDlg.setActionListener(new AskDialog2.DialogActionListener() {

            @Override
            public void onClickOk() {
                ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

                if (configInfo != null) {
                    // Account and business info are cleared and saved; a failed save is only
                    // printed and the logout still goes on.
                    configInfo.setAccountInfo(null);
                    configInfo.setUserBussnessInfo(null);
                    try {
                        ConfigInfo.save(mActivity, configInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                KuRingManagerService.onLogout(mActivity);
                // Runs after the config is cleared, so the logged-out branch hides the logout
                // button and the colour-ring text asks for login.
                refreshUserInfo();

                stopPlayer();

                EventReporter.report(Integer.valueOf(221));

            }

            @Override
            public void onClickCancel() {

            }
        });
        if (!mLogoutDlg.isShowing()) {
            mLogoutDlg.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.log("zhangsan","act result");

        // Only RESULT_OK for the colour-ring type sets mCRingChanged; the next
        // showCurColorRingLayout then queries again for the same caller.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_CHANGE_CR:
                    if (mSetType == 0) {
                        mCRingChanged = true;
                    }

                    break;
            }
        }

    }

    @Override
    public void onHttpRequestError(final int errorCode, final int requestTypeId, final String requestTypeName) {
        // Request errors are handled on the UI thread. For request id 108 an error counts as a
        // null result, which clears mCRingChanged.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestTypeId == 108) {
                    onQueryDefaultColorRingResult(null);
                }
            }
        });

    }

    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The wait dialog and the timer are ended for any completed request; only id 108
                // updates the colour-ring views.
                dismissWaitDialog();
                stopTimer(requestTypeId);
                switch (requestTypeId) {
                    case 108:
                        onQueryDefaultColorRingResult(result);
                        break;
                }

            }
        });

    }

    /**
     * 查询默认彩铃结果
     */
    private void onQueryDefaultColorRingResult(BaseResult result) {
        // The row is made visible for every outcome, including failure.
        mCRingLayout.setVisibility(View.VISIBLE);
        if (result == null || !result.requestSuccess()
                ) {
            // A cached ring from an earlier success stays on screen; "获取失败" appears only when
            // nothing was ever loaded.
            if (mDefaultRingInfo == null) {

                mColorRingTv.setText("获取失败");
                mPlayColorRing.setVisibility(View.GONE);
            }

            // A null result (network error or cached response) clears the change flag. A server
            // failure shows its description and keeps the flag, so the next refresh queries again.
            if (result == null) {
                mCRingChanged = false;
            } else {

                if (!result.requestSuccess()) {

                    toast(result.getReturnDesc());
                }

            }

            return;
        }
        DefColorRingResult curDefColorResult = (DefColorRingResult) result;
        if (curDefColorResult.mDefColorRingItem != null) {

            mDefaultRingInfo = curDefColorResult.mDefColorRingItem;
            // The play button is made visible only when the URL is non-empty; its visibility is
            // not changed here otherwise.
            if (TextUtil.isNotEmpty(mDefaultRingInfo.getAudioUrl())) {
                mPlayColorRing.setVisibility(View.VISIBLE);
            }
            mCRingChanged = false;

            mColorRingTv.setText(mDefaultRingInfo.getTitle());

        } else {
            // Without a ring item, return code "200001" clears the stored ring and shows the
            // not-set text. Other codes show "获取失败" only when no ring is stored.
            if ("200001".equals(result.getReturnCode())) {
                mDefaultRingInfo = null;
                mPlayColorRing.setVisibility(View.GONE);
                mColorRingTv.setText("你还没有设置过彩铃");

            } else if (mDefaultRingInfo == null) {
                mColorRingTv.setText("获取失败");
                mPlayColorRing.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notifySetColorRingAdapter() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. calcCacheSizeinBg and cleanCache rely on this field.
        mImageCache = MyApplication.getInstance().getImageCache();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The cache size is recomputed, and the local sounds reloaded, on every resume. The fields
        // are nulled first so old entries cannot be played while the task runs.
        calcCacheSizeinBg();
        mCurRingtone = null;
        mCurNoti = null;
        mCurAlarm = null;
        CacheForEverHelper.runInBackground(mLoadingRingsTask);
        super.onResume();
        ActivityTracker.onActivityResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPause(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in createView.
        mActivity.unregisterReceiver(mBroadcastReceiver);
        closeHomeAD();
    }

    @Override
    protected void onHandleInitLogic() {
        // Same order as the LOAD_INFO_FINISH handler: the user change check runs before the UI
        // refresh.
        refreshUserChangedInfo();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // 显示彩铃信息，包括权限，待机铃音等
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        // A null config counts as logged out.
        if (configInfo == null || configInfo.isNotLogin()) {
            if (AppConfig.getInstance(mActivity).isDownloadEnabled()) {
                mOpenDiyBtn.setVisibility(View.VISIBLE);
            }
            mDiyStatusIcon.setVisibility(View.GONE);
            mLogOutBtn.setVisibility(View.GONE);
        } else if (configInfo.isLogin()) {

            // Logged in: the DIY button and tag are decided by refreshUserDiyStatus, and the
            // logout button is shown.
            refreshUserDiyStatus();
            mLogOutBtn.setVisibility(View.VISIBLE);
        }

        // Runs in both branches and updates the caller label and the colour-ring row.
        showCurColorRingLayout();
    }


    private void showCurColorRingLayout() {
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // Unlike refreshUserInfo, the config is used here without a null check.
        boolean isLogin = configInfo.isLogin();
        boolean hasCaller = configInfo.hasCaller();

        String caller = configInfo.getCaller();

        if (isLogin && hasCaller) {
            mCallerTv.setText(getString(R.string.def_cr_tip, caller));

            UserBusinessInfo userBusinessInfo = configInfo.getUserBussnessInfo();
            if (userBusinessInfo != null && userBusinessInfo.isRingtoneUser()) {
                // For example, with caller 13800000000 already in mCurCaller and no change flag,
                // no request is sent and the current text stays.
                if (mCRingChanged || !caller.equals(mCurCaller)) {
                    mCurCaller = caller;
                    mCRingLayout.setVisibility(View.VISIBLE);
                    // 拥有权限，重新查询
                    requestCurColorRing();
                }

            } else {
                mCRingLayout.setVisibility(View.VISIBLE);

                // Logged in with a caller but not a ringtone user: a not-opened message shows the
                // operator's colour-ring name, and no query is sent.
                mColorRingTv.setText(mActivity.getString(R.string.not_open_base_ring, AppConfigManager.getInstance().getConfigInfo().getColoringStr(mActivity)));
            }
        } else {
            mCurCaller = null;
            mDefaultRingInfo = null;
            // The prefix is 6 characters. The underline and red colour cover characters 6 to 8 for
            // "登录", or 6 to 11 for "绑定手机号".
            CharSequence ctv = "查看彩铃需要" + (!isLogin ? "登录" : "绑定手机号");
            SpannableString tv = new SpannableString(ctv);
            UnderlineSpan span = new UnderlineSpan();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.client_normal_red));
            tv.setSpan(span, "查看彩铃需要".length(), ctv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setSpan(colorSpan, "查看彩铃需要".length(), ctv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mColorRingTv.setText(tv);
            mCallerTv.setText(R.string.ring);
            mPlayColorRing.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the caller is empty. Otherwise it sends the request with this fragment as
     * the listener and shows the loading text until onQueryDefaultColorRingResult replaces it.
     */
    private void requestCurColorRing() {

        String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();

        if (!TextUtil.isEmpty(caller)) {

            QueryCurColorRingRequest request = new QueryCurColorRingRequest(caller);
            VolleyRequests.createRequest(request, this).execute();
            mCRingLayout.setVisibility(View.VISIBLE);

            mColorRingTv.setText("正在获取中...");

        }

    }

    private void analyseEvt(String evt) {
        // Logs the given event code under the VIP contact ringtone page label; the other fields
        // are null or 0.
        ActionLogger.getInstance().logEvent("我的|VIP联系人铃声", null, "我的|VIP联系人铃声", null, null, null, evt, 0, null);
    }

    private void checkDownloadList() {

        Intent intent = new Intent(mActivity, UserWorkActivity.class);
        // Type 2 opens the download list in UserWorkActivity.
        intent.putExtra("type", 2);

        if (mActivity instanceof AnimationActivity) {
            ((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            mActivity.startActivity(intent);
        }
    }


    private void checkEnjoyedList() {

        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (configInfo == null || configInfo.isNotLogin()) {
            // The value 21 is checked in onPhoneLoginSuccess, which calls this method again after
            // login.
            loginWithCaller(21, "请登录");
        } else {
            Intent intent = new Intent(mActivity, UserWorkActivity.class);
            // Logged in: opens UserWorkActivity as the user's own stored list (type 3, isme,
            // isstorepage).
            intent.putExtra("isme", true);
            intent.putExtra("type", 3);
            intent.putExtra("isstorepage", true);
            if (mActivity instanceof AnimationActivity) {
                ((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
            } else {
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * 反馈页面
     */
    private void feedback() {
        Intent intent = new Intent(mActivity, FeedbackActivity.class);
        if (mActivity instanceof AnimationActivity) {
            ((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            mActivity.startActivity(intent);
        }
    }

    /**
     * 检查用户是否更新
     */
    private void refreshUserChangedInfo() {
        // Logged in: the flag is true when the id differs from the stored one (stored null and id
        // "u1" gives true), and the id is stored. Logged out: the flag is true when the stored id
        // is empty, and the stored id is cleared.
        mIsUserChanged = false;
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        if (configInfo != null && !configInfo.isNotLogin()) {

            String userId = configInfo.getUserId();
            mIsUserChanged = userId.equals(mUserID) ? false : true;
            mUserID = userId;
        } else {
            mIsUserChanged = TextUtil.isEmpty(mUserID) ? true : false;
            mUserID = null;
        }

    }

    @Override
    protected void onPlayerError(String msg) {
        // The index is saved and reset before anything else, so later callbacks see no button
        // playing.
        int playIndex = mCurPlayIndex;
        mCurPlayIndex = -1;
        setPlayStatusOnWindow(-1);
        // A colour ring that fails goes to the base-class error path; a local ring shows the
        // format toast.
        if (R.id.play_colorring == -playIndex) {

            super.onPlayerError(msg);
        } else {
            toast("歌曲无法播放，格式不支持或者文件不存在");
            setPlayStatusOnWindow(-1);
        }
    }

    @Override
    protected void onPlayerStarted(int type) {
        super.onPlayerStarted(type);
        // Player type 2 loads the "007" ad when an ad helper exists for it and notifies
        // ConfigHelper.
        if (2 == type) {
            if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
                AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
            }

            ConfigHelper.notifyPlayStarted();
        }

        // Copies the type recorded at click time. The four known types map the negative index back
        // to a button id; -1 changes no icon.
        mCurPlayType = mWantPlayType;
        switch (mCurPlayType) {
            case PLAY_TYPE_COLORRING:
            case PLAY_TYPE_ALARM:
            case PLAY_TYPE_SMS:
            case PLAY_TYPE_DEFAULT_RING:

                setPlayStatusOnWindow(-mCurPlayIndex);
                break;
        }
    }

    @Override
    protected void onPlayerStopped() {
        // Every button and label goes back to idle on stop.
        super.onPlayerStopped();
        mCurPlayIndex = -1;
        setPlayStatusOnWindow(-1);
        setMarqueeStatus(-1);
    }

    @Override
    protected boolean isTheSamePlayableItem(PlayableItem curItem, PlayableItem newItem, int curIdx, int newIdx) {
        // All four must match; the items are compared by reference.
        return mCurPlayType == mWantPlayType && curItem == newItem && mCurPlayIndex == newIdx && mCurPlayCategory == curIdx;
    }

    private void setMarqueeStatus(int type) {
        // 0 colour ring, 1 default ring, 2 alarm, 3 SMS, -1 none. The chosen label gets focus and
        // marquee, the others get focus off and end ellipsis. Other values change nothing.
        switch (type) {
            case 0:
                mColorRingTv.setFocus(true);
                mColorRingTv.setEllipsize(TruncateAt.MARQUEE);
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TruncateAt.END);

                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TruncateAt.END);

                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TruncateAt.END);
                break;
            case 1:
                mColorRingTv.setFocus(false);
                mColorRingTv.setEllipsize(TruncateAt.END);
                mDefaultRingTv.setFocus(true);
                mDefaultRingTv.setEllipsize(TruncateAt.MARQUEE);

                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TruncateAt.END);

                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TruncateAt.END);
                break;
            case 2:
                mColorRingTv.setFocus(false);
                mColorRingTv.setEllipsize(TruncateAt.END);
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TruncateAt.END);

                mAlarmTv.setFocus(true);
                mAlarmTv.setEllipsize(TruncateAt.MARQUEE);

                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TruncateAt.END);
                break;
            case 3:
                mColorRingTv.setFocus(false);
                mColorRingTv.setEllipsize(TruncateAt.END);
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TruncateAt.END);

                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TruncateAt.END);

                mSmsTv.setFocus(true);
                mSmsTv.setEllipsize(TruncateAt.MARQUEE);
                break;
            case -1:
                mColorRingTv.setFocus(false);
                mColorRingTv.setEllipsize(TruncateAt.END);
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TruncateAt.END);


                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TruncateAt.END);

                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TruncateAt.END);
                break;
            default:
                break;
        }

    }

    private void refreshUserDiyStatus() {

        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        // isRingtoneSetable false hides both the open button and the tag. The config is read
        // without a null check.
        int operator = configInfo.getOperator();
        boolean isNull = configInfo.isRingtoneSetable();

        if (!isNull) {
            mOpenDiyBtn.setVisibility(View.GONE);
            mDiyStatusIcon.setVisibility(View.GONE);
        } else {
            // The DIY check runs when DIY can be opened or the operator is 1; otherwise both views
            // are hidden.
            if (configInfo.isCanOpenDiyRing() || operator == 1) {

                try {
                    if (mSetCRBiz == null || !mSetCRBiz.canHandle(configInfo.getOperator())) {
                        // mActivity must be an AnimationActivity here, since it is cast for the
                        // factory.
                        mSetCRBiz = SetCRBizFactory.create(configInfo.getOperator(), (AnimationActivity) mActivity, null, null);
                    }

                    // Status 0 hides both views, 1 shows the grey tag plus the open button, 2
                    // shows the full tag only. Any other value leaves the views as they were.
                    int diyStatus = mSetCRBiz.checkConfig(configInfo);

                    switch (diyStatus) {

                        case 0:
                            mOpenDiyBtn.setVisibility(View.GONE);
                            mDiyStatusIcon.setVisibility(View.GONE);
                            break;
                        case 1:
                            mDiyStatusIcon.setVisibility(View.VISIBLE);
                            //未开通状态为不高亮
                            mDiyStatusIcon.setImageResource(R.drawable.tag_vip_grey);
                            mOpenDiyBtn.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            mDiyStatusIcon.setVisibility(View.VISIBLE);
                            mDiyStatusIcon.setImageResource(R.drawable.tag_vip);
                            mOpenDiyBtn.setVisibility(View.GONE);
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    mOpenDiyBtn.setVisibility(View.GONE);
                    mDiyStatusIcon.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            } else {
                mOpenDiyBtn.setVisibility(View.GONE);
                mDiyStatusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 登录成功后的处理
     */
    @Override
    protected void onPhoneLoginSuccess() {
        // A login started from the stored-rings entry goes straight back to checkEnjoyedList, and
        // mBLIType is reset so it runs once.
        if (mBLIType == 21) {
            mBLIType = -1;

            checkEnjoyedList();
        } else {
            // Uses this class's hasCaller, which also rejects an empty caller string.
            boolean isHasCaller = hasCaller();

            if (isHasCaller) {
                refreshUserChangedInfo();
                refreshUserInfo();
                String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();

                mCallerTv.setText(getString(R.string.def_cr_tip, caller));

                UserBusinessInfo userBusinessInfo = AppConfigManager.getInstance().getConfigInfo().getUserBussnessInfo();
                if (userBusinessInfo != null && userBusinessInfo.isRingtoneUser()) {
                    requestCurColorRing();
                }
            } else {
                // Without a caller the label falls back to the plain ring text.
                mCallerTv.setText(R.string.ring);

            }
            // Same open-DIY continuation as in bindCallerSuccess, for logins started with blitype
            // 27.
            if(!AppConfig.getInstance(mActivity).isNightModeEnabled()&&mBLIType==27){
                mBLIType=-1;
                getCallerSuccessByOpenDiy();
            }
        }
    }

    private void getCallerSuccessByOpenDiy() {
        // The open button is hidden in both branches; only a config that allows DIY goes on to the
        // status query.
        boolean supportDiy = AppConfigManager.getInstance().getConfigInfo().isCanOpenDiyRing();

        if (!supportDiy) {

            mOpenDiyBtn.setVisibility(View.GONE);
        } else {
            mOpenDiyBtn.setVisibility(View.GONE);
            queryDiyStatus();
        }
    }

    @Override
    protected void onTickTimeout(int blitype) {
        // The toast carries the blitype in its tag text, and the same number is reported.
        toast(R.string.network_timeout, "CurrentRingtoneInfoEntity::1,id=" + blitype);
        EventReporter.report(Integer.valueOf(blitype));
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int requestId) {
        super.onTimeout(dialog, requestId);
        // Reports the timed-out request id after the base handling.
        EventReporter.report(Integer.valueOf(requestId));
    }

    @Override
    public void onADLoadSuccess(View view) {

        // A loaded ad shows the container and sets status 2; a close hides it and sets -1.
        mAdView.setVisibility(View.VISIBLE);
        isShowHomeAD = true;

        loadHomeADStatus = 2;
    }

    @Override
    public void onADLoadFailed(int code, String msg) {
        loadHomeADStatus = 3;
    }

    @Override
    public void onADClose() {
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }

    private void closeHomeAD() {

        // The manager is closed only if one exists; the container is always hidden and the state
        // reset.
        if (homeAdManager != null) {
            homeAdManager.closeAd("004", "004");
        }
        mAdView.setVisibility(View.GONE);
        isShowHomeAD = false;
        loadHomeADStatus = -1;
    }

    private void queryDiyStatus() {

        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // Queries with the bound caller and "3". The wait dialog is keyed by the request's type id
        // and dismissed in onVolleyResponse under id 234.
        QueryDiyStatusRequest queryDiyStatusRequest = new QueryDiyStatusRequest(configInfo.getCaller(), "3");

        VolleyRequests.createRequest(queryDiyStatusRequest, this).execute();
        showWaitDialog(true, 0, queryDiyStatusRequest.getRequestTypeId());
    }

    @Override
    public void onVolleyResponse(BaseResult response, int id, boolean isCache) {
        // Responses that arrive after mActivity is gone are dropped.
        if (mActivity != null) {
            switch (id) {

                case 234:
                    dismissWaitDialog();
                    // Cached responses are treated like failures, so only a fresh result updates
                    // DIY state or the colour ring.
                    if (isCache || response == null) {

                        onQueryDiyStatusComplete(null);
                    } else {
                        onQueryDiyStatusComplete(response);
                    }
                    break;

                case 221:
                    if (isCache || response == null) {
                        // A cached or null colour-ring response clears mCRingChanged through the
                        // null path.
                        onQueryDefaultColorRingResult(null);
                    } else {
                        onQueryDefaultColorRingResult(response);
                    }
                    break;
            }
        }
    }


    private void onQueryDiyStatusComplete(BaseResult response) {

        // Success: the status is stored in the application, copied into the account info (which
        // must exist here) and saved for the user id. A DIY user then only hides the button, and
        // anyone else goes to the upgrade page.
        if (response != null) {
            if (response.requestSuccess()) {

                QueryUserRingStatusResultV5 ringStatusResult = (QueryUserRingStatusResultV5) response;
                MyApplication.getInstance().setRingStatus(ringStatusResult);

                ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
                if (configInfo != null) {
                    AccountInfo accountInfo = configInfo.getAccountInfo();
                    String diyRingStatus = ringStatusResult.mDiyRingStatus;
                    accountInfo.setUserDIYRingStatus2(diyRingStatus, true, mActivity);
                    accountInfo.setUserRingStatus2(ringStatusResult.mCRingStatus, true);
                    accountInfo.setChargeType(ringStatusResult.mChargeType);

                    AudioInfoCache.saveRingStatus(ringStatusResult.mCRingStatus,configInfo.getUserId());
                    AudioInfoCache.saveDiyRingStatus(ringStatusResult.mDiyRingStatus,configInfo.getUserId());


                }
                if (configInfo.isDiyRingUser2()) {

                    mOpenDiyBtn.setVisibility(View.GONE);
                } else {
                    gotoCheckVip();
                }
                // Redraws the tag from the updated account info after either branch.
                refreshUserDiyStatus();
            } else {

                // Failure and null (network error) both only hide the open button.
                mOpenDiyBtn.setVisibility(View.GONE);
            }
        } else {
            //网络错误
            mOpenDiyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * vip联系人铃音导流位，进入导流页
     */
    private void showConductDialog(AppImport appImport) {

        // A new dialog is built on every call; the old reference is dropped without being
        // dismissed here.
        if (mConductDlg != null) {
            mConductDlg = null;
        }

        int popupStyleCode = appImport.getPopWindowStyle();

        // Style code 3 uses the full-screen theme constructor; any other code is passed to the
        // dialog as its style.
        if (popupStyleCode != 3) {
            mConductDlg = new AppPromoDialog(mActivity,appImport,popupStyleCode);
        } else {
            mConductDlg = new AppPromoDialog(mActivity,R.style.Dialog_Fullscreen,appImport);
        }
        // Not cancelable, so the back key does not close it. It is tagged with the page name and
        // logs event 436 when shown.
        mConductDlg.setCancelable(false);
        mConductDlg.setPageName("我的|VIP联系人铃声");
        mConductDlg.show();


        analyseEvt("436");//vip导流页

    }

    public void setShowSeekNew(boolean show) {
    }

}
