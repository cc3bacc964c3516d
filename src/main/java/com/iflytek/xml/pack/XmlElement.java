/*
 * Tree node that writes itself recursively: open tag, escaped text, then the children in the order
 * they were added, then the close tag.
 */
package com.iflytek.xml.pack;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of an XmlDocument: a name, an optional text and child elements.
 */
public class XmlElement {

	private final String mName;
	private String mText;
	private final List<XmlElement> mChildren = new ArrayList<XmlElement>();

	public XmlElement(String name) {
		mName = name;
	}

	/**
	 * Returns the new child rather than this element, so a caller builds a subtree by working on
	 * the result.
	 */
	public XmlElement addChild(String name) {
		XmlElement child = new XmlElement(name);
		mChildren.add(child);
		return child;
	}

	public void setText(String text) {
		mText = text;
	}

	void write(StringBuilder out) {
		// Names are written as given, with no escaping and no attributes; an element without text
		// or children still gets both tags, as <a></a>.
		out.append('<').append(mName).append('>');
		if (mText != null) {
			XmlStreamWriter.appendText(out, mText);
		}
		for (XmlElement child : mChildren) {
			child.write(out);
		}
		out.append("</").append(mName).append('>');
	}
}
