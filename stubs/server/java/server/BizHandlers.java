package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The operator's side of the colour-ring business, per phone number (table "biz"): which services
 * are open ("ring" colour ring, "diy" DIY ring), the current and ordered colour rings, the free
 * trial of the DIY ring ("free": offered, taken, expired) and the platform tokens. Submitted tasks
 * go into the account handlers' task list with status "2" and finish after data/biz.json's
 * "taskdelayms", opening what they asked for. Ordering a normal colour ring needs the colour-ring
 * service; setting one of the app's rings needs the DIY (VIP) service too. Either is refused while
 * a service it needs is not open, with the operator's codes and texts. A saved work (save_work) joins
 * the user's works and, with save mode "2", becomes the number's colour ring (a normal ring it was made
 * from, needing only the colour-ring service, becomes it itself). Also the ring actions of
 * the list screens: sharing (share_ring), comments (add_comment) and following users (enjoy_user).
 */
public class BizHandlers {

	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "biz-tasks");
		t.setDaemon(true);
		return t;
	});

	static void register(final RingServer s) {
		s.on("get_systime", req -> {
			JSONObject o = RingServer.ok();
			o.put("systime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			return o;
		});
		s.on("q_diystatus", req -> {
			JSONObject st = state(s, req.get("caller"));
			JSONObject o = RingServer.ok();
			o.put("ringstatus", st.getString("ring"));
			o.put("diyringstatus", st.getString("diy"));
			o.put("chargetype", st.getString("chargetype"));
			return o;
		});
		s.on("open_ring", req -> {
			JSONObject st = state(s, req.get("caller"));
			if (callOnly(s, req.get("caller"))) {
				return RingServer.reply("7100", "您的号码需拨打运营商电话开通");
			}
			open(st, req.getInt("type", 1));
			if ("0002".equals(req.get("bizcode"))) {
				st.put("freeflow", "1");
			}
			sync(s, req.get("caller"));
			JSONObject o = RingServer.reply("0000", "开通成功");
			o.put("business", business(s, req.get("caller"), st));
			return o;
		});
		s.on("submit_crtask", req -> {
			final String caller = req.get("caller");
			JSONObject st = state(s, caller);
			if (runningTask(s, caller)) {
				return RingServer.reply("7030", "您有业务正在办理中，请稍后再试");
			}
			final int type = req.getInt("type", 1);
			final String taskId = s.store.nextId();
			final JSONObject ring = ring(s, req.get("ringid"), req.get("ringname"));
			AccountHandlers.addTask(s, caller, taskId, "2", String.valueOf(type), "业务办理中");
			long delay = s.store.data("biz").getLongValue("taskdelayms");
			TIMER.schedule(() -> finishTask(s, caller, taskId, type, ring), delay, TimeUnit.MILLISECONDS);
			JSONObject o = RingServer.reply("0000", "业务已受理");
			o.put("taskid", taskId);
			o.put("timeinterval", 5);
			o.put("starttime", Math.max(1, delay / 1000));
			o.put("querycount", 20);
			return o;
		});
		s.on("set_colorring", req -> {
			JSONObject st = state(s, req.get("caller"));
			boolean ringOpen = "1".equals(st.getString("ring"));
			boolean diyOpen = "1".equals(st.getString("diy"));
			if (!ringOpen || !diyOpen) {
				String code = !ringOpen && !diyOpen ? "7019" : !ringOpen ? "7010" : "7011";
				JSONObject o = RingServer.reply(code, "设置失败：您还未开通所需的彩铃业务");
				JSONObject tips = diyOpen ? null : freeTips(s, st);
				if (tips != null) {
					o.put("freetips", tips);
				}
				return o;
			}
			setRing(st, ring(s, req.get("ringid"), req.get("ringname")));
			JSONObject conf = s.store.data("biz");
			JSONObject o = RingServer.reply("0000", "设置成功");
			o.put("effecttime", conf.getString("effecttime"));
			o.put("effecttimetips", conf.getString("effecttimetips"));
			return o;
		});
		s.on("order_ring", req -> {
			JSONObject st = state(s, req.get("caller"));
			if (callOnly(s, req.get("caller"))) {
				return RingServer.reply("7100", "请拨打运营商电话订购");
			}
			if (!"1".equals(st.getString("ring"))) {
				return RingServer.reply("7010", "订购失败：您还未开通彩铃功能，不能订购彩铃");
			}
			String refused = s.store.data("biz").getJSONObject("refused").getString(String.valueOf(req.get("ringid")));
			if (refused != null) {
				return RingServer.reply("7023", refused);
			}
			JSONObject ring = ring(s, req.get("ringid"), req.get("ringname"));
			ring.put("fee", req.get("fee"));
			setRing(st, ring);
			return RingServer.reply("0000", "订购成功，《" + ring.getString("title") + "》已设为您的彩铃");
		});
		s.on("take_freeuse", req -> {
			JSONObject st = state(s, req.get("caller"));
			String free = st.getString("free");
			if ("taken".equals(free)) {
				return RingServer.reply("2016", "您已领取过免费体验");
			}
			if (!"offered".equals(free) || !s.store.data("biz").getJSONObject("free").getString("actid")
					.equals(req.get("actid"))) {
				return RingServer.reply("2017", "活动已结束");
			}
			st.put("free", "taken");
			st.put("diy", "1");
			sync(s, req.get("caller"));
			return RingServer.reply("0000", "领取成功");
		});
		s.on("login_platform", req -> {
			String token = "pt" + s.store.nextId();
			s.store.table("platformtokens").put(String.valueOf(req.get("caller")), token);
			JSONObject o = RingServer.ok();
			o.put("token", token);
			return o;
		});
		s.on("s_task_sync", req -> RingServer.ok());
		s.on("save_work", req -> {
			String caller = req.get("caller");
			boolean setRing = "2".equals(req.get("savemode"));
			// a normal catalogue ring (ring type 2) set by its source id needs only the colour ring
			JSONObject source = setRing ? ring(s, req.get("sourceid"), req.get("name")) : null;
			boolean normal = source != null && "2".equals(source.getString("ringtype"));
			if (setRing) {
				JSONObject st = state(s, caller);
				boolean ringOpen = "1".equals(st.getString("ring"));
				boolean diyOpen = normal || "1".equals(st.getString("diy"));
				if (!ringOpen || !diyOpen) {
					return RingServer.reply(!ringOpen && !diyOpen ? "7019" : !ringOpen ? "7010" : "7011",
							"设置失败：您还未开通所需的彩铃业务");
				}
			}
			JSONObject work = new JSONObject();
			String workNo = "w" + s.store.nextId();
			work.put("id", workNo);
			work.put("workid", workNo);
			work.put("worktype", "3");
			work.put("name", req.get("name"));
			work.put("title", req.get("name"));
			work.put("audiourl", req.get("audiourl"));
			work.put("sourceid", req.get("sourceid"));
			// the author, as each work of a list carries it
			JSONObject account = req.user() == null ? null : (JSONObject) s.store.table("accounts").get(req.user());
			JSONObject author = new JSONObject();
			author.put("nickname", account == null ? null : account.getString("nickname"));
			work.put("author", author);
			work.put("workauthor", author.getString("nickname"));
			if (!"0".equals(req.get("visible"))) {
				AccountHandlers.lists(s, req.user(), "works").add(work);
			}
			if (setRing) {
				setRing(state(s, caller), normal ? source : work);
			}
			JSONObject o = RingServer.reply("0000", "保存成功");
			o.put("workno", workNo);
			o.put("addmoney", 0);
			return o;
		});
		s.on("share_ring", req -> {
			JSONObject o = RingServer.ok();
			o.put("shareurl", "http://127.0.0.1:" + s.port() + "/share/" + req.get("workid"));
			return o;
		});
		s.on("add_comment", req -> {
			if (req.get("content") == null || req.get("content").trim().length() == 0) {
				return RingServer.reply("2103", "内容为空");
			}
			JSONObject c = new JSONObject();
			c.put("user", req.user());
			c.put("workid", req.get("workid"));
			c.put("content", req.get("content"));
			s.store.table("comments").put(s.store.nextId(), c);
			return RingServer.ok();
		});
		s.on("enjoy_user", req -> {
			String key = req.user() + "/" + req.get("targetuserid");
			if ("1".equals(req.get("enjoy"))) {
				s.store.table("enjoys").put(key, Boolean.TRUE);
			} else {
				s.store.table("enjoys").remove(key);
			}
			return RingServer.ok();
		});
	}

	/** The business state of a number, made the first time it is asked: nothing open, trial offered. */
	public static synchronized JSONObject state(RingServer s, String caller) {
		Map<String, Object> t = s.store.table("biz");
		String key = String.valueOf(caller);
		JSONObject st = (JSONObject) t.get(key);
		if (st == null) {
			st = new JSONObject();
			st.put("ring", "0");
			st.put("diy", "0");
			st.put("chargetype", "1");
			st.put("free", "offered");
			st.put("ordered", new JSONArray());
			t.put(key, st);
		}
		return st;
	}

	/** The number's current colour ring, or null when none was set here. */
	public static JSONObject currentRing(RingServer s, String caller) {
		return state(s, caller).getJSONObject("current");
	}

	/** What an operator's page or the platform opened: the colour ring, the DIY ring, or both. */
	static synchronized void open(JSONObject st, int type) {
		if (type == 1 || type == 3) {
			st.put("ring", "1");
		}
		if (type == 2 || type == 3) {
			st.put("diy", "1");
		}
	}

	private static synchronized void setRing(JSONObject st, JSONObject ring) {
		st.put("current", ring);
		st.getJSONArray("ordered").add(ring);
	}

	private static boolean callOnly(RingServer s, String caller) {
		return s.store.list("biz", "callonly").contains(caller);
	}

	static JSONObject freeTips(RingServer s, JSONObject st) {
		String free = st.getString("free");
		if (!"offered".equals(free) && !"expired".equals(free)) {
			return null;
		}
		JSONObject tips = s.store.data("biz").getJSONObject("free").clone();
		tips.put("take", "offered".equals(free) ? "1" : "0");
		tips.put("expire", "expired".equals(free) ? "1" : "0");
		return tips;
	}

	private static boolean runningTask(RingServer s, String caller) {
		JSONArray tasks = (JSONArray) s.store.table("tasks").get(caller);
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				if ("2".equals(tasks.getJSONObject(i).getString("status"))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void finishTask(RingServer s, String caller, String taskId, int type, JSONObject ring) {
		JSONObject st = state(s, caller);
		open(st, type);
		if (ring != null) {
			setRing(st, ring);
		}
		sync(s, caller);
		JSONArray tasks = (JSONArray) s.store.table("tasks").get(caller);
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				JSONObject t = tasks.getJSONObject(i);
				if (taskId.equals(t.getString("taskid"))) {
					t.put("status", "0");
					t.put("desc", "业务开通成功");
				}
			}
		}
	}

	/** A ring of the shipped data sets by id, with its file's full address; else just its name. */
	private static JSONObject ring(RingServer s, String id, String name) {
		if (id == null || id.length() == 0) {
			return null;
		}
		for (String set : new String[] { "browse", "search", "account" }) {
			for (Object v : s.store.data(set).values()) {
				if (v instanceof JSONArray) {
					for (Object o : (JSONArray) v) {
						if (o instanceof JSONObject && id.equals(((JSONObject) o).getString("id"))) {
							JSONObject r = ((JSONObject) o).clone();
							String url = r.getString("audiourl");
							if (url != null && !url.startsWith("http")) {
								r.put("audiourl", s.fileUrl(url));
							}
							if (r.getString("title") == null) {
								r.put("title", name);
							}
							return r;
						}
					}
				}
			}
		}
		JSONObject r = new JSONObject();
		r.put("id", id);
		r.put("title", name);
		return r;
	}

	/**
	 * The number's business info as the app's UserBusinessInfo reads it (its field names), with
	 * the open type of its operator when data/biz.json's "opentype" names one ("0": by phone only).
	 */
	static JSONObject business(RingServer s, String caller, JSONObject st) {
		JSONObject b = s.store.data("biz").getJSONObject("business").clone();
		b.put("mCaller", caller);
		b.put("mRingStatus", st.getString("ring"));
		b.put("mDiyRingStatus", st.getString("diy"));
		String openType = s.store.data("biz").getJSONObject("opentype").getString(String.valueOf(operatorOf(s, caller)));
		if (openType != null) {
			b.put("mOpenRingtoneType", openType);
		}
		return b;
	}

	/** Puts the number's operator and service states on an account of the account handlers. */
	public static void fillAccount(RingServer s, JSONObject account) {
		String caller = account.getString("caller");
		if (caller == null) {
			return;
		}
		JSONObject st = state(s, caller);
		account.put("opttype", operatorOf(s, caller));
		account.put("ringstatus", st.getString("ring"));
		account.put("diyringstatus", st.getString("diy"));
		account.put("chargetype", st.getString("chargetype"));
	}

	/** After a change of a number's services, the account bound to it shows them too. */
	private static void sync(RingServer s, String caller) {
		Object id = s.store.table("callers").get(caller);
		JSONObject account = id == null ? null : (JSONObject) s.store.table("accounts").get(id);
		if (account != null) {
			fillAccount(s, account);
		}
	}

	/** 1 mobile, 2 unicom, 3 telecom, by the number's first three digits; 0 when unknown. */
	static int operatorOf(RingServer s, String caller) {
		JSONObject ops = s.store.data("biz").getJSONObject("operators");
		for (String op : ops.keySet()) {
			if (caller.length() >= 3 && ops.getJSONArray(op).contains(caller.substring(0, 3))) {
				return Integer.parseInt(op);
			}
		}
		return 0;
	}
}
