/*
 * Supplies cells for a list of reverb items, each an icon with a cover view shown on the item
 * whose id matches the selected one. Icons are loaded by URL through the shared ImageCache. Until
 * a load finishes, or when the URL is invalid or loading fails, a default drawable chosen from the
 * item's picname is shown. Pending loads are tracked by load id with weak references to their
 * ImageViews, and onImageLoaded applies a result only if the view still carries that Uri. The
 * constructor registers the adapter with the cache, and onDestroy unregisters it.
 */
package com.iflytek.ui.create.equalizer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.revbs.RevbItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.UrlUtils;
import com.iflytek.voicechange.VoiceResourceHelper;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class EqualizerAdapter extends BaseAdapter implements ImageCache.OnImageLoadListener{
	
	private List<RevbItem> mList;
	private Context mContext;
	private RevbItem mSelectedItem;
	
	private ImageCache mCache;
    private final SparseArray<WeakReference<ImageView>> mImageViewsToLoad =
            new SparseArray<WeakReference<ImageView>>();
    
    /**
     * Pixel sizes converted once from dp: 54 dp icons, 10 dp outer edge padding, 5 dp between
     * items and 8 dp at top and bottom.
     */
    private int mIconSize;
    private int mEdgePadding;
    private int mItemPadding;
    private int mVerticalPadding;
	
	public EqualizerAdapter(Context context, List<RevbItem> list, RevbItem selecteditem){
		mContext = context;
		mList = list;
		mSelectedItem = selecteditem;
		
		mCache = MyApplication.getInstance().getImageCache();
		mCache.registerOnImageLoadListener(this);
		
		mIconSize = DensityUtil.dipToPx(54, context);
		mEdgePadding = DensityUtil.dipToPx(10, context);
		mItemPadding = DensityUtil.dipToPx(5, context);
		mVerticalPadding = DensityUtil.dipToPx(8, context);
	}
	
	/**
	 * Binds the item's icon to imageView: it shows the cached drawable or a default at once, and
	 * the cache's result replaces the default later. A null item leaves the view unchanged.
	 */
	private void loadIcon(ImageView imageView, RevbItem item) {
		if (item != null) {
            String url = FreeFlowHelper.replaceHost(mContext, item.simg);
            if (UrlUtils.isValidUrl(url)) {
                //是url链接
                
                
                Integer preIcId  = (Integer)imageView.getTag(R.id.ic__load_id);
                // The view's previous load is cancelled and dropped from the pending map, so a
                // recycled view never receives the old item's icon.
                if (preIcId != null) {
                	mCache.cancel(preIcId);
                    mImageViewsToLoad.remove(preIcId);
                }
                
                
                
                Drawable drawable = null;
                Uri uri = Uri.parse(url);
                // A fresh id for each load; both the id and the Uri are tagged on the view for
                // later cancellation and for the callback check.
                int loadId = IdGenerator.getInstance().nextId();
                imageView.setTag(R.id.ic__load_id, loadId);
                imageView.setTag(R.id.ic__uri, uri);
                try {
                    drawable = mCache.loadImage(loadId, uri, mIconSize, mIconSize);
                } catch (IOException e) {
                	// After an IOException the drawable stays null, so the branch below shows the
                	// default again and still queues the view for a callback.
                	imageView.setImageDrawable(getDefaultIcon(item));
                    e.printStackTrace();
                }
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                	imageView.setImageDrawable(getDefaultIcon(item));
                    mImageViewsToLoad.put(loadId, new WeakReference< ImageView>(imageView));
                }
            } else {
            	imageView.setImageDrawable(getDefaultIcon(item));
            }
		}
	}

    /**
     * Uses the bundled drawable named by item.picname when the lookup returns a positive id,
     * otherwise the generic category icon; e.g. a lookup returning 0 falls back to
     * category_item_default_icon.
     */
    private Drawable getDefaultIcon(RevbItem item) {
        int icId = R.drawable.category_item_default_icon;
        Drawable defIcon = null;
        if (item == null) {
            defIcon = mContext.getResources().getDrawable(R.drawable.category_item_default_icon);
        } else {
            int tid = VoiceResourceHelper.getDrawableId(mContext, item.picname);
            icId = tid > 0 ? tid : R.drawable.category_item_default_icon;
            defIcon = mContext.getResources().getDrawable(icId);
        }
        return defIcon;
    }
	
	public void setSelectedItem(RevbItem item) {
		mSelectedItem = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the RevbItem.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		final EqualizerViewHolder holder;
		if (convertView == null) {
			holder = new EqualizerViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.equalizer_item_layout, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.eqimg);
			holder.coverView = convertView.findViewById(R.id.eqcover);
			
			convertView.setTag(holder);
		} else {
			holder = (EqualizerViewHolder) convertView.getTag();
		}
		
		// The first cell gets the wide edge padding on its left and the last cell on its right;
		// all others get the narrow item padding on both sides. With a single item, position 0
		// matches first, so only its left edge is widened.
		if (position == 0) {
			convertView.setPadding(mEdgePadding, mVerticalPadding, mItemPadding, mVerticalPadding);
		} else if (position == mList.size()-1) {
			convertView.setPadding(mItemPadding, mVerticalPadding, mEdgePadding,mVerticalPadding);
		} else {
			convertView.setPadding(mItemPadding, mVerticalPadding, mItemPadding, mVerticalPadding);
		}
		
		final RevbItem item = mList.get(position);
		if (item != null) {
			loadIcon(holder.imageView, item);
			
			// Selection is matched by id, not by reference; with no selection every cover is
			// hidden.
			if (mSelectedItem != null) {
				if (item.id == mSelectedItem.id) {
					holder.coverView.setVisibility(View.VISIBLE);
				} else {
					holder.coverView.setVisibility(View.GONE);
				}
			} else {
				holder.coverView.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Undoes the registration made in the constructor; call it when the adapter is no longer used.
	 */
	public void onDestroy() {
		mCache.unregisterOnImageLoadListener(this);
	}

	private class EqualizerViewHolder{
		public ImageView imageView;
		public View coverView;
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
        // The Uri check drops results for a view that has since been rebound to another item. The
        // entry is removed either way, so each id is handled once.
        if (loadedUri.equals(key.getTag(R.id.ic__uri))) {
            key.setImageDrawable(loadedDrawable);
        }
        mImageViewsToLoad.remove(loadId);			
	
	}
}
