/*
 * Dialog for naming and uploading a finished work. The constructor cleans the given name with the
 * same pattern and 20-unit limit that the input filter later enforces. show builds the view on
 * first use. The save button checks the name, storage space and the file before starting a
 * MultiFileUploader behind a cancellable wait dialog. Upload callbacks close that dialog and
 * report success or error to OnSaveEventListener. Back, cancel and timeout all end up in dismiss
 * or dismissWaitDlg.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.uploadscript.UploadProgressCallback;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.MultiFileUploader;
import com.iflytek.utility.MaxLengthInputFilter;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.StrLengthUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.ViewAnimator;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaveCommentRingDlg implements
        DialogInterface.OnCancelListener,
        TextWatcher,
        View.OnClickListener,
        LoadingDialog.WaitDialogListener,
        MultiFileUploader.UploadCallback{
    private Context mContext;
    private BaseDialog mDialog;
    private OnSaveEventListener mListener;

    private TextView mTitleTV;
    private View mBackView;
    private View mNextStepTV;
    private View mSaveTV;
    private EditText mNameET;
    private View mClearView;

    /** 网络请求 */
    private MultiFileUploader mUploader;
    private String mWorkName;
    private String mWorkPath;
    
    protected LoadingDialog mWaitDlg = null;
    
    /**
     * One pattern both strips characters from the initial name in subString and is given to the
     * input filter, so typed and preset names follow the same rule.
     */
    private static final String WORKNAME_REGX = "[^[\\u4E00-\\u9FA5][a-zA-Z0-9][\\-]._()（）<>《》]|[\\\\]|[\\/]";
    
    public interface OnSaveEventListener{
    	void onSaveError();
        void onSaveComplte(String workName,String workUrl);
        void onSaveCannel(String workName);
    }
    
   /**
    * The name is cleaned here, before any view exists, so createDialog can put it straight into
    * the field.
    */
   public SaveCommentRingDlg(Context context,String workName,String workPath,OnSaveEventListener l){
        mContext = context;
        mListener = l;
        mWorkName = subString(workName);
        mWorkPath = workPath;
	}
   
   private void createDialog(){
       View view = LayoutInflater.from(mContext).inflate(R.layout.save_comment_ring_layout, null);

       mTitleTV = (TextView) view.findViewById(R.id.mp_title);
       mBackView = view.findViewById(R.id.mp_back);
       mNextStepTV = view.findViewById(R.id.diy);
       mNextStepTV.setVisibility(View.GONE);
       mTitleTV.setText("保存");

       mNameET = (EditText) view.findViewById(R.id.edit_work_name);
       MaxLengthInputFilter filter = new MaxLengthInputFilter(mContext);
       filter.setFilterRegex(WORKNAME_REGX);
       // Same limit of 20 as subString, measured by the filter rather than by String.length.
       filter.setMaxLength(20);
       mNameET.setFilters(new InputFilter[]{filter});
       mNameET.addTextChangedListener(this);
       
       mClearView = view.findViewById(R.id.clear_text);
       
       mSaveTV = view.findViewById(R.id.post_work_tv);
       
       if (TextUtil.isNotBlank(mWorkName)) {
           // append keeps the cursor at the end of the preset name.
           mNameET.append(mWorkName);
       }

       mClearView.setOnClickListener(this);
       mSaveTV.setOnClickListener(this);
       
       mBackView.setOnClickListener(this);
       
	   // The dialog is built only once; later show calls reuse it together with its listeners.
	   mDialog = new BaseDialog(mContext);
	   mDialog.setContentView(view);
	   
	   Window window = mDialog.getWindow();
	   window.setWindowAnimations(R.style.dialog_anim);
	}
   
   
   /**
    * 截取文件名
    */
   private String subString(String workName) {
       // Blank input gives "", so createDialog then leaves the field empty.
       String str = "";
       if (TextUtil.isBlank(workName))
           return str;
       Pattern p = Pattern.compile(WORKNAME_REGX);
       Matcher m = p.matcher(workName);
       str = m.replaceAll("").trim();

       // 按长度截取
       if (StrLengthUtils.getMixedLength(str) > 20) {
           // 边截取字串，边判断长度
           boolean needTrimming = true;
           while (needTrimming) {
               // Drops one character from the end per pass and measures again, so a name measuring
               // 23 is cut until getMixedLength returns 20 or less.
               str = str.substring(0, str.length() - 1);
               if (StrLengthUtils.getMixedLength(str) <= 20) {
                   needTrimming = false;
               }
           }
       }
       return str;
   }
   
   public void show(){
	   if(mDialog  == null){
		  createDialog();
	   }
       mDialog.show();
   }
   
   public void dismiss(){
       if(mDialog != null)
           mDialog.dismiss();
   }
   
   /**
    * Checks run in order (name, storage, path, file), and each failure returns before the wait
    * dialog or the uploader is created.
    */
   private void upLoadWork() {
       // 文件名不能为空
       if (TextUtil.isBlank(mNameET.getText())) {
           ViewAnimator.shakeView(mNameET);
           Toast.makeText(mContext, "你的作品还没命名呢", Toast.LENGTH_SHORT).show();
           return;
       }

       if (!StorageUtils.checkStorageSpace(mContext)) {
           return;
       }

       if (TextUtil.isBlank(mWorkPath)) {
           Toast.makeText(mContext, "本地文件不存在", Toast.LENGTH_SHORT).show();
           return;
       }

       File file = new File(mWorkPath);
       if(!file.exists()){
           Toast.makeText(mContext, "本地文件不存在", Toast.LENGTH_SHORT).show();
           return;
       }
       // Cancelable wait dialog with message id and request id both -1; cancelling it reaches
       // onCancel, which stops the upload.
       showWaitDlg(-1,true,-1);
       mUploader = new MultiFileUploader();
       mUploader.setFilePath(mWorkPath);
       mUploader.setProgressCallback(new UploadProgressCallback());
       mUploader.setCallback(this);
       mUploader.startUpload(true, mContext);
   }
   
   protected void showWaitDlg(int msgId, boolean cancel,int id) {
       // A new LoadingDialog is made only when none is showing, so repeated save taps do not stack
       // dialogs.
       if(mWaitDlg == null || !mWaitDlg.isShowing()) {
           mWaitDlg = new LoadingDialog(mContext, msgId);
           mWaitDlg.setCancelable(cancel);
           mWaitDlg.setRequestTypeId(id);
           mWaitDlg.setOnCancelListener(this);
           mWaitDlg.setWaitDialogListener(this);
           mWaitDlg.show();
       }
   }

   protected void dismissWaitDlg() {
       // Closing the wait dialog also cancels the uploader, on every path that calls this method.
       if (mUploader != null) {
           mUploader.cancel();
       }
       
       if (mWaitDlg != null) {
           mWaitDlg.dismiss();
           mWaitDlg = null;
       }
   }

   /** 输入框监听事件 */
   
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
    		int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            String name = s.toString().trim();
            // A blank or whitespace-only edit keeps the previous name, so mWorkName is never set
            // to an empty value here.
            if (!TextUtil.isBlank(name))
                mWorkName = name;
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消上传，关闭进度Dialog
        if (mUploader != null)
            mUploader.cancel();
        dismissWaitDlg();
    }
    
    @Override
    public void onClick(View v) {
    	if(v == mBackView){
    		dismiss();
    	}else if(v == mClearView){
    		mNameET.setText("");
    	}else if(v == mSaveTV){
    		upLoadWork();
    	}
    }
    
    @Override
    public void onTimeout(LoadingDialog dialog, int which) {
        if(mUploader != null)
            mUploader.cancel();
        dismissWaitDlg();
    }
    
    @Override
    public void onUploadComplete(UploadScriptResult result) {
        String url = null;
        // On failure the server's description is shown and the listener is not called; on success
        // the URL comes from mAudioUrl and is passed with the current name.
        if (result.requestSuccess()) {
            MyApplication.getInstance().setDndEnabled(true);
            
            url = result.mAudioUrl;  
        } else {
        	dismissWaitDlg();
            Toast.makeText(mContext, result.getReturnDesc(), Toast.LENGTH_SHORT).show();
            return;
        }
        dismissWaitDlg();
        if (mListener != null) {
        	mListener.onSaveComplte(mWorkName, url);
        }
    }
    
    @Override
    public void onUploadError(int resultCode){
    	// The listener hears of the error before the wait dialog closes and the uploader is
    	// cancelled.
    	if(mListener != null){
    		mListener.onSaveError();
    	}
        dismissWaitDlg();
    }

    @Override
    public void onUploadV5Complete(UploadScriptResultV5 result) {
        // A V5 result only closes the wait dialog; nothing is reported to the listener.
        dismissWaitDlg();
    }
}
