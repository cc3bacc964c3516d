/*
 * A two-button prompt dialog with an optional title, optional content and custom button labels,
 * built from the ask_dlg layout. Both constructors remove the title bar, make the window
 * background transparent and delegate to initDialog. Clicks are routed by view id: each button
 * dismisses the dialog and then notifies the listener set by setActionListener, if one is set.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.utility.TextUtil;

public class AskDialog2 extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Callbacks fired after the dialog has been dismissed; neither runs when no listener is set.
	 */
	public interface DialogActionListener{
		public void onClickOk();
		public void onClickCancel();
	}
	
	protected Context context;
	protected DialogActionListener actionListener;
	
	private TextView contentView;
	private TextView cancelView;
	
	/**
	 * Text color given to the OK button on every dialog.
	 */
	private int okColor = Color.parseColor("#f7455d");
	
	/**
	 * No custom labels are passed, so both buttons keep the layout's text.
	 */
	public AskDialog2(Context context,String title,CharSequence content,boolean centered){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		this.context = context;
		
		initDialog(title,content,null, null,centered);
		
	}
	
	public AskDialog2(Context context,String title,String content,String ok,String cancel,boolean centered){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		this.context = context;
		
		initDialog(title,content,ok,cancel,centered);
	}
	
	/**
	 * A blank title or content hides its view entirely rather than leaving an empty line. A blank
	 * ok or cancel label keeps the layout's text.
	 */
	private void initDialog(String title,CharSequence content,String ok,String cancel,boolean centered){
		View mView = LayoutInflater.from(this.context).inflate(R.layout.ask_dlg, null);
		
		TextView titleView = (TextView) mView.findViewById(R.id.title);
		if(TextUtil.isBlank(title)){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setText(title);
		}
		
		cancelView = (TextView) mView.findViewById(R.id.dlg_cancel);
		contentView = (TextView) mView.findViewById(R.id.content);
		if(TextUtil.isBlank(content)){
			contentView.setVisibility(View.GONE);
		}else{
			contentView.setText(content);
		}
		
		// Gravity is forced to center when centered is true. With false, the layout's gravity is
		// kept.
		if(centered){
			titleView.setGravity(Gravity.CENTER);
			contentView.setGravity(Gravity.CENTER);
		}
		
		TextView okView = (TextView) mView.findViewById(R.id.dlg_ok);
		okView.setTextColor(okColor);
		if(!TextUtil.isBlank(ok))
			okView.setText(ok);
		okView.setOnClickListener(this);
		
		// Looks up the same dlg_cancel view as the field above, so the label and listener end up
		// on one view.
		TextView cancelView = (TextView) mView.findViewById(R.id.dlg_cancel);
		if(!TextUtil.isBlank(cancel))
			cancelView.setText(cancel);
		cancelView.setOnClickListener(this);
		if(!TextUtil.isBlank(cancel))
			this.cancelView.setText(cancel);
		this.cancelView.setOnClickListener(this);
		
		this.setContentView(mView);
	}
	
	/**
	 * Works any time after construction, since initDialog assigns cancelView.
	 */
	public void hideCancel(){
		cancelView.setVisibility(View.GONE);
	}
	
	public void setActionListener(DialogActionListener l){
		actionListener = l;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id and ignores other ids. Dismissal happens before the callback runs.
		switch(v.getId()){
		case R.id.dlg_ok:
			dismiss();
			if(actionListener != null){
				actionListener.onClickOk();
			}
			break;
		case R.id.dlg_cancel:
			dismiss();
			if(actionListener != null){
				actionListener.onClickCancel();
			}
			break;
		}
	}
	
}
