/*
 * Shows a screen for opening the ring service, laid out according to config flags and the ring
 * registration type passed in the intent. onCreate resolves the ring and business labels and stops
 * early if no caller number is configured. It then reads the intent extras, binds the views, maps
 * the type and flags to one of five opening modes, and calls refreshDialogView to show that mode's
 * panel and buttons. onClick branches on the same mode to dial the operator number, request
 * opening through OpenRingHandler, or close the screen. The handler's success callback updates
 * config and cache, then returns RESULT_OK.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cache.AudioInfoCache;
import com.iflytek.control.dialog.OpenDiyRingDialog3;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.DiyRingtoneListener;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.openring.OpenRingResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.OpenRingHandler;
import com.iflytek.ui.helper.HtmlImageHelper;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.ScreenUtil;
import com.iflytek.utility.StatisticsUtil;

public class OpenBizActivity extends CustomBaseActivity implements View.OnClickListener, OpenRingHandler.OpenRingListener {
	/**
	 * Stays -1 when ringRegType is not 1, 2 or 3; then refreshDialogView shows no mode panel and
	 * onClick on the ok button falls to its default case.
	 */
	private int openType = -1;//开通方式。1拨打运营商电话开通，2、3可开通个性彩铃，4不支持开通，5仅开通彩铃
	private String pageType;
	/**
	 * Read from the "tag_ring_reg_type" extra, with -1 when absent; it decides openType in
	 * onCreate and gates the cancel statistics in onClick.
	 */
	private int ringRegType;
	private String tagName;
	private String ringName;
	private TextView titleView4;
	private TextView permissionDesc1View;
	private TextView permissionDesc2View;
	private TextView permissionDesc3View;
	private TextView permissionDesc4View;

	private LinearLayout canOpenTipLayout;//可开通时显示的layout
	private TextView openFeeView;

	private LinearLayout cannotOpenRingLayout;//需要拨打运营商电话开通时的tips布局
	private TextView cannotOpenRingDescView;


	private LinearLayout unsupportOpenDiyRingLayout;
	private TextView unsupportDesc1View;
	private TextView unsupportDesc2View;
	private LinearLayout openRingOnlyLayout;
	private TextView openRingOnlyDescView;
	private TextView openFee1View;

	private View normalOperatorLayout;
	private TextView okButton;
	private View cancelButton;

	private View freeFlowOperatorLayout;
	private View upgradeFreeFlowButton;//特级升级按钮
	private View upgradeNormalButton;//普通升级按钮
	private View cancelButton2;

	private String businessName;

	public OpenBizActivity(){
	}

	/**
	 * Returns the default ring label unless the configured account has optType 2, which switches
	 * to the alternate label; a null config or account keeps the default.
	 */
	public static String getRingTitle(Context context){
		// 沃联支持
		String ringTitle=context.getResources().getString(R.string.ring);
		ConfigInfo configInfo= AppConfigManager.getInstance().getConfigInfo();
		if(configInfo!=null){
			AccountInfo accountInfo=configInfo.getAccountInfo();
			if(accountInfo!=null){
				int optType = accountInfo.mOptType;
				//沃联
				if(optType == 2){
					//改名为选铃
					ringTitle=context.getResources().getString(R.string.xuanling);
				}
			}
		}
		return ringTitle;
	}

	/**
	 * The caller is non-empty here because onCreate finishes the screen otherwise. The listener is
	 * set before openRing so its success and error callbacks come back to this activity.
	 * productValue comes from onClick: "0001" for the ok and normal-upgrade buttons, "0002" for
	 * the free-flow upgrade button.
	 */
	private void orderRing(String productValue){
		ConfigInfo configInfo= AppConfigManager.getInstance().getConfigInfo();
		String caller=configInfo.getCaller();
		OpenRingHandler openRingHandler= BusinessManager.getInstance().getOpenRingHandler();
		openRingHandler.setListener(this);
		openRingHandler.openRing(this, caller, null, this.ringRegType, productValue, "");
	}

	/**
	 * Uses the same optType 2 rule as getRingTitle, but picks between the two business-name
	 * strings.
	 */
	public static String getBusinessName(Context context){
		// 沃联支持
		String businessNameStr=context.getString(R.string.business_name);
		ConfigInfo configInfo= AppConfigManager.getInstance().getConfigInfo();
		if(configInfo!=null){
			AccountInfo accountInfo=configInfo.getAccountInfo();
			if(accountInfo!=null){
				int optType = accountInfo.mOptType;
				//沃联
				if(optType == 2){
					businessNameStr=context.getString(R.string.unicom_business_name);
				}
			}
		}
		return businessNameStr;
	}

	private void trackStep(String stepValue){
		// 步骤统计暂不上报
	}

	private void trackAction(String actionValue) {
		// 动作统计暂不上报
	}

	/**
	 * Several texts are built with append rather than setText, so this must run only once per view
	 * set; a second call would duplicate them.
	 */
	private void refreshDialogView() {

		String title_Content = String.format(getString(R.string.open_diyring_permisson_tip2), tagName, ringName);
		this.permissionDesc1View.setText(title_Content);
		this.permissionDesc2View.append(getString(R.string.open_diyring_tip1));
		this.permissionDesc2View.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(OpenBizActivity.this));
		String content_desc2 = String.format(getString(R.string.open_diyring_tip2), ringName);
		this.permissionDesc2View.append(content_desc2);

		String desc3 = String.format(getString(R.string.diyring_permission_tip), ringName);
		this.permissionDesc3View.setText(desc3);
		this.permissionDesc4View.append(getString(R.string.open_diyring_tip3));
		this.permissionDesc4View.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(OpenBizActivity.this));
		this.permissionDesc4View.append(ringName);

		// These are the ok button's live layout params. The weights set below (3 in mode 1 for the
		// longer dial text, 2 otherwise) change its share of its row; this runs from onCreate,
		// before the first layout pass.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.okButton.getLayoutParams();
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// Modes 3 and 2 lay out the same panel and differ only in the fee text builder. Mode 3
		// uses buildFreeFlowFeeSpan or buildFeeSpan; mode 2 uses buildFreeFlowCombinedSpan or
		// buildFeeSpanWithTip.
		if (this.openType == 3) {
			this.canOpenTipLayout.setVisibility(View.VISIBLE);
			this.cannotOpenRingLayout.setVisibility(View.GONE);
			this.unsupportOpenDiyRingLayout.setVisibility(View.GONE);
			this.openRingOnlyLayout.setVisibility(View.GONE);
			this.titleView4.setText(String.format(getString(R.string.open_diyring_title), businessName));

			// On screens that ScreenUtil reports as narrower than 720, the title drops to 16sp so
			// the formatted business-name title fits.
			if (ScreenUtil.getScreenWidth(this)<720){
				this.titleView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}

			//判断是不是有特级资费套餐
			if (configInfo.isSupportFreeFlowFee()) {
				this.freeFlowOperatorLayout.setVisibility(View.VISIBLE);
				this.normalOperatorLayout.setVisibility(View.GONE);
				CharSequence feeSpan = OpenDiyRingDialog3.buildFreeFlowFeeSpan(this);
				// A null fee span hides the fee view instead of leaving it empty.
				if (feeSpan != null) {
					this.openFeeView.setText(feeSpan);
				} else {
					this.openFeeView.setVisibility(View.GONE);
				}
			} else {
				this.freeFlowOperatorLayout.setVisibility(View.GONE);
				this.normalOperatorLayout.setVisibility(View.VISIBLE);
				CharSequence feeSpan = OpenDiyRingDialog3.buildFeeSpan(this);
				if (feeSpan != null) {
					this.openFeeView.setText(feeSpan);
				} else {
					this.openFeeView.setVisibility(View.GONE);
				}
				this.okButton.setText("霸气升级！");
				p.weight = 2;
			}

			trackStep("27");
		} else if (this.openType == 2) {
			this.canOpenTipLayout.setVisibility(View.VISIBLE);
			this. cannotOpenRingLayout.setVisibility(View.GONE);
			this.unsupportOpenDiyRingLayout.setVisibility(View.GONE);
			this.openRingOnlyLayout.setVisibility(View.GONE);
			this.titleView4.setText(String.format(getString(R.string.open_diyring_title), businessName));
			if (ScreenUtil.getScreenWidth(this)<720){
				this.titleView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			//判断是不是有特级资费套餐
			if (configInfo.isSupportFreeFlowFee()) {
				this.freeFlowOperatorLayout.setVisibility(View.VISIBLE);
				this.normalOperatorLayout.setVisibility(View.GONE);
				CharSequence feeSpan = OpenDiyRingDialog3.buildFreeFlowCombinedSpan(this);
				if (feeSpan != null) {
					this.openFeeView.setText(feeSpan);
				} else {
					this.openFeeView.setVisibility(View.GONE);
				}
			} else {
				this.freeFlowOperatorLayout.setVisibility(View.GONE);
				this.normalOperatorLayout.setVisibility(View.VISIBLE);
				CharSequence feeSpan = OpenDiyRingDialog3.buildFeeSpanWithTip(this);
				if (feeSpan != null) {
					this.openFeeView.setText(feeSpan);
				} else {
					this.openFeeView.setVisibility(View.GONE);
				}
				this.okButton.setText("霸气升级！");
				p.weight = 2;
			}

			trackStep("27");
		}else if (this.openType ==1){
			this.canOpenTipLayout.setVisibility(View.GONE);
			this. cannotOpenRingLayout.setVisibility(View.VISIBLE);
			this.unsupportOpenDiyRingLayout.setVisibility(View.GONE);
			this.openRingOnlyLayout.setVisibility(View.GONE);
			this.titleView4.setText(String.format(getString(R.string.open_ring_title), ringName));
			// For ringRegType 3 the tip takes only the ring name; otherwise open_ring_desc is
			// filled with ringName, tagName, ringName. A null tagName is printed as "null" by
			// String.format.
			if (this.ringRegType == 3) {
				String tip = String.format(
						getString(R.string.open_ring_desc2),
						ringName);
				this.cannotOpenRingDescView.setText(tip);
			} else {
				String tip = String.format(
						getString(R.string.open_ring_desc),
						ringName,
						tagName,
						ringName);
				this.cannotOpenRingDescView.setText(tip);
			}

			this.freeFlowOperatorLayout.setVisibility(View.GONE);
			this.normalOperatorLayout.setVisibility(View.VISIBLE);
			// The button text shows the same operator number that onClick dials for mode 1.
			String okButtonTip = String.format(getString(R.string.open_ring_by_caller_btn_tip), AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller(), ringName);
			this.okButton.setText(okButtonTip);
			// The single-argument setTextSize uses sp units.
			this.okButton.setTextSize(17);
			p.weight = 3;
		}else if (this.openType == 4){
			this.canOpenTipLayout.setVisibility(View.GONE);
			this. cannotOpenRingLayout.setVisibility(View.GONE);
			this.unsupportOpenDiyRingLayout.setVisibility(View.VISIBLE);
			this.openRingOnlyLayout.setVisibility(View.GONE);
			this.titleView4.setText("抱歉~好像不能设置");
			this.unsupportDesc1View.append(getString(R.string.unsupport_diyring_desc1));
			this.unsupportDesc1View.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(this));
			this.unsupportDesc1View.append(getString(R.string.unsupport_diyring_desc2));
			String desc2 = String.format(getString(R.string.unsupport_diyring_desc3), ringName);
			this.unsupportDesc2View.setText(desc2);
			this.freeFlowOperatorLayout.setVisibility(View.GONE);
			this.normalOperatorLayout.setVisibility(View.VISIBLE);
			this.okButton.setText("知道了");
			p.weight = 2;
		}
		else if (this.openType == 5){
			this.canOpenTipLayout.setVisibility(View.GONE);
			this. cannotOpenRingLayout.setVisibility(View.GONE);
			this.unsupportOpenDiyRingLayout.setVisibility(View.GONE);
			this.openRingOnlyLayout.setVisibility(View.VISIBLE);
			this.titleView4.setText(String.format(getString(R.string.open_ring_title), ringName));
			String tip = String.format(getString(R.string.open_ring_desc),
					ringName,
					tagName,
					ringName);
			this.openRingOnlyDescView.setText(tip);
			this.openFee1View.setText("资费：详询当地运营商");
			this.freeFlowOperatorLayout.setVisibility(View.GONE);
			this.normalOperatorLayout.setVisibility(View.VISIBLE);
			this.okButton.setText("愉快滴开通");
			p.weight = 2;
		}
	}

	@Override
	public void onClick(View v) {
		// okButton and upgradeNormalButton share one action chosen by openType, so the normal
		// upgrade in the free-flow row behaves like ok.
		if ((v == this.okButton) || (v == this.upgradeNormalButton)) {
			switch (this.openType) {
			case 1:
				// Mode 1 opens the dialer prefilled with the operator number rather than calling
				// directly, so no call permission is needed.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller()));//电话
				startActivity(intent);
				break;
			case 2:
				orderRing("0001");
				trackAction("26");
				break;
			case 3:
				orderRing("0001");
				trackAction("26");
				break;
			case 4:
				toast("很抱歉，你所在的地市暂不支持");
				finish();
				break;
			case 5:
				orderRing("0001");
				trackAction("26");
				break;
			default:
				break;
			}
		}else if (v == this.upgradeFreeFlowButton){
			orderRing("0002");
		}else if ((v == this.cancelButton)||(v == this.cancelButton2)) {
			trackAction("27");
			finish();
			if ((3 == this.ringRegType || 2 == this.ringRegType)
					&& (3 == this.openType || 2 == this.openType)) {
				StatisticsUtil.onEvent(this, "click_lvzuan_open_lvzuan_cancel");
				trackStep("28");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.ringName = getRingTitle(this);
		this.businessName = getBusinessName(this);
		ConfigInfo configInfo= AppConfigManager.getInstance().getConfigInfo();
		// 得到呼叫号码
		String mCaller = configInfo.getCaller();
		// A missing caller number closes the screen.
		if ((mCaller == null) || ("".equalsIgnoreCase(mCaller))){
			finish();
			return;
		}

		this.pageType = getIntent().getStringExtra("tag_from_pagetype");

		this.ringRegType = getIntent().getIntExtra("tag_ring_reg_type", -1);
		// A missing type is only logged. Setup continues with openType left at -1.
		if (-1 == this.ringRegType) {
			LogUtil.log("RegisterDiyRingActivity", "出错");
		}

		Intent intent = getIntent();
		if(intent!=null){
			this.tagName = intent.getStringExtra("tag_name");
		}

		// All view lookups below depend on this layout being set first.
		setContentView(R.layout.open_ring_diyring_dialog);

		this.titleView4 = ((TextView)findViewById(R.id.title));
		this.permissionDesc1View = ((TextView)findViewById(R.id.permission_desc1));
		this.permissionDesc2View = ((TextView)findViewById(R.id.permission_desc2));

		this.permissionDesc3View = ((TextView)findViewById(R.id.permission_desc3));
		this.permissionDesc4View = ((TextView)findViewById(R.id.permission_desc4));

		this.canOpenTipLayout = ((LinearLayout)findViewById(R.id.canopen_tip_layout));
		this.openFeeView = ((TextView)findViewById(R.id.open_fee));

		this.cannotOpenRingLayout = ((LinearLayout)findViewById(R.id.cannot_open_ring_layout));
		this.cannotOpenRingDescView = ((TextView)findViewById(R.id.cannot_open_ring_desc));

		this.unsupportOpenDiyRingLayout = ((LinearLayout)findViewById(R.id.unsupport_open_diyring_layout));
		this.unsupportDesc1View = ((TextView)findViewById(R.id.unsupport_diyring_desc1));
		this.unsupportDesc2View = ((TextView)findViewById(R.id.unsupport_diyring_desc2));
		this.openRingOnlyLayout = ((LinearLayout)findViewById(R.id.open_ring_only_layout));
		this.openRingOnlyDescView = ((TextView)findViewById(R.id.open_ring_only_desc));
		this.openFee1View= ((TextView)findViewById(R.id.open_fee1));

		this.normalOperatorLayout = findViewById(R.id.normal_operator_layout);
		this.okButton = ((TextView)findViewById(R.id.dlg_ok));
		this.cancelButton = findViewById(R.id.dlg_cancel);
		this.freeFlowOperatorLayout = findViewById(R.id.freeflow_operator_layout);
		this.upgradeFreeFlowButton = findViewById(R.id.upgrade_free_flow_btn);
		this.upgradeNormalButton = findViewById(R.id.upgrade_normal_btn);
		this.cancelButton2 = findViewById(R.id.dlg_cancel2);

		// Listeners are set on both button rows. The row hidden by refreshDialogView is GONE, so
		// its buttons cannot be clicked.
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.upgradeFreeFlowButton.setOnClickListener(this);
		this.upgradeNormalButton.setOnClickListener(this);
		this.cancelButton2.setOnClickListener(this);


		// Mode table: ringRegType 3 gives 1 when setable and openable but opening is on the
		// official website, 2 when setable and openable otherwise, else 4. ringRegType 1 gives 1
		// or 5 by the website flag alone. ringRegType 2 gives 3 when both flags hold, else 4.
		// Example: type 2 with ringtoneSetable true and canOpenDiyRing false gives 4.
		boolean ringtoneSetable = configInfo.isRingtoneSetable();
		boolean canOpenDiyRing =		configInfo.isCanOpenDiyRing();
		if (this.ringRegType == 3){
			if ((ringtoneSetable)&& canOpenDiyRing){
				if (configInfo.isNeedOpenOnOfficeWebsite()) {
					//需要拨打运营商电话开通
					this.openType = 1;
				}else{
					//可直接开通
					this.openType = 2;
				}
			}else{
				this.openType = 4;
			}
		}else if (this.ringRegType == 1){
			if (configInfo.isNeedOpenOnOfficeWebsite()) {
				//需要拨打运营商电话开通
				this.openType = 1;
			}else{
				//仅开通彩铃
				this.openType = 5;
			}
		}else if (this.ringRegType == 2){
			if ((ringtoneSetable)&& canOpenDiyRing){
				this.openType = 3;
			}else{
				this.openType = 4;
			}
		}
		// Must follow both the view binding and the openType choice, since it reads both.
		this.refreshDialogView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page tracking that onResume starts.
		flowerCollectorPageEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}

	/**
	 * The cast assumes the handler delivers an OpenRingResult. Business info is stored, both ring
	 * statuses are set to "1", and category "1" is saved as the user's current and selected
	 * category before RESULT_OK is returned and the screen closes.
	 */
	@Override
	public void onDiyRingtoneSuccess(int regType, DiyRingtoneListener params,
			BaseResult result) {
		OpenRingResult resultData = (OpenRingResult)result;
		ConfigInfo localConfigInfo = AppConfigManager.getInstance().getConfigInfo();
		localConfigInfo.setUserBussnessInfo(resultData.getUserBussnessInfo());
		localConfigInfo.setUserDIYRingStatus2("1", true, this);
		localConfigInfo.setUserRingStatus2("1", true);
		// 当前音频回到自定义
		AudioInfoCache.saveCurrentCategory("1", localConfigInfo.getUserId());
		// 个人彩铃选中状态
		AudioInfoCache.saveSelectedCategory("1", localConfigInfo.getUserId());
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onNeedRegRingtoneUser(int regType, String result) {
		//实现接口，但什么都不做
	}

	@Override
	public void onDiyTipError(String statusCode) {
		Toast.makeText(this, statusCode, Toast.LENGTH_LONG).show();
	}
}
