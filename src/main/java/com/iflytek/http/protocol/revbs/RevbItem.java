/*
 * Describes one reverb effect, filled either by fastjson from the server's JSON or by parse from a
 * bundled XML resource; parse walks the pull parser's events to the end of the document and builds
 * one item for every "item" start tag, ignoring all other tags.
 */
package com.iflytek.http.protocol.revbs;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One sound effect (reverb) of the edit page: its id, name and the icon shown for it. */
public class RevbItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String picname;
	/**
	 * Only the JSON path can fill this; the XML parse never sets it.
	 */
	public String simg;

	/** The effects shipped in an XML resource: <item id="" name="" picname=""/> each. */
	public static List<RevbItem> parse(int xmlRes, Context context) throws XmlPullParserException, IOException {
		List<RevbItem> list = new ArrayList<RevbItem>();
		XmlResourceParser parser = context.getResources().getXml(xmlRes);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					RevbItem item = new RevbItem();
					// A missing or non-numeric id attribute makes parseInt throw
					// NumberFormatException, which ends the whole parse.
					item.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					item.name = parser.getAttributeValue(null, "name");
					item.picname = parser.getAttributeValue(null, "picname");
					list.add(item);
				}
			}
		} finally {
			// Closed even when parsing throws, so the resource parser is always released.
			parser.close();
		}
		return list;
	}
}
