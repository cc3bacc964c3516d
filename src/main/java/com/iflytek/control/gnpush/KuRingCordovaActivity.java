/*
 * Hosts a Cordova web view for an activity page under a title bar and progress bar. `onCreate`
 * builds the layout and the web view, then `parseIntent` resolves the page URL from extras or a
 * deep-link URI and loads it, and receivers are registered. `onDestroy` reverses this. Web view
 * messages in `onMessage` set `pageFinished` and `loadError`, and `isPageReady` combines them.
 * That check gates every javascript call into the page: resume, pause, destroy, back and login.
 * Playback broadcasts from the local player pause the page when playback starts or is being
 * prepared.
 */
package com.iflytek.control.gnpush;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.bli.SdkInfo;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.stat.NewStat;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.TextUtil;

import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

public class KuRingCordovaActivity extends CordovaActivity implements View.OnClickListener {
	
	private RelativeLayout rootLayout;
	private View titleLayout;
	private ImageView backButton;
	private TextView titleView;
	private TextView shareView;
	private ProgressBar progressBar;
	
	private String pageUrl;
	private String title;
	private String subTitle;
	private String statTag;
	private String actId;
	private String shareImageUrl;
	
	/**
	 * Last value from `onWebProgressChanged`. `onMessage` only reports the page-finished stat when
	 * this reached 100.
	 */
	private int progress;
	private boolean pageFinished = false;
	/**
	 * Set only for an error on `pageUrl` itself, or on any error when `pageUrl` is blank. Neither
	 * flag is ever reset.
	 */
	private boolean loadError = false;

	private LoginReceiver loginReceiver;
	
