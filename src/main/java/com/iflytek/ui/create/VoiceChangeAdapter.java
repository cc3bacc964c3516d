/*
 * Builds square gallery cells for a list of voice-change items, each showing an icon, a title and
 * an underline that marks the selected position. An icon comes either from a bundled drawable
 * looked up by name or from a URL loaded through the application's shared ImageCache. A load that
 * is not ready at once is remembered by its load id, with a weak reference to its ImageView, and
 * onImageLoaded fills it in later. setSelectItem stores the chosen position and forces the visible
 * cells to be rebuilt with the selected or normal style.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.UrlUtils;
import com.iflytek.utility.ScreenUtil;
import com.iflytek.voicechange.VoiceResourceHelper;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class VoiceChangeAdapter extends BaseAdapter implements ImageCache.OnImageLoadListener {
	/** 边长 */
	private int mLength;
	private int mNameTextSize;
	private Context mContext;
	private List<? extends VoiceChangeDataInterface> mList;
	
	private ImageCache mCache;
    /**
     * Pending loads, keyed by the id handed to the cache; weak references let a discarded cell be
     * collected while its load is still running.
     */
    private final SparseArray<WeakReference<ImageView>> mImageViewsToLoad =
            new SparseArray<WeakReference<ImageView>>();
    
	/**
	 * Position of the highlighted cell; -1 means none is highlighted until setSelectItem is
	 * called.
	 */
	private int mSelected = -1;
	
	
	
	public VoiceChangeAdapter(Context context, List<? extends VoiceChangeDataInterface> list) {
		mContext = context;
		mList = list;
		
		// The context must be an Activity or this cast throws; a screen 720 px wide gives cells
		// 144 px on a side.
		int width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		LogUtil.log("ring_dev", "屏幕宽度" + width);
		mLength = width/5;
		
		mNameTextSize = DensityUtil.dipToPx(12, ScreenUtil.getScreenDensity(mContext));
		mCache = MyApplication.getInstance().getImageCache();
		// Registering here lets the cache report finished loads to onImageLoaded.
		mCache.registerOnImageLoadListener(this);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the list element.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parentView) {
		final VoiceViewHolder holder;
		if (convertView == null) {
			holder = new VoiceViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.voice_change_item, null);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.voice_item);
			
			holder.logoView = (ImageView) convertView.findViewById(R.id.voice_logo);
			holder.logoCoverView = (ImageView) convertView.findViewById(R.id.voice_logo_cover);
			holder.titleView = (TextView) convertView.findViewById(R.id.voice_text);
			holder.selectLineView = (ImageView) convertView.findViewById(R.id.voice_select_line);
			
			convertView.setTag(holder);
		} else {
			holder = (VoiceViewHolder) convertView.getTag();
		}
		
		final VoiceChangeDataInterface item = mList.get(i);
		int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.voicecahnger_padding);
		
		// The square cell size is applied on every bind, to new and recycled views alike.
		holder.itemLayout.setLayoutParams(new Gallery.LayoutParams(mLength, mLength));
		
		// 显示icon图片
		if (item.getPicType() == VoiceChangeDataInterface.PIC_TYPE_RESOURCE) {
			holder.logoView.setImageResource(VoiceResourceHelper.getDrawableId(mContext, item.getPicName()));
		} else if (item.getPicType() == VoiceChangeDataInterface.PIC_TYPE_HTTP) {
			String picUrl = item.getPicName();
			
			if (UrlUtils.isValidUrl(picUrl)) {
				// 是url链接
				Uri uri = Uri.parse(FreeFlowHelper.replaceHost(mContext, picUrl));
                // The load id and Uri are tagged on the view so that onImageLoaded can tell
                // whether the view still shows this item.
                int loadId = mCache.getNewID();
                holder.logoView.setTag(R.id.ic__load_id, loadId);
                holder.logoView.setTag(R.id.ic__uri, uri);
                Drawable drawable = null;
                try {
                    // A non-null result is shown now; on null the view is queued for
                    // onImageLoaded.
                    drawable = mCache.loadImage(loadId, uri, mLength, mLength);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (drawable != null) {
                	holder.logoView.setImageDrawable(drawable);
                } else {
                    mImageViewsToLoad.put(loadId, new WeakReference<ImageView>(holder.logoView));                
                }
				
			}
		}
		
		
		Paint paint = new Paint();
		paint.setTextSize(mNameTextSize);
		Rect re = new Rect();
		// The title's pixel width at the name text size sets the underline width, so the line
		// spans exactly the text.
		paint.getTextBounds(item.getTitle(), 0, item.getTitle().length(), re);
		int titleWidth = re.width();
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.selectLineView.getLayoutParams();
		params.width = titleWidth;
		
		// The selected cell drops the logo padding, so its icon fills more of the cell, and shows
		// the underline. Other cells pad the logo and use INVISIBLE so the underline still keeps
		// its space.
		if (mSelected == i) {
			holder.logoView.setPadding(0, 0, 0, 0);
			holder.logoCoverView.setImageResource(R.drawable.transparent_background);
			holder.titleView.setTextAppearance(mContext, R.style.voice_select_ts);
			holder.selectLineView.setVisibility(View.VISIBLE);
		} else {
			holder.logoView.setPadding(padding, padding, padding, padding);
			holder.logoCoverView.setImageResource(R.drawable.transparent_background);
			holder.titleView.setTextAppearance(mContext, R.style.voice_normal_ts);
			holder.selectLineView.setVisibility(View.INVISIBLE);
		}
		holder.logoView.setBackgroundResource(R.drawable.transparent_background);
		holder.titleView.setText(item.getTitle());
		return convertView;
	}
	
	private static final class VoiceViewHolder {
		public RelativeLayout itemLayout;
		public ImageView logoView;
		public ImageView logoCoverView;
		public TextView titleView;
		public ImageView selectLineView;
	}
	
	/**
	 * Contract for each list item: getTitle drives the text and the underline width, and
	 * getPicType decides whether getPicName is read as a drawable name or as a URL.
	 */
	public static interface VoiceChangeDataInterface {
		public static final int PIC_TYPE_RESOURCE=0;
		public static final int PIC_TYPE_HTTP=1;
		public String getTitle();
		public int getId();
		public Bitmap getBitmap();
		public int getPicType();
		public String getPicName();
		public void setBitmap(Bitmap bitmap);
	}
	
	/**
	 * Serializable pair of an id and an index, both fixed at construction.
	 */
	public static class VoicerNameIndex implements Serializable{
		private static final long serialVersionUID = 1;
		
		public int id;//Voicer主键id
		public int index;//默认tts播报的索引值
		public VoicerNameIndex(int id, int index){
			this.id = id;
			this.index = index;
		}
	}

	@Override
	public void onImageLoaded(int loadId, Uri loadedUri, Drawable loadedDrawable) {
		final WeakReference<ImageView> result = mImageViewsToLoad.get(loadId);
        if (result == null) {
            // the view was recycled
            return;
        }

        final ImageView key = result.get();
        if (key == null) {
            // the imageView was GCd
            mImageViewsToLoad.remove(loadId);
            return;
        }
        // The Uri is compared because a recycled view may since have been bound to another item. A
        // stale result is dropped, but its entry is still removed.
        if (loadedUri.equals(key.getTag(R.id.ic__uri))) {
            key.setImageDrawable(loadedDrawable);
        }
        mImageViewsToLoad.remove(loadId);			
	}


	public void setSelectItem(int position, Gallery gallery) {
		// Only a real change calls notifyDataSetChanged, so passing the current position again
		// causes no rebind.
		if (mSelected != position) {
			mSelected = position;
			notifyDataSetChanged();
			 
		}
	
	
	}

}
