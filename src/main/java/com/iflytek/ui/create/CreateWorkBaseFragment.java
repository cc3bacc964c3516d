/*
 * Serves as the base class for work-upload screens. uploadFile checks that the local file exists,
 * can show a wait dialog tagged WAITING_DIALOG_ID_UPLOADFILE, and starts a MultiFileUploader with
 * this fragment as its callback. The callbacks post their work to the UI thread. A V5 success with
 * a non-blank audio URL stores the URL in mServerAudioUrl and passes it to onUploadFileSuccess,
 * which subclasses override. Other outcomes close the dialog and show a toast, and cancelling the
 * dialog cancels the uploader. onPageStart and onPageEnd turn mActive on and off.
 */
package com.iflytek.ui.create;

import android.content.DialogInterface;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.uploadscript.UploadScriptParam;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.MultiFileUploader;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.TextUtil;

import java.io.File;

/**
 * 类说明：各个上传作品页面的通用父类
 */
public abstract class CreateWorkBaseFragment extends BaseFragment implements MultiFileUploader.UploadCallback{
	/**
	 * This request id is attached to the wait dialog so that onCancel can tell it is the upload
	 * dialog.
	 */
	public static final int WAITING_DIALOG_ID_UPLOADFILE=230;

	public static final int OPERATE_TYPE_SET=0;
	public static final int OPERATE_TYPE_SHARE=1;
	public static final int OPERATE_TYPE_SAVE=2;
	
	protected MultiFileUploader mUploader;
	protected String mServerAudioUrl;
	protected String mShareTitle;//分享的链接text
	protected String mShareUrl;//分享的链接
	protected String mShareWorkNo;//上传的作品编号
	/**
	 * It starts at -1, which is outside the OPERATE_TYPE_ constants.
	 */
	protected int mOperateType=-1;
	protected boolean mActive=false;
	
	@Override
	public void onPageStart() {
		mActive=true;
	}
	
	@Override
	public void onPageEnd() {
		mActive=false;
	}

	protected void uploadFile(String filePath, UploadScriptParam param, boolean showLoading) {
		// A blank path and a missing file both show the same toast, and neither starts an upload.
		if(TextUtil.isBlank(filePath)){
			toast("本地文件不存在");
			return;
		}
		
		File audioFile = new File(filePath);
		if(!audioFile.exists()){
			toast("本地文件不存在");
			return;
		}
		
		if(showLoading)
			showWaitDialog(true,-1,WAITING_DIALOG_ID_UPLOADFILE);
		
		// Each call replaces mUploader, so only the latest upload can be cancelled from the
		// dialog.
		mUploader = new MultiFileUploader();
		mUploader.setFilePath(filePath);
		mUploader.setParam(param);
		mUploader.setCallback(this);
		mUploader.startUpload(true, mActivity);
	}
	
	@Override
	public void onUploadComplete(UploadScriptResult result) {
		// This result type only closes the dialog, and onUploadFileSuccess is not called for it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				dismissWaitDialog();
			}
			
		});
	}
	
	@Override
	public void onUploadV5Complete(final UploadScriptResultV5 result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(result.requestSuccess()){
					String fileUrl = result.mServerAudioUrl;
					// A successful request without a URL counts as a failure. On real success the
					// wait dialog stays open, so closing it is up to onUploadFileSuccess.
					if(TextUtil.isBlank(fileUrl)){
						dismissWaitDialog();
						toast("作品上传失败，请稍后重试");
					} else {
						mServerAudioUrl=fileUrl;
						onUploadFileSuccess(fileUrl);
					}
				}else {
					dismissWaitDialog();
					toast(result.getReturnDesc());
				}
			}
		});
	}
	
	@Override
	public void onUploadError(final int returnCode) {
		LogUtil.log("yychai", "上传文件失败>>"+returnCode);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				dismissWaitDialog();
				if(mActivity!=null){
					// Code 0 shows the no-network message, 2 shows the timeout message, and any
					// other code shows a general failure toast.
					switch(returnCode){
					case 0:
						toast(R.string.network_disable_please_check_it);
						break;
					case 2:
						toast(R.string.network_timeout);
						break;
					default:
						Toast.makeText(mActivity, "作品上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
	}
	
	public void onUploadFileSuccess(String uploadFileUrl){
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog ld=(LoadingDialog) dialog;
		switch(ld.getRequestTypeId()){
		// Only cancelling the upload dialog stops the uploader, and the uploader is then dropped,
		// so a later cancel needs a new uploadFile call.
		case WAITING_DIALOG_ID_UPLOADFILE:
			mUploader.cancel();
			mUploader=null;
			break;
		}
	}
	
	public void stopPlayer(){
		stopPlayerForce();
	}
	
	/**
	 * 判断是否发生了用户操作，需要自动保存页面数据
	 */
	public abstract boolean needSaveData();
	/**
	 * 清空页面数据
	 */
	public abstract void resetData();
}
