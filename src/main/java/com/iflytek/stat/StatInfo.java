/*
 * A plain holder with public, mutable fields and no logic. Any field left unset stays null, and
 * pos stays 0.
 */
package com.iflytek.stat;

/** Where an action on a ring happened, for the action log: the page (location) and the object. */
public class StatInfo {

	public String loc;
	public String locId;
	public String locName;
	public String locType;
	public String obj;
	public String objtype;
	public int pos;
}
