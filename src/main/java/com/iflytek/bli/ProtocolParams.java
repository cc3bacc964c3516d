/*
 * Collects request parameters as a plain list: entries with the same name are all kept, and
 * getParams hands out the live list rather than a copy.
 */
package com.iflytek.bli;

import java.util.ArrayList;

/**
 * The ordered name/value parameters of one request.
 */
public class ProtocolParams {

	public static class ProtocolParam {
		/**
		 * Public fields that start as the constructor arguments and can be reassigned.
		 */
		public String Name;
		public String Value;

		public ProtocolParam(String name, String value) {
			Name = name;
			Value = value;
		}
	}

	private final ArrayList<ProtocolParam> mParams = new ArrayList<ProtocolParam>();

	public void addParam(String name, String value) {
		// Appends at the end with no null check, so the list order is the call order.
		mParams.add(new ProtocolParam(name, value));
	}

	public ArrayList<ProtocolParam> getParams() {
		return mParams;
	}
}
