package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's data: the JSON data sets shipped in stubs/server/data (read once from the class
 * path folder "server"), the files it serves, and what users change at run time (kept in memory,
 * per user, in named tables).
 */
public class Store {

	private final Map<String, JSONObject> mData = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Map<String, Object>> mTables = new ConcurrentHashMap<String, Map<String, Object>>();
	private final AtomicInteger mIds = new AtomicInteger(1000);

	/** A shipped data set, data/<name>.json. */
	public JSONObject data(String name) {
		JSONObject o = mData.get(name);
		if (o == null) {
			byte[] raw = resource(name + ".json");
			o = raw == null ? new JSONObject() : JSON.parseObject(new String(raw, java.nio.charset.StandardCharsets.UTF_8));
			mData.put(name, o);
		}
		return o;
	}

	public JSONArray list(String dataSet, String key) {
		JSONArray a = data(dataSet).getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** A table of run-time state, created when first asked for. */
	public Map<String, Object> table(String name) {
		Map<String, Object> t = mTables.get(name);
		if (t == null) {
			t = new ConcurrentHashMap<String, Object>();
			mTables.put(name, t);
		}
		return t;
	}

	public String nextId() {
		return String.valueOf(mIds.incrementAndGet());
	}

	public byte[] file(String name) {
		byte[] d = mFiles.get(name);
		return d != null ? d : resource("files/" + name);
	}

	public void putFile(String name, byte[] data) {
		mFiles.put(name, data);
	}

	String saveUpload(byte[] data) {
		String name = "upload" + nextId() + ".mp3";
		mFiles.put(name, data);
		return name;
	}

	private static byte[] resource(String path) {
		try (InputStream in = Store.class.getClassLoader().getResourceAsStream("server/" + path)) {
			return in == null ? null : RingServer.readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** Pages a list: the items of page `page` (from 0) with the paging fields put on the reply. */
	public static JSONArray page(JSONObject reply, JSONArray all, String pageId, int page, int size) {
		if (size <= 0) {
			size = 20;
		}
		JSONArray out = new JSONArray();
		for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
			out.add(all.get(i));
		}
		reply.put("pgid", pageId);
		reply.put("page", page);
		reply.put("pagesize", size);
		reply.put("total", all.size());
		return out;
	}
}
