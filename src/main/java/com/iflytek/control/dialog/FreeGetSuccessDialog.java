/*
 * Shows a one-button notice that a free offer was claimed: the message is two string resources
 * with an inline image span between them, and the button just closes the dialog.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.helper.HtmlImageHelper;

public class FreeGetSuccessDialog implements View.OnClickListener{

	private BaseDialog contentDialog;
	private Context context;
	private String phone;
	/**
	 * The phone number is stored but not used by this class.
	 */
	public FreeGetSuccessDialog(Context context, String phone) {
		this.context = context;
		this.phone = phone;
	}
	
	/**
	 * Appends in order, so the image span sits between the two text parts.
	 */
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.free_get_tip_layout, null);
		
		TextView descView = (TextView) view.findViewById(R.id.free_activity_des_view);
		
		descView.append(context.getString(R.string.free_get_success_tip1));
		descView.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(context));
		descView.append(context.getString(R.string.free_get_success_tip2));
		
		Button getButton = (Button) view.findViewById(R.id.get_free_activity_btn);
		getButton.setOnClickListener(this);
		
		contentDialog = new BaseDialog(context);
		contentDialog.setContentView(view);
	}

	public void showDialog() {
		if(contentDialog == null){
			initView();
		}
		
		contentDialog.show();
	}
	
	/**
	 * Nulling the dialog means the next showDialog inflates the view again.
	 */
	public void dismissDialog()
	{
		if(contentDialog != null)
		{
			contentDialog.dismiss();
			contentDialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch(id)
		{
		case R.id.get_free_activity_btn:
			dismissDialog();
			break;
		}
		
		
	}
	
}
