/*
 * Maps operator return-code strings to what the caller should do next.
 */
package com.iflytek.ui.bussness;

/** What the operator's return codes of a colour-ring request ask for. */
public class ReturnCodeHelper {

	/** The service a "not opened" code names: 1 colour ring, 2 DIY ring, 3 both. */
	public static int getFreeType(String returnCode) {
		if ("7010".equals(returnCode)) {
			return 1;
		} else if ("7019".equals(returnCode)) {
			return 3;
		}
		// Every other code, null included, counts as the DIY ring.
		return 2;
	}

	/** "7020": the operator wants the user to confirm the order once more. */
	public static boolean needConfirm(String returnCode) {
		return "7020".equals(returnCode);
	}
}
