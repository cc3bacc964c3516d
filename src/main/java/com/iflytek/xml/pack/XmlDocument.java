/*
 * Holds only the root element; addRoot replaces any earlier root, and XmlSerializer reads it
 * through the package-private getRoot.
 */
package com.iflytek.xml.pack;

/**
 * A small XML document tree built by the request builders and written by XmlSerializer.
 */
public class XmlDocument {

	private XmlElement mRoot;

	public XmlElement addRoot(String name) {
		mRoot = new XmlElement(name);
		return mRoot;
	}

	XmlElement getRoot() {
		return mRoot;
	}
}
