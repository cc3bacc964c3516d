/*
 * A request-queue callback that turns a successful share response into a share message. On
 * completion it casts the result to ShareResult and builds the text from a format resource. The
 * text holds the app name, a label for the ring type given at construction, and the share URL. It
 * then passes the text to addAccountHint, which reads the posting setting and the stored account
 * info. Errors are ignored, and nothing is produced when the response failed or has no usable URL.
 */
package com.iflytek.ui.helper;

import activity.iflytek.com.commonlib.android.ClientSettings;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.RequestManager;

public class ShareCallback implements RequestManager.RequestQueueCallback
{

    private int shareType = 0;

    public ShareCallback(int type)
    {
        shareType = type;
    }

    private String buildShareContent(final ShareResult r, int shareType)
    {
        String result = null;

        String shareUrl = getShareUrl(r);
        // A null URL means the response had no URL or only whitespace, so no message is built.
        if(shareUrl==null) return result;

        String shareTypeString = null;
        // Type codes map to labels: 60 is the colour ring-back tone, 0 and 3 the incoming-call
        // ringtone, 1 the alarm, and 2 the SMS tone. Any other code gets the generic ringtone
        // label.
        if (60 == shareType)
        {
            shareTypeString = "彩铃";
        } else if ((0 == shareType) || (3 == shareType))
        {
            shareTypeString = "来电铃声";
        } else if (1 == shareType)
        {
            shareTypeString = "闹铃";
        } else if (2 == shareType)
        {
            shareTypeString = "短信音";
        } else
        {
            shareTypeString = "铃声";
        }

        result = String.format(MyApplication.getInstance().getString(R.string.share_wbcontent_setring), MyApplication.getInstance().getString(R.string.app_name), shareTypeString, shareUrl);

        return result;
    }

    public final String getShareUrl(final ShareResult shareResult)
    {
        String shareUrl = null;
        // The URL is trimmed only to test that it is not empty; the returned URL keeps its
        // original spacing.
        if ((shareResult != null) && (shareResult.mShareUrl != null) && (shareResult.mShareUrl.trim().length() > 0))
        {
            shareUrl = shareResult.mShareUrl;
        }
        return shareUrl;
    }

    public final void addAccountHint(String content)
    {
        ClientSettings st = ClientSettings.loadSettings(MyApplication.getInstance());
        // The account checks run only when microblog posting is switched on in client settings and
        // both the config and the content are present.
        if (st.isPostWeiBoOpen())
        {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
            if (configInfo != null)
            {
                AccountInfo accountInfo = configInfo.getAccountInfo();
                if (accountInfo != null && null != content)
                {
                    boolean isTencentExist = accountInfo.isTencentExist();
                    boolean isSinaExist = accountInfo.isSinaExist();
                    if (isTencentExist)
                    {
                        String.format(MyApplication.getInstance().getString(R.string.share_wbcontent_addtencaccount), content);
                    }
                    if (isSinaExist)
                    {
                        String.format(MyApplication.getInstance().getString(R.string.share_wbcontent_addsinaaccount), content);
                    }
                }
            }
        }
    }

    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult resp, int reqId, String content, Object obj)
    {
        if (resp != null && resp.requestSuccess())
        {
            // The cast assumes the queue delivers a ShareResult for this request; a different
            // BaseResult subtype would throw ClassCastException.
            ShareResult r = (ShareResult) resp;
            String shareMessage = buildShareContent(r, shareType);
            if (null != shareMessage)
            {
                addAccountHint(shareMessage);
            }
        }
    }

    @Override
    public void onBackgroundPoolRequestError(int reqId, int errorCode, String message, Object obj)
    {

    }
}
