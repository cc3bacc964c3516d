/*
 * Asks the user to pick SIM slot one or two and stores the choice as a result code, which the
 * caller reads with getResult after dismissal. The labels follow mode: 1 shows the call ringtone
 * texts and any other value shows the SMS texts. Calling show, pressing back and tapping cancel
 * all set the result to -1, so only a slot tap leaves a positive code.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.essentialring.R;

public class SimSlotDialog extends Dialog implements View.OnClickListener
{
	private TextView slotOneView;

	private TextView slotTwoView;

	private View cancelButton;

	// 1: call ringtone, 2: sms ringtone
	private int mode = 1;

	/**
	 * Codes: mode 1 gives 1 or 2 for slot one or two, mode 2 gives 4 or 5, and -1 means nothing
	 * was picked.
	 */
	private int result = 1;

	public SimSlotDialog(Context context, int mode)
	{
		super(context, R.style.ListDialog_Theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		getWindow().setWindowAnimations(R.style.dialog_pop_anim);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.mode = mode;
	}

	public int getResult()
	{
		return result;
	}

	/**
	 * Labels are set in onCreate, which runs once on the first show, so a later change alters the
	 * result codes but not the texts.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	@Override
	public void show()
	{
		// Closing by an outside touch picks nothing.
		result = -1;
		super.show();
	}

	@Override
	public void onBackPressed()
	{
		result = -1;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.set_solt_one_ringtone:
				// A mode other than 1 or 2 leaves result unchanged.
				if (mode == 1)
				{
					result = 1;
				}
				else if (mode == 2)
				{
					result = 4;
				}
				break;
			case R.id.set_solt_two_ringtone:
				if (mode == 1)
				{
					result = 2;
				}
				else if (mode == 2)
				{
					result = 5;
				}
				break;
			case R.id.cancel_select_btn:
				result = -1;
				break;
		}
		// Every button closes the dialog after the result is set, so getResult is final once
		// dismissed.
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_ringtone_select_solt_dialog_layout);

		slotOneView = (TextView) this.findViewById(R.id.set_solt_one_ringtone);
		slotTwoView = (TextView) this.findViewById(R.id.set_solt_two_ringtone);

		if (mode == 1)
		{
			slotOneView.setText(R.string.set_slot_one_ringtone);
			slotTwoView.setText(R.string.set_slot_two_ringtone);
		}
		else
		{
			slotOneView.setText(R.string.set_slot_one_sms);
			slotTwoView.setText(R.string.set_slot_two_sms);
		}

		cancelButton = this.findViewById(R.id.cancel_select_btn);
		slotOneView.setOnClickListener(this);
		slotTwoView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

}
