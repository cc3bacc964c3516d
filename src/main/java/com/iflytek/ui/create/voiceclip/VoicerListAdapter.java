/*
 * Backs a list of voice-change options that has one extra trailing "意见反馈" row. Callers pass in the
 * voice list. They then set the highlighted row through setSelectedPosition and the selected row's
 * overlay through setLoading and setPlayable, and getView reads these three fields on every bind.
 * The selected row shows a progress bar while loading. Otherwise it shows a play or pause cover,
 * chosen by asking the shared PlayerService whether the given PlayableItem is the one currently
 * playing. All other rows get a transparent cover and the normal name colour.
 */
package com.iflytek.ui.create.voiceclip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voicechange.VoiceResourceHelper;

import java.util.List;

public class VoicerListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private int selectedPosition; // 当前选择的声音
	private int startPosition;
	private List<VoiceResourceHelper> voicers; // 所有变声列表
	private boolean loading; // 是否正在加载
	private PlayableItem playable;

	public VoicerListAdapter(Context context, List<VoiceResourceHelper> voicers,
			int startPosition) {
		selectedPosition = 0;
		this.startPosition = 0;
		this.context = context;
		this.voicers = voicers;
		this.startPosition = startPosition;
		// The inflater is built from the application instance rather than the passed context; the
		// passed context is still used for colour lookups in getView.
		inflater = LayoutInflater.from(MyApplication.getInstance());
	}

	/**
	 * Ignores indexes outside 0..getCount()-1 and repeats of the current selection, so the list is
	 * redrawn only on a real change; the feedback row's index, voicers.size(), is accepted too.
	 */
	public void setSelectedPosition(int index) {
		if (index < 0 || index >= getCount() || index == selectedPosition) {
			return;
		}
		this.selectedPosition = index;
		notifyDataSetChanged();
	}

	/**
	 * Neither this setter nor setLoading redraws anything; the new value shows on the next
	 * getView, for example after notifyDataSetChanged.
	 */
	public void setPlayable(PlayableItem item) {
		playable = item;
	}

	public void setLoading(boolean b) {
		loading = b;
	}

	// 最后一项为“意见反馈”
	@Override
	public int getCount() {
		// With three voices this returns 4: positions 0 to 2 are voices and position 3 is the
		// feedback row. A null or empty list yields no rows at all, including no feedback row.
		if (voicers != null && !voicers.isEmpty())
			return voicers.size() + 1;
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.voicer_changer_item, null);
			mHolder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.voicer_img);
			mHolder.nameText = (TextView) convertView
					.findViewById(R.id.voicer_name);
			mHolder.coverImage = (ImageView) convertView
					.findViewById(R.id.voicer_img_cover);
			mHolder.loadingBar = (ProgressBar) convertView
					.findViewById(R.id.loading_bar);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		String mName;
		// Positions at or past the list size are the feedback row, which gets icon resource 0
		// instead of a voice icon.
		if (position >= voicers.size()) {
			mName = "意见反馈";
			ImageLoader.setResourceImage(mHolder.image, 0);
		} else {
			VoiceResourceHelper mVoicer = voicers.get(position);
			mName = mVoicer.name;
			ImageLoader.setResourceImage(mHolder.image, mVoicer.iconResId);
		}
		mHolder.nameText.setText(mName);
		if (position == selectedPosition) {
			mHolder.nameText.setTextColor(context.getResources().getColor(
					R.color.taoring_tab_sel_color));
			mHolder.coverImage
					.setBackgroundResource(R.drawable.create_record_play_voicer_bg);
			// Rows are recycled, so each branch sets the visibility of both the cover and the
			// progress bar; otherwise state from an earlier position could remain.
			if (loading) {
				mHolder.coverImage.setVisibility(View.GONE);
				mHolder.loadingBar.setVisibility(View.VISIBLE);
			} else {
				mHolder.coverImage.setVisibility(View.VISIBLE);
				mHolder.loadingBar.setVisibility(View.GONE);
				boolean isPlaying = false;
				if (playable != null) {
					PlayerService mService = MyApplication.getInstance()
							.ensurePlayerService();
					if (mService != null) {
						PlayableItem playItem = mService.getCurrentItem();
						PlayState state = mService.getPlayState();
						// This is an identity comparison. The row shows pause only when the
						// service's current item is the same object passed to setPlayable and its
						// state is PLAYING; a paused item or a different item shows the start
						// icon.
						isPlaying = (playable == playItem && state == PlayState.PLAYING);
					}
				}
				if (isPlaying) {
					mHolder.coverImage
							.setImageResource(R.drawable.btn_create_record_play_voicer_pause);
				} else {
					mHolder.coverImage
							.setImageResource(R.drawable.btn_create_record_play_voicer_start);
				}
			}
		} else {
			mHolder.nameText.setTextColor(context.getResources().getColor(
					R.color.anchor_name_nor));
			mHolder.coverImage
					.setBackgroundResource(R.drawable.transparent_background);
			mHolder.coverImage
					.setImageResource(R.drawable.transparent_background);
			mHolder.coverImage.setVisibility(View.VISIBLE);
			mHolder.loadingBar.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static final class ViewHolder {
		private SimpleDraweeView image;
		private TextView nameText;
		private ImageView coverImage;
		private ProgressBar loadingBar;
	}
}
