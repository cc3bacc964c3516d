/*
 * Backs a screen that plays ring items through the shared PlayerService, downloads rings to set as
 * alarm or SMS tones, and sets rings through a BaseRingBiz that requires login and a bound caller
 * number. Actions that need the user first record their arguments in fields and a CMD_ code in
 * mBLIType. When a login, binding, registration or open-service callback succeeds, onLoginResult,
 * bindCallerSuccess, onPhoneLoginSuccess or the open callbacks read those fields back and run the
 * action again. HttpRequestSender replies come through HttpReqListener and Volley replies through
 * mVolleyRequestListener, routed by id, while cancelling or timing out the wait dialog cancels the
 * same request. Subclasses supply cache file names, playable items and item identity, and this
 * class keeps the player bookkeeping.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.cache.AudioCache;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.CallerInputDialog;
import com.iflytek.control.dialog.FreeActivityDialog;
import com.iflytek.control.dialog.GetFreeActivityDialog;
import com.iflytek.control.dialog.OpenDiyRingDialog2;
import com.iflytek.control.dialog.OpenDiyRingDialog;
import com.iflytek.control.dialog.OpenRingDialog;
import com.iflytek.control.dialog.PhoneLoginDialog;
import com.iflytek.control.dialog.RingOperationPopup;
import com.iflytek.control.dialog.SettingSuccessDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.addcomment.AddCommentRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryDiyStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.s_task_sync.S_task_syncResult;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.savework.SaveWorkTask;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.http.protocol.setlocalringbyid.SetLocalRingRequest;
import com.iflytek.http.protocol.setorcancelenjoyuser.SetOrCancelEnjoyUserRequest;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayableItemBase;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.stat.StatData;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.RingDetailActivity;
import com.iflytek.ui.bussness.BaseRingBiz;
import com.iflytek.ui.bussness.RegisterBusiness;
import com.iflytek.ui.bussness.RingSetter;
import com.iflytek.ui.bussness.SetCRBizFactory;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.MusicDownloader;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.RingTitleHelper;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.DateUtil;
import com.iflytek.utility.Md5Util;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.NetworkHelper;
import com.iflytek.utility.PhoneInfoMgr;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;

import java.io.File;
import java.util.List;

/**
 * The entity implements the dialog, RingSetter, BaseRingBiz and MusicDownloader listener
 * interfaces itself, so it passes `this` as the callback wherever those collaborators are built:
 * SetCRBizFactory.create, requestDynamic/orderRing, RegisterBusiness.showRegister and
 * MusicDownloader.setDownloadCallback.
 */
