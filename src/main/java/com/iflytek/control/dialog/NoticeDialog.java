/*
 * A dialog that sets itself up like BaseDialog: the same theme, no title and a transparent decor
 * background. It shows the noticeme layout. The first line has an inline image span between two
 * strings. The second line is filled with the coloring string from the app config. The OK and
 * cancel buttons both just dismiss the dialog, and no result is reported to the caller.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.HtmlImageHelper;

/**
 * 不支持个性化铃音功能的提示对话框
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView tipView, tipView2;
	private TextView okButton, cancelButton;

	public NoticeDialog(Context context) {
		super(context, R.style.ListDialog_Theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

		this.context = context;

		initViews();
	}

	private void initViews() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.noticeme, null);
		tipView = (TextView) contentView.findViewById(R.id.noticeme_tip);
		tipView2 = (TextView) contentView.findViewById(R.id.noticeme_tip2);
		okButton = (TextView) contentView.findViewById(R.id.ok_btn);
		cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);

		// Text is appended to views that are already attached; the order does not matter because
		// the dialog is not shown until the caller calls show.
		this.setContentView(contentView);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		tipView.append(context.getString(R.string.unsupport_diyring_desc1));
		tipView.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(context));
		tipView.append(context.getString(R.string.unsupport_diyring_desc2));

		// Requires the config info to be loaded, because the result of getConfigInfo is used
		// without a null check.
		tipView2.setText(String.format(
				context.getString(R.string.unsupport_diyring_desc3),
				AppConfigManager.getInstance().getConfigInfo()
						.getColoringStr(context)));
	}

	@Override
	public void onClick(View view) {
		// Both buttons have the same effect.
		if (view == okButton || view == cancelButton) {
			dismiss();
		}
	}
}
