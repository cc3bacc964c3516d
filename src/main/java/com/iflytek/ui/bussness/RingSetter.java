/*
 * Opens (ringType "1") or orders (ringType "2") a ringtone in two HTTP steps, after an optional
 * confirmation dialog. It first shows a loading dialog, arms a 30-second timeout message and
 * fetches the server time. The time result stamps that time onto the caller's BaseRequest and
 * sends it. onHttpRequestCompleted then maps the request id and return code to RingSetListener
 * callbacks and updates the cached ring status in ConfigInfo and AudioInfoCache. The timeout,
 * dialog-cancel and error paths all cancel the call in flight through httpCall; one instance holds
 * a single request, context and dialog at a time.
 */
package com.iflytek.ui.bussness;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cache.AudioInfoCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.NormalColorRingDialog;
import com.iflytek.control.dialog.PleaseCallDialog;
import com.iflytek.control.dialog.SetColorRingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.gettime.GetSysTimeRequest;
import com.iflytek.http.protocol.gettime.GetSysTimeResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BusinessStatusQuery;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.data.NotificationHelper;
import com.iflytek.ui.helper.ClientConfigParser;
import com.iflytek.utility.LogUtil;

/**
 * 设置彩铃
 */
public class RingSetter implements DialogInterface.OnCancelListener,LoadingDialog.WaitDialogListener,HttpRequestListener
{
	/**
	 * Invoked when ReturnCodeHelper.needConfirm accepts a failed request's return code, so the
	 * caller can ask the user to confirm.
	 */
	public interface OnConfirmListener
	{
		public void onConfirm();
	}

    /**
     * Every notify helper checks callback for null first, so an unset listener simply receives
     * nothing.
     */
    public interface RingSetListener
    {
        void onRingTipError(String errorMsg);

        void onNeedRegRingtoneUser(int type,String ringType);

        void onNoCaller();

        void onSetColorring(String ringType);

        void onCancelSet(String ringType);

        void onOpenRingtoneSuccess(BaseResult result);

        void onOrderRingtoneSuccess(BaseResult result,int type);
        
        void onShowFreeActivity(int type,FreeTips freeTips);//显示免费送活动
        
        void onShowFreeActivityExpire(int type,FreeTips freeTips,String ringType);
    };
	/**
	 * Type codes passed to onOrderRingtoneSuccess: TYPE_SUBMIT for request 162, TYPE_ORDER for
	 * 214, and TYPE_NORMAL for other successes and for return code 7021.
	 */
	public static int TYPE_NORMAL=0;
	public static int TYPE_SUBMIT=1;
	public static int TYPE_ORDER=2;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Set to "1" by openRingtone and "2" by orderRingtone, and passed to the registration and
     * expiry callbacks.
     */
    private String ringType;

    private OnConfirmListener bizListener;

    /**
     * 设铃音结果回调接口
     */
    private RingSetListener callback=null;
    /**
     * Handle of whichever call is in flight, first the time query and then the real request;
     * cancelRequest cancels it and clears it.
     */
    private RequestHandle httpCall=null;
  
    /**
     * The caller's request, sent only after the system time has arrived and been written into it
     * with setSysTime.
     */
    private BaseRequest request = null;
    /**
     * 请求结束时是否关闭加载框
     */
    private boolean blockingDialog = true;
 
    /**
     * Message 0 is the 30-second watchdog armed before each flow; removeCallbacksAndMessages(null)
     * disarms it on completion, error or cancel.
     */
    private Handler handler = new Handler(){
	  
	  @Override
	public void handleMessage(Message msg ) {
		switch (msg.what) {
		case 0:
			handleTimeout();
			break;
		
		default:
			break;
		}
	}
  };

    /**
     * Caches the submit result, starts background task-status polling and shows a notification. It
     * then replaces the return description with the local tip text before reporting TYPE_SUBMIT.
     */
    private void handleSubmitSuccess(BaseResult result){
    	CacheForEverHelper.saveSubmitResult((SubmitColorringTaskResult)result);
    	String seTxt=context.getString(R.string.submit_setring_tip);
		KuRingManagerService.startQueryTaskStatus(context);
		NotificationHelper.showTextNotification(context, "√ " + seTxt);
		result.setReturnDesc(seTxt);
		notifyOrderSuccess(result,TYPE_SUBMIT);
    }

    private void handleOrderSuccess(BaseResult result){
    	notifyOrderSuccess(result,TYPE_ORDER);
    }

