/*
 * Shows one web page in a WebView created in code and added to the inflated layout; the given url
 * loads when the view is built, and the given title becomes the screen title. buildWebView turns
 * on JavaScript, file access, database storage in a private app directory and geolocation, and
 * sets an initial scale from the screen width relative to a 480-pixel page width. Each time the
 * WebView gains focus, reflection writes the same width ratio into a private default-scale field.
 * It tries the field on WebView first and falls back to the zoom manager. The back key walks the
 * page history, and onDestroy detaches and destroys the WebView.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;

import java.lang.reflect.Field;

@TargetApi(5)
public class WebViewEntity extends BaseViewEntity {
	
	/**
	 * Name of a private field looked up by reflection; the lookup throws NoSuchFieldException when
	 * the running WebView class lacks it.
	 */
	private final static String SACLE_PARAM = "mDefaultScale";
	/**
	 * The page width that scales are computed against; for example, a display 720 pixels wide
	 * gives 720 / 480 = 1.5.
	 */
	private final static float WEB_WIDTH = 480f;
	private WebView mWebView;
	private RelativeLayout mWebViewLayout;
	private WebViewClient mWebClient = null;
	
	private String mUrl;
	private String mTitle;
	
	public WebViewEntity(Context context, Application application, AnimationActivity activity, String url, String title) {
		super(context, application, activity);
		mUrl = url;
		mTitle = title;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void buildWebView(RelativeLayout layoutWeb) {
		mWebView = new WebView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutWeb.addView(mWebView, params);
		// A touch requests focus, which triggers the focus listener below to reapply the scale;
		// returning false leaves the touch event to the WebView.
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mWebView.requestFocus();
				return false;
			}
		});

		mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						// Writes display width divided by WEB_WIDTH, for example 1080 / 480 =
						// 2.25, into the field; any reflection failure is only logged.
						Field field =WebView.class.getDeclaredField(SACLE_PARAM);
						field.setAccessible(true);
						field.setFloat(mWebView, mActivity.getWindowManager().getDefaultDisplay().getWidth()/WEB_WIDTH);
						
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
						// 新版本 WebView 的缩放比例保存在 mZoomManager 中
						try{
							Field field_zoom =WebView.class.getDeclaredField("mZoomManager");
							field_zoom.setAccessible(true);
							// The zoom manager instance is read from the WebView, and the scale
							// field is looked up on the declared type of mZoomManager.
							Object zoomManager=field_zoom.get(mWebView);
							Class<?> zoomManagerType=field_zoom.getType();
							Field scaleField=zoomManagerType.getDeclaredField(SACLE_PARAM);
							scaleField.setAccessible(true);
							scaleField.setFloat(zoomManager, mActivity.getWindowManager().getDefaultDisplay().getWidth()/WEB_WIDTH);
						} catch (SecurityException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e1) {
							e.printStackTrace();
						} catch (IllegalAccessException e1) {
							e.printStackTrace();
						} catch (NoSuchFieldException e1) {
							e1.printStackTrace();
						}
						
					}
				}

			}
		});
		WebSettings setting = mWebView.getSettings();
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setDatabaseEnabled(true);
		// Web databases are stored under the app's private "database" directory.
		setting.setDatabasePath(mActivity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

		setting.setGeolocationEnabled(true);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		
		// setInitialScale takes a percentage: a width of 720 gives 720 / 480 * 100 = 150,
		// truncated to an int.
		int scale = (int)((MyApplication.getInstance().initActivityHelper(mActivity).width/480f*100));
		mWebView.setInitialScale(scale);
	}
	

	@Override
	protected View createView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.webview, null);
		mWebViewLayout = (RelativeLayout) view.findViewById(R.id.webview_layout);

		buildWebView(mWebViewLayout);
		mWebView.setVisibility(View.VISIBLE);
		// Loading starts as soon as the view is created, using the url passed to the constructor.
		mWebView.loadUrl(mUrl);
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
		return mWebClient = new WebViewClient();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the WebView from the layout, then hides, empties and destroys it.
		mWebViewLayout.removeAllViews();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is history; returning false otherwise leaves
		// the back key to the caller's normal handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestTypeId) {
	}

}
