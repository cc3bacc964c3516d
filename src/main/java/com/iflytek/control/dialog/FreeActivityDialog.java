/*
 * Serves as the base for a dialog about a free offer: a title highlighting the user type, one or
 * two description lines, a get button and an underlined "later" link. Subclasses supply the
 * description, the button setup, both click actions and the HTTP result callbacks, which this
 * abstract class leaves to them. The view is inflated lazily by showDialog, and dismissDialog
 * discards it. Subclasses store their request in pendingRequest so that cancelling the shared
 * loading dialog or hitting its timeout can abort it.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;

public abstract class FreeActivityDialog implements 
		DialogInterface.OnCancelListener, View.OnClickListener, LoadingDialog.WaitDialogListener, HttpRequestListener{

	protected Context context;
	protected FreeTips freeTips;
	protected FreeActivityListener listener;
	
	protected TextView desView;
	protected TextView desView2;
	/**
	 * Null until the first showDialog and again after dismissDialog.
	 */
	protected BaseDialog contentDialog;
	protected Button getButton;
	
	protected LoadingDialog loadingDialog		= null;
	
	public FreeActivityDialog(Context context, FreeTips freeTips, FreeActivityListener listener) {
		this.context = context;
		this.freeTips = freeTips;
		this.listener = listener;
	}
	/**
	 * Requires both views to be looked up before their setup methods run. The hooks
	 * setupDescription and setupButton are called here, once per inflation.
	 */
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.free_activity_tip_layout, null);
		
		titleView = (TextView) view.findViewById(R.id.user_title_view);
		setupTitle();
		
		desView = (TextView) view.findViewById(R.id.free_activity_des_view);
		desView2 = (TextView)view.findViewById(R.id.free_activity_des_view2);
		// The second description line starts hidden; a subclass may show it in setupDescription.
		desView2.setVisibility(View.GONE);
		
		setupDescription();
		
		getButton = (Button) view.findViewById(R.id.get_free_activity_btn);
		getButton.setOnClickListener(this);
		setupButton();
		
		laterView = (TextView) view.findViewById(R.id.later_use_view);
		setupLaterText();
		laterView.setOnClickListener(this);
		
		contentDialog = new BaseDialog(context);
		contentDialog.setContentView(view);
	}
	private TextView  laterView;
	private TextView titleView;
	private void setupLaterText() {
		
		String later = "以后再说";
		SpannableString laterStr = new SpannableString(later);
		// Underlines the whole label.
		laterStr.setSpan(new UnderlineSpan(), 0, laterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		laterView.setText(laterStr);
	}
	/**
	 * Leaves the layout's default title when freeTips is null.
	 */
	private void setupTitle() {
		
		if(freeTips != null)
		{
			String userType = freeTips.mUserType;
			if(userType == null)
				userType = "";

			String title = String.format(context.getString(R.string.free_tip_title), userType);
			SpannableString spanTitle = new SpannableString(title);
			
			int ustart = 0;
			if(userType.length() != 0)
			{
				// Colours the user type starting right after the "亲爱的" prefix, so the format
				// string must place it there. For example, userType "VIP" spans characters 3 to 6.
				ustart = "亲爱的".length();
				int uend = ustart + freeTips.mUserType.length();
				spanTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.free_info_high_color)), ustart, uend, 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			titleView.setText(spanTitle);
		}
	}
	
	public abstract void setupDescription(); 
	public abstract void setupButton(); 
	/**
	 * Builds a new loading dialog only when none is showing. Its cancel and timeout come back to
	 * onCancel and onTimeout.
	 */
	public void showLoading(int type, boolean cancelable, int operationId){
		if(null == loadingDialog || (loadingDialog != null && !loadingDialog.isShowing())){
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setTimeout(type);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setRequestTypeId(operationId);
			loadingDialog.setOnCancelListener(this);
			loadingDialog.setWaitDialogListener(this);
			loadingDialog.show();
		}
	}
	public void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	public abstract void onGetButtonClick();
	public abstract void onLaterClick();
	
	public void showDialog() {
		if(contentDialog == null){
			initView();
		}
		
		contentDialog.show();
	}
	
	public void dismissDialog()
	{
		if(contentDialog != null)
		{
			contentDialog.dismiss();
			contentDialog = null;
		}
	}
	/**
	 * Set by subclasses when they start a request.
	 */
	protected RequestHandle pendingRequest		= null;
	@Override
	public void onCancel(DialogInterface dialog) {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch(id)
		{
		// The get button leaves dismissal to the subclass. The later link notifies the subclass
		// and then closes the dialog.
		case R.id.get_free_activity_btn:
			onGetButtonClick();
			break;
		case R.id.later_use_view:
			onLaterClick();
			dismissDialog();
			break;
		}
		
		
	}
	@Override
	public void onTimeout(LoadingDialog dialog, int type) {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		
		Toast.makeText(context, R.string.network_timeout,
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Callbacks for the outcome. Each one carries a route string, and a successful get also
	 * carries the phone number.
	 */
	public interface FreeActivityListener{
		public void onGetFreeActivitySuccess(String phone, String route);
		public void onGetFreeActivityLater(String route);
		public void onGetFreeFailed(String route);
		public void onOpenDiyringSuccess(String route);
	}
	
}
