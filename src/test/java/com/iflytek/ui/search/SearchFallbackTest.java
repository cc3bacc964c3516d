/*
 * Makes SearchResultActivity searches fail and checks the fallback. The word "来电" is searched once
 * normally and gives 20 rows. The server's q_search_ring handler is then replaced with one that
 * throws, and the same word must still show its 20 rows while a new word "经典" shows the reload
 * button and no rows.
 */
package com.iflytek.ui.search;

import static org.junit.Assert.assertEquals;
import static com.iflytek.ui.login.AccountHost.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.StartHost;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.RingServer;

/** When the search fails: the last result for the word, else the retry button. */
@RunWith(RobolectricTestRunner.class)
public class SearchFallbackTest {

	private static RingServer sServer;

	@BeforeClass
	public static void prepare() throws Exception {
		sServer = StartHost.prepare();
	}

	private static SearchResultActivity open(String word) {
		// Opens the results page directly with the key and from_type 1, skipping the search page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("search_key", new SearchKey(word)).putExtra("from_type", 1);
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	private static int rows(SearchResultActivity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.search_list_view)).getRefreshableView();
		// Counts only data rows, and 0 while there is no adapter or the list is hidden. For
		// example, an adapter of 22 items with one header and one footer gives 20.
		return lv.getAdapter() == null || !lv.isShown() ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void failedSearchShowsTheLastResultOrRetry() throws Exception {
		final SearchResultActivity first = open("来电");
		waitFor(() -> rows(first) == 20);

		// From here on, every q_search_ring request to the server fails with an IOException.
		sServer.on("q_search_ring", req -> {
			throw new IOException("down");
		});
		// A second page for the word searched before must show the same 20 rows even though the
		// request fails.
		final SearchResultActivity again = open("来电");
		waitFor(() -> rows(again) == 20);
		final SearchResultActivity other = open("经典");
		// A word never searched has no earlier result, so the page must show its reload button and
		// no rows.
		waitFor(() -> other.findViewById(R.id.reload_search_result).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(other));
	}
}
