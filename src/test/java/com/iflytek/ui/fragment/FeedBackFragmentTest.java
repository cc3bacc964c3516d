/*
 * Exercises feedback against a RingServer. The feedback page refuses an empty submit and otherwise
 * sends its content and contact. The creation dialog sends its text along with the type it was
 * built with. Once start-up services have fetched the configs, the page shows a survey link that
 * opens WebViewActivity at the server's file URL. feedback(from) finds the recorded submission by
 * its "from" field.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.StartHost;
import com.iflytek.control.dialog.FeedbackDialog;
import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.WebViewActivity;
import com.iflytek.ui.login.AccountHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.AccountHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback page (107) and the creation feedback dialog (241) reach the stand-in; empty text is
 * not sent; the page's survey is the one of the server's configs.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackFragmentTest {

	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

	private static JSONObject feedback(String from) {
		// Returns the first recorded submission whose from field matches, or null, in which case
		// the getString call after it throws and fails the test.
		for (JSONObject f : AccountHandlers.feedbackOf(server)) {
			if (from.equals(f.getString("from"))) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void feedbackPageAndDialogReachStandIn() throws Exception {
		Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		a.findViewById(R.id.feedbackcommit).performClick();
		// The content is still empty, so the click must leave the page open.
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.editfeedbackcontent)).setText("希望多一些铃声");
		((EditText) a.findViewById(R.id.editfeedbackaddress)).setText("13900000031");
		a.findViewById(R.id.feedbackcommit).performClick();
		AccountHost.waitFor(() -> a.isFinishing());
		assertEquals("希望多一些铃声", feedback("page").getString("content"));
		assertEquals("13900000031", feedback("page").getString("contact"));

		AnimationActivity host = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		// The "2" given here is the type the server is expected to record.
		FeedbackDialog dialog = new FeedbackDialog(host, "2");
		dialog.show();
		((EditText) dialog.findViewById(R.id.edit)).setText("录音效果很好");
		dialog.findViewById(R.id.dlg_ok).performClick();
		AccountHost.waitFor(() -> !dialog.isShowing());
		assertEquals("录音效果很好", feedback("create").getString("content"));
		assertEquals("2", feedback("create").getString("type"));
	}

	@Test
	public void surveyOfTheServersConfigOpensInTheAppsWebPage() throws Exception {
		StartHost.launch();
		StartHost.runServices();
		// The page is built only after the parsed configs hold a feedback entry, so the survey has
		// data to show.
		AccountHost.waitFor(() -> MyApplication.getInstance().getConfigsResult().mFeedBackConfig != null);
		Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		TextView survey = (TextView) a.findViewById(R.id.survey);
		assertEquals(View.VISIBLE, survey.getVisibility());
		assertEquals("参与问卷调查", survey.getText().toString());
		survey.performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The expected URL is the server's file URL for survey.html, matching how the q_configs
		// handler rewrites the feedback url.
		assertEquals(server.fileUrl("survey.html"), page.getStringExtra("url"));
	}
}
