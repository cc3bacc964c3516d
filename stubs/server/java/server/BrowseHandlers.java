package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Browse requests, from data/browse.json: the featured categories (q_category, 115), the rings of
 * a category (q_ringreslist, 120) and the new rings (q_newring, 160), paged; rank lists
 * (q_ranktop, 240) and their rings (q_ranktopres, 244); the category grid (q_categorylist, 241) and
 * the rings of a column (q_columnres, 243); likes per user (setorcancellike, 133), which also
 * change the rings' like counts and the user's like list; the campaign column (q_colres, 251) and
 * the system messages (q_syspushmsg, 204).
 */
public class BrowseHandlers {

	static void register(final RingServer s) {
		s.on("q_category", req -> {
			JSONObject o = RingServer.ok();
			JSONArray cats = s.store.list("browse", "categories");
			o.put("categories", cats);
			o.put("total", cats.size());
			o.put("count", cats.size());
			o.put("start", 0);
			return o;
		});
		s.on("q_ringreslist", req -> {
			String cat = req.get("categoryid");
			String recommend = req.get("recommendtype");
			JSONArray found = new JSONArray();
			for (Object r : s.store.list("browse", "rings")) {
				JSONObject ring = (JSONObject) r;
				// a recommendation (set-ring screen) lists every ring; a category its own rings
				if (recommend != null || ring.getJSONArray("cats").contains(cat)) {
					found.add(ring);
				}
			}
			return ringPage(s, req, found, "cat-" + cat, "rings");
		});
		s.on("q_newring", req -> {
			JSONArray found = new JSONArray();
			for (Object r : s.store.list("browse", "rings")) {
				if (((JSONObject) r).getBooleanValue("new")) {
					found.add(r);
				}
			}
			return ringPage(s, req, found, "new", "rings");
		});
		s.on("q_ranktop", req -> {
			JSONArray tops = new JSONArray();
			for (Object t : s.store.list("browse", "tops")) {
				JSONObject top = ((JSONObject) t).clone();
				JSONArray works = new JSONArray();
				JSONArray ids = top.getJSONArray("rings");
				for (int i = 0; i < ids.size() && i < 3; i++) {
					works.add(ring(s, ids.getString(i)));
				}
				top.remove("rings");
				top.put("works", works);
				tops.add(top);
			}
			JSONObject o = RingServer.ok();
			o.put("tops", Store.page(o, tops, "ranktop", req.getInt("page", 0), req.getInt("pagesize", 20)));
			return o;
		});
		s.on("q_ranktopres", req -> {
			JSONObject top = find(s.store.list("browse", "tops"), "id", req.get("topid"));
			if (top == null) {
				return RingServer.reply("2001", "no such rank");
			}
			return ringPage(s, req, rings(s, top.getJSONArray("rings")), "top-" + top.getString("id"), "rings");
		});
		s.on("q_categorylist", req -> {
			JSONArray cats = new JSONArray();
			for (Object c : s.store.list("browse", "catlist")) {
				JSONObject cat = ((JSONObject) c).clone();
				JSONArray cols = new JSONArray();
				for (Object col : cat.getJSONArray("cols")) {
					JSONObject copy = ((JSONObject) col).clone();
					copy.remove("rings");
					cols.add(copy);
				}
				cat.put("cols", cols);
				cats.add(cat);
			}
			JSONObject o = RingServer.ok();
			o.put("cats", Store.page(o, cats, "catlist", req.getInt("page", 0), req.getInt("pagesize", 20)));
			return o;
		});
		s.on("q_columnres", req -> {
			for (Object c : s.store.list("browse", "catlist")) {
				JSONObject col = find(((JSONObject) c).getJSONArray("cols"), "id", req.get("columnid"));
				if (col != null) {
					return ringPage(s, req, rings(s, col.getJSONArray("rings")), "col-" + col.getString("id"), "wks");
				}
			}
			return RingServer.reply("2001", "no such column");
		});
		s.on("setorcancellike", req -> {
			String user = req.get("userid");
			if (user == null || user.length() == 0) {
				return RingServer.reply("2002", "not logged in");
			}
			JSONObject ring = ring(s, req.get("workid"));
			JSONObject item = ring != null ? listItem(ring) : listed(s, req.get("workid"));
			if (item == null) {
				return RingServer.reply("2001", "no such ring");
			}
			boolean like = "1".equals(req.get("like"));
			synchronized (BrowseHandlers.class) {
				JSONArray likes = AccountHandlers.lists(s, user, "likes");
				JSONObject have = find(likes, "workid", item.getString("workid"));
				int count = item.getIntValue("storecount");
				if (like && have == null) {
					item.put("storecount", String.valueOf(count + 1));
					item.put("store", "1");
					likes.add(0, item);
					likeCounts(s).put(item.getString("id"), count + 1);
				} else if (!like && have != null) {
					likes.remove(have);
					likeCounts(s).put(item.getString("id"), Math.max(0, count - 1));
				}
			}
			return RingServer.ok();
		});
		s.on("q_colres", req -> {
			JSONObject colres = s.store.data("browse").getJSONObject("colres").clone();
			JSONArray cols = new JSONArray();
			for (Object c : colres.getJSONArray("cols")) {
				JSONObject col = ((JSONObject) c).clone();
				col.put("fimg", s.fileUrl(col.getString("fimg")));
				cols.add(col);
			}
			colres.put("cols", cols);
			JSONObject o = RingServer.ok();
			o.put("colres", colres);
			return o;
		});
		s.on("q_syspushmsg", req -> {
			JSONObject o = RingServer.ok();
			JSONArray all = s.store.list("browse", "messages");
			int page = req.getInt("page", 0);
			int size = req.getInt("pagesize", 20);
			o.put("messages", Store.page(o, all, "msgs", page, size));
			o.put("pagecount", (all.size() + size - 1) / size);
			o.put("hasmore", (page + 1) * size < all.size() ? "1" : "0");
			return o;
		});
	}

