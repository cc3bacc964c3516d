package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Search requests: hot keywords (q_keywords, 159), suggestions for a typed text (q_search_match)
 * and ring search by keyword or by singer and song with paging (q_search_ring). The rings are
 * those of the browse data set and of data/search.json.
 */
class SearchHandlers {

	static void register(final RingServer s) {
		s.on("q_keywords", req -> {
			JSONArray all = s.store.list("search", "keywords");
			int size = req.getInt("size", all.size());
			JSONArray words = new JSONArray();
			for (int i = 0; i < all.size() && i < size; i++) {
				words.add(all.get(i));
			}
			JSONObject o = RingServer.ok();
			o.put("keywords", words);
			return o;
		});
		s.on("q_search_match", req -> {
			String text = lower(req.get("keyword")).trim();
			JSONArray tips = new JSONArray();
			Map<String, Boolean> seen = new LinkedHashMap<String, Boolean>();
			for (Object item : rings(s)) {
				JSONObject ring = (JSONObject) item;
				String title = ring.getString("title");
				String name = title + " - " + ring.getString("singer");
				if (text.length() > 0 && lower(title).contains(text) && !seen.containsKey(name) && tips.size() < 10) {
					seen.put(name, true);
					JSONObject tip = new JSONObject();
					tip.put("name", name);
					tip.put("keyword", title);
					tip.put("singer", ring.getString("singer"));
					tip.put("song", title);
					tips.add(tip);
				}
			}
			JSONObject o = RingServer.ok();
			o.put("keyword", req.get("keyword"));
			o.put("tips", tips);
			return o;
		});
		s.on("q_search_ring", req -> {
			String keyword = lower(req.get("keyword")).trim();
			String singer = lower(req.get("singer")).trim();
			String song = lower(req.get("song")).trim();
			JSONArray found = new JSONArray();
			for (Object item : rings(s)) {
				JSONObject ring = (JSONObject) item;
				String title = lower(ring.getString("title"));
				String ringSinger = lower(ring.getString("singer"));
				boolean match = keyword.length() == 0 || title.contains(keyword) || ringSinger.contains(keyword)
						|| lower(ring.getString("aword")).contains(keyword);
				match &= singer.length() == 0 || ringSinger.equals(singer);
				match &= song.length() == 0 || title.equals(song);
				if (match && (keyword.length() > 0 || singer.length() > 0 || song.length() > 0)) {
					found.add(withUrls(s, ring));
				}
			}
			int page = req.getInt("page", 0);
			int size = req.getInt("pagesize", 20);
			if (page > 0 && page * size >= found.size()) {
				return RingServer.reply("1201", "no more");
			}
			JSONObject o = RingServer.ok();
			o.put("rings", Store.page(o, found, "search-" + keyword + "-" + singer + "-" + song, page, size));
			o.put("keyword", req.get("keyword"));
			o.put("singer", req.get("singer"));
			o.put("song", req.get("song"));
			o.put("searchtype", "1");
			o.put("sid", req.get("sid") != null ? req.get("sid") : s.store.nextId());
			o.put("ringcount", found.size());
			return o;
		});
	}

	/** The rings searched over: browse's data set, then this area's own, each id once. */
	private static JSONArray rings(RingServer s) {
		Map<String, Object> byId = new LinkedHashMap<String, Object>();
		for (String set : new String[] { "browse", "search" }) {
			for (Object ring : s.store.list(set, "rings")) {
				String id = ((JSONObject) ring).getString("id");
				if (!byId.containsKey(id)) {
					byId.put(id, ring);
				}
			}
		}
		return new JSONArray(new java.util.ArrayList<Object>(byId.values()));
	}

	/** A copy of the ring whose file names are turned into this server's URLs. */
	private static JSONObject withUrls(RingServer s, JSONObject ring) {
		JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(ring));
		String url = copy.getString("audiourl");
		if (url != null && !url.startsWith("http")) {
			copy.put("audiourl", s.fileUrl(url));
		}
		return copy;
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase();
	}
}
