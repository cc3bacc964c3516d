/*
 * A thin wrapper over one private SharedPreferences file of string values.
 */
package com.iflytek.ui.bussness;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.ui.MyApplication;

/**
 * Business values kept across runs, by key.
 */
public class BusinessPreferences {

	/**
	 * The file is opened when the object is built, so MyApplication must already exist.
	 */
	private final SharedPreferences mPrefs = MyApplication.getInstance()
			.getSharedPreferences("com.iflytek.ui.business", Context.MODE_PRIVATE);

	public void put(String key, String value) {
		// apply saves in the background, but get on the same preferences sees the new value right
		// away.
		mPrefs.edit().putString(key, value).apply();
	}

	public String get(String key) {
		// Returns null for a key never stored.
		return mPrefs.getString(key, null);
	}
}
