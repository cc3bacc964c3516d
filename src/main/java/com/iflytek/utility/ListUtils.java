/*
 * Reads a list's size, emptiness and items, treating a null list like an empty one.
 */
package com.iflytek.utility;

import java.util.List;

/**
 * Null-safe list reads.
 */
public class ListUtils {

	public static boolean isNotEmpty(List<?> list) {
		return list != null && !list.isEmpty();
	}

	public static int size(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/** The item at the index, or null when the list is null or the index is out of range. */
	public static <T> T get(List<T> list, int index) {
		// Checks the range first, so get() never throws for index -1 or an index equal to size().
		return list == null || index < 0 || index >= list.size() ? null : list.get(index);
	}
}
