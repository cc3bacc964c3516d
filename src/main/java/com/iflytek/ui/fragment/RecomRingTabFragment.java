/*
 * Shows a recommendation page in a WebView built in code and scaled to the display width against a
 * 480-unit page width. createView builds the WebView through buildWebView, loads the page address
 * from a string resource, and then registers a local broadcast receiver for player events.
 * onDestroy unregisters that receiver again. When a play-state-changed broadcast arrives while the
 * player is playing an item, the fragment runs a stop call in the page's script. onResume
 * refreshes the player service when the application can supply one.
 */
package com.iflytek.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.essentialring.R;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PlayerHelper;

import java.lang.reflect.Field;

/**
 * 推荐tab fragment
 *
 */
public class RecomRingTabFragment extends BaseFragment{
	
	private RelativeLayout mWebViewLayout;
	private WebView mWebView;
	
	/**
	 * Page width that every scale is derived from: a 1080-pixel-wide display gives 1080 / 480 =
	 * 2.25 as the reflected scale and 225 percent as the initial scale.
	 */
	private static final float WEB_WIDTH = 480.0f;
	/**
	 * Private field name looked up by reflection, first on WebView itself and then on the declared
	 * type of its zoom manager field.
	 */
	private static final String SACLE_PARAM = "mDefaultScale";
	
