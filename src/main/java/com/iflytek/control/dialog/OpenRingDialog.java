/*
 * Shows a dialog for opening the plain coloring ring service, in one of two layouts chosen by the
 * type passed in: type 1 only lets the user dial the operator, while type 2 opens the service.
 * Opening goes through ColorRingTaskSubmitter when a caller was passed in, or through
 * OpenRingHandler with the configured caller otherwise; this object listens to both. Each success
 * path dismisses the dialog and reports through OpenRingListener. Cancelling the dialog stops the
 * background service while BusinessStatusQuery.freeTips is set, and dismissDialog drops the dialog
 * so a later show rebuilds it.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cache.AudioInfoCache;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.DiyRingtoneListener;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.openring.OpenRingResult;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BusinessStatusQuery;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.ColorRingTaskSubmitter;
import com.iflytek.ui.bussness.OpenRingHandler;
import com.iflytek.ui.data.NotificationHelper;
import com.iflytek.utility.TextUtil;

public class OpenRingDialog implements DialogInterface.OnCancelListener,View.OnClickListener,OpenRingHandler.OpenRingListener,ColorRingTaskSubmitter.TaskResultListener {
	private BaseDialog dialog;
	private TextView titleView;
	private LinearLayout cannotOpenLayout;
	private TextView cannotOpenDescView;
	private LinearLayout unsupportDiyLayout;
	private LinearLayout openRingOnlyLayout;
	private TextView openRingOnlyDesc;
	private TextView openFeeView;
	private TextView okButton;
	private View cancelButton;
	
	/**
	 * Fixed at construction. refreshTexts and onClick handle only 1 and 2; any other value leaves
	 * the layout's defaults and makes the ok button do nothing.
	 */
	private int type = -1;// 1：不支持彩铃；2：支持彩铃业务,但是彩铃未开通
	private String coloringStr = null;
	private Context context;
	/**
	 * Supplied by the creator; whether it is blank decides which opening path onClick takes.
	 */
	private String caller;
	private String songName,songId,artist;
	private boolean needTip;
	
	private OpenRingListener listener;
	
	
	public OpenRingDialog(Context context,int type,String caller,String songName,String songId,String artist,boolean needTip,OpenRingListener listener) {
		this.context = context;
		this.type = type;
		this.caller = caller;
		this.songName = songName;
		this.songId = songId;
		this.artist = artist;
		this.needTip = needTip;
		this.listener = listener;
	}
	
	/**
	 * Called from show whenever dialog is null, which is true at first and again after each
	 * dismissDialog, so every show after a dismissal inflates fresh views.
	 */
	private void initViews(){
		View view = LayoutInflater.from(context).inflate(R.layout.open_ring_dialog, null);
		titleView = (TextView)view.findViewById(R.id.title);
		cannotOpenLayout = (LinearLayout)view.findViewById(R.id.cannot_open_ring_layout);
		cannotOpenDescView = (TextView)view.findViewById(R.id.cannot_open_ring_desc);
		unsupportDiyLayout = (LinearLayout)view.findViewById(R.id.unsupport_open_diyring_layout);
		
		openRingOnlyLayout = (LinearLayout)view.findViewById(R.id.open_ring_only_layout);
		openRingOnlyDesc = (TextView)view.findViewById(R.id.open_ring_only_desc);
		openFeeView = (TextView)view.findViewById(R.id.open_fee1);
		
		okButton = (TextView)view.findViewById(R.id.dlg_ok);
		cancelButton = view.findViewById(R.id.dlg_cancel);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		dialog = new BaseDialog(context);
		// Dialog.dismiss does not fire the cancel listener, so the cancel button, which calls
		// dismissDialog, never runs releaseService.
		dialog.setOnCancelListener(this);
		dialog.setContentView(view);
		
		coloringStr = AppConfigManager.getInstance().getConfigInfo().getColoringStr(context);
		refreshTexts();
	}
	
	private void refreshTexts(){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)okButton.getLayoutParams();
		if(type == 1){
			cannotOpenLayout.setVisibility(View.VISIBLE);
			unsupportDiyLayout.setVisibility(View.GONE);
			
			openRingOnlyLayout.setVisibility(View.GONE);
			
			titleView.setText(String.format(context.getString(R.string.open_ring_title), coloringStr));
			// open_ring_desc receives the coloring label twice with the song name between.
			cannotOpenDescView.setText(String.format(context.getString(R.string.open_ring_desc), coloringStr,songName,coloringStr));
			
			String okBtnText = String.format(context.getString(R.string.open_ring_by_caller_btn_tip),AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller(),coloringStr);
			okButton.setText(okBtnText);
			okButton.setTextSize(17);
			params.weight = 3;
		}else if(type == 2){
			cannotOpenLayout.setVisibility(View.GONE);
			unsupportDiyLayout.setVisibility(View.GONE);
			openRingOnlyLayout.setVisibility(View.VISIBLE);
			
			titleView.setText(String.format(context.getString(R.string.open_ring_title), coloringStr));
			openRingOnlyDesc.setText(String.format(context.getString(R.string.open_ring_desc), coloringStr,songName,coloringStr));
			openFeeView.setText(String.format(context.getString(R.string.open_colorring_only_fee), coloringStr, AppConfigManager.getInstance().getConfigInfo().getOptCompanyName()));
			okButton.setText("确认开通");
			params.weight = 1;
		}
		
	}
	
	private void openByBusiness(){
		ColorRingTaskSubmitter submiter = BusinessManager.getInstance().getColorRingTaskSubmitter();
		submiter.setTaskResultListener(this);
		// Submits task type 1 with code 0001, the song id, name and artist and the needTip flag;
		// onSuccess or onError receives the outcome.
		submiter.submitTask(context, 1, caller, songId, songName, artist, needTip, "0001");
	}
	
	private void openByCaller(){
		// This local caller comes from ConfigInfo and hides the field, which is blank on this
		// path; type 1 and code 0001 are sent with empty extra params.
		String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();
		OpenRingHandler openringHandler = BusinessManager.getInstance().getOpenRingHandler();
		openringHandler.setListener(this);
		openringHandler.openRing(context, caller,null,1,"0001","");
	}
	
	/**
	 * 释放后台服务
	 */
	private void  releaseService(){
		// onSuccess clears freeTips after starting the task status query, so after a successful
		// submit this no longer stops the service.
		if(BusinessStatusQuery.freeTips != null){
			KuRingManagerService.stopService(context);
		}
	}

	
	
	/**
	 * 显示彩铃窗口
	 */
	public void show(){
		if(dialog == null){
			initViews();
		}
		dialog.show();
	}

	@Override
	public void onSuccess(final SubmitColorringTaskResult result) {
		// Dismisses first, then posts a notification and starts the task status query through
		// KuRingManagerService.
		dismissDialog();
		String submitOpenBiniessTipMsg = context.getString(R.string.submit_openbusiness_tip);
        NotificationHelper.showTextNotification(context, "√ "+submitOpenBiniessTipMsg);
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		if(ci != null){
			String caller = ci.getCaller();
	        // A task item is saved only when the configured caller is non-blank and none is cached
	        // for it yet, so an existing item is never overwritten.
	        if(caller != null && !"".equals(caller.trim()) && AudioInfoCache.getTaskItem(caller) == null){ 
	        	QueryTaskStatusResult.TaskItem item = new QueryTaskStatusResult.TaskItem();
	        	item.mCaller = caller;
	        	item.mTaskId = "1";
	        	item.mTaskStatus = "2";
	        	AudioInfoCache.saveTaskItem(item);
	        }
		}
		KuRingManagerService.startQueryTaskStatus(context);
		// Clearing freeTips here keeps releaseService from stopping the query that was just
		// started.
		BusinessStatusQuery.freeTips = null;
		
		String openTipMsg = String.format(context.getString(R.string.open_ring_and_setring_success_tip), coloringStr,coloringStr,songName);
		DiyRingTipDialog dlg = new DiyRingTipDialog(context,openTipMsg,false,false);
		// The listener hears onOpenRingTaskSuccess only when the user confirms the tip dialog, not
		// at submit time.
		dlg.setListener(new DiyRingTipDialog.OnTipOkListener() {
			
			@Override
			public void onTipOk() {
				if(listener != null){
					listener.onOpenRingTaskSuccess(result, 1);
				}
			}
		});
		dlg.show();
	}

	@Override
	public void onError(String msg) {
		// Unlike the handler callbacks, this toast is shown on the calling thread without posting
		// to the UI thread.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	

	/**
	 * 关闭窗口
	 */
	public void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
			// Nulling the field makes the next show inflate new views and register the cancel
			// listener on a new dialog.
			dialog = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		releaseService();
	}

	@Override
	public void onClick(View v) {
		if(v == okButton){
			// Type 1 opens the dialer with the operator number filled in; type 2 picks the opening
			// path by whether a caller was passed in.
			switch(type){
				case 1:
					Intent intent = new Intent();
			 		intent.setAction(Intent.ACTION_DIAL);
			 		intent.setData(Uri.parse("tel:"+AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller()));
			 		context.startActivity(intent);
			 		break;
				case 2:
					// A blank caller falls back to OpenRingHandler with the configured caller;
					// otherwise the task submitter handles it with the song details.
					if(TextUtil.isBlank(caller)){
						openByCaller();
					}else{
						openByBusiness();
					}
					break;
			}
		}else if(v == cancelButton){
			dismissDialog();
		}
		
	}


	/**
	 * Any id is accepted. On the UI thread (context must be an Activity) the dialog is dismissed,
	 * only the plain ring status is set to "1" in ConfigInfo and the per-user cache, and the
	 * listener is told.
	 */
	@Override
	public void onDiyRingtoneSuccess(int id, DiyRingtoneListener request, final BaseResult result) {
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissDialog();
				OpenRingResult openRingResult = (OpenRingResult)result;
				ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
				ci.setUserBussnessInfo(openRingResult.getUserBussnessInfo());
				ci.setUserRingStatus2("1", true);
				AudioInfoCache.saveRingStatus("1", ci.getUserId());
				if(listener != null){
					listener.onOpenRingSuccess();
				}
			}
		});
	}

	@Override
	public void onNeedRegRingtoneUser(int arg0, String arg1) {
	}

	@Override
	public void onDiyTipError(final String errMsg) {
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	
	public static interface OpenRingListener{
		public void onOpenRingSuccess();
		public void onOpenRingTaskSuccess(SubmitColorringTaskResult result,int type);
	}

}
