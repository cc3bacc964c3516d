package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The account side of the stand-in: a random code per phone number, checked at login and when a
 * number is bound; accounts with nicknames; each user's works, likes, shares and downloads; the
 * current colour ring; feedback; user info, colour-ring tasks and download status.
 * Tables: "codes" (number -> code), "accounts" (user id -> account), "callers" (number -> user id),
 * "lists" (user id + list name -> JSONArray), "feedback" (id -> JSONObject), "tasks" (number -> JSONArray).
 */
public class AccountHandlers {

	public static final String WRONG_CODE = "2101";
	public static final String CALLER_BOUND_ELSEWHERE = "2108";

	private static final Random RANDOM = new Random();

	static void register(final RingServer s) {
		final Store st = s.store;
		s.on("get_randomcode", req -> {
			String caller = req.get("caller");
			if (caller == null || caller.length() != 11) {
				return RingServer.reply("2100", "号码不正确");
			}
			st.table("codes").put(caller, String.valueOf(100000 + RANDOM.nextInt(900000)));
			return RingServer.ok();
		});
		s.on("login", req -> {
			String caller = req.get("caller");
			if (!checkCode(st, caller, req.get("password"))) {
				return RingServer.reply(WRONG_CODE, "验证码错误");
			}
			JSONObject account = accountOf(s, caller, true);
			return withAccount(s, account);
		});
		s.on("bind_account", req -> {
			String caller = req.get("caller");
			JSONObject account = (JSONObject) st.table("accounts").get(String.valueOf(req.get("userid")));
			if (account == null) {
				return RingServer.reply("2102", "用户不存在");
			}
			if (!checkCode(st, caller, req.get("password"))) {
				return RingServer.reply(WRONG_CODE, "验证码错误");
			}
			Object owner = st.table("callers").get(caller);
			if (owner != null && !owner.equals(account.getString("id")) && !"2".equals(req.get("logintype"))) {
				return RingServer.reply(CALLER_BOUND_ELSEWHERE, "该号码已绑定其他帐号，确定改绑到当前帐号吗？");
			}
			account.put("caller", caller);
			BizHandlers.fillAccount(s, account);
			st.table("callers").put(caller, account.getString("id"));
			return withAccount(s, account);
		});
		s.on("q_userinfo", req -> {
			JSONObject account = null;
			String userId = req.param.get("userid");
			String imsi = req.base.get("imsi");
			String uplink = (String) st.table("uplink").remove(imsi == null ? "" : imsi);
			if (userId != null && userId.length() > 0) {
				account = (JSONObject) st.table("accounts").get(userId);
				if (account != null && uplink != null && "2".equals(req.param.get("bindtype"))) {
					account.put("caller", uplink);
					st.table("callers").put(uplink, account.getString("id"));
				}
			}
			if (account == null && uplink != null) {
				account = accountOf(s, uplink, true);
			}
			if (account == null && req.param.get("caller") != null) {
				Object id = st.table("callers").get(req.param.get("caller"));
				account = id == null ? null : (JSONObject) st.table("accounts").get(id);
			}
			return account == null ? RingServer.reply("2102", "用户不存在") : withAccount(s, account);
		});
		s.on("modify_userinfo", req -> {
			JSONObject account = (JSONObject) st.table("accounts").get(String.valueOf(req.get("userid")));
			if (account == null) {
				return RingServer.reply("2102", "用户不存在");
			}
			account.put("nickname", req.get("nickname"));
			return withAccount(s, account);
		});
		s.on("user_advice", req -> feedback(st, req, "page"));
		s.on("save_user_advices", req -> feedback(st, req, "create"));
		list(s, "q_makelist", "works");
		list(s, "q_likelist", "likes");
		list(s, "q_sharelist", "shares");
		list(s, "q_downloadlist", "downloads");
		s.on("del_ring", req -> remove(s, req.user(), "works", req.get("workid")));
		s.on("del_download_work", req -> remove(s, req.user(), "downloads", req.get("workid")));
		s.on("q_taskstatus", req -> {
			JSONArray tasks = (JSONArray) st.table("tasks").get(String.valueOf(req.get("caller")));
			JSONObject o = RingServer.ok();
			boolean running = false;
			JSONArray out = new JSONArray();
			if (tasks != null) {
				for (int i = 0; i < tasks.size(); i++) {
					JSONObject t = tasks.getJSONObject(i);
					running |= "2".equals(t.getString("status"));
					out.add(t);
				}
			}
			o.put("tasks", out);
			o.put("stopquery", running ? "0" : "1");
			return o;
		});
		s.on("update_download_status", req -> {
			JSONObject o = RingServer.ok();
			o.put("downloadtimes", lists(s, req.user(), "downloads").size());
			o.put("canceltimes", 0);
			o.put("setcolorringrecent", "0");
			return o;
		});
		s.on("q_revbs", req -> listReply(s, "revbs", "revbs", null));
		s.on("q_recordexamples", req -> listReply(s, "records", "records", null));
		s.on("q_voicemodel", req -> {
			JSONObject o = listReply(s, "roles", "roles", null);
			for (Object role : o.getJSONArray("roles")) {
				for (Object p : ((JSONObject) role).getJSONArray("params")) {
					((JSONObject) p).put("audiourl", s.fileUrl(((JSONObject) p).getString("audiourl")));
				}
			}
			return o;
		});
		s.on("q_splashimages", req -> listReply(s, "splash", "images", "url"));
		s.on("report_event", req -> {
			st.table("events").put(st.nextId(), String.valueOf(req.get("type")));
			return RingServer.ok();
		});
		s.on("q_curcolorring", req -> {
			String caller = String.valueOf(req.get("caller"));
			JSONObject ring = BizHandlers.currentRing(s, caller);
			if (ring == null && "1".equals(BizHandlers.state(s, caller).getString("ring"))) {
				ring = st.data("account").getJSONObject("colorring").clone();
				ring.put("audiourl", s.fileUrl(ring.getString("audiourl")));
			}
			if (ring == null) {
				return RingServer.reply("200001", "没有设置彩铃");
			}
			JSONObject o = RingServer.ok();
			o.put("ring", ring);
			return o;
		});
	}

