/*
 * Runs a phone-number login or binding dialog with two flows: a typed flow that fetches a
 * verification code from the server and submits it with the number, and an uplink flow that sends
 * an outgoing SMS and waits for a result broadcast. loginMode picks the flow, and the SMS tab maps
 * modes 0, 2, 1 to 3, 5, 4 and back. One tracked LoadingDialog carries a request type id, so its
 * cancel or timeout stops the matching request. A Timer drives the resend countdown through a
 * main-thread Handler, and entered numbers persist in SharedPreferences for autocomplete. dismiss
 * drops the dialog, so a later show rebuilds all views.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.AppConstants;
import com.iflytek.bli.EncodeUtil;
import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.randomcode.RandomCodeRequest;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.LoginStateHelper;
import com.iflytek.ui.login.BindAccountHelper;
import com.iflytek.ui.login.LoginHelper;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.AesUtil;
import com.iflytek.utility.SmsUtil;
import com.iflytek.utility.StrLengthUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***********************************************************
 * Description: 登录、绑定弹窗
 ***********************************************************/

public class PhoneLoginDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        View.OnClickListener, HttpRequestListener, LoginStateHelper.CallerPickerListener,
        LoadingDialog.WaitDialogListener {
    protected LinearLayout rootLayout;
    protected LinearLayout centerLayout;
    protected TextView titleView;
    protected LinearLayout changeTypeLayout;
    protected View normalButton;
    protected TextView normalButtonText;
    protected View normalButtonLine;
    protected View smsButton;
    protected TextView smsButtonText;
    protected View smsButtonLine;
    protected View normalLoginLayout;
    protected TextView getCodeAgainButton;
    protected TextView getCodeTimeView;
    protected View okButton;
    protected TextView skipButton;
    protected View cancelButton;
    protected View clearCallerButton;
    protected View smsLoginLayout;
    protected View smsLoginButton;
    protected TextView smsLoginDescView;

    /**
     * Account-bind type sent with each bind request; it starts at "1", becomes "2" once the user
     * confirms the prompt raised by a bind failure with code 2108, and stays "2" for later submits
     * from this instance.
     */
    private String loginType = "1";

    protected Context context = null;
    protected LayoutInflater inflater = null;
    /**
     * 0:登录, 1:绑定号码
     */
    protected int loginMode = 0;
    private LoginListener listener;
    private LoginCallback callback;
    protected LoadingDialog progressDialog = null;

    protected AutoCompleteTextView callerInput = null;
    protected EditText codeInput = null;
    /**
     * Trimmed number read at the last code request or submit; a successful code request copies it
     * into CallerInputDialog.savedPhone so the next dialog opens pre-filled.
     */
    protected String callerNo = null;
    /**
     * Trimmed code from the last submit, reused when a bind is retried after confirmation.
     */
    protected String randomCode = null;
    protected Dialog dialog;
    /**
     * Number history offered as autocomplete suggestions; only 11-character entries are ever
     * added, and it mirrors the oldcallers preferences file.
     */
    protected List<String> oldCallers = new ArrayList<String>();

    /**
     * Handle of the pending code request, cancelled when a type-0 progress dialog is cancelled or
     * times out.
     */
    private RequestHandle randomCodeRequest = null;
    private BindAccountHelper normalLoginTask;

    // 运营商信息
    private String subscriberId;
    /**
     * Filled together with subscriberId on the first uplink send and then cached; both stay null
     * if the telephony lookup throws.
     */
    private String deviceId;

    /**
     * Seconds left before the resend button comes back; reset to 60 on every code request and
     * changed only on the Handler's thread.
     */
    private int countdownSeconds = 60;
    private TimerTask countdownTask;
    protected Timer countdownTimer;
    /**
     * A no-argument Handler binds to the constructing thread's looper, so the dialog must be built
     * on the main thread for countdown ticks to reach the views there.
     */
    private Handler handler = new Handler();

    /**
     * Non-null exactly while the result receiver is registered, which lets register and unregister
     * be called repeatedly without double registration.
     */
    private LoginReceiver loginReceiver;
    private LoginHelper smsLoginTask;

    /**
     * History is loaded before initViews because initViews builds the autocomplete adapter from
     * it. The shared LoginStateHelper is reset and then pointed at this instance, which is how
     * fillRandomCode gets called; onDismiss clears that listener again.
     */
    public PhoneLoginDialog(Context context, int loginMode, LoginCallback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.loginMode = loginMode;
        this.callback = callback;
        loadOldCallers();// 加载历史号码
        initViews();
        LoginStateHelper.getInstance().reset();
        LoginStateHelper.getInstance().setListener(this);
    }

    /**
     * 构建上行短信
     *
     */
    private String buildSmsUplinkText(String content1, String subscriberId, String deviceId) {
        // p=加密并编码后的subscriberId, t=时间
        StringBuilder originBuilder = new StringBuilder();
        // Without a subscriberId the plaintext is empty, but the message is still built and sent.
        if (subscriberId != null) {
            originBuilder.append(subscriberId);
        }

        // One timestamp string feeds both the key derivation and the t field, so key and message
        // always refer to the same instant.
        String time = TimeUtils.getDateTimeStamp();
        byte[] key = TimeUtils.getKeyBytes(context, time);
        byte[] crypted = AesUtil.encrypt(originBuilder.toString().getBytes(), key);
        String encoded = EncodeUtil.encode(crypted);

        // s is always 1 here; the final text is the format resource filled with the app name and
        // this p, t, s string.
        String content2 = "p=" + encoded + "|t=" + time + "|s=1";

        // 构造上行短信内容
        return String.format(context.getString(R.string.mo_login_sms_uplink_format), context.getString(R.string.app_name),
                content2);
    }

    /**
     * @param mode 0:普通登录页签, 1:短信登录页签
     */
    private void updateTabs(int mode) {
        // Highlights one tab by recoloring its text and underline and greying the other; values
        // other than 0 and 1 change nothing.
        switch (mode) {
            case 0:
                smsButtonLine.setBackgroundColor(context.getResources().getColor(R.color.phone_login_change_type_linecolor_normal));
                smsButtonText.setTextColor(context.getResources().getColor(R.color.phone_login_change_type_textcolor_normal));
                normalButtonLine.setBackgroundColor(context.getResources().getColor(R.color.phone_login_change_type_textcolor_select));
                normalButtonText.setTextColor(context.getResources().getColor(R.color.phone_login_change_type_textcolor_select));
                break;
            case 1:
                smsButtonLine.setBackgroundColor(context.getResources().getColor(R.color.phone_login_change_type_textcolor_select));
                smsButtonText.setTextColor(context.getResources().getColor(R.color.phone_login_change_type_textcolor_select));
                normalButtonLine.setBackgroundColor(context.getResources().getColor(R.color.phone_login_change_type_linecolor_normal));
                normalButtonText.setTextColor(context.getResources().getColor(R.color.phone_login_change_type_textcolor_normal));
                break;
            default:
                break;
        }
    }

    /**
     * @param timeout
     * @param cancelable
     * @param requestType 0:获取随机码, 1:登录
     */
    private void showProgressDialog(int timeout, boolean cancelable, int requestType) {
        // A new LoadingDialog is made only when none is showing; while one is visible the call is
        // ignored, so its earlier timeout and request type stay in force. For example, if a bind
        // starts while the type-0 code dialog is still up, a cancel still targets the code
        // request.
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setTimeout(timeout);
            progressDialog.setRequestTypeId(requestType);
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(this);
            progressDialog.setWaitDialogListener(this);
            progressDialog.show();
        }
    }

    /**
     * Needs at least 7 characters; an 11-digit number such as 12345678901 becomes 123****8901,
     * keeping the first three and last four.
     */
    private String maskCallerNo(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    /**
     * Adds the number only if it has 11 characters after trimming and is not already listed, then
     * saves the whole list at once; returns true only when something was added, so callers rebuild
     * the adapter only then.
     */
    private boolean addOldCaller(String caller) {
        if (caller != null && caller.trim().length() == 11) {
            boolean exist = false;
            int len = oldCallers.size();
            for (int i = 0; i < len; i++) {
                if (oldCallers.get(i).equals(caller)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                return false;
            }
            oldCallers.add(caller);
            saveOldCallers();
            return true;

        }
        return false;
    }

    /**
     * Used on tab switches: modes 0–2 show the typed form, modes 3–5 the SMS form and register the
     * result receiver. Unlike initModeLayout it leaves the tab bar and title alone and never
     * unregisters the receiver, which onClick does itself.
     */
    private void updateLayoutForMode() {
        if (loginMode == 0 || loginMode == 2 || loginMode == 1) {
            normalLoginLayout.setVisibility(View.VISIBLE);
            smsLoginLayout.setVisibility(View.GONE);
            updateTabs(0);
        } else if (loginMode == 3 || loginMode == 5 || loginMode == 4) {
            normalLoginLayout.setVisibility(View.GONE);
            smsLoginLayout.setVisibility(View.VISIBLE);
            updateTabs(1);
            if (loginMode == 4) {
                smsLoginDescView.setText(R.string.phone_login_smsbind_desc);
            }
            registerLoginReceiver();
        }
    }

    /**
     * Validates the number, starts the resend countdown, records the number in history and sends
     * the code request under a type-0 progress dialog. The code field is cleared first so an old
     * code is not submitted with a new number.
     */
    private void requestRandomCode() {
        // 到后台取随机码
        codeInput.setText("");
        callerNo = callerInput.getText().toString().trim();
        // Anything other than exactly 11 characters stops here, before the countdown starts or any
        // request is sent.
        if (callerNo == null || callerNo.length() != 11) {
            Toast.makeText(context, R.string.please_input_correct_phonenum, Toast.LENGTH_LONG).show();
            return;
        }
        // 更改按钮的显示
        getCodeAgainButton.setText("重新获取");
        countdownSeconds = 60;
        // 启动定时线程
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                tickCountdown();
            }
        };
        // The first tick fires at once, then one every second; from 60 the label reads 60 down to
        // 1, and the 61st tick, about a minute later, restores the button.
        countdownTimer.schedule(countdownTask, 0, 1000);
        getCodeAgainButton.setEnabled(false);
        getCodeTimeView.setVisibility(View.VISIBLE);
        getCodeAgainButton.setVisibility(View.INVISIBLE);
        LoginStateHelper.getInstance().prepare();
        // 保存输入过的手机号
        if (addOldCaller(callerNo)) {
            refreshCallerAdapter();
        }
        // 发送请求
        RandomCodeRequest codeRequest = new RandomCodeRequest();
        codeRequest.setCaller(callerNo);
        codeRequest.setType("login");
        codeRequest.setOperation("getsm");
        // Progress type 0 ties a later cancel or timeout of the progress dialog to this request
        // handle.
        randomCodeRequest = HttpRequestSender.send(codeRequest, this, codeRequest.getRequestTypeId(), context);
        showProgressDialog(LoadingDialog.getDefaultTimeout(), true, 0);
    }

    /**
     * Validates number and code, refuses the number already logged in, then runs the SMS-code
     * login for modes 0 and 2 or the account bind for every other mode, each reporting through its
     * own callback class.
     */
    private void submitLogin() {
        // 登录
        callerNo = callerInput.getText().toString().trim();
        randomCode = codeInput.getText().toString().trim();
        if (callerNo == null || callerNo.length() != 11) {
            Toast.makeText(context, R.string.please_input_correct_phonenum, Toast.LENGTH_LONG).show();
            return;
        }
        // Only an empty code is rejected; its content and length are left to the server.
        if (randomCode == null || "".equalsIgnoreCase(randomCode)) {
            String fmt = String.format(context.getString(R.string.please_input_correct_randomcode));
            Toast.makeText(context, fmt, Toast.LENGTH_SHORT).show();
            return;
        }
        ConfigInfo configInojo = AppConfigManager.getInstance().getConfigInfo();
        // 如果当前已经是登录到这个手机号，不允许重复登录
        if (configInojo.isLogin()) {
            // The comparison uses the exact stored number, and the toast shows that number masked,
            // e.g. 123****8901.
            if (callerNo.equals(configInojo.getCaller())) {
                String fmt = String.format(context.getString(R.string.login_with_the_same_phone_no),
                        maskCallerNo(AppConfigManager.getInstance().getConfigInfo().getCaller()));
                Toast.makeText(context, fmt, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (loginMode == 0 || loginMode == 2) {
            // 短信登录接口
            smsLoginTask = new LoginHelper();
            smsLoginTask.login(context, "1", callerNo, null, null, randomCode, new SmsLoginCallback());
        } else {
            // 账号绑定接口
            normalLoginTask = new BindAccountHelper();
            // Binding attaches the number to the current user id and sends the current loginType,
            // which is "2" after a confirmed retry.
            normalLoginTask.startBind(context, configInojo.getUserId(), randomCode, "1", callerNo, null, null, loginType,
                    new NormalLoginCallback());
        }
    }

    /**
     * Sends the encrypted uplink SMS to the configured uplink number, starts the background
     * service with "login" for modes 3 and 5 or "bind_force" otherwise, and waits on a 30-second
     * progress dialog. The outcome arrives through LoginReceiver broadcasts.
     */
    private void sendSmsUplink() {
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // 在主线程阻塞获取
        if (subscriberId == null) {
            // Ids are fetched only on the first send; if the lookup throws, the trace is printed
            // and both ids stay null.
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriberId = manager.getSubscriberId();
                deviceId = manager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String content = buildSmsUplinkText(AppConstants.LOGIN_SMS_TAG, subscriberId, deviceId);

        SmsUtil.sendSms(context, null, content, configInfo.getSMSUpLinkNo());
        if (loginMode != 3 && loginMode != 5) {
            KuRingManagerService.start(context, "bind_force");
        } else {
            KuRingManagerService.start(context, "login");
        }

        // Request type 1000 matches neither branch in onCancel or onTimeout, so cancelling or
        // timing out only closes the progress dialog, plus a toast on timeout.
        showProgressDialog(30000, true, 1000);
    }

    /**
     * Reads SIZE, then keys CALLER0 to CALLER(SIZE-1), skipping entries that are missing or not 11
     * characters long.
     */
    private void loadOldCallers() {
        SharedPreferences preferences = context.getSharedPreferences("com.iflytek.ui.oldcallers", Context.MODE_PRIVATE);
        int size = preferences.getInt("SIZE", 0);
        for (int i = 0; i < size; i++) {
            String caller = preferences.getString("CALLER" + i, "");
            if (caller != null && caller.trim().length() == 11) {
                oldCallers.add(caller);
            }
        }
    }

    /**
     * Nulling the field lets showProgressDialog create a fresh dialog next time.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on the timer thread and only posts to the Handler, so all view and counter changes
     * happen on the Handler's thread.
     */
    private void tickCountdown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // At 0 the button is restored and the timer cancelled, so the counter never goes
                // negative.
                if (countdownSeconds > 0) {
                    getCodeTimeView.setText(String.valueOf(countdownSeconds));
                    countdownSeconds--;
                } else if (countdownSeconds == 0) {
                    resetCountdownButton();
                }
            }
        });
    }

    /**
     * Stops the timer only; resetCountdownButton also restores the buttons and cancels the task.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Inflates the layout, binds every view field, wires the listeners, applies the mode layout
     * and builds the BaseDialog. It casts the context to Activity, so it needs an Activity
     * context, and each call replaces all view references with new ones.
     */
    protected void initViews() {
        {
            dialog = null;
            View root = inflater.inflate(R.layout.phone_login_dialog_layout, null);

            rootLayout = (LinearLayout) root.findViewById(R.id.phone_login_root_layout);
            centerLayout = (LinearLayout) root.findViewById(R.id.phone_login_center_layout);
            titleView = (TextView) root.findViewById(R.id.phone_login_title);
            changeTypeLayout = (LinearLayout) root.findViewById(R.id.phone_login_change_type_layout);
            normalButton = root.findViewById(R.id.normal_btn);
            normalButtonText = (TextView) root.findViewById(R.id.normal_btn_tv);
            normalButtonLine = root.findViewById(R.id.normal_btn_line);
            smsButton = root.findViewById(R.id.sms_btn);
            smsButtonLine = root.findViewById(R.id.sms_btn_line);
            smsButtonText = (TextView) root.findViewById(R.id.sms_btn_tv);

            normalLoginLayout = root.findViewById(R.id.phone_login_normal_login_layout);
            getCodeAgainButton = (TextView) root.findViewById(R.id.input_caller_get_code_again_btn);
            getCodeTimeView = (TextView) root.findViewById(R.id.input_caller_get_code_time);
            getCodeTimeView.setVisibility(View.GONE);
            okButton = root.findViewById(R.id.dlg_ok);
            callerInput = (AutoCompleteTextView) root.findViewById(R.id.input_caller_numedit);
            // Suggestions appear after the first typed character.
            callerInput.setThreshold(1);

            codeInput = (EditText) root.findViewById(R.id.input_caller_codeedit);
            cancelButton = root.findViewById(R.id.dlg_cancel);
            clearCallerButton = root.findViewById(R.id.clear_edit);
            clearCallerButton.setVisibility(View.GONE);

            smsLoginLayout = root.findViewById(R.id.phone_login_sms_login_layout);
            smsLoginButton = root.findViewById(R.id.phone_login_sms_login_btn);
            skipButton = (TextView) root.findViewById(R.id.phone_login_skip2);
            smsLoginDescView = (TextView) root.findViewById(R.id.phone_login_sms_login_desc);

            // 监听
            callerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus shows the clear button only when there is text; losing focus
                    // hides it entirely, while emptying the text only makes it invisible.
                    Editable editable = callerInput.getText();
                    if (hasFocus) {
                        if (editable != null && !editable.toString().equalsIgnoreCase("")) {
                            clearCallerButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        clearCallerButton.setVisibility(View.GONE);
                    }
                }
            });

            callerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null || s.toString().equalsIgnoreCase("")) {
                        clearCallerButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearCallerButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            // One onClick handles every button by comparing the clicked view with these fields.
            clearCallerButton.setOnClickListener(this);
            getCodeAgainButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            smsLoginButton.setOnClickListener(this);
            normalButton.setOnClickListener(this);
            smsButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);
            skipButton.setText("取消");

            // Runs before the BaseDialog exists; it only touches views and may register the
            // receiver.
            initModeLayout();

            dialog = new BaseDialog(context);
            dialog.setContentView(root);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);

            // Watcher mode 3 counts plain characters, so focus jumps to the code field when the
            // 11th digit is entered.
            callerInput.addTextChangedListener(new LengthLimitWatcher(context, 11, 3));
            // A number saved after a successful code request pre-fills a new dialog; a successful
            // login or bind clears it again.
            if (CallerInputDialog.savedPhone != null && !"".equals(CallerInputDialog.savedPhone.trim())) {
                callerInput.setText(CallerInputDialog.savedPhone);
            }
            refreshCallerAdapter();

            // Top padding is a fifth of the screen height, e.g. 384 px on a 1920 px screen.
            int screenHeigth = MyApplication.getInstance().initActivityHelper((Activity) context).height;
            rootLayout.setPadding(0, screenHeigth * 1 / 5, 0, 0);
        }
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    public void setNormalButtonText(String text) {
        normalButtonText.setText(text);
    }

    /**
     * Chooses the first layout from the initial mode. Modes 0–2 hide the tab bar, show the typed
     * form and raise the keyboard, mode 1 with the bind title; modes 3–5 show the tab bar and SMS
     * form, hide the title and register the receiver, mode 4 with the bind description. Any other
     * mode leaves the inflated layout as is.
     */
    protected void initModeLayout() {
        if (loginMode == 0 || loginMode == 2 || loginMode == 1) {

            changeTypeLayout.setVisibility(View.GONE);

            normalLoginLayout.setVisibility(View.VISIBLE);
            smsLoginLayout.setVisibility(View.GONE);
            ActivityUtils.showSoftInput(context);
            if (loginMode == 1) {
                titleView.setText(R.string.phone_bind_title);
            }
        } else if (loginMode == 3 || loginMode == 5 || loginMode == 4) {

            changeTypeLayout.setVisibility(View.VISIBLE);

            normalLoginLayout.setVisibility(View.GONE);
            smsLoginLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            updateTabs(1);
            if (loginMode == 4) {
                smsLoginDescView.setText(R.string.phone_login_smsbind_desc);
            }
            registerLoginReceiver();
        }

    }

    /**
     * Writes a code supplied through LoginStateHelper into the code field, replacing whatever was
     * typed.
     */
    @Override
    public void fillRandomCode(String code) {
        codeInput.setText(code);
    }

    /**
     * After dismiss the dialog is null, so this rebuilds every view and re-applies the current
     * mode before showing.
     */
    public void show() {
        if (dialog == null) {
            initViews();
        }
        dialog.show();
    }

    /**
     * 设置对话框Title
     *
     * @param title
     */
    public void setTitle(String title) {
        // Null or empty titles are ignored, keeping the existing title.
        if (TextUtil.isNotEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Dropping the reference makes the next show rebuild; onDismiss does the remaining
            // cleanup.
            dialog = null;
        }
    }

    protected void refreshCallerAdapter() {
        // A new adapter over the live list is set each time so newly added numbers are offered.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.textsearchitem, oldCallers);
        callerInput.setAdapter(adapter);
    }

    /**
     * 保存输入过的手机号
     *
     */
    public void saveOldCallers() {
        SharedPreferences preferences = context.getSharedPreferences("com.iflytek.ui.oldcallers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int size = oldCallers.size();
        // SIZE is the list size and the loop writes CALLER0 onward, the same keys loadOldCallers
        // reads back; commit writes synchronously on the calling thread.
        editor.putInt("SIZE", size);
        for (int i = 0; i < size; i++) {
            String caller = oldCallers.get(i);
            if (caller != null && caller.trim().length() == 11) {
                editor.putString("CALLER" + i, caller);
            }
        }
        editor.commit();
    }

    /**
     * Registers for the two login result actions only when no receiver is held, so repeated calls
     * from mode changes register it once.
     */
    protected void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.iflytek.ringdiyclient.login.success");
            filter.addAction("com.iflytek.ringdiyclient.login.failed");
            // Only broadcasts from this app reach it: from Android 13 it is registered as not
            // exported, before that only senders holding the app's signature permission reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(loginReceiver, filter,
                        context.getPackageName() + ".permission.LOGIN_RESULT", null);
            }
        }
    }

    /**
     * Acts only when a receiver is held, so repeat calls after a dismiss or tab switch do nothing.
     */
    protected void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            context.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * Restores the resend button, hides the countdown label and stops both task and timer; the
     * next code request creates a new Timer.
     */
    protected void resetCountdownButton() {
        getCodeAgainButton.setEnabled(true);
        getCodeAgainButton.setVisibility(View.VISIBLE);
        getCodeTimeView.setVisibility(View.GONE);
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Serves both the main dialog and the progress dialog. A cancelled progress dialog stops the
     * request matching its type, 0 the code request and 1 the SMS login task; only a cancelled
     * BaseDialog notifies the listener and callback.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (progressDialog != null) {
            if (progressDialog.getRequestTypeId() == 0) {
                if (randomCodeRequest != null) {
                    randomCodeRequest.cancel();
                    randomCodeRequest = null;
                }
            } else if (progressDialog.getRequestTypeId() == 1) {
                if (smsLoginTask != null) {
                    smsLoginTask.cancel();
                }
            }
        }
        if (dialog instanceof BaseDialog) {
            if (listener != null) {
                listener.onCancel();
            }
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * The tab buttons remap the mode in pairs, 3↔0, 5↔2, 4↔1, leaving a mode already on the target
     * side unchanged. Leaving the SMS tab unregisters the receiver before the layout is redrawn;
     * entering it registers again through updateLayoutForMode.
     */
    @Override
    public void onClick(View v) {
        if (v == getCodeAgainButton) {
            requestRandomCode();
        } else if (v == clearCallerButton) {
            callerInput.setText("");
        } else if (v == okButton) {
            submitLogin();
        } else if (v == cancelButton || v == skipButton) {
            if (listener != null) {
                listener.onCancel();
            }
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        } else if (v == smsLoginButton) {
            sendSmsUplink();
        } else if (v == normalButton) {
            if (loginMode == 3) {
                loginMode = 0;
            } else if (loginMode == 5) {
                loginMode = 2;
            } else if (loginMode == 4) {
                loginMode = 1;
            }
            unregisterLoginReceiver();
            updateLayoutForMode();
        } else if (v == smsButton) {
            if (loginMode == 0) {
                loginMode = 3;
            } else if (loginMode == 2) {
                loginMode = 5;
            } else if (loginMode == 1) {
                loginMode = 4;
            }
            updateLayoutForMode();
        }
    }

    /**
     * Runs however the dialog closes, so it is the one place that stops the countdown, drops the
     * receiver and detaches this instance from the shared LoginStateHelper.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        unregisterLoginReceiver();// 此处如果不释放，下次登录时会有事件接收
        LoginStateHelper.getInstance().reset();
        LoginStateHelper.getInstance().setListener((LoginStateHelper.CallerPickerListener) null);
    }

    /**
     * Called for the code request; it casts the context to Activity to run on the main thread. A
     * failed or null result restores the resend button and shows the server text or a network
     * message; success saves the number for pre-filling.
     */
    @Override
    public void onHttpRequestCompleted(final BaseResult result, int code) {
        // 在主线程更新界面
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (result != null) {
                    if (!result.requestSuccess()) {
                        resetCountdownButton();
                        cancelCountdown();
                        Toast.makeText(context, result.getReturnDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        CallerInputDialog.savedPhone = callerNo;
                        Toast.makeText(context, R.string.get_randomcode_success, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    resetCountdownButton();
                    cancelCountdown();
                    Toast.makeText(context, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Any transport error restores the resend button, closes the progress dialog and shows the
     * generic network message.
     */
    @Override
    public void onHttpRequestError(int requestId, int errorCode, String message) {
        // 在主线程更新界面
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetCountdownButton();
                cancelCountdown();
                dismissProgressDialog();
                Toast.makeText(context, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the timed-out progress dialog, cancels the request matching its type, 1 the SMS login
     * task and 0 the code request, with other types stopping nothing, and shows a timeout toast.
     */
    @Override
    public void onTimeout(LoadingDialog dialog, int type) {
        if (dialog != null) {
            dialog.cancel();
        }
        if (type == 1) {
            if (smsLoginTask != null) {
                smsLoginTask.cancel();
            }
        } else if (type == 0) {
            if (randomCodeRequest != null) {
                randomCodeRequest.cancel();
                randomCodeRequest = null;
            }
        }
        Toast.makeText(context, R.string.network_timeout, Toast.LENGTH_SHORT).show();
    }

    /**
     * 输入长度达到最大长度时，自动将焦点转移到验证码输入框
     *
     */
    public class LengthLimitWatcher implements TextWatcher {
        /**
         * Besides storing the limit and mode, the constructor writes the given context into the
         * outer class's context field.
         */
        public LengthLimitWatcher(Context context, int maxLength, int lengthMode) {
            PhoneLoginDialog.this.context = context;
            this.maxLength = maxLength;
            this.lengthMode = lengthMode;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Modes 1 and 2 measure with StrLengthUtils and any other mode uses String.length. Focus
         * moves only when the length equals maxLength exactly, e.g. at 11 characters but not when
         * 12 are pasted at once.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = 0;
            String str = s.toString();
            if (lengthMode == 1) {
                length = StrLengthUtils.getCharLength(str);
            } else if (lengthMode == 2) {
                length = StrLengthUtils.getMixedLength(str);
            } else {
                length = str.length();
            }
            if (maxLength - length == 0) {
                codeInput.requestFocus();
            }

        }

        private int maxLength;
        private int lengthMode;
    }

    /**
     * Handles the two broadcasts that follow an SMS uplink. Success closes the progress dialog,
     * notifies the callback if set and otherwise the listener, then closes the dialog; failure
     * only closes the progress dialog so the user can retry.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.iflytek.ringdiyclient.login.success".equals(action)) {
                    dismissProgressDialog();
                    if (callback != null) {
                        callback.onSuccess();
                    } else if (listener != null) {
                        listener.onSuccess();
                    }
                    dismiss();
                } else if ("com.iflytek.ringdiyclient.login.failed".equals(action)) {
                    dismissProgressDialog();
                }
            }
        }

    }

    /**
     * Set through setLoginListener; told of cancels, bind success, bind failures other than 2108,
     * and uplink success only when no LoginCallback is set.
     */
    public interface LoginListener {
        public void onCancel();

        public void onSuccess();

        public void onFailed();
    }

    /**
     * Passed to the constructor; told of cancels, SMS-code login success, failure with its result,
     * and uplink success.
     */
    public interface LoginCallback {
        public void onCancel();

        public void onSuccess();

        public void onFailed(LoginResult result);
    }

    /**
     * 普通帐号绑定(非上行短信登录)回调
     */
    private class NormalLoginCallback implements AskDialog.AskDialogListener, BindAccountHelper.BindAccountListener {

        /**
         * Shows a type-1 progress dialog unless one is already showing.
         */
        @Override
        public void onBindStart() {
            showProgressDialog(LoadingDialog.getDefaultTimeout(), true, 1);
        }

        @Override
        public void onBindSuccess(LoginResult result, String token) {
            dismissProgressDialog();
            dismiss();
            if (listener != null) {
                listener.onSuccess();
            }
            CallerInputDialog.savedPhone = null;
        }

        @Override
        public void onBindFailure(LoginResult result, String bindDesc) {
            dismissProgressDialog();
            String code = null;
            if (result != null) {
                code = result.getReturnCode();
            }
            // Code 2108 asks the user to confirm; confirming retries the same bind with loginType
            // "2" using the saved number and code, and cancelling only clears the saved number.
            if (code != null && "2108".equals(code)) {
                AskDialog dialog = new AskDialog(context, context.getString(R.string.app_name), result.getReturnDesc());
                dialog.setListener(this);
                dialog.show();
            } else {
                Toast.makeText(context, result.getReturnDesc(), Toast.LENGTH_LONG).show();
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }

        @Override
        public void onBindError() {
            dismissProgressDialog();
        }

        @Override
        public void onAskDialogCancel() {
            CallerInputDialog.savedPhone = null;
        }

        @Override
        public void onAskDialogConfirm() {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            // The retry runs only when a config exists and the user is logged in; otherwise
            // confirming does nothing.
            if (configInfo != null && !configInfo.isNotLogin()) {
                loginType = "2";
                normalLoginTask = new BindAccountHelper();
                normalLoginTask.startBind(context, configInfo.getUserId(), randomCode, "1", callerNo, null, null, loginType,
                        new NormalLoginCallback());
            }
        }
    }

    /**
     * 短信验证码登录回调
     */
    private class SmsLoginCallback implements LoginHelper.LoginListener {
        /**
         * Progress type 1, so cancelling or timing out the progress dialog cancels smsLoginTask.
         */
        @Override
        public void onLoginStart() {
            showProgressDialog(LoadingDialog.getDefaultTimeout(), true, 1);
        }

        /**
         * Success notifies only the LoginCallback and clears the saved number so the next dialog
         * starts empty.
         */
        @Override
        public void onLoginSuccess(LoginResult result, String token) {
            dismissProgressDialog();
            dismiss();
            if (callback != null) {
                callback.onSuccess();
            }
            CallerInputDialog.savedPhone = null;
        }

        @Override
        public void onLoginFailed(LoginResult result) {
            dismissProgressDialog();
            if (callback != null) {
                callback.onFailed(result);
            }
        }

        /**
         * Errors only close the progress dialog; nothing is notified and the dialog stays open.
         */
        @Override
        public void onLoginError() {
            dismissProgressDialog();
        }

    }
}
