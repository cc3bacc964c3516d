/*
 * Reads the bundled apn XML resource into a map from network name to an on/off flag. loadApnConfig
 * opens the resource and hands the parser to parseApnConfig. That method walks the start tags,
 * reads the text of each recognised element as a boolean and stores it under a fixed key. A
 * closing apns tag ends the walk early. Parse errors are printed and swallowed, so the map keeps
 * whatever entries were read before the failure.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.content.res.XmlResourceParser;

import activity.iflytek.com.commonlib.util.XmlUtil;

import com.iflytek.essentialring.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApnConfigParser {
	/**
	 * Created lazily on the first getInstance call, with no synchronisation. The constructor is
	 * public, so separate instances with their own maps can also exist.
	 */
	public static ApnConfigParser instance = null;

	/**
	 * For two entries the key differs from the tag name: g3wap is stored as 3gwap and g3net as
	 * 3gnet. A repeated tag overwrites the earlier value. Boolean.parseBoolean maps any text other
	 * than a case-insensitive true to false.
	 */
	private Map<String, Boolean> networkEnabled;

	public static ApnConfigParser getInstance() {
		if (null == instance) {
			instance = new ApnConfigParser();
		}
		return instance;
	}

	public ApnConfigParser() {
		networkEnabled = new HashMap<String, Boolean>();
	}

	// 解析apn.xml配置文件
	private void parseApnConfig(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			if (null != nodeName) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if ("g3wap".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "g3wap"));
						networkEnabled.put("3gwap", flag);
					} else if ("g3net".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "g3net"));
						networkEnabled.put("3gnet", flag);
					} else if ("uniwap".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "uniwap"));
						networkEnabled.put("uniwap", flag);
					} else if ("uninet".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "uninet"));
						networkEnabled.put("uninet", flag);
					} else if ("cmwap".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "cmwap"));
						networkEnabled.put("cmwap", flag);
					} else if ("cmnet".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "cmnet"));
						networkEnabled.put("cmnet", flag);
					} else if ("ctwap".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "ctwap"));
						networkEnabled.put("ctwap", flag);
					} else if ("ctnet".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "ctnet"));
						networkEnabled.put("ctnet", flag);
					} else if ("wifi".equalsIgnoreCase(nodeName)) {
						Boolean flag = Boolean.parseBoolean(XmlUtil
								.readTagText(parser, "wifi"));
						networkEnabled.put("wifi", flag);
					}
				}
					break;
				case XmlPullParser.END_TAG: {
					// Stopping at the apns end tag leaves the rest of the document unread.
					if ("apns".equalsIgnoreCase(parser.getName())) {
						return;
					}
				}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	// 加载apn.xml配置文件
	public void loadApnConfig(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.apn);
		try {
			parseApnConfig(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