	/** Adds a colour-ring task for a number (status "2" while it runs), as an opening would. */
	public static void addTask(RingServer s, String caller, String taskId, String status, String type, String desc) {
		JSONArray tasks = (JSONArray) s.store.table("tasks").get(caller);
		if (tasks == null) {
			tasks = new JSONArray();
			s.store.table("tasks").put(caller, tasks);
		}
		JSONObject t = new JSONObject();
		t.put("taskid", taskId);
		t.put("caller", caller);
		t.put("status", status);
		t.put("type", type);
		t.put("desc", desc);
		tasks.add(t);
	}

	/**
	 * The operator delivered an up-link login SMS: the phone with this IMSI ("" when unknown) has
	 * this number; the next user-info query from that phone logs it in (or binds it).
	 */
	public static void smsUplink(RingServer s, String imsi, String caller) {
		s.store.table("uplink").put(imsi == null ? "" : imsi, caller);
	}

	/** The code the stand-in last sent to a number (the SMS the host would deliver). */
	public static String codeFor(RingServer s, String caller) {
		return (String) s.store.table("codes").get(caller);
	}

	@SuppressWarnings("unchecked")
	public static List<JSONObject> feedbackOf(RingServer s) {
		return new ArrayList<JSONObject>((java.util.Collection<JSONObject>) (java.util.Collection<?>) s.store.table("feedback").values());
	}

	private static boolean checkCode(Store st, String caller, String code) {
		return caller != null && code != null && code.equals(st.table("codes").get(caller));
	}

