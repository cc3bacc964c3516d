/*
 * Builds the search result page's view entity from the launching intent.
 */
package com.iflytek.ui.search;

import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.SearchResultViewEntity;

/**
 * Hosts the search results for search_key; from_type tells where the word came from
 * (0 hot word, 1 typed, 2 suggestion).
 */
public class SearchResultActivity extends BasePH20Activity {

	@Override
	protected BaseViewEntity initViewEntity() {
		// from_type defaults to 1 (typed) when it is absent. A missing search_key gives a null
		// SearchKey. The last argument is always null here.
		return new SearchResultViewEntity(this, getApplication(), this,
				(SearchKey) getIntent().getSerializableExtra("search_key"), getIntent().getIntExtra("from_type", 1), null);
	}
}
