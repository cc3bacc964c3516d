/*
 * A FreeActivityDialog that offers a free DIY ring trial. It fills the description from freeTips
 * with the duration and fee highlighted, and its get button sends a TakeFreeUseDiyRingRequest for
 * the current caller through HttpRequestSender. Results are posted to the UI thread with
 * runOnUiThread, so context must be an Activity. Success closes the dialog, notifies the listener
 * and updates the user's DIY ring status; errors and timeouts show a failure toast.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.http.protocol.takefreeusediyring.TakeFreeUseDiyRingRequest;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.HtmlImageHelper;

public class GetFreeActivityDialog extends FreeActivityDialog {

	public GetFreeActivityDialog(Context ctx,FreeTips freeTips,FreeActivityDialog.FreeActivityListener listener){
		super(ctx,freeTips,listener);
	}
	
	/**
	 * Null duration or fee become empty strings so the format and search still work. The spans
	 * highlight the first occurrence of useTime + "个月" and fee + "元/月" in the formatted text; with
	 * useTime "3", for example, "3个月" is colored. A substring absent from the resource text stays
	 * unstyled.
	 */
	@Override
	public void setupDescription() {
		
		if(freeTips != null){
			String useTime = freeTips.mUseTime;
			String fee = freeTips.mFeeTip;
			if(useTime == null){
				useTime = "";
			}
			if(fee == null){
				fee = "";
			}
			String freeDesc = String.format(context.getString(R.string.free_get_desc1), useTime,fee);
			SpannableString ss = new SpannableString(freeDesc);
			String highColorStr = useTime + "个月";
			String highColorStr2 = fee + "元/月";
			int start = freeDesc.indexOf(highColorStr);
			if(-1 != start){
				int end = start + highColorStr.length();
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.free_info_high_color)),
	                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start = freeDesc.indexOf(highColorStr2);
			if(-1 != start){
				int end = start + highColorStr2.length();
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.free_info_high_color)),
	                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			desView.setText(ss);
			
			// The second line is built from two strings, with an optional inline span between
			// them.
			desView2.setVisibility(View.VISIBLE);
			desView2.append(context.getString(R.string.free_get_desc2));
			Spanned spanned = HtmlImageHelper.getInstance().getKuyinSpan(context);
			if(spanned != null){
				desView2.append(spanned);
			}
			desView2.append(context.getString(R.string.free_get_desc3));
		}
	}

	@Override
	public void onLaterClick() {
		
		if(listener != null)
			listener.onGetFreeActivityLater(null);
	}

	/**
	 * No request is sent when caller is null. The request is kept in pendingRequest so onTimeout
	 * can cancel it, and the loader waits up to 30000 ms.
	 */
	@Override
	public void onGetButtonClick() {
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		String caller = configInfo.getCaller();
		if(null != caller){
			TakeFreeUseDiyRingRequest request = new TakeFreeUseDiyRingRequest(caller, this.freeTips.mActId, 
					this.freeTips.mFreeType);
			this.pendingRequest = HttpRequestSender.send(request, this, request.buildContent(), context);
			showLoading(30000, true, request.getRequestTypeId());
		}
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult response, int requestType) {
		// A null response is handled as error -1, which shows the same failure toast.
		if(null == response){
    		onHttpRequestError(-1,requestType, null);
    	} else {
    		((Activity)context).runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				dismissLoading();
    				if(response.requestSuccess()){
    					dismissDialog();
    					if(listener != null){
    						listener.onGetFreeActivitySuccess(response.getReturnDesc(),null);
    					}
    					//更新用户状态.
    					ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
    					if(null != configInfo){
    						configInfo.setUserDIYRingStatus2("1", true, context);
    					}
    				} else {
    					// Return codes 2016 and 2017 also close the dialog and notify
    					// onGetFreeFailed; every failure shows the server's description.
    					if("2016".equals(response.getReturnCode()) 
    					|| "2017".equals(response.getReturnCode())){
    						dismissDialog();
    						if(listener != null){
        						listener.onGetFreeFailed(null);
        					}
    					}
    					Toast.makeText(context, response.getReturnDesc(), Toast.LENGTH_LONG).show();
    				}
    			}
    		});
    	}
	}

	@Override
	public void onHttpRequestError(int errno, int requestType, String requestParams) {
    	((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				Toast.makeText(GetFreeActivityDialog.this.context, R.string.get_freeact_failed, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void setupButton() {
		getButton.setText("立即免费领取!!");
	}

	/**
	 * Cancels the request still held in pendingRequest, if any, and clears it before showing the
	 * failure toast.
	 */
	@Override
	public void onTimeout(LoadingDialog dialog, int requestType) {
		
		if(pendingRequest != null){
			pendingRequest.cancel();
			pendingRequest = null;
		}
		Toast.makeText(context, R.string.get_freeact_failed, Toast.LENGTH_LONG).show();
	}
}
