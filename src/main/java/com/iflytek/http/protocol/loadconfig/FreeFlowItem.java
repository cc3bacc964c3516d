/*
 * Holds a flow type, a host URL and a list of host replacements. The list starts empty rather than
 * null, so callers can add to it directly.
 */
package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One operator's free-flow pack: the operator and connection type it applies to, the address
 * requests go to, and the hosts it rewrites.
 */
public class FreeFlowItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The known values for mFlowType, one NET and one WAP name per operator; nothing here checks
	 * that mFlowType is one of them.
	 */
	public static final String FLOW_TYPE_MOBILE = "cmnet";
	public static final String FLOW_TYPE_MOBILE_WAP = "cmwap";
	public static final String FLOW_TYPE_UNICOM = "uninet";
	public static final String FLOW_TYPE_UNICOM_WAP = "uniwap";
	public static final String FLOW_TYPE_TELCOM = "ctnet";
	public static final String FLOW_TYPE_TELCOM_WAP = "ctwap";

	public String mFlowType;
	public String mHostUrl;
	public List<FreeFlowHost> mHostsList = new ArrayList<FreeFlowHost>();
}
