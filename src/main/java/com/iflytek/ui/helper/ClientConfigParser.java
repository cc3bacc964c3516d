/*
 * Holds client settings read from the bundled client_config XML resource, plus two static switches
 * read from string resources. loadClientConfig feeds the resource parser to parseClientConfig,
 * which overwrites a field default only when it finds the matching element. A closing config tag
 * stops the walk. Parse errors are printed and swallowed, so fields keep their defaults or the
 * values read before the failure.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.content.res.XmlResourceParser;

import activity.iflytek.com.commonlib.util.XmlUtil;

import com.iflytek.essentialring.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClientConfigParser {
	private static ClientConfigParser instance = null;

	public static ClientConfigParser getInstance() {
		if (null == instance) {
			instance = new ClientConfigParser();
		}
		return instance;
	}

	private ClientConfigParser() {
	}

	/**
	 * These are the defaults used when the matching element is absent: logging and both share
	 * flags start true, ring-ring support starts false, and folder starts null.
	 */
	private int retryCount = -1;
	private String folder = null;
	private int mTtsFreeUseAvailable = 0;
	private boolean isSupportRingRing = false;
	private boolean isLogOpen = true;
	private boolean isSupportWeixinFriends = true;
	private boolean isSupportWeixinCircle = true;

	// 解析client_config.xml配置文件
	private void parseClientConfig(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			if (null != nodeName) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if ("folder".equalsIgnoreCase(nodeName)) {
						folder = XmlUtil.readTagText(parser, nodeName);
					} 
					else if ("support_set_ringring"
							.equalsIgnoreCase(nodeName)) {
						isSupportRingRing = Boolean.parseBoolean(XmlUtil.readTagText(
								parser, nodeName));
					} else if ("log".equalsIgnoreCase(nodeName)) {
						// Boolean.parseBoolean turns any text other than a case-insensitive true
						// into false, so a malformed log value disables logging.
						isLogOpen = Boolean.parseBoolean(XmlUtil.readTagText(
								parser, nodeName));
					}else if ("support_weixin_friends".equalsIgnoreCase(nodeName)) {
						isSupportWeixinFriends = Boolean.parseBoolean(XmlUtil.readTagText(
								parser, nodeName));
					}else if ("support_weixin_circle".equalsIgnoreCase(nodeName)) {
						isSupportWeixinCircle = Boolean.parseBoolean(XmlUtil.readTagText(
								parser, nodeName));
					}
				}
					break;
				case XmlPullParser.END_TAG: {
					if ("config".equalsIgnoreCase(nodeName)) {
						return;
					}
				}
					break;
				}
			}
			eventType = parser.next();
		}
	}

	public static boolean supportsFreeUse(Context context) {
		// The resource value is trimmed, so " 1 " counts as enabled. Any other text, including an
		// empty string, means off.
		return "1".equals(context.getString(R.string.support_free_use).trim());
	}
	
	public static boolean supportsFreeFlow(Context context) {
		return "1".equals(context.getString(R.string.support_free_flow).trim());
	}

	// 加载client_config.xml配置文件
	public void loadClientConfig(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.client_config);
		try {
			parseClientConfig(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isLogEnabled() {
		return isLogOpen;
	}
}
