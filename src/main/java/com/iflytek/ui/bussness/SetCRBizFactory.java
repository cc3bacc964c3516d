/*
 * Picks the ring business class by operator code.
 */
package com.iflytek.ui.bussness;

import com.iflytek.control.dialog.OpenRingDialog;
import com.iflytek.ui.AnimationActivity;

/** Makes the colour-ring business of a user's operator: 1 mobile, 2 unicom, 3 telecom. */
public class SetCRBizFactory {

	public static BaseRingBiz create(int operator, AnimationActivity activity,
			OpenRingDialog.OpenRingListener openListener, RingSetter.RingSetListener setListener) {
		// Operators 2 and 3 share OperatorRingBiz, told apart by the code it is given; any other
		// value throws IllegalArgumentException.
		switch (operator) {
		case 1:
			return new MobileRingBiz(activity, setListener);
		case 2:
		case 3:
			return new OperatorRingBiz(operator, activity, setListener);
		default:
			throw new IllegalArgumentException("unknown operator " + operator);
		}
	}
}
