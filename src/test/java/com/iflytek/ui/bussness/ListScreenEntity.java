/*
 * Wraps the colour-ring button handlers of BaseBLIViewEntity so tests can call them directly,
 * built against an AnimationActivity and created at once. The view, title and playback hooks
 * return fixed or empty values, so the entity never plays audio.
 */
package com.iflytek.ui.bussness;

import android.view.View;

import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayableItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.viewentity.BaseBLIViewEntity;

/** A ring list screen reduced to its rows' colour-ring buttons, as the list screens wire them. */
public class ListScreenEntity extends BaseBLIViewEntity {

	public ListScreenEntity(AnimationActivity activity) {
		super(activity, activity.getApplication(), activity);
		// onCreate runs inside the constructor, so a new entity is ready for a tap without any
		// further call.
		onCreate();
	}

	/** The colour-ring button of a listed ring's row. */
	public void tapColourRing(RingResItem ring) {
		// The second argument is the ring's own isUnCheck flag, so the base class gets the row's
		// current state from the item itself.
		setColorRing(ring, ring.isUnCheck());
	}

	/** The colour-ring button of one of the user's own works. */
	public void tapOwnWorkColourRing(FriendsDymInfo work) {
		setDiyWorkColorRing(work);
	}

	@Override
	protected View createView() {
		return new View(mContext);
	}

	@Override
	public CharSequence getTitle() {
		return "rings";
	}

	@Override
	protected PlayableItem createPlayableItem(Object obj, String path) {
		// Always null: the entity builds no playable items, so only the colour-ring paths are
		// exercised.
		return null;
	}

	@Override
	protected String formatAudioCacheFileName(Object obj) {
		return null;
	}

	@Override
	protected boolean isTheSamePlayableItem(PlayableItem curItem, PlayableItem item, int category, int index) {
		return false;
	}

	@Override
	public void notifySetColorRingAdapter() {
	}
}
