/*
 * Shows a promotional dialog for another app described by an AppImport, filling the title, text,
 * button labels and image from it. Each constructor picks one of three layouts through setupView,
 * which wires both buttons to onClick and starts the image load through the application's image
 * cache. The image is either returned at once or delivered later through onImageLoaded, matched by
 * a generated load id kept in pendingImages, and onStop unregisters the listener. OK dismisses the
 * dialog, then launches the app if it is installed or queues its download. Both buttons log a stat
 * event under the page name from setPageName.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.StorageUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.UpgradePrefs;
import com.iflytek.utility.UrlUtils;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 推广应用对话框
 */
public class AppPromoDialog extends Dialog implements View.OnClickListener,ImageCache.OnImageLoadListener{
	
	/**
	 * Used to inflate layouts, read strings, start activities and show toasts.
	 */
	private Context context;
	private TextView titleView,contentView,okView,cancelView;
	private ImageView imageView;
	private ImageCache imageLoader;
	private AppImport appInfo;
	/**
	 * Maps an image load id to the view waiting for it. Weak references let a view be collected
	 * while its load is still pending, and onImageLoaded drops such entries.
	 */
	private final SparseArray<WeakReference<ImageView>> pendingImages = new SparseArray<WeakReference<ImageView>>();
	/**
	 * Passed to ActionLogger; stays null unless setPageName is called before a button is pressed.
	 */
	private String pageName;
	
	/**
	 * Uses the given theme and always the third layout, so the cancel label from appInfo is never
	 * applied.
	 */
	public AppPromoDialog(Context context, int theme,AppImport appInfo) {
		super(context, theme);
		this.context = context;
		this.appInfo = appInfo;
		// 没标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 背景透明
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		//选择布局文件
		setupView(3);
	
	}

	/**
	 * Uses the default theme, and type picks the layout (1, 2 or 3). Any other value inflates
	 * nothing, so no content view is set and the view fields stay null.
	 */
	public AppPromoDialog(Context context,AppImport appInfo,int type) {
		super(context);
		this.context = context;
		this.appInfo = appInfo;
		// 没标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 背景透明
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		//选择布局文件
		setupView(type);
		
	}
	
