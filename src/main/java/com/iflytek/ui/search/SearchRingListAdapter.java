/*
 * Binds a list of RingResItem search results to ranked rows, each with a title, a singer line, a
 * like count, a play button and a collapsible action panel that only the single "open" row
 * expands. Shared adapter state drives getView: mOpeningItem, mPlayingIndex, mDownloadState and
 * the download counts decide what every row shows. The open row draws its panel in select,
 * downloading or paused form, while other rows collapse it and drop its action listeners. Clicks
 * go to an OnSearchRingClickListener through listener objects kept in view tags and retargeted
 * with setInfo on each bind. Play and buffering icons come from asking the app's PlayerService and
 * comparing its current item by reference with mPlayItem.
 */
package com.iflytek.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.adapter.BaseListAdapter;
import com.iflytek.config.AppConfig;
import com.iflytek.control.CollapseAnimation;
import com.iflytek.control.ExpandAnimation;
import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.helper.TipPopupHelper;
import com.iflytek.ui.viewentity.adapter.AdapterStrategy;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.TextUtil;

import java.util.List;

public class SearchRingListAdapter extends BaseListAdapter {
	
	/**
	 * Callbacks for each user action on a row; every call carries the row position and its item.
	 */
	public interface OnSearchRingClickListener {
		public void onClickLike(int position, RingResItem item);

		public void onClickPlay(int position, RingResItem item);

		/**
		 * type is the code a panel button passes: 0 from the download button, 1 to 5 from the
		 * other buttons depending on the panel mode.
		 */
		public void onClickDownload(int position, RingResItem item, int type);

		public void onClickDownloadCtrl(int position, RingResItem item);

		public void onClickDetail(int position, RingResItem item);
		
		public void onClickRingItem(int position, RingResItem item);
		
		public void onClickShare(int position, RingResItem item);
		
		public void onClickOpen(int position, RingResItem item);
		
		public void onClickSetColorRing(int position, RingResItem item);
		
	}

	
	/**
	 * -1 means no row; getView compares it with each position, so at most one row shows play
	 * state.
	 */
	private int mPlayingIndex = -1;
	/**
	 * Row whose action panel is expanded, -1 for none; only this row gets panel listeners and the
	 * panel views.
	 */
	private int mOpeningItem = -1;

	/**
	 * Download progress of the open row; one pair serves the whole adapter because only the open
	 * row displays it.
	 */
	private int mCurSize = 0;
	private int mTotalSize = 0;
	private int mDownloadState;
	/**
	 * Previously open row, kept so hideBILLayout can animate its collapse once before it is reset
	 * to -1.
	 */
	private int mHasOpenIndex = -1;//打开后查看过的
	
	/**
	 * Saves the old open row before switching so the next bind animates its collapse; unlike
	 * setPlayingIndex it leaves mDownloadState unchanged.
	 */
	public void setOpenIndex(int pos) {
		mHasOpenIndex = mOpeningItem;
		mOpeningItem = pos;
		notifyDataSetChanged();
	}
	
	/**
	 * Values of mDownloadState; showBLILayout picks the panel form from them.
	 */
	public static final int DOWNLOAD_MODE_SELECT = 0;
	public static final int DOWNLOAD_MODE_DOWNLOADING = 1;
	public static final int DOWNLOAD_MODE_PAUSE = 2;

	/**
	 * Item last handed to the player; isPlaying and isBuffering require the service's current item
	 * to be this same reference.
	 */
	private PlayableItem mPlayItem;

	private LayoutInflater mLayoutInflater;

	private Context mContext;

	private List<RingResItem> mItems;

	/**
	 * Read once from AppConfig; true gives the like, favorite, set-ringtone and color-ring panel,
	 * false the alarm, SMS and call panel with the contact button.
	 */
	private boolean mHasColRing;
	
	private OnSearchRingClickListener mListener;

	private ListView mListView;
	
	/**
	 * A format string with one placeholder for the formatted DIY count, and the plain label used
	 * when that count is blank or "0".
	 */
	private String mSetColorRingCountString;
	private String mSetColorRingTip;
	
