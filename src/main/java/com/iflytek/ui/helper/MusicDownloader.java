/*
 * Runs one web music download on a background thread and shows its state in a loading dialog and
 * an optional ring-operation popup. startDownload keeps a separate copy of the item so that
 * resumeDownload can restart from it. It then builds a WebMusicDownloader that reports to this
 * object and starts it on a new thread. The downloader's callbacks are reposted through mHandler.
 * With auto-start on, the loading dialog gives way to the popup once the total size is known.
 * Cancelling, dismissing or pausing stops the task; completion hands the item to the callback, and
 * every failure resets the popup to idle and shows a toast.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.RingOperationPopup;
import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicDownloader;
import com.iflytek.http.WebMusicItem;
import com.iflytek.utility.LogUtil;

public class MusicDownloader implements DialogInterface.OnCancelListener,
        RingOperationPopup.PopupListener, WebMusicDownloader.DownloadListener
{
    /**
     * Receives the finished item on the handler thread after the popup has been updated; no error
     * path calls it.
     */
    public interface DownloadCallback
    {
        public void execute(WebMusicItem musicItem);
    }

    private Context mContext;
    private String mSavePath;
    private WebMusicDownloader mDownloadTask;
    private Thread mpDownload;
    private RingOperationPopup mActionDialog;
    /**
     * When true, the loading dialog is replaced by the popup once the total size is known; the
     * popup constructor always passes true.
     */
    private boolean mAutoStart = true;
    /**
     * Built with the constructing thread's looper, so every downloader callback below runs there
     * and touches dialogs; construct this object on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * This is the item whose progress is shown. Completion and every error clear it, so later
     * progress posts find null and skip the popup.
     */
    private WebMusicItem mCurrentItem;
    private LoadingDialog mProgressDialog;
    private DownloadCallback mDownloadCallback;
    // 增加弹框关闭
    private boolean mCloseOnComplete = false;
    // 错误是否关闭popup
    private boolean mCloseOnError = false;
    private String mTag = null;
    //下载失败，重新下载使用
    private WebMusicItem mOriginalItem;

    public void setDownloadCallback(DownloadCallback downloadCallback)
    {
        this.mDownloadCallback = downloadCallback;
    }

    /**
     * Popup variant: auto-start is forced on, so the popup takes over from the loading dialog on
     * the first size update.
     */
    public MusicDownloader(Context contex, String savePath, RingOperationPopup dialog, boolean closeOnComplete) {
        this(contex, savePath, true, closeOnComplete);
        mActionDialog = dialog;
    }

    public void setTag(String tag)
    {
        mTag = tag;
    }

    /**
     * Without a popup only the loading dialog shows progress; with autoStart false it stays up
     * until completion or an error dismisses it.
     */
    public MusicDownloader(Context contex, String savePath, boolean autoStart, boolean closeOnComplete) {
        mContext = contex;
        mSavePath = savePath;
        mAutoStart = autoStart;
        this.mCloseOnComplete = closeOnComplete;
    }

    public void setCloseOnComplete(boolean close)
    {
        this.mCloseOnComplete = close;
    }

    /**
     * startDownload passes -1 as size; bCancel lets the user cancel the dialog, which routes to
     * onCancel and stops the download.
     */
    public void showProgress(boolean bCancel, int size)
    {
        mProgressDialog = new LoadingDialog(mContext, size);
        mProgressDialog.setCancelable(bCancel);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.show();
    }

    public void dismissProgress()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Registers this object for pause and dismiss events from the popup and puts the popup in
     * loading and playing state, labelled with mTag.
     */
    private void attachToDialog() {
        if (mActionDialog != null) {
            mActionDialog.setPopupListener(this);
            mActionDialog.showLoading(mTag);
            mActionDialog.setPlaying(true);
        }
    }

    /**
     * Both stop paths stop the task and interrupt the thread, then null both so that a later
     * onPauseClick treats the click as resume.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (mDownloadTask != null)
        {
            mDownloadTask.stop();
            mDownloadTask = null;
        }
        if (mpDownload != null)
        {
            mpDownload.interrupt();
            mpDownload = null;
        }
    }

    @Override
    public void onPopupDismiss() {
        if (mDownloadTask != null) {
            mDownloadTask.stop();
            mDownloadTask = null;
        }
        if (mpDownload != null) {
            mpDownload.interrupt();
            mpDownload = null;
        }
    }

    /**
     * Toggles on whether a task reference exists: pausing stops and forgets the task, resuming
     * builds a fresh task from the saved original item.
     */
    @Override
    public void onPauseClick()
    {
        if (mDownloadTask != null)
        {
            // 暂停/开始
            if (mDownloadTask != null)
            {
                mDownloadTask.stop();
            }
            mDownloadTask = null;
            mpDownload = null;
            if (mActionDialog != null)
            {
                mActionDialog.setPlaying(false);
            }
        } else
        {
            resumeDownload();
            if (mActionDialog != null)
            {
                mActionDialog.setPlaying(true);
            }
        }
    }

    public void setActionDialog(RingOperationPopup dialog)
    {
        this.mActionDialog = dialog;
    }

    /**
     * Keeps a separate WebMusicItem built from the argument for resumeDownload, because the
     * running task reports its progress through mCurrentItem.
     */
    public void startDownload(WebMusicItem musicItem) {
        this.mCurrentItem = musicItem;
        mOriginalItem = new WebMusicItem(musicItem);
        
        if (mActionDialog != null)
        {
            mActionDialog.setMusicItem(musicItem);
        }
        mDownloadTask = new WebMusicDownloader(mCurrentItem, mContext,
                mSavePath, true);
        mDownloadTask.setDownloadListener(this);

        // The loading dialog is cancelable, so backing out of it before the popup appears stops
        // the download.
        showProgress(true, -1);

        mpDownload = new Thread(mDownloadTask);
        mpDownload.setDaemon(false);
        mpDownload.start();
    }

    /**
     * Does nothing before the first startDownload, since only that sets mOriginalItem. Unlike
     * startDownload it shows no loading dialog, so progress appears only in the popup.
     */
    public void resumeDownload()
    {
    	if (mOriginalItem != null)
    	{
    		mCurrentItem = new WebMusicItem(mOriginalItem);
    		mDownloadTask = new WebMusicDownloader(mCurrentItem, mContext, mSavePath, true);
    		
    		if (mActionDialog != null)
            {
                mActionDialog.setMusicItem(mCurrentItem);
            }
    		
    		mDownloadTask.setDownloadListener(this);
    		
    		mpDownload = new Thread(mDownloadTask);
    		mpDownload.setDaemon(false);
    		mpDownload.start();
    	}
    }

    @Override
    public void onDownloadStarted(WebMusicItem musicItem) {
       
    }

    /**
     * Called once the length is known: in auto-start mode the loading dialog is swapped for the
     * popup, then the popup's maximum is set from mCurrentItem's file length.
     */
    @Override
    public void onProgressMax() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("somusic", "onProgressMax");
                if (mAutoStart) {
                    dismissProgress();
                    attachToDialog();
                }

                if (mCurrentItem != null && mActionDialog != null) {
                    LogUtil.log("jdoe", "下载文件总大小更新" + mCurrentItem.getFileLength());
                    mActionDialog.setProgressMax(mCurrentItem.getFileLength());
                }
            }
        });
    }

    /**
     * The passed item is ignored; progress is read from mCurrentItem, which is null after
     * completion or error, so stale posts are dropped.
     */
    @Override
    public void onProgress(WebMusicItem musicItem) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActionDialog != null && mCurrentItem != null)
                {
                    mActionDialog.updateProgress(mCurrentItem.getCurrentDownloadingSize(),
                            mCurrentItem.getFileLength());
                }
            }
        });
    }

    /**
     * With mCloseOnComplete the popup shows its result view, otherwise it is dismissed. The
     * callback runs afterwards, and clearing mCurrentItem makes it fire at most once per download.
     */
    @Override
    public void onDownloadCompleted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (mActionDialog != null && mCloseOnComplete)
                {
                    mActionDialog.showResult();
                }
                else if (mActionDialog != null) {
                    mActionDialog.dismissPopup();
                }

                if (mCurrentItem != null)
                {
                    if (mDownloadCallback != null)
                    {
                        mDownloadCallback.execute(mCurrentItem);
                    }
                    mCurrentItem = null;
                }
            }
        });
    }

    /**
     * mainError picks the message: true shows the system-busy text, false the network-check text.
     * The thread is interrupted only when a popup is attached.
     */
    @Override
    public void onError(final boolean mainError) {
        mHandler.post(new Runnable() {
            public void run() {
                dismissProgress();
                if (mCurrentItem != null)
                {
                    mCurrentItem = null;
                }

                if (mActionDialog != null)
                {
                    mActionDialog.setPlaying(false);
                    mActionDialog.showIdle();

                    if (mpDownload != null)
                    {
                        mpDownload.interrupt();
                        mpDownload = null;
                    }
                    if (mCloseOnError) {
                        mActionDialog.dismissPopup();
                    }
                }

                if (mainError) {
                    String strHint = mContext.getString(R.string.system_busy);
                    Toast.makeText(mContext, strHint, Toast.LENGTH_LONG).show();
                } else {
                    String strMsg = mContext
                            .getString(R.string.network_disable_please_check_it);
                    Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Same cleanup as onError, followed by a short storage-full toast.
     */
    @Override
    public void onSdcardSpaceError()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgress();
                if (mCurrentItem != null)
                {
                    mCurrentItem = null;
                }
                if (mActionDialog != null)
                {
                    mActionDialog.setPlaying(false);
                    mActionDialog.showIdle();
                    if (mpDownload != null)
                    {
                        mpDownload.interrupt();
                        mpDownload = null;
                    }
                    if (mCloseOnError) {
                        mActionDialog.dismissPopup();
                    }
                }

                Toast.makeText(mContext,
                        mContext.getString(R.string.sd_no_storage_tips),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same cleanup again, with a short toast asking the user to check the SD card.
     */
    @Override
    public void onSdcardInvalid() {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgress();
                if (mCurrentItem != null)
                {
                    mCurrentItem = null;
                }
                if (mActionDialog != null)
                {
                    mActionDialog.setPlaying(false);
                    mActionDialog.showIdle();
                    if (mpDownload != null)
                    {
                        mpDownload.interrupt();
                        mpDownload = null;
                    }
                    if (mCloseOnError) {
                        mActionDialog.dismissPopup();
                    }
                }

                Toast.makeText(mContext,
                        mContext.getString(R.string.please_check_sd),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