	@SuppressLint("AddJavascriptInterface")
	private void buildWebView(RelativeLayout layout) {
		
		// Built here rather than inflated, so mActivity must already be set when createView runs.
		mWebView = new WebView(mActivity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		layout.addView(mWebView, lp);
		
		mWebView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taking focus on a tap fires the focus listener's scale reset and routes the back
				// key to the key listener; returning false leaves the touch to the WebView's own
				// handling.
				mWebView.requestFocus();
				return false;
			}
		});
		
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Key-up and other actions pass through, so one back press goes back at most one
				// page.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					
					return false;
				}
				
				// Back is consumed only while there is page history; otherwise returning false
				// leaves the press to the host, for example to leave the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
					
					mWebView.goBack();
					
					return true;
				}
				
				return false;
			}
		});
		
		mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Each time focus is gained, display width / WEB_WIDTH is written into the private
				// scale field; losing focus does nothing.
				if (hasFocus) {
					
					try {
						Field scaleField = WebView.class.getDeclaredField(SACLE_PARAM);
						scaleField.setAccessible(true);
						scaleField.setFloat(mWebView, mActivity.getWindowManager()
								.getDefaultDisplay()
								.getWidth() / WEB_WIDTH);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						
						e.printStackTrace();
						
						// fall back to the scale field of the zoom manager
				        try {
				        	// Reads the zoom manager object from the WebView, then finds the
				        	// same-named scale field on that field's declared type and sets it on
				        	// the object.
				        	Field zoomManagerHolder = WebView.class.getDeclaredField("mZoomManager");
				        	zoomManagerHolder.setAccessible(true);
				        	Object zoomManager = zoomManagerHolder.get(mWebView);
				        	
				        	Field zoomMangerField = zoomManagerHolder.getType().getDeclaredField(SACLE_PARAM);
				        			
				        	zoomMangerField.setAccessible(true);
				        	zoomMangerField.setFloat(zoomManager, mActivity.getWindowManager()
				        			.getDefaultDisplay()
									.getWidth() / WEB_WIDTH);
						} 
				        catch (SecurityException e1) {
				            e1.printStackTrace();
				        } 
				        catch (IllegalArgumentException | IllegalAccessException e00) {
				            e.printStackTrace();
				        }
				        catch (NoSuchFieldException e1) {
				            e1.printStackTrace();
				        }
					}
				}
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		// LOAD_DEFAULT lets the page use cached content under the normal HTTP cache rules.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// 更换焦点，方便监听返回键响应
		mWebView.requestFocus(View.FOCUS_DOWN);
		

		// Script must be on because the player receiver calls into the page through a javascript:
		// URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		// Database files go into the app-private "database" directory; mode 0 is MODE_PRIVATE.
		webSettings.setDatabasePath(mActivity.getApplicationContext()
				.getDir("database", 0).getPath());
		webSettings.setGeolocationEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each page load shows the fragment's wait dialog on start and dismisses it here
				// on finish.
				dismissWaitDialog();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showWaitDialog(true, -1, -1);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果链接是电话
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}
			
			
		});

		// Its onShowCustomView is empty, so requests such as fullscreen video get no custom view.
		mWebView.setWebChromeClient(mWebChromeClient);
		
		// Initial scale in percent, computed in float before truncation: a width of 720 gives 720
		// / 480 * 100 = 150.
		int scale = (int) (MyApplication.getInstance().initActivityHelper(mActivity).width / WEB_WIDTH * 100);
		mWebView.setInitialScale(scale);
	}
	
	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	};
	
	/**
	 * Null while unregistered; both register and unregister check it, so repeated calls neither
	 * register twice nor unregister twice.
	 */
	private PlayerEventReceiver mPlayerEventListener = null;
	
	public class PlayerEventReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			// onReceive is final, so subclasses change behaviour by overriding
			// onReceivePlayerEvent.
			onReceivePlayerEvent(context, intent);
		}
	}
	
	protected final PlayerService getPlayer() {
		
		return PlayerHelper.getPlayerService(mActivity);
	}
	
	protected void onReceivePlayerEvent(Context context, Intent intent) {
		
		final String action = intent.getAction();

		PlayerService player = getPlayer();

		// Events are ignored when there is no player, no action or no current item; only
		// play-state-changed with PLAYING leads to an action.
		if (player != null && action != null && player.getCurrentItem() != null) {
			
			if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {

				PlayState playState = player.getPlayState();
				
				if (playState != null) {
					
					switch (playState) {
						
					case PLAYING: 
						// Needs mWebView, which exists because registration happens after
						// buildWebView.
						mWebView.loadUrl("javascript:KY.ine.stop()");
						break;

					default:
						break;
					}
				}
			}
		}
	}
	
	protected void unRegisterReceiver() {
		
		if (mPlayerEventListener != null) {
			
			LocalBroadcastManager.getInstance(mActivity)
			.unregisterReceiver(mPlayerEventListener);
			
			mPlayerEventListener = null;
		}
	}
	
	private void registerReceiver() {

		if (mPlayerEventListener == null) {
			
			mPlayerEventListener = new PlayerEventReceiver();

			IntentFilter intentFilter = new IntentFilter();
			// Nine actions are registered, but every one except play-state-changed falls through
			// the handler unused.
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.start");
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.end");
			intentFilter.addAction("com.iflytek.ringdiy.playstatechanged");
			intentFilter.addAction("com.iflytek.ringdiy.playbackcomplete");
			intentFilter.addAction("com.iflytek.ringdiy.playbackprepare");
			intentFilter.addAction("com.iflytek.ringdiy.playbackerror");
			intentFilter.addAction("com.iflytek.ringdiy.volchenged");
			intentFilter.addAction("com.iflytek.ringdiy.buffering");
			intentFilter.addAction("com.iflytek.ringdiy.streamdata_end");

			LocalBroadcastManager.getInstance(mActivity).registerReceiver(
					mPlayerEventListener, intentFilter);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_recomh5, null);
		
		mWebViewLayout = (RelativeLayout) view.findViewById(R.id.recomh5_layout);
		
		buildWebView(mWebViewLayout);
		mWebView.setVisibility(View.VISIBLE);
		
		mWebView.loadUrl(getResources().getString(R.string.recommend_h5_url));
		
		// Registered after the WebView is built, so no broadcast reaches the handler while
		// mWebView is still null.
		registerReceiver();
		return view;
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Pairs with the registration in createView; clearing the field lets a later createView
		// register anew.
		unRegisterReceiver();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// The service connects a moment after the application binds it, so the first resume may
		// find none yet.
		PlayerService player = MyApplication.getInstance().ensurePlayerService();
		if (player != null) {
			player.refresh();
		}
	}

}