	/**
	 * Computed once at class load from the SDK app key, so login broadcasts are keyed per app.
	 */
	public static final String loginActionName = "broadcast_login_" + SdkInfo.getInstance().getAppKey();
	/**
	 * Must run after `onCreate` has looked up the views, because it touches the title views and
	 * loads the URL. If no URL can be found, the activity finishes and returns early, leaving
	 * `pageUrl`, `title` and `statTag` null.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		String str = intent.getStringExtra("link_url");
		if (TextUtil.isBlank(str)) {
			Uri uri = intent.getData();
			if (uri != null) {
				// The whole URI is lower-cased, so this matches any scheme beginning with
				// kyactwebpage regardless of case.
				if (uri.toString().toLowerCase(Locale.getDefault()).startsWith("kyactwebpage")) {
					str = uri.getQueryParameter("pageurl");
				}
				if(TextUtil.isBlank(str)){
					String scheme = uri.getScheme() + "://";
					str = Uri.parse(scheme + "query?" + uri.toString().substring(scheme.length())).getQueryParameter("pageurl");
				}
				if (TextUtil.isBlank(str)) {
					finish();
					return;
				}
			} else {
				finish();
				return;
			}
		}
		
		if(str.startsWith("http://") || str.startsWith("https://")) {
			pageUrl = str;
		} else {
			pageUrl = "http://" + str;
		}
		title = intent.getStringExtra("title");
		actId = intent.getStringExtra("actid");
		shareImageUrl = intent.getStringExtra("share_img_url");
		if(TextUtil.isNotBlank(shareImageUrl)&&!shareImageUrl.startsWith("http://")&&!shareImageUrl.startsWith("https://")){
			shareImageUrl = "http://"+shareImageUrl;
		}
		if(TextUtil.isBlank(title)){
			title = getString(R.string.app_name) + "示例版";
		}
		boolean hideTitle = intent.getBooleanExtra("hide_title", false);
		if(hideTitle){
			titleLayout.setVisibility(View.GONE);
		}
		boolean hideShare = intent.getBooleanExtra("hide_title_share", false);
		if(hideShare){
			shareView.setVisibility(View.INVISIBLE);
		}
		subTitle = intent.getStringExtra("sub_title");
		if(TextUtil.isBlank(title)){
			title = getString(R.string.app_name);
		}
		titleView.setText(title);
		loadUrl(pageUrl);
		
		// Java string concatenation turns a missing "tag_loc" extra into "null", giving for
		// example "null|Title".
		statTag = intent.getStringExtra("tag_loc") + "|" + title;
		reportStat("1");
		disableKeyBackFinish();
	}
	
	/**
	 * Only URLs containing "webtype=cdv" turn off key-back finishing. The cast assumes `appView`
	 * is a `CordovaWebViewImpl`.
	 */
	private void disableKeyBackFinish() {
		if (TextUtil.isNotBlank(pageUrl)) {
			if (pageUrl.contains("webtype=cdv")) {
				((CordovaWebViewImpl)this.appView).setKeyBackFinish(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int apiCode, int resultCode, Intent data) {
		super.onActivityResult(apiCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton) {
			finish();
		} else if(v == shareView){
			
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape sets fullscreen and no layout limits. Every other orientation clears both
		// flags.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullscreen();
		} else {
			clearFullscreen();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_title_layout);

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		titleLayout = findViewById(R.id.mp_title_layout);
		backButton = (ImageView) findViewById(R.id.mp_back);
		titleView = (TextView) findViewById(R.id.mp_title);
		shareView = (TextView) findViewById(R.id.diy);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		// Set before `init()` creates the web view, so the appended user agent is in place when
		// the view is built.
		preferences.set("AppendUserAgent", getString(R.string.h5_useragent) + " appcode:"+SdkInfo.getInstance().getAppKey()+" kyversion:"+SdkInfo.getInstance().getVersion());
		if (this.appView == null) {
			init();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the web view below the progress bar and fills the rest of the root layout with
		// it.
		params.addRule(RelativeLayout.BELOW,R.id.progress);
		rootLayout.addView(this.appView.getView(), params);
		
		backButton.setOnClickListener(this);
		shareView.setOnClickListener(this);
		
		// Receivers are still registered when `parseIntent` has called `finish()`. `onDestroy`
		// releases them in either case.
		parseIntent();
		registerReceivers();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The stat is reported first, then the page is told (only if ready), then the receivers
		// are removed.
		reportStat("15");
		notifyDestroy();
		unregisterReceivers();
	}
	
	@Override
	public Object onMessage(String id, Object data) {
		if("onPageStarted".equals(id)){
			progressBar.setVisibility(View.VISIBLE);
		} else if("onPageFinished".equals(id)){
			progressBar.setVisibility(View.GONE);
			pageFinished = true;
			// This stat is reported only when no main-page error occurred, progress hit 100 and
			// the finished URL equals `pageUrl`. A page that redirects elsewhere therefore reports
			// nothing.
			if(!loadError && progress==100 && data!=null && data.equals(pageUrl)){
				reportStat("37");
			}
		} else if("onReceivedError".equals(id)){
			if(TextUtil.isNotBlank(pageUrl)){
				try {
					// Expects the data to be a `JSONObject` with a "url" key, so errors on
					// sub-resources leave `loadError` false. A `JSONException` is only printed.
					if(data!=null && pageUrl.equals(((JSONObject)data).getString("url"))){
						loadError = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadError = true;
			}
			progressBar.setVisibility(View.GONE);
		}
		return super.onMessage(id, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		statPause();
		notifyPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		statResume();
		notifyResume();
		onResumeHook();
	}
	
	@Override
	protected void onWebProgressChanged(int newProgress) {
		progress = newProgress;
		progressBar.setProgress(newProgress);
	}
	
	/**
	 * On a login broadcast without "uncheck" set to true, it pushes the JSON from `GnPushHelper`
	 * into the page's `onLogin`. This happens only when the page is ready and the JSON is
	 * non-null. The JSON is embedded inside single quotes in the javascript call.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action1 = intent.getAction();
			if(loginActionName.equals(action1) && !intent.getBooleanExtra("uncheck", false)) {
				if(appView!=null&&isPageReady()){
					String json = GnPushHelper.getLoginInfo(KuRingCordovaActivity.this);
					if(json != null){
						appView.loadUrl("javascript:KuYin.ine.onLogin('"+json+"')");
					}
				}
				
			}
		}
		
	}
	
	/**
	 * The playback receiver uses the in-process `LocalBroadcastManager`, while the login receiver
	 * uses the activity's global registration. Each is unregistered through the same mechanism.
	 * The null checks keep repeat calls from registering twice.
	 */
	private void registerReceivers(){
		if(this.playReceiver==null)
		{
			this.playReceiver = new PlaybackReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.iflytek.ringdiy.requesturl.start");
			filter.addAction("com.iflytek.ringdiy.requesturl.end");
			filter.addAction("com.iflytek.ringdiy.playstatechanged");
			filter.addAction("com.iflytek.ringdiy.playbackcomplete");
			filter.addAction("com.iflytek.ringdiy.playbackprepare");
			filter.addAction("com.iflytek.ringdiy.playbackerror");
			filter.addAction("com.iflytek.ringdiy.volchenged");
			filter.addAction("com.iflytek.ringdiy.buffering");
			filter.addAction("com.iflytek.ringdiy.streamdata_end");
			
			LocalBroadcastManager.getInstance(this).registerReceiver(this.playReceiver, filter);
		}
		if(loginReceiver==null) {
			loginReceiver = new LoginReceiver();
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(loginActionName);
			registerReceiver(loginReceiver, filter1);
		}
	}
	
	/**
	 * Each receiver's field is set back to null so a later `registerReceivers` call would create a
	 * fresh one.
	 */
	private void unregisterReceivers(){
		if(this.playReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(this.playReceiver);
			this.playReceiver = null;
		}
		if(loginReceiver!=null) {
			unregisterReceiver(loginReceiver);
			this.loginReceiver = null;
		}
	}
	
	/**
	 * Calls into the page through javascript URLs and skips the call when `isPageReady` is false.
	 */
	private void notifyResume(){
		if(this.appView!=null && isPageReady()){
			this.appView.loadUrl("javascript:KuYin.ine.onResume()");
		}
	}
	private void notifyPause(){
		if(this.appView!=null && isPageReady()){
			this.appView.loadUrl("javascript:KuYin.ine.onPause()");
		}
	}
	private void notifyDestroy(){
		if(this.appView!=null && isPageReady()){
			try{
				// Any exception here is swallowed so `onDestroy` still reaches
				// `unregisterReceivers`.
				this.appView.loadUrl("javascript:KuYin.ine.onDestory()");
			}catch (Exception e) {
			}
		}
	}

	private void onResumeHook(){
		
	}

	private PlaybackReceiver playReceiver = null;
	private final PlayerService getPlayerService(){
		return PlayerHelper.getPlayerService(this);
	}
	/**
	 * Adds fullscreen through the window attributes, then lets the layout extend past the screen
	 * bounds. `clearFullscreen` undoes both steps.
	 */
	private void setFullscreen(){
		WindowManager.LayoutParams params = this.getWindow().getAttributes(); 
    	params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	this.getWindow().setAttributes(params);
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	private void clearFullscreen(){
		WindowManager.LayoutParams params = this.getWindow().getAttributes(); 
    	params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	this.getWindow().setAttributes(params);
    	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	public class PlaybackReceiver extends BroadcastReceiver{
		@Override
		public final void onReceive(Context context, Intent intent) {
			KuRingCordovaActivity.this.onPlaybackBroadcast(context, intent);
		}
	}
	protected void onPlaybackBroadcast(Context context, Intent intent){
		String action = intent.getAction();
		PlayerService ps = this.getPlayerService();
		
		// The broadcast is ignored when there is no player service, no action or no current item.
		if(ps==null || action==null || ps.getCurrentItem()==null) {
			return;
		}
		
		if("com.iflytek.ringdiy.requesturl.start".equals(action)){
			
		} else if("com.iflytek.ringdiy.requesturl.end".equals(action)){
			
		} else if("com.iflytek.ringdiy.playstatechanged".equals(action)){
			PlayState state = ps.getPlayState();
			if(state!=null){
				// Only the `PLAYING` state pauses the page. Together with the prepare action
				// below, this keeps page audio from overlapping native playback.
				switch(state){
				case PLAYING:{
					this.notifyPause();//通知js暂停
				}
					break;
				default:
					break;
				}
			}
		} else if("com.iflytek.ringdiy.playbackcomplete".equals(action)){
		} else if("com.iflytek.ringdiy.playbackprepare".equals(action)){//准备播放
			this.notifyPause();
		}else if("com.iflytek.ringdiy.playbackerror".equals(action)){
			LogUtil.log("playback", "播放出错");
		} else if("com.iflytek.ringdiy.streamdata_end".equals(action)){
		
		}
	}

	public boolean isPageReady(){
		return !loadError && pageFinished;
	}
	
	/**
	 * Sends the same tag, activity id and title with each call, and only the extra code differs.
	 * After an early finish in `parseIntent`, `statTag` and `title` are still null here.
	 */
	public void reportStat(String extra){
		ActionLogger.getInstance().logEvent(statTag, actId, title, NewStat.OBJTYPE_ACT, actId, NewStat.LOCTYPE_ACT, extra, 0, null);
	}
	
	/**
	 * `statResume` starts the page after resume, and `statPause` ends the page before pause, so
	 * the two calls mirror each other.
	 */
	public void statResume(){
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart(getClass().getName());
	}
	public void statPause(){
		FlowerCollector.onPageEnd(getClass().getName());
		FlowerCollector.onPause(this);
	}
	/**
	 * When the page is ready, the back action is handed to the page's `onBack` and the activity
	 * stays open. Otherwise the activity finishes.
	 */
	@Override
	protected void goWebBack() {
		if( appView!=null&&isPageReady()){
			appView.loadUrl("javascript:KuYin.ine.onBack()");
		} else {
			finish();
		}
	}
}
