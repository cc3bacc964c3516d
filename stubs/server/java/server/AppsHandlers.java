package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.utility.Md5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The apps area: the recommended apps (q_applist, 163) and the discover page's promotions
 * (q_appprom, 250) from data/apps.json, paged; the promoted apps of the popups (q_imports, 315);
 * download counts (update_appdowntimes); the update
 * check (check_version, 101), which compares the client's version with the latest one (table
 * "apps": "latest" and "force" may be set by a test); the APK files they point at; and the stat
 * platform upload (statplatform), whose token is checked and whose records are kept (table
 * "stats": "records").
 */
public class AppsHandlers {

	static void register(final RingServer s) {
		final Map<String, Object> apps = s.store.table("apps");
		final JSONObject data = s.store.data("apps");
		byte[] apk = apk(data.getIntValue("apksize"));
		for (String key : new String[] {"apps", "lproms", "gproms"}) {
			for (Object o : s.store.list("apps", key)) {
				String file = ((JSONObject) o).getString("file");
				if (file != null) {
					s.store.putFile(file, apk);
				}
			}
		}
		s.store.putFile(data.getJSONObject("update").getString("file"), apk);

		s.on("q_applist", req -> {
			JSONObject o = RingServer.ok();
			JSONArray all = new JSONArray();
			for (Object a : s.store.list("apps", "apps")) {
				JSONObject app = ((JSONObject) a).clone();
				app.put("linkurl", s.fileUrl(app.getString("file")));
				all.add(app);
			}
			o.put("apps", Store.page(o, all, "applist", req.getInt("page", 0), req.getInt("pagesize", 20)));
			return o;
		});
		s.on("q_appprom", req -> {
			JSONObject o = RingServer.ok();
			JSONArray all = new JSONArray();
			for (String key : new String[] {"lproms", "gproms"}) {
				for (Object a : s.store.list("apps", key)) {
					JSONObject p = ((JSONObject) a).clone();
					p.put("kind", key);
					p.put("linkurl", p.containsKey("file") ? s.fileUrl(p.getString("file"))
							: s.baseUrl().replace("/ring", "/files/") + p.getString("link") + ".html");
					all.add(p);
				}
			}
			JSONArray page = Store.page(o, all, "appprom", req.getInt("page", 0), req.getInt("pagesize", 20));
			JSONArray l = new JSONArray();
			JSONArray g = new JSONArray();
			for (Object p : page) {
				("lproms".equals(((JSONObject) p).getString("kind")) ? l : g).add(p);
			}
			o.put("lproms", l);
			o.put("gproms", g);
			return o;
		});
		s.on("q_imports", req -> {
			JSONObject o = RingServer.ok();
			JSONArray all = new JSONArray();
			for (Object a : s.store.list("apps", "imports")) {
				JSONObject i = ((JSONObject) a).clone();
				i.put("url", s.fileUrl((String) i.remove("file")));
				for (String image : new String[] {"entranceimg", "popupsimg"}) {
					if (i.containsKey(image)) {
						i.put(image, s.fileUrl(i.getString(image)));
					}
				}
				all.add(i);
			}
			o.put("imports", all);
			return o;
		});
		s.on("update_appdowntimes", req -> {
			String id = req.get("appid");
			synchronized (apps) {
				Object n = apps.get("downloads_" + id);
				apps.put("downloads_" + id, n == null ? 1 : (Integer) n + 1);
			}
			return RingServer.ok();
		});
		s.on("check_version", req -> {
			JSONObject update = data.getJSONObject("update");
			String latest = (String) apps.getOrDefault("latest", update.getString("latest"));
			String client = req.base.get("version");
			JSONObject o = RingServer.ok();
			o.put("updateversion", latest);
			if (compare(latest, client) > 0) {
				o.put("needupdate", "1".equals(apps.getOrDefault("force", update.getString("force"))) ? "2" : "1");
				o.put("updateinfo", update.getString("info"));
				o.put("downloadurl", s.fileUrl(update.getString("file")));
			} else {
				o.put("needupdate", "0");
				o.put("updateinfo", "已是最新版本");
				o.put("downloadurl", "");
			}
			return o;
		});
		s.on("statplatform", req -> {
			String expected = Md5Util.md5(req.get("proid") + req.get("ts") + "ringstatkey");
			if (!expected.equals(req.get("tk"))) {
				return RingServer.reply("4001", "bad token");
			}
			JSONArray log = req.json == null ? null : req.json.getJSONArray("log");
			if (log == null) {
				return RingServer.reply("4002", "no log");
			}
			synchronized (s.store.table("stats")) {
				@SuppressWarnings("unchecked")
				List<Object> records = (List<Object>) s.store.table("stats").get("records");
				if (records == null) {
					records = new ArrayList<Object>();
					s.store.table("stats").put("records", records);
				}
				records.addAll(log);
			}
			return RingServer.ok();
		});
	}

	/** Dotted versions compared number by number; a missing version counts as oldest. */
	static int compare(String a, String b) {
		if (b == null) {
			return a == null ? 0 : 1;
		}
		if (a == null) {
			return -1;
		}
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** A stand-in APK: a zip header followed by filler bytes. */
	private static byte[] apk(int size) {
		byte[] b = new byte[size];
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 3;
		b[3] = 4;
		for (int i = 4; i < size; i++) {
			b[i] = (byte) (i * 31);
		}
		return b;
	}
}
