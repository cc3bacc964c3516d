package server;

import com.alibaba.fastjson.JSONObject;

/**
 * The start's own requests: the client settings (q_configs, 245) from data/start.json, the
 * feedback survey's page among the served files.
 * The hot keywords (q_keywords, 159) of the start-up sync are answered by SearchHandlers.
 */
class StartShellHandlers {

	static void register(final RingServer s) {
		s.on("q_configs", req -> {
			JSONObject o = RingServer.ok();
			o.putAll(s.store.data("start").getJSONObject("configs"));
			JSONObject feedback = (JSONObject) o.getJSONObject("feedback").clone();
			feedback.put("url", s.fileUrl(feedback.getString("url")));
			o.put("feedback", feedback);
			return o;
		});
	}
}