  /**
   * Runs when no answer came within 30 seconds: it closes the dialog, cancels the call and reports
   * a network timeout.
   */
  private void handleTimeout(){
	  dismissProgress();
	  cancelRequest();
	  notifyRingTipError(context.getString(R.string.network_timeout));
  }
    public void cancelRequest(){
        if(httpCall != null){
            httpCall.cancel();
            httpCall = null;
        }
    }

    /**
     * Dismisses the dialog without clearing the field, then reports which registration is needed;
     * the type (1, 2 or 3) comes from the return-code mapping in onHttpRequestCompleted.
     */
    protected void notifyNeedRegRingtoneUser(int type,String ringType){
    	if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
        if(callback != null){
            callback.onNeedRegRingtoneUser(type,ringType);
        }
    }


    /**
     * 获取系统时间
     *
     */
    protected void fetchSysTime(Context ctx) {
        // The response is handled by the 114 branch of onHttpRequestCompleted, which casts it to
        // GetSysTimeResult and then sends the stored request.
        GetSysTimeRequest request = new GetSysTimeRequest();
        httpCall = HttpRequestSender.send(request, this, request.getRequestTypeId(),ctx);
        
    }
    /**
     * 用户点击按钮或者Dialog弹出功能后，订彩铃
     * 
     * @param context
     * @param request
     * @param fee
     * @param deadline
     * @param ringName
     * @param feeNote
     * @param suitName
     * @param showDialog
     */
    public void orderRingtone(final Context context,
            BaseRequest request,
            final String fee,
            final String deadline,
            String ringName,
            String feeNote,
            String suitName,
            boolean showDialog) {
         // Stores the context and request first, because later callbacks use them, and returns
         // silently when no config is cached. With showDialog, the flow starts only on confirm and
         // cancel reports onCancelSet("2"); without it, the flow starts at once and onSetColorring
         // is not called.
         this.context = context;
        this.request = request;
        ringType = "2";
        // 检测缓存的配置文件
        ConfigInfo cf = AppConfigManager.getInstance().getConfigInfo();
        if(cf == null){
            LogUtil.log("jdoe","Config is null");
            return;
        }

        if(showDialog){
            //订彩铃
            new NormalColorRingDialog(context,ringName,feeNote,fee,deadline,suitName,new NormalColorRingDialog.NormalColorRingListener() {
                @Override
                public void onConfirm() {
                    // The same start sequence as the no-dialog branch (dialog, watchdog, time
                    // fetch), followed by onSetColorring("2").
                    showProgress(RingSetter.this.context,false);
                    // 设置延时，以免请求没反应，导致整个功能无法使用
                    handler.sendEmptyMessageDelayed(0, 30 * 1000);
                    fetchSysTime(context);
                    if(callback != null){
                        callback.onSetColorring("2");
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancelSet("2");
                    }
                }
            }).show2();
      }else{
            showProgress(this.context,false);
            // 设置延时，以免请求没反应，导致整个功能无法使用
            handler.sendEmptyMessageDelayed(0, 30 * 1000);
            fetchSysTime(context);
        }
    
    }

