/*
 * Binds user push messages to list rows. Each row shows the sender's avatar, the message text with
 * the sender's nickname as a clickable coloured span, the creation time, and a background tinted
 * by read state. Avatars come from the shared ImageCache: getView requests each image under a
 * fresh id, and misses are remembered in mImageViewsToLoad by that id so that onImageLoaded can
 * fill in the view later. The request id and uri are stored as tags on the ImageView, so a
 * recycled row cancels its earlier request and a late result is applied only if the view still
 * shows that uri. Taps on the avatar, the nickname and the text go to OnClickMessageListener with
 * the row position, and onDestroy must be called to unregister from the cache.
 */
package com.iflytek.ui.viewentity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryusermsg.QueryUserPushMsgResult.BaiduUserPushMessageWrapper;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.IdGenerator;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class UserMessageAdapter extends BaseAdapter implements ImageCache.OnImageLoadListener {

	/**
	 * Maps pending request ids to the row icons waiting for them. Weak references keep the map
	 * from holding detached views alive. An entry is removed when its load finishes, when it is
	 * cancelled, or when its view has been collected.
	 */
	private final SparseArray<WeakReference<ImageView>> mImageViewsToLoad = new SparseArray<WeakReference<ImageView>>();

	public interface OnClickMessageListener {
		void onClickNickName(int position);

		void onClickAuthor(int position);

		void onClickUserMessageItem(int position, BaiduUserPushMessageWrapper msg);

		void onClickNoticeBt();
	}

	private static final class ViewHolder {
		public ImageView mUserIconIV;
		public TextView mContentTV;
		public TextView mDateTimeTV;
	}

	private List<BaiduUserPushMessageWrapper> mMessageList;
	private OnClickMessageListener mListener;
	private LayoutInflater mInf;
	private Context mContext;
	private ImageCache mCache;
	private int mNotReadColor;
	private int mReadColor;

	/**
	 * Parses the read and unread background colours once, and registers as a load listener on the
	 * application-wide cache, which onDestroy undoes.
	 */
	public UserMessageAdapter(List<BaiduUserPushMessageWrapper> items, Context context, int currentPage,
			OnClickMessageListener listener) {
		mNotReadColor = Color.parseColor("#fff3e5");
		mReadColor = Color.parseColor("#ffffff");
		this.mMessageList = items;
		this.mContext = context;
		this.mInf = LayoutInflater.from(context);
		this.mListener = listener;
		mCache = MyApplication.getInstance().getImageCache();
		mCache.registerOnImageLoadListener(this);

	}

	/**
	 * Returns the plain description when there is no sender, the nickname is empty, or the
	 * nickname does not occur in the text. Otherwise it returns a SpannableString in which the
	 * first occurrence of the nickname carries both a click span and a colour span; for example,
	 * nickname "abc" in "abc liked it" gives index 0 and end 3. Returns null when the message
	 * itself is missing.
	 */
	private CharSequence formatContent(BaiduUserPushMessageWrapper item, final int position, View v) {
		CharSequence retStr = null;
		if (item.mMessage != null && item.mSendAuthor != null && item.mMessage.mDescription != null) {
			String nickname = item.mSendAuthor.mUserName;
			String content = item.mMessage.mDescription;
			retStr = content;
			// indexOf finds only the first occurrence, so a nickname that appears twice is
			// highlighted once.
			int index = TextUtil.isNotEmpty(nickname) ? content.indexOf(nickname) : -1;
			if (index >= 0) {
				SpannableString sspanstr = new SpannableString(retStr);
				ClickableSpan namespan = new ClickableSpan() {
					@Override
					public void onClick(View arg0) {
						// The span captures the position of the row being bound; spans are rebuilt
						// on every getView, so a recycled row never keeps an old position.
						if (mListener != null) {
							mListener.onClickNickName(position);
						}
					}
				};
				int end = index + nickname.length();
				sspanstr.setSpan(namespan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan spannedColor = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.msg_nickname));
				sspanstr.setSpan(spannedColor, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				retStr = sspanstr;
			}
		} else if (item.mMessage == null) {
			retStr = null;
		} else {
			retStr = item.mMessage.mDescription;
		}
		return retStr;
	}

	@Override
	protected void finalize() throws Throwable {
		// Also unregisters from the image cache when the adapter is finalized, in case onDestroy
		// was never called.
		onDestroy();
		super.finalize();
	}

	@Override
	public int getCount() {
		return mMessageList == null ? 0 : mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message; messages reach callers through the
		// click listener instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInf.inflate(R.layout.msg_item, parent, false);
			holder = new ViewHolder();
			holder.mUserIconIV = (ImageView) convertView.findViewById(R.id.author_icon);
			holder.mContentTV = (TextView) convertView.findViewById(R.id.content);
			holder.mDateTimeTV = (TextView) convertView.findViewById(R.id.date_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BaiduUserPushMessageWrapper item = mMessageList.get(position);
		// Before a new avatar is bound, any request still pending for this recycled ImageView
		// (found through its load-id tag) is cancelled and dropped from the map, so a late result
		// for an earlier row cannot land here.
		if (item.mSendAuthor != null && TextUtil.isNotEmpty(item.mSendAuthor.mUserPic)) {
			Integer lastid = (Integer) holder.mUserIconIV.getTag(R.id.ic__load_id);
			if (lastid != null) {
				mCache.cancel(lastid);
				mImageViewsToLoad.remove(lastid);
			}
			Uri uri = Uri.parse(FreeFlowHelper.replaceHost(mContext, item.mSendAuthor.mUserPic));
			// A new id for every bind ties the result to this request; the uri tag is what
			// onImageLoaded compares before it sets the drawable.
			int reqid = IdGenerator.getInstance().nextId();

			holder.mUserIconIV.setTag(R.id.ic__load_id, reqid);
			holder.mUserIconIV.setTag(R.id.ic__uri, uri);
			Drawable draw = null;
			try {
				// When loadImage returns a drawable (requested at 60 by 60), it is shown at once.
				// A null result leaves the placeholder in place and parks the view in
				// mImageViewsToLoad to wait for the callback. An IOException is logged and treated
				// as a miss.
				draw = mCache.loadImage(reqid, uri, 60, 60);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (draw != null) {
				holder.mUserIconIV.setImageDrawable(draw);
			} else {
				holder.mUserIconIV.setImageResource(R.drawable.auther_img);
				mImageViewsToLoad.put(reqid, new WeakReference<ImageView>(holder.mUserIconIV));
			}
		} else {
			// A row without an avatar cancels any pending request and clears the uri tag, so a
			// result that still arrives cannot match this view.
			Integer lastid = (Integer) holder.mUserIconIV.getTag(R.id.ic__load_id);
			if (lastid != null) {
				mCache.cancel(lastid);
				mImageViewsToLoad.remove(lastid);
			}
			holder.mUserIconIV.setTag(R.id.ic__uri, null);
			holder.mUserIconIV.setImageResource(R.drawable.auther_img);
		}
		// Click listeners are stored as view tags and re-pointed at the new position when a row is
		// reused, so no new listener is allocated on each bind.
		OnClickAuthorListener authorListener = (OnClickAuthorListener) holder.mUserIconIV
				.getTag(R.id.adapter_clike_listener_tag);
		if (authorListener == null) {
			authorListener = new OnClickAuthorListener(position, null);
			holder.mUserIconIV.setTag(R.id.adapter_clike_listener_tag, authorListener);
		} else {
			authorListener.setInfo(position, null);
		}
		holder.mUserIconIV.setOnClickListener(authorListener);

		// LinkMovementMethod lets the ClickableSpan on the nickname receive taps.
		holder.mContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		holder.mContentTV.setText(formatContent(item, position, holder.mContentTV));
		OnClickUserMessageItemListener msgListener = (OnClickUserMessageItemListener) (holder.mContentTV)
				.getTag(R.id.adapter_clike_listener_tag);
		if (msgListener == null) {
			msgListener = new OnClickUserMessageItemListener(position, item);
			holder.mContentTV.setTag(R.id.adapter_clike_listener_tag, msgListener);
		} else {
			msgListener.setInfo(position, item);
		}
		holder.mContentTV.setOnClickListener(msgListener);

		holder.mDateTimeTV.setText(item.mCreatedTime);

		// The background is set on both branches because a recycled row would otherwise keep the
		// previous row's colour.
		if (item.mIsRead) {
			convertView.setBackgroundColor(mReadColor);
		} else {
			convertView.setBackgroundColor(mNotReadColor);
		}

		return convertView;
	}

	public void onDestroy() {
		mCache.unregisterOnImageLoadListener(this);
	}

	@Override
	public void onImageLoaded(int id, Uri uri, Drawable drawable) {
		// A result whose id is not in the map is ignored; this covers ids already served,
		// cancelled, or never pending.
		final WeakReference<ImageView> idref = mImageViewsToLoad.get(id);
		if (idref != null) {
			ImageView iv = idref.get();
			if (iv == null) {
				mImageViewsToLoad.remove(id);
				return;
			}
			Object tag = iv.getTag(R.id.ic__uri);
			// The drawable is applied only if the view's uri tag still equals the loaded uri,
			// since the view may have been rebound to another message; the entry is removed either
			// way.
			if (uri.equals(tag)) {
				iv.setImageDrawable(drawable);
			}
			mImageViewsToLoad.remove(id);
		}
	}

	/**
	 * Stores the caller's list reference directly and redraws all rows.
	 */
	public void replaceInfo(List<BaiduUserPushMessageWrapper> items) {
		this.mMessageList = items;
		this.notifyDataSetChanged();
	}

	/**
	 * Base for click listeners that carry a position and a message, both reset through setInfo, so
	 * one listener per view serves whichever row the view is bound to.
	 */
	private abstract class BaseListener implements View.OnClickListener {
		protected int mPosition;
		protected BaiduUserPushMessageWrapper mMessage;

		public BaseListener(int position, BaiduUserPushMessageWrapper item) {
			setInfo(position, item);
		}

		public void setInfo(int position, BaiduUserPushMessageWrapper msg) {
			mPosition = position;
			mMessage = msg;
		}

	}

	private class OnClickAuthorListener extends BaseListener {
		public OnClickAuthorListener(int position, BaiduUserPushMessageWrapper item) {
			super(position, item);
		}

		@Override
		public void onClick(View view) {
			// The avatar listener is always built with a null message, so only the position is
			// reported.
			if (mListener != null) {
				mListener.onClickAuthor(mPosition);
			}
		}
	}

	private class OnClickUserMessageItemListener extends BaseListener {
		public OnClickUserMessageItemListener(int position, BaiduUserPushMessageWrapper item) {
			super(position, item);
		}

		@Override
		public void onClick(View view) {
			if (mListener != null) {
				mListener.onClickUserMessageItem(mPosition, mMessage);
			}
		}
	}
}
