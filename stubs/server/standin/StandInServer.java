/*
 * Stand-in for the app's REST server, which can't be had here. A small server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1 at the port of the JVM's http.proxyPort setting, so
 * that the app's requests to the fixed addresses in its code reach it through that proxy setting.
 * It matches endpoints by the path from "/rest/" on, reads the JSON object body that MapToStringUtil
 * writes, loopj's form fields and UpLoadRequest's multipart, keeps its state in memory for the run
 * (tables of rows, seeded from seed.json with what the app can't create) and answers JSON with
 * "code" ("1" success, else failure) and "message". The endpoints are in the area classes beside it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public interface Endpoint {
		Map<String, Object> handle(Request req) throws Exception;
	}

	/** A request's parameters (body, form or query) and uploaded files. */
	public static class Request {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		/** A parameter that itself holds a JSON object, such as "jsondata". */
		public Map<String, Object> json(String name) {
			return GSON.fromJson(params.get(name), ROW);
		}
	}

	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).serializeNulls().create();
	static final java.lang.reflect.Type ROW = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();
	static final java.lang.reflect.Type TABLES = new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {}.getType();

	/** The stored state: table name to rows. */
	public final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	/** Uploaded files, served back under /files/. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final HttpServer http;
	private int lastId = 1000;

	public static StandInServer start() throws Exception {
		System.setProperty("http.proxyHost", System.getProperty("http.proxyHost", "127.0.0.1"));
		System.setProperty("http.proxyPort", System.getProperty("http.proxyPort", "18089"));
		return new StandInServer(Integer.getInteger("http.proxyPort"));
	}

	StandInServer(int port) throws Exception {
		Map<String, List<Map<String, Object>>> seed = GSON.fromJson(new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), TABLES);
		tables.putAll(seed);
		Areas.install(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The address of this server, for links to files it serves. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void on(String path, Endpoint endpoint) {
		if (endpoints.put(path, endpoint) != null) {
			throw new IllegalStateException("two endpoints for " + path);
		}
	}

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of a table whose key holds the value (compared as text), or null. */
	public Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** Every row of a table whose key holds the value. */
	public List<Map<String, Object>> all(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	public static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> answer = row("code", "1", "message", "成功");
		answer.putAll(row(keysAndValues));
		return answer;
	}

	public static Map<String, Object> fail(String message) {
		return row("code", "0", "message", message);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = read(ex.getRequestBody());
			int status = 200;
			byte[] out;
			if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
				out = files.get(path.substring(7));
			} else {
				int rest = path.indexOf("/rest/");
				Endpoint endpoint = rest < 0 ? null : endpoints.get(path.substring(rest + 6));
				if (endpoint == null) {
					System.err.println("stand-in: no endpoint for " + ex.getRequestMethod() + " " + ex.getRequestURI());
					status = 404;
					out = GSON.toJson(row("code", "404", "message", "no such endpoint")).getBytes(StandardCharsets.UTF_8);
				} else {
					Request req = parse(ex, body);
					Map<String, Object> answer;
					synchronized (this) {
						answer = endpoint.handle(req);
					}
					out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
					ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				}
			}
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Request parse(HttpExchange ex, byte[] body) throws Exception {
		Request req = new Request();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		form(req, ex.getRequestURI().getRawQuery());
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (type.contains("multipart/form-data")) {
			multipart(req, body, type.substring(type.indexOf("boundary=") + 9));
		} else if (text.startsWith("{")) {
			Map<String, Object> json = GSON.fromJson(text, ROW);
			for (Map.Entry<String, Object> e : json.entrySet()) {
				Object v = e.getValue();
				req.params.put(e.getKey(), v == null || v instanceof String ? (String) v : GSON.toJson(v));
			}
		} else {
			form(req, text);
		}
		return req;
	}

	private static void form(Request req, String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(Request req, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				req.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				req.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		for (int len; (len = in.read(buff)) != -1;) {
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}
}
