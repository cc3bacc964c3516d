/*
 * Builds a BaseDialog on the first show2() call that asks the user to confirm setting a normal
 * coloring ring. It fills the title, deadline and fee lines from the constructor values and hides
 * each line whose data is blank. OK calls onConfirm and then closes; Cancel closes first and then
 * calls onCancel; both log a statistics event. Through OpenDiyRingDialog3.OnSuccessListener, a
 * successful open also closes the dialog.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.utility.DateUtil;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

/**
 * 普通炫铃弹出成功设置页面
 * 
 */
public class NormalColorRingDialog implements View.OnClickListener,
		OpenDiyRingDialog3.OnSuccessListener {
	private BaseDialog dialog;
	private TextView titleView;
	private TextView deadlineView;
	private TextView feeView;
	private View cancelButton;
	private View okButton;

	private String deadline;
	private String fee;
	private String ringName;
	private Context context;
	private NormalColorRingListener listener;
	private String suitName; // 套装名称
	private String feeNote;
	
	/**
	 * 回调接口
	 * 
	 */
	public interface NormalColorRingListener {

		/**
		 * 点击确认时的回调函数
		 */
		public void onConfirm();

		/**
		 * 点击取消时的回调函数
		 */
		public void onCancel();
	}

	public NormalColorRingDialog(Context context, String ringName, String feeNote, String fee,
			String deadline, String suitName, NormalColorRingListener l) {
		this.context = context;
		this.fee = fee;
		this.deadline = deadline;
		this.ringName = ringName;
		this.feeNote = feeNote;
		this.suitName = suitName;
		this.listener = l;
	}

	private void buildDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View contentView = layoutInflater.inflate(
				R.layout.set_normalcolorring_dialog, null);

		titleView = (TextView) contentView.findViewById(R.id.title);
		deadlineView = (TextView) contentView.findViewById(R.id.deadline);
		feeView = (TextView) contentView.findViewById(R.id.fee);
		okButton = contentView.findViewById(R.id.dlg_ok);
		cancelButton = contentView.findViewById(R.id.dlg_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		dialog = new BaseDialog(context);
		dialog.setContentView(contentView);
		
		// Title precedence: a non-blank suit name wins. Otherwise a non-blank ring name is shown
		// with the coloring label from the app config. With neither, the title is hidden.
		if (TextUtil.isNotBlank(suitName)) {
			titleView.setText(String.format(
					context.getString(R.string.set_normalring_suit_title),
					suitName));
		} else {
			String coloringStr = AppConfigManager.getInstance().getConfigInfo()
					.getColoringStr(context);
			
			if (!TextUtil.isBlank(ringName)) {
				titleView.setText(String.format(
						context.getString(R.string.set_normalring_title),
						ringName, coloringStr));
			} else {
				titleView.setVisibility(View.GONE);
			}

		}
		

		if (!TextUtil.isBlank(deadline)) {
			// The raw deadline passes through DateUtil.formatDate with this pattern before it goes
			// into the deadline template.
			String deadline2 = DateUtil.formatDate(
					"yyyy-MM-dd HH:mm:ss", deadline);
			deadlineView.setText(String.format(
					context.getString(R.string.set_normalring_deadline),
					deadline2));
		} else {
			deadlineView.setVisibility(View.GONE);
		}
		

		// The fee note is read only when a fee exists. Fee plus note uses template 1, and fee
		// alone uses template 2. No fee hides the line even if a note is set.
		if (!TextUtil.isBlank(fee)) {
			if (!TextUtil.isBlank(feeNote)) {
				feeView.setText(String.format(
						context.getString(R.string.set_normalring_fee_tip1), fee, feeNote));
			} else {
				feeView.setText(String.format(
						context.getString(R.string.set_normalring_fee_tip2), fee));
			}
		} else {
			feeView.setVisibility(View.GONE);
		}
	}

	public void onOpenSuccess() {
		dismiss();
	}

	/**
	 * 
	 * Description: 显示
	 */
	public void show2() {
		// The dialog is built once and later calls reuse it, so the texts always reflect the
		// values given at construction.
		if (dialog == null) {
			buildDialog();
		}

		dialog.show();
	}

	/**
	 * 
	 * Description: 关闭
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void onClick(View v) {
		if (v == okButton) {
			if (listener != null) {
				listener.onConfirm();
			}

			// On OK the listener runs before the dialog closes. On Cancel below, the order is
			// reversed.
			dismiss();
			StatisticsUtil.onEvent(context, "click_optring_set_ok");
		} else if (v == cancelButton) {
			dismiss();
			StatisticsUtil.onEvent(context, "click_optring_set_cancel");
			
			if(listener!=null){
				listener.onCancel();
			}
		}
	}
}
