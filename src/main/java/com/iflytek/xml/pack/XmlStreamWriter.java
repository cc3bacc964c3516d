/*
 * Builds XML text straight into a buffer that already starts with the declaration. A stack of the
 * names of groups still open lets them be closed in reverse order. startElement and startGroup do
 * the same thing, and addElement writes a complete leaf with escaped text. toXmlString closes
 * whatever is still open before returning the text.
 */
package com.iflytek.xml.pack;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML in one pass: an outer element, groups inside it and value elements.
 */
public class XmlStreamWriter {

	private final StringBuilder mOut = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	private final Deque<String> mOpen = new ArrayDeque<String>();

	public void startElement(String name) {
		startGroup(name);
	}

	public void startGroup(String name) {
		mOut.append('<').append(name).append('>');
		mOpen.push(name);
	}

	/** Closes the innermost open group, which must be the one named. */
	public void endGroup(String name) {
		// Closing out of order, or while nothing is open (peek then gives null), throws instead of
		// writing unbalanced tags.
		if (!name.equals(mOpen.peek())) {
			throw new IllegalStateException("open group is " + mOpen.peek() + ", not " + name);
		}
		mOut.append("</").append(mOpen.pop()).append('>');
	}

	public void addElement(String value, String name) {
		mOut.append('<').append(name).append('>');
		if (value != null) {
			appendText(mOut, value);
		}
		mOut.append("</").append(name).append('>');
	}

	public String toXmlString() {
		while (!mOpen.isEmpty()) {
			// Closes the innermost group first: after startGroup(a) and startGroup(b), the text
			// ends with </b></a>. The groups stay closed, so a second call returns the same text.
			endGroup(mOpen.peek());
		}
		return mOut.toString();
	}

	/** A text that is a whole CDATA section is written as it is; any other text is escaped. */
	static void appendText(StringBuilder out, String text) {
		if (text.startsWith("<![CDATA[") && text.endsWith("]]>")) {
			out.append(text);
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// Only <, >, & and the double quote are replaced; apostrophes and all other characters
			// pass through as they are.
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			default: out.append(c);
			}
		}
	}
}
