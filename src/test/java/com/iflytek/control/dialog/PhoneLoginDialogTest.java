/*
 * Robolectric tests of PhoneLoginDialog against the account server from AccountHost. They cover
 * asking for a verification code, logging in with it, binding a number that already belongs to
 * another account, and logging in by SMS uplink. The code the server issued is read back with
 * AccountHandlers.codeFor. Requests finish asynchronously, so each step waits with
 * AccountHost.waitFor on a toast, a flag or a dialog field. Success is judged from the ConfigInfo
 * held by AppConfigManager.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.iflytek.StartHost;
import com.iflytek.essentialring.R;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.fragment.MineTabFragment;
import com.iflytek.ui.helper.LoginStateHelper;
import com.iflytek.ui.login.AccountHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import server.AccountHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login with the code the stand-in sent (a wrong code is refused), and binding a number (2108 asks first). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginDialogTest {

	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

	/**
	 * Records what the dialog reports; cancellation is ignored.
	 */
	private static class Callback implements PhoneLoginDialog.LoginCallback {
		LoginResult failed;
		boolean succeeded;

		@Override
		public void onCancel() {
		}

		@Override
		public void onSuccess() {
			succeeded = true;
		}

		@Override
		public void onFailed(LoginResult result) {
			failed = result;
		}
	}

	@Test
	public void mineTabLoginWithIssuedCodeRefusesWrongOne() throws Exception {
		Activity a = StartHost.launch().get();
		StartHost.settle(500);
		a.findViewById(R.id.tab_4_view).performClick();
		StartHost.settle(300);
		MineTabFragment mine = (MineTabFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("wode");
		// On the mine tab this entry opens the phone login dialog.
		mine.getView().findViewById(R.id.store_ring_layout).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final EditText code = (EditText) dialog.findViewById(R.id.input_caller_codeedit);
		((EditText) dialog.findViewById(R.id.input_caller_numedit)).setText("13900000001");
		// With only the number filled in, OK asks for a code; the wait requires both a code issued
		// on the server and the success toast.
		dialog.findViewById(R.id.dlg_ok).performClick();
		AccountHost.waitFor(() -> AccountHandlers.codeFor(server, "13900000001") != null
				&& a.getString(R.string.get_randomcode_success).equals(ShadowToast.getTextOfLatestToast()));
		String issued = AccountHandlers.codeFor(server, "13900000001");

		// Always types a wrong code: 222222 if the issued code is 111111, otherwise 111111.
		code.setText(issued.equals("111111") ? "222222" : "111111");
		dialog.findViewById(R.id.dlg_ok).performClick();
		AccountHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppConfigManager.getInstance().getConfigInfo().isLogin());

		// the code, as the SMS brings it, fills the field by itself
		LoginStateHelper.getInstance().onMessage("【铃声】您的验证码是" + issued + "，5分钟内有效");
		assertEquals(issued, code.getText().toString());
		dialog.findViewById(R.id.dlg_ok).performClick();
		AccountHost.waitFor(() -> AppConfigManager.getInstance().getConfigInfo().isLogin());
		assertEquals("13900000001", AppConfigManager.getInstance().getConfigInfo().getCaller());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bindNumberOfAnotherAccountAfterConfirming() throws Exception {
		// Logging in 13900000003 first makes it an existing account. The session then ends as
		// 13900000002, whose user id must survive the binding.
		AccountHost.login(server, "13900000003");
		ConfigInfo config = AccountHost.login(server, "13900000002");
		String userId = config.getUserId();
		AnimationActivity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		final boolean[] bound = new boolean[1];
		// Built with 1 and a null callback; the result arrives through the LoginListener set
		// below.
		PhoneLoginDialog dialog = new PhoneLoginDialog(activity, 1, null);
		dialog.setLoginListener(new PhoneLoginDialog.LoginListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess() {
				bound[0] = true;
			}

			@Override
			public void onFailed() {
			}
		});
		dialog.show();
		dialog.callerInput.setText("13900000003");
		dialog.getCodeAgainButton.performClick();
		// A null progressDialog means the code request has finished.
		AccountHost.waitFor(() -> AccountHandlers.codeFor(server, "13900000003") != null && dialog.progressDialog == null);
		dialog.codeInput.setText(AccountHandlers.codeFor(server, "13900000003"));
		dialog.okButton.performClick();
		// Binding a number owned by another account first shows an AskDialog, and the positive
		// button confirms.
		AccountHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AskDialog);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountHost.waitFor(() -> bound[0]);
		assertEquals(userId, AppConfigManager.getInstance().getConfigInfo().getUserId());
		assertEquals("13900000003", AppConfigManager.getInstance().getConfigInfo().getCaller());
	}

	@Test
	public void smsUplinkLoginWhenOperatorKnowsTheNumber() throws Exception {
		AnimationActivity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		StartHost.settle(300);
		// The SMS login button sends its message to this uplink number.
		AppConfigManager.getInstance().getConfigInfo().setSMSUpLinkNo("10690000");
		final Callback callback = new Callback();
		PhoneLoginDialog dialog = new PhoneLoginDialog(activity, 3, callback);
		dialog.show();
		dialog.smsLoginButton.performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10690000", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("p="));
		// Drains started services until query_user_info appears; it must be started in login mode,
		// not bind mode.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (started != null && !"query_user_info".equals(started.getAction())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals("login", started.getStringExtra("loginorbind"));

		// Gives the server the number for the uplink, then runs the captured service intent by
		// hand so the query finds it.
		AccountHandlers.smsUplink(server, "", "13900000061");
		Robolectric.buildService(KuRingManagerService.class, started).create().startCommand(0, 1);
		AccountHost.waitFor(() -> callback.succeeded);
		assertEquals("13900000061", AppConfigManager.getInstance().getConfigInfo().getCaller());
	}
}