public abstract class BaseBLIViewEntity extends BaseViewEntity implements OpenDiyRingDialog2.OnOpenDiyRingListener,
		OpenRingDialog.OpenRingListener, RingSetter.RingSetListener, BaseRingBiz.OnColorringListener,
		MusicDownloader.DownloadCallback {

  /**
   * Registered in registerReceiver for the notification's post_play action only. It calls
   * onClickNotificationPlay, an empty hook here, and only when the notification's current item is
   * the one this entity stored in mCurNotificationRingItem. An entity whose item is not the
   * notification's current item ignores the click.
   */
  private class PlayNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // isTheCurNotifiRingItem returns false when the notification manager has no current item, so
      // a click with nothing shown never reaches the hook.
      if ("RPNReceiver.post_play".equals(intent.getAction())
          && isTheCurNotifiRingItem()) {
        onClickNotificationPlay();
      }
    }

  }

  /**
   * 监听播放器事件
   */
  public class PlayerEventReceiver extends BroadcastReceiver {
    /**
     * onReceive is final. Subclasses change player event handling by overriding
     * onReceivePlayerEvent, which receives every action added to the filter in registerReceiver.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
      onReceivePlayerEvent(context, intent);
    }
  }

  /**
   * One shared instance handles replies for addComment, requestLikeOrUnLike, requestShare,
   * requestWxShare and setOrCancelEnjoyUser. Each of those stores its RequestHandle in
   * mReqHandler, which is what cancelReq cancels when the wait dialog is cancelled or times out.
   */
  private class HttpReqListener implements HttpRequestListener {
    @Override
    public void onHttpRequestCompleted(final BaseResult param,
        final int commandId) {
      // A null result is treated as a failed request with error number -1, so the caller gets the
      // same dismiss-and-retry toast as a network failure.
      if (param == null) {
        onHttpRequestError(-1, commandId, null);
        return;
      }
      // The routing runs in a Runnable posted to mUIHandler rather than in the sender's callback,
      // so dialog dismissal and the overridable hooks run where mUIHandler delivers its events.
      mUIHandler.postEvent(new Runnable() {
        @Override
        public void run() {
          if (param.requestSuccess()) {
            // Command 120 goes to onRingResListResult, which is empty here, without touching the
            // wait dialog. The ids 133–136 and 145 first close the wait dialog and then call their
            // hook with the result cast to the type that hook expects.
            switch (commandId) {
            case 120:
              onRingResListResult((QueryRingResListResult) param);
              break;
            case 133:
              dismissWaitDialog();
              onLikeOrUnLikeOK((ShareResult) param);
              break;
            case 134:
              dismissWaitDialog();
              onAddCommentOK();
              break;
            case 135:
              dismissWaitDialog();
              onShareOK((ShareResult) param);
              break;
            case 136:
              dismissWaitDialog();
              onDynShareUrlGet((ShareResult) param);
              break;
            case 145:
              dismissWaitDialog();
              onEnjoyOrUnEnjoyPerson(param);
              break;
            default:
              break;
            }
          } else {
            // A reply that arrives but reports failure only closes the wait dialog for the listed
            // ids. No toast is shown, unlike the error path below.
            switch (commandId) {
            case 133:
            case 134:
            case 135:
            case 136:
            case 145:
              dismissWaitDialog();
              break;
            default:
              break;
            }
          }
        }
      });

    }

    /**
     * Every command id gets the network retry toast here. The switch only decides whether the wait
     * dialog is dismissed first.
     */
    @Override
    public void onHttpRequestError(int errorNO, final int commandId,
        String errorStr) {
      mUIHandler.postEvent(new Runnable() {
        @Override
        public void run() {
          switch (commandId) {
          case 120:
          case 133:
          case 134:
          case 135:
          case 145:
            dismissWaitDialog();
            break;
          default:
            break;
          }
          toast(R.string.network_exception_retry_later,"BaseBLIViewEntity::1");
        }
      });

    }
  }

  public interface NotifyMenuActivityActionListener {
    void onMenuTitleChange(boolean isSelect);
  }

  // 获取联系人或添加人窗口
  private final static int GET_CONTACTS_DIALOGID = 123;
  /**
   * The values onReceivePlayerEvent passes to onPlayerStarted: ON_PLAY_START when the player state
   * becomes PLAYING, ON_PLAY_PREPARE on the prepare broadcast.
   */
  public static final int ON_PLAY_START = 1;
  public static final int ON_PLAY_PREPARE = 2;
  // 需要登录进行的操作
  public static final int CMD_SET_COLORRING = 1;
  /**
   * The CMD_ values are written to mBLIType before a login, binding or registration dialog opens.
   * The success paths read them back to choose which stored action to repeat. needCheckPerm treats
   * only the range from CMD_SET_COLORRING to CMD_SET_LOCAL_RING (1 to 2) as needing a permission
   * check after login.
   */
  public static final int CMD_SET_LOCAL_RING = 2;
  public static final int CMD_SET_OR_CANCEL_LIKE = 3;
  public static final int CMD_ADD_COMMENT = 4;
  public static final int CMD_SHARE = 5;
  public static final int CMD_BIND_CALLER = 6;
  public static final int CMD_ADD_LABEL_COMMENT = 7;
  public static final int CMD_SHOW_SET_RINTONE_DIALOG = 8;
  public static final int CMD_ADD_USER_LABEL = 11;
  public static final int CMD_ENJOY_USER = 12;
  public static final int CMD_SHARE2 = 13;
  public static final int CMD_ENJOY_OR_CANCEL_RING2 = 14;
  public static final int CMD_LOGIN_GET_USERINFO1 = 15;
  public static final int CMD_ENJOY_THEME = 16;
  public static final int CMD_ADD_EVENT_COMMENT = 17;
  public static final int CMD_SHARE_THEME = 18;
  public static final int CMD_LOGIN_GET_USERINFO2 = 19;
  public static final int CMD_LOGIN_REQUEST_MAKEWORK = 20;
  public static final int CMD_LOGIN_REQUEST_LIKEWORK = 21;
  public static final int CMD_LOGIN_REQUEST_DOWNLOADWORK = 22;
  public static final int CMD_LOGIN_KURINGCOMMENTVIEW = 23;
  public static final int CMD_LOGIN_KURING_I_LIKE = 24;
  public static final int CMD_LOGIN_REQUEST_ADD_COMMENT = 25;
  /**
   * CMD_SHOW_GET_TENCENTUSER_DIALOG is matched in onTimeout as a LoadingDialog request type, not
   * stored in mBLIType by this class.
   */
  public static final int CMD_SHOW_GET_TENCENTUSER_DIALOG = 10;
  /**
   * setDiyWorkColorRing stores this code before asking for login or binding. bindCallerSuccess and
   * onPhoneLoginSuccess test it first and restart setDiyWorkColorRing with the pending item.
   */
  public static final int CMD_SET_NEW_DIY_COLORRING = 26;

  /**
   * playOrStop sets this together with mTempFilePath when the item is not cached yet. On the
   * streamdata_end broadcast the temp file is renamed onto this path and both fields are reset to
   * null.
   */
  protected String mAudioFilePath; // 播放文件的路径
  private String mAudioUrl;
  private RequestHandle mBackgroundReqHandler; // 后台请求的句柄
  /**
   * Holds the pending CMD_ code, where -1 means none. The replay methods copy it and reset it to
   * -1 before acting, so a second success callback does not repeat the action.
   */
  protected int mBLIType = -1;
  /**
   * mCurPlayCategory and mCurPlayIndex, together with mCurPlayItem, identify what this entity last
   * started. gotoRingDetailActivity and stopPlayer compare them with the player's current item.
   * The one-argument playOrStop uses category -1.
   */
  protected int mCurPlayCategory = -1; // 当前播放所属的数组对象
  protected int mCurPlayIndex = -1; // 当前播放的索引
  /**
   * Compared by reference with PlayerService.getCurrentItem() in onReceivePlayerEvent,
   * gotoRingDetailActivity and stopPlayer2. Any other current item counts as this entity no longer
   * playing.
   */
  protected PlayableItem mCurPlayItem = null; // 当前播放内容的缓存
  protected FriendsDymInfo mCurPlayDymInfo;
  protected RingResItem mCurPlayRingResItem;
  protected com.iflytek.ui.fragment.BaseBLIVFragment.PlayDetailData mCurPlayDetailData;
  /**
   * Matched with PlayNotificationManager's current item via isSameItem in isTheCurNotifiRingItem
   * and setPlayNotifiExitSecPgFlag.
   */
  protected PlayNotificationManager.PlayNotificationItem mCurNotificationRingItem;
  protected String mComentContent;
  protected String mCommentWorkId;
  /**
   * Permission check kind recorded by registerBussness: 1, 2 or 3 as switched on in onLoginResult
   * and bindCallerSuccess. -1 means only the login or logged-in state is checked.
   */
  protected int mCondition = -1;
  private ContactFetcher mContactsFetcherHelper;
  // 头铃事件检测
  private final PhoneLoginDialog.LoginListener mPhoneBindListener = new PhoneLoginDialog.LoginListener() {

    public void onCallerChanged() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed() {
    }

    // Only success acts: bindCallerSuccess repeats the stored command. Cancel and failure leave
    // mBLIType and the pending item fields as they were.
    @Override
    public void onSuccess() {
      bindCallerSuccess();
    }

  };
  /**
   * Passed to the login dialogs built in loginWithCaller and loginWithCallerAtSetColorring.
   * Success continues in onPhoneLoginSuccess, failure shows a toast, and cancel and skip do
   * nothing.
   */
  private final PhoneLoginDialog.LoginCallback mPhoneLoginStatusListener = new PhoneLoginDialog.LoginCallback() {
    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(LoginResult param) {
      // With a null result the description stays null and the fixed failure text is shown instead.
      String returnDesc = null;
      if (param != null) {
        returnDesc = param.getReturnDesc();
      }
      if (returnDesc != null) {
        toast(returnDesc);
      } else {
        toast("登录失败");
      }
    }

    public void onSkip() {
    }

    @Override
    public void onSuccess() {
      onPhoneLoginSuccess();
    }

  };
  /**
   * 铃声下载器
   */
  protected MusicDownloader mDownloadHelper;
  /**
   * Both receivers are created lazily in registerReceiver. Null means not registered, and
   * unRegisterReceiver sets them back to null so a later registerReceiver registers again.
   */
  private PlayerEventReceiver mPlayerEventListener = null;
  private PlayNotificationClickReceiver mPlayNotificationClickReceiver;
  protected String mDymId;
  protected String mDymType;
  private String mName;
  /**
   * mReqHandler keeps only the most recent HttpRequestSender handle. Starting a second request
   * before the first finishes replaces the handle that cancelReq can reach.
   */
  private HttpReqListener mReqListener = new HttpReqListener();
  private RequestHandle mReqHandler = null;
  protected NotifyMenuActivityActionListener mNotifyMenuListener;
  private boolean mIsLike;
  /**
   * Popup handed to MusicDownloader as its action dialog and dismissed in gotoSetSpecialActivity
   * before the special-ring screen opens.
   */
  protected RingOperationPopup mSetMyWorkWindow;
  protected FriendsDymInfo mSetLocalInfo = null;
  public boolean mRequestMoreIng = false;
  // 显示广告
  private HomeAdManager manager;
  /**
   * mSetType is the local setting kind read as text: "0" downloads with closeOnComplete true and
   * sets no tone, "1" sets the alarm tone, "2" sets the SMS tone. mLocalRingName, with '*' already
   * replaced by 'x', starts the download file name.
   */
  protected String mSetType, mLocalRingName; // 用户标记当前的设置类型
  // 从登录页返回结果时判断是否设置彩铃
  protected FriendsDymInfo mSetColorRingDym = null;

  /**
   * The pending ring item exists in two forms. setColorRing and setDiyWorkColorRing set one form
   * and null the other, and the replay paths test them in a fixed order to find the item.
   */
  protected RingResItem mSetColoRingInfo = null;
  /**
   * When false, the replays log the click_lvzuan_loginsuccess event before setting the ring.
   */
  private boolean mIsNormlCR;
  private boolean mIsUnCheck;
  protected RingResItem mSetLocalRing = null;
  protected String mTempFilePath;

  /**
   * Reused while canHandle(operator) is true for the user's current operator, otherwise rebuilt by
   * SetCRBizFactory in setCR. onOpenBizResult forwards activity results 1001–1004 to it.
   */
  protected BaseRingBiz mSetCRBiz;

  protected SetOrCancelEnjoyUserRequest mSetOrCancelEnjoyUserRequest;
  /**
   * Last work item touched. registerBussness and onShowFreeActivityExpire pass these to their
   * dialogs, and onLoginResult passes them when it repeats a like, share or local-ring action.
   */
  private String mWorkId, mWorkType;
  private boolean mLoadAd = true;

  /**
   * onCancel and onTimeout remove requests with cancelAll(Integer.valueOf(type)). Volley cancels
   * queued requests whose tag equals that Integer.
   */
  private RequestQueue mRequestQueue;

  /**
   * REQUEST_CODE_LOGIN is the only code onActivityResult routes to onLoginResult, and only with
   * RESULT_OK.
   */
  public static final int REQUEST_CODE_LOGIN = 1;
  public static final int ACTIVITYRESULT_QUERY_DETAIL = 101;
  public static final int REQUEST_CODE_SET_SPECIAL = 103;
  public static final int ACTIVITYRESULT_LOGIN3 = 102;

  /**
   * Volley请求监听器
   */
  private VolleyRequests.RequestListener mVolleyRequestListener = new VolleyRequests.RequestListener() {

    // Every Volley reply first closes the wait dialog. A successful reply is routed by request id:
    // 229 to onSetColorRingComplte, 234 to onQueryRingstatusComplete. A reply that reports failure
    // toasts the server description, and an error or a null reply gets the network retry toast.
    @Override
    public void onVolleyResponse(BaseResult param, int requestId,
        boolean isError) {
      dismissWaitDialog();
      if (!isError && param != null) {
        if (param == null) {
          return;
        }
        if (param.requestSuccess()) {
          switch (requestId) {
          case 229:
            dismissWaitDialog();
            onSetColorRingComplte((SaveWorkResult) param);
            break;
          case 234:
            onQueryRingstatusComplete((QueryUserRingStatusResultV5) param);
            break;
          default:
            break;
          }
        } else {
          toast(param.getReturnDesc());
        }
        return;
      }
      toast(R.string.network_exception_retry_later);
    }

  };

  /**
   * Each entity builds its own Volley queue from the application instance. saveWorkRequest and
   * setDiyWorkColorRing add to it.
   */
  public BaseBLIViewEntity(Context context, Application application,
      AnimationActivity activity) {
    super(context, application, activity);
    mRequestQueue = Volley.newRequestQueue(MyApplication
        .getInstance());
  }

  /**
   * Cancels and forgets the latest HttpRequestSender request. onCancel and onTimeout call it for
   * wait dialogs with ids 133, 134, 135 and 145.
   */
  private void cancelReq() {
    if (null != mReqHandler) {
      mReqHandler.cancel();
      mReqHandler = null;
    }
  }

  /**
   * Gate before setCR. Not logged in opens the caller login dialog, and a missing caller opens the
   * binding dialog, both tagged CMD_SET_COLORRING so the success path calls setCR with the stored
   * item. check is passed on so the click statistic is logged.
   */
  private void checkLoginStatus4SetCR(FriendsDymInfo dymInfo, boolean check) {
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo == null || configInfo.isNotLogin()) {
      loginWithCallerAtSetColorring(CMD_SET_COLORRING);
    } else if (!configInfo.hasCaller()) {
      bindCallerAtSetColorring(CMD_SET_COLORRING);
    } else {
      setCR(dymInfo, check);
    }
  }

  private void checkLoginStatus4SetCR(RingResItem resInfo, boolean check) {
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo == null || configInfo.isNotLogin()) {
      loginWithCallerAtSetColorring(CMD_SET_COLORRING);
    } else if (!configInfo.hasCaller()) {
      bindCallerAtSetColorring(CMD_SET_COLORRING);
    } else {
      setCR(resInfo, check);
    }
  }

  /**
   * Returns true only with a config that allows both ringtone setting and opening the DIY ring
   * service. Either refusal shows the same toast. A null config returns false with no toast.
   */
  private boolean checkSetColorRingAbleWithHint() {
    final ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo != null) {
      if (!configInfo.isRingtoneSetable()) {
        toast("很抱歉，你所在的地市暂不支持");
        return false;
      }
      if (!configInfo.isCanOpenDiyRing()) {
        toast("很抱歉，你所在的地市暂不支持");
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Without an AAC URL the audio URL's cache path is used, or null if that URL is empty too. With
   * an AAC URL an existing AAC cache file wins, then an existing audio cache file, else the AAC
   * path even though nothing is there. Example: AAC cache absent and audio cache present returns
   * the audio cache path.
   */
  protected static final String formatPlayCacheFileByDym(FriendsDymInfo dymInfo) {
    String audioUrl = dymInfo.getAudioUrl();
    String aacUrl = dymInfo.getAACUrl();
    String filePath = null;
    if (TextUtil.isEmpty(aacUrl)) {
      if (!TextUtil.isEmpty(audioUrl)) {
        filePath = PathManager.getInstance().getAudioCacheFile(audioUrl);
      }
    } else {
      filePath = PathManager.getInstance().getAudioCacheFile(aacUrl);
      String audioUrlPath = PathManager.getInstance().getAudioCacheFile(audioUrl);
      if (!(new File(filePath)).exists()) {
        if ((new File(audioUrlPath)).exists()) {
          filePath = audioUrlPath;
        } else {
          filePath = PathManager.getInstance().getAudioCacheFile(
              aacUrl);
        }
      }
    }
    return filePath;
  }

  /**
   * Same choice as formatPlayCacheFileByDym, but when the AAC URL is empty the audio URL's cache
   * path is used without checking that URL for emptiness.
   */
  protected static final String formatPlayCacheFileByRingItem(
      RingResItem item) {
    String audioUrl = item.getAudioUrl();
    String aacUrl = item.getAACUrl();
    String filePath = null;
    if (TextUtil.isEmpty(aacUrl)) {
      filePath = PathManager.getInstance().getAudioCacheFile(audioUrl);
    } else {
      filePath = PathManager.getInstance().getAudioCacheFile(aacUrl);
      String audioUrlPath = PathManager.getInstance().getAudioCacheFile(audioUrl);
      if (!(new File(filePath)).exists()) {
        if ((new File(audioUrlPath)).exists()) {
          filePath = audioUrlPath;
        } else {
          filePath = PathManager.getInstance().getAudioCacheFile(aacUrl);
        }
      }
    }
    return filePath;
  }

  /**
   * Prefix text followed by DateUtil.formatNow().
   */
  public static final String formatRefreshTime() {
    return "更新时间：" + DateUtil.formatNow();
  }

  /**
   * Builds the download file name that getRingPath looks for. '*' becomes 'x' in both names, then
   * the name is formatTitle(ringName + "_" + app name) + "_" + nickName + md5(downloadUrl).
   * Example: "a*b" and "n" give formatTitle("axb_<app>") + "_n" + the hash. When both names are
   * empty the result is null, so no path can be formed.
   */
  public static final String getRingTitle(String ringName, String nickName,
      String downloadUrl) {
    String ringTitle = null;
    if (!TextUtil.isEmpty(ringName) || !TextUtil.isEmpty(nickName)) {
      if (TextUtil.isNotEmpty(ringName)) {
        ringName = ringName.replaceAll("[*]", "x");
      }
      if (TextUtil.isNotEmpty(nickName)) {
        nickName = nickName.replaceAll("[*]", "x");
      }
      ringTitle = RingTitleHelper.formatTitle(ringName + "_"
          + MyApplication.getInstance().getString(R.string.app_name));
      ringTitle += "_" + nickName;
      String md5 = Md5Util.md5(downloadUrl);
      ringTitle += md5;
    }
    return ringTitle;
  }

  /**
   * Stops with a toast if the ring file no longer exists. Otherwise it formats the name, dismisses
   * the ring popup and opens SetSpecialRingActivity with the name, path and contacts wrapped in a
   * ContactListHelper as extras.
   */
  private void gotoSetSpecialActivity(String ringName, String filePath,
      List<ContactInfo> contacts) {
    if (!(new File(filePath)).exists()) {
      toast("文件已经被删除");
      return;
    }
    ringName = RingTitleHelper.formatTitle(ringName);
    if (mSetMyWorkWindow != null) {
      mSetMyWorkWindow.dismissPopup();
    }

    Intent intent = new Intent(mContext,
        SetSpecialRingActivity.class);
    intent.putExtra("name", ringName);
    intent.putExtra("path", filePath);
    intent.putExtra("contacts", (new ContactListHelper(
        contacts)));
    mActivity.startActivity(intent, R.anim.push_left_in,
        R.anim.push_right_out);
  }

  /**
   * Copies and clears mBLIType and mCondition before anything else, so the command runs at most
   * once per stored value. For the permission-checked commands with a recorded condition, isUser
   * reflects that permission. For every other case it reflects only isLogin. A user who passes
   * gets the stored action repeated. Otherwise isShowWeb decides whether to toast the open-ring
   * description.
   */
  private void onLoginResult() {
    final int bli = mBLIType;
    final int condition = mCondition;
    mBLIType = -1;
    mCondition = -1;
    boolean isUser = false;
    boolean isShowWeb = false;
    final ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
    // Example: mBLIType CMD_SET_COLORRING with mCondition 3 requires both DIY and ringtone rights.
    // CMD_SHARE with any condition skips the switch, because needCheckPerm(5) is false, and only
    // needs isLogin.
    if (-1 != condition && needCheckPerm(bli)) {
      // 根据条件检测权限
      switch (condition) {
      case 1: // 检测是否有彩铃权限
        isUser = info.isRingtoneUser();
        isShowWeb = info.isNeedOpenOnOfficeWebsite()
            && !info.isRingtoneUser();
        break;
      case 2: // 检测是否有铃音权限
        isUser = info.isDiyRingUser();
        break;
      case 3: // 检测是否是铃音宝用户
        isUser = info.isDiyRingUser() && info.isRingtoneUser();
        isShowWeb = info.isNeedOpenOnOfficeWebsite()
            && !info.isRingtoneUser();
        break;
      // An unknown condition returns with nothing repeated, and the pending command has already
      // been cleared above.
      default:
        return;
      }
    } else {
      isUser = info.isLogin();
    }
    if (isUser) {
      if (bli == CMD_SET_COLORRING) {
        if (mSetColoRingInfo != null) {
          setCR(mSetColoRingInfo, false);
        } else if (mSetColorRingDym != null) {
          setCR(mSetColorRingDym, false);
        }
      } else if (bli == CMD_SET_LOCAL_RING) {
        setLocalRing(mWorkId, mWorkType, mSetType,
            mAudioUrl, false);
      } else if (bli == CMD_SET_OR_CANCEL_LIKE) {
        requestLikeOrUnLike(mWorkId, mWorkType, mIsLike);
      } else if (bli == CMD_ADD_COMMENT) {
        addComment(mDymId, mCommentWorkId, mDymType, mComentContent);
      } else if (bli == CMD_ADD_LABEL_COMMENT) {

      } else if (bli == CMD_SHARE) {
        requestShare(mWorkId, mWorkType, mAudioUrl);
      } else if (bli == CMD_ADD_USER_LABEL) {

      } else if (bli == CMD_ENJOY_USER) {
        setOrCancelEnjoyUser(mSetOrCancelEnjoyUserRequest, AppConfigManager
            .getInstance().getConfigInfo());
      } else {
        // Any command code without its own branch is handed to the subclass hook, which does
        // nothing by default.
        this.handleOtherCommand(bli);
      }
    } else if (isShowWeb) {
      toast(info.getOpenRingTypeDesc());
    }
  }

  /**
   * Results for request codes 1001–1004 go to the current mSetCRBiz. They are dropped if setCR has
   * not created one yet.
   */
  private void onOpenBizResult(int requestCode, Intent data) {
    if (mSetCRBiz != null) {
      mSetCRBiz.onActivityResult(requestCode, data);
    }
  }

  /**
   * Stores the queried DIY ring, ring and charge statuses in the account info and in
   * AudioInfoCache under the user id. If both services are active it saves the pending work
   * directly. Otherwise it opens registration with type 3 when both are missing, 1 when only the
   * ring service is missing and 2 when only DIY is missing. It assumes the config has account
   * info.
   */
  private void onQueryRingstatusComplete(QueryUserRingStatusResultV5 param) {
    ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
    if (info != null) {
      AccountInfo accountInfo = info.getAccountInfo();
      accountInfo.setUserDIYRingStatus2(param.mDiyRingStatus, true, mActivity);
      accountInfo.setUserRingStatus2(param.mCRingStatus, true);
      accountInfo.setChargeType(param.mChargeType);

      AudioInfoCache.saveRingStatus(param.mCRingStatus, info.getUserId());
      AudioInfoCache.saveDiyRingStatus(param.mDiyRingStatus, info.getUserId());
      // Order matters: the dym item is tested before the RingResItem here, while onLoginResult
      // tests them the other way round. Only one is normally non-null, because setDiyWorkColorRing
      // nulls the other.
      if (accountInfo.isDiyRingUser2() && accountInfo.isRingUser2()) {
        if (mSetColorRingDym != null) {
          saveWorkRequest(mSetColorRingDym.mWorkId,
              mSetColorRingDym.getAudioUrl(),
              mSetColorRingDym.getTitle());
        } else if (mSetColoRingInfo != null) {
          saveWorkRequest(mSetColoRingInfo.getId(),
              mSetColoRingInfo.getAudioUrl(),
              mSetColoRingInfo.getTitle());
        }
      } else {
        // The wait dialog is closed only on this branch. The saveWorkRequest branch keeps it
        // showing for the save request.
        dismissWaitDialog();
        int type = -1;
        if (!accountInfo.isDiyRingUser2() && !accountInfo.isRingUser2()) {
          type = 3;
        } else if (!accountInfo.isRingUser2()) {
          type = 1;
        } else if (!accountInfo.isDiyRingUser2()) {
          type = 2;
        }
        if (type != -1) {
          String ringName = null;
          if (mSetColorRingDym != null) {
            ringName = mSetColorRingDym.mName;
          } else if (mSetColoRingInfo != null) {
            ringName = mSetColoRingInfo.getTitle();
          }
          RegisterBusiness.showRegister(
              mActivity, type, null, null, ringName, null,
              true, this, this);
        }
      }
    }

  }

  private void onRingResListResult(QueryRingResListResult param) {
  }

  /**
   * Posted to the UI handler. It shows the registration dialog for the stored work item and then
   * records mCondition and mBLIType, so a later login result or caller binding checks that
   * permission and repeats the command.
   */
  private void registerBussness(final int type, final String taskType,
      final int bussnessType) {
    mUIHandler.postEvent(new Runnable() {

      @Override
      public void run() {
        RegisterBusiness.showRegister(
            mContext, type, mWorkId, mWorkType, mName,
            taskType, mIsUnCheck, BaseBLIViewEntity.this, BaseBLIViewEntity.this);
        mCondition = type;
        mBLIType = bussnessType;
      }
    });
  }

  /**
   * Safe to call repeatedly, because each receiver is created and registered only while its field
   * is null. Both use LocalBroadcastManager, so only broadcasts sent through it in this process
   * reach them.
   */
  private void registerReceiver() {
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
      LocalBroadcastManager.getInstance(mContext).registerReceiver(
          mPlayerEventListener, filter);
    }

    if (mPlayNotificationClickReceiver == null) {
      mPlayNotificationClickReceiver = new PlayNotificationClickReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("RPNReceiver.post_play");
      LocalBroadcastManager.getInstance(mContext).registerReceiver(
          mPlayNotificationClickReceiver, filter);
    }

  }

  /**
   * Records id, URL and title for later dialogs, queues a SaveWorkTask through Volley and shows
   * the wait dialog without a timeout. Its reply is routed by request id in
   * mVolleyRequestListener.
   */
  private void saveWorkRequest(String workId, String audioUrl, String title) {
    this.mWorkId = workId;
    this.mAudioUrl = audioUrl;
    this.mName = title;
    SaveWorkTask request = new SaveWorkTask(audioUrl, title,
        "2", "2");
    request.setWorkParams("", "", "", workId);
    mRequestQueue.add(VolleyRequests.createRequest(request,
        mVolleyRequestListener));
    // An existing wait dialog is reused with its timeout reset to 0 instead of building a second
    // one.
    if (mWaitDialog != null) {
      mWaitDialog.setTimeout(0);
      mWaitDialog.show();
    } else {
      showWaitDialog(0, true, request.getRequestTypeId());
    }
  }

  /**
   * Logs the click statistic only when check is true, which is true on the first user tap and
   * false on replays. It reads the operator from the config, keeps mSetCRBiz if it can handle that
   * operator and otherwise builds a new one. An IllegalArgumentException from the factory or the
   * request becomes the operator-failure toast.
   */
  private void setCR(FriendsDymInfo dymInfo, boolean check) {
    if (check) {
      if (dymInfo.isNormalCR()) {
        StatisticsUtil.onEvent(mActivity,
            "click_optring_setcolorring");
      } else {
        StatisticsUtil.onEvent(mActivity,
            "click_lvzuan_setcolorring");
      }
    }
    int userOperType = AppConfigManager.getInstance().getConfigInfo()
        .getOperator();
    try {
      // Rebuilding only on a mismatch keeps any state the biz holds for activity results 1001–1004
      // across calls for the same operator.
      if ((mSetCRBiz == null) || (!mSetCRBiz.canHandle(userOperType))) {
        mSetCRBiz = SetCRBizFactory.create(userOperType, mActivity, null, this);
      }
      mSetCRBiz.requestDynamic(dymInfo, null, this);
    } catch (IllegalArgumentException e) {
      toast(R.string.get_opeartor_failed);
    }
  }

  /**
   * Same flow as the FriendsDymInfo overload, but the ring is ordered with orderRing, passing
   * false as the second argument.
   */
  private void setCR(RingResItem resInfo, boolean check) {
    if (check) {
      if (resInfo.isNormalCR()) {
        StatisticsUtil.onEvent(mActivity,
            "click_optring_setcolorring");
      } else {
        StatisticsUtil.onEvent(mActivity,
            "click_lvzuan_setcolorring");
      }
    }
    int userOperType = AppConfigManager.getInstance().getConfigInfo()
        .getOperator();
    try {
      if ((mSetCRBiz == null) || (!mSetCRBiz.canHandle(userOperType))) {
        mSetCRBiz = SetCRBizFactory.create(userOperType, mActivity, null, this);
      }
      mSetCRBiz.orderRing(resInfo, false, null, this);
    } catch (IllegalArgumentException e) {
      toast(R.string.get_opeartor_failed);
    }
  }

  /**
   * Logged out: the arguments are kept in the fields the CMD_ADD_COMMENT branch of onLoginResult
   * reads, and login is called. Logged in: an AddCommentRequest is sent with the user id, and a
   * wait dialog with no timeout is tagged with the request's type id for onCancel and onTimeout.
   */
  protected void addComment(String dymId, String workId, String type,
      String content) {
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo==null||configInfo.isNotLogin()) {
      this.mDymId = dymId;
      this.mCommentWorkId = workId;
      this.mDymType = type;
      this.mComentContent = content;
      login(CMD_ADD_COMMENT);
    } else {
      String userId = configInfo.getUserId();
      AddCommentRequest request = new AddCommentRequest(
          userId, dymId, workId, type, content);
      String url = request.getUrl();
      mReqHandler = HttpRequestSender.send(request,
          mReqListener, url, mContext);
      showWaitDialog(0, true,
          request.getRequestTypeId());
    }
  }

  /**
   * Records the command and opens the binding dialog. Type 4, with an extra button label, is used
   * when the config supports SMS uplink for the device's number, and type 1 otherwise. Success
   * goes to bindCallerSuccess through mPhoneBindListener.
   */
  protected final void bindCaller(int bli) {
    mBLIType = bli;
    PhoneLoginDialog dialog = null;
    PhoneInfoMgr phoneMgr = PhoneInfoMgr.getInstance(mContext);
    String phoneNum = phoneMgr.getPhoneNumber();
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    int type = 1;
    boolean canSMSUplink = configInfo.isSupportSMSUpLink(phoneNum);
    if (canSMSUplink) {
      type = 4;
    }
    dialog = new PhoneLoginDialog(mContext, type, null);
    if (type == 4) {
      dialog.setNormalButtonText(mContext
          .getString(R.string.phone_login_changetype_normal_settip));
    }
    dialog.setLoginListener(mPhoneBindListener);
    dialog.show();
  }

  /**
   * Same routing as bindCaller, but without SMS uplink a CallerInputDialog of type 1 shown with
   * show4 is used instead of a PhoneLoginDialog. Both report to mPhoneBindListener.
   */
  protected final void bindCallerAtSetColorring(int type) {
    mBLIType = type;
    PhoneInfoMgr phoneMgr = PhoneInfoMgr.getInstance(mContext);
    String phoneNum = phoneMgr.getPhoneNumber();
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    boolean canSMSUplink = configInfo.isSupportSMSUpLink(phoneNum);
    if (canSMSUplink) {
      PhoneLoginDialog dialog = new PhoneLoginDialog(mContext,
          4, null);
      dialog.setLoginListener(mPhoneBindListener);
      dialog.setNormalButtonText(mContext
          .getString(R.string.phone_login_changetype_normal_settip));
      dialog.show();
    } else {
      CallerInputDialog dialog = new CallerInputDialog(mContext,
          1, null);
      dialog.setResultListener(mPhoneBindListener);
      dialog.show4();
    }

  }

  /**
   * Restarts setDiyWorkColorRing for CMD_SET_NEW_DIY_COLORRING. For CMD_SET_COLORRING and
   * CMD_SET_LOCAL_RING it clears the pending code and checks rights like onLoginResult, then
   * repeats setCR or setLocalRing. Any other mBLIType is left untouched and nothing runs.
   */
  protected void bindCallerSuccess() {
    if (mBLIType == CMD_SET_NEW_DIY_COLORRING) {
      if (mSetColorRingDym != null) {
        setDiyWorkColorRing(mSetColorRingDym);
      } else if (mSetColoRingInfo != null) {
        setDiyWorkColorRing(mSetColoRingInfo);
      }
    } else if (mBLIType == CMD_SET_COLORRING || mBLIType == CMD_SET_LOCAL_RING) {
      final int bli = mBLIType;
      final int condition = mCondition;
      mBLIType = -1;
      mCondition = -1;
      boolean isUser = false;
      boolean isShowWeb = false;
      final ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
      // Unlike onLoginResult, the commands here always need a permission check, so only a missing
      // condition (-1) falls back to isLogin.
      if (-1 == condition) {
        isUser = info.isLogin();
      } else {
        // 根据条件检测权限
        switch (condition) {
        case 1: // 检测是否有彩铃权限
          isUser = info.isRingtoneUser();
          isShowWeb = info.isNeedOpenOnOfficeWebsite()
              && !info.isRingtoneUser();
          break;
        case 2: // 检测是否有铃音权限
          isUser = info.isDiyRingUser();
          break;
        case 3: // 检测是否是铃音宝用户
          isUser = info.isDiyRingUser() && info.isRingtoneUser();
          isShowWeb = info.isNeedOpenOnOfficeWebsite()
              && !info.isRingtoneUser();
          break;
        default:
          return;
        }
      }
      if (isUser) {
        if (bli == CMD_SET_COLORRING) {
          if (!mIsNormlCR) {
            StatisticsUtil.onEvent(mActivity,
                "click_lvzuan_loginsuccess");
          }
          // Before setting the ring, a cached task for the caller that is still opening the DIY or
          // ring service stops the flow with the in-progress toast.
          if (info != null) {
            String caller = info.getCaller();
            if (caller != null && !"".equals(caller.trim())) {
              // 业务办理情况
              QueryTaskStatusResult.TaskItem item = AudioInfoCache.getTaskItem(caller);
              if (item != null
                  && (item.openingDiyRing() || item.openingRing())) {
                toast(R.string.opening_diyring_tip,"BaseBLIViewEntity::9");
                return;
              }
            }
          }
          if (info != null) {
            if (mSetColoRingInfo != null) {
              setCR(mSetColoRingInfo, false);
            } else if (mSetColorRingDym != null) {
              setCR(mSetColorRingDym, false);
            }
          }
        } else if (bli == CMD_SET_LOCAL_RING) {
          setLocalRing(mWorkId, mWorkType, mSetType,
              mAudioUrl, false);
        }
      } else if (isShowWeb) {
        toast(info.getOpenRingTypeDesc());
      }
    }

  }

  /**
   * Cancels the background request handle if one is held. onDestroy calls it.
   */
  public void cancelAddLabel() {
    if (mBackgroundReqHandler != null) {
      mBackgroundReqHandler.cancel();
      mBackgroundReqHandler = null;
    }
  }

  /**
   * Downloads go into the ring directory. The tag is the current mSetType, and the callback is
   * this entity, whose execute forwards the result to onUpdateLocalRingtone.
   */
  protected void createDownloadHelper(boolean closeOnComplete) {
    mDownloadHelper = new MusicDownloader(
        mContext, PathManager.getInstance().getRingDir(),
        mSetMyWorkWindow, closeOnComplete);
    mDownloadHelper.setDownloadCallback(this);
    mDownloadHelper.setTag(mSetType);
  }

  /**
   * Called by playOrStop for an item that is not cached, with the temp path to save into.
   * Returning null makes playOrStop stop the player and return -1.
   */
  protected abstract PlayableItem createPlayableItem(Object obj, String path);

  /**
   * Prefers a ring already downloaded under getRingPath. With an AAC URL it first checks the audio
   * URL's download, then the AAC download. Otherwise it streams the AAC URL, with the host
   * rewritten by FreeFlowHelper, the save path set and setDataFormat(4). Without an AAC URL it
   * uses the audio download or streams the audio URL. With both URLs empty it returns null.
   */
  protected final PlayableItem createPlayableItemByDym(FriendsDymInfo dymInfo,
      String path) {
    String audioUrl = dymInfo.getAudioUrl();
    String aacUrl = dymInfo.getAACUrl();
    PlayableItemBase result = null;
    // The audio URL's downloaded file is returned right away when present, so it takes precedence
    // over an AAC download of the same item.
    if (!TextUtil.isEmpty(aacUrl)) {
      if (TextUtil.isNotEmpty(audioUrl)) {
        String filePath = getRingPath(dymInfo.getTitle(), audioUrl);
        if (filePath != null && (new File(filePath)).exists()) {
          return new LocalPlayableItem(filePath);
        }
      }
      String filePath = getRingPath(dymInfo.getTitle(), aacUrl);
      if (filePath != null && (new File(filePath)).exists()) {
        result = new LocalPlayableItem(filePath);
      } else {

        String realUrl = aacUrl;
        realUrl = FreeFlowHelper.replaceHost(mActivity, realUrl);
        FilePlayableItem fileItem = new FilePlayableItem(realUrl,
            null);
        fileItem.setSavePath(path);
        fileItem
            .setDataFormat(4);
        result = fileItem;
      }

    } else if (!TextUtil.isEmpty(audioUrl)) {
      String filePath = getRingPath(dymInfo.getTitle(), audioUrl);
      if (filePath != null && (new File(filePath)).exists()) {
        result = new LocalPlayableItem(filePath);
      } else {
        String realUrl = audioUrl;
        realUrl = FreeFlowHelper.replaceHost(mActivity, realUrl);
        FilePlayableItem fileItem = new FilePlayableItem(realUrl,
            null);
        fileItem.setSavePath(path);
        result = fileItem;
      }
    }
    return result;
  }

  /**
   * Same order as createPlayableItemByDym, with names built from the RingResItem's title and
   * mSinger.
   */
  protected final PlayableItem createPlayableItemByRingItem(RingResItem item,
      String path) {
    String audioUrl = item.getAudioUrl();
    String aacUrl = item.getAACUrl();
    PlayableItemBase result = null;
    if (!TextUtil.isEmpty(aacUrl)) {
      if (TextUtil.isNotEmpty(audioUrl)) {
        String filePath = getRingPath(item.getTitle(), audioUrl);
        if (filePath != null && (new File(filePath)).exists()) {
          return new LocalPlayableItem(filePath);
        }
      }
      String filePath = getRingPath(item.getTitle(), aacUrl);
      if (filePath != null && (new File(filePath)).exists()) {
        result = new LocalPlayableItem(filePath);
      } else {
        String realUrl = aacUrl;
        realUrl = FreeFlowHelper.replaceHost(mActivity, realUrl);
        FilePlayableItem fileItem = new FilePlayableItem(realUrl,
            null);
        fileItem.setSavePath(path);
        fileItem
            .setDataFormat(4);
        result = fileItem;
      }
    } else if (!TextUtil.isEmpty(audioUrl)) {
      String filePath = getRingPath(item.getTitle(), audioUrl);
      if (filePath != null && (new File(filePath)).exists()) {
        result = new LocalPlayableItem(filePath);
      } else {
        String realUrl = audioUrl;
        realUrl = FreeFlowHelper.replaceHost(mActivity, realUrl);
        FilePlayableItem fileItem = new FilePlayableItem(realUrl,
            null);
        fileItem.setSavePath(path);
        result = fileItem;
      }
    }
    return result;
  }

  /**
   * MusicDownloader callback with the downloaded item. It is passed straight to
   * onUpdateLocalRingtone, which decides whether a tone is set.
   */
  @Override
  public void execute(WebMusicItem result) {
    onUpdateLocalRingtone(result);
  }

  /**
   * Full path of the play cache for an item. playOrStop plays it locally when the file exists and
   * uses it as the streaming target otherwise. Null disables both.
   */
  protected abstract String formatAudioCacheFileName(Object obj);

  /**
   * Example: "/c/song" gives "/c/song.tmp", and a null name stays null, so playOrStop then has no
   * temp path.
   */
  protected String formatAudioTempFileName(String cacheFileName) {
    return cacheFileName != null ? (cacheFileName + ".tmp") : null;
  }

  /**
   * Chooses which URL to download. Without an AAC URL it is the audio URL. With one, AAC is chosen
   * if its cache or downloaded file exists, else audio if either of its files exists, else AAC.
   * Example: only the audio cache file present gives the audio URL.
   */
  protected final String getDownloadUrl(FriendsDymInfo dymInfo) {
    String result;
    if (dymInfo == null) {
      result = null;
    } else {
      String audioUrl = dymInfo.getAudioUrl();
      String aacUrl = dymInfo.getAACUrl();
      if (TextUtil.isEmpty(aacUrl)) {
        result = audioUrl;
      } else {
        String audioRingPath = getRingPath(dymInfo, audioUrl);
        String aacRingPath = getRingPath(dymInfo, aacUrl);
        String aacCachePath = PathManager.getInstance().getAudioCacheFile(aacUrl);
        String audioCachePath = PathManager.getInstance().getAudioCacheFile(audioUrl);
        // The cache file or the downloaded ring file counts as already available. Either one is
        // enough for that format.
        if ((new File(aacCachePath)).exists()
            || (new File(aacRingPath)).exists()) {
          result = aacUrl;
        } else if ((new File(audioCachePath)).exists()
            || (new File(audioRingPath)).exists()) {
          result = audioUrl;
        } else {
          result = aacUrl;
        }
      }
    }

    return result;
  }

  /**
   * Same choice as the FriendsDymInfo overload, with file names built from the suit ring's
   * resource and singer names.
   */
  protected final String getDownloadUrl(SuitItem.SuitRing suitRing) {
    String result;
    if (suitRing == null) {
      result = null;
    } else {
      String audioUrl = suitRing.getAudioUrl();
      String aacUrl = suitRing.getAACUrl();
      if (TextUtil.isEmpty(aacUrl)) {
        result = audioUrl;
      } else {
        String audioRingPath = getRingPath(suitRing, audioUrl);
        String aacRingPath = getRingPath(suitRing, aacUrl);
        String aacCachePath = PathManager.getInstance().getAudioCacheFile(aacUrl);
        String audioCachePath = PathManager.getInstance().getAudioCacheFile(audioUrl);
        if ((new File(aacCachePath)).exists()
            || (new File(aacRingPath)).exists()) {
          result = aacUrl;
        } else if ((new File(audioCachePath)).exists()
            || (new File(audioRingPath)).exists()) {
          result = audioUrl;
        } else {
          result = aacUrl;
        }
      }
    }

    return result;
  }

  /**
   * Same choice again for a RingResItem. A null item gives null.
   */
  protected final String getDownloadUrl(RingResItem item) {
    String result;
    if (item == null) {
      result = null;
    } else {
      String audioUrl = item.getAudioUrl();
      String aacUrl = item.getAACUrl();
      if (TextUtil.isEmpty(aacUrl)) {
        result = audioUrl;
      } else {
        String audioRingPath = getRingPath(item, audioUrl);
        String aacRingPath = getRingPath(item, aacUrl);
        String aacCachePath = PathManager.getInstance().getAudioCacheFile(aacUrl);
        String audioCachePath = PathManager.getInstance().getAudioCacheFile(audioUrl);
        if ((new File(aacCachePath)).exists()
            || (new File(aacRingPath)).exists()) {
          result = aacUrl;
        } else if ((new File(audioCachePath)).exists()
            || (new File(audioRingPath)).exists()) {
          result = audioUrl;
        } else {
          result = aacUrl;
        }
      }
    }

    return result;
  }

  /**
   * Callers such as playOrStop, stopPlayer and onReceivePlayerEvent treat a null service as "no
   * player" and return without acting.
   */
  protected final PlayerService getPlayer() {
    return PlayerHelper.getPlayerService(mActivity);
  }

  /**
   * The ring directory followed by the getRingTitle name, or null when that name is null because
   * both title and nickname are empty.
   */
  protected final String getRingPath(FriendsDymInfo dymInfo, String downloadUrl) {
    String fileName = getRingTitle(dymInfo, downloadUrl);
    return (fileName == null) ? null : (PathManager.getInstance()
        .getRingDir() + fileName);
  }

  protected final String getRingPath(SuitItem.SuitRing suitRing, String downloadUrl) {
    String fileName = getRingTitle(suitRing, downloadUrl);
    return (fileName == null) ? null : (PathManager.getInstance()
        .getRingDir() + fileName);
  }

  protected final String getRingPath(RingResItem item, String downloadUrl) {
    String fileName = getRingTitle(item, downloadUrl);
    return (fileName == null) ? null : (PathManager.getInstance()
        .getRingDir() + fileName);
  }

  /**
   * Each overload supplies the name pair for getRingTitle: the dym's title with the author's
   * formatted nickname, a suit ring's mResName with mSingerName, or a RingResItem's title with
   * mSinger.
   */
  protected final String getRingTitle(FriendsDymInfo dymInfo,
      String downloadUrl) {
    return getRingTitle(dymInfo.getTitle(),
        dymInfo.mAuthor.formatNickName(), downloadUrl);
  }

  protected final String getRingTitle(SuitItem.SuitRing item, String downloadUrl) {
    return getRingTitle(item.mResName, item.mSingerName,
        downloadUrl);
  }

  protected final String getRingTitle(RingResItem item, String downloadUrl) {
    return getRingTitle(item.getTitle(), item.mSinger,
        downloadUrl);
  }

  protected String getUpdateTimeFileName() {
    return null;
  }

  /**
   * Opens the detail screen for a result, with the work id and the source extras. reqforcomment is
   * added only when checkComment is true. is_play is true only when this entity's category, index
   * and item are what the player is currently PLAYING.
   */
  protected void gotoRingDetailActivity(FriendsDymInfo dymInfo, int category,
      int index, boolean isSearch, boolean checkComment, String fromType,
      String fromActId, String fromActName) {
    Intent intent = new Intent(mContext, RingDetailActivity.class);
    intent.putExtra("workid", dymInfo.mWorkId);
    intent.putExtra("from_type", fromType);
    intent.putExtra("from_actid", fromActId);
    intent.putExtra("from_actname", fromActName);
    if (checkComment) {
      intent.putExtra("reqforcomment", true);
    }
    PlayerService player = getPlayer();
    PlayState actualState = player.getPlayState();
    PlayableItem curItem = player.getCurrentItem();
    // The item comparison is by reference, so an equal but different PlayableItem instance does
    // not count as playing.
    if ((mCurPlayCategory == category) && (mCurPlayIndex == index)
        && (actualState == PlayState.PLAYING)
        && (curItem == mCurPlayItem)) {
      intent.putExtra("is_play", true);
    }
    mActivity.startActivityForResult(intent, ACTIVITYRESULT_QUERY_DETAIL,
        R.anim.push_left_in, R.anim.push_right_out);
  }

  /**
   * Same as the FriendsDymInfo overload, using the RingResItem's id as the work id.
   */
  protected void gotoRingDetailActivity(RingResItem item, int category,
      int index, boolean checkComment, String fromType, String fromActId,
      String fromActName) {
    String workId = item.getId();
    Intent intent = new Intent(mContext, RingDetailActivity.class);
    intent.putExtra("workid", workId);
    intent.putExtra("from_type", fromType);
    intent.putExtra("from_actid", fromActId);
    intent.putExtra("from_actname", fromActName);
    if (checkComment) {
      intent.putExtra("reqforcomment", true);
    }
    PlayerService player = getPlayer();
    PlayState actualState = player.getPlayState();
    PlayableItem curItem = player.getCurrentItem();
    if ((mCurPlayCategory == category) && (mCurPlayIndex == index)
        && (actualState == PlayState.PLAYING)
        && (curItem == mCurPlayItem)) {
      intent.putExtra("is_play", true);
    }
    mActivity.startActivityForResult(intent, ACTIVITYRESULT_QUERY_DETAIL,
        R.anim.push_left_in, R.anim.push_right_out);
  }

  /**
   * Receives any command code from onLoginResult that has no branch there. Empty by default.
   */
  protected void handleOtherCommand(int bli) {

  }

  /**
   * False when the notification manager has no current item, otherwise whether that item is the
   * same as the one this entity stored.
   */
  public boolean isTheCurNotifiRingItem() {
    PlayNotificationManager.PlayNotificationItem curNotificationItem = PlayNotificationManager.getInstance()
        .getCurrentItem();
    if (curNotificationItem == null) {
      return false;
    }
    return curNotificationItem.isSameItem(mCurNotificationRingItem);
  }

  /**
   * playOrStop uses this to decide whether a tap stops the current playback, and stopPlayer uses
   * it to decide whether to stop at all.
   */
  protected abstract boolean isTheSamePlayableItem(PlayableItem curItem,
      PlayableItem otherCurItem, int category, int index);

  /**
   * The ad manager for the placement id is fetched once. The ad shows only if a manager exists,
   * mLoadAd is set and the user is not a DIY ring user. It returns true when shown. An
   * IllegalArgumentException is caught and yields false.
   */
  protected boolean loadSetringAD() {
    try {
      if (manager == null) {
        manager = AdConfigHelper.getAdHelper(mActivity,
            "006");

      }
      if (manager != null && mLoadAd
          && !AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2()) {
        manager.showAd(mActivity,
            "006");
        return true;
      }
    } catch (IllegalArgumentException e) {
    }
    return false;
  }

  protected final void login(int bli) {
  }

  /**
   * Records the command and shows a login dialog titled with caller. It is a PhoneLoginDialog of
   * type 5 when SMS uplink is supported, otherwise a CallerInputDialog of type 0. Both report to
   * mPhoneLoginStatusListener, so success continues in onPhoneLoginSuccess.
   */
  public final void loginWithCaller(int bli, String caller) {
    mBLIType = bli;
    PhoneInfoMgr phoneMgr = PhoneInfoMgr.getInstance(mContext);
    String phoneNum = phoneMgr.getPhoneNumber();
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    boolean canSMSUplink = configInfo.isSupportSMSUpLink(phoneNum);
    if (canSMSUplink) {
      PhoneLoginDialog dialog = new PhoneLoginDialog(mContext,
          5, mPhoneLoginStatusListener);
      dialog.setNormalButtonText(mContext
          .getString(R.string.phone_login_changetype_normal_settip));
      dialog.setTitle(caller);
      dialog.show();
    } else {
      CallerInputDialog dialog = new CallerInputDialog(mContext,
          0,
          mPhoneLoginStatusListener);
      dialog.setTitle(caller);
      dialog.show4();
    }
  }

  /**
   * Same as loginWithCaller without a title. checkLoginStatus4SetCR and setDiyWorkColorRing use
   * it.
   */
  public final void loginWithCallerAtSetColorring(int bli) {
    mBLIType = bli;
    PhoneInfoMgr phoneMgr = PhoneInfoMgr.getInstance(mContext);
    String phoneNum = phoneMgr.getPhoneNumber();
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    boolean canSMSUplink = configInfo.isSupportSMSUpLink(phoneNum);
    if (canSMSUplink) {
      PhoneLoginDialog dialog = new PhoneLoginDialog(mContext,
          5, mPhoneLoginStatusListener);
      dialog.setNormalButtonText(mContext
          .getString(R.string.phone_login_changetype_normal_settip));
      dialog
          .show();
    } else {
      CallerInputDialog
          dialog = new CallerInputDialog(
              mContext, 0,
              mPhoneLoginStatusListener);
      dialog.show4();
    }
  }

  /**
   * True only for 1 and 2, so CMD_SET_COLORRING and CMD_SET_LOCAL_RING get the permission check
   * after login. Example: CMD_SHARE (5) returns false.
   */
  protected final boolean needCheckPerm(int bli) {
    return bli >= CMD_SET_COLORRING && bli <= CMD_SET_LOCAL_RING;
  }

  /**
   * onSetOptColorringNotSupport calls this after its toast.
   */
  public abstract void notifySetColorRingAdapter();

  /**
   * Only RESULT_OK results are handled. A cancelled login result leaves mBLIType and the pending
   * fields in place.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case REQUEST_CODE_LOGIN:
        onLoginResult();
        break;
      case 1001:
      case 1002:
      case 1003:
      case 1004:
        onOpenBizResult(requestCode, data);
        break;
      default:
        break;
      }
    }
  }

  protected void onAddCommentOK() {
    dismissWaitDialog();
  }

  /**
   * Binds with code 2, which is CMD_SET_LOCAL_RING, so a successful binding repeats setLocalRing
   * with the stored fields in bindCallerSuccess.
   */
  public void onBindCaller() {
    bindCaller(2);
  }

  /**
   * The cancelled LoadingDialog's request type id decides what to stop. -100 and
   * GET_CONTACTS_DIALOGID cancel the contact fetcher. 133, 134, 135 and 145 cancel the
   * HttpRequestSender request. 229 and 234 cancel Volley requests tagged with that id. Dialogs of
   * other types are ignored.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    if ((dialog != null) && (dialog instanceof LoadingDialog)) {
      int type = ((LoadingDialog) dialog).getRequestTypeId();
      switch (type) {
      case -100:
        if (mContactsFetcherHelper != null) {
          mContactsFetcherHelper.cancel();
          mContactsFetcherHelper = null;
        }
        break;
      case GET_CONTACTS_DIALOGID:
        if (mContactsFetcherHelper != null) {
          mContactsFetcherHelper.cancel();
          mContactsFetcherHelper = null;
        }
        break;
      case 133:
      case 134:
      case 135:
      case 145:
        cancelReq();
        break;
      case 229:
      case 234:
        if (mRequestQueue != null)
          mRequestQueue.cancelAll(Integer.valueOf(type));
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onCancelSet(String orderId) {

  }

  public void onClickNotificationPlay() {
  }

  protected void onClickSetOkBtn() {

  }

  /**
   * Receivers are registered after the base creation, so events reach this entity for its whole
   * lifetime until onDestroy.
   */
  @Override
  protected void onCreate() {
    super.onCreate();
    registerReceiver();
  }

  /**
   * Unregisters first so no player event arrives during teardown. stopPlayer2 stops playback only
   * if the player is still on this entity's item.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    unRegisterReceiver();
    stopPlayer2();
    cancelAddLabel();
  }

  public void onDownloadLogin() {
    login(2);
  }

  /**
   * Runs on the UI thread. No network (type -1) or a blank URL shows a toast. If StorageUtils
   * reports enough space, the downloader is created or reconfigured and the download starts under
   * the name mLocalRingName + "_" + app name + "_" + md5(url), e.g. "song_<app>_<hash>".
   */
  public void onDownloadRingring(final String downloadUrl) {
    mActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // -1 is the value this code treats as no network; any other value continues.
        int net = NetworkHelper.getInstance(mContext).getNetworkType();
        if (net == -1) {
          toast(R.string.network_exception_retry_later,"BaseBLIViewEntity::8");
        } else {
          if (downloadUrl == null || "".equals(downloadUrl.trim())) {
            toast("设置失败，请稍后再试");
            return;
          }
          if (StorageUtils.checkStorageSpace(mContext)) {
            boolean closeOnComplete = false;
            // Setting type "0" closes the action dialog when the download completes, and
            // onUpdateLocalRingtone then sets no tone.
            if ("0".equals(mSetType)) {
              closeOnComplete = true;
            }
            // An existing downloader is reconfigured with the current setting type and popup,
            // which may differ from those it was built with.
            if (mDownloadHelper == null) {
              createDownloadHelper(closeOnComplete);
            } else {
              mDownloadHelper.setCloseOnComplete(closeOnComplete);
              mDownloadHelper
                  .setActionDialog(mSetMyWorkWindow);
              mDownloadHelper.setTag(mSetType);
            }
            String fileName = mLocalRingName + "_"
                + mContext.getString(R.string.app_name);
            fileName += "_" + Md5Util.md5(downloadUrl);

            WebMusicItem item = new WebMusicItem();
            item.setFileDownloadUrl(downloadUrl);
            item.setFileName(fileName);
            mDownloadHelper.startDownload(item);
          }
        }
      }

    });

  }

  public void onDownloadTipError(final String error) {
    mUIHandler.postEvent(new Runnable() {
      @Override
      public void run() {
        toast(error);
      }
    });
  }

  protected void onDynShareUrlGet(ShareResult param) {

  }

  protected void onEnjoyOrUnEnjoyPerson(BaseResult param) {

  }

  protected void onLikeOrUnLikeOK(ShareResult param) {

  }

  /**
   * Starts registration with command 2 (CMD_SET_LOCAL_RING). bussnessType becomes mCondition for
   * the later permission check.
   */
  public void onNeedRegRingtone(int bussnessType) {
    registerBussness(bussnessType, null, 2);
  }

  /**
   * Same, but records CMD_SET_COLORRING, so the successful result repeats setCR.
   */
  @Override
  public final void onNeedRegRingtoneUser(int bussnessType, String taskType) {
    registerBussness(bussnessType, taskType, CMD_SET_COLORRING);
  }

  /**
   * The biz reports that no caller is bound. The binding dialog opens on the UI handler with
   * CMD_SET_COLORRING, so success repeats setCR.
   */
  @Override
  public final void onNoCaller() { // 没有头铃
    mUIHandler.postEvent(new Runnable() {

      @Override
      public void run() {
        bindCallerAtSetColorring(CMD_SET_COLORRING);
      }

    });

  }

  @Override
  public void onOpenDiyRingClickCancel(int type) {

  }

  @Override
  public void onOpenDiyRingClickOK(int type) {

  }

  @Override
  public void onOpenDiyRingEnter(int type) {

  }

  /**
   * Once the DIY service is open, the pending item is saved as work. The dym form is checked
   * before the RingResItem form.
   */
  @Override
  public void onOpenDiyRingSuccess(int type) {
    if (mSetColorRingDym != null) {
      saveWorkRequest(mSetColorRingDym.mWorkId,
          mSetColorRingDym.getAudioUrl(),
          mSetColorRingDym.getTitle());
    } else if (mSetColoRingInfo != null) {
      saveWorkRequest(mSetColoRingInfo.getId(),
          mSetColoRingInfo.getAudioUrl(), mSetColoRingInfo.getTitle());
    }
  }

  @Override
  public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult result,
      int type) {

  }

  /**
   * Same follow-up as onOpenDiyRingSuccess, for the ring service.
   */
  @Override
  public void onOpenRingSuccess() {
    if (mSetColorRingDym != null) {
      saveWorkRequest(mSetColorRingDym.mWorkId,
          mSetColorRingDym.getAudioUrl(),
          mSetColorRingDym.getTitle());
    } else if (mSetColoRingInfo != null) {
      saveWorkRequest(mSetColoRingInfo.getId(),
          mSetColoRingInfo.getAudioUrl(), mSetColoRingInfo.getTitle());
    }
  }

  @Override
  public void onOpenRingTaskSuccess(SubmitColorringTaskResult result, int type) {

  }

  @Override
  public void onOpenRingtoneSuccess(BaseResult result) {

  }

  /**
   * Runs on the UI handler. TYPE_NORMAL sets silent mode and shows SettingSuccessDialog with the
   * ShareResult effect-time fields, so result must be a ShareResult there. TYPE_SUBMIT sets silent
   * mode and toasts. TYPE_ORDER only toasts.
   */
  @Override
  public void onOrderRingtoneSuccess(final BaseResult result, final int type) {
    mUIHandler.postEvent(new Runnable() {
      @Override
      public void run() {
        if (type == RingSetter.TYPE_NORMAL) {
          MyApplication.getInstance().setSilentMode(true);
          SettingSuccessDialog settingSuccessDialog = new SettingSuccessDialog(
              mContext, result.getReturnDesc(),
              ((ShareResult) result).mEffecttimetips,
              ((ShareResult) result).mEffecttime);
          settingSuccessDialog.setOkListener(new SettingSuccessDialog.OkListener() {
            @Override
            public void onClickOk() {
              onClickSetOkBtn();
            }
          });
          settingSuccessDialog.show();
        } else if (type == RingSetter.TYPE_SUBMIT) {
          MyApplication.getInstance().setSilentMode(true);
          toast(result.getReturnDesc());
        } else if (type == RingSetter.TYPE_ORDER) {
          toast(result.getReturnDesc());
        }
      }
    });

  }

  /**
   * Clears the "loading more" flag whenever the screen pauses.
   */
  @Override
  public void onPause() {
    super.onPause();
    mRequestMoreIng = false;
  }

  /**
   * After phone login, CMD_SET_NEW_DIY_COLORRING restarts setDiyWorkColorRing. CMD_SET_COLORRING
   * logs the statistic, checks for a service still being opened and then calls setCR with the
   * pending item, without the permission switch used in bindCallerSuccess. Other codes do nothing.
   */
  protected void onPhoneLoginSuccess() {
    if (mBLIType == CMD_SET_NEW_DIY_COLORRING) {
      if (mSetColorRingDym != null) {
        setDiyWorkColorRing(mSetColorRingDym);
      } else if (mSetColoRingInfo != null) {
        setDiyWorkColorRing(mSetColoRingInfo);
      }
    } else if (mBLIType == CMD_SET_COLORRING) {
      if (!mIsNormlCR) {
        StatisticsUtil.onEvent(mActivity,
            "click_lvzuan_loginsuccess");
      }
      ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
      if (info != null) {
        String caller = info.getCaller();
        if (caller != null && !"".equals(caller.trim())) {
          // 业务办理情况
          QueryTaskStatusResult.TaskItem item = AudioInfoCache.getTaskItem(caller);
          if (item != null
              && (item.openingDiyRing() || item.openingRing())) {
            toast(R.string.opening_diyring_tip,"BaseBLIViewEntity::10");
            return;
          }
        }
      }
      if (info != null) {
        if (mSetColoRingInfo != null) {
          setCR(mSetColoRingInfo, false);
        } else if (mSetColorRingDym != null) {
          setCR(mSetColorRingDym, false);
        }
      }
    }
  }

  protected void onPlayerBufferStarted(Object curData, int category, int index,
      PlayableItem item) {

  }

  /**
   * A null description falls back to the generic playback error text.
   */
  protected void onPlayerError(String error) {
    if (error != null) {
      toast(error);
    } else {
      toast(R.string.playback_error,"BaseBLIViewEntity::7");
    }
  }

  protected void onPlayerStarted(int type) {
  }

  protected void onPlayerStopped() {

  }

  /**
   * Ignored without a player or action. If the player's current item is not this entity's
   * mCurPlayItem by reference, every event is reported as onPlayerStopped. Otherwise PLAYING and
   * prepare report onPlayerStarted, completion reports stopped, and an error reports its
   * description and forgets the item. Stream end moves the temp file onto the cache path.
   */
  protected void onReceivePlayerEvent(Context context, Intent intent) {
    String action = intent.getAction();
    final PlayerService player = getPlayer();
    if (player == null || action == null) {
      return;
    }

    PlayableItem itemBase = player.getCurrentItem();
    // This check runs before the action switch, so even a stream-end broadcast for another
    // entity's item only reports stopped here.
    if (mCurPlayItem == null || itemBase == null || mCurPlayItem != itemBase) {
      onPlayerStopped();
      return;
    }

    if ("com.iflytek.ringdiy.requesturl.start".equals(action)) {

    } else if ("com.iflytek.ringdiy.requesturl.end".equals(action)) {

    } else if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {
      PlayState mPlayState = player.getPlayState();
      if (null == mPlayState) {
        onPlayerStopped();
      } else {
        switch (mPlayState) {
        case PLAYING: {
          if (mCurPlayItem.isSameAs(itemBase)) {
            onPlayerStarted(ON_PLAY_START);
          }
          break;
        }
        default:
          break;
        }
      }
    } else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {
      onPlayerStopped();
    } else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {
      if (mCurPlayItem.isSameAs(itemBase)) {
        onPlayerStarted(ON_PLAY_PREPARE);
      }
    } else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
      LogUtil.log("jdoe", "播放出错");
      if (mCurPlayItem.isSameAs(itemBase)) {
        String reason = intent
            .getStringExtra("playerrordesc");
        onPlayerError(reason);
        // Forgetting the item makes later broadcasts take the stopped path above instead of
        // reporting this item again.
        mCurPlayItem = null;
      }
    } else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
      // The old cache file is deleted first because File.renameTo may fail when the target exists.
      // The access time is updated only when a temp file was renamed. Both paths are cleared
      // either way, so a second stream-end event does nothing.
      if (mAudioFilePath != null && mTempFilePath != null) {
        File oldFile = new File(mAudioFilePath);
        if (oldFile.exists()) {
          oldFile.delete();
        }
        File file = new File(mTempFilePath);
        if (file.exists()) {
          file.renameTo(oldFile);
          AudioCache.updateAccessTime(mAudioFilePath);
        }
        mAudioFilePath = null;
        mTempFilePath = null;
      }
    }

  }

  @Override
  public void onRingTipError(final String error) {
    mUIHandler.postEvent(new Runnable() {
      @Override
      public void run() {
        toast(error);
      }
    });
  }

  /**
   * Null means the submission did not go through, and a failed result gets another toast. On
   * success the dialog names the ring: the RingResItem title is preferred over the dym's mName,
   * and ringName is null when neither item is set.
   */
  protected void onSetColorRingComplte(SaveWorkResult param) {
    if (param == null) {
      toast("彩铃设置提交失败,请稍后再试");
      return;
    }
    if (param.requestFailed()) {
      toast("彩铃设置失败,请稍后再试");
    } else {
      String ringName = null;
      if (mSetColoRingInfo != null) {
        ringName = mSetColoRingInfo.getTitle();
      } else if (mSetColorRingDym != null) {
        ringName = mSetColorRingDym.mName;
      }
      new SettingSuccessDialog(mActivity, "正在为你设置彩铃", "正在为你设置彩铃《"
          + ringName + "》,预计4小时后生效", "4小时").show();
    }
  }

  @Override
  public void onSetColorring(String orderId) {

  }

  @Override
  public void onSetColorringFailed(S_task_syncResult task, StatData statInfo,
      String callFor) {
  }

  @Override
  public void onSetColorringSuccess(S_task_syncResult task, StatData statInfo,
      String callFor) {
  }

  /**
   * Toasts that this ring cannot be set, then lets the subclass refresh its list through
   * notifySetColorRingAdapter.
   */
  @Override
  public void onSetOptColorringNotSupport() {
    toast(R.string.cannot_set_colorring_tip);
    notifySetColorRingAdapter();
  }

  protected void onShareOK(ShareResult param) {

  }

  /**
   * Shows the free-offer dialog on the UI handler. "Later" opens registration with
   * CMD_SET_COLORRING. Success, which also toasts, and failure both clear the pending command and
   * call setCR directly with the pending item, RingResItem first.
   */
  @Override
  public final void onShowFreeActivity(final int type, final FreeTips freeInfo) {
    mUIHandler.postEvent(new Runnable() {
      @Override
      public void run() {
        FreeActivityDialog.FreeActivityListener listener = new FreeActivityDialog.FreeActivityListener() {

          @Override
          public void onGetFreeActivityLater(String taskType) {
            registerBussness(type, taskType,
                CMD_SET_COLORRING);
          }

          @Override
          public void onGetFreeActivitySuccess(String taskType,
              String countTips) {
            Toast.makeText(mContext, "成功领取", Toast.LENGTH_SHORT)
                .show();
            mBLIType = -1;
            mCondition = -1;
            if (mSetColoRingInfo != null) {
              setCR(mSetColoRingInfo, false);
            } else if (mSetColorRingDym != null) {
              setCR(mSetColorRingDym, false);
            }
          }

          @Override
          public void onGetFreeFailed(String taskType) {
            mBLIType = -1;
            mCondition = -1;
            if (mSetColoRingInfo != null) {
              setCR(mSetColoRingInfo, false);
            } else if (mSetColorRingDym != null) {
              setCR(mSetColorRingDym, false);
            }
          }

          @Override
          public void onOpenDiyringSuccess(String taskType) {

          }

        };
        GetFreeActivityDialog dialog = new GetFreeActivityDialog(
            mContext, freeInfo, listener);
        dialog.showDialog();
      }
    });
  }

  /**
   * Shows OpenDiyRingDialog with the stored work fields. Only a successful DIY opening clears
   * mBLIType and mCondition, and the other callbacks do nothing.
   */
  @Override
  public final void onShowFreeActivityExpire(final int type,
      final FreeTips freeInfo, final String taskType) {
    mUIHandler.postEvent(new Runnable() {

      @Override
      public void run() {
        FreeActivityDialog.FreeActivityListener listener = new FreeActivityDialog.FreeActivityListener() {

          @Override
          public void onGetFreeActivityLater(String taskType) {
          }

          @Override
          public void onGetFreeActivitySuccess(String taskType,
              String countTips) {

          }

          @Override
          public void onGetFreeFailed(String taskType) {

          }

          @Override
          public void onOpenDiyringSuccess(String taskType) {
            mBLIType = -1;
            mCondition = -1;
          }

        };
        OpenDiyRingDialog dialog = new OpenDiyRingDialog(
            mContext, freeInfo, listener);
        dialog.setDiyRingParams(mWorkId, mWorkType, mName,
            taskType, mIsUnCheck);
        dialog.showDialog();
      }
    });

  }

  /**
   * Mirrors onCancel for a wait dialog that timed out, adding a toast per type.
   * CMD_SHOW_GET_TENCENTUSER_DIALOG only toasts, and unknown types are ignored.
   */
  @Override
  public void onTimeout(LoadingDialog dialog, int requestType) {
    switch (requestType) {
    case CMD_SHOW_GET_TENCENTUSER_DIALOG:
      toast("未获到微博好友动态");
      break;
    case GET_CONTACTS_DIALOGID:
      if (mContactsFetcherHelper != null) {
        mContactsFetcherHelper.cancel();
        mContactsFetcherHelper = null;
      }
      toast("未获取到通讯录好友");
      break;
    case -100:
      if (mContactsFetcherHelper != null) {
        mContactsFetcherHelper.cancel();
        mContactsFetcherHelper = null;
      }
      toast("未获取到联系人");
      break;
    case 133:
    case 134:
    case 135:
    case 145:
      cancelReq();
      toast(R.string.network_timeout,"BaseBLIViewEntity::11");
      break;
    case 229:
    case 234:
      if (mRequestQueue != null)
        mRequestQueue.cancelAll(Integer.valueOf(requestType));
      toast(R.string.network_timeout);
      break;
    default:
      break;
    }
  }

  /**
   * 
   * 回调函数－下载铃声成功
   */
  protected final void onUpdateLocalRingtone(WebMusicItem result) {

    // Nothing is set when there is no result, no setting type, or type "0". A download whose file
    // is missing from the ring directory is also skipped.
    if (result == null || mSetType == null || "0".equals(mSetType)) {
      return;
    }
    String path = result.getFileName();
    File file = new File(PathManager.getInstance().getRingDir()
        + path);
    if (!file.exists()) {
      return;
    }

    // The title is the file name without its extension: "song_x.mp3" becomes "song_x". index > 0
    // keeps a name that only starts with '.'.
    int index = path.lastIndexOf('.');
    if (index > 0) {
      path = path.substring(0, index);
    }
    // A result of 1 toasts success and tries the set-ring ad, 2 toasts failure, and any other
    // value shows nothing. A setting type other than "1" or "2" returns before this check.
    int ret = -1;
    int okTip = -1;
    int errorTip = -1;
    if ("1".equals(mSetType)) {
      ret = com.iflytek.utility.RingSetter.setAlarmRing(mContext, file.getAbsolutePath(), path,
          AudioFileUtils.getDuration(file.getAbsolutePath()), false);
      okTip = com.iflytek.essentialring.R.string.set_alarm_success;
      errorTip = com.iflytek.essentialring.R.string.set_alarm_failed;
    } else if ("2".equals(mSetType)) {
      ret = com.iflytek.utility.RingSetter.setSmsRing(mContext, file.getAbsolutePath(), path,
          AudioFileUtils.getDuration(file.getAbsolutePath()), false);
      okTip = com.iflytek.essentialring.R.string.set_sms_success;
      errorTip = com.iflytek.essentialring.R.string.set_sms_failed;
    } else {
      return;
    }
    if (1 == ret) {
      toast(okTip,"BaseBLIViewEntity::14");
      loadSetringAD();
    } else if (2 == ret) {
      toast(errorTip,"BaseBLIViewEntity::15");
    }
  }

  /**
   * Plays outside any category by passing -1.
   */
  protected int playOrStop(Object data, int index) {
    return playOrStop(data, -1, index);
  }

  /**
   * Returns -1 without data, a player or a playable item, 0 when this tap stopped this entity's
   * item while preparing or playing, and 1 when playback was started. Example: a cache file that
   * exists is played as a LocalPlayableItem and returns 1 with no temp path recorded.
   */
  protected int playOrStop(Object data, int category, int index) {
    if (data == null) {
      return -1;
    }
    // 去检测播放器
    PlayerService player = getPlayer();
    if (player == null) {
      return -1;
    }
    final PlayState state = player.getPlayState();
    PlayableItem curPlayItme = player.getCurrentItem();
    // The toggle applies only while the player is PREPARE or PLAYING. A paused or stopped match
    // falls through and starts playback again.
    if (isTheSamePlayableItem(curPlayItme, mCurPlayItem, category, index)
        && (state == PlayState.PREPARE || state == PlayState.PLAYING)) {
      // 停止播放当前播放内容
      player.stop();
      onPlayerStopped();
      return 0;
    }
    // Cleared first so a cached play leaves nothing for the stream-end handler to move.
    mAudioFilePath = null;
    mTempFilePath = null;
    boolean isCached = false;
    String cacheFileName = formatAudioCacheFileName(data);
    if (cacheFileName != null) {
      File cacheFile = new File(cacheFileName);
      isCached = cacheFile.exists();
    }
    // Index and category are recorded before the item is created, so they stay updated even when
    // creation fails and -1 is returned.
    this.mCurPlayIndex = index;
    this.mCurPlayCategory = category;
    if (isCached) {
      mCurPlayItem = new LocalPlayableItem(cacheFileName);
      AudioCache.updateAccessTime(cacheFileName);
      player.play(mCurPlayItem);
    } else {
      String tempFileName = formatAudioTempFileName(cacheFileName);
      mAudioFilePath = cacheFileName;
      mTempFilePath = tempFileName;
      // Any temp file from an earlier run is removed before the new item is given that save path.
      if (mTempFilePath != null) {
        File file = new File(mTempFilePath);
        if (file.exists()) {
          file.delete();
        }
      }
      mCurPlayItem = createPlayableItem(data, tempFileName);
      // A null item means the subclass could not build one. The player is stopped so it does not
      // keep playing an earlier item.
      if (mCurPlayItem == null) {
        player.stop();
        onPlayerStopped();
        return -1;
      }
      mCurPlayItem.setSavePath(mTempFilePath);
      player.play(mCurPlayItem);
      // onPlayerBufferStarted is reported only for remote items. Local files found by
      // createPlayableItem skip it.
      if (mCurPlayItem.isRemote()) {
        onPlayerBufferStarted(data, category, index, mCurPlayItem);
      }
    }
    return 1;
  }

  /**
   * Logged out: login is called and the arguments are stored for the CMD_SET_OR_CANCEL_LIKE branch
   * of onLoginResult. Logged in: the request is sent and the wait dialog gets a 30000 ms timeout
   * that ends in onTimeout.
   */
  protected final void requestLikeOrUnLike(String workId, String type,
      boolean isLike) {
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo == null || configInfo.isNotLogin()) {
      login(CMD_SET_OR_CANCEL_LIKE);
      this.mWorkId = workId;
      this.mWorkType = type;
      this.mIsLike = isLike;
    } else {
      String userId = configInfo.getUserId();
      SetOrCancelLikeRequest request = new SetOrCancelLikeRequest(
          userId, workId, type, isLike);
      String url = request.getUrl();
      mReqHandler = HttpRequestSender.send(request,
          mReqListener, url, mContext);
      showWaitDialog(30000, true,
          request.getRequestTypeId());
    }

  }

  /**
   * Same pattern as requestLikeOrUnLike, sending a SetLocalRingRequest with type "3" and no image.
   * The wait dialog has no timeout.
   */
  protected final void requestShare(String workId, String type,
      String audioUrl) {
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo == null || configInfo.isNotLogin()) {
      this.mWorkId = workId;
      this.mWorkType = type;
      this.mAudioUrl = audioUrl;
      login(CMD_SHARE);
    } else {
      String userId = configInfo.getUserId();
      SetLocalRingRequest request = new SetLocalRingRequest(userId,
          workId, type, "3", audioUrl, null);
      String url = request.getUrl();
      mReqHandler = HttpRequestSender.send(request,
          mReqListener, url, mContext);
      showWaitDialog(0, true,
          request.getRequestTypeId());
    }

  }

  /**
   * Sends the same share request with an image and needs only a config. There is no login check or
   * login replay here.
   */
  protected final void requestWxShare(String workId, String type,
      String audioUrl, String image) {
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo != null) {
      String userId = configInfo.getUserId();
      SetLocalRingRequest request = new SetLocalRingRequest(userId,
          workId, type, "3", audioUrl, image);
      String url = request.getUrl();
      mReqHandler = HttpRequestSender.send(request,
          mReqListener, url, mContext);
      showWaitDialog(0, true,
          request.getRequestTypeId());
    }
  }

  /**
   * Makes the dym the only pending item and stops if the caller has a service still being opened.
   * It records the unchecked and normal flags, then passes the login and caller gate with check
   * true, so setCR logs the click.
   */
  protected final void setColorRing(FriendsDymInfo dymInfo, boolean isUnCheck) {
    if (dymInfo == null) {
      return;
    } else {
      mSetColorRingDym = dymInfo;
      mSetColoRingInfo = null;
    }
    // 检测当前是否处于后台业务办理中
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo != null) {
      String caller = configInfo.getCaller();
      if (caller != null && !"".equals(caller.trim())) {
        // 业务办理情况
        QueryTaskStatusResult.TaskItem item = AudioInfoCache.getTaskItem(caller);
        if (item != null
            && (item.openingDiyRing() || item.openingRing())) {
          toast(R.string.opening_diyring_tip,"BaseBLIViewEntity::3");
          return;
        }
      }
    }
    mIsUnCheck = isUnCheck;
    mIsNormlCR = dymInfo.isNormalCR();
    checkLoginStatus4SetCR(dymInfo, true);
  }

  /**
   * Besides making this item the only pending one, it stores its title, id and type, which
   * registerBussness and the free-offer dialogs pass on.
   */
  protected final void setColorRing(RingResItem resInfo, boolean isUnCheck) {
    if (resInfo == null) {
      return;
    } else {
      mSetColorRingDym = null;
      mSetColoRingInfo = resInfo;
      mName = resInfo.getTitle();
      mWorkId = resInfo.getId();
      mWorkType = resInfo.getType();
    }
    // 检测当前是否处于后台业务办理中
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo != null) {
      String caller = configInfo.getCaller();
      if (caller != null && !"".equals(caller.trim())) {
        // 业务办理情况
        QueryTaskStatusResult.TaskItem item = AudioInfoCache.getTaskItem(caller);
        if (item != null
            && (item.openingDiyRing() || item.openingRing())) {
          toast(R.string.opening_diyring_tip,"BaseBLIViewEntity::4");
          return;
        }
      }
    }
    mIsUnCheck = isUnCheck;
    // 点击的是正式彩铃还是铃音宝铃音
    mIsNormlCR = resInfo.isNormalCR();
    checkLoginStatus4SetCR(resInfo, true);
  }

  /**
   * Makes the dym the pending item, blocks while a service is still opening and logs the click.
   * Logged out or without a caller it asks for login or binding with CMD_SET_NEW_DIY_COLORRING,
   * which returns here on success. With both DIY and ring statuses it saves the work directly.
   * Otherwise it queries the status first, and that reply continues in onQueryRingstatusComplete.
   */
  protected void setDiyWorkColorRing(FriendsDymInfo dymInfo) {
    if (dymInfo == null) {
      return;
    } else {
      mSetColorRingDym = dymInfo;
      mSetColoRingInfo = null;
    }
    // 检测当前是否处于后台业务办理中
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo != null) {
      String caller = configInfo.getCaller();
      if (caller != null && !"".equals(caller.trim())) {
        // 业务办理情况
        QueryTaskStatusResult.TaskItem item = AudioInfoCache.getTaskItem(caller);
        if (item != null
            && (item.openingDiyRing() || item.openingRing())) {
          toast(R.string.opening_diyring_tip,"BaseBLIViewEntity::3");
          return;
        }
      }
    }
    StatisticsUtil.onEvent(mActivity,
        "click_lvzuan_setcolorring");
    // 判断用户是否登录，如果没有登录则使用手机号码登录，并判断是否有头铃
    if (configInfo == null || configInfo.isNotLogin()) {
      loginWithCallerAtSetColorring(CMD_SET_NEW_DIY_COLORRING);
    } else {
      if (!configInfo.hasCaller()) {
        bindCallerAtSetColorring(CMD_SET_NEW_DIY_COLORRING);
      } else {
        // A refusal here has already shown its toast, so nothing else happens.
        if (this.checkSetColorRingAbleWithHint()) {
          AccountInfo userInfo = configInfo.getAccountInfo();
          if (userInfo == null || !userInfo.isDiyRingUser2()
              || !userInfo.isRingUser2()) {
            QueryDiyStatusRequest request = new QueryDiyStatusRequest(
                configInfo.getCaller(), "3");
            mRequestQueue.add(VolleyRequests.createRequest(request,
                mVolleyRequestListener));
            this.showWaitDialog(0, true, request.getRequestTypeId());
          } else {
            saveWorkRequest(
                dymInfo.mWorkId, dymInfo.getAudioUrl(),
                dymInfo.getTitle());
          }
        }
      }
    }
  }

  /**
   * Same flow as the FriendsDymInfo overload, using the RingResItem's id, audio URL and title.
   */
  protected void setDiyWorkColorRing(RingResItem resInfo) {
    if (resInfo == null) {
      return;
    } else {
      mSetColorRingDym = null;
      mSetColoRingInfo = resInfo;
    }
    // 检测当前是否处于后台业务办理中
    ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    if (configInfo != null) {
      String caller = configInfo.getCaller();
      if (caller != null && !"".equals(caller.trim())) {
        // 业务办理情况
        QueryTaskStatusResult.TaskItem item = AudioInfoCache.getTaskItem(caller);
        if (item != null
            && (item.openingDiyRing() || item.openingRing())) {
          toast(R.string.opening_diyring_tip,"BaseBLIViewEntity::3");
          return;
        }
      }
    }
    StatisticsUtil.onEvent(mActivity,
        "click_lvzuan_setcolorring");
    // 判断用户是否登录，如果没有登录则使用手机号码登录，并判断是否有头铃
    if (configInfo == null || configInfo.isNotLogin()) {
      loginWithCallerAtSetColorring(CMD_SET_NEW_DIY_COLORRING);
    } else {
      if (!configInfo.hasCaller()) {
        bindCallerAtSetColorring(CMD_SET_NEW_DIY_COLORRING);
      } else {
        if (this.checkSetColorRingAbleWithHint()) {
          AccountInfo userInfo = configInfo.getAccountInfo();
          if (userInfo == null || !userInfo.isDiyRingUser2()
              || !userInfo.isRingUser2()) {
            QueryDiyStatusRequest request = new QueryDiyStatusRequest(
                configInfo.getCaller(), "3");
            mRequestQueue.add(VolleyRequests.createRequest(request,
                mVolleyRequestListener));
            this.showWaitDialog(0, true, request.getRequestTypeId());
          } else {
            saveWorkRequest(resInfo.getId(),
                resInfo.getAudioUrl(), resInfo.getTitle());
          }
        }
      }
    }
  }

  /**
   * Keeps the dym as the local-ring item, derives mLocalRingName with '*' replaced by 'x', and
   * hands its work id, type and audio URL to the core setLocalRing with check true.
   */
  protected final void setLocalRing(String type, FriendsDymInfo dymInfo) {
    if (dymInfo == null) {
      return;
    } else {
      this.mSetLocalInfo = dymInfo;
      mSetLocalRing = null;
      mLocalRingName = dymInfo.mName.replaceAll("[*]", "x");
    }
    setLocalRing(dymInfo.mWorkId, dymInfo.mWorkType, type,
        dymInfo.getAudioUrl(), true);
  }

  /**
   * Returns without action when the title or audio URL is empty, because both are needed for the
   * file name and the download.
   */
  protected final void setLocalRing(String type, RingResItem info) {
    if (info == null || TextUtil.isEmpty(info.getTitle())
        || TextUtil.isEmpty(info.getAudioUrl())) {
      return;
    } else {
      mSetLocalRing = info;
      mSetLocalInfo = null;
      mLocalRingName = info.getTitle().replaceAll("[*]", "x");
    }
    setLocalRing(info.getId(), info.getType(), type,
        info.getAudioUrl(), true);
  }

  /**
   * Logs the click only when check is true. It needs storage, and without it the flow stops with a
   * toast. The pending command is cleared because this path sets no login replay, and the fields
   * the replay branches read are stored before the download starts.
   */
  protected final void setLocalRing(String workId, String type,
      String setType, String downLoadUrl, boolean check) {
    if (check)
      StatisticsUtil
          .onEvent(mActivity, "click_set_localring");

    if (!PathManager.getInstance().isStorageAvailable()) {
      toast(R.string.sd_inexistence_tips,"BaseBLIViewEntity::6");
      return;
    }

    // 去该铃音
    mBLIType = -1;
    // These are the same fields onLoginResult and bindCallerSuccess pass back in when they repeat
    // CMD_SET_LOCAL_RING.
    this.mWorkId = workId;
    this.mWorkType = type;
    this.mSetType = setType;
    this.mAudioUrl = downLoadUrl;
    onDownloadRingring(downLoadUrl);
  }

  /**
   * Stores the request before the login check so the CMD_ENJOY_USER branch of onLoginResult can
   * resend it. A request whose target is the user is dropped. Otherwise the user id is filled in
   * and the request is sent with a 30000 ms wait dialog.
   */
  protected final void setOrCancelEnjoyUser(
      SetOrCancelEnjoyUserRequest request, ConfigInfo info) {
    mSetOrCancelEnjoyUserRequest = request;
    if (info == null || info.isNotLogin()) {
      login(CMD_ENJOY_USER);
      return;
    }
    String userId = info.getUserId();
    // userId is dereferenced here, so a logged-in config must return a non-null user id.
    if (userId.equals(request.getTargetUserId())) {
      return;
    }
    this.mSetOrCancelEnjoyUserRequest.setUserId(userId);
    String url = mSetOrCancelEnjoyUserRequest.getUrl();
    mReqHandler = HttpRequestSender.send(
        mSetOrCancelEnjoyUserRequest, mReqListener, url, mContext);
    showWaitDialog(30000, true,
        mSetOrCancelEnjoyUserRequest.getRequestTypeId());
  }

  /**
   * Clears the notification manager's current item only when it is this entity's item, and then
   * forgets the stored reference.
   */
  public void setPlayNotifiExitSecPgFlag() {
    PlayNotificationManager.PlayNotificationItem curNotificationItem = PlayNotificationManager.getInstance()
        .getCurrentItem();
    if (curNotificationItem != null
        && curNotificationItem.isSameItem(mCurNotificationRingItem)) {
      PlayNotificationManager.getInstance().clearCurrentItem();
      mCurNotificationRingItem = null;
    }

  }

  /**
   * Stops only if the subclass's isTheSamePlayableItem matches the player's current item to this
   * entity's item, category and index.
   */
  protected final void stopPlayer() {
    PlayerService player = getPlayer();
    if (player != null
        && isTheSamePlayableItem(player.getCurrentItem(), mCurPlayItem,
            mCurPlayCategory, mCurPlayIndex)) {
      player.stop();
    }
  }

  /**
   * Reference check instead of the subclass comparison, used in onDestroy. It does nothing if this
   * entity never started an item.
   */
  protected final void stopPlayer2() {
    PlayerService player = getPlayer();
    if (player != null && mCurPlayItem != null
        && player.getCurrentItem() == mCurPlayItem) {
      player.stop();
    }
  }

  /**
   * Fills the download-complete text with the ring directory and the local-ring page label.
   */
  public void toastAfterDownloadComplete() {
    toast(String.format(mActivity.getString(R.string.download_complete_tips),
        PathManager.getInstance().getRingDir(),
        mActivity.getString(R.string.mypage_local_ring)));

  }

  /**
   * Setting the fields back to null lets a later registerReceiver register fresh receivers.
   */
  protected void unRegisterReceiver() {
    if (mPlayerEventListener != null) {
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
          mPlayerEventListener);
      mPlayerEventListener = null;
    }
    if (mPlayNotificationClickReceiver != null) {
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
          mPlayNotificationClickReceiver);
      mPlayNotificationClickReceiver = null;
    }
  }
}