	/** The account of a number, created (with a default nickname) the first time it logs in. */
	static synchronized JSONObject accountOf(RingServer s, String caller, boolean create) {
		Store st = s.store;
		Object id = st.table("callers").get(caller);
		if (id != null) {
			return (JSONObject) st.table("accounts").get(id);
		}
		if (!create) {
			return null;
		}
		JSONObject a = new JSONObject();
		String userId = "u" + st.nextId();
		a.put("id", userId);
		a.put("acc", caller);
		a.put("acctype", "1");
		a.put("caller", caller);
		a.put("nickname", "用户" + caller.substring(7));
		a.put("h5token", "t" + st.nextId());
		a.put("expiretime", String.valueOf(System.currentTimeMillis() + 86400000L));
		BizHandlers.fillAccount(s, a);
		st.table("accounts").put(userId, a);
		st.table("callers").put(caller, userId);
		return a;
	}

	private static JSONObject withAccount(RingServer s, JSONObject account) {
		BizHandlers.fillAccount(s, account);
		JSONObject o = RingServer.ok();
		o.put("account", account);
		JSONObject business = new JSONObject();
		String caller = account.getString("caller");
		if (caller != null) {
			// the number's business and, while the DIY ring is not open, its free-trial tips
			JSONObject st = BizHandlers.state(s, caller);
			business = BizHandlers.business(s, caller, st);
			JSONObject tips = "1".equals(st.getString("diy")) ? null : BizHandlers.freeTips(s, st);
			if (tips != null) {
				o.put("freetips", tips);
			}
		}
		o.put("business", business);
		return o;
	}

	private static JSONObject feedback(Store st, RingServer.Req req, String from) {
		if (req.get("content") == null || req.get("content").trim().length() == 0) {
			return RingServer.reply("2103", "内容为空");
		}
		JSONObject f = new JSONObject();
		f.put("from", from);
		f.put("content", req.get("content"));
		f.put("contact", req.param.get("contact"));
		f.put("type", req.param.get("type"));
		f.put("user", req.user());
		st.table("feedback").put(st.nextId(), f);
		return RingServer.ok();
	}

	/** A user's list, first filled from the data set with the files' full addresses. */
	public static synchronized JSONArray lists(RingServer s, String user, String name) {
		Map<String, Object> t = s.store.table("lists");
		String key = user + "/" + name;
		JSONArray a = (JSONArray) t.get(key);
		if (a == null) {
			a = new JSONArray();
			JSONArray shipped = s.store.list("account", name);
			for (int i = 0; i < shipped.size(); i++) {
				JSONObject o = shipped.getJSONObject(i).clone();
				o.put("audiourl", s.fileUrl(o.getString("audiourl")));
				a.add(o);
			}
			t.put(key, a);
		}
		return a;
	}

	private static void list(final RingServer s, String requestName, final String name) {
		s.on(requestName, req -> {
			JSONObject o = RingServer.ok();
			JSONArray all = lists(s, req.user(), name);
			o.put("dyms", Store.page(o, all, name + all.size(), req.getInt("page", 0), req.getInt("pagesize", 20)));
			o.put("downloadcount", lists(s, req.user(), "downloads").size());
			o.put("enjoycount", lists(s, req.user(), "likes").size());
			return o;
		});
	}

	/** A shipped list of the account data set as a reply, with file names turned into addresses. */
	private static JSONObject listReply(RingServer s, String dataKey, String replyKey, String fileKey) {
		JSONArray out = new JSONArray();
		for (Object o : s.store.list("account", dataKey)) {
			JSONObject item = ((JSONObject) o).clone();
			if (fileKey != null) {
				item.put(fileKey, s.fileUrl(item.getString(fileKey)));
			}
			out.add(JSONObject.parseObject(item.toJSONString()));
		}
		JSONObject reply = RingServer.ok();
		reply.put(replyKey, out);
		return reply;
	}

	private static JSONObject remove(RingServer s, String user, String name, String workId) {
		JSONArray a = lists(s, user, name);
		for (int i = 0; i < a.size(); i++) {
			if (a.getJSONObject(i).getString("workid").equals(workId)) {
				a.remove(i);
				return RingServer.ok();
			}
		}
		return RingServer.reply("2104", "作品不存在");
	}
}
