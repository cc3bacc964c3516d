/*
 * Shows a dialog that offers to open the color-ring service and, on confirmation, hands the
 * caller's phone number and charge details to BizCordovaActivity. onCreate inflates the layout,
 * binds the views and then calls updateViews, which fills the title, description and fee text from
 * the app's ConfigInfo. The OK button runs openBiz, which launches the activity and dismisses the
 * dialog; the cancel button only dismisses. The views exist only after onCreate, so updateViews
 * must not run before it.
 */
package com.iflytek.control.dialog.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BizCordovaActivity;
import com.iflytek.ui.MyApplication;

public class ColorRingOpenDialog extends BaseDialog implements
		View.OnClickListener {

	/**
	 * When non-null, openBiz starts the activity through this fragment, so the result is delivered
	 * to the fragment rather than to the host activity.
	 */
	private Fragment fragment;

	private String phoneNumber;

	private String bizName;

	/**
	 * The constructor always overwrites this with fixed text; updateViews uses it as a format
	 * argument for the title, the description and the fee string.
	 */
	private String ringName = null;

	private String chargeId;

	private String chargeCode;

	private String chargeType;

	/**
	 * Used for the app name string and, when it is an Activity, to start BizCordovaActivity for a
	 * result.
	 */
	private Context hostContext;

	private TextView titleView;

	private LinearLayout cannotOpenLayout;

	private LinearLayout unsupportOpenLayout;

	private LinearLayout onlyLayout;

	private TextView onlyDesc;

	private TextView feeDesc;

	private TextView okView;

	private TextView cancelView;

	public ColorRingOpenDialog(Context context, Fragment frag,
			String phoneNumber, String bizName, String chargeId,
			String chargeCode, String chargeType) {
		super(context);

		this.hostContext = context;
		this.fragment = frag;
		this.phoneNumber = phoneNumber;
		this.bizName = bizName;
		this.ringName = "彩铃";
		this.chargeId = chargeId;
		this.chargeCode = chargeCode;
		this.chargeType = chargeType;
	}

	/**
	 * Only the "open only" layout is shown; the other two are hidden. The free-open flag chooses
	 * between a gift message, which also relabels both buttons, and a formatted fee message, which
	 * relabels only the OK button.
	 */
	private void updateViews() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) okView
				.getLayoutParams();

		cannotOpenLayout.setVisibility(View.GONE);
		unsupportOpenLayout.setVisibility(View.GONE);
		onlyLayout.setVisibility(View.VISIBLE);

		// ConfigInfo is not null-checked, so config must already be loaded; a null here throws at
		// getOperator.
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		String title = String.format(getContext().getString(
				R.string.open_ring_title), ringName);
		// The arguments are positional: ringName, bizName, ringName must match the order of the
		// placeholders in open_ring_desc.
		String desc = String.format(getContext().getString(
				R.string.open_ring_desc), ringName, bizName, ringName);
		titleView.setText(title);
		onlyDesc.setText(desc);
		int operator = configInfo.getOperator();
		if (configInfo.isCurLoginCallerCRingFreeOpen()) {
			// VIP users get a message that starts with the app name; the operator value then only
			// switches which service name appears in the text.
			if (configInfo.isDiyRingUser2()) {
				if (operator == 2) {
					feeDesc.setText("您已是"
							+ hostContext.getString(R.string.app_name)
							+ "VIP，可免费获赠联通炫铃功能，赶快领取吧");
				} else {
					feeDesc.setText("您已是"
							+ hostContext.getString(R.string.app_name)
							+ "VIP，可免费获赠彩铃功能，赶快领取吧");
				}
			} else {
				if (operator == 2) {
					feeDesc.setText("您可以免费获赠联通炫铃功能，赶快领取吧");
				} else {
					feeDesc.setText("您可以免费获赠彩铃功能，赶快领取吧");
				}
			}
			okView.setText("免费开通");
			cancelView.setText("暂不开通");
		} else {
			feeDesc.setText(String.format(getContext().getString(
					R.string.open_colorring_only_fee), ringName, configInfo
					.getOptCompanyName()));
			okView.setText("确认开通");
		}

		lp.weight = 1;
	}

	/**
	 * Builds the intent with biz_code fixed at 1. The request code defaults to 1003 and becomes
	 * 1001 when chargeType is "8" or "1". For example, "8" gives 1001, "3" gives 1003, and a null
	 * chargeType also gives 1003 because the equals calls are made on the literals.
	 */
	private void openBiz() {
		Context ctx = getContext();
		Intent intent = new Intent(ctx, BizCordovaActivity.class);
		intent.putExtra("com.iflytek.phone_number", phoneNumber);
		intent.putExtra("com.iflytek.charge_id", chargeId);
		intent.putExtra("com.iflytek.charge_code", chargeCode);
		intent.putExtra("com.iflytek.biz_code", 1);
		intent.putExtra("com.iflytek.charge_type", chargeType);
		int requestCode = 1003;
		if ("8".equals(chargeType) || "1".equals(chargeType)) {
			requestCode = 1001;
		}
		// Launch routing is fragment first, then an Activity host; otherwise a plain startActivity
		// is used, which returns no result.
		if (this.fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			if (this.hostContext != null
					&& this.hostContext instanceof Activity) {
				((Activity) hostContext).startActivityForResult(intent,
						requestCode);
			} else {
				ctx.startActivity(intent);
			}
		}
		// The dialog closes whichever launch path was taken.
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Click ids other than OK and cancel are ignored.
		switch (v.getId()) {
		case R.id.dlg_ok:
			openBiz();
			break;
		case R.id.dlg_cancel:
			dismiss();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with the application context and a null root, so layout parameters declared on
		// the XML root are not applied.
		View view = LayoutInflater.from(MyApplication.getInstance()).inflate(
				R.layout.open_ring_dialog, null, false);
		setContentView(view);

		titleView = (TextView) view.findViewById(R.id.title);
		cannotOpenLayout = (LinearLayout) view
				.findViewById(R.id.cannot_open_ring_layout);
		unsupportOpenLayout = (LinearLayout) view
				.findViewById(R.id.unsupport_open_diyring_layout);
		onlyLayout = (LinearLayout) view.findViewById(R.id.open_ring_only_layout);
		onlyDesc = (TextView) view.findViewById(R.id.open_ring_only_desc);
		feeDesc = (TextView) view.findViewById(R.id.open_fee1);
		okView = (TextView) view.findViewById(R.id.dlg_ok);
		cancelView = (TextView) view.findViewById(R.id.dlg_cancel);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// This must come last because updateViews dereferences every view bound above.
		updateViews();
	}
}
