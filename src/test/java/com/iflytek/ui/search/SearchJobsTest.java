/*
 * Runs the search screens under Robolectric, each test chaining activities by taking the next
 * started intent from a shadow and building the next activity from that same intent. It checks
 * which page opens and which from_type it gets: 0 from a hot-word label, 1 from a typed word and 2
 * from a suggestion. It also covers suggestions and the saved history, results and the
 * empty-result hot list, and paging with the pull-to-refresh modes. Finally it follows an alarm
 * pick passed back through the search pages to the ring picker.
 */
package com.iflytek.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.login.AccountHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.StartHost;
import com.iflytek.control.ListHistoryEditText;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitRequest;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetringHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicReference;

/** Search from the header, suggestions, results, paging, and the search that picks a ring for a setting. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@BeforeClass
	public static void prepare() throws Exception {
		StartHost.prepare();
	}

	/**
	 * Depth-first search for the first shown TextView whose text equals the given text exactly. It
	 * returns null when none matches.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The search page opened by the header's search button of the launcher screen. */
	private static TextSearchActivity openSearchFromHeader() throws Exception {
		// The search page is built from the very intent the header's search button started, so any
		// extras it carries reach the page.
		Activity home = StartHost.launch().get();
		StartHost.settle(500);
		home.findViewById(R.id.search1_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(TextSearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TextSearchActivity.class, intent).setup().get();
	}

	/** The results of a word typed into the search page (the page the header's search button opens). */
	private static SearchResultActivity openResults(String word) {
		// Built with no intent, as a plain search page. The typed word is sent with the search
		// button, and the started intent must carry from_type 1.
		TextSearchActivity search = Robolectric.buildActivity(TextSearchActivity.class).setup().get();
		((TextView) search.findViewById(R.id.search_edit)).setText(word);
		search.findViewById(R.id.search_btn).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("from_type", -1));
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	/**
	 * Unlike SearchFallbackTest's count, this one does not check whether the list is shown. It
	 * subtracts headers and footers from the adapter's count.
	 */
	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void hotWordLabelsOpenTheirSearch() throws Exception {
		final TextSearchActivity a = openSearchFromHeader();
		final View labels = a.findViewById(R.id.keywords_layout);
		// The labels come from a server reply, so the test waits for the "经典" label before tapping
		// it.
		waitFor(() -> findText(labels, "经典") != null);
		findText(labels, "经典").performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("经典", ((SearchKey) next.getSerializableExtra("search_key")).keyword);
		assertEquals(0, next.getIntExtra("from_type", -1));
	}

	@Test
	public void partialWordShowsSuggestionsAndTapSearchesIt() throws Exception {
		final TextSearchActivity a = Robolectric.buildActivity(TextSearchActivity.class).setup().get();
		final ListHistoryEditText edit = a.findViewById(R.id.search_edit);
		final ListView list = a.findViewById(R.id.history_text_listview);
		// The edit box gets its adapter after the page starts. Typing before that could miss the
		// suggestions.
		waitFor(() -> edit.getAdapter() != null);
		edit.setText("小苹");
		// "小苹" gives two suggestions. Each is shown as "song - singer", and the first is checked.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
		assertEquals("小苹果 - 筷子兄弟", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		SearchKey key = (SearchKey) next.getSerializableExtra("search_key");
		assertEquals("筷子兄弟", key.singer);
		// A tapped suggestion opens its results with the singer split out of the text and
		// from_type 2.
		assertEquals(2, next.getIntExtra("from_type", -1));
		// The tapped suggestion is saved at the start of the history string, followed by a
		// newline.
		assertTrue(a.getSharedPreferences("search_keyword_history", Context.MODE_PRIVATE).getString("keywords", "")
				.startsWith("小苹果 - 筷子兄弟\n"));

		// The results page searches the suggestion's song and singer.
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		final PullToRefreshListView found = results.findViewById(R.id.search_list_view);
		// Searching the suggestion's song and singer together narrows the results to a single row.
		waitFor(() -> rows(found) == 1);
	}

	@Test
	public void wordGivesResultsAndUnknownWordShowsHotWords() throws Exception {
		final SearchResultActivity a = openResults("来电");
		final PullToRefreshListView list = a.findViewById(R.id.search_list_view);
		waitFor(() -> rows(list) == 20);
		((TextView) a.findViewById(R.id.search_edit)).setText("没有这个词");
		a.findViewById(R.id.search_btn).performClick();
		final View failed = a.findViewById(R.id.search_failed_layout);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals("搜索“没有这个词”，0条结果", ((TextView) a.findViewById(R.id.search_failed)).getText().toString());
		final ListView hot = a.findViewById(R.id.search_listview);
		// After a word with no results, the hot list below the failure message must fill with two
		// entries.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 2);
	}

	@Test
	public void pullUpLoadsTheNextPageThenStops() throws Exception {
		final SearchResultActivity a = openResults("来电");
		final PullToRefreshListView list = a.findViewById(R.id.search_list_view);
		waitFor(() -> rows(list) == 20);
		// The first 20 rows leave pulling from the end on. One pull brings the total to 22, after
		// which the list turns pulling off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
		list.setRefreshing();
		waitFor(() -> rows(list) == 22);
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());

		// A page past the end is answered "1201".
		SearchRingAndSuitRequest past = new SearchRingAndSuitRequest("来电", "", "", "1", null, false, "2");
		past.setPageIndex(2);
		final AtomicReference<BaseResult> reply = new AtomicReference<BaseResult>();
		// The error callback leaves reply null, so a failed request ends the following wait by its
		// 30 s timeout.
		HttpRequestSender.send(past, new HttpRequestListener() {
			@Override
			public void onHttpRequestCompleted(BaseResult result, int requestTypeId) {
				reply.set(result);
			}

			@Override
			public void onHttpRequestError(int errorCode, int requestTypeId, String message) {
			}
		}, null, a);
		waitFor(() -> reply.get() != null);
		assertEquals("1201", reply.get().getReturnCode());
	}

	@Test
	public void searchForAnAlarmHandsThePickBack() throws Exception {
		SetringHost.installProviders();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The pick is saved to external storage, which must read as mounted with StatFs reporting
		// 1000 blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		android.content.Context app = RuntimeEnvironment.getApplication();

		// The ring picker for the alarm opens the search (its search button).
		Activity picker = Robolectric.buildActivity(SelectRingActivity.class,
				new Intent(app, SelectRingActivity.class).putExtra("type", 2)).setup().get();
		picker.findViewById(R.id.diy).performClick();
		// The picker starts the search page for a result, so the shadow's for-result queue is used
		// rather than the plain started-activity queue.
		ShadowActivity.IntentForResult toSearch = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(TextSearchActivity.class.getName(), toSearch.intent.getComponent().getClassName());
		final TextSearchActivity search = Robolectric.buildActivity(TextSearchActivity.class, toSearch.intent)
				.setup().get();

		((TextView) search.findViewById(R.id.search_edit)).setText("来电");
		search.findViewById(R.id.search_btn).performClick();
		ShadowActivity.IntentForResult toResults = shadowOf(search).getNextStartedActivityForResult();
		// A search that started from the picker opens SearchResultForSettingActivity rather than
		// SearchResultActivity.
		assertEquals(SearchResultForSettingActivity.class.getName(), toResults.intent.getComponent().getClassName());
		final FragmentActivity results = Robolectric.buildActivity(SearchResultForSettingActivity.class,
				toResults.intent).setup().get();

		final PullToRefreshListView list = results.findViewById(R.id.search_list_view);
		waitFor(() -> rows(list) == 20);
		ListView lv = list.getRefreshableView();
		// Index getHeaderViewsCount() is the first data row after the list's headers.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.select).performClick();
		waitFor(() -> results.isFinishing());
		Intent picked = shadowOf(results).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
		String path = picked.getStringExtra("setting_ring_path");
		// Type 2 sets the alarm: the returned path must be the device's default alarm ringtone.
		assertEquals(path, SetringHost.pathOf(app, RingtoneManager.getActualDefaultRingtoneUri(app,
				RingtoneManager.TYPE_ALARM)));

		// The pick goes back through the search page to the picker, which hands it to its caller.
		shadowOf(search).receiveResult(toResults.intent, Activity.RESULT_OK, picked);
		assertTrue(search.isFinishing());
		shadowOf(picker).receiveResult(toSearch.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertTrue(picker.isFinishing());
		assertNotNull(shadowOf(picker).getResultIntent());
		assertEquals(path, shadowOf(picker).getResultIntent().getStringExtra("setting_ring_path"));
	}

	@Test
	public void settingResultsPageLoadsTheNextPageOfANewWord() throws Exception {
		// Opens the setting results page directly with alarm type 2 and the word "经典", both passed
		// in one bundle.
		Bundle args = new Bundle();
		args.putInt("search_result_key_settingtype", 2);
		args.putSerializable("search_result_key_searchkey", new SearchKey("经典"));
		final FragmentActivity results = Robolectric.buildActivity(SearchResultForSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchResultForSettingActivity.class)
						.putExtra("search_result_for_setting_bundle", args)).setup().get();
		final PullToRefreshListView list = results.findViewById(R.id.search_list_view);
		// "经典" gives 7 rows. "来电" then gives 20, and its next page brings the total to 22, as in
		// the pull-up test.
		waitFor(() -> rows(list) == 7);

		// Another word typed and searched on the page, then a pull up for its next page.
		((TextView) results.findViewById(R.id.search_edit)).setText("来电");
		results.findViewById(R.id.search_btn).performClick();
		waitFor(() -> rows(list) == 20);
		list.setRefreshing();
		// The app's clock goes on while waiting, so a pull that loads nothing ends too (after 500 ms).
		waitFor(() -> {
			StartHost.settle(100);
			return !list.isRefreshing();
		});
		assertEquals(22, rows(list));
	}
}
