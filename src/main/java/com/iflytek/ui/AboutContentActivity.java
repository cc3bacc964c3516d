/*
 * Shows an about screen for the app: onCreate fills in the version line, app name and a two-size
 * tip text, then wires the service, update and Weibo rows to their handlers. It also shows or
 * hides a new-version marker based on the cached ConfigInfo's need-update status. Official QQ
 * numbers and the service phone number are read from the application's QueryConfigsResult, and the
 * phone number falls back to a string resource. Page tracking is started in onResume and ended in
 * onPause.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import activity.iflytek.com.commonlib.util.CommonUtil;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.upgrade.UpdateChecker;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.UrlOpener;
import com.iflytek.utility.ScreenUtil;

import java.util.ArrayList;

/**
 * 关于彩铃页面
 */
public class AboutContentActivity extends CustomBaseActivity implements View.OnClickListener{

	private ImageView aboutImage;
	private TextView aboutContentText;
	private TextView currentVersionView;
	private String appName;
	private View serviceInfoView;
	private TextView officialQqView;
	private View tencentWeiboView;
	private View sinaWeiboView;
	private View checkUpdateView;
	private LinearLayout wxAccountLayout;
	private TextView wxTipView;
	private View officialQqLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayoutRes(R.layout.aboutview);
		setTitleText(String.format(getString(R.string.about), getString(R.string.app_name)));
		aboutImage = (ImageView)findViewById(R.id.about_image);
		currentVersionView = (TextView)findViewById(R.id.current_version);
		aboutContentText = (TextView)findViewById(R.id.aboutcontent);
		wxTipView = (TextView)findViewById(R.id.wx_tip_textview);
		
		String vn = CommonUtil.getVersionName(this, getPackageName());
		currentVersionView.setText(String.format(getString(R.string.current_version_format), vn));
		
		appName = getString(R.string.app_name);
		aboutContentText.setText(appName);
		
		wxTipView.setText(buildWxTipText());
		
