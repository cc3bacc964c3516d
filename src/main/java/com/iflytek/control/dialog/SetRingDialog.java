/*
 * Drives setting a local audio file as a phone, alarm, SMS or contact ring from a bottom dialog.
 * showDialog builds the dialog on first use, which also registers the file in the media store, and
 * sends a report. A row click records operationType; on dual-SIM devices it first asks for a slot
 * through SimSlotDialog. applyRingFile then calls RingSetter, tells SetRingListener the outcome
 * and closes the dialog. onDismiss reads operationType to open a RingtoneResultDialog, show the
 * dialog again or do nothing, so operationType must be final before the dialog closes. The contact
 * path loads contacts behind a LoadingDialog and then opens SetSpecialRingActivity.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.setlocalringbyid.SetLocalRingByIdRequest;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.data.ContactDataCache;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.ShareCallback;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.internal.SimSlotChecker;

import java.io.File;
import java.util.List;

/**
 * 设置本地铃声弹出页面
 */
public class SetRingDialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener,
		LoadingDialog.WaitDialogListener {

  /**
   * 设置本地铃声弹出页面按钮的监听
   * 
   */
  public interface SetRingListener {
    public void onSetSuccess(int type); // 设置成功

    public void onSetFailed(int type); // 设置失败

    public void onCancelSet(); // 取消设置
  }

  private SetRingListener listener; // 设置监听器
  protected Handler handler;

  protected Activity activity;
  protected BaseFragment fragment;

  protected Dialog dialog; // 弹出页面
  protected View setRingLayout;
  protected View setAlarmLayout;
  protected View setSmsLayout;
  protected View setContactLayout;
  protected View cancelView;

  protected LoadingDialog waitDialog; // 等待页面

  /**
   * Gates reportDismissed and reportRingState. It is private and assigned only here.
   */
  private boolean syncEnabled = true; // 是否上报操作状态

  protected String filePath; // 设置的文件路径
  protected String ringName; // 设置的名称
  protected String ringId; // 被设置的铃声的id
  protected String ringCode; // 被设置的铃声的资源码
  protected long ringDuration = 0; // 设置铃声的文件时长
  protected RingResItem ringItem;
  /**
   * Codes: -1 means none. 1 and 2 are the phone ring via setPhoneRing and setSecondaryPhoneRing. 3
   * is the alarm. 4 and 5 are the SMS ring via setSmsRing and setSecondarySmsRing. 6 is the
   * contact ring. 7 means show the dialog again after RingSetter returned 3.
   */
  protected int operationType = -1; // 点击类型
  /**
   * Once true, later reports are marked as not the first operation.
   */
  protected boolean hasSetRing = false; // 是否设置过铃声
  private int requestCode = 0; // 跳转联系人铃声设置页面的request值

  private ContactFetcher contactFetcher = null; // 通讯录获取
  protected RingtoneResultDialog.PlayStartListener callback; // 回调
  protected boolean autoFinish = true; // 操作完毕后是否自动结束

  public SetRingDialog() {
  }

  public SetRingDialog(Activity activity, BaseFragment frag, int requestCode,
      RingResItem item, String id, String code, String filePath, String name,
      Handler h, RingtoneResultDialog.PlayStartListener back) {
    this.activity = activity;
    this.fragment = frag;
    this.requestCode = requestCode;
    this.filePath = filePath;
    this.ringName = name;
    this.handler = h;
    this.ringId = id;
    this.ringCode = code;
    this.callback = back;
    this.ringItem = item;

    // Needs filePath and ringItem assigned first, because initDuration reads both.
    initDuration();

    MyApplication.getInstance().setLoginSynced(true);
  }

  protected void buildDialog() {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    LayoutInflater layoutInflater = LayoutInflater.from(activity);
    View contentView = layoutInflater.inflate(R.layout.set_local_ring_dialog,
        null);

    setRingLayout = contentView.findViewById(R.id.set_ring_layout);
    setRingLayout.setOnClickListener(this);
    setAlarmLayout = contentView.findViewById(R.id.set_alarm_layout);
    setAlarmLayout.setOnClickListener(this);
    setSmsLayout = contentView.findViewById(R.id.set_sms_layout);
    setSmsLayout.setOnClickListener(this);
    setContactLayout = contentView.findViewById(R.id.set_contact_layout);
    setContactLayout.setOnClickListener(this);
    cancelView = contentView.findViewById(R.id.dlg_cancel);
    cancelView.setOnClickListener(this);

    // The back key clears operationType, so the dismissal that follows takes the default branch in
    // onDismiss instead of opening a result dialog.
    dialog = new BaseDialog(activity) {
      @Override
      protected void onBackKey() {
        operationType = -1;
      }
    };
    dialog.setContentView(contentView);
    dialog.getWindow().setWindowAnimations(R.style.dialog_pop_anim);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnDismissListener(this);

    // 先加入音乐库，再设置为铃声
    int res = RingSetter.addToMediaStore(activity, filePath, ringName,
        ringDuration, false);
    if (1 == res) {
      LogUtil.log("ringdev", "加入媒体库成功");
    } else {
      LogUtil.log("ringdev", "加入媒体库失败");
    }
  }

  private class ReselectDismissListener implements DialogInterface.OnDismissListener {

    public void onDismiss(DialogInterface dialog) {
      if (dialog instanceof SimSlotDialog) {
        // A result other than -1 becomes the operation type directly and applies the file. With
        // -1, the type chosen earlier stays and nothing is applied.
        int result = ((SimSlotDialog) dialog).getResult();
        if (result != -1) {
          operationType = result;
          applyRingFile(filePath);
        }
      }
    }
  }

  /**
   * 铃声类型选择对话框
   */
  SimSlotDialog typeDialog;

  private void chooseRingFile() {
    // Preset to 1. On single-SIM devices this value is applied as-is; on dual-SIM devices the slot
    // dialog's result may replace it.
    operationType = 1;

    // 显示一个选择类型的dialog
    if (SimSlotChecker.isDualSim(activity)) {
      // One SimSlotDialog is shared with chooseSmsRing, and its mode is reset each time (1 here, 2
      // for SMS). Applying the file waits for that dialog's dismissal.
      if (typeDialog == null) {
        typeDialog = new SimSlotDialog(activity, 1);
        typeDialog.setOnDismissListener(new ReselectDismissListener());
      } else {
        typeDialog.setMode(1);
      }
      if (!typeDialog.isShowing()) {
        typeDialog.show();
      }
    } else {
      applyRingFile(filePath);
    }
  }

  private void chooseSmsRing() {
    operationType = 4;
    // 显示一个选择类型的dialog
    if (SimSlotChecker.isDualSim(activity)) {
      if (typeDialog == null) {
        typeDialog = new SimSlotDialog(activity, 2);
        typeDialog.setOnDismissListener(new ReselectDismissListener());
      } else {
        typeDialog.setMode(2);
      }
      if (!typeDialog.isShowing()) {
        typeDialog.show();
      }
    } else {
      applyRingFile(filePath);
    }
  }

  private void queryContacts() {
    contactFetcher = new ContactFetcher();
    contactFetcher.fetchContacts(activity, false,
        new ContactFetcher.ContactFetchCallback() {

          public void onFetcherContactsComplete(
              final List<ContactInfo> contacts) {
            // The fetch result is posted to handler before any dialog is touched, so handler must
            // be non-null on this path.
            handler.post(new Runnable() {
              public void run() {
                onContactsLoaded(contacts);
              }
            });
          }

          public void onFetcherSingleNubContactsComplete(
              List<SingleNumContactInfo> contacts) {
          }
        });

    Toast.makeText(activity, "正在读取通讯录", Toast.LENGTH_LONG).show();

    // The wait dialog is cancelable, with -1 as both type and timeout. Cancelling it reaches
    // onCancel, which stops the fetch and reports state 4.
    showWaitDialog(true, -1, -1);
  }

  private void onContactsLoaded(List<ContactInfo> contacts) {
    dismissWaitDialog();

    // A null list and an empty list both only show a toast, and no activity starts.
    if (contacts == null || contacts.isEmpty()) {
      Toast.makeText(activity, "未获取到联系人", Toast.LENGTH_LONG).show();
    } else {
      startContactRingActivity(contacts);
    }
  }

  protected void showWaitDialog(boolean cancelable, int type, int timeout) {
    // Closing any earlier wait dialog first keeps at most one open.
    dismissWaitDialog();
    waitDialog = new LoadingDialog(activity);
    waitDialog.setTimeout(timeout);
    waitDialog.setCancelable(cancelable);
    waitDialog.setRequestTypeId(type);
    waitDialog.setOnCancelListener(this);
    waitDialog.setWaitDialogListener(this);
    waitDialog.show();
  }

  protected void dismissWaitDialog() {
    if (waitDialog != null) {
      waitDialog.dismiss();
      waitDialog = null;
    }
  }

  private void startContactRingActivity(List<ContactInfo> contacts) {
    Intent intent = new Intent(activity, SetSpecialRingActivity.class);
    intent.putExtra("name", ringName);
    intent.putExtra("path", filePath);
    intent.putExtra("contacts",
        new ContactListHelper(contacts));

    // When a fragment is given, it launches the activity so the result returns to it. Otherwise an
    // AnimationActivity gets the slide animations, and a plain activity gets a normal launch.
    if (fragment != null) {
      fragment.startActivityForResult(intent, requestCode,
          R.anim.push_left_in, R.anim.push_right_out);
    } else if (activity != null) {
      if (activity instanceof AnimationActivity) {
        ((AnimationActivity) activity).startActivityForResult(intent,
            requestCode, R.anim.push_left_in, R.anim.push_right_out);
      } else {
        activity.startActivityForResult(intent, requestCode);
      }
    }
  }

  public void setRingListener(SetRingListener l) {
    listener = l;
  }

  /**
   * 模拟选择联系人的操作
   */
  public void setContactRing(ContactInfo contact) {
    selectContact(3, contact);
  }

  private void selectContact(int type, ContactInfo contact) {
    // Type 3 with a contact comes from setContactRing. onDismiss passes types 0, 1, 2, 4 and 5
    // with no contact.
    new RingtoneResultDialog(activity, type, contact, callback, autoFinish)
        .show3();
  }

  public void showDialog() {
    if (dialog == null) {
      buildDialog();
    }

    // Sent on every call, including the reshow for type 7, whether or not the dialog then shows.
    reportDismissed();

    if (dialog != null && activity != null && !activity.isFinishing()) {
      dialog.show();
    }
  }

  protected void initDuration() {
    // Example: an item duration of 0 falls back to reading the file. If that read yields a
    // negative value, the duration becomes 0.
    if (ringItem != null) {
      ringDuration = ringItem.getRingItemDuration();
    }
    // duration为空的，需要自己去获取一下文件的时长
    if (ringDuration <= 0) {
      ringDuration = AudioFileUtils.getDuration(filePath);
    }
    if (ringDuration < 0) {
      ringDuration = 0;
    }
  }

  public boolean isShowing() {
    return dialog == null ? false : dialog.isShowing();
  }

  public void hideDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * 任意已选择类型下,点击设置完毕都会触发当前方法
   * 
   * @param path
   */
  protected void applyRingFile(String path) {
    boolean fileExist = new File(path).exists();
    // A missing file only shows a toast and returns before dismissal. The dialog stays open, and
    // onDismiss does not run.
    if (!fileExist) {
      Toast.makeText(activity, R.string.no_file_insdcard, Toast.LENGTH_LONG)
          .show();
      return;
    }

    // 设置为手机铃声，闹铃或短信铃声
    int res = 0;
    switch (operationType) {
    case 1: // 手机铃声
    case 2:
      setRingByType(operationType, path);
      break;
    case 3: // 闹铃
      res = RingSetter.setAlarmRing(activity, path, ringName, ringDuration, false);
      // RingSetter results: 1 means success and 2 means failure. 3 switches to type 7, so
      // onDismiss shows the dialog again. Other values notify no one.
      if (1 == res) {
        if (listener != null) {
          listener.onSetSuccess(operationType);
        }
      } else if (2 == res) {
        if (listener != null) {
          listener.onSetFailed(operationType);
        }
      } else if (3 == res) {
        operationType = 7;
      }
      StatisticsUtil.onEvent(activity, "set_alarmring");
      StatisticsUtil.onEvent(activity, "click_set_alarm");
      reportRingState("1");
      // Set after the report, so the report just sent still counts as a first operation when
      // nothing was set before.
      hasSetRing = true;
      break;
    case 4:
    case 5: // 短信铃声
      setSmsRing(operationType, path);
      break;
    default:
      break;
    }

    // Dismissal must come after the switch, because onDismiss acts on the final operationType.
    dialog.dismiss();
  }

  /**
   * Increments the play count and sends a state 4 request, marked as not the first operation, with
   * no callback.
   */
  protected void reportDismissed() {
    if (syncEnabled) {
      MyApplication.getInstance().incrementPlayCount();
      String userId = AppConfigManager.getInstance().getConfigInfo()
          .getUserId();
      SetLocalRingByIdRequest request = new SetLocalRingByIdRequest(userId,
          ringId, ringCode, "4", null,
          null);
      request.setFirstOperation(false);
      HttpRequestSender.send(request, null,
          request.getRequestTypeId(), activity);
    }
  }

  /**
   * 设置手机铃声
   * 
   * @param type
   * @param path
   */
  private void setRingByType(int type, String path) {
    // Set before reporting, so this path always reports as not the first operation.
    hasSetRing = true;
    int res;
    if (type == 1) {
      res = RingSetter.setPhoneRing(activity, path, ringName, ringDuration,
          false);
    } else if (type == 2) {
      res = RingSetter.setSecondaryPhoneRing(activity, path, ringName, ringDuration,
          false);
    } else {
      // Any other type counts as a failure.
      res = 2;
    }
    if (1 == res) {
      // A successful phone ring change clears the cached contact data.
      ContactDataCache.getInstance().clear();
      if (listener != null) {
        listener.onSetSuccess(operationType);
      }
    } else if (2 == res) {
      if (listener != null) {
        listener.onSetFailed(operationType);
      }
    } else if (3 == res) {
      operationType = 7;
    }
    StatisticsUtil.onEvent(activity, "set_phonering");
    StatisticsUtil.onEvent(activity, "click_set_phonering");
    reportRingState("0");
  }

  private void setSmsRing(int type, String path) {
    int res;
    if (type == 4) {
      res = RingSetter.setSmsRing(activity, path, ringName, ringDuration,
          false);
    } else if (type == 5) {
      res = RingSetter.setSecondarySmsRing(activity, path, ringName, ringDuration,
          false);
    } else {
      res = 2;
    }
    if (1 == res) {
      if (listener != null) {
        listener.onSetSuccess(operationType);
      }
    } else if (2 == res) {
      if (listener != null) {
        listener.onSetFailed(operationType);
      }
    } else if (3 == res) {
      operationType = 7;
    }
    StatisticsUtil.onEvent(activity, "set_smsring");
    StatisticsUtil.onEvent(activity, "click_set_sms");
    reportRingState("2");
    hasSetRing = true;
  }

  protected void reportRingState(String state) {
    // Skipped when sync is off or no ring id exists. States used in this class: 0 for phone or
    // contact, 1 for alarm, 2 for SMS and 4 for cancel.
    if (syncEnabled && this.ringId != null) {
      ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
      SetLocalRingByIdRequest request = new SetLocalRingByIdRequest(config.getUserId(),
          ringId, ringCode, state, null, null);
      if (hasSetRing) {
        request.setFirstOperation(false);
      }
      RequestManager queueManager = MyApplication.getInstance().getMessageQueue();
      // Without a message queue, the request is dropped. ShareCallback receives the state parsed
      // as an int, or -1 if it does not parse.
      if (queueManager != null) {
        queueManager.addRequest(request, null, null, new ShareCallback(NumberUtils.parseInt(state,
            -1)));
      }
    }
  }

  public void resetType() {
    operationType = -1;
  }

  /**
   * In this class only the wait dialog registers this listener, so it runs when contact loading is
   * cancelled. The fetcher is stopped and released.
   */
  public void onCancel(DialogInterface dialog) {
    if (contactFetcher != null) {
      contactFetcher.cancel();
      contactFetcher = null;
    }

    reportRingState("4");
  }

  public void onClick(View v) {
    if (v == setRingLayout) {
      chooseRingFile();
    } else if (v == setAlarmLayout) {
      operationType = 3;
      applyRingFile(filePath);
    } else if (v == setSmsLayout) {
      chooseSmsRing();
    } else if (v == setContactLayout) {
      // The file is checked here because this path never reaches applyRingFile.
      if (!new File(filePath).exists()) {
        Toast.makeText(activity, R.string.no_file_insdcard, Toast.LENGTH_LONG)
            .show();
        return;
      }

      // Type 6 makes onDismiss do nothing, and this dialog is not closed here.
      operationType = 6;
      queryContacts();

      StatisticsUtil.onEvent(activity, "set_contactsring");
      StatisticsUtil.onEvent(activity, "click_set_contacts");
      reportRingState("0");
      hasSetRing = true;
    } else if (v == cancelView) {
      // Cleared before dismiss so that onDismiss takes the default branch.
      operationType = -1;
      dialog.dismiss();
      if (listener != null) {
        listener.onCancelSet();
      }

      StatisticsUtil.onEvent(activity, "click_set_localring_cancel");
    }
  }

  public void onDismiss(DialogInterface dialog) {
    switch (operationType) {
    case 1: // 设置手机铃声
      selectContact(0, null);
      break;
    case 2:
      selectContact(4, null);
      break;
    case 3: // 设置闹钟铃声
      selectContact(2, null);
      break;
    case 4: // 设置短信铃声
      selectContact(1, null);
      break;
    case 5:
      selectContact(5, null);
      break;
    case 6: // 设置联系人铃声，使用启动联系人铃声设置页
      break;
    case 7: // 重新显示设置页面
      showDialog();
      break;
    default:
      // Only a dismissal of this dialog, with autoFinish on, leads to onEmptyDismiss. The
      // parameter shadows the field, hence the use of this.dialog.
      if (dialog == this.dialog) {
        if (autoFinish) {
          onEmptyDismiss();
        }
      }
    }
  }

  /**
   * 空移除(返回、轻触外面等)
   */
  private void onEmptyDismiss() {
  }

  public void onTimeout(LoadingDialog loadingDialog, int operateType) {
    // A timeout only closes the wait dialog. The fetch keeps running, and if it completes,
    // onContactsLoaded still opens the contact page.
    dismissWaitDialog();
  }
}
