/*
 * Collects a phone number and an SMS verification code in a dialog, then either logs in by SMS or
 * binds the number to the current account, depending on the mode passed to the constructor. The
 * first confirm sends a code request, and the next one submits the code. The static savedPhone
 * reopens a later dialog directly at the code step. LoginStateHelper is registered as the code
 * source on construction and unregistered on dismiss. Number history is kept in SharedPreferences
 * and feeds the auto-complete list. A LoadingDialog tagged 0 (code request) or 1 (login/bind)
 * tells cancel and timeout handling which operation to abort.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.LoginStateHelper;
import com.iflytek.ui.login.BindAccountHelper;
import com.iflytek.ui.login.LoginHelper;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallerInputDialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener, LoadingDialog.WaitDialogListener,
		HttpRequestListener, LoginStateHelper.CallerPickerListener {
	
	private Context						context			= null;
	private LayoutInflater				inflater		= null;
	private View						okButton		= null;
	private View						cancelButton	= null;
	private View						clearButton		= null;
	private RelativeLayout				codeLayout		= null;
	private TextView					getCodeAgainButton	= null;
	private BaseDialog					contentDialog	= null;
	private LinearLayout				rootLayout		= null;
	private View						centerLayout	= null;
	private TextView					titleView		= null;
	/**
	 * Notified when the SMS login path (loginMode 0) succeeds or fails.
	 */
	private PhoneLoginDialog.LoginCallback		loginListener	= null;
	/**
	 * Notified when the bind path succeeds or fails. It is set through setResultListener, not the
	 * constructor.
	 */
	private PhoneLoginDialog.LoginListener		resultListener	= null;
	
	private LoadingDialog				loadingDialog	= null;
	
	private AutoCompleteTextView		phoneEdit		= null;
	private EditText					codeEdit		= null;
	private String						phoneNumber		= null;
	private String						randomCode		= null;
	
	/**
	 * Distinct 11-character numbers, in the order they were first used. Loaded once in the
	 * constructor and persisted by saveOldCallers.
	 */
	private List<String>				oldCallers		= new ArrayList<String>();
	
	/**
	 * Handle of the in-flight code request, kept so that cancel or timeout can abort it.
	 */
	private RequestHandle              	pendingRequest	= null;
	private LoginHelper					smsLoginTask	= null;
	private BindAccountHelper  			accountLoginTask= null;
	/**
	 * 0 selects SMS login; any other value selects account binding.
	 */
	private int 						loginMode;
	/**
	 * True once a code has been requested successfully, or when savedPhone was restored. It
	 * switches the OK button from requesting a code to logging in.
	 */
	private boolean						codeSent		= false;
	
	/**
	 * Static, so it outlives this instance. It is set after a successful code request and cleared
	 * after a successful login or bind, or when the conflict prompt is cancelled.
	 */
	public static String				savedPhone		= null;
	
	
	
	/**
	 * Bind type sent to BindAccountHelper. It becomes "2" only after the user confirms the prompt
	 * for return code "2108".
	 */
	private String loginType = "1";
	
	/**
	 * Loads the history before initDialog, because initDialog builds the auto-complete adapter
	 * from it.
	 */
	public CallerInputDialog(Context context,int loginMode,PhoneLoginDialog.LoginCallback listener) {
		this.context	= context;
		this.inflater	= LayoutInflater.from(this.context);
		this.loginMode	= loginMode;
		this.loginListener = listener;
		loadOldCallers();
		initDialog();
		
		// 调整顶层位置
		int dialogTop		= MyApplication.getInstance().initActivityHelper((Activity) context).height * 1 / 5;
		// Pushes the dialog down by one fifth of the height reported for the activity; for
		// example, a height of 1920 gives 384 px of top padding.
		rootLayout.setPadding(0, dialogTop, 0, 0);
		
		ActivityUtils.showSoftInput(context);
		
		// Clears previous state and registers this dialog so that fillRandomCode can receive a
		// code.
		LoginStateHelper.getInstance().reset();
		LoginStateHelper.getInstance().setListener(this);
	}
	/**
	 * Creates a new loading dialog only when none is showing, so overlapping calls keep the first
	 * one. operationId 0 marks a code request and 1 marks a login or bind.
	 */
	private void showLoading(int type, boolean cancelable, int operationId) {
		if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setTimeout(type);
			loadingDialog.setRequestTypeId(operationId);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setOnCancelListener(this);
			loadingDialog.setWaitDialogListener(this);
			loadingDialog.show();
		}
	}
	
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	/**
	 * Requires at least 7 characters. For example, 12345678901 becomes 123****8901.
	 */
	private String maskPhone(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
	
	/**
	 * 添加一项历史记录
	 * 如果数据不重复则增加，重复则忽略
	 * 
	 * @param phone 待增加的电话
	 * @return 添加成功与否
	 */
	private boolean addCaller(String phone) {
		// Length is checked on the trimmed value, but the untrimmed string is what gets compared
		// and stored.
		if ((phone == null) || (phone.trim().length() != 11)) {
			return false;
		}
		
		int size = oldCallers.size();
		
		for (int i = 0; i < size; i++) {
			if (oldCallers.get(i).equals(phone)) {
				return false;
			}
		}
		
		oldCallers.add(phone);
		
		// Rewrites the whole list to preferences on each new addition.
		saveOldCallers();
		return true;
	}
	
	/**
	 * 初始化Dialog所用到的各项数据。
	 */
	private void initDialog() {
		contentDialog = null;
		View v = inflater.inflate(R.layout.input_caller_dialog_layout, null);
		
		titleView = (TextView) v.findViewById(R.id.input_caller_title);
		titleView.setText(R.string.phone_bind_setcoloringtitle);
		
		rootLayout		= (LinearLayout) v.findViewById(R.id.input_caller_root_layout);
		centerLayout	= v.findViewById(R.id.input_caller_center_layout);
		phoneEdit		= (AutoCompleteTextView) v.findViewById(R.id.input_caller_numedit);
		phoneEdit.setThreshold(1);
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Editable editable = phoneEdit.getText();
				// Shows the clear button on focus only when there is text, and hides it whenever
				// focus leaves.
				if (hasFocus == true) {
					if (editable != null
							&& !editable.toString().equalsIgnoreCase("")) {
						clearButton.setVisibility(View.VISIBLE);
					}
				}
				else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		clearButton		= v.findViewById(R.id.clear_edit);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equalsIgnoreCase("")) {
					clearButton.setVisibility(View.VISIBLE);
				}
				else {
					// Empty text uses INVISIBLE here, while losing focus uses GONE.
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		codeLayout			= (RelativeLayout) v.findViewById(R.id.input_caller_codeedit_layout);
		codeEdit			= (EditText) v.findViewById(R.id.input_caller_codeedit);
		
		getCodeAgainButton	= (TextView) v.findViewById(R.id.input_caller_get_code_again_btn);
		countdownView = (TextView)v.findViewById(R.id.input_caller_get_code_time);
		countdownView.setVisibility(View.INVISIBLE);
		getCodeAgainButton.setOnClickListener(this);
		
		okButton		= v.findViewById(R.id.dlg_ok);
		cancelButton	= v.findViewById(R.id.dlg_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		refreshInputState();
		
		contentDialog = new BaseDialog(context);
		contentDialog.setContentView(v);
		contentDialog.setCancelable(true);
		contentDialog.setOnCancelListener(this);
		contentDialog.setOnDismissListener(this);
		
		refreshOldCallers();
	}
	
	/**
	 * When a phone number survives from an earlier dialog, the code field is shown at once and
	 * codeSent is set, so OK goes straight to login.
	 */
	private void refreshInputState() {
		
		if (savedPhone == null || "".equals(savedPhone.trim())) {
			codeLayout.setVisibility(View.GONE);
			clearButton.setVisibility(View.INVISIBLE);
		}
		else {
			codeLayout.setVisibility(View.VISIBLE);
			phoneEdit.setText(savedPhone);
			clearButton.setVisibility(View.VISIBLE);
			
			codeEdit.requestFocus();
			codeSent = true;
		}
	}
	/**
	 * Created on the constructing thread. Timer ticks are posted through it so that views are
	 * touched on that thread.
	 */
	private Handler handler = new Handler();
	
	private Timer timer;
	private TimerTask timerTask;
	private int countdown = 60;
	private TextView countdownView;
	
	/**
	 * Returns to the "get code again" state and stops the timer. It is called when the countdown
	 * ends or the code request fails.
	 */
	protected void resetCodeButton(){
		getCodeAgainButton.setEnabled(true);
		getCodeAgainButton.setVisibility(View.VISIBLE);
		countdownView.setVisibility(View.GONE);
		stopCountdown();
	}
	
	/**
	 * Runs on the Timer thread and only posts the work. Starting at 60, the view shows 60 down to
	 * 1 over 60 ticks, and the tick after that (about 60 s) finds 0 and resets the button.
	 */
	private void tickCountdown(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(countdown > 0){
					countdownView.setText(String.valueOf(countdown));
					countdown--;
				}
				else if(countdown == 0){
					resetCodeButton();
				}
			}
		});
	}
	
	private void stopCountdown(){
		if(timerTask!=null)
			timerTask.cancel();
		if(timer!=null)
			timer.cancel();
	}
	
	/**
	 * Clearing the code field first means a stale code cannot be submitted with the new number.
	 */
	private void requestCode() {
		codeEdit.setText("");
		phoneNumber = phoneEdit.getText().toString().trim();
		
		if (phoneNumber == null || phoneNumber.length() != 11) {
			Toast.makeText(context, R.string.please_input_correct_phonenum, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Cancels any earlier countdown so that two timers never decrement the shared counter.
		stopCountdown();
		countdown = 60;
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				tickCountdown();
			}
		};
		
		// Delay 0 and period 1000 ms, so 60 appears immediately.
		timer.schedule(timerTask, 0, 1000);
		countdownView.setVisibility(View.VISIBLE);
		getCodeAgainButton.setVisibility(View.INVISIBLE);
		
		// Readies LoginStateHelper, which can then supply the code through fillRandomCode.
		LoginStateHelper.getInstance().prepare();
		if (addCaller(phoneNumber)) {
			refreshOldCallers();
		}
		
		// 发起http请求
		RandomCodeRequest randomCodeRequest = new RandomCodeRequest();
		randomCodeRequest.setCaller(phoneNumber);
		randomCodeRequest.setType("login");
		randomCodeRequest.setOperation("getsm");
		// The reply arrives in onHttpRequestCompleted or onHttpRequestError.
		pendingRequest = HttpRequestSender.send(randomCodeRequest, this, randomCodeRequest.getRequestTypeId(), context);
		
		// Tag 0 lets onCancel and onTimeout abort pendingRequest.
		showLoading(LoadingDialog.getDefaultTimeout(), true, 0);
	}
	
	/**
	 * 登录或绑定操作
	 */
	private void login(){
		phoneNumber = phoneEdit.getText().toString().trim();
        randomCode = codeEdit.getText().toString().trim();
		if (phoneNumber == null || phoneNumber.length() != 11) {
			Toast.makeText(context, R.string.please_input_correct_phonenum, Toast.LENGTH_LONG).show();
			return;
		}
		// Any non-empty code passes; its format is not checked here.
		if (randomCode == null || "".equalsIgnoreCase(randomCode)) {
			String info = String.format(context.getString(R.string.please_input_correct_randomcode));
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
			return;
		}
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// Submitting the number that is already logged in only shows a masked notice, and no
		// request is made.
		if (configInfo.isLogin() && phoneNumber.equals(configInfo.getCaller()) ) {
			String info = String.format(
					context.getString(R.string.login_with_the_same_phone_no), 
					maskPhone(AppConfigManager.getInstance().getConfigInfo().getCaller()));
			Toast.makeText(context, info, Toast.LENGTH_LONG).show();
		}
		else {
			if (loginMode == 0) {
				smsLoginTask = new LoginHelper();
				// SMS login with the typed code. Progress comes back through SmsLoginCallback.
				smsLoginTask.login(context, "1", phoneNumber, null, null, randomCode, new SmsLoginCallback());
			}
			else {
				accountLoginTask = new BindAccountHelper();
				// Binds the number to the current user with loginType. Progress comes back through
				// AccountLoginCallback.
				accountLoginTask.startBind(context, configInfo.getUserId(), randomCode,
						"1", phoneNumber, null, null, loginType, new AccountLoginCallback());
			}
		} 
	}
	
	private void onConfirm(){
		
		if(codeSent){
            // 直接发起登录请求
			login();
		}
		else{
			// 请求下发随机码
            requestCode();
		}
		
	}
	
	/**
	 * Rebuilds the view when dismiss has discarded it, so the same instance can be shown again.
	 */
	public void show4()
	{
		if (contentDialog == null)
		{
			initDialog();
		}
		
		contentDialog.show();
	}
	public void setTitle(String title){
		if(TextUtil.isNotBlank(title)){
			titleView.setText(title);
		}
	}
	public void setResultListener(PhoneLoginDialog.LoginListener listener){
		resultListener = listener;
	}
	/**
	 * Nulls the dialog so that the next show4 inflates a fresh one.
	 */
	public void dismiss()
	{
		if (contentDialog != null)
		{
			contentDialog.dismiss();
			contentDialog = null;
		}
	}
	/**
	 * A new adapter is set each time because the list has changed.
	 */
	private void refreshOldCallers() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.textsearchitem, oldCallers);
		phoneEdit.setAdapter(adapter);
	}
	
	/**
	 * Reads SIZE entries named CALLER0 onward. Missing or malformed entries read as "" and are
	 * skipped.
	 */
	private void loadOldCallers() {
		SharedPreferences sp_callers = context.getSharedPreferences(
				"com.iflytek.ui.oldcallers", Context.MODE_PRIVATE);
		
		int size = sp_callers.getInt("SIZE", 0);
		for (int i = 0; i < size; i++) {
			String str = sp_callers.getString("CALLER" + i, "");
			if (str == null || str.trim().length() != 11) {
				continue;
			}
			
			oldCallers.add(str);
		}
	}
	
	@Override
	public void fillRandomCode(String code) {
		codeEdit.setText(code);
	}
	
	public void saveOldCallers() {
		SharedPreferences sp_callers = context.getSharedPreferences(
				"com.iflytek.ui.oldcallers", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_callers.edit();
		
		int size = oldCallers.size();
		// SIZE counts every list entry, including any skipped below. Skipped slots keep their old
		// value or stay absent, and loadOldCallers filters them on read.
		editor.putInt("SIZE", size);
		
		for (int i = 0; i < size; i++) {
			String phone = oldCallers.get(i);
			if (phone == null || phone.trim().length() != 11) {
				continue;
			}
			
			editor.putString("CALLER" + i, phone);
		}
		
		editor.commit();
	}
	
	/**
	 * Animates the code field in only the first time, and switches OK to login mode.
	 */
	private void showCodeLayout() {
		
		if (codeLayout.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.input_caller_anim);
			codeLayout.startAnimation(anim);
			codeLayout.setVisibility(View.VISIBLE);
			codeEdit.requestFocus();
			codeSent = true;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The loading dialog's tag decides what to abort: 0 cancels the code request, and 1
		// cancels the SMS login task.
		if (loadingDialog != null) {
			if (loadingDialog.getRequestTypeId() == 0) {
				if (pendingRequest != null) {
					pendingRequest.cancel();
					pendingRequest = null;
				}
			}
			else if (loadingDialog.getRequestTypeId() == 1) {
				if (smsLoginTask != null) {
					smsLoginTask.cancel();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == getCodeAgainButton) {
			requestCode();
		}
		else if(v == okButton){
			onConfirm();
		}
		else if (v == cancelButton) {
			dismiss();
		}
		else if (v == clearButton) {
			phoneEdit.setText("");
			codeEdit.setText("");
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		LoginStateHelper.getInstance().reset();
		// Unregisters from the shared helper so that it no longer calls into a closed dialog.
		LoginStateHelper.getInstance().setListener((LoginStateHelper.CallerPickerListener)null);
	}
	
	@Override
	public void onHttpRequestCompleted(final BaseResult result, int operId) {
		
		// 关闭loading对话框
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				if (result != null) {
					if (result.requestSuccess()) {
						showCodeLayout();
						// Remembered so that a dialog opened later resumes at the code step.
						savedPhone = phoneNumber;
						Toast.makeText(context, R.string.get_randomcode_success, Toast.LENGTH_SHORT)
								.show();
					}
					else {
						// A failed code request re-enables the button so the user can retry at
						// once.
						resetCodeButton();
						stopCountdown();
						Toast.makeText(
								context, 
								result.getReturnDesc(),
								Toast.LENGTH_SHORT
						).show();
					}
				}
				else {
					resetCodeButton();
					stopCountdown();
					Toast.makeText(
							context, 
							R.string.network_exception_retry_later,
							Toast.LENGTH_SHORT
					).show();
				}
			}
		});
		
	}
	/**
	 * 处理Http请求异常
	 */
	@Override
	public void onHttpRequestError(int operId, int errorCode, String erroeMsg) {
		// 显示提示信息
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetCodeButton();
				stopCountdown();
				dismissLoading();
				
				Toast.makeText(
						context, 
						R.string.network_exception_retry_later,
						Toast.LENGTH_SHORT
				).show();
			}
		});
	}
	/**
	 * 等待超时
	 * 
	 * @param dialog 等待框对象
	 * @param operId 操作id
	 */
	@Override
	public void onTimeout(LoadingDialog dialog, int operId) {
		// 关闭等待框并取消请求
		if (dialog != null) {
			dialog.cancel();
		}
		
		if (operId == 1) {
			if (smsLoginTask != null) {
				smsLoginTask.cancel();
			}
		}
		else if(operId == 0){
			if (pendingRequest != null) {
				pendingRequest.cancel();
				pendingRequest = null;
			}
		}
		
		// 显示提示信息
		Toast.makeText(context, R.string.network_timeout, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Receives LoginHelper progress for loginMode 0. It drives the loading dialog with tag 1 and
	 * reports to loginListener.
	 */
	private class SmsLoginCallback implements LoginHelper.LoginListener{

		@Override
		public void onLoginStart() {
			showLoading(LoadingDialog.getDefaultTimeout(), true, 1);
		}

		@Override
		public void onLoginFailed(LoginResult result) {
			dismissLoading();
			if (loginListener != null) {
				loginListener.onFailed(result);
			}
		}

		@Override
		public void onLoginSuccess(LoginResult result, String info) {
			dismissLoading();
			// Dismisses this dialog (which also unregisters from LoginStateHelper) before
			// notifying the caller, then forgets the saved number.
			dismiss();
			
			if (loginListener != null) {
				loginListener.onSuccess();
			}
			savedPhone = null;
		}

		@Override
		public void onLoginError() {
			dismissLoading();
		}
		
	}
	/**
	 * Receives bind progress, and also answers the prompt shown for return code "2108".
	 */
	private class AccountLoginCallback implements AskDialog.AskDialogListener, BindAccountHelper.BindAccountListener {

		@Override
		public void onBindStart() {
			showLoading(LoadingDialog.getDefaultTimeout(), true, 1);
		}
		@Override
		public void onBindSuccess(LoginResult result, String info) {
			dismissLoading();
			dismiss();
			
			if (resultListener != null) {
				resultListener.onSuccess();
			}
			savedPhone = null;
		}
		@Override
		public void onBindError() {
			dismissLoading();
		}
		@Override
		public void onBindFailure(LoginResult result, String info) {
			dismissLoading();
			String retCode = null;
			if (result != null) {
				retCode = result.getReturnCode();
			}
			// For return code "2108", asks the user through AskDialog instead of failing.
			// Confirming retries the bind with loginType "2".
			if (retCode != null && "2108".equals(retCode)) {
				AskDialog dialog = new AskDialog(context, context.getString(R.string.app_name),
						result.getReturnDesc());
				dialog.setListener(this);
				dialog.show();
			}
			else {
				Toast.makeText(context, result.getReturnDesc(), Toast.LENGTH_LONG).show();
				if (resultListener != null) {
					resultListener.onFailed();
				}
			}
		}
		@Override
		public void onAskDialogCancel() {
			savedPhone = null;
		}
		@Override
		public void onAskDialogConfirm() {
			ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
			if (info == null || info.isNotLogin()) {
				return;
			}
			loginType = "2";
			accountLoginTask = new BindAccountHelper();
			accountLoginTask.startBind(context, info.getUserId(), randomCode,
					"1", phoneNumber, null, null, loginType, new AccountLoginCallback());
		}
	}
}
