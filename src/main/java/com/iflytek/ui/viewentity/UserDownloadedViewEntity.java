/*
 * Lists the local audio files found by a background scan and lets the user play one, delete one or
 * set one as a ring, keeping the list, the empty placeholder and the play highlight in step with
 * the player. onAsyncAction starts the scan and shows a wait dialog. The scan callbacks post back
 * to the UI handler, which stores the sorted results in mInfos and builds the adapter. Row clicks
 * come back from the adapter through the listener methods, which index into mInfos by position.
 * Player callbacks from the base class push mCurPlayIndex into the adapter to refresh the playing
 * row.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.ads.AdCallback;
import com.iflytek.config.ConfigHelper;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.helper.LocalAudioScanner;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class UserDownloadedViewEntity extends BaseBLIViewEntity implements UserDownloadListAdapter.OnDownloadRingClickListener{
	
	private ListView mListView;
	private UserDownloadListAdapter mAdapter;
	private View mEmptyLayout;
	// 搜索不到内容时，提示语
	private TextView mEmptyTv;
	/**
	 * Stays null until a scan completes, so the click handlers that index into it depend on the
	 * list having been filled first.
	 */
	private ArrayList<AudioInfo> mInfos;//列表中音频信息的集合
	
	// 设置本地默认铃声对话框
	private SetRingDialog mSetLocalRingDlg;
	/**
	 * Kept so that onCancel can stop a running scan; it is cleared there, so a second cancel does
	 * nothing.
	 */
	private LocalAudioScanner mThread;
	private ViewStub mEmptyStub;
	

	public UserDownloadedViewEntity(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	
	/**
	 * The first time the placeholder is shown it is inflated from the stub, and the stub reference
	 * is then dropped because a ViewStub can be inflated only once. Later calls only switch
	 * visibility between the placeholder and the list. Hiding the placeholder before it was ever
	 * shown just reveals the list.
	 */
	private void showOrDismissEmptyLayout(boolean isShow) {
		if (isShow) {
			if (this.mEmptyLayout == null) {
				this.mEmptyLayout = this.mEmptyStub.inflate();
				mEmptyStub = null;
				this.mEmptyTv = (TextView) this.mEmptyLayout.findViewById(R.id.empty_image);
				this.mEmptyTv.setText(mActivity.getString(R.string.downloadrings_empty_tips));
			}
			this.mEmptyLayout.setVisibility(View.VISIBLE);
			this.mListView.setVisibility(View.GONE);
		} else {
			if (this.mEmptyLayout != null) {
				this.mEmptyLayout.setVisibility(View.GONE);
			}
			this.mListView.setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	protected PlayableItem createPlayableItem(Object info, String url) {
		// Local items play straight from the file path, so the url argument is not used.
		return new LocalPlayableItem(((AudioInfo) info).mPath);
	}


	@Override
	protected View createView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.download_layout, null);
		// 控件初始化
		this.mEmptyStub = (ViewStub) view.findViewById(R.id.view_stub);
		this.mListView = (ListView) view.findViewById(R.id.base_pulllist);
		return view;
	}


	@Override
	protected String formatAudioCacheFileName(Object info) {
		// The file path itself serves as the cache name, since the audio is already stored
		// locally.
		return ((AudioInfo)info).mPath;
	}


	@Override
	public String getMenuTip() {
		return null;
	}


	@Override
	public CharSequence getTitle() {
		return mContext.getString(R.string.mypage_local_ring);
	}


	@Override
	protected boolean isTheSamePlayableItem(PlayableItem item, PlayableItem curItem, int playPosition, int curPlayPosition) {
		// Matches only when both arguments are the same object and curPlayPosition equals the
		// tracked mCurPlayIndex; playPosition is not compared.
		return item == curItem && curPlayPosition == mCurPlayIndex;
	}


	@Override
	public void notifySetColorRingAdapter() {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the contact-ring picker is handled. On RESULT_OK the chosen contact
		// is read from the nested bundle and applied through the dialog that started the picker,
		// which is then hidden. A result code of 1 shows a failure toast, and any other code is
		// ignored.
		if (requestCode == REQUEST_CODE_SET_SPECIAL) {// 设置联系人来电铃声的回调
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					if (this.mSetLocalRingDlg != null) {
						Bundle bd = data.getBundleExtra("extra_intent_name");
						ContactInfo contactInfo = (ContactInfo) bd.getSerializable("extra_bundle_name");
						if (contactInfo != null) {
							this.mSetLocalRingDlg.setContactRing(contactInfo);
							this.mSetLocalRingDlg.hideDialog();
						}
					}
				} else if (resultCode == 1) {
					toast("对不起，由于某种原因设置联系人来电失败了");
				}
			}
		}
	}

	
	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
		this.mThread = new LocalAudioScanner();
		this.mThread.startScan(new LocalAudioScanner.ScanCallback() {

			@Override
			public void onScanComplete(final ArrayList<AudioInfo> audioInfos) {
				// The list is sorted in AudioInfo's natural order before it is posted to the UI
				// handler, so the UI thread only swaps it in.
				if (audioInfos != null && audioInfos.size() > 0) {
					Collections.sort(audioInfos);
				}
				mUIHandler.postEvent(new Runnable() {
					public void run() {
						dismissWaitDialog();
						mInfos = audioInfos;
						if (audioInfos.size() <= 0) {
							showOrDismissEmptyLayout(true);
						} else {
							// A fresh adapter is built for each completed scan, with this entity
							// as its click listener.
							mAdapter = new UserDownloadListAdapter(mContext, mInfos, UserDownloadedViewEntity.this);
							mListView.setAdapter(mAdapter);
						}
					};
				});
			}

			@Override
			public void onScanFailed() {
				mUIHandler.postEvent(new Runnable() {

					@Override
					public void run() {
						showOrDismissEmptyLayout(true);
						dismissWaitDialog();
					}
				});
			}
		});
		// The wait dialog is shown after the scan starts. Both scan outcomes dismiss it on the UI
		// handler, and cancelling the dialog reaches onCancel, which stops the scan.
		showWaitDialog(-1, true, -1);
	}

	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (this.mThread != null) {
			this.mThread.cancelScan();
			this.mThread = null;
		}
	}

	
	@Override
	public void onClickDelete(final int positon) {
		AskDialog2 sureDialog = new AskDialog2(mContext, "您确定要删除吗？", "会同时删除本地文件", false);
		sureDialog.setActionListener(new AskDialog2.DialogActionListener() {
			@Override
			public void onClickOk() {
				// Deleting the row that is playing stops playback and clears the playing mark;
				// otherwise any expanded row is collapsed. For example, with row 3 open, deleting
				// row 1 shifts the old row 3 to index 2, so the open index is reset to -1.
				if (positon == mCurPlayIndex) {
					stopPlayer();
					mAdapter.setPlayingIndex(-1);
				} else {
					mAdapter.setOpenIndex(-1);
				}
				// The entry is read before it is removed, so its path is still available for
				// deleting the file and its media store row.
				AudioInfo info = mInfos.get(positon);
				mInfos.remove(positon);
				mAdapter.notifyDataSetChanged();
				File file = new File(info.mPath);
				LogUtil.log("ringlog", info.mPath);
				if (file.exists()) {
					file.delete();
				}
				// Removes the media store entry whose DATA column equals the path, so media
				// queries no longer list the deleted file; rows is the number of entries removed.
				int rows = mActivity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media.DATA + " = ?", new String[] { info.mPath });
				LogUtil.log("ringlog", "rows:" + rows);
				if (mInfos.size() <= 0) {
					showOrDismissEmptyLayout(true);
				}
			}
			
			@Override
			public void onClickCancel() {
				
			}
		});
		sureDialog.show();
	}


	@Override
	public void onClickOpen(int position) {
		// Tapping the open row again collapses it (-1), and tapping any other row opens that one
		// instead, so at most one row is open at a time.
		if (mAdapter.getOpenIndex() != position) {
			this.mAdapter.setOpenIndex(position);
		} else {
			this.mAdapter.setOpenIndex(-1);
		}
	}


	@Override
	public void onClickPlay(int position) {
		// Playback needs the storage check to pass and the file to still exist; a missing file
		// shows a toast and never reaches the player.
		if (StorageUtils.checkSdCard(mContext, true)) {
			File file = new File(mInfos.get(position).mPath);
			if (!file.exists()) {
				toast(R.string.no_file_insdcard);
				return;
			}
			playOrStop(mInfos.get(position), position);
		}
	}


	@Override
	public void onClickRingItem(int position) {
		onClickPlay(position);
	}


	@Override
	public void onClickSetLocalRing(int position) {
		// The dialog is kept in mSetLocalRingDlg so that onActivityResult can apply a picked
		// contact to it; the file name serves as the display name.
		AudioInfo info = this.mInfos.get(position);
		File file = new File(info.mPath);
		if (file.exists()) {
			String mDisplayName = file.getName();
			this.mSetLocalRingDlg = new SetRingDialog(mActivity, null, REQUEST_CODE_SET_SPECIAL, null,
					null, null, info.mPath, mDisplayName, mUIHandler, null);
			mSetLocalRingDlg.showDialog();
		} else {
			toast(R.string.no_file_insdcard);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback on destroy so that audio does not keep running after the list is gone.
		stopPlayer();
	}
	
	
	@Override
	protected void onPlayerError(String errorString) {
		toast("歌曲无法播放，格式不支持或者文件不存在");
		// Player callbacks can arrive before the first scan has built the adapter, which is why
		// the adapter is checked for null.
		if (mAdapter != null) {
			mAdapter.setPlayingIndex(mCurPlayIndex);
		}
	}


	@Override
	protected void onPlayerStarted(int cmdID) {
		// For command id 2, an ad is loaded if a helper is configured under that key, and
		// ConfigHelper is told that playback started; the adapter update below runs for every
		// command.
		if (2 == cmdID) {
			if (AdConfigHelper.getAdHelper(mActivity, "007") != null) {
				AdConfigHelper.getAdHelper(mActivity, "007").loadAd((Context) mActivity, (AdCallback) null);
			}
			ConfigHelper.notifyPlayStarted();
		}
		if (mAdapter != null) {
			mAdapter.setPlayingIndex(mCurPlayIndex);
		}
	}
	
	
	@Override
	protected void onPlayerStopped() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onTimeout(LoadingDialog dialog, int type) {
		
	}	
}
