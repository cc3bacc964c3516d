/*
 * Lazily builds a BaseDialog that asks the user to confirm setting a DIY coloring ring. The title
 * comes from the suit name, or from the ring name with the configured coloring label. The tip is
 * assembled from a fee string, an inline image span and that same label. OK calls onConfirm and
 * then closes; Cancel only closes; each logs a statistics event.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.HtmlImageHelper;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

/**
 * 设置炫铃弹出设置页面
 * 
 */
public class SetColorRingDialog implements View.OnClickListener {

	private BaseDialog dialog;
	private TextView titleView;
	private TextView tipView;
	private View cancelButton;
	private TextView okButton;

	private String ringName;
	private String suitName;
	private Context context;
	private ColorRingConfirmListener listener;
	
	/**
	 * 炫铃设置确认回调接口
	 * 
	 */
	public interface ColorRingConfirmListener {
		public void onConfirm();
	}

	public SetColorRingDialog(Context context, String ringName, String artist,
			boolean isPermited, String suitName, ColorRingConfirmListener l) {
		this.context = context;
		this.ringName = ringName;
		this.suitName = suitName;
		this.listener = l;
	}

	private void buildDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View contentView = layoutInflater.inflate(
				R.layout.set_diycolorring_dialog, null);

		titleView = (TextView) contentView.findViewById(R.id.title);
		tipView = (TextView) contentView.findViewById(R.id.set_diyring_tip);
		okButton = (TextView) contentView.findViewById(R.id.dlg_ok);
		cancelButton = contentView.findViewById(R.id.dlg_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		dialog = new BaseDialog(context);
		dialog.setContentView(contentView);
		
		// Fetched once and used both in the title and at the end of the tip.
		String coloringStr = AppConfigManager.getInstance().getConfigInfo().getColoringStr(context);
		// A non-blank suit name wins. The ring name is checked only for null, so an empty name
		// still fills the template.
		if(TextUtil.isNotBlank(suitName)){
			titleView.setText(String.format(context.getString(R.string.set_diyring_suit_title), suitName));
		} else if (ringName != null) {
			titleView.setText(String.format(
					context.getString(R.string.set_diyring_title), ringName,coloringStr));
		} else {
			titleView.setVisibility(View.GONE);
		}

		// These are appended to the layout's existing text. This runs only once per dialog,
		// because show builds the dialog only while it is null.
		tipView.append(context.getString(R.string.set_diyring_fee_tip));
		tipView.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(context));
		String tip = String.format("的%s", coloringStr);
		tipView.append(tip);
	}

	/**
	 * 
	 * Description: 显示为炫铃弹出对话框
	 */
	public void show(){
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

			dismiss();
			StatisticsUtil.onEvent(context, "click_lvzuan_set_ok");
			
		} else if (v == cancelButton) {
			// Cancel has no callback, since ColorRingConfirmListener offers only onConfirm.
			dismiss();
			StatisticsUtil.onEvent(context, "click_lvzuan_set_cancel");
		}
	}
}
