package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Set-ring area: the reports sent when a ring is set on the phone (set_localring). Each report is
 * kept per user (table "localring", list of {ringid, ringcode, state, first}); the reply carries
 * the ring's share link. A user's colour rings for the ring picker (q_colorringlist, 137), paged,
 * from data set "setring".
 */
class SetringHandlers {

	static void register(final RingServer s) {
		s.on("set_localring", req -> {
			String state = req.get("state");
			if (!"0".equals(state) && !"1".equals(state) && !"2".equals(state) && !"4".equals(state)) {
				return RingServer.reply("2102", "参数错误");
			}
			JSONObject report = new JSONObject();
			report.put("ringid", req.get("ringid"));
			report.put("ringcode", req.get("ringcode"));
			report.put("state", state);
			report.put("first", req.get("first"));
			reports(s, req.user()).add(report);
			JSONObject o = RingServer.ok();
			if (req.get("ringid") != null) {
				o.put("shareurl", "http://127.0.0.1:" + s.port() + "/share/" + req.get("ringid"));
			}
			return o;
		});
		s.on("q_colorringlist", req -> {
			if (req.user() == null || req.user().length() == 0) {
				return RingServer.reply("2100", "未登录");
			}
			JSONArray all = new JSONArray();
			for (Object c : s.store.list("setring", "colorrings")) {
				JSONObject ring = ((JSONObject) c).clone();
				ring.put("audiourl", s.fileUrl(ring.getString("audiourl")));
				all.add(ring);
			}
			JSONObject o = RingServer.ok();
			o.put("dyms", Store.page(o, all, "colorring", req.getInt("page", 0), req.getInt("pagesize", 20)));
			return o;
		});
	}

	/** The reports received for one user, oldest first. */
	static synchronized JSONArray reports(RingServer s, String user) {
		String key = String.valueOf(user);
		JSONArray a = (JSONArray) s.store.table("localring").get(key);
		if (a == null) {
			a = new JSONArray();
			s.store.table("localring").put(key, a);
		}
		return a;
	}
}
