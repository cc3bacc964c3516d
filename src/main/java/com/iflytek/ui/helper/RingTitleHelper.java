/*
 * Replaces each run of the characters \ / : * ? " < > | with one underscore, so "a:/b" becomes
 * "a_b".
 */
package com.iflytek.ui.helper;

/** Makes a ring's title fit as a file name: characters a file name cannot hold become "_". */
public class RingTitleHelper {

	public static String formatTitle(String title) {
		return title == null ? null : title.replaceAll("[\\\\/:*?\"<>|]+", "_");
	}
}
