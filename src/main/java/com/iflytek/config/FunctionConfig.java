/*
 * Parses a compiled XML resource into one object of public fields. Each element other than config
 * yields a name and its trimmed text, and set routes that pair to the matching field. Fields keep
 * their initial values when their element is absent, so the defaults here (true for features such
 * as download and share, 1 for both counts) are part of the result.
 */
package com.iflytek.config;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

/**
 * The switches of res/xml/function_config: each element under config names a field, and its text
 * is the value ("true"/"false", or a number for mode, state, maxcount and mincount).
 */
public class FunctionConfig {

	/**
	 * Stays 0 when the file leaves it out, as do state and the switches that start false.
	 */
	public int mode;
	public int state;
	/**
	 * Both counts start at 1 rather than 0.
	 */
	public int maxCount = 1;
	public int minCount = 1;
	public boolean splashEnabled = true;
	public boolean guideEnabled = true;
	public boolean adEnabled;
	public boolean enabled;
	public boolean optionC;
	public boolean optionD;
	public boolean musicEnabled;
	public boolean bannerShown;
	public boolean loopEnabled;
	public boolean shuffleEnabled;
	public boolean nightModeEnabled;
	public boolean offlineEnabled;
	public boolean downloadEnabled = true;
	public boolean shareEnabled = true;
	public boolean commentEnabled = true;
	public boolean likeEnabled = true;
	public boolean followEnabled = true;
	public boolean recordEnabled = true;
	public boolean showTabEnabled;

	/** Returns null when context is null or the file cannot be read. */
	public static FunctionConfig parse(int resId, Context context) {
		if (null == context) {
			return null;
		}
		// getXml gives a parser over the compiled resource, positioned at the start of the
		// document.
		XmlPullParser parser = context.getResources().getXml(resId);
		try {
			FunctionConfig config = new FunctionConfig();
			int eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				// The root element config is skipped by name, in any letter case; every other
				// start tag, at any depth, is read as a setting.
				if (XmlPullParser.START_TAG == eventType && !"config".equalsIgnoreCase(parser.getName())) {
					// nextText moves the parser to the element's end tag. An element with child
					// elements makes it throw, which ends the whole parse with null.
					config.set(parser.getName(), parser.nextText().trim());
				}
				// next() then steps past that end tag.
				eventType = parser.next();
			}
			return config;
		} catch (Exception e) {
			// A bad number in mode, state, maxcount or mincount also lands here, so one bad value
			// discards every setting.
			e.printStackTrace();
		}
		return null;
	}

	private void set(String name, String value) {
		// Only "true", in any letter case, turns a switch on; "1", "yes" or empty text all mean
		// false.
		boolean on = "true".equalsIgnoreCase(value);
		// Names match ignoring case, an unknown name changes nothing, and a later element with the
		// same name overwrites an earlier one.
		if ("mode".equalsIgnoreCase(name)) {
			// parseInt accepts only a plain integer; surrounding spaces are fine only because the
			// text was trimmed.
			mode = Integer.parseInt(value);
		} else if ("state".equalsIgnoreCase(name)) {
			state = Integer.parseInt(value);
		} else if ("maxcount".equalsIgnoreCase(name)) {
			maxCount = Integer.parseInt(value);
		} else if ("mincount".equalsIgnoreCase(name)) {
			minCount = Integer.parseInt(value);
		} else if ("splash".equalsIgnoreCase(name)) {
			splashEnabled = on;
		} else if ("guide".equalsIgnoreCase(name)) {
			guideEnabled = on;
		} else if ("ad".equalsIgnoreCase(name)) {
			adEnabled = on;
		} else if ("enabled".equalsIgnoreCase(name)) {
			enabled = on;
		} else if ("optionc".equalsIgnoreCase(name)) {
			optionC = on;
		} else if ("optiond".equalsIgnoreCase(name)) {
			optionD = on;
		} else if ("music".equalsIgnoreCase(name)) {
			musicEnabled = on;
		} else if ("banner".equalsIgnoreCase(name)) {
			bannerShown = on;
		} else if ("loop".equalsIgnoreCase(name)) {
			loopEnabled = on;
		} else if ("shuffle".equalsIgnoreCase(name)) {
			shuffleEnabled = on;
		} else if ("nightmode".equalsIgnoreCase(name)) {
			nightModeEnabled = on;
		} else if ("offline".equalsIgnoreCase(name)) {
			offlineEnabled = on;
		} else if ("download".equalsIgnoreCase(name)) {
			downloadEnabled = on;
		} else if ("share".equalsIgnoreCase(name)) {
			shareEnabled = on;
		} else if ("comment".equalsIgnoreCase(name)) {
			commentEnabled = on;
		} else if ("like".equalsIgnoreCase(name)) {
			likeEnabled = on;
		} else if ("follow".equalsIgnoreCase(name)) {
			followEnabled = on;
		} else if ("record".equalsIgnoreCase(name)) {
			recordEnabled = on;
		} else if ("showtab".equalsIgnoreCase(name)) {
			showTabEnabled = on;
		}
	}
}
