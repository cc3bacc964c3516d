/*
 * Parses the web and app promotion arrays of a reply, and merge appends later pages.
 * needShowReddot decides whether the discover entry needs a red dot. It first copies the opened
 * state from an earlier cached result onto matching promotions via synchroCache, then checks only
 * the web promotions. The cache passed in must therefore be the result the clicks were recorded
 * on.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;

/**
 * A page of promotions: web pages ("lproms") shown first, then apps ("gproms").
 */
public class QueryAppPromotionResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	public ArrayList<AppPromotion> lproms = new ArrayList<AppPromotion>();
	public ArrayList<AppPromotion> gproms = new ArrayList<AppPromotion>();

	/** Appends the next page's promotions and takes its paging. */
	public void merge(QueryAppPromotionResult next) {
		super.merge(next);
		lproms.addAll(next.lproms);
		gproms.addAll(next.gproms);
	}

	/** Keeps the red dots the user has already opened (as recorded in the earlier result) off. */
	public void synchroCache(QueryAppPromotionResult cache) {
		if (cache == null) {
			return;
		}
		for (AppPromotion p : lproms) {
			// indexOf uses AppPromotion.equals, so matching is by id. For example, a new promotion
			// with id "7" picks up the opened flag of cached id "7" even if its text changed. Only
			// lproms are synchronised; the flags in gproms are left as they are.
			int i = cache.lproms.indexOf(p);
			if (i >= 0 && cache.lproms.get(i).hasClickedReddot) {
				p.hasClickedReddot = true;
			}
		}
	}

	/** Whether a web promotion still carries a red dot the user has not opened. */
	public boolean needShowReddot(QueryAppPromotionResult cache) {
		synchroCache(cache);
		for (AppPromotion p : lproms) {
			// The flag can only turn red dots off. A promotion whose reddot is not exactly "1"
			// never counts, and with a null cache every "1" counts.
			if ("1".equals(p.reddot) && !p.hasClickedReddot) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		read(json.getJSONArray("lproms"), lproms);
		read(json.getJSONArray("gproms"), gproms);
	}

	private static void read(JSONArray array, ArrayList<AppPromotion> into) {
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				into.add(AppPromotion.parse(array.getJSONObject(i)));
			}
		}
	}
}
