/*
 * Collects named values and writes them as one named group through the XML stream writer.
 */
package com.iflytek.http.protocol.uploadscript;

import com.iflytek.xml.pack.XmlStreamWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of an uploaded work, written into the request as a group of named values.
 */
public class UploadScriptInfo {

	/**
	 * A LinkedHashMap, so the group lists its entries in the order they were first put.
	 */
	public final Map<String, String> mValues = new LinkedHashMap<String, String>();

	public void appendScriptInfo(String groupName, XmlStreamWriter writer) throws IOException {
		writer.startGroup(groupName);
		for (Map.Entry<String, String> e : mValues.entrySet()) {
			// addElement takes the value first and the name second.
			writer.addElement(e.getValue(), e.getKey());
		}
		writer.endGroup(groupName);
	}
}
