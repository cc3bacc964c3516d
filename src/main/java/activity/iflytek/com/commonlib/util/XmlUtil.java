/*
 * One static helper that checks the parser's position before it reads an element's text.
 */
package activity.iflytek.com.commonlib.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reading helpers for pull parsers.
 */
public class XmlUtil {

	/** The trimmed text of the element the parser stands on; the parser ends on its end tag. */
	public static String readTagText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		// Throws XmlPullParserException unless the current event is the start tag named tagName;
		// the null namespace matches any namespace.
		parser.require(XmlPullParser.START_TAG, null, tagName);
		// nextText throws when the element contains child elements.
		return parser.nextText().trim();
	}
}