	/**
	 * Rank colors: the red resource for the first three rows, gray for the rest.
	 */
	private int INDEX_COLOR1;
	private int INDEX_COLOR2;
	public SearchRingListAdapter(Context context, List<RingResItem> items,
			ListView listView, String contactName, int ablumRingCount,
			int hasCailing, OnSearchRingClickListener listener) {
		mLayoutInflater = LayoutInflater.from(context);
		mItems = items;
		mListView = listView;
		mContext = context;
		mListener = listener;
		mDownloadState = DOWNLOAD_MODE_SELECT;
		// Strings and colors are resolved once here rather than on every getView call.
		mSetColorRingCountString = mContext.getResources().getString(R.string.work_menu_colorring_with_nub);
		mSetColorRingTip = mContext.getResources().getString(R.string.work_menu_colorring);
		INDEX_COLOR1 = mContext.getResources().getColor(R.color.client_normal_red);
		INDEX_COLOR2 = Color.parseColor("#808080");
		mHasColRing = AppConfig.getInstance(mContext).isDownloadEnabled(); 
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getView indexes mItems directly, so the list must hold at
		// least getCount entries.
		return mItems == null ? 0 : mItems.size();
	}

	public int getDownloadState() {
		return mDownloadState;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the RingResItem, so callers must look the item up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getOpenIndex() {
		return this.mOpeningItem;
	}

	public int getPlayingIndex() {
		return mPlayingIndex;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;

		// A recycled view without a holder tag is treated as foreign and inflated afresh.
		// Otherwise the holder is reused, so every view below must be reset because it may still
		// show another row.
		if (contentView == null || contentView.getTag() == null) {
			contentView = mLayoutInflater.inflate(
					R.layout.search_ring_list_item, null);

			holder = initViewHolder(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		// Current padding is captured so the setPadding call below keeps right and top and zeroes
		// left and bottom.
		final int titleRight = holder.mTitle.getPaddingRight();
		final int titleTop = holder.mTitle.getPaddingTop();
		
		final RingResItem curItem = mItems.get(position);
		
		holder.mIndexView.setText(String.valueOf(position + 1));
		
		// Positions 0 to 2 (ranks 1 to 3) get INDEX_COLOR1; position 3 onward gets gray.
		switch(position) {
		case 0:
		case 1:
		case 2:
			holder.mIndexView.setTextColor(INDEX_COLOR1);
			break;
		default:
			holder.mIndexView.setTextColor(INDEX_COLOR2);
			break;
		}
		
		// When adapterADSize is positive, the shown number is
		// getStrategyIncreasePosition(position) + 1 instead of position + 1.
		if (adapterADSize > 0) {
			holder.mIndexView.setText(String.valueOf(getStrategyIncreasePosition(position)+1));
		} else {
			holder.mIndexView.setText(String.valueOf(position+1));			
		}
		
		// Position 999 is labelled "1000" without ads, four digits, so it gets 12sp; the test uses
		// the raw position even when the label comes from the strategy.
		if (position >= 999) {
			holder.mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			holder.mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		
		// For a null entry only the rank label is updated; the other views keep what they last
		// showed.
		if (curItem != null) {
			// Listeners are bound first; setOnClickListeners itself clears the panel listeners
			// when this row is not the open one.
			setOnClickListeners(holder, contentView, position, curItem);
			
			holder.mTitle.setVisibility(View.VISIBLE);
			
			holder.mTitle.setPadding(0, titleTop, titleRight, 0);
			holder.mPlayCtrl.setVisibility(View.VISIBLE);
			setToSearchTitleMode(holder, false);
			
			if (mHasColRing) {
				// In color-ring mode the title flag comes from AdapterStrategy; otherwise flag 0
				// is used.
				holder.mTitle.setTextWithFlag(curItem.getTitle(), initRingIconType(curItem));
			} else {
				holder.mTitle.setTextWithFlag(curItem.getTitle(), 0);
				
			}

			// The stop icon and progress need both this row as the playing index and the service
			// in PLAYING on mPlayItem. A stale mPlayingIndex while the service is stopped
			// therefore shows the start icon.
			if (position == mPlayingIndex && isPlaying(position)) {
				int style = R.drawable.btn_play_stop;
				holder.mPlayCtrl.setPlayStatusIcon(style);

				// Progress is read from the PlayerHelper singleton, not from the row item.
				int mode = PlayerHelper.getInstance(null).getPlayProgress();
				holder.mPlayCtrl.showProgress(mode);

			} else if ((position == mPlayingIndex && isBuffering(position))) {
				holder.mPlayCtrl.showLoading();
			} else {
				holder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_start);
			}
			
			holder.mPlayCtrl.setPauseBgImg(R.drawable.btn_play_stop);
			
			// The open row draws its panel according to mDownloadState; every other row collapses
			// it and loses the panel listeners.
			if (position == mOpeningItem) {
				showBLILayout(holder, curItem, position);
			} else {
				hideBILLayout(holder, position);
				clearDownloadListener(holder);
			}
			
			if (TextUtil.isBlank(curItem.mDiyRingCount) || "0".equals(curItem.mDiyRingCount)) {
				holder.mSetColorRingLayout.setText(mSetColorRingTip);
			} else {
				holder.mSetColorRingLayout.setText(String.format(mSetColorRingCountString, CountFormatter.formatCount(curItem.mDiyRingCount)));
			}
			// Joins singer and description with formatSinger.
			holder.mSingerTV.setText(formatSinger(curItem.mSinger, curItem.mRingResDesc));
			
			String enjoyCount = CountFormatter.formatCount(curItem.getLikeCount());
			holder.mEnjoyCount.setText(enjoyCount);
			
			Drawable storeIcon ;
			Drawable localRingIcon ;
			Drawable colorRingIcon;
			String storeText;
			String localRingText ;
			String colorRingText ;
			
			// Like state picks both the heart image and the favorite-button icon, so the two stay
			// in step.
			if (mHasColRing) {
                holder.mSetContactLayout.setVisibility(View.GONE);
                holder.mEnjoyContainer.setVisibility(View.VISIBLE);
                
                if (TextUtil.isBlank(curItem.mDiyRingCount) || "0".equals(curItem.mDiyRingCount)) {
                    colorRingText = mContext.getResources().getString(R.string.work_menu_colorring);
                } else {
                    colorRingText = String.format(mSetColorRingCountString, CountFormatter.formatCount(curItem.mDiyRingCount));
                }
                if(curItem.isLike()){
                    holder.mEnjoyImage.setImageResource(R.drawable.like_true);
                    storeIcon = mContext.getResources().getDrawable(R.drawable.btn_setwork_store_true);
                }else{
                    holder.mEnjoyImage.setImageResource(R.drawable.like_false);
                    storeIcon = mContext.getResources().getDrawable(R.drawable.btn_setwork_store_false);
                    
                }

                localRingIcon = mContext.getResources().getDrawable(R.drawable.btn_setwork_localring);
                colorRingIcon = mContext.getResources().getDrawable(R.drawable.btn_setwork_colorring);
                storeText = "收藏";
                localRingText = "设铃声";
            } else {
                holder.mSetContactLayout.setVisibility(View.VISIBLE);
                holder.mEnjoyContainer.setVisibility(View.GONE);
                
                storeIcon = mContext.getResources().getDrawable(R.drawable.set_localring_dialog_alarm_48);
                localRingIcon = mContext.getResources().getDrawable(R.drawable.set_localring_dialog_sms_48);
                colorRingIcon = mContext.getResources().getDrawable(R.drawable.set_localring_dialog_ring_48);
                storeText = "闹铃";
                localRingText = "短信";
                colorRingText = "来电";
            }
			
			// Icons go above the text as top compound drawables at their intrinsic size.
			holder.mStoreLayout.setCompoundDrawablesWithIntrinsicBounds(null, storeIcon, null, null);
			holder.mSetLocalRingLayout.setCompoundDrawablesWithIntrinsicBounds(null, localRingIcon, null, null);
			holder.mSetColorRingLayout.setCompoundDrawablesWithIntrinsicBounds(null, colorRingIcon, null, null);
			holder.mStoreLayout.setText(storeText);
			holder.mSetLocalRingLayout.setText(localRingText);
			holder.mSetColorRingLayout.setText(colorRingText);
			
		}

		return contentView;
	}

	/**
	 * Zeroes the counts so the next updateDownloadProgress accepts any value, including 0; it does
	 * not redraw.
	 */
	public void resetProgress() {
		mCurSize = 0;
		mTotalSize = 0;
	}

	/**
	 * Redraws only when the mode actually changes.
	 */
	public void setDownloadState(int mode) {
		if (mDownloadState != mode) {
			mDownloadState = mode;
			notifyDataSetChanged();
		}
	}

	public void setPlayItem(PlayableItem item) {
		mPlayItem = item;
	}

	/**
	 * Choosing another row also opens it, remembers the old open row for its collapse animation,
	 * and resets the panel to select mode. The same index only triggers a redraw.
	 */
	public void setPlayingIndex(int index) {
		mPlayingIndex = index;

		if (mOpeningItem != index) {
			mHasOpenIndex = mOpeningItem;
			mOpeningItem = index;
			
			mDownloadState = SearchRingListAdapter.DOWNLOAD_MODE_SELECT;
		}

		notifyDataSetChanged();
	}

	/**
	 * Changes only the playing index; the open row and panel are left as they are.
	 */
	public void setStopPlayIndex(int pos) {
		mPlayingIndex = pos;
		notifyDataSetChanged();
	}
	
	/**
	 * Once a positive size is stored, non-positive updates are ignored so the bar never drops back
	 * to 0. Example: stored 300, update(0, 1000) is skipped; after resetProgress, update(0, 1000)
	 * is accepted.
	 */
	public void updateDownloadProgress(int curSize, int totalSize) {
		if (curSize > 0 || mCurSize <= 0) {
			mCurSize = curSize;
			mTotalSize = totalSize;
	
			// Without a ListView every row is rebound; with one, only the open row's progress
			// views are written in place.
			if (mListView == null) {
				notifyDataSetChanged();
			} else if (mOpeningItem >= 0){
				// If the open row is scrolled off screen no view is found; the stored counts
				// appear on its next bind through showDownloadingLayout.
				View curView = RingItemAdapter.getChildViewAtPosition(mOpeningItem, mListView);
				if (curView != null) {
					ViewHolder  holder = (ViewHolder) curView.getTag();
					if (holder != null) {
						holder.mDownloadProgressTV.setText(ProgressFormatter.formatProgress(mCurSize, mTotalSize));
						holder.mDownloadProgressBar.setMax(totalSize);
						holder.mDownloadProgressBar.setProgress(curSize);
					}
				}
			}
		}
	}
	
	
	/**
	 * Removes listeners from every panel button and the download controls, so a collapsed or
	 * recycled row cannot fire actions for an item it no longer shows; the title and play
	 * listeners stay.
	 */
	private void clearDownloadListener(ViewHolder holder) {
		holder.mBLIMenuLayout.setOnClickListener(null);
		holder.mSetColorRingLayout.setOnClickListener(null);
		holder.mDownloadRingLayout.setOnClickListener(null);
		holder.mSetLocalRingLayout.setOnClickListener(null);
		holder.mStoreLayout.setOnClickListener(null);
		holder.mEnjoyContainer.setOnClickListener(null);
		
		holder.mDownloadProgressLayout.setOnClickListener(null);
		holder.mDownloadCtlIV.setOnClickListener(null);
		holder.mDownloadProgressTV.setOnClickListener(null);
		
	}
	
	/**
	 * Example: singer "A" and author "B" give "A · B"; a blank singer gives " · B"; a blank author
	 * returns the singer, or "" if that is blank too.
	 */
	private String formatSinger(String singer, String author) {
		String text = "";
		
		if (TextUtil.isBlank(singer)) {
			text = "";
		} else {
			text = singer;
		}
		if (!TextUtil.isBlank(author)) {
			text = String.format("%1$s · %2$s", text, author);
		}
		
		return text;
	}
	
	/**
	 * From ICS on, only the previously open row collapses with a 250 ms animation, and
	 * mHasOpenIndex is cleared so later binds of that row hide the panel at once.
	 */
	private void hideBILLayout(ViewHolder holder, int position) {
		if (RingItemAdapter.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (position == mHasOpenIndex) {

				CollapseAnimation a = new CollapseAnimation(holder.mBLILayout, 250);
				holder.mBLILayout.startAnimation(a);
				mHasOpenIndex = -1;
			} else {
				holder.mBLILayout.setVisibility(View.GONE);
			}
		} else {
			holder.mBLILayout.setVisibility(View.GONE);
		}
		// true shows the rank number and hides the play button.
		showOrHidePlayBtn(holder, true);
	}

	private int initRingIconType(RingResItem ringItem) {
		return AdapterStrategy.getInstance().getTitleFlag(ringItem);
	}
	

	/**
	 * Looks up each view once per inflated row; every id must exist in search_ring_list_item,
	 * since getView uses these fields without null checks.
	 */
	private ViewHolder initViewHolder(View contentView) {
		ViewHolder holder = new ViewHolder();
		holder.mTitleLayout = contentView
				.findViewById(R.id.ringitem_title_inner_layout);
		holder.mIndexView = (TextView) contentView
				.findViewById(R.id.ringitem_index);
		holder.mPlayCtrl = (PlayButton) contentView
				.findViewById(R.id.ringitem_play_btn);
		holder.mSingerTV = (TextView) contentView
				.findViewById(R.id.ringitem_singer);
		holder.mTitle = (MultiLineTextView) contentView
				.findViewById(R.id.ringitem_title);
		holder.mBLILayout = contentView
				.findViewById(R.id.work_business_layout);
		holder.mBLIMenuLayout = contentView
				.findViewById(R.id.work_menu_layout);

		holder.mSetColorRingLayout = (TextView) contentView
				.findViewById(R.id.work_set_colorring);
		holder.mDownloadRingLayout = contentView
				.findViewById(R.id.work_download_ring);

		holder.mStoreLayout = (TextView) contentView
				.findViewById(R.id.work_store_ring);
		holder.mSetLocalRingLayout = (TextView) contentView
				.findViewById(R.id.work_set_localring);
		holder.mSetContactLayout = contentView
				.findViewById(R.id.work_contact_set_ring);
		
		holder.mEnjoyContainer = contentView
				.findViewById(R.id.ringitem_enjoy_image_container);
		holder.mEnjoyCount = (TextView) contentView
				.findViewById(R.id.enjoy_count);
		holder.mEnjoyImage = (ImageView) contentView
				.findViewById(R.id.enjoy_image);
		
		holder.mDownloadLayout = contentView
				.findViewById(R.id.work_download_layout);
		holder.mDownloadProgressLayout = contentView
				.findViewById(R.id.work_downloadprogress_layout);

		holder.mDownloadCtlIV = (ImageView) contentView
				.findViewById(R.id.work_download_control);
		holder.mDownloadProgressTV = (TextView) contentView
				.findViewById(R.id.work_download_progress_text);
		holder.mDownloadProgressBar = (ProgressBar) contentView
				.findViewById(R.id.work_download_progressdlg_pb);
		return holder;
	}

	/**
	 * True only while a non-local item is in PREPARE or OPENING, this row is the playing index,
	 * and the service's current item is mPlayItem itself. It returns false when
	 * ensurePlayerService gives null.
	 */
	private boolean isBuffering(int postion) {
		boolean result = false;
		if (mPlayingIndex == postion) {
			PlayerService service = MyApplication.getInstance()
					.ensurePlayerService();
			if (service != null) {
				PlayableItem current = service.getCurrentItem();

				if (!(current instanceof LocalPlayableItem)) {
					PlayState state = service.getPlayState();
					if (state != null) {
						// This is a network playable item
						if (state == PlayState.PREPARE
								|| state == PlayState.OPENING) {
							if (current == mPlayItem) {
								result = true;
							}
						}
					}
				}
			}
		}

		return result;
	}

	private boolean isCurrentOpenning(int postion) {
		return (postion == mOpeningItem);
	}

	/**
	 * Same checks as isBuffering but for PLAYING, and without the local-item test.
	 */
	private boolean isPlaying(int postion) {
		boolean result = false;
		if (mPlayingIndex == postion) {
			PlayerService service = MyApplication.getInstance()
					.ensurePlayerService();
			if (service != null) {
				PlayState state = service.getPlayState();

				PlayableItem current = service.getCurrentItem();

				if (state != null && state == PlayState.PLAYING) {
					if (current == mPlayItem) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	private boolean isShowCRLayout(RingResItem item) {
		return AdapterStrategy.getInstance().canSetColorRing(item);
	}

	/**
	 * Title and play listeners are bound for every row, and panel listeners only for the open row
	 * when a listener exists; index and position carry the same value.
	 */
	private void setOnClickListeners(final ViewHolder holder, View contentView,
			final int index, final RingResItem curItem) {
		final int position = index;
		// Consumes clicks on the row itself
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
        // One listener per title view is kept in its tag; setInfo retargets it on each bind so a
        // recycled row reports its current position and item.
        OnClickRingItemListener openListener = (OnClickRingItemListener) holder.mTitleLayout.getTag();

        if (openListener == null) {
        	openListener = new OnClickRingItemListener(index, curItem);

        	holder.mTitleLayout.setTag(openListener);
        } else {
        	openListener.setInfo(index, curItem);
        }
        
        holder.mTitleLayout.setOnClickListener(openListener);
		
        OnClickPlayListener playListener = (OnClickPlayListener) holder.mPlayCtrl.getTag();

        if (playListener == null) {
        	playListener = new OnClickPlayListener(index, curItem);

        	holder.mPlayCtrl.setTag(playListener);
        } else {
        	playListener.setInfo(index, curItem);
        }
        
        holder.mPlayCtrl.setOnClickListener(playListener);
		
		if (mOpeningItem >= 0 && position == mOpeningItem && index >= 0 && mListener != null) {

				if (mHasColRing) {
					// The keyed tag keeps this listener apart from the view's plain tag. The like
					// container and the favorite button both send onClickLike.
					OnClickStoreListener storeListener = (OnClickStoreListener) holder.mEnjoyContainer.getTag(R.id.adapter_clike_listener_tag);

			        if (storeListener == null) {
			        	storeListener = new OnClickStoreListener(index, curItem);
			        	holder.mEnjoyContainer.setOnClickListener(storeListener);
			        	holder.mEnjoyContainer.setTag(R.id.adapter_clike_listener_tag, storeListener);
			        } else {
			        	storeListener.setInfo(index, curItem);
			        	holder.mEnjoyContainer.setOnClickListener(storeListener);
			        }
					
					// The color-ring button is hidden when AdapterStrategy says the item cannot be
					// set as a color ring.
					if (isShowCRLayout(curItem)) {
						holder.mSetColorRingLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mListener.onClickSetColorRing(index, curItem);
							}
						});
						holder.mSetColorRingLayout.setVisibility(View.VISIBLE);
					} else {
						holder.mSetColorRingLayout.setVisibility(View.GONE);
					}
					holder.mSetLocalRingLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onClickDownload(index, curItem, 5);
								}
							});
					
					OnClickStoreListener storeClickListener = (OnClickStoreListener) holder.mStoreLayout.getTag(R.id.adapter_clike_listener_tag);

			        if (storeClickListener == null) {
			        	storeClickListener = new OnClickStoreListener(index, curItem);
			        	holder.mStoreLayout.setOnClickListener(storeClickListener);
			        	holder.mStoreLayout.setTag(R.id.adapter_clike_listener_tag, storeClickListener);
			        } else {
			        	storeClickListener.setInfo(index, curItem);
			        	holder.mStoreLayout.setOnClickListener(storeClickListener);
			        }
				} else {
					// Codes in this mode: contact 4, alarm button 3, call button 1, SMS button 2;
					// new anonymous listeners are created on every bind.
					holder.mSetContactLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onClickDownload(index, curItem, 4);
								}
							});
					holder.mStoreLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onClickDownload(index, curItem, 3);
								}
							});
					holder.mSetColorRingLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onClickDownload(index, curItem, 1);
								}
							});
					holder.mSetLocalRingLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onClickDownload(index, curItem, 2);
								}
							});
				}
				// The download button sends code 0 in both modes; the download control goes to
				// onClickDownloadCtrl.
				holder.mDownloadRingLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mListener.onClickDownload(index, curItem, 0);
							}
						});

				holder.mDownloadCtlIV
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mListener.onClickDownloadCtrl(index, curItem);
							}
						});
		} else {
			clearDownloadListener(holder);
		}
	}

	/**
	 * mode only decides whether the play button shows; getView passes false, so all three views
	 * become visible.
	 */
	private void setToSearchTitleMode(ViewHolder holder, boolean mode) {
		if (mode) {
			holder.mTitleLayout.setVisibility(View.VISIBLE);
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mPlayCtrl.setVisibility(View.GONE);
		} else {
			holder.mTitleLayout.setVisibility(View.VISIBLE);
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mPlayCtrl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An unknown state leaves the panel as the recycled view last had it.
	 */
	private void showBLILayout(ViewHolder holder, RingResItem item, int pos) {
		switch (mDownloadState) {
		case DOWNLOAD_MODE_SELECT:
			showSelectLayout(holder, item, pos);
			break;
		case DOWNLOAD_MODE_DOWNLOADING:
			showDownloadingLayout(holder, item, pos);
			break;
		case DOWNLOAD_MODE_PAUSE:
			showPauseDownloadLayout(holder, item, pos);
			break;
		default:
			break;
		}
	}

	/**
	 * The menu is hidden and the progress shows the stored counts; the control shows the pause
	 * image.
	 */
	private void showDownloadingLayout(ViewHolder holder, RingResItem item,
			int pos) {
		holder.mBLILayout.setVisibility(View.VISIBLE);
		holder.mBLIMenuLayout.setVisibility(View.GONE);
		holder.mDownloadLayout.setVisibility(View.VISIBLE);
		holder.mDownloadProgressLayout.setVisibility(View.VISIBLE);
		holder.mDownloadProgressTV.setText(ProgressFormatter.formatProgress(
				mCurSize, mTotalSize));
		holder.mDownloadProgressBar.setMax(mTotalSize);
		holder.mDownloadProgressBar.setProgress(mCurSize);

		holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_pause);
	}

	private void showOrHidePlayBtn(ViewHolder holder, boolean isShow) {
		if (isShow) {
			holder.mPlayCtrl.setVisibility(View.GONE);
			holder.mIndexView.setVisibility(View.VISIBLE);
		} else {
			holder.mPlayCtrl.setVisibility(View.VISIBLE);
			holder.mIndexView.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the downloading form, this does not rewrite the progress text or bar, so they keep
	 * their last values; the control shows the start image.
	 */
	private void showPauseDownloadLayout(ViewHolder holder, RingResItem item,
			int pos) {
		holder.mBLILayout.setVisibility(View.VISIBLE);
		holder.mBLIMenuLayout.setVisibility(View.GONE);
		holder.mDownloadLayout.setVisibility(View.VISIBLE);
		holder.mDownloadProgressLayout.setVisibility(View.VISIBLE);
		holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_start);
	}
	
	/**
	 * From ICS on, the panel expands with a 250 ms animation each time the open row is bound in
	 * select mode; older versions zero the bottom margin instead.
	 */
	private void showSelectLayout(ViewHolder holder, RingResItem item, int postion) {
		if (RingItemAdapter.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ExpandAnimation anim = new ExpandAnimation(holder.mBLILayout, 250);
			holder.mBLILayout.startAnimation(anim);
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mBLILayout.getLayoutParams();
			layoutParams.bottomMargin = 0;
		}
		// false shows the play button in place of the rank number.
		showOrHidePlayBtn(holder, false);
		holder.mBLILayout.setVisibility(View.VISIBLE);
		holder.mBLIMenuLayout.setVisibility(View.VISIBLE);
		holder.mDownloadLayout.setVisibility(View.GONE);
		holder.mDownloadProgressLayout.setVisibility(View.GONE);
		 
		// In color-ring mode a tip popup is anchored on the color-ring button.
		if (this.isCurrentOpenning(postion) && item != null && mHasColRing) {
            TipPopupHelper.showColorRingTipOnLayout(mContext, holder.mSetColorRingLayout, holder.mSetColorRingLayout, true);
		}
		
	}
	
	/**
	 * Positions outside the list are ignored. A blank count becomes "0" first, and an unparsable
	 * one is read as 0, so either becomes "1"; "41" becomes "42".
	 */
	public void addPlayCount(int pos){
	    if(pos>=0&&pos<mItems.size()){
	        RingResItem curItem = mItems.get(pos);
	        if(curItem!=null){
	            if(TextUtil.isBlank(curItem.mPlayCount)){
	                curItem.mPlayCount = "0";
	            }
	            
	            curItem.mPlayCount = String.valueOf(NumberUtils.parseInt(curItem.mPlayCount, 0)+1);
	            
	            notifyDataSetChanged();
	        }
	    }
	}
	/**
	 * Views of one row, cached in the row's tag by getView.
	 */
	private static final class ViewHolder {
		public View mTitleLayout;
		public MultiLineTextView mTitle;
		public TextView mIndexView;
		public PlayButton mPlayCtrl;
		/**
		 * mBLILayout is the expandable panel; it holds either mBLIMenuLayout with the buttons or
		 * mDownloadLayout with the progress views.
		 */
		public View mBLILayout;
		public View mBLIMenuLayout;
		public View mEnjoyContainer;
		public TextView mSetColorRingLayout;
		public View mDownloadRingLayout;

		public TextView mStoreLayout;
		public TextView mSetLocalRingLayout;

		public View mSetContactLayout;

		public TextView mSingerTV;
		public TextView mEnjoyCount;
        public ImageView mEnjoyImage;

		public View mDownloadLayout;

		public View mDownloadProgressLayout;
		public ImageView mDownloadCtlIV;
		public TextView mDownloadProgressTV;
		public ProgressBar mDownloadProgressBar;
	}

	/**
	 * Title-area tap; negative positions and a missing listener send nothing.
	 */
	private class OnClickRingItemListener extends BaseListener {
		public OnClickRingItemListener(int postion, RingResItem resItem) {
			super(postion, resItem);
		}
		@Override
		public void onClick(View v) {
			if (mPostion >= 0 && mListener != null) {
				// onClickOpen is always sent. Play is also requested when nothing is open, when
				// nothing plays, or when the tapped row is not the open one. Tapping the open
				// row while it plays only sends onClickOpen.
				if(mOpeningItem!=-1&&!PlayerHelper.shouldPlayOnReopen()) {
					if(mOpeningItem==mPostion){
						mListener.onClickOpen(mPostion, mResItem);
					} else {
						mListener.onClickOpen(mPostion, mResItem);
						mListener.onClickPlay(mPostion, mResItem);
					}
				} else {
					mListener.onClickOpen(mPostion, mResItem);
					mListener.onClickPlay(mPostion, mResItem);
				}
			} 
		}
		
	}
	/**
	 * Play-button tap; sends onClickPlay for its stored row with no position check.
	 */
	private class OnClickPlayListener extends BaseListener {
		public OnClickPlayListener(int postion, RingResItem resItem) {
			super(postion, resItem);
		}
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickPlay(mPostion, mResItem);
			}
		}
		
	}
	/**
	 * Like toggle used by both the like container and the favorite button in color-ring mode.
	 */
	private class OnClickStoreListener extends BaseListener {
		public OnClickStoreListener(int postion, RingResItem resItem) {
			super(postion, resItem);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickLike(mPostion, mResItem);
			}
		}
		
	}
	/**
	 * Sends onClickDetail for its stored row.
	 */
	private class OnClickCommentListener extends BaseListener {
		public OnClickCommentListener(int postion, RingResItem resItem) {
			super(postion, resItem);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickDetail(mPostion, mResItem);
			}
		}
		
	}
	
	
	/**
	 * Position and item are mutable so one listener per view can be retargeted with setInfo
	 * instead of a new one being made on every bind.
	 */
	private abstract class BaseListener implements View.OnClickListener {
		protected int mPostion;
		protected RingResItem mResItem;
		public BaseListener(int postion, RingResItem resItem) {
			mPostion = postion;
			mResItem = resItem;
		}
		public void setInfo(int postion, RingResItem resItem) {
			mPostion = postion;
			mResItem = resItem;
		}
	}
}
