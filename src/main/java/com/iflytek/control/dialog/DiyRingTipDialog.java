/*
 * Shows a success tip in a BaseDialog built from the open_diyring_success_tipdlg layout. The
 * layout has the given tip text, an optional second line with an inline image span between two
 * strings, and an optional third line. The third line carries a free-flow message built from the
 * app config. The dialog is built once in the constructor and show displays it. Tapping OK or
 * cancelling both report onTipOk to the listener. dismiss closes the dialog and drops it, so any
 * later show does nothing.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.RingBusinessInfo;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.HtmlImageHelper;

/**
 * 个性化铃音开通成功提示对话框
 * 
 */
public class DiyRingTipDialog implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private TextView tipView, tipView2, tipView3;
	private View okButton;
	/**
	 * Becomes null after dismiss; show and dismiss check for null before using it.
	 */
	private BaseDialog dialog = null;

	private OnTipOkListener listener = null;
	private String tip;
	private boolean showTipTwo, showTipThree;

	public DiyRingTipDialog(Context context, String tip, boolean showTipTwo,
			boolean showTipThree) {
		this.context = context;
		this.tip = tip;
		this.inflater = LayoutInflater.from(this.context);
		this.showTipTwo = showTipTwo;
		this.showTipThree = showTipThree;

		initView();
	}

	private void initView() {
		View contentView = inflater.inflate(R.layout.open_diyring_success_tipdlg, null);
		tipView = (TextView) contentView.findViewById(R.id.tipdlgtip);
		tipView.setText(tip);

		tipView2 = (TextView) contentView.findViewById(R.id.tipdlgtip2);
		tipView2.append(context.getString(R.string.open_diyring_success_tip1));
		tipView2.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(context));
		tipView2.append(context.getString(R.string.open_diyring_success_tip2));

		tipView3 = (TextView) contentView.findViewById(R.id.tipdlgtip3);
		// The third line is hidden when it is not requested, and also when getFreeFlowTip finds no
		// matching free-flow mode and returns null.
		if (!showTipThree) {
			tipView3.setVisibility(View.GONE);
		} else {
			String freeFlowTipText = getFreeFlowTip(context);
			if (freeFlowTipText != null) {
				tipView3.setText(freeFlowTipText);
			} else {
				tipView3.setVisibility(View.GONE);
			}
		}

		okButton = contentView.findViewById(R.id.tipdlgok);
		okButton.setOnClickListener(this);

		if (!this.showTipTwo) {
			tipView2.setVisibility(View.GONE);
		}

		dialog = new BaseDialog(this.context);
		dialog.setContentView(contentView);
		dialog.setCancelable(true);
		// Cancelling, for example with back, also reports onTipOk, so the caller gets the same
		// result however the tip is closed.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onTipOk();
				}
			}
		});
	}

	/**
	 * 获取免流量业务的开通提示，不支持免流量时返回null
	 */
	public String getFreeFlowTip(Context context) {
		// Modes are tried in order: all APNs, then NET only, then WAP only, and the first match
		// wins. NET and WAP share one format string, filled with the caller number and the mode
		// name. If free flow is not supported, or no mode matches, text stays null.
		String text = null;
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (configInfo.isSupportFreeFlowFee()) {
			RingBusinessInfo ringInfo = configInfo.getUserBussnessInfo()
					.getBusinessInfo();
			if (ringInfo.isSupFreeFlowAllApn()) {
				text = String
						.format(context
								.getString(R.string.open_diyring_with_feeflow_success_tip2),
								configInfo.getCaller());
			} else if (ringInfo.isOnlySupFreeFlowNet()) {
				text = String
						.format(context
								.getString(R.string.open_diyring_with_feeflow_success_tip1),
								configInfo.getCaller(), "NET");
			} else if (ringInfo.isOnlySupFreeFlowWap()) {
				text = String
						.format(context
								.getString(R.string.open_diyring_with_feeflow_success_tip1),
								configInfo.getCaller(), "WAP");
			}
		}
		return text;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setListener(OnTipOkListener listener) {
		this.listener = listener;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		// The listener runs before dismiss, so the dialog is still showing while the callback
		// executes.
		if (view == okButton) {
			if (listener != null) {
				listener.onTipOk();
			}
			dismiss();
		}
	}

	public interface OnTipOkListener {
		public void onTipOk();
	}
}
