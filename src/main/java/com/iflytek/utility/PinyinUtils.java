package com.iflytek.utility;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音 (系统ICU的Han-Latin转换), 用于联系人和歌曲的字母索引
 */
public class PinyinUtils {
	private static Transliterator sTransliterator;

	/** 名字的拼音, 小写, 去掉空格; 空名字返回"" */
	public static synchronized String getPinyin(String name) {
		if (name == null) {
			return "";
		}
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sTransliterator.transliterate(name).replace(" ", "").toLowerCase(Locale.US);
	}

	/** 填充联系人的全拼和首字母 (A-Z, 不是字母时为"") */
	public static void fillPinyin(String name, ContactInfo info) {
		String pinyin = getPinyin(name);
		info.mNamePinYin = pinyin;
		char first = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
		info.mNamePinYinPrefix = isLetter(first) ? String.valueOf(first) : "";
	}

	/** 是否索引栏的字母 (A-Z, 不分大小写) */
	public static boolean isLetter(char c) {
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z';
	}
}
