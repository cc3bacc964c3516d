/*
 * Shows an activity page in a WebView and exposes a small JavaScript bridge named "KuYinExt" to
 * it. The bridge only acts while the loaded page has the same host as the starting URL. createView
 * builds and configures the WebView, sets mBridgeAllowed from the starting URL, loads the page,
 * pushes the login state into it and reports an analytics event. The WebViewClient recomputes
 * mBridgeAllowed each time a page starts loading. This gates both directions: the JSObject methods
 * the page calls, and notifyJSLogin, which calls into the page. Lifecycle hooks call KuYin.ine
 * functions in the page: setLogin on resume and after a result, and the two stop functions on
 * pause.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.RingDetailActivity;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.utility.TextUtil;

import java.lang.reflect.Field;

@TargetApi(5)
@SuppressLint("JavascriptInterface")
public class HuoDongViewEntity extends BaseViewEntity {

    /**
     * Methods reachable from page script as KuYinExt.*. WebView runs them on its own JavaScript
     * thread, not the UI thread, which is why they read the volatile mBridgeAllowed.
     */
    public class JSObject {
        @JavascriptInterface
        public void makeRing(String workNo) {

        }

        @JavascriptInterface
        public void setRing(String workNo) {
            // Does nothing when the current page's host differs from the starting URL's host or
            // when the work number is blank. Otherwise it opens RingDetailActivity with the number
            // in the "workid" extra.
            if (!mBridgeAllowed || TextUtil.isBlank(workNo)) {
                return;
            }

            Intent intent = new Intent(mContext, RingDetailActivity.class);
            intent.putExtra("workid", workNo);
            mActivity.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        }

        @JavascriptInterface
        public void shareWork(String title, String content) {

        }

        @JavascriptInterface
        public String getLogin() {
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

            // Returns null when the bridge is off, when no config has been loaded yet or when the
            // user is not logged in, so the page only ever sees a real user id.
            if (!mBridgeAllowed || configInfo == null || !configInfo.isLogin()) {
                return null;
            }

            return configInfo.getUserId();
        }
    }

    /**
     * Name of the private scale field read by reflection. If WebView does not declare it, the
     * focus listener looks for a field with the same name on the object held in mZoomManager.
     */
    private static final String SACLE_PARAM = "mDefaultScale";

    private String mUrl;
    private String mTitle;
    private static final int REQUEST_DIY = 1000;
    private RelativeLayout mWebViewLayout;
    private WebView mWebView;
    // 网页宽度
    private static final float WEB_WIDTH = 480;
    private WebViewClient mWebClient = null;
    private String mActId;
    private String mFromType;
    /**
     * Written on the UI thread in createView and onPageStarted, and read by bridge calls on the
     * JavaScript thread. Being volatile, each bridge call sees the latest value.
     */
    private volatile boolean mBridgeAllowed = false;
    /**
     * onShowCustomView has an empty body, so a page's request to show a custom view adds no view
     * and never calls the callback.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }
    };

    public static final String WORKNO = "workNO";

    public HuoDongViewEntity(Context context, Application application, AnimationActivity activity, String url, String title,
            String actId, String fromType) {
        super(context, application, activity);
        mUrl = url;
        mTitle = title;
        mActId = actId;
        mFromType = fromType;
    }

    private boolean isTrustedUrl(String url) {
        if (mUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(mUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void analyseActEvt(String evtName) {
        // Entries opened from a message use the longer report overload with extra source
        // arguments. All other entries use the shorter form.
        if ("fromtype_msg".equals(mFromType)) {
            AnalyticsHelper.getInstance().report("2", "7", "消息", mActId, mTitle, null, null, evtName);
        } else {
            AnalyticsHelper.getInstance().report("2", mActId, mTitle, null, null, evtName);
        }
    }

    /**
     * Must run before any other use of mWebView; createView calls it first.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void buildWebView(RelativeLayout layout) {
        mWebView = new WebView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(mWebView, params);

        // Requesting focus on touch makes the focus listener below run. Returning false leaves the
        // touch to the WebView itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWebView.requestFocus();
                return false;
            }
        });

        mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // On each focus gain, sets the default scale to screen width / 480 through
                // reflection, so a 720 px wide screen gives 1.5. Any reflection failure is only
                // printed, and the WebView keeps its own scale.
                if (hasFocus) {
                    try {
                        // 通过反射设置WebView的默认缩放比例
                        java.lang.reflect.Field f = WebView.class.getDeclaredField(SACLE_PARAM);
                        f.setAccessible(true);
                        f.setFloat(mWebView, mActivity.getWindowManager().getDefaultDisplay().getWidth() / WEB_WIDTH);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        try {
                            // 默认缩放比例改在mZoomManager中时的处理
                            java.lang.reflect.Field field = WebView.class.getDeclaredField("mZoomManager");
                            field.setAccessible(true);
                            Object webView = field.get(mWebView);
                            java.lang.reflect.Field f = field.getType().getDeclaredField("mDefaultScale");
                            f.setAccessible(true);
                            f.setFloat(webView, mActivity.getWindowManager().getDefaultDisplay().getWidth() / WEB_WIDTH);
                        } catch (SecurityException e1) {
                            e1.printStackTrace();
                        } catch (IllegalArgumentException | IllegalAccessException e1) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e1) {
                            e1.printStackTrace();
                        }
                    }

                }

            }
        });
        WebSettings settings = mWebView.getSettings();
        // 设置webview的缓存模式 LOAD_DEFAULT:根据cache-control决定是否从网络重新获取内容
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // 让webview支持js
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Database storage goes in the app's private "database" directory, which Context.getDir
        // creates if it is missing.
        settings.setDatabasePath(mActivity.getApplicationContext().getDir("database", 0).getPath());
        settings.setGeolocationEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recomputed before every page load. After a redirect or link to another host, the
                // bridge stays off until a page on the starting host loads again.
                mBridgeAllowed = isTrustedUrl(url);
                // A wait dialog is shown on every page start and closed in onPageFinished.
                showWaitDialog(-1, true, -1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissWaitDialog();
            }

        });

        mWebView.setWebChromeClient(mWebChromeClient);

        // Initial scale as a percentage of the 480-wide page. A 1080 px width gives 1080 / 480 *
        // 100 = 225, and the int cast truncates fractions.
        int targetFontScale = (int) (MyApplication.getInstance().initActivityHelper(mActivity).width / WEB_WIDTH * 100);
        mWebView.setInitialScale(targetFontScale);

        // Registered here, before createView calls loadUrl, so the first page can already find
        // KuYinExt.
        mWebView.addJavascriptInterface(new JSObject(), "KuYinExt");
    }

    /**
     * Calls the page's KuYin.ine.setLogin with the inner app id and the user id. Skipped when the
     * bridge is off, no config exists or the user is not logged in.
     */
    private void notifyJSLogin() {
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

        if (!mBridgeAllowed || configInfo == null || !configInfo.isLogin()) {
            return;
        }

        String iid = configInfo.getInnerAppId();
        String userId = configInfo.getUserId();

        try {
            mWebView.loadUrl("javascript:KuYin.ine.setLogin(" + iid + "," + userId + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.webview, null);
        mWebViewLayout = (RelativeLayout) view.findViewById(R.id.webview_layout);
        buildWebView(mWebViewLayout);
        mWebView.setVisibility(View.VISIBLE);
        // Set before loading so that the notifyJSLogin call just below already sees the right
        // value. onPageStarted sets it again once loading begins.
        mBridgeAllowed = isTrustedUrl(mUrl);
        mWebView.loadUrl(mUrl);

        // loadUrl returns before the page has loaded, so onResume and onActivityResult repeat this
        // call later.
        notifyJSLogin();

        analyseActEvt("501");

        return view;
    }

    @Override
    public String getMenuTip() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    protected WebViewClient getWebViewClient() {
        mWebClient = new WebViewClient();
        return mWebClient;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data reach the switch.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
        // Refreshes login in the page, then calls showMakeResult with 1, the user id and the work
        // number returned in the WORKNO extra.
        case REQUEST_DIY:
            ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();

            if (configInfo == null) {
                return;
            }

            notifyJSLogin();

            String workNO = data.getStringExtra(WORKNO);
            String userId = AppConfigManager.getInstance().getConfigInfo().getUserId();

            try {
                mWebView.loadUrl("javascript:KuYin.ine.showMakeResult(1, " + userId + ", " + workNO + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first. When there is no history, returning false lets
        // the host handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            mWebView.loadUrl("javascript:KuYin.ine.stopMp3()");
            mWebView.loadUrl("javascript:KuYin.ine.stopMp4()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyJSLogin();
    }

    @Override
    public void onTimeout(LoadingDialog loadingDialog, int requestTypeId) {

    }

}
