package com.iflytek.http.protocol.revbs;

import java.io.Serializable;

/** One sound effect (reverb) of the edit page: its id, name and the icon shown for it. */
public class RevbItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String picname;
}
