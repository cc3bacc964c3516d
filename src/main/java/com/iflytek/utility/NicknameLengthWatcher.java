/*
 * Attached to an EditText, the watcher checks each edit after it lands. When the text is over
 * mMaxLength, it trims the text back, moves the caret to the end and shows a toast.
 */
package com.iflytek.utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.essentialring.R;

/** Keeps a nickname field within a number of characters: what is typed beyond it is cut off with a tip. */
public class NicknameLengthWatcher implements TextWatcher {

	private final Context mContext;
	private final EditText mEdit;
	private final int mMaxLength;

	public NicknameLengthWatcher(Context context, EditText edit, int maxLength) {
		mContext = context;
		mEdit = edit;
		mMaxLength = maxLength;
	}

	/**
	 * Only afterTextChanged does any work; the other two callbacks exist because TextWatcher
	 * requires them.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (StrLengthUtils.getCharLength(text) > mMaxLength) {
			// offsetByCodePoints keeps the first mMaxLength code points, so a surrogate pair is
			// never split.
			s.delete(text.offsetByCodePoints(0, mMaxLength), s.length());
			mEdit.setSelection(s.length());
			Toast.makeText(mContext, R.string.outof_rename_num, Toast.LENGTH_SHORT).show();
		}
	}
}