	/** The rings a user likes, newest first (the user's like list). */
	public static JSONArray likes(RingServer s, String user) {
		return AccountHandlers.lists(s, user, "likes");
	}

	private static JSONObject ringPage(RingServer s, RingServer.Req req, JSONArray all, String pageId, String key) {
		JSONObject o = RingServer.ok();
		JSONArray page = Store.page(o, all, pageId, req.getInt("page", 0), req.getInt("pagesize", 20));
		JSONArray out = new JSONArray();
		for (Object r : page) {
			out.add(withUrls(s, (JSONObject) r));
		}
		o.put(key, out);
		return o;
	}

	private static JSONArray rings(RingServer s, JSONArray ids) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			JSONObject r = find(s.store.list("browse", "rings"), "id", ids.getString(i));
			if (r != null) {
				out.add(r);
			}
		}
		return out;
	}

	private static JSONObject ring(RingServer s, String id) {
		JSONObject r = find(s.store.list("browse", "rings"), "id", id);
		return r == null ? null : withUrls(s, r);
	}

	/** A catalogue ring as an item of a user's list: what a ring of the account data set carries. */
	private static JSONObject listItem(JSONObject ring) {
		JSONObject item = new JSONObject();
		item.put("id", ring.getString("id"));
		item.put("workid", ring.getString("id"));
		item.put("worktype", "1");
		item.put("name", ring.getString("title"));
		item.put("audiourl", ring.getString("audiourl"));
		JSONObject author = new JSONObject();
		author.put("nickname", ring.getString("singer"));
		item.put("author", author);
		item.put("workauthor", ring.getString("singer"));
		item.put("storecount", ring.getString("likecount"));
		for (String key : new String[] { "duration", "ringtype", "operator", "fee", "deadline" }) {
			item.put(key, ring.getString(key));
		}
		return item;
	}

	/** A ring of the account data set's lists (works, likes, shares, downloads), with its file's address and current like count. */
	private static JSONObject listed(RingServer s, String id) {
		for (String name : new String[] { "works", "likes", "shares", "downloads" }) {
			JSONObject r = find(s.store.list("account", name), "workid", id);
			if (r != null) {
				JSONObject item = r.clone();
				item.put("audiourl", s.fileUrl(r.getString("audiourl")));
				Object n = likeCounts(s).get(id);
				if (n != null) {
					item.put("storecount", String.valueOf(n));
				}
				return item;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray list, String key, String value) {
		for (Object o : list) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static Map<String, Object> likeCounts(RingServer s) {
		return s.store.table("likecount");
	}

	private static int likeCount(RingServer s, JSONObject ring) {
		Object n = likeCounts(s).get(ring.getString("id"));
		return n != null ? (Integer) n : ring.getIntValue("likecount");
	}

	/** A copy of the ring as the app reads it: file names turned into URLs, the current like count. */
	private static JSONObject withUrls(RingServer s, JSONObject ring) {
		JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(ring));
		copy.put("audiourl", s.fileUrl(ring.getString("audiourl")));
		copy.put("likecount", String.valueOf(likeCount(s, ring)));
		copy.remove("cats");
		copy.remove("new");
		return copy;
	}
}
