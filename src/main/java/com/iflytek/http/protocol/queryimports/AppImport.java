/*
 * Holds one promoted app for a place in the app, with the place numbers as constants. The static
 * lookups read the application's saved QueryImportResult, so they reflect whatever list was last
 * parsed there, and getCurAppImport never returns null.
 */
package com.iflytek.http.protocol.queryimports;

import com.iflytek.ui.MyApplication;

import java.io.Serializable;

/**
 * One promoted app and the place in the app that shows it (type): the entrance image, the popup
 * (image, title, tips, buttons, style 1 to 3) and the app to open (package) or download (url).
 */
public class AppImport implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int IMPORT_TYPE_FIND = 1;
	public static final int IMPORT_TYPE_CHECK_UPDATE = 2;
	public static final int IMPORT_TYPE_EDIT = 3;
	public static final int IMPORT_TYPE_MORE = 4;
	public static final int IMPORT_TYPE_VIP_CONTACT = 5;

	public int type;
	public String entranceimg;
	public String popupsimg;
	public String title;
	public String tips;
	public String okbtn;
	public String cancelbtn;
	public String pgnm;
	public String url;
	public String popstyle;

	public int getPopWindowStyle() {
		try {
			// A missing or non-numeric popstyle, such as null or "a", falls back to style 1. Any
			// other number, such as "7", is returned as is and is not checked against 1 to 3.
			return Integer.parseInt(popstyle);
		} catch (Exception e) {
			return 1;
		}
	}

	/** The promotion of that place from the saved list, or an empty one of that place. */
	public static AppImport getCurAppImport(int type) {
		AppImport i = getCurAppImportNoDefault(type);
		if (i == null) {
			// The empty promotion has only its type set, with every text and address null.
			i = new AppImport();
			i.type = type;
		}
		return i;
	}

	/** The promotion of that place from the saved list, or null. */
	public static AppImport getCurAppImportNoDefault(int type) {
		return MyApplication.getInstance().getImportResult().getImport(type);
	}
}
