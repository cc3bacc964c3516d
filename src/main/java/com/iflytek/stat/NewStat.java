/*
 * Constant strings only, in two groups: location types and object types. "act" is in both groups,
 * so the group a constant comes from, not its text, tells which kind is meant.
 */
package com.iflytek.stat;

/** The location and object types of the action log. */
public class NewStat {

	public static final String LOCTYPE_ACT = "act";
	public static final String LOCTYPE_CATEGORY = "category";
	public static final String LOCTYPE_GOODAPP = "goodapp";
	public static final String LOCTYPE_LOCALMUSICEDIT = "localmusicedit";

	public static final String OBJTYPE_ACT = "act";
	public static final String OBJTYPE_GOODAPP = "app";
	public static final String OBJTYPE_PROG = "prog";
}
