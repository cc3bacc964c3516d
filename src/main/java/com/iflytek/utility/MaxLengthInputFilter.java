/*
 * Caps edit text at maxLength, measured by the countMode rule, and shows a toast tip when input is
 * refused or cut. filter builds the text that would result from appending the cleaned source to
 * dest and trims it with truncate. It then strips the old text back out, so only the accepted
 * addition is returned. The handler turns tips back on 500 ms after construction, so a
 * setTipEnabled(false) made before then is undone.
 */
package com.iflytek.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.widget.Toast;

import com.iflytek.essentialring.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxLengthInputFilter extends BaseInputFilter {

	// countMode: 1 = char length, 2 = mixed length, otherwise String.length()
	protected int maxLength = 10, countMode = 2;
	protected Context context;
	public MaxLengthInputFilter(Context c) {
		this.context = c;
		// The handler field is initialized before this constructor body runs, so it exists here;
		// Handler() binds to the constructing thread's Looper.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	private boolean tipEnabled = true;
	
	private int length(String str){
		if(countMode==1){
			return StrLengthUtils.getCharLength(str);
		}else if(countMode==2){
			return StrLengthUtils.getMixedLength(str);
		}else{
			return str.length();
		}
	}
	
	/**
	 * Blank input becomes "". Trimming drops one char at a time until the length, counted as
	 * countMode says, fits.
	 */
	protected String truncate(String result, int maxLength){
		if (TextUtil.isBlank(result)) {
			result = "";
		}
		else if (length(result) > maxLength) {
			if (tipEnabled) {
				String tip = String.format(context.getString(R.string.max_input_tip), this.maxLength);
				Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			}
			boolean over = true;
			while(over ){
				// The length is measured again after each cut because the count comes from the
				// countMode rule rather than from the char count.
				result = result.substring(0, result.length() - 1);
				if(length(result)<=maxLength)
					over = false;
			}
		}
		return result;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setTipEnabled(boolean tipEnabled) {
		this.tipEnabled = tipEnabled;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String destStr = "";
		String result = "";
		if (dest != null)
			destStr = dest.toString();
		if (source == null)
			source = "";

		int destLength = length(destStr); 
		
		// Text already at or over the limit rejects any insertion by returning ""; when the text
		// is exactly full, the tip shows only for a non-empty source.
		if (destLength > maxLength) {
			if (tipEnabled) {
				String tip = String.format(context.getString(R.string.max_input_tip), maxLength);
				Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			}
		}
		else if (destLength == maxLength) {
			if (tipEnabled) {
				if (length(source.toString()) > 0) {
					String tip = String.format(context.getString(R.string.max_input_tip), maxLength);
					Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {
			String sourceStr = source.toString();
			Matcher matcher = Pattern.compile(pattern).matcher(sourceStr);
			if (stripSpaces)
				sourceStr = matcher.replaceAll("").trim();
			else
				sourceStr = matcher.replaceAll("");
			destStr = dest.toString() + sourceStr;

			// Under the String.length mode with maxLength 10, dest "abcdefgh" plus source "xyz"
			// trims to "abcdefghxy", and removing dest leaves "xy".
			result = truncate(destStr, maxLength);
			result = result.replaceFirst(Pattern.quote(dest.toString()), "");
		}
		return result;
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					tipEnabled = true;
					break;
			}
		};
	};
}
