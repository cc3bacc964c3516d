/*
 * Shows an update prompt with a title, a message and two buttons, and reports the choice to an
 * UpdateListener. The constructor inflates and wires the layout at once, so the dialog is ready
 * for show. Either button dismisses the dialog first and then calls onConfirm or onCancel; with a
 * null listener it only closes.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.utility.TextUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener
{
	private Context context;

	private TextView titleView;

	private TextView contentView;

	private TextView okButton;

	private TextView cancelButton;

	private int flag = -1;

	private UpdateListener listener;

	public UpdateDialog(Context context, String title, String content, int type, UpdateListener listener)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is seen.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.context = context;
		this.listener = listener;
		this.flag = type;
		setup(title, content);
	}

	private void setup(String title, String content)
	{

		View view = LayoutInflater.from(context).inflate(R.layout.update_dlg_layout, null, false);

		titleView = (TextView) view.findViewById(R.id.title);
		contentView = (TextView) view.findViewById(R.id.content);
		okButton = (TextView) view.findViewById(R.id.dlg_ok);
		cancelButton = (TextView) view.findViewById(R.id.dlg_cancel);

		okButton.setText("立即更新");
		cancelButton.setText("稍后再说");

		// A blank title falls back to the default text; a blank content keeps what the layout
		// gives the content view.
		if (!TextUtil.isBlank(title))
		{
			titleView.setText(title);
		}
		else
		{
			titleView.setText("升级");
		}
		if (!TextUtil.isBlank(content))
		{
			contentView.setText(content);
		}

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		setContentView(view);
	}

	public interface UpdateListener
	{
		void onConfirm();

		void onCancel();
	}

	/**
	 * Closing by back or an outside touch calls neither listener method.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.dlg_cancel:
				dismiss();
				if (listener != null)
				{
					listener.onCancel();
				}
				break;
			case R.id.dlg_ok:
				dismiss();
				if (listener != null)
				{
					listener.onConfirm();
				}
				break;
		}
	}
}
