/*
 * Scene keys are plain strings: fixed ones for home and new rings, and "category_" plus an id for
 * columns. The current scene is whatever key MyApplication holds.
 */
package com.iflytek.ui.bussness;

import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.UiHelper;

/**
 * The scene keys the app reports business actions under (which list or page the user is in),
 * and the page states that go with them.
 */
public class BusinessUtil {

	public static String getDefaultSessionKey() {
		return "home";
	}

	public static String getNewRingSessionKey() {
		return "newring";
	}

	public static String getSessionKey(String categoryId) {
		// For example, id "12" gives "category_12", and a null id gives "category_null".
		return "category_" + categoryId;
	}

	public static String getCurrentScene() {
		return MyApplication.getInstance().getSessionKey();
	}

	/** The extra parameter of an open-service request: the scene it was opened from. */
	public static String getOpenRingParams() {
		// The open-service parameter is the current scene key itself.
		return getCurrentScene();
	}

	public static UiHelper getLikeRingHelper() {
		// Both helpers return a new UiHelper on every call, so nothing is shared between callers.
		return new UiHelper();
	}

	public static UiHelper getMakeWorkHelper() {
		return new UiHelper();
	}
}
