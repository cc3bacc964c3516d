/*
 * A FreeActivityDialog that offers to open the DIY ring service for a ring set through
 * setDiyRingParams. The get button submits a task through the shared ColorRingTaskSubmitter with
 * this dialog as its result listener, so the outcome returns in onSuccess or onError. On success
 * it posts a notification, records a placeholder task for the caller if none is cached, and starts
 * the task status query. It then shows a DiyRingTipDialog whose OK notifies the listener.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.cache.AudioInfoCache;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.ColorRingTaskSubmitter;
import com.iflytek.ui.data.NotificationHelper;

public class OpenDiyRingDialog extends FreeActivityDialog implements 
	ColorRingTaskSubmitter.TaskResultListener{

	/**
	 * These stay null or false until setDiyRingParams is called, which must happen before the get
	 * button is pressed.
	 */
	private String productType;
	private String productId;
	private String ringName;
	private String ringId;
	private boolean autoOpen;
	
	public OpenDiyRingDialog(Context context, FreeTips freeTips, FreeActivityDialog.FreeActivityListener listener) {
		super(context, freeTips, listener);
	}

	@Override
	public void setupDescription() {
		desView.setText(R.string.free_expire_desc);
	}

	/**
	 * The fallback TaskItem (id "1", status "2") is saved only when AudioInfoCache holds none for
	 * a non-blank caller, so an existing item is never overwritten.
	 */
	@Override
	public void onSuccess(SubmitColorringTaskResult result) {
		
		//提交业务成功后进行提示
		String submitResultStr = context.getString(R.string.submit_openbusiness_tip);
		NotificationHelper.showTextNotification(context, submitResultStr);
		
		//缓存中没有当前号码的任务时，补记一个任务
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if(null != configInfo){
			String caller = configInfo.getCaller();
			if(null != caller && !"".equals(caller.trim())){
				QueryTaskStatusResult.TaskItem taskItem = AudioInfoCache.getTaskItem(caller);
				if(null == taskItem){
					taskItem = new QueryTaskStatusResult.TaskItem();
					taskItem.mCaller = caller;
					taskItem.mTaskId = "1";
					taskItem.mTaskStatus = "2";
					AudioInfoCache.saveTaskItem(taskItem);
				}
			}
		}
		KuRingManagerService.startQueryTaskStatus(context);
		// Combines the color-ring label from the config with ringName.
		String tipStr = String.format(
				context.getString(R.string.open_diyring_and_setring_success_tip), 
				AppConfigManager.getInstance().getConfigInfo().getColoringStr(context),
				ringName);
		DiyRingTipDialog dialog = new DiyRingTipDialog(context, tipStr, true, false);
		dialog.setListener(new DiyRingTipDialog.OnTipOkListener() {
			@Override
			public void onTipOk() {
				if(listener != null)
					listener.onOpenDiyringSuccess(ringId);
			}
		});
		// The tip dialog is shown before this one is dismissed. The listener receives ringId only
		// when the user confirms the tip.
		dialog.show();
		dismissDialog();
	}

	@Override
	public void onError(String errorDesc) {
		Toast.makeText(context, errorDesc, Toast.LENGTH_LONG).show();
	}
	
	public void setDiyRingParams(String productId,String prductType,String ringName,String ringId,boolean autoOpen){
		this.productId = productId;
		this.productType = prductType;
		this.ringName = ringName;
		this.ringId = ringId;
		this.autoOpen = autoOpen;
	}

	/**
	 * The label keeps the layout's text when freeTips is null.
	 */
	@Override
	public void setupButton() {
		if(freeTips != null){
			getButton.setText(String.format(context.getString(R.string.open_diyring_desc), freeTips.mFeeTip));
		}
	}

	/**
	 * Does nothing for a null or empty caller. If ringtones cannot be set or the DIY ring cannot
	 * be opened, the dialog closes without submitting.
	 */
	@Override
	public void onGetButtonClick() {
		
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		String caller = configInfo.getCaller();
		if(null != caller && !"".equalsIgnoreCase(caller)){
			if(configInfo.isRingtoneSetable() && configInfo.isCanOpenDiyRing()){ 
				ColorRingTaskSubmitter submitter = BusinessManager.getInstance().getColorRingTaskSubmitter();
				submitter.setTaskResultListener(this);
				// The result comes back through onSuccess or onError.
				submitter.submitTask(context, 2, 
						caller, productId, ringName, productType, autoOpen, "0001");
			} else {
				dismissDialog();
			}
		}
	}

	/**
	 * Closes the dialog without calling the listener.
	 */
	@Override
	public void onLaterClick() {
		dismissDialog();
	}

	/**
	 * Left empty: this dialog's results come through the submitter callbacks instead.
	 */
	@Override
	public void onHttpRequestCompleted(BaseResult response, int requestType) {
		
	}

	@Override
	public void onHttpRequestError(int errno, int requestType, String requestParams) {
		
	}
}
