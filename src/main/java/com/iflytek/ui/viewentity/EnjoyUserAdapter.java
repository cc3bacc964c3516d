/*
 * Binds a list of AccountInfo entries to rows that show a head picture, a nickname, a formatted
 * enjoy count and a like icon, loading head pictures through the application's shared ImageCache.
 * getView reuses rows through a ViewHolder and starts an image load keyed by a fresh id. When no
 * drawable comes back at once, it keeps the ImageView weakly under that id, and onImageLoaded
 * later sets the picture only if the view still carries the same URI. The constructor registers
 * the adapter with the cache, so onDestroy must be called to unregister it. Row clicks and
 * like-icon clicks are passed, with the row position, to two separate listener interfaces.
 */
package com.iflytek.ui.viewentity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.IdGenerator;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class EnjoyUserAdapter extends BaseAdapter implements
		ImageCache.OnImageLoadListener {

	/**
	 * Pending loads keyed by load id; the references are weak so a discarded row view can be
	 * collected while its load is still outstanding.
	 */
	private final SparseArray<WeakReference<ImageView>> mImageViewsToLoad = new SparseArray<WeakReference<ImageView>>();
	/**
	 * Optional and set after construction; like-icon clicks are ignored while it is null.
	 */
	private OnClickEnjoyListener mOnClickEnjoyListener;
	private ImageCache mCache;
	private Context mContext;
	private LayoutInflater mInflater;
	private ClickUserListener mListener;
	private List<AccountInfo> mUserList;
	/**
	 * Picks the like icon for every row (like_true when set, like_false otherwise), not per user.
	 */
	private boolean mIsMe = false;

	public EnjoyUserAdapter(Context context, List<AccountInfo> list,boolean isMe,ClickUserListener listener) {
		mContext = context;
		mUserList = list;
		mListener = listener;
		mInflater = LayoutInflater.from(mContext);
		mCache = MyApplication.getInstance().getImageCache();
		// From here the shared cache holds this adapter as a listener until onDestroy unregisters
		// it.
		mCache.registerOnImageLoadListener(this);
		mIsMe = isMe;
	}

	@Override
	protected void finalize() throws Throwable {
		onDestroy();
		super.finalize();
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the AccountInfo; callers that need the entry must index
		// the list.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored as the view's tag so recycled rows skip the findViewById lookups.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.user_list_like_me, null);
			holder = new ViewHolder();
			holder.mUserImage = (ImageView)convertView.findViewById(R.id.image_like_me);
			holder.mEnjoyCount = (TextView)convertView.findViewById(R.id.user_item_enjoy_count);
			holder.mUserName = (TextView)convertView.findViewById(R.id.name_like_me);
			holder.mEnjoyImage = (ImageView)convertView.findViewById(R.id.user_item_enjoy_image);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		AccountInfo ring = mUserList.get(pos);

		String headUrl = FreeFlowHelper.replaceHost(mContext,
				ring.mHeadPicUrl);
		// With no head URL, clearing the uri tag makes any late onImageLoaded for this view fail
		// its URI comparison, so the default picture stays.
		if (!TextUtil.isNotEmpty(headUrl)) {
			holder.mUserImage.setTag(R.id.ic__uri, null);
			holder.mUserImage.setImageResource(R.drawable.auther_img);
		} else {
			// A recycled row may still have a load in flight for its previous user; it is
			// cancelled and dropped from the pending map so it cannot overwrite this row.
			Integer id = (Integer) holder.mUserImage.getTag(R.id.ic__load_id);
			// 如果有未完成的下载任务，取消它。
			if (id != null) {
				mCache.cancel(id);
				mImageViewsToLoad.remove(id);
			}
			Uri uri = Uri.parse(headUrl);
			// Each bind gets a new id, so callbacks for earlier binds of the same view no longer
			// match a map entry.
			id = IdGenerator.getInstance().nextId();
			holder.mUserImage.setTag(R.id.ic__load_id, id);
			holder.mUserImage.setTag(R.id.ic__uri, uri);
			Drawable d = null;
			try {
				// Requests a 60 by 60 image; a non-null drawable is shown at once, otherwise the
				// placeholder is shown and the view waits in the map for onImageLoaded.
				d = mCache.loadImage(id, uri, 60, 60);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (d != null) {
				holder.mUserImage.setImageDrawable(d);
			} else {
				holder.mUserImage.setImageResource(R.drawable.auther_img);
				mImageViewsToLoad.put(id, new WeakReference<ImageView>(
						holder.mUserImage));
			}
		}

		holder.mEnjoyCount.setText(CountFormatter.formatCount(ring.mEnjoyCount));

		if(mIsMe){
			holder.mEnjoyImage.setImageResource(R.drawable.like_true);
		}else{
			holder.mEnjoyImage.setImageResource(R.drawable.like_false);
		}
		// A new listener is attached on every bind so the captured pos matches the row a recycled
		// view currently shows.
		holder.mEnjoyImage.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickEnjoyListener != null) {
					mOnClickEnjoyListener.onClickEnjoy(pos);
				}
			}
		});
		holder.mUserName.setText(ring.formatNickName());
		convertView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mUserList != null)
					mListener.onClickUser(pos);
			}
		});

		return convertView;
	}

	private static final class ViewHolder {
		ImageView mUserImage;
		TextView mUserName;
		TextView mEnjoyCount;
		ImageView mEnjoyImage;
	}

	public void onDestroy() {
		mCache.unregisterOnImageLoadListener(this);
	}

	@Override
	public void onImageLoaded(int id, Uri loadedUri, Drawable result) {
		// Ids with no map entry, such as cancelled or replaced binds, are ignored.
		WeakReference<ImageView> ref = mImageViewsToLoad.get(id);
		if (ref != null) {
			ImageView iv = ref.get();
			if (iv == null) {
				mImageViewsToLoad.remove(id);
				return;
			}
			// The drawable is applied only if the view still shows the URI this load was started
			// for; the entry is removed either way.
			if (loadedUri.equals(iv.getTag(R.id.ic__uri))) {
				iv.setImageDrawable(result);
			}
			mImageViewsToLoad.remove(id);
		}
	}
	
	
	public interface ClickUserListener{
		public void onClickUser(int pos);
	}

	public interface OnClickEnjoyListener {
		public void onClickEnjoy(int pos);
	}

	public void setOnClickEnjoyListener(OnClickEnjoyListener listener) {
		mOnClickEnjoyListener = listener;
	}
}
