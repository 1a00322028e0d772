// Part of the backend stand-in (see Backend): the in-memory store, collections of JSON records
// seeded from seed.json beside it, with the list helpers the handlers share (filter, look up by id,
// page, add, pick fields) and the signed-in user of a request (its token field or cookie).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
	private static final Map<String, List<JSONObject>> data = new HashMap<>();
	/** A session token handed out while answering the current request; Backend sends it as Set-Cookie. */
	static final ThreadLocal<String> issuedToken = new ThreadLocal<>();

	/** Back to the seed alone, as each test starts. */
	public static synchronized void reset() throws IOException {
		data.clear();
		load();
	}

	static synchronized void load() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IOException("seed.json not on the class path");
			JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			long now = System.currentTimeMillis();
			for (String k : seed.keySet()) {
				List<JSONObject> l = new ArrayList<>(seed.getJSONArray(k).toJavaList(JSONObject.class));
				// times relative to now: "hours_ago" gives create_time, "end_in_h" gives end_time, ...
				for (JSONObject o : l)
					for (String f : new ArrayList<>(o.keySet())) {
						if (f.equals("hours_ago")) o.put("create_time", now - o.getLongValue(f) * 3600000);
						else if (f.endsWith("_in_h")) o.put(f.replace("_in_h", "_time"), now + o.getLongValue(f) * 3600000);
					}
				data.put(k, l);
			}
		}
	}

	/** A copy of the collection's records (the records themselves are shared). */
	public static synchronized List<JSONObject> all(String c) {
		return new ArrayList<>(data.getOrDefault(c, new ArrayList<>()));
	}

	public static List<JSONObject> where(String c, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : all(c)) if (p.test(o)) out.add(o);
		return out;
	}

	/** Records whose field equals the value (compared as text). */
	public static List<JSONObject> where(String c, String key, Object value) {
		return where(c, o -> String.valueOf(o.get(key)).equals(String.valueOf(value)));
	}

	public static JSONObject first(String c, String key, Object value) {
		List<JSONObject> l = where(c, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public static JSONObject first(String c, Predicate<JSONObject> p) {
		List<JSONObject> l = where(c, p);
		return l.isEmpty() ? null : l.get(0);
	}

	public static JSONObject byId(String c, Object id) {
		return first(c, "id", id);
	}

	/** Adds a record, giving it the next id when it has none. */
	public static synchronized JSONObject add(String c, JSONObject o) {
		List<JSONObject> l = data.computeIfAbsent(c, k -> new ArrayList<>());
		if (!o.containsKey("id")) {
			int max = 0;
			for (JSONObject x : l) max = Math.max(max, x.getIntValue("id"));
			o.put("id", max + 1);
		}
		l.add(o);
		return o;
	}

	public static synchronized boolean remove(String c, JSONObject o) {
		List<JSONObject> l = data.get(c);
		return l != null && l.remove(o);
	}

	/** Page (from 1) of a list; a page or size below 1 means the whole list. */
	public static <T> List<T> page(List<T> l, int page, int size) {
		if (page < 1 || size < 1) return l;
		int from = Math.min(l.size(), (page - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** A new object of the named fields: "a,b,c=d" copies a and b, and d as c. Missing fields are left out. */
	public static JSONObject pick(JSONObject o, String keys) {
		JSONObject out = new JSONObject(true);
		for (String k : keys.split(",")) {
			String[] ab = k.trim().split("=");
			Object v = o.get(ab[ab.length - 1]);
			if (v != null) out.put(ab[0], v);
		}
		return out;
	}

	public static JSONArray pick(List<JSONObject> l, String keys) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) a.add(pick(o, keys));
		return a;
	}

	/** A copy of the record with more fields, e.g. with(o, "cpp_name", name). */
	public static JSONObject with(JSONObject o, Object... kv) {
		JSONObject out = new JSONObject(true);
		out.putAll(o);
		for (int i = 0; i + 1 < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
		return out;
	}

	// ---- users ----

	/** The signed-in user of the request: by its token field, its msg session, or its JSESSIONID cookie. */
	public static JSONObject me(Backend.Req r) {
		String t = r.s("token");
		if (t.isEmpty() && r.msg != null) t = String.valueOf(r.msg.get("session"));
		if ((t.isEmpty() || "null".equals(t)) && r.cookie != null && r.cookie.contains("JSESSIONID="))
			t = r.cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
		if (t.isEmpty() || "null".equals(t)) return null;
		JSONObject session = first("sessions", "token", t);
		return session == null ? null : byId("users", session.get("uid"));
	}

	/** Starts a session for the user: a new token, also sent back as a cookie. */
	public static synchronized String signIn(JSONObject user) {
		String t = UUID.randomUUID().toString().replace("-", "");
		add("sessions", with(new JSONObject(), "token", t, "uid", user.getIntValue("id")));
		issuedToken.set(t);
		return t;
	}
}
