/*
 * Plain record that pairs a VoiceChanger type id with a display name and an icon resource, plus a
 * lookup of a drawable id by name.
 */
package com.iflytek.voicechange;

import android.content.Context;

/**
 * A voice of the voice changer (id as VoiceChanger types), its name and icon.
 */
public class VoiceResourceHelper {
	public int id;
	public String name;
	public int iconResId;

	public VoiceResourceHelper(int id, String name, int iconResId) {
		this.id = id;
		this.name = name;
		this.iconResId = iconResId;
	}

	/** Drawable id of a drawable named name, 0 if there is none. */
	public static int getDrawableId(Context context, String name) {
		// getIdentifier searches this package's drawables by name at run time, which is slower
		// than a generated R constant.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
