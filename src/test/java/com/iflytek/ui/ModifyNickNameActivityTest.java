/*
 * Drives the nickname page under Robolectric against a RingServer started once for the class.
 * After a number logs in, it checks that the field shows the account's nickname and caps input at
 * 12 characters. It then checks that saving updates both the server's accounts table and the app's
 * ConfigInfo. Last, it checks that a successful reply carrying no account data leaves the stored
 * nickname and user id as they were.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.login.AccountHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RingServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new nickname is kept by the stand-in and the account; one over 12 characters is refused on the
 * phone; a reply without the account keeps the stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyNickNameActivityTest {

	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

	@Test
	public void nicknameChangesOnStandIn() throws Exception {
		ConfigInfo config = AccountHost.login(server, "13900000041");
		ModifyNickNameActivity a = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.edit_user_nickname);
		assertEquals("用户0041", edit.getText().toString());

		// Thirteen characters go in, and the length check expects 12, so the field itself drops
		// the extra one before any save is tried.
		edit.setText("一二三四五六七八九十一二三");
		assertEquals(12, edit.getText().length());

		edit.setText("铃声达人");
		a.onRightButtonClick();
		// The save finishes asynchronously; waitFor polls until the page finishes, so the checks
		// below see the reply's effects.
		AccountHost.waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject account = (JSONObject) server.store.table("accounts").get(config.getUserId());
		assertEquals("铃声达人", account.getString("nickname"));
		assertEquals("铃声达人", AppConfigManager.getInstance().getConfigInfo().getNickName());

		// a successful reply without the account keeps the stored account
		server.on("modify_userinfo", req -> RingServer.ok());
		ModifyNickNameActivity again = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
		((EditText) again.findViewById(R.id.edit_user_nickname)).setText("新名字");
		again.onRightButtonClick();
		AccountHost.waitFor(() -> again.isFinishing());
		assertEquals("铃声达人", AppConfigManager.getInstance().getConfigInfo().getNickName());
		// The config loaded afresh still carries the logged-in user id, so the empty reply did not
		// clear the account.
		assertEquals(config.getUserId(), ConfigInfo.load(again).getUserId());
	}
}
