/*
 * Holds one ring label, read by parse from an XML element, and formats it for display with its use
 * count.
 */
package com.iflytek.http.protocol.querydymlist;

import activity.iflytek.com.commonlib.util.XmlUtil;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A label users put on a ring, with how many put it there. */
public class RingLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mId;
	public String mName;
	public String mCount;

	/** "name(count)", or the name alone without a count. */
	public CharSequence formatText() {
		// For name "funny" and count "12" this gives "funny(12)". A null or empty count gives the
		// name alone, which may itself be null.
		return mCount == null || mCount.length() == 0 ? mName : mName + "(" + mCount + ")";
	}

	/** Reads <label><id/><name/><count/></label> up to its end tag. */
	public static RingLabel parse(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
		RingLabel label = new RingLabel();
		int event = parser.next();
		// Child tags are matched without regard to case, and unknown ones are skipped. Reading
		// stops at the caller's end tag or the end of the document, leaving null any field whose
		// tag was not seen.
		while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(parser.getName()))) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("id".equalsIgnoreCase(tag)) {
					label.mId = XmlUtil.readTagText(parser, tag);
				} else if ("name".equalsIgnoreCase(tag)) {
					label.mName = XmlUtil.readTagText(parser, tag);
				} else if ("count".equalsIgnoreCase(tag)) {
					label.mCount = XmlUtil.readTagText(parser, tag);
				}
			}
			event = parser.next();
		}
		return label;
	}
}