    /**
     * 用户点击按钮或者Dialog弹出功能后，开彩铃
     * 
     * @param context
     * @param request
     * @param ringName
     * @param bothOpened
     * @param feeNote
     * @param showDialog
     */
    public void openRingtone(final Context context,
            BaseRequest request,
            String ringName, boolean bothOpened,String feeNote,boolean showDialog) {
    	// The service is notified before the config check, so this happens even when the flow then
    	// stops for a missing config. Any leftover loading dialog is dismissed before the
    	// confirmation dialog appears.
    	KuRingManagerService.notifyOpenRingtone(context);
        this.context = context;
        this.request = request;
        ringType = "1";

        // 检测缓存的配置文件
        ConfigInfo cf = AppConfigManager.getInstance().getConfigInfo();
        if(cf == null){
            LogUtil.log("jdoe","Config is null");
            return;
        }

        if (showDialog) {
            //开彩铃
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            new SetColorRingDialog(context, ringName, null, bothOpened, null,
                    new SetColorRingDialog.ColorRingConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showProgress(RingSetter.this.context,false);
                            // 设置延时，以免请求没反应，导致整个功能无法使用
                            handler.sendEmptyMessageDelayed(0, 30 * 1000);
                            fetchSysTime(context);
                            if (callback != null) {
                                callback.onSetColorring("1");
                            }
                        }
                    }).show();
        }else{
            showProgress(this.context, false);
            // 设置延时，以免请求没反应，导致整个功能无法使用
            handler.sendEmptyMessageDelayed(0, 30 * 1000);
            fetchSysTime(context);
        }
    }

    /**
     * The cancel listener is attached only when the dialog is cancelable, so a user cancel runs
     * onCancel, which disarms the watchdog and cancels the call.
     */
    protected void showProgress(Context context,boolean showCancelBtn) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.setWaitDialogListener(this);
        loadingDialog.setCancelable(showCancelBtn);
        if(showCancelBtn)
            loadingDialog.setOnCancelListener(this);
        loadingDialog.show();
    }

    protected void notifyOpenSuccess(BaseResult result) {
        if(callback != null){
            callback.onOpenRingtoneSuccess(result);
        }
    }

    protected void notifyOrderSuccess(BaseResult result,int type) {
        if(callback != null){
            callback.onOrderRingtoneSuccess(result,type);
        }
    }


    public void setConfirmListener(OnConfirmListener listener){
		this.bizListener = listener;
	}

    public void setRingSetListener(RingSetListener callback){
        this.callback = callback;
    }

    protected void notifyRingTipError(String msg) {
        if(callback != null){
            callback.onRingTipError(msg);
        }
    }

    protected void notifyNoCaller() {
        if(callback != null){
            callback.onNoCaller();
        }
    }
    
    /**
     * With blockingDialog true, a shown dialog is dismissed and the field cleared, so a later
     * showProgress builds a new one.
     */
    protected void dismissProgress() {
		// 不关闭加载框时改为可取消
		if(!blockingDialog){
			loadingDialog.setCancelable(true);
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	handler.removeCallbacksAndMessages(null);
        cancelRequest();
    }

    @Override
    public void onHttpRequestCompleted(BaseResult requestResult, int requestId) {
		// The time result (114) keeps the dialog and watchdog alive because the real request is
		// sent next; every other id ends the flow here.
		if (114 != requestId) {
			dismissProgress();
			handler.removeCallbacksAndMessages(null);
		}
        // A null result produces no callback, although for ids other than 114 the dialog and
        // watchdog are already cleared.
        if(requestResult != null){
        	// 请求成功
        	if(requestResult.requestSuccess()){
	        	if(104 == requestId ){
					notifyOpenSuccess(requestResult);
	        	}else if (162 == requestId ) {
					handleSubmitSuccess(requestResult);
					// A successful submit also marks the user ring status "1" in the cached
					// config.
					ConfigInfo cif = AppConfigManager.getInstance().getConfigInfo();
					if (cif != null) {
						cif.setUserRingStatus2("1", true);
					}
				}else if (214 == requestId ) {
					handleOrderSuccess(requestResult);
				}else if(114 == requestId){
                    // Chains the second step: writes the server time into the stored request and
                    // replaces httpCall with the new call, using this object as the listener
                    // again.
                    GetSysTimeResult result = ((GetSysTimeResult)requestResult);
                    request.setSysTime(result.getSysTime());
                    httpCall = HttpRequestSender.send(request, this, request.getRequestTypeId(),context);
         		} else {
         			// Any other successful id counts as a normal order and marks both the ring and
         			// DIY ring status "1", in the config and in AudioInfoCache for the user.
         			notifyOrderSuccess(requestResult,TYPE_NORMAL);
                    ConfigInfo cif = AppConfigManager.getInstance().getConfigInfo();
                    if(cif != null){
                        cif.setUserRingStatus2("1", true);
                        cif.setUserDIYRingStatus2("1", true, context);
                        AudioInfoCache.saveRingStatus("1", cif.getUserId());
                        AudioInfoCache.saveDiyRingStatus("1", cif.getUserId());
                    }
		        }
			// 请求不成功
        	}else{
        		if(104 == requestId ){
					notifyRingTipError(context.getString(R.string.open_ring_failed));
				}else if(214 == requestId){
					// Return code 7100 shows PleaseCallDialog instead of an error callback.
					if("7100".equals(requestResult.getReturnCode())){
						showPermissionDialog();
					}else{
						notifyRingTipError(requestResult.getReturnDesc());
					}

				}else if(114 == requestId){
                    // The time fetch failed, and the 114 path skipped the cleanup above, so the
                    // cleanup is done here before the server's description is reported.
                    dismissProgress();
                    handler.removeCallbacksAndMessages(null);
                    notifyRingTipError(requestResult.getReturnDesc());
                } else {
		        	String strRetCode = requestResult.getReturnCode();
		        	// Other failures are cast to ShareResult to read their free-use tips. The
		        	// shared BusinessStatusQuery.freeTips is cleared first and is set again only
		        	// for a granted short free trial.
		        	ShareResult result = ((ShareResult)requestResult);
		        	//免费类型
		        	BusinessStatusQuery.freeTips=null;
		        	if(ClientConfigParser.supportsFreeUse(context)){
		        		FreeTips freeTips = result.mFreeTips;
		        		// Free tips are read only when the client config supports free use. A
		        		// granted normal free trial, or an expired one, ends handling with its own
		        		// callback; an expired one also resets the DIY status to "0".
		        		int type = ReturnCodeHelper.getFreeType(strRetCode);
		        		if(freeTips!=null){
		        			if(freeTips.isTake()){//领取成功
		        				if(freeTips.isNormalFree()){
		        					if(callback != null){
		        						callback.onShowFreeActivity(type,freeTips);
		        					}
			        		    	return;
		        				}else if(freeTips.isShortFree()){
		        					BusinessStatusQuery.freeTips=freeTips;
		        				}
		        			}else{//领取失败
		        				if(freeTips.isExpire()){//失效
		        					if(callback != null){
			        					callback.onShowFreeActivityExpire(type,freeTips,ringType);
			        				}
		        					ConfigInfo cif = AppConfigManager.getInstance().getConfigInfo();
	                                if(cif != null){
	                                	cif.setUserDIYRingStatus2("0", true, context);
	                                }
			        		    	return;
		        				}
		        			}
		        		}
		        	}
		        	// Codes are checked in this order. 7010, 7011 and 7019 ask for registration
		        	// types 1, 2 and 3 and reset the ring status, the DIY status or both to "0".
		        	// 1501 reports no caller, and codes needing confirmation go to bizListener
		        	// only when it is set. 7021 counts as a normal success; everything else,
		        	// including 7023 and 7038, shows the return description.
		        	if("7010".equalsIgnoreCase(strRetCode)){
        				notifyNeedRegRingtoneUser(1,ringType);
	        			ConfigInfo cif = AppConfigManager.getInstance().getConfigInfo();
	                    if(cif != null){
	                        cif.setUserRingStatus2("0", true);
	                    }
	        		}else if("7011".equalsIgnoreCase(strRetCode)){
	        			notifyNeedRegRingtoneUser(2,ringType);
	        			ConfigInfo cif = AppConfigManager.getInstance().getConfigInfo();
	                    if(cif != null){
	                        cif.setUserDIYRingStatus2("0", true,context);
	                    }
	        		}else if("7019".equalsIgnoreCase(strRetCode)){
	        			notifyNeedRegRingtoneUser(3,ringType);
	        			ConfigInfo cif = AppConfigManager.getInstance().getConfigInfo();
	                    if(cif != null){
	                        cif.setUserRingStatus2("0", true);
	                        cif.setUserDIYRingStatus2("0", true,context);
	                    }
	        		}else if("7023".equalsIgnoreCase(strRetCode)){
	        			notifyRingTipError(requestResult.getReturnDesc());
	        		}else if("1501".equalsIgnoreCase(strRetCode)){
	        			notifyNoCaller();
	        		}else if(ReturnCodeHelper.needConfirm(requestResult.getReturnCode()) && bizListener != null){
		        		bizListener.onConfirm();
		        	}else if("7038".equals(requestResult.getReturnCode())){
		        		notifyRingTipError(requestResult.getReturnDesc());
		        	}else if("7021".equalsIgnoreCase(requestResult.getReturnCode())){
		        		notifyOrderSuccess(requestResult,TYPE_NORMAL);
		        	}
		        	
		        	else{
        				notifyRingTipError(requestResult.getReturnDesc());
        			}
		        	
				}
        	}
        }
    }


    @Override
    public void onHttpRequestError(int requestId, int errorType, String errorMsg) {
    	// A transport error ends the flow for any request id, including the time fetch, with a
    	// generic retry message.
    	handler.removeCallbacksAndMessages(null);
        dismissProgress();
        notifyRingTipError(context.getString(R.string.network_exception_retry_later));
    }

    /**
     * Empty; the handler's own 30-second message handles timeouts instead.
     */
    @Override
    public void onTimeout(LoadingDialog dialog, int requestID) {

    }

	/**
	 * Casts the stored context to Activity, so this path needs the flow to have been started with
	 * an Activity context.
	 */
	private void showPermissionDialog() {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PleaseCallDialog pcd=new PleaseCallDialog(context);
				pcd.show();				
			}
		});		
	}
}