		serviceInfoView = findViewById(R.id.service_info);
		serviceInfoView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callServer();
			}
		});
		
		checkUpdateView = findViewById(R.id.check_update);
		checkUpdateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showUpdateDialog();
			}
		});
		
		getString(R.string.show_net_service_on_about).equalsIgnoreCase("1");
	
		officialQqView= (TextView)findViewById(R.id.official_qq);
		officialQqLayout = findViewById(R.id.official_qq_layout);
		tencentWeiboView = findViewById(R.id.tencent_wb); // 腾讯微博
		sinaWeiboView = findViewById(R.id.sina_wb); // 新浪微博

		officialQqLayout.setOnClickListener(this);
		tencentWeiboView.setOnClickListener(this);
		sinaWeiboView.setOnClickListener(this);

		View arrowView = findViewById(R.id.ver_arrow_img);
		View newVerTipView = findViewById(R.id.new_ver_tip);
		
		// needupdated stays false when there is no ConfigInfo, when the status is null or blank,
		// or when it parses to anything other than 1 or 2. For example, "2" marks an update and
		// "0" does not.
		boolean needupdated = false;
		ConfigInfo ci = AppConfigManager.getInstance().getConfigInfo();
		if (ci != null)
		{
			String status = ci.getNeedupdate();
			if (status != null && status.trim().length() > 0)
			{
				int s = NumberUtils.parseInt(status);
				// 1、2 表示有新版本
				if (s == 1 || s == 2)
				{
					needupdated = true;
				}
			}
		}
		
		// Exactly one of the two views is visible: the tip replaces the arrow when an update
		// exists.
		if (needupdated)
		{
			newVerTipView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
		}
		else
		{
			newVerTipView.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
		}
		
		showOfficialQq();

	}
	
	/**
	 * Shows at most the first two QQ entries, joined by the configured separator or by "、" when
	 * that separator is blank. For example, ["a", "b", "c"] with separator "/" gives "a/b". With
	 * no config or an empty list, the view keeps the text from the layout.
	 */
	private void showOfficialQq()
	{
		QueryConfigsResult config = MyApplication.getInstance().getConfigsResult();
		if(config != null){
			ArrayList<String> qqIds = config.mQQList;
			if(qqIds != null && !qqIds.isEmpty()){
				String qq;
				if(qqIds.size() >= 2){
					String qqSep = config.mQQSep;
					if(TextUtil.isBlank(qqSep)){
						qqSep = "、";
					}
					qq = qqIds.get(0) + qqSep + qqIds.get(1);
				}else{
					qq = qqIds.get(0);
				}
				
				officialQqView.setText(qq);
			}
		}
	}
	
	/**
	 * The tip is click_wx_tip formatted with the account string. Its first four characters get a
	 * 14dp size and the rest a 12dp size, converted to pixels with the screen density. The
	 * formatted tip must be at least four characters long, or setSpan throws.
	 */
	private SpannableStringBuilder buildWxTipText() {
		String tip = String.format(getResources().getString(R.string.click_wx_tip), getResources().getString(R.string.open_kuyin_server_weixin));
		SpannableStringBuilder style = new SpannableStringBuilder(tip);
		float density = ScreenUtil.getScreenDensity(this);
        int wxAcSize = DensityUtil.dipToPx(14f , density);
        style.setSpan(new AbsoluteSizeSpan(wxAcSize), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
        
        int wxSize = DensityUtil.dipToPx(12f , density);
        style.setSpan(new AbsoluteSizeSpan(wxSize), 4, tip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
        
        return style;
	}
	
	/**
	 * AppConfigManager's ConfigInfo must be non-null here, because getUpdateVersion is called on
	 * it directly. onCreate, by contrast, checks it for null.
	 */
	private void showUpdateDialog()
	{
		final UpdateChecker updateChecker = 
				new UpdateChecker(this, getString(R.string.apk_name), 
						AppConfigManager.getInstance().getConfigInfo().getUpdateVersion(), 
						3, "关于");
		// The checker is disabled before checkVersion runs, and the handler is attached only
		// afterwards.
		updateChecker.setEnabled(false);
		updateChecker.checkVersion();
		updateChecker.setHandler(new UpdateChecker.UpdateHandler(){
			@Override
			public void onInstallApk()
			{
			}
		
			@Override
			public void onCancelUpdate()
			{
				// Cancelling a forced update sets HomeTabFragmentActivity's launch flag and closes
				// this page. Cancelling an optional update leaves the page open.
				if (updateChecker.isForceUpdate()) // 强制升级 
				{
					HomeTabFragmentActivity.tabLaunchedFlag = true;
					AboutContentActivity.this.finish();
				}
			}
		
			@Override
			public void onDownloadFailEvent()
			{
				
			}
			
			@Override
			public void onClickUnRemind()
			{
				super.onClickUnRemind();
			}
		});
	}
	
	/**
	 * Only the first caller number in the config is considered. The resource number is used when
	 * the config or list is missing or empty, or when that first entry is blank. So ["", "123"]
	 * falls back to the resource instead of using "123".
	 */
	private void callServer(){
		QueryConfigsResult config = MyApplication.getInstance().getConfigsResult();
		ArrayList<String> numList = config != null ? config.mCallerList : null;
		String num;
		if(numList != null && !numList.isEmpty()){
			num = numList.get(0);
			if (TextUtil.isBlank(num)) {
				num = getString(R.string.open_kuyin_server_caller_num);// 如果这个号码无效，则使用本地应急方案
			}
		}else{
			num = getString(R.string.open_kuyin_server_caller_num);// 如果这个号码无效，则使用本地应急方案
		}
		
		Intent intent = new Intent();  
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        intent.setAction(Intent.ACTION_DIAL);  
        intent.setData(Uri.parse(String.format(getString(R.string.server_caller_call), num)));  
        startActivity(intent);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back simply finishes this page, with no result set.
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		if(v == tencentWeiboView){// 腾讯微博
			UrlOpener.openUrl(this , getString(R.string.tx_weibo_url));
		}else if(v == sinaWeiboView){// 新浪微博
			UrlOpener.openUrl(this , getString(R.string.sina_weibo_url));
		}else if(v == wxAccountLayout){
			// This is the android.text ClipboardManager; the official account text is copied
			// before the toast confirms it.
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cm.setText(getString(R.string.kuyin_official_wx_account));
			Toast.makeText(this, R.string.copy_wx_to_clip_tip, Toast.LENGTH_LONG).show();
		}
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visible period is recorded as a
		// pair.
		flowerCollectorPageStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		flowerCollectorPageEnd();
	}
}
