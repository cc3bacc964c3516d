/*
 * Collects a name, description and public/private choice for a recorded or imported work and saves
 * it to the server, uploading the local audio first when no work number exists yet. A tap on the
 * OK view runs submit, which checks the name and login state, then either calls saveWork directly
 * or starts a MultiFileUploader whose callbacks are posted to the supplied handler. A successful
 * upload stores the returned stream URL as workNo and then calls saveWork. One LoadingDialog at a
 * time covers both the upload and the save request, and its request type id decides what a cancel
 * or timeout aborts.
 */
package com.iflytek.control.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.savework.SaveWorkTask;
import com.iflytek.http.protocol.uploadscript.UploadFormatParam;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.MultiFileUploader;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.MaxLengthInputFilter;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.ViewAnimator;

/**
 * Serves as its own click, loading-dialog, Volley and upload callback target, so every
 * asynchronous result lands back in this one instance.
 */
@SuppressLint("InflateParams")
public class SaveWorkDialog extends Dialog implements DialogInterface.OnDismissListener,
        View.OnClickListener, LoadingDialog.WaitDialogListener, VolleyRequests.RequestListener,
        MultiFileUploader.UploadCallback {

    protected Context context;
    /**
     * Each dialog instance builds its own Volley queue on the application context; CancelListener
     * and onTimeout cancel requests in it by passing the request type id as the tag.
     */
    protected RequestQueue requestQueue = Volley.newRequestQueue(MyApplication
            .getInstance());
    /**
     * A non-blank filePath is passed to the save task and makes the last argument of the success
     * callback false.
     */
    protected String filePath;
    protected String workName;
    /**
     * Server-side identifier for the work, preset through setWorkNo or filled from the upload's
     * stream URL; saveWork only logs while it is blank.
     */
    protected String workNo;
    /**
     * Local audio uploaded when workNo is blank; for saveType 2 its extension picks the upload
     * format.
     */
    protected String localPath;
    protected boolean showVisibility;
    protected View visibilityView;
    protected SaveWorkListener listener;
    protected EditText workNameEdit;
    protected EditText workDescEdit;
    protected ImageView visibilityImage;
    protected View cancelButton;
    protected LoadingDialog loadingDialog;
    protected Handler handler;
    protected String category;
    protected String subCategory;
    protected String tagOne;
    protected String tagTwo;
    protected String tagThree;
    // 是否公开
    protected boolean isPublic = false;
    protected View okButton;
    protected MultiFileUploader uploader;
    /**
     * 0 needs a preset workNo, while 1 and 2 may upload localPath first; any other value makes
     * submit do nothing after the login check.
     */
    protected int saveType;
    /**
     * Recorded by uploadFile; the loading dialog is shown for the upload only when it is true.
     */
    protected boolean needUpload=true;
    /**
     * Same value as the request type id given to the upload's loading dialog.
     */
    protected final int requestCode = 1002;


    /**
     * All fields are assigned before initView runs, because initView reads titleText,
     * showVisibility and workName; the handler must be non-null since upload callbacks post to it.
     */
    public SaveWorkDialog(Context context, BaseFragment fragment,
                          String title, String filePath, String workName, String localPath,
                          int saveType, boolean showVisibility, Handler handler,
                          SaveWorkListener listener) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.titleText = title;
        this.filePath = filePath;
        this.workName = workName;
        this.localPath = localPath;
        this.saveType = saveType;
        this.showVisibility = showVisibility;
        this.handler = handler;
        this.listener = listener;
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 透明背景
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back key and outside touches cancel this dialog, and the CancelListener set in initView
        // then does nothing because this is not a LoadingDialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.dialog_pop_anim);
        initView();
    }

    /**
     * Aborts the running operation when a loading dialog is cancelled: ids 229 and 234 cancel
     * matching Volley requests, 1002 stops the file upload, and any other id or dialog is left
     * alone.
     */
    private class CancelListener implements OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog instanceof LoadingDialog) {
                switch (((LoadingDialog) dialog).getRequestTypeId()) {
                    case 229:
                        if (requestQueue != null) {
                            requestQueue
                                    .cancelAll(229);
                        }
                        break;

                    case 234:
                        if (requestQueue != null) {
                            requestQueue
                                    .cancelAll(234);
                        }
                        break;
                    case 1002:
                        cancelUpload();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected final void onLoginRequired(int requestCode) {
    }

    /**
     * Resubmits only for result code RESULT_OK after the login started with request code 1003, so
     * any other pair is ignored. Callers pass the result code first.
     */
    public void onActivityResult(int resultCode, int requestCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            submit();
        }
    }

    public interface SaveWorkListener {
        // 保存成功
        void onSaveWorkSucess(String serverWorkNo, String localWorkNo,
                              int addMoney, boolean isMaked);

        void onSaveWorkFailed();
    }

    private Fragment fragment;
    private String titleText;
    private TextView titleView;
    private HomeAdManager adHelper;

    /**
     * A non-blank number set before submit lets types 1 and 2 skip the upload and go straight to
     * saveWork.
     */
    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    /******************start 上传文件*******************/

    protected void uploadFile(boolean needUpload) {
        this.needUpload = needUpload;
        // The upload spinner uses request id 1002, so cancelling it or letting it time out calls
        // cancelUpload; -1 is passed as its timeout.
        if (needUpload) {showLoading(true, -1, 1002);}
        // A new uploader replaces any earlier one; cancelUpload only stops the one currently held.
        uploader = new MultiFileUploader();
        uploader.setFilePath(localPath);
        // Example: saveType 2 with a path ending in "mp3" uploads as mp3, while one ending in
        // "wav" sets no format param; saveType 1 always uses aac.
        if (saveType == 2) {
            if (localPath.endsWith("mp3")) {
                uploader.setFormatParam(new UploadFormatParam("mp3"));
            } else if (localPath.endsWith("aac")) {
                uploader.setFormatParam(new UploadFormatParam("aac"));
            }
        } else if (saveType == 1) {
            uploader.setFormatParam(new UploadFormatParam("aac"));
        }

        uploader.setCallback(this);
        uploader.startUpload(true, context);
    }

    @Override
    public void onUploadError (final int errorCode) {
        LogUtil.log("yychai", "上传文件失败>>" + errorCode);
        // Results are posted to the handler before touching dialogs or toasts. Error code 0 shows
        // the network-disabled message, 2 the timeout message, and every other code a generic
        // failure.
        handler.post(new Runnable() {

            @Override
            public void run() {
                dismissLoading();
                if (context != null) {
                    switch (errorCode) {
                        case 0:
                            showToast(R.string.network_disable_please_check_it);
                            break;
                        case 2:
                            showToast(R.string.network_timeout);
                            break;
                        default:
                            showToast("作品上传失败，请稍后重试");
                            break;
                    }
                }

            }
        });
    }

    @Override
    public void onUploadComplete(UploadScriptResult result) {

    }

    @Override
    public void onUploadV5Complete(final UploadScriptResultV5 result) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A null result or failed request ends the flow with a toast; a successful one
                // must still carry a non-blank mServerAudioUrl, which becomes workNo for the save.
                if (result == null || result.requestFailed()) {
                    // 上传失败
                    dismissLoading();
                    if (result != null) {
                        showToast(result.getReturnDesc());
                    } else {
                        showToast(R.string.network_exception_retry_later);
                    }
                } else {
                    // 记录流链接
                    workNo = result.mServerAudioUrl;
                    if (TextUtil.isBlank(workNo)) {
                        // 上传失败
                        dismissLoading();
                        showToast("作品上传失败，请稍后重试");
                    } else {
                        // 保存到服务器
                        MyApplication.getInstance().setDndEnabled(true);
                        // The upload spinner is still showing here, so saveWork reuses it and
                        // restarts its timeout instead of opening a new one.
                        saveWork("0");
                    }
                }

            }
        });
    }

    /******************end 上传文件*******************/
    protected void showLoading(boolean cancelable, int timeout,
                               int requestId) {
        // Dismissing first keeps at most one loading dialog referenced, so a later dismissLoading
        // closes the one on screen.
        dismissLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setRequestTypeId(requestId);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setTimeout(timeout);
        // Both cancel and timeout choose what to abort from the request type id set above.
        loadingDialog.setOnCancelListener(new CancelListener());
        loadingDialog.setWaitDialogListener(this);
        loadingDialog.show();
    }

    protected void cancelUpload() {
        if (uploader != null) {
            // Clearing the field makes a second cancel call a no-op.
            uploader.cancel();
            uploader = null;
        }
    }

    protected void showToast(final int msgId) {
        Toast.makeText(context, context.getString(msgId), Toast.LENGTH_LONG)
                .show();
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onTimeout(LoadingDialog waitDialog, int requestCode) {
        dismissLoading();
        showToast(R.string.network_timeout);
        if (waitDialog instanceof LoadingDialog) {
            switch (waitDialog.getRequestTypeId()) {
                case 229:
                    if (requestQueue != null) {
                        requestQueue
                                .cancelAll(229);
                    }
                    break;

                case 234:
                    if (requestQueue != null) {
                        requestQueue
                                .cancelAll(234);
                    }
                    break;
                case 1002:
                    cancelUpload();
                    break;
                default:
                    break;
            }
        }
    }




    @Override
    public void onClick(View v) {

        // The cancel view closes the dialog without saving, and the OK view starts submit.
        if (v == visibilityImage) {
            // 公开选择
            isPublic = !isPublic;
            updateVisibilityIcon();
        } else if (v == cancelButton) {
            this.dismiss();
        } else if (v == okButton) {
            submit();
        }
    }

    private void submit() {
        // A blank name shakes the field and stops; otherwise saving needs a logged-in config, and
        // without one onLoginRequired(1003) is called, matching the code onActivityResult waits
        // for.
        String name = workNameEdit.getText().toString();
        if (TextUtil.isBlank(name)) {
            ViewAnimator.shakeView(workNameEdit);
            showToast("你的作品还没命名呢");
        } else {
            ConfigInfo configInfo = AppConfigManager.getInstance()
                    .getConfigInfo();
            if (configInfo != null && configInfo.isLogin()) {
                workName = name;
                ActivityUtils.hideSoftInput(workNameEdit);
                // Example: saveType 1 with blank workNo and a non-blank localPath uploads first,
                // with workNo set it saves at once; saveType 0 with blank workNo only shows an
                // error toast.
                switch (saveType) {
                    case 0:
                        // 大牌代言
                        if (TextUtil.isNotBlank(workNo)) {
                            saveWork("0");
                        } else {
                            showToast("大牌代言出错，请重新制作保存");
                        }
                        break;
                    case 1:
                    case 2:
                        // 录音作品和导入作品
                        if (TextUtil.isBlank(workNo)) {
                            if (TextUtil.isBlank(localPath)) {
                                showToast("本地文件不存在,请重新制作保存");
                            } else {
                                // 上传声音
                                uploadFile(true);
                            }
                        } else {
                            saveWork("0");
                        }
                        break;

                    default:
                        break;
                }

            } else {
                onLoginRequired(1003);
            }
        }
    }

    /**
     * 保存作品
     */
    private void saveWork(String saveMode) {
        // Needs workNo; isPublic sends visibility "1", otherwise "2", and both callers in this
        // class pass "0" as the mode.
        if (TextUtil.isBlank(workNo)) {
            LogUtil.log("yychai", "必传参数为空");
        } else {
            SaveWorkTask saveWorkTask ;
            if (isPublic) {
                saveWorkTask = new SaveWorkTask(workNo,
                        workName, saveMode, "1");
            } else {
                saveWorkTask = new SaveWorkTask(workNo,
                        workName, saveMode, "2");
            }
            if (TextUtil.isNotBlank(filePath)) {
                saveWorkTask.setWorkParams("", "", "", filePath);
            }
            saveWorkTask.setWorkParams(category, subCategory, "", "");
            saveWorkTask.setTags(tagOne, tagTwo, tagThree);
            // The description is added only when non-blank.
            String desc = workDescEdit.getText().toString();
            if (TextUtil.isNotBlank(desc)) {
                saveWorkTask.setDescription(desc);
            }
            // If the upload spinner is still up, it is kept and switched to the save task's id
            // with a fresh 30000 ms timeout, so cancelling it now cancels the save request rather
            // than the upload.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.restartTimeout(30000);
                loadingDialog.setRequestTypeId(saveWorkTask.getRequestTypeId());
            } else {
                showLoading(true, 30000, saveWorkTask.getRequestTypeId());
            }
            requestQueue.add(VolleyRequests.createRequest(saveWorkTask, this));
        }
    }

    @Override
    public void onVolleyResponse(BaseResult result, int taskid, boolean fromCache) {
        // Any response closes the loading dialog; only task id 229 is handled as a save result,
        // and a cached or null result counts as a failure.
        dismissLoading();
        switch (taskid) {
            case 229:
                if (result == null || fromCache) {
                    onSaveWorkResult(null);
                } else {
                    onSaveWorkResult((SaveWorkResult) result);
                }
                break;

            default:
                break;
        }
    }



    private void onSaveWorkResult(SaveWorkResult saveWorkResult) {
        // On failure the dialog stays open for a retry and shows the server description or a
        // generic network message. On success it closes and the listener gets the server work
        // number, the saved workNo, the added money, and true only when filePath is blank.
        if (saveWorkResult == null || saveWorkResult.requestFailed()) {
            if (saveWorkResult != null) {
                showToast(saveWorkResult.getReturnDesc());
            } else {
                showToast(R.string.network_exception_retry_later);
            }

            if (listener != null) {
                listener.onSaveWorkFailed();
            }
        } else {
            this.dismiss();
            if (listener != null) {
                listener.onSaveWorkSucess(saveWorkResult.mWorkNo, workNo,
                        saveWorkResult.mAddMoney,TextUtil.isBlank(filePath));
            }
        }
    }

    /**
     * Mirrors isPublic in the image; called after each toggle and once from initView for the
     * initial private state.
     */
    private void updateVisibilityIcon() {
        if (visibilityImage != null) {
            if (isPublic) {
                visibilityImage.setImageResource(R.drawable.visibility_true);
            } else {
                visibilityImage.setImageResource(R.drawable.visibility_false);
            }
        }
    }

    /**
     * The visibility row is hidden unless showVisibility is set, yet isPublic still decides the
     * visibility sent with the save.
     */
    protected void initView() {
        View v = LayoutInflater.from(context).inflate(
                R.layout.save_work_layout, null);
        cancelButton = v.findViewById(R.id.dlg_cancel);
        visibilityView = v.findViewById(R.id.select_visibility);
        titleView = (TextView)v.findViewById(R.id.title);
        workNameEdit = (EditText) v.findViewById(R.id.edit_work_name);
        workDescEdit = (EditText) v.findViewById(R.id.edit_work_desc);
        visibilityImage = (ImageView) v
                .findViewById(R.id.visibility_select_iv);
        okButton=v.findViewById(R.id.dlg_ok);
        if (showVisibility) {
            visibilityView.setVisibility(View.VISIBLE);
        } else {
            visibilityView.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
        visibilityImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
        titleView.setText(titleText);
        // The name field gets a character regex, a 20 length limit and tips turned off; the
        // description field gets an empty regex and a 30 limit.
        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(
                context);
        maxLengthInputFilter
                .setFilterRegex("[^[\\u4E00-\\u9FA5][a-zA-Z0-9][\\-]._()（）<>《》]|[\\\\]|[\\/]");
        maxLengthInputFilter.setMaxLength(20);
        maxLengthInputFilter.setTipEnabled(false);
        workNameEdit.setFilters(new InputFilter[]{maxLengthInputFilter});

        MaxLengthInputFilter maxLengthInputFilter2 = new MaxLengthInputFilter(
                context);
        maxLengthInputFilter2.setFilterRegex("");
        maxLengthInputFilter2.setMaxLength(30);
        workDescEdit.setFilters(new InputFilter[]{maxLengthInputFilter2});
        updateVisibilityIcon();
        setOnCancelListener(new CancelListener());
        // A preset name is prefilled by clearing and appending, and a blank one leaves the field
        // empty for the user to type.
        if (TextUtil.isNotBlank(workName)) {
            workNameEdit.setText("");
            workNameEdit.append(workName);
        }
        setContentView(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        adHelper = AdConfigHelper.getAdHelper(context, "006");
        if (adHelper != null) {
            adHelper.showAd(context, "006");
        }
    }

}
