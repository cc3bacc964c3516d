/*
 * String helpers for blank checks, literal splitting, full-width to half-width conversion and line
 * wrapping for a TextView. wrapText first normalizes the text with toHalfWidth. If the text fits
 * and the space left is within getIndentWidth of the indent level, it inserts one break before the
 * last char; if the text does not fit, it breaks greedily using measured char widths.
 * getIndentWidth caches an icon's minimum width on first use.
 */
package com.iflytek.utility;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class TextUtil {

	/** True for null or "". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * 判断字符串是否为空或空白
	 *
	 * @param text
	 * @return
	 */
	public final static boolean isBlank(CharSequence text) {
		return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim());
	}

	/**
	 * The separator is matched literally with indexOf, not as a regex, and the result is null when
	 * it never occurs; "a,,b" with "," gives ["a", "", "b"], and "a," gives ["a", ""].
	 */
	public final static String[] splitString(String source, String regx) {
		String separate = regx;
		String[] parts = null;
		ArrayList<String> strArr = new ArrayList<String>();
		int index = source.indexOf(separate);
		while (index >= 0) {
			if (index == 0)
				strArr.add("");
			else
				strArr.add(source.substring(0, index));
			source = source.substring(index + separate.length());
			index = source.indexOf(separate);
			if (index == -1) {
				strArr.add(source);
			}
		}
		int len = strArr.size();
		if (len == 0) {
			parts = null;
		}
		else {
			parts = new String[len];
			for (int i = 0; i < len; i++) {
				parts[i] = strArr.get(i);
			}
		}
		return parts;
	}

	/**
	 * 判断字符串是否非空或空白
	 *
	 * @param text
	 * @return
	 */
	public final static boolean isNotBlank(CharSequence text) {
		return !isBlank(text);
	}

	/**
	 * 比较两个字符串，如果都为空（null, ""），返回true
	 *
	 * @param leftStr
	 * @param rightStr
	 * @return
	 */
	public static boolean equalsIgnoreEmpty(String leftStr, String rightStr) {
		// Whitespace-only strings count as empty, while two non-blank strings are compared
		// exactly, without trimming.
		if (isBlank(leftStr) && isBlank(rightStr))
			return true;
		if (isNotBlank(leftStr) && isNotBlank(rightStr))
			return leftStr.equals(rightStr);
		return false;
	}

	/**
	 * 全角字符转化为半角
	 *
	 * @param text
	 * @return
	 */
	public static String toHalfWidth(CharSequence text) {
		// Blank input, including whitespace-only text, returns "".
		if (isBlank(text))
			return "";

		char c[] = text.toString().toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == (char) 12288) { // 全角空格
				c[i] = (char) 32;
			}
			else if (c[i] > 65280 && c[i] < 65375) { // 其它全角字符
				// Full-width forms U+FF01 to U+FF5E shift down by 65248 to ASCII, so U+FF21
				// becomes 'A'.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	private static int iconWidth = -1;

	public static int getIndentWidth(int indentLevel) {
		if (iconWidth <= 0)
			iconWidth = MyApplication.getInstance().getResources().getDrawable(R.drawable.ringtype_kuyin)
					.getMinimumWidth();
		int indentWidth = 0;
		// Levels 1 to 14 get one icon width per set bit, so 6 (binary 110) gets two; 0, 15 and any
		// other level get 0.
		switch (indentLevel) {
			case 1:
			case 2:
			case 4:
			case 8:
				indentWidth = iconWidth;
				break;
			case 3:
			case 5:
			case 6:
			case 9:
			case 10:
			case 12:
				indentWidth = iconWidth * 2;
				break;
			case 7:
			case 11:
			case 13:
			case 14:
				indentWidth = iconWidth * 3;
				break;
		}
		return indentWidth;
	}

	public static CharSequence wrapText(CharSequence text, TextView textView, int maxWidth, int indents) {
		CharSequence ret = text;
		if (isNotBlank(ret))
			ret = toHalfWidth(ret);

		if (maxWidth > 0) {
			// Existing line breaks are removed, so only the breaks computed here remain.
			ret = ret.toString().replaceAll("\n", "");
			TextPaint paint = textView.getPaint();
			float textWidth = paint.measureText(ret.toString());
			if (textWidth < maxWidth) {
				if (indents > 0) {
					float tailWidth = maxWidth - textWidth;
					// When the text fits but the space left over is no wider than the indent, a
					// break goes before the last char.
					if (tailWidth <= getIndentWidth(indents)) {
						StringBuilder strBuilder = new StringBuilder(ret);
						strBuilder.insert(strBuilder.length() - 1, '\n');
						ret = strBuilder.toString();
					}
				}
			}
			else {
				char[] cText = ret.toString().toCharArray();
				int len = cText.length;
				float[] charWidth = new float[len];
				for (int i = 0; i < len; i++)
					charWidth[i] = paint.measureText(cText, i, 1);

				List<CharSequence> lines = new ArrayList<CharSequence>();
				float lineWidth = 0, sub = 0;
				int cBegin = 0;
				for (int cEnd = 0; cEnd < len; cEnd++) {
					lineWidth += charWidth[cEnd];
					sub = maxWidth - lineWidth;
					// A line closes once the space left is less than the next char's width, and at
					// the first and last index the threshold is 0. With maxWidth 100 and five
					// chars each 30 wide, the break falls after the third char, giving the lines
					// abc and de.
					if (sub < ((cEnd > 0 && cEnd < len - 1) ? charWidth[cEnd + 1] : 0)) {
						lines.add(new String(cText, cBegin, cEnd + 1 - cBegin));
						cBegin = cEnd + 1;
						lineWidth = 0;
					}
				}
				if (lines.isEmpty())
					lines.add(ret);
				else if (cBegin < len)
					lines.add(new String(cText, cBegin, len - cBegin));
				int size = lines.size();
				StringBuilder strBuilder = new StringBuilder();
				for (int i = 0; i < size; i++) {
					String line = lines.get(i).toString();
					// Leading spaces left at a break are dropped from each line.
					while (line.startsWith(" "))
						line = line.substring(1, line.length());
					strBuilder.append(line);
					if (i < (size - 1))
						strBuilder.append('\n');
				}
				ret = strBuilder.toString();
			}
		}
		return ret;
	}
}
