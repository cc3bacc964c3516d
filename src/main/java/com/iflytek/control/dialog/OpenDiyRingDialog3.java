/*
 * Offers to open the DIY ring service in one of three modes, picked at construction from the
 * user's status in ConfigInfo. show builds the view once through initViews and bindViews. onClick
 * sends the chosen button either to the phone dialer or to openByCaller, which passes the request
 * to OpenRingHandler with this object as listener. A success callback with id 104 is moved to the
 * UI thread, where handleOpenResult saves the new status, closes the dialog, notifies
 * OnSuccessListener and shows a DiyRingTipDialog. The static ...Span builders return colored fee
 * text, or null when the fee values they need are missing.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.BusinessUtil;
import com.iflytek.ui.bussness.OpenRingHandler;
import com.iflytek.ui.helper.HtmlImageHelper;
import com.iflytek.utility.TextUtil;

public class OpenDiyRingDialog3 implements View.OnClickListener,OpenRingHandler.OpenRingListener {
	private BaseDialog dialog;
	private TextView titleView;
	private TextView permissionDescView;
	private TextView openTipView1;
	private TextView openTipView2;
	private TextView diyFeeView;
	
	private View normalOperatorLayout;
	private TextView okButton;
	private View cancelButton;
	
	private View freeFlowOperatorLayout;
	private View upgradeFreeFlowButton;
	private View upgradeNormalButton;
	private View cancelButton2;
	
	/**
	 * Set once in the constructor; bindViews, onClick and handleOpenResult all branch on it.
	 */
	private int mode = 1;  //1:拨打运营商电话开通；2:开通彩铃和DIY彩铃；3:已是彩铃用户，开通DIY彩铃
	private String coloringStr;
	private String businessName;
	
	private Context context;
	private OnSuccessListener listener;
	
    /**
     * Set by openByCaller before the request goes out and read back in handleOpenResult, where
     * "0002" marks the success tip as the free-flow variant.
     */
    private String bizCode;
	public OpenDiyRingDialog3(Context context,OnSuccessListener listener){
		this.context = context;
		this.listener = listener;
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		// Ring-user status is checked first, so a user who already has the ring service gets mode
		// 3 even when website opening is also flagged; otherwise the website flag chooses between
		// mode 1 and mode 2.
		if(ci.isRingUser2()){
			this.mode = 3;
		}else if( ci.isNeedOpenOnOfficeWebsite()){
			this.mode = 1;
		}else{
			this.mode = 2;
		}
		// The two labels are read once here and reused in every text that bindViews and
		// handleOpenResult build.
		this.coloringStr = AppConfigManager.getInstance().getConfigInfo().getColoringStr(context);
		this.businessName = AppConfigManager.getInstance().getConfigInfo().getBusinessName(context);
	}
	
	
	/**
	 * Returns null when the operator name or the DIY fee is missing. For a fee of "5" the text is
	 * 资费：5元/月; the full-width colon sits at index 2, so the span covers index 3 to 4 and colors
	 * just the figure.
	 */
	public static CharSequence buildFeeSpan(Context context){
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		String comName = ci.getOptCompanyName();
		String dyFree = ci.getDiyFee();
		SpannableString feeSpan = null;
		if(comName != null && dyFree != null){
			String feeStr = String.format("资费：%s元/月",dyFree);
			feeSpan = new SpannableString(feeStr);
			int startPost = feeStr.indexOf("：")+1;
			int endPos = startPost + dyFree.length();
			feeSpan.setSpan(new ForegroundColorSpan(context.getResources().
					getColor(R.color.open_kuyin_vip_phonenum_color)), startPost, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		return feeSpan;
	}
	
	/**
	 * The request is sent only when ConfigInfo has a non-empty caller, though bizCode is stored
	 * either way; type is forwarded unchanged to openRing, with 3 coming from mode 2 and 2 from
	 * mode 3.
	 */
	private void openByCaller(int type,String bizCode){
		this.bizCode = bizCode;
		String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();
		if(caller != null && !"".equalsIgnoreCase(caller)){
			OpenRingHandler openringHandler = BusinessManager.getInstance().getOpenRingHandler();
			// Registering this object routes the outcome back to onDiyRingtoneSuccess or
			// onDiyTipError.
			openringHandler.setListener(this);
			openringHandler.openRing(context, caller,null,type,bizCode,BusinessUtil.getOpenRingParams() );
		}
	}
	
	/**
	 * 开通成功后的各种缓存操作
	 */
	private void handleOpenResult(BaseResult result,int bizCode){
		boolean isFreefolw = false;

		// Mode 2 opened both services, so its message names both the business and the coloring
		// label; modes 1 and 3 name only the business.
		String diyringDescTip = (mode ==2)? String.format(context.getString(R.string.open_both_bli_success),businessName,coloringStr) : String.format(context.getString(R.string.open_diyring_sucess), businessName);
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		OpenRingResult openRingResult = (OpenRingResult)result;
		// Both the DIY and the plain ring status are marked "1", in ConfigInfo and in
		// AudioInfoCache under the current user id, whatever mode opened them.
		ci.setUserBussnessInfo(openRingResult.getUserBussnessInfo());
		ci.setUserDIYRingStatus2("1", true, context);
		ci.setUserRingStatus2("1", true);
		AudioInfoCache.saveDiyRingStatus("1", ci.getUserId());
		AudioInfoCache.saveRingStatus("1", ci.getUserId());
		
		// The dialog is closed and the listener told before the tip dialog appears.
		dismiss();
		if(listener != null){
			listener.onOpenSuccess();
		}
		// Reads the bizCode field stored by openByCaller; "0002" comes only from the free-flow
		// button.
		if("0002".equals(this.bizCode)){
			isFreefolw = true;
		}
		new DiyRingTipDialog(context, diyringDescTip, true,isFreefolw).show();
	}
	
	/**
	 * Never returns null, since String.format always yields a string; the coloring label fills the
	 * resource's placeholder.
	 */
	public static CharSequence buildFeeText(Context context){
		String coloringStr = AppConfigManager.getInstance().getConfigInfo().getColoringStr(context);
		return String.format(context.getString(R.string.open_ring_fee_tip),coloringStr);
	}
	
	/**
	 * 开通彩铃的曰订购费用字符串
	 */
	public static CharSequence buildFeeSpanWithTip(Context context){
		CharSequence feeTip = buildFeeText(context);
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		String comName = ci.getOptCompanyName();
		String dyFree = ci.getDiyFee();
		SpannableString feeSpan = null;
		// feeTip from buildFeeText is never null, so this returns null only when the operator name
		// or the DIY fee is missing.
		if(comName != null && dyFree != null && feeTip != null){
			// feeTip becomes part of the format pattern, so the result is the fee text directly
			// followed by the tip; the fee figure sits after the colon exactly as in buildFeeSpan
			// and is colored dark gray.
			String feeStr = String.format("资费：%s元/月" + feeTip,dyFree);
			feeSpan = new SpannableString(feeStr);
			int startPost = feeStr.indexOf("：")+1;
			int endPos = startPost + dyFree.length();
			feeSpan.setSpan(new ForegroundColorSpan(context.getResources().
					getColor(R.color.dark_gray)), startPost, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
		}
		
		return feeSpan;
	}
	
	/**
	 * Runs only from show while dialog is null, and dismiss keeps the dialog, so views are
	 * inflated and bound once per instance; bindViews depends on this because it appends text.
	 */
	private void initViews(){
		View view = LayoutInflater.from(context).inflate(R.layout.open_diyring_dialog,null);
		titleView = (TextView)view.findViewById(R.id.title);
		permissionDescView = (TextView)view.findViewById(R.id.permission_desc1);
		openTipView1 = (TextView)view.findViewById(R.id.open_diyring_tip1);
		openTipView2 = (TextView)view.findViewById(R.id.open_diyring_tip2);
		diyFeeView = (TextView)view.findViewById(R.id.diyring_fee);
		
		normalOperatorLayout = view.findViewById(R.id.normal_operator_layout);
		okButton = (TextView)view.findViewById(R.id.dlg_ok);
		cancelButton = view.findViewById(R.id.dlg_cancel);
		
		freeFlowOperatorLayout = view.findViewById(R.id.freeflow_operator_layout);
		upgradeFreeFlowButton = view.findViewById(R.id.upgrade_free_flow_btn);
		upgradeNormalButton = view.findViewById(R.id.upgrade_normal_btn);
		cancelButton2 = view.findViewById(R.id.dlg_cancel2);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		upgradeFreeFlowButton.setOnClickListener(this);
		upgradeNormalButton.setOnClickListener(this);
		cancelButton2.setOnClickListener(this);
		
		dialog = new BaseDialog(context);
		dialog.setContentView(view);
		
		bindViews();
	}
	
	public static CharSequence buildFreeFlowFeeSpan(Context context){
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		String dyFree = ci.getDiyFee();
		String freeDyFree = ci.getDiyFreeFlowFee();
		// Returns null if either the normal or the free-flow DIY fee is blank.
		if(TextUtil.isBlank(dyFree) || TextUtil.isBlank(freeDyFree)){
			return null;
		}
		
		String feeStr = String.format(context.getString(R.string.freeflow_diyring_fee_desc), dyFree,freeDyFree);
		SpannableString feeSpan = new SpannableString(feeStr);
		// The formatted text must contain the normal fee and the marker 免流量版, because both
		// positions come from indexOf. The gray span runs from the first occurrence of the fee to
		// one character past it; for "5" found at index 10 it covers 10 to 12, the figure and the
		// character after it.
		int startPost = feeStr.indexOf(dyFree);
		int endPos = startPost + dyFree.length()+1;
		feeSpan.setSpan(new ForegroundColorSpan(context.getResources().
				getColor(R.color.dark_gray)), startPost, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String priceTip = "免流量版";
		// Everything from the first 免流量版 to the end of the text is colored green.
		int pricePost1 = feeStr.indexOf(priceTip);
		int pricePost2 = feeStr.length();
		feeSpan.setSpan(new ForegroundColorSpan(context.getResources().
				getColor(R.color.client_normal_green_color)), pricePost1, pricePost2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  
		return feeSpan;
	}
	private void bindViews(){
		String titleText = String.format("%s用户权益",context.getString(R.string.kuyin_vip));
		titleView.setText(titleText);
		permissionDescView.setText(String.format(context.getString(R.string.diyring_permission_tip),coloringStr));
		// Each tip line is built from a string resource, the kuyin image span from HtmlImageHelper
		// and the coloring label, appended in that order.
		openTipView1.append(context.getString(R.string.open_diyring_tip1));
		openTipView1.append(HtmlImageHelper.getInstance().getKuyinSpan(context));
		openTipView1.append(String.format(context.getString(R.string.open_diyring_tip2),coloringStr));
		
		openTipView2.append(context.getString(R.string.open_diyring_tip3));
		openTipView2.append(HtmlImageHelper.getInstance().getKuyinSpan(context));
		openTipView2.append(coloringStr);
		// The ok button's LinearLayout weight is changed in place: 3 in mode 1 for the longer dial
		// label, 1 in the normal layouts of modes 2 and 3.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)okButton.getLayoutParams();
		
		
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		// Mode 1 always shows the normal buttons; modes 2 and 3 show the free-flow pair when
		// ConfigInfo supports free-flow fees, otherwise the normal pair.
		switch (mode) {
		case 1:
			freeFlowOperatorLayout.setVisibility(View.GONE);
			normalOperatorLayout.setVisibility(View.VISIBLE);
			
			diyFeeView.setText(String.format(context.getString(R.string.open_ring_by_caller_desc_tip1),coloringStr));
			String btnStr = String.format(context.getString(R.string.open_ring_by_caller_btn_tip),ci.getOptCompanyCaller(),coloringStr);
		    okButton.setText(btnStr);
		    okButton.setTextSize(17);
		    layoutParams.weight=3;
			break;
		case 2:
			// Mode 2 opens both services, so its fee text adds buildFeeText's ring fee tip; mode 3
			// uses the DIY-only builders.
			CharSequence chargeRule = null;
			if(ci.isSupportFreeFlowFee()){
				freeFlowOperatorLayout.setVisibility(View.VISIBLE);
				normalOperatorLayout.setVisibility(View.GONE);
				chargeRule = buildFreeFlowCombinedSpan(context);
			}else{
				freeFlowOperatorLayout.setVisibility(View.GONE);
				normalOperatorLayout.setVisibility(View.VISIBLE);
				chargeRule = buildFeeSpanWithTip(context);
				okButton.setText("确认开通");
				layoutParams.weight=1;
			}
		    if(chargeRule != null){
		    	diyFeeView.setText(chargeRule);
		    }else{
		    	// With no fee text the view is hidden rather than left empty.
		    	diyFeeView.setVisibility(View.GONE);
		    }
			break;
		case 3:
			chargeRule = null;
			if(ci.isSupportFreeFlowFee()){
				freeFlowOperatorLayout.setVisibility(View.VISIBLE);
				normalOperatorLayout.setVisibility(View.GONE);
				chargeRule = buildFreeFlowFeeSpan(context);
			}else{
				freeFlowOperatorLayout.setVisibility(View.GONE);
				normalOperatorLayout.setVisibility(View.VISIBLE);
				chargeRule = buildFeeSpan(context);
				okButton.setText("确认开通");
				layoutParams.weight=1;
			}
			if(chargeRule != null){
				diyFeeView.setText(chargeRule);
		    }else{
		    	diyFeeView.setVisibility(View.GONE);
		    }
			break;
		}
	    
	    
	}
	
	/**
	 * 免流量资费与彩铃资费合并后的提示信息
	 */
	public static CharSequence buildFreeFlowCombinedSpan(Context context){
		// Returns null if either part is blank, which also covers buildFreeFlowFeeSpan returning
		// null.
		CharSequence freeFlowFeeSpan = buildFreeFlowFeeSpan(context);
		CharSequence feeTip = buildFeeText(context);
		if(TextUtil.isBlank(freeFlowFeeSpan) || TextUtil.isBlank(feeTip)){ 
			return null;
		}
		
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		String dyFree = ci.getDiyFee();
		// String concatenation keeps only the characters, so the spans from buildFreeFlowFeeSpan
		// are lost and are applied again below on the combined text.
		String feeStr = "" + freeFlowFeeSpan + feeTip;
		
		SpannableString feeSpan = new SpannableString(feeStr);
		int startPost = feeStr.indexOf(dyFree);
		int endPos = startPost + dyFree.length()+1;
		feeSpan.setSpan(new ForegroundColorSpan(context.getResources().
				getColor(R.color.dark_gray)), startPost, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		

		String priceTip = "免流量版";
		int pricePost1 = feeStr.indexOf(priceTip);
		String priceTip2 = "免收流量费";
		// The green range ends after 免收流量费 instead of at the end of the text, so the appended ring
		// fee tip keeps the default color; both markers must appear in the text.
		int pricePost2 = feeStr.indexOf(priceTip2)+priceTip2.length();
		feeSpan.setSpan(new ForegroundColorSpan(context.getResources().
				getColor(R.color.client_normal_green_color)), pricePost1, pricePost2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  
		return feeSpan;
		
	}
	
	/**
	 * The first call builds the views; later calls show the same dialog again.
	 */
	public void show(){
		if(dialog == null){
			initViews();
		}
		dialog.show();
	}
	
	public void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}


	@Override
	public void onClick(View v) {
		// okButton and upgradeNormalButton share one path; in mode 1 only the normal layout is
		// visible, so only okButton can reach the dial branch.
		if(v == okButton || v == upgradeNormalButton){
			switch(mode){
				case 1:
					Intent intent = new Intent();
			 		intent.setAction(Intent.ACTION_DIAL);
			 		// ACTION_DIAL opens the dialer with the operator number filled in without
			 		// placing the call; an AnimationActivity context also gets slide animations.
			 		intent.setData(Uri.parse("tel:"+AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller()));
			 		if(context instanceof AnimationActivity){
						((AnimationActivity)context).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
					}else{
						context.startActivity(intent);
					}
			 		
			 		break;
				case 2:
					// Mode 2 sends type 3 and mode 3 sends type 2, both with business code 0001.
					openByCaller(3,"0001");
					break;
				case 3:
					openByCaller(2,"0001");
					break;
			}
		}else if(v == upgradeFreeFlowButton){
			switch(mode){
			
				case 2:
					openByCaller(3,"0002");
					break;
				case 3:
					openByCaller(2,"0002");
					break;
			}
		}else if(v == cancelButton || v == cancelButton2){
			dismiss();
		}	
	}


	@Override
	public void onDiyRingtoneSuccess(int id, DiyRingtoneListener request,final BaseResult result) {
		// Only id 104 is handled. The work is posted with runOnUiThread so dialog and view calls
		// run on the UI thread, and this cast requires context to be an Activity.
		if (104 == id) {
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handleOpenResult(result, 104);
				}
			});
		}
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
	
	/**
	 * Called after the new status is saved and this dialog is dismissed, just before the success
	 * tip dialog is shown.
	 */
	public static interface OnSuccessListener{
		public void onOpenSuccess();
	}

}