	/**
	 * Does nothing when appInfo is null. An installed package is launched directly; otherwise an
	 * AppItem is built from the url, package name and tips, with this app's own name string as
	 * display name, and handed to startDownload.
	 */
	private void openApp(){
		if(appInfo!=null){
			
			if(UpgradePrefs.isAppInstalled(context, appInfo.pgnm)){
				Intent intent = new Intent();
				intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.pgnm);
				// FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			}else{
				AppItem appItem = new AppItem();
				appItem.mLinkUrl = appInfo.url;
				appItem.mAppId = appInfo.pgnm;
				appItem.mAppName = context.getString(R.string.app_name);
				appItem.mAppDesc = appInfo.tips;
				startDownload(appItem);
			}
		}
	}
	
	/**
	 * Inflates the layout for type and finds the five views by id. Each text is overwritten only
	 * when appInfo has a non-blank value, so the layout's text remains as the fallback; for type 3
	 * the cancel label is never replaced.
	 */
	private void setupView(int type){
		View dlgView = null;
		if(type==1){
			dlgView = LayoutInflater.from(context).inflate(R.layout.conduct_dlg_layout1, null);
		}else if(type==2){
			dlgView = LayoutInflater.from(context).inflate(R.layout.conduct_dlg_layout2, null);
		}else if(type==3){
			dlgView = LayoutInflater.from(context).inflate(R.layout.conduct_dlg_layout3, null);
		}		
		if(dlgView!=null){
			//标题
			titleView = (TextView) dlgView.findViewById(R.id.title);
			//内容
			contentView = (TextView) dlgView.findViewById(R.id.content);
			//取消
			cancelView  = (TextView) dlgView.findViewById(R.id.dlg_cancel);
			//完成
			okView = (TextView) dlgView.findViewById(R.id.dlg_ok);
			//图片
			imageView = (ImageView) dlgView.findViewById(R.id.image);
			
			cancelView.setOnClickListener(this);
			okView.setOnClickListener(this);
			
			if(appInfo!=null&&TextUtil.isNotBlank(appInfo.cancelbtn)&&type!=3){
				cancelView.setText(appInfo.cancelbtn);
			}
			
			if(appInfo!=null&&TextUtil.isNotBlank(appInfo.okbtn)){
				okView.setText(appInfo.okbtn);
			}
			
			if(appInfo!=null&&TextUtil.isNotBlank(appInfo.title)){
				titleView.setText(appInfo.title);
			}
			
			if(appInfo!=null&&TextUtil.isNotBlank(appInfo.tips)){
				contentView.setText(appInfo.tips);
			}
			// Only a non-null image url starts loadPopupImage; a blank one still ends with the
			// placeholder there.
			if(appInfo!=null&&appInfo.popupsimg!=null){
				loadPopupImage(imageView,appInfo.popupsimg,type);
			}
						
			setContentView(dlgView);
		}
	}
	
	/**
	 * 加载弹出图片
	 */
	private void loadPopupImage(ImageView imageView, String uriStr,int type ) {
		// Registers this dialog with the shared cache; it stays registered until onStop.
		imageLoader = MyApplication.getInstance().getImageCache();
		imageLoader.registerOnImageLoadListener(this);
		// A load id left on the view by an earlier call is cancelled and removed from
		// pendingImages, so a late result for it cannot overwrite the new image.
		Integer cancel = (Integer) imageView.getTag(R.id.ic__load_id);
		if (cancel != null) {
			imageLoader.cancel(cancel);
			pendingImages.remove(cancel);
		}
		// FreeFlowHelper may rewrite the url's host. A blank result shows the placeholder for the
		// layout type and starts no load.
		String imageUrl =  FreeFlowHelper.replaceHost(context, uriStr);
		if(TextUtil.isBlank(imageUrl)) {
			if(1 == type){
				imageView.setBackgroundResource(R.drawable.left_right_topimg);
			}else if (2 == type) {
				imageView.setBackgroundResource(R.drawable.up_down_topimg);
			}else if (3 == type) {
				imageView.setBackgroundResource(R.drawable.full_screem_topimg);
			}
		} else {
			Uri uri = Uri.parse(imageUrl);
			// A fresh id tags this request; storing it and the uri on the view lets the next call
			// cancel it.
			int loadId = IdGenerator.getInstance().nextId();
			imageView.setTag(R.id.ic__load_id, loadId);
			imageView.setTag(R.id.ic__uri, uri);
			Drawable bitmap = null;
			// A non-null drawable, requested at 100 by 100, is used at once. Null, including after
			// an IOException, is treated as a load still in flight that will arrive through
			// onImageLoaded.
			try {
				//先去拿一个缩略图来
				bitmap = imageLoader.loadImage(loadId, uri, 100, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bitmap != null){
				imageView.setBackgroundDrawable(bitmap);
			} else {
				// Until the image arrives the placeholder for the layout type is shown and the
				// view is recorded under loadId. For a type outside 1 to 3 nothing is recorded, so
				// a later result is ignored.
				if(1 == type){
					imageView.setBackgroundResource(R.drawable.left_right_topimg);
					pendingImages.put(loadId, new WeakReference<ImageView>(imageView));
				}else if (2 == type) {
					imageView.setBackgroundResource(R.drawable.up_down_topimg);
					pendingImages.put(loadId, new WeakReference<ImageView>(imageView));
				}else if(3 == type){
					imageView.setBackgroundResource(R.drawable.full_screem_topimg);
					pendingImages.put(loadId, new WeakReference<ImageView>(imageView));
				}
					
			}
		}
	
	}
	
	/**
	 * Does nothing when StorageUtils reports no room; an invalid link shows a failure toast
	 * instead of queueing the download task.
	 */
	private void startDownload(AppItem appItem){
		if(StorageUtils.checkStorageSpace(context)){
			if(!UrlUtils.isValidUrl(appItem.mLinkUrl)){
				Toast.makeText(context, R.string.app_download_fail_tips, Toast.LENGTH_SHORT).show();
			}else{
				KuRingManagerService.addAppDownloadTask(context, appItem);
			}
		}
	}
	
	/**
	 * 设置统计页面
	 * @param pageName
	 */
	public void setPageName(String pageName){
		this.pageName = pageName;
	}
	
	/**
	 * Logs eventId with pageName in both page arguments; every other argument is null or zero.
	 */
	private void reportStat(String eventId){
		ActionLogger.getInstance().logEvent(this.pageName, null, this.pageName, null, null, null, eventId, 0, null);
	}

	@Override
	public void onClick(View v) {
		// Both branches dismiss first. OK then opens or downloads the app and logs event 438;
		// cancel only logs 439.
		if( v == okView){
			dismiss();
			openApp();
			reportStat("438");
		}else if(v == cancelView){
			dismiss();
			reportStat("439");
		}
		
	}

	/** Each popup is a new dialog: a closed one leaves the shared image cache. */
	@Override
	protected void onStop() {
		super.onStop();
		if (imageLoader != null) {
			imageLoader.unregisterOnImageLoadListener(this);
		}
	}

	/**
	 * Runs when the cache finishes a load. The entry is always removed once found, so each id is
	 * applied at most once, and a collected view is skipped.
	 */
	@Override
	public void onImageLoaded(int loadId, Uri uri, Drawable bitmap) {
		// Ids not found in the map are ignored.
		WeakReference<ImageView> imageViewW = pendingImages.get(loadId);
		if (imageViewW != null) {
			ImageView imageView = imageViewW.get();
			if (imageView == null) {
				pendingImages.remove(loadId);
				return;
			}
			imageView.setBackgroundDrawable(bitmap);
			pendingImages.remove(loadId);
		}
	}
	
}
