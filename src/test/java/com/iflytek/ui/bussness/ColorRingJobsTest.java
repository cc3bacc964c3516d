package com.iflytek.ui.bussness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.iflytek.control.dialog.OpenRingDialog;
import com.iflytek.control.dialog.PleaseCallDialog;
import com.iflytek.control.gnpush.KuRingCordovaActivity;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BizCordovaActivity;
import com.iflytek.ui.OpenBizActivity;
import com.iflytek.ui.ReadColorringRuleActivity;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.BizHandlers;
import server.RingServer;

/** E1-E8: the operator's colour-ring business from its screens, the stand-in playing the operator. */
@RunWith(RobolectricTestRunner.class)
public class ColorRingJobsTest {

	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BizHost.server();
	}

	private static String taskStatus(String caller) {
		JSONArray tasks = (JSONArray) server.store.table("tasks").get(caller);
		return tasks == null ? null : tasks.getJSONObject(tasks.size() - 1).getString("status");
	}

	/** E1: dial the operator, open the colour ring in the app (104), or submit a task for a number (162). */
	@Test
	public void openColourRing() throws Exception {
		BizHost.login("13800001001");
		AnimationActivity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		final boolean[] opened = new boolean[1];
		OpenRingDialog.OpenRingListener listener = new OpenRingDialog.OpenRingListener() {
			@Override
			public void onOpenRingSuccess() {
				opened[0] = true;
			}

			@Override
			public void onOpenRingTaskSuccess(SubmitColorringTaskResult result, int type) {
			}
		};
		new OpenRingDialog(activity, 1, null, "热门海浪01", "b001", "阿明", false, listener).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12530222", dial.getDataString());

		new OpenRingDialog(activity, 2, null, "热门海浪01", "b001", "阿明", false, listener).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> opened[0]);
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isRingUser2());
		assertEquals("1", BizHandlers.state(server, "13800001001").getString("ring"));

		new OpenRingDialog(activity, 2, "13800001002", "热门海浪01", "b001", "阿明", false, listener).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> "2".equals(taskStatus("13800001002")));
		BizHost.waitFor(() -> "0".equals(taskStatus("13800001002")));
		assertEquals("b001", BizHandlers.currentRing(server, "13800001002").getString("id"));
	}

	/** E2: OpenBizActivity opens the DIY ring and the colour ring and returns RESULT_OK; PleaseCallDialog dials. */
	@Test
	public void openDiyAndVip() throws Exception {
		BizHost.login("13800002001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBizActivity.class);
		intent.putExtra("tag_ring_reg_type", 3);
		intent.putExtra("tag_name", "热门海浪01");
		final OpenBizActivity activity = Robolectric.buildActivity(OpenBizActivity.class, intent).setup().get();
		activity.findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1", BizHandlers.state(server, "13800002001").getString("diy"));
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());

		AnimationActivity host = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		new PleaseCallDialog(host).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertEquals("tel:12530222", shadowOf(host).getNextStartedActivity().getDataString());
	}

	/** E7: the operator page: platform login (313), page loaded, order asked by JS, result back to the caller. */
	@Test
	public void operatorPage() throws Exception {
		BizHost.login("13800007001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BizCordovaActivity.class);
		intent.putExtra(BizCordovaActivity.EXTRA_PHONE_NUMBER, "13800007001");
		intent.putExtra(BizCordovaActivity.EXTRA_BIZ_CODE, 2);
		intent.putExtra(BizCordovaActivity.EXTRA_CHARGE_TYPE, "1");
		final BizCordovaActivity activity = Robolectric.buildActivity(BizCordovaActivity.class, intent).setup().get();
		final CordovaWebViewImpl appView = appView(activity);
		final WebView web = (WebView) appView.getView();
		BizHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		// the page's part: it reports being loaded, the activity asks it to order
		activity.getPluginManager().exec("OpenBiz", "cdv_onPageLoaded", "cb1", "[]");
		BizHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("orderBizAndRing('13800007001','pt"));
		activity.getPluginManager().exec("OpenBiz", "cdv_onOpenBizResult", "cb2",
				"[{\"resultcode\":0,\"operatecode\":3}]");
		BizHost.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("open_biz_result_complete",
				shadowOf(activity).getResultIntent().getStringExtra("extra_params_open_biz_result"));
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isRingUser2());
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());

		// an activity page asks the client's info through ClientInfoPlugin
		Intent page = new Intent(RuntimeEnvironment.getApplication(), KuRingCordovaActivity.class);
		page.putExtra("link_url", "http://act.example/page");
		KuRingCordovaActivity act = Robolectric.buildActivity(KuRingCordovaActivity.class, page).setup().get();
		CordovaWebViewImpl actView = appView(act);
		assertTrue(act.getPluginManager().exec("ClientInfo", "cdv_getClientInfo", "cb3", "[]"));
		String callback = shadowOf((WebView) actView.getView()).getLastLoadedUrl();
		assertTrue(callback, callback.contains("cb3") && callback.contains("appcode"));
	}

	/** E8: the colour-ring FAQ page loads its address. */
	@Test
	public void colorringRulePage() throws Exception {
		ReadColorringRuleActivity activity = Robolectric.buildActivity(ReadColorringRuleActivity.class).setup().get();
		WebView web = findWebView(activity.getWindow().getDecorView());
		assertEquals(activity.getString(R.string.usually_qustion), shadowOf(web).getLastLoadedUrl());
	}

	private static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static CordovaWebViewImpl appView(Activity activity) throws Exception {
		Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		return (CordovaWebViewImpl) f.get(activity);
	}
}
