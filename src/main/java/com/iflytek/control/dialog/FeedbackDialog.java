/*
 * Collects short text feedback of a given type and submits it with Volley as a
 * SaveUserAdvicesRequest. initViews builds the layout, caps input at maxCount with
 * MaxLengthInputFilter and registers the dialog as a TextWatcher, so afterTextChanged enables OK
 * and refreshes the counter. OK sends the request and shows a LoadingDialog with a 30-second
 * timeout. The response, the timeout and a cancel of that loader each close it and report through
 * toasts. A successful live response also dismisses the feedback dialog.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.saveuseradvices.SaveUserAdvicesRequest;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.MaxLengthInputFilter;
import com.iflytek.utility.StrLengthUtils;
import com.iflytek.utility.TextUtil;

public class FeedbackDialog extends Dialog implements TextWatcher, View.OnClickListener, LoadingDialog.WaitDialogListener,VolleyRequests.RequestListener {

	private Context context;
	private View centerLayout;
	private EditText editText;
	private TextView countView;
	private View menuLayout;
	private TextView okView;
	private View cancelView;
	/**
	 * Color of an enabled OK button.
	 */
	private int activeColor = Color.parseColor("#eb50a2");
	/**
	 * Used both by the input filter and as the denominator of the counter.
	 */
	private int maxCount = 100;
	
	private String feedbackType;
	/**
	 * Each dialog creates its own request queue on the application context.
	 */
	protected RequestQueue requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
	protected LoadingDialog progressDialog;
	
	/**
	 * feedbackType picks the input hint and is sent with the request. context must be an Activity,
	 * because initViews casts it.
	 */
	public FeedbackDialog(Context context,String feedbackType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		getWindow().getDecorView().setBackgroundColor(
                Color.TRANSPARENT);
		setCanceledOnTouchOutside(true);
		
		this.context = context;
		this.feedbackType = feedbackType;
		
		initViews();
	}
	
	private void showToastById(int resourceId){
		String msg = this.context.getResources().getString(resourceId);
		Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Renders the counter as length/max, for example 12/100, with the length in the active color
	 * (gray when it is 0) and the rest gray. Length comes from StrLengthUtils.getCharLength, and
	 * blank text counts as 0.
	 */
	private void updateCount(String text){
		
		int len = TextUtil.isBlank(text) ? 0 : StrLengthUtils.getCharLength(text);
		int activeColor=Color.parseColor("#eb50a2");
		int grayColor = Color.parseColor("#c4c4c4");
		int numberColor = len==0 ? grayColor : activeColor;
		String content = String.valueOf(len);
		
		String wordCount = String.format("%1$s/%2$s", content, maxCount);
		SpannableString ss = new SpannableString(wordCount);
		// The first span covers only the digits of the length, such as 0 to 2 for "12/100"; the
		// second runs from the slash to the end.
		ss.setSpan(new ForegroundColorSpan(numberColor),0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(grayColor),content.length(), wordCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		countView.setText(ss);
	}
	
	/**
	 * Builds the view tree and sets it as content. The OK button starts gray and unclickable until
	 * text is typed.
	 */
	private void initViews(){
		View mView = LayoutInflater.from(context).inflate(R.layout.creatework_freeback_dialog, null);
		centerLayout = mView.findViewById(R.id.center_layout);
		editText = (EditText) mView.findViewById(R.id.edit);
		countView = (TextView) mView.findViewById(R.id.num_count);
		menuLayout = mView.findViewById(R.id.menu_layout);
		okView = (TextView) mView.findViewById(R.id.dlg_ok);
		cancelView = mView.findViewById(R.id.dlg_cancel);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		this.setContentView(mView);
		((LinearLayout.LayoutParams)menuLayout.getLayoutParams()).topMargin = 0;
		
		// Input beyond maxCount is held back by the filter without showing a tip.
		MaxLengthInputFilter textFilter = new MaxLengthInputFilter(this.context);
		textFilter.setTipEnabled(false);
		textFilter.setMaxLength(this.maxCount);
		editText.setFilters(new InputFilter[]{textFilter});
		editText.addTextChangedListener(this);
		//提示语随反馈类型不同
		if(feedbackType == "1"){
			editText.setHint(R.string.creatework_feedback_tts_hint);
		}else if(feedbackType == "2"){
			editText.setHint(R.string.creatework_feedback_record_hint);
		}
		ActivityUtils.showSoftInput(this.context);
		okView.setTextColor(Color.parseColor("#c4c4c4"));
		okView.setClickable(false);
		
		// Sizes the central panel to the activity width minus 30dp.
		centerLayout.getLayoutParams().width = MyApplication.getInstance().initActivityHelper((Activity) this.context).width - DensityUtil.dipToPx(30f,this.context);
	
	}
	
	private void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Blank text only shows a hint toast. Otherwise the request is queued and a cancelable loader
	 * is shown that times out after 30000 ms.
	 */
	private void submitFeedback(){
		String text = editText.getText().toString();
		
		if(TextUtil.isBlank(text)){
			this.showToastById(R.string.expect_nothing_hint);
		}else{
			SaveUserAdvicesRequest request = new SaveUserAdvicesRequest(text,feedbackType);
			requestQueue.add(VolleyRequests.createRequest(request, this));
			showProgress(true, 30000, request.getRequestTypeId());
		}
		
	}

	/**
	 * Does nothing when no loader is showing. Clearing the field stops a second dismiss on the
	 * same loader.
	 */
	protected void dismissProgress(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Replaces any loader already showing, so at most one exists per dialog. Cancelling it runs
	 * ProgressCancelListener; the timeout runs onTimeout.
	 */
	protected void showProgress(boolean cancelable,int timeOut,int requestType){
		dismissProgress();
		
		progressDialog = new LoadingDialog(this.context);
		progressDialog.setRequestTypeId(requestType);
		progressDialog.setCancelable(cancelable);
		progressDialog.setTimeout(timeOut);
		progressDialog.setOnCancelListener(new ProgressCancelListener());
		progressDialog.setWaitDialogListener(this);
		progressDialog.show();
	}
	
	/**
	 * Runs after every edit: OK is clickable only while the text is not blank, and the counter is
	 * redrawn.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String content = s.toString();
		if(TextUtil.isBlank(content)){
			okView.setTextColor(Color.parseColor("#c4c4c4"));
			okView.setClickable(false);
		}else{
			okView.setTextColor(activeColor);
			okView.setClickable(true);
		}
		updateCount(content);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onClick(View v) {
		if(v == okView){
			submitFeedback();
		}else if(v == cancelView){
			this.dismiss();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestType) {
		dismissProgress();
        
        this.showToast(this.context.getString(R.string.network_timeout));
        
        // Drops pending requests with the same tag that ProgressCancelListener uses.
        requestQueue.cancelAll(Integer.valueOf(241));
	}

	/**
	 * Closes the loader first. Only a fresh successful response closes the dialog with a success
	 * toast. A failed or cached response shows its return description, and a null one shows the
	 * generic network message.
	 */
	@Override
	public void onVolleyResponse(BaseResult response, int type,
			boolean isCacheData) {
		dismissProgress();
		if(!isCacheData && response != null){
			if (response.requestSuccess()) {
				this.dismiss();
				this.showToast("提交成功");
			} else {
				showToast(response.getReturnDesc());
			}
		}else{
			if(response != null){
                showToast(response.getReturnDesc());
            }else{
                showToast(context.getString(R.string.network_exception_retry_later));
            }
		}
		
	}

	/**
	 * Runs when the user cancels the cancelable loader, and drops pending requests with the tag
	 * used on timeout.
	 */
	private class ProgressCancelListener implements DialogInterface.OnCancelListener{

		@Override
		public void onCancel(DialogInterface dialog) {
			if(requestQueue != null){
				requestQueue.cancelAll(Integer.valueOf(241));
			}
		}
	}
}
