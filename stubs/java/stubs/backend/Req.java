// Stand-in for the app's backend server: one request (query plus form fields) and its XML/HTML answer.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {
	final HttpExchange ex;
	final Store store;
	/** Query parameters, then form fields of a url-encoded body; values decoded leniently. */
	final Map<String, String> q = new HashMap<>();
	/** http://host:port as the client addressed this server, for absolute image URLs. */
	final String base;

	Req(HttpExchange ex, Store store) throws IOException {
		this.ex = ex;
		this.store = store;
		base = "http://" + ex.getRequestHeaders().getFirst("Host");
		parse(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		if (type != null && type.contains("x-www-form-urlencoded")) {
			parse(body.toString("UTF-8"));
		}
	}

	private void parse(String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	boolean has(String k) {
		return q.containsKey(k);
	}

	String p(String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	double num(String k, double def) {
		try {
			return Double.parseDouble(p(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The signed-in member from mid, or "" when mid is empty, "0" or "null". */
	String member() {
		String m = p("mid");
		return m.equals("0") || m.equalsIgnoreCase("null") ? "" : m;
	}

	/** Answers one element per record; keys starting with '_' are the store's own and stay out. */
	void xml(List<Map<String, String>> records) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<attractions>\n");
		for (Map<String, String> rec : records) {
			b.append("<attraction>");
			for (Map.Entry<String, String> f : rec.entrySet()) {
				String k = f.getKey(), v = f.getValue();
				if (!k.startsWith("_") && !v.isEmpty()) {
					b.append('<').append(k).append('>').append(esc(v.startsWith("/img/") ? base + v : v)).append("</").append(k).append('>');
				}
			}
			b.append("</attraction>\n");
		}
		send("text/xml", b.append("</attractions>\n").toString());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void send(String type, String body) throws IOException {
		send(ex, 200, type + "; charset=utf-8", body.getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
