/*
 * Shows a borderless, cancelable dialog with a single rounded-corner picture that closes when
 * tapped, first notifying an optional click callback. loadImage asks the application-wide
 * ImageCache for the picture; if the cache cannot return it at once, a default image is shown and
 * the view is remembered by load id so imageLoadListener can swap in the real bitmap later. The
 * listener is attached to the shared cache in the constructor and onStart and detached in onStop
 * and on cancel.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.BitmapUtils;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.UrlUtils;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * @Description: 图片对话框
 */
public class PicDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	private String imageUrl;
	private OnPicClickListener picClickListener;
	private int imageWidth;
	private int imageHeight;
	private ImageCache imageCache;

	/**
	 * Maps a pending load id to its ImageView; weak references let the view be collected while a
	 * load is outstanding, and entries are removed once delivered or found cleared.
	 */
	private final SparseArray<WeakReference<ImageView>> imageViews = new SparseArray<WeakReference<ImageView>>();

	private void loadImage(ImageView view, final String url) {
		// Decoded up front because both the invalid-URL branch and the not-yet-cached branch fall
		// back to it.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dlg_default_img);
		if(UrlUtils.isValidUrl(url)) {
			// A previous load started on this view is cancelled and forgotten, so its late result
			// cannot overwrite the new one.
			Integer i = (Integer) view.getTag(R.id.ic__load_id);
			if(i != null){
				imageCache.cancel(i);
				imageViews.remove(i);
			}

			Uri uri = Uri.parse(FreeFlowHelper.replaceHost(context, url));
			// The fresh id is stored on the view; onImageLoaded compares it with the finished
			// request's id to reject stale results.
			int loadId = IdGenerator.getInstance().nextId();
			view.setTag(R.id.ic__load_id, loadId);
			view.setTag(R.id.ic__uri, uri);

			Drawable d = null;
			try {
				d = imageCache.loadImage(loadId, uri, imageWidth, imageHeight);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A non-null drawable means the cache had the image ready; null means it will arrive
			// through imageLoadListener, so the view is recorded under loadId.
			if(d != null) {
				// Corners are rounded with a 4dp radius, converted to pixels for the current
				// screen density.
				view.setImageBitmap(BitmapUtils.toRoundCorner(((BitmapDrawable) d).getBitmap(), DensityUtil.dipToPx(4f, context)));
			} else {
				//这里可以设置默认图片
				view.setImageBitmap(BitmapUtils.toRoundCorner(defaultBitmap, DensityUtil.dipToPx(4f, context)));
				imageViews.put(loadId, new WeakReference<ImageView>(view));
			}
		} else {
			view.setImageBitmap(BitmapUtils.toRoundCorner(defaultBitmap, DensityUtil.dipToPx(4f, context)));
		}
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.pic_dlg, null);

		ImageView picIv = (ImageView) view.findViewById(R.id.pic_iv);
		picIv.setOnClickListener(this);
		loadImage(picIv, imageUrl);

		setContentView(view);
	}
	
	/**
	 * 创建图片对话框
	 * @param context
	 * @param imageUrl
	 */
	public PicDialog(Context context, String imageUrl) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉DIALOG的背景色
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The cache is shared across the app, so this listener also hears loads started elsewhere;
		// those ids are absent from imageViews and are ignored.
		imageCache = MyApplication.getInstance().getImageCache();
		// The listener is registered on the shared application cache and stays registered until
		// cancelImageLoad runs, which here happens on cancel and whenever the dialog stops.
		imageCache.registerOnImageLoadListener(imageLoadListener);
		this.context = context;
		this.imageUrl = imageUrl;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 清除掉当前的
				cancelImageLoad();
			}
		});
		
		// The 280x380dp target is converted to pixels before initView, which passes it to the
		// cache as the requested size.
		imageWidth = DensityUtil.dipToPx(280f, context);
		imageHeight = DensityUtil.dipToPx(380f, context);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is removed before being added again, re-attaching it after onStop detached
		// it.
		cancelImageLoad();
		imageCache.registerOnImageLoadListener(imageLoadListener);
	}

	@Override
	protected void onStop() {
		cancelImageLoad();
		super.onStop();
	}

	public void cancelImageLoad() {
		if(imageCache != null && imageLoadListener != null) {
			imageCache.unregisterOnImageLoadListener(imageLoadListener);
		}
	}
	
	public void setOnPicClickListener(OnPicClickListener l) {
		this.picClickListener = l;
	}
	
	public interface OnPicClickListener {
		public void onClickPic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_iv:
			// The callback runs before the dialog closes.
			if(picClickListener != null) {
				picClickListener.onClickPic();
			}
			
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
     * 图片加载监听
     */
    private ImageCache.OnImageLoadListener imageLoadListener = new ImageCache.OnImageLoadListener() {
        @Override
        public void onImageLoaded(int requestId, Uri uri, Drawable d) {
            // Ids not started by this dialog return null and are skipped.
            WeakReference<ImageView> wf = imageViews.get(requestId);
            if(wf != null) {
                ImageView imageView = wf.get();
                if(imageView == null) {
                    imageViews.remove(requestId);
                    return;
                }

                // 判断ImageView控件是否已被重新加载，如果已不同则不进行bitmap设置，避免错乱
                Integer imageLoadId = (Integer)imageView.getTag(R.id.ic__load_id);                
                // If the view has since started another load, its tag holds a newer id and this
                // result is discarded, though the entry is still removed.
                if(requestId == imageLoadId.intValue())
                    {
                	imageView.setImageBitmap(BitmapUtils.toRoundCorner(((BitmapDrawable) d).getBitmap(),
                        	DensityUtil.dipToPx(4f, context)));
                    }

                imageViews.remove(requestId);
            }
        }
    };
}
