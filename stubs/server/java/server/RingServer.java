package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's backend, for the start command and the tests. It listens on 127.0.0.1
 * and answers each request name (parameter "c" of the URL) with the handler registered for it,
 * from the data set under stubs/server/data (class path folder "server"). Requests are the app's
 * XML or JSON envelopes; replies are JSON objects with status, returncode and returndesc.
 * Files (rings, images, APKs) are served under /files/, uploads are taken at /upload.
 */
public class RingServer {

	/** One request: the merged "base" and "param" values of its envelope, and its raw body. */
	public static class Req {
		public final Map<String, String> base = new HashMap<String, String>();
		public final Map<String, String> param = new HashMap<String, String>();
		public String body;
		public JSONObject json;

		public String get(String name) {
			String v = param.get(name);
			return v != null ? v : base.get(name);
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (Exception e) {
				return def;
			}
		}

		/** The account the request is made for: the user id, or the phone number. */
		public String user() {
			String u = get("userid");
			if (u == null || u.length() == 0) {
				u = get("uid");
			}
			return u == null || u.length() == 0 ? get("caller") : u;
		}
	}

	public interface Handler {
		JSONObject handle(Req req) throws Exception;
	}

	private final HttpServer mServer;
	private final Map<String, Handler> mHandlers = new ConcurrentHashMap<String, Handler>();
	public final Store store;

	public RingServer(int port) throws IOException {
		store = new Store();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::serve);
		StartHandlers.register(this);
	}

	public void on(String requestName, Handler handler) {
		mHandlers.put(requestName, handler);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** The address the app is pointed at. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/ring";
	}

	public String fileUrl(String name) {
		return "http://127.0.0.1:" + port() + "/files/" + name;
	}

	public RingServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public static JSONObject ok() {
		return reply("0000", "ok");
	}

	public static JSONObject reply(String code, String desc) {
		JSONObject o = new JSONObject();
		o.put("status", "0000".equals(code) ? "1" : "0");
		o.put("returncode", code);
		o.put("returndesc", desc);
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = readAll(ex.getRequestBody());
			if (path.startsWith("/files/")) {
				byte[] data = store.file(path.substring(7));
				if (data == null) {
					send(ex, 404, new byte[0], "text/plain");
				} else {
					sendRange(ex, data);
				}
				return;
			}
			if (path.startsWith("/upload")) {
				String name = store.saveUpload(in);
				JSONObject o = ok();
				o.put("url", fileUrl(name));
				send(ex, 200, o.toJSONString().getBytes("UTF-8"), "application/json");
				return;
			}
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			Req req = parse(new String(in, "UTF-8"));
			req.param.putAll(query);
			Handler h = mHandlers.get(query.get("c"));
			JSONObject out = h == null ? reply("9999", "unknown request " + query.get("c")) : h.handle(req);
			send(ex, 200, out.toJSONString().getBytes("UTF-8"), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
	}

	private void sendRange(HttpExchange ex, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			String s = range.substring(6);
			from = Integer.parseInt(s.substring(0, s.indexOf('-')));
		}
		if (from > 0 && from < data.length) {
			byte[] part = new byte[data.length - from];
			System.arraycopy(data, from, part, 0, part.length);
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, part, "application/octet-stream");
		} else {
			send(ex, 200, data, "application/octet-stream");
		}
	}

	static Req parse(String body) throws Exception {
		Req req = new Req();
		req.body = body;
		String t = body.trim();
		if (t.startsWith("{")) {
			JSONObject o = JSON.parseObject(t);
			req.json = o;
			for (String key : o.keySet()) {
				Object v = o.get(key);
				if (v instanceof JSONObject) {
					Map<String, String> target = "base".equals(key) ? req.base : req.param;
					for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
						target.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
					}
				} else if (v != null) {
					req.param.put(key, String.valueOf(v));
				}
			}
		} else if (t.startsWith("<")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(t.getBytes("UTF-8"))).getDocumentElement();
			NodeList groups = root.getChildNodes();
			for (int i = 0; i < groups.getLength(); i++) {
				Node g = groups.item(i);
				if (!(g instanceof Element)) {
					continue;
				}
				Map<String, String> target = "base".equals(g.getNodeName()) ? req.base : req.param;
				NodeList values = g.getChildNodes();
				boolean leaf = true;
				for (int j = 0; j < values.getLength(); j++) {
					if (values.item(j) instanceof Element) {
						leaf = false;
						target.put(values.item(j).getNodeName(), values.item(j).getTextContent());
					}
				}
				if (leaf) {
					req.param.put(g.getNodeName(), g.getTextContent());
				}
			}
		}
		return req;
	}

	private static Map<String, String> parseQuery(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Runs the stand-in alone: java server.RingServer [port]. */
	public static void main(String[] args) throws Exception {
		RingServer s = new RingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		System.out.println("stand-in backend at " + s.baseUrl());
	}
}
