// Stand-in for the app's remote backend: the hosts under .example named in util/ApiEndpoints and
// util/ConstantsUtil (and the api/, http/, util/http classes), which can't be had here. A small HTTP
// server on a free loopback port; whoever starts the app here sets http.proxyHost=127.0.0.1 and
// http.proxyPort=<port>, so every request reaches it. It routes by path (doubled slashes folded, the
// host ignored) to the handlers of each area (the *Api classes beside it, one dispatch map each),
// which answer from the in-memory Store seeded from seed.json. Images get a placeholder picture; an
// unknown path gets 404.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

	/** Answers one request: a JSONObject/JSONArray (sent as one line of JSON), a String, byte[] (PNG) or null (404). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Paths (no leading slash) to their handlers; an entry ending in "/" takes every path under it. */
	static final Map<String, Handler> ROUTES = new HashMap<>();
	/** requestmsg.x / kk_requestmsg.x messages by msgType. */
	static final Map<Integer, Handler> MESSAGES = new HashMap<>();
	private static final Set<String> unknown = new HashSet<>();
	private static HttpServer server;
	private static byte[] png;

	/** Starts the server once and returns its port. */
	public static synchronized int start() {
		if (server != null) return server.getAddress().getPort();
		try {
			Store.load();
			StartApi.register(ROUTES);
			HomeApi.register(ROUTES);
			FindApi.register(ROUTES, MESSAGES);
			SeriesApi.register(ROUTES, MESSAGES);
			CircleApi.register(ROUTES);
			ArticleApi.register(ROUTES, MESSAGES);
			UserApi.register(ROUTES, MESSAGES);
			OrderApi.register(ROUTES);
			OrderApi.registerLists(ROUTES);
			EventApi.register(ROUTES);
			DealApi.register(ROUTES);
			AdviserApi.register(ROUTES);
			AccountApi.register(ROUTES);
			MerchantApi.register(ROUTES);
			SaleApi.register(ROUTES);
			SaleOrderApi.register(ROUTES);
			BlogApi.register(ROUTES);
			AccountApi.registerMessages(ROUTES);
			MessageApi.register(ROUTES);
			RaffleApi.register(ROUTES);
			WebPages.register(ROUTES);
			WantBuyApi.register(ROUTES);
			ROUTES.put("requestmsg.x", Backend::message);
			ROUTES.put("kk_requestmsg.x", Backend::message);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::exchange);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			return server.getAddress().getPort();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	/** One request, as the handlers see it: path, method, fields (query, form or multipart), files, cookie. */
	public static class Req {
		public String method, path, cookie;
		public final Map<String, String> p = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		/** The decoded msg of requestmsg.x: msgType, session, uid, param. */
		public JSONObject msg;

		public String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		public int i(String k, int def) {
			try {
				return (int) Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The form fields as a new record (without the token). */
		public JSONObject fields() {
			JSONObject o = new JSONObject(true);
			o.putAll(p);
			o.remove("token");
			return o;
		}

		/** The message's param object (requestmsg.x) or an empty one. */
		public JSONObject param() {
			JSONObject o = msg == null ? null : msg.getJSONObject("param");
			return o == null ? new JSONObject() : o;
		}
	}

	private static void exchange(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
		r.cookie = ex.getRequestHeaders().getFirst("Cookie");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) form(query, r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) multipart(body, type, r);
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
		Object out;
		int code = 200;
		try {
			out = route(r);
		} catch (Exception e) {
			System.err.println("backend: " + r.path + " failed: " + e);
			out = "{\"result\":0,\"info\":\"服务器错误\"}";
			code = 500;
		}
		byte[] bytes;
		if (out == null) {
			if (unknown.add(r.path)) System.err.println("backend: unknown path " + r.path);
			code = 404;
			bytes = "not found".getBytes(StandardCharsets.UTF_8);
		} else if (out instanceof byte[]) {
			bytes = (byte[]) out;
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			String text = out instanceof String ? (String) out : JSON.toJSONString(out);
			bytes = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + ";charset=UTF-8");
			String token = Store.issuedToken.get();
			if (token != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
		}
		Store.issuedToken.remove();
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static Object route(Req r) throws Exception {
		Handler h = ROUTES.get(r.path);
		if (h == null) {
			String best = null;
			for (String k : ROUTES.keySet())
				if (k.endsWith("/") && r.path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
			if (best != null) h = ROUTES.get(best);
		}
		if (h != null) return h.handle(r);
		String low = r.path.toLowerCase();
		if (low.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$") || low.startsWith("file/") || low.contains("/image/")) return image();
		return null;
	}

	/** requestmsg.x: form field msg is Base64 of a loose JSON text {msgType, session, uid, clientType, param}. */
	private static Object message(Req r) throws Exception {
		// some senders write '+' of the Base64 text as "-jia-"
		String text = new String(Base64.getMimeDecoder().decode(r.s("msg").replace("-jia-", "+")), StandardCharsets.UTF_8);
		r.msg = text.trim().isEmpty() ? null : JSON.parseObject(text.replaceAll(":\\s*(?=[,}])", ":null"));
		if (r.msg == null) return msgFail("参数错误");
		Handler h = MESSAGES.get(r.msg.getIntValue("msgType"));
		if (h == null) {
			if (unknown.add("msgType " + r.msg.get("msgType"))) System.err.println("backend: unknown msgType " + r.msg.get("msgType"));
			return msgFail("暂不支持");
		}
		return h.handle(r);
	}

	// ---- answers ----

	public static JSONObject ok(Object info) {
		JSONObject o = new JSONObject();
		o.put("result", 1);
		if (info != null) o.put("info", info);
		return o;
	}

	public static JSONObject fail(String info) {
		JSONObject o = new JSONObject();
		o.put("result", 0);
		o.put("info", info);
		return o;
	}

	/** The requestmsg.x shape: {"data":{"result":1,"info":...}}. */
	public static JSONObject msgOk(Object info) {
		JSONObject o = new JSONObject();
		o.put("data", ok(info));
		return o;
	}

	public static JSONObject msgFail(String info) {
		JSONObject o = new JSONObject();
		o.put("data", fail(info));
		return o;
	}

	// ---- request bodies ----

	/** k=v&k=v, '+' read as a space and %XX decoded as UTF-8. */
	static void form(String s, Map<String, String> into) {
		for (String kv : s.replace('+', ' ').split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			into.put(unescape(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : unescape(kv.substring(eq + 1)));
		}
	}

	static String unescape(String s) {
		if (s.indexOf('%') < 0) return s;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) u = s.substring(i, ++i + 1).getBytes(StandardCharsets.UTF_8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

	/** multipart/form-data by its boundary; a body without one (none, or an empty "boundary=") has no part to read. */
	static void multipart(byte[] body, String type, Req r) {
		int at = type.indexOf("boundary=");
		String d = "--" + (at < 0 ? "" : type.substring(at + 9).replace("\"", "").trim());
		if (d.equals("--")) return;
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split("(?:^|\r\n)" + Pattern.quote(d) + "(?:--)?\r\n")) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) continue;
			Matcher m = NAME.matcher(part.substring(0, end));
			if (!m.find()) continue;
			byte[] content = part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
			if (m.group(2) != null) r.files.put(m.group(1), content);
			else r.p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
		}
	}

	// ---- the placeholder picture ----

	/** A 64x48 light grey PNG, made once. */
	static synchronized byte[] image() throws IOException {
		if (png != null) return png;
		int w = 64, h = 48;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
				for (int c = 0; c < 3; c++) raw[y * (1 + w * 3) + 1 + x * 3 + c] = (byte) (edge ? 0xb0 : 0xdd);
			}
		Deflater z = new Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png = out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
	}
}
