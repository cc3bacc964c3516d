/*
 * Shows one full-screen image that leads to an app promotion; tapping it opens an AppPromoDialog
 * and logs an event. Each onResume reads the current AppImport of the find type and loads its
 * entrance image through the shared ImageCache. When no image is available the built-in
 * coming_phone_mv picture is shown. The dialog is built from the same AppImport, and pop-window
 * style 3 uses a full-screen theme.
 */
package com.iflytek.ui.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.TextUtil;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;

public class ConductivityFragment extends BaseFragment implements View.OnClickListener {
	private ImageView mImageVIew;
	private AppPromoDialog mConductDlg;
	private ImageCache mImageCache;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageVIew = new ImageView(mActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mImageVIew.setLayoutParams(params);
		mImageVIew.setBackgroundResource(R.drawable.coming_phone_mv);
		mImageVIew.setOnClickListener(this);
		
		return mImageVIew;
	}
	
	@Override
	public void onClick(View v) {
		if (mImageVIew == v) {
			showDialog();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AppImport mAppImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_FIND);
		// Reloaded on every resume, so a changed entrance image for the find type is picked up.
		loadImage(mImageVIew, mAppImport.entranceimg);
	}

	private void loadImage(ImageView image, String url) {
		if (url == null || image == null) {
			return;
		}
		
		mImageCache = MyApplication.getInstance().getImageCache();
		// The host is rewritten before the blank check, so a URL that becomes blank falls back to
		// the built-in image.
		url = FreeFlowHelper.replaceHost(mActivity, url);
		if (TextUtil.isBlank(url)) {
			image.setImageResource(R.drawable.coming_phone_mv);
		} else {
			Uri uri = Uri.parse(url);
			int loadingId = IdGenerator.getInstance().nextId();
			// The load id and the URI are stored as tags on the view under the cache's tag ids
			// before the image is requested.
			image.setTag(R.id.ic__load_id, loadingId);
			image.setTag(R.id.ic__uri, uri);

			Drawable drawable = null;
			try {
				// Requested at 100 by 100. An IOException is printed and treated as no drawable,
				// which leaves the default background in place.
				drawable = mImageCache.loadImage(loadingId, uri, 100, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (drawable != null) {
				image.setBackgroundDrawable(drawable);
			} else {
				image.setBackgroundResource(R.drawable.coming_phone_mv);
			}
		}
	}
	
	private void showDialog() {
		AppImport mAppImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_FIND);
		// Any earlier dialog reference is dropped, and each tap builds a new dialog from the
		// current AppImport.
		if (mConductDlg != null) {
			mConductDlg = null;
		}
		
		int mPopStyle = mAppImport.getPopWindowStyle();
		if (mPopStyle != 3){
			mConductDlg = new AppPromoDialog(mActivity, mAppImport, mPopStyle);
		}else{
			// 样式3使用全屏对话框
			mConductDlg = new AppPromoDialog(mActivity, R.style.Dialog_Fullscreen, mAppImport);
		}
		
		// Not cancelable, so the back key does not dismiss it.
		mConductDlg.setCancelable(false);
		mConductDlg.setPageName("来电MV");
		mConductDlg.show();
		
		// Logs event position "435" under the page name 来电MV.
		analyseEvt("435");
	}
	
	private void analyseEvt(String position){
	    ActionLogger mLogger = ActionLogger.getInstance();
		mLogger.logEvent("来电MV", null, "来电MV", null, null, null, position, 0, null);		
	}
}
