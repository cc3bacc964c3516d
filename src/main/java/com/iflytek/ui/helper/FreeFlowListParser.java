/*
 * Walks the XML resource once with a pull parser and builds one FreeFlowItem per freeflow start
 * tag, in document order.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.iflytek.http.protocol.loadconfig.FreeFlowHost;
import com.iflytek.http.protocol.loadconfig.FreeFlowItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the free-flow packs shipped in res/xml: &lt;freeflow type hosturl&gt; elements, each with
 * the &lt;host old new&gt; pairs it rewrites.
 */
public class FreeFlowListParser {

	public static List<FreeFlowItem> parse(Context context, int xmlRes) {
		List<FreeFlowItem> items = new ArrayList<FreeFlowItem>();
		XmlResourceParser parser = context.getResources().getXml(xmlRes);
		try {
			FreeFlowItem item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("freeflow".equals(parser.getName())) {
					item = new FreeFlowItem();
					// Missing attributes are stored as null.
					item.mFlowType = parser.getAttributeValue(null, "type");
					item.mHostUrl = parser.getAttributeValue(null, "hosturl");
					items.add(item);
				} else if ("host".equals(parser.getName()) && item != null) {
					FreeFlowHost host = new FreeFlowHost();
					host.mOldHost = parser.getAttributeValue(null, "old");
					host.mNewHost = parser.getAttributeValue(null, "new");
					item.mHostsList.add(host);
				}
			}
		} catch (Exception e) {
			// On a parse error the items read so far are returned, and the parser is still closed.
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return items;
	}
}
