/*
 * Holds one clip of a ring script, read by parse from an XML element and exposed through read-only
 * getters. parse calls next before looking at any tag and walks the child tags until the caller's
 * end tag, so the parser should be on the clip's start tag when parse is called.
 */
package com.iflytek.http.protocol.querydymlist;

import activity.iflytek.com.commonlib.util.XmlUtil;

import com.iflytek.utility.NumberUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One clip of a made ring's script: its type (1 = spoken text), the text, the name of the
 * voice (anchor) that reads it, the clip's name and the sound effect put on it.
 */
public class ScriptItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mType;
	private String mText;
	private String mAnchor;
	private String mName;
	private String mEffect;

	public int getItemType() {
		return mType;
	}

	public String getItemText() {
		return mText;
	}

	public String getAnchorName() {
		return mAnchor;
	}

	public String getItemName() {
		return mName;
	}

	public boolean hasAnchor() {
		// An empty anchor or effect string counts as absent, the same as null.
		return mAnchor != null && mAnchor.length() > 0;
	}

	public boolean hasEffect() {
		return mEffect != null && mEffect.length() > 0;
	}

	/** Reads <scriptitem><type/><text/><anchor/><name/><effect/></scriptitem> up to its end tag. */
	public static ScriptItem parse(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
		ScriptItem item = new ScriptItem();
		int event = parser.next();
		// Tag names are compared without regard to case. A tag outside the five known ones is
		// stepped over, and a repeated known tag overwrites the earlier value.
		while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(parser.getName()))) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("type".equalsIgnoreCase(tag)) {
					// A clip without a type tag keeps mType at 0.
					item.mType = NumberUtils.parseInt(XmlUtil.readTagText(parser, tag));
				} else if ("text".equalsIgnoreCase(tag)) {
					item.mText = XmlUtil.readTagText(parser, tag);
				} else if ("anchor".equalsIgnoreCase(tag)) {
					item.mAnchor = XmlUtil.readTagText(parser, tag);
				} else if ("name".equalsIgnoreCase(tag)) {
					item.mName = XmlUtil.readTagText(parser, tag);
				} else if ("effect".equalsIgnoreCase(tag)) {
					item.mEffect = XmlUtil.readTagText(parser, tag);
				}
			}
			event = parser.next();
		}
		return item;
	}
}
