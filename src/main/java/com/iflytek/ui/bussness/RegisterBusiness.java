/*
 * Chooses and shows the dialog that opens a missing service, reading the shared config for whether
 * the operator only opens it on its website.
 */
package com.iflytek.ui.bussness;

import android.content.Context;

import com.iflytek.control.dialog.OpenDiyRingDialog2;
import com.iflytek.control.dialog.OpenRingDialog;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.AppConfigManager;

/**
 * Offers to open the services a user lacks before a ring can be set: type 1 the colour ring
 * (OpenRingDialog: dial the operator when it only opens there, else open in the app), 2 the DIY
 * ring and 3 both (OpenDiyRingDialog2).
 */
public class RegisterBusiness {

	public static void showRegister(Context context, int type, String workId, String workType, String name,
			String taskType, boolean unCheck, OpenDiyRingDialog2.OnOpenDiyRingListener diyListener,
			OpenRingDialog.OpenRingListener ringListener) {
		ConfigInfo cf = AppConfigManager.getInstance().getConfigInfo();
		// The website rule wins over type: with it set, types 2 and 3 also get OpenRingDialog with
		// openType 1; without it, type 1 gets openType 2.
		if (type == 1 || cf.isNeedOpenOnOfficeWebsite()) {
			int openType = cf.isNeedOpenOnOfficeWebsite() ? 1 : 2;
			new OpenRingDialog(context, openType, null, name, workId, null, unCheck, ringListener).show();
		} else {
			new OpenDiyRingDialog2(context, type, null, name, workId, workType, unCheck, diyListener).show();
		}
	}
}
