/*
 * Turns names into toneless lower-case pinyin one char at a time and derives an index letter from
 * the result. A shared output format, set once in the static block, drops tones and writes ü as v.
 */
package com.iflytek.utility;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音 (pinyin4j, 多音字取第一个读音), 用于联系人和歌曲的字母索引
 */
public class PinyinUtils {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 名字的拼音, 小写, 去掉空格; 空名字返回"" */
	public static String getPinyin(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error is printed, and the char is then kept as it is.
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				out.append(readings[0]);
			} else if (c != ' ') {
				out.append(c);
			}
		}
		return out.toString().toLowerCase(Locale.US);
	}

	/** 填充联系人的全拼和首字母 (A-Z, 不是字母时为"") */
	public static void fillPinyin(String name, ContactInfo info) {
		String pinyin = getPinyin(name);
		info.mNamePinYin = pinyin;
		// An empty pinyin yields '#', which is not a letter, so the prefix ends up empty.
		char first = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
		info.mNamePinYinPrefix = isLetter(first) ? String.valueOf(first) : "";
	}

	/** 是否索引栏的字母 (A-Z, 不分大小写) */
	public static boolean isLetter(char c) {
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z';
	}
}
