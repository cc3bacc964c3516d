/*
 * Prefixes the XML declaration and writes the root tree with no whitespace; without a root, only
 * the declaration is returned.
 */
package com.iflytek.xml.pack;

/**
 * Writes an XmlDocument as UTF-8 XML text.
 */
public class XmlSerializer {

	public static String serialize(XmlDocument doc) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (doc.getRoot() != null) {
			doc.getRoot().write(out);
		}
		return out.toString();
	}
}
