// Stand-in for the servers the app calls (the networks API, each network's station list, and the comments,
// problems and suggestions API), which can't be had here; JDK only. Reached through Java's proxy setting
// (http.proxyHost/http.proxyPort), it answers by path: networks and stations from the data files, read on each
// request; comments, problems and suggestions kept in memory. Anything else gets 404.
// Run: java stubs/src/stubserver/StubServer.java PORT DATA_DIR
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	// One in-memory store per kind: comments, problems, suggestions.
	private static class Kind {
		final String singular;
		final String listKey;
		final Map<String, Map<String, Object>> items = new LinkedHashMap<>();
		int lastId;

		Kind(String singular, String listKey) {
			this.singular = singular;
			this.listKey = listKey;
		}
	}

	private final File dataDir;
	private final Map<String, Kind> kinds = new HashMap<>();

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
		kinds.put("comments", new Kind("comment", "comments"));
		kinds.put("problems", new Kind("problem", "problems"));
		kinds.put("suggestions", new Kind("suggestion", "suggestions"));
	}

	public static HttpServer start(int port, File dataDir) throws IOException {
		StubServer stub = new StubServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// No executor: requests are handled one at a time, so the stores need no locking.
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println(server.getAddress().getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		Kind kind = kinds.get(p[0]);

		if (p[0].equals("networks") && method.equals("GET") && p.length == 1) {
			sendFile(ex, new File(dataDir, "networks.json"));
		} else if (p[0].equals("networks") && method.equals("GET") && p.length == 3 && p[2].equals("stations")) {
			sendFile(ex, new File(new File(dataDir, "stations"), p[1] + ".json"));
		} else if (kind == null) {
			send(ex, 404, null);
		} else if (p.length == 1 && method.equals("GET")) {
			send(ex, 200, Map.of(kind.listKey, new ArrayList<>(kind.items.values())));
		} else if (p.length == 1 && method.equals("POST")) {
			create(ex, kind);
		} else if (p.length == 1 && method.equals("PUT")) {
			Map<String, Object> item = readItem(ex, kind);
			String id = String.valueOf(item.get("id"));
			if (kind.items.containsKey(id)) {
				kind.items.put(id, item);
				send(ex, 200, null);
			} else {
				send(ex, 404, null);
			}
		} else if (p.length == 2 && method.equals("GET") && kind.items.containsKey(p[1])) {
			send(ex, 200, Map.of(kind.singular, kind.items.get(p[1])));
		} else if (p.length == 2 && method.equals("DELETE") && kind.items.containsKey(p[1])) {
			kind.items.remove(p[1]);
			send(ex, 200, null);
		} else if (p.length == 3 && method.equals("GET") && p[0].equals("comments") && p[1].equals("station")) {
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> comment : kind.items.values()) {
				if (p[2].equals(String.valueOf(comment.get("station_id")))) {
					found.add(comment);
				}
			}
			send(ex, 200, Map.of("comments", found));
		} else {
			send(ex, 404, null);
		}
	}

	private void create(HttpExchange ex, Kind kind) throws IOException {
		Map<String, Object> item = readItem(ex, kind);
		Object text = item.get(kind.singular + "_text");
		Map<String, Object> res = new LinkedHashMap<>();
		if (text == null || text.toString().isEmpty()) {
			res.put("status", "error");
			String name = Character.toUpperCase(kind.singular.charAt(0)) + kind.singular.substring(1);
			res.put("error_message", List.of(name + " text is required"));
		} else {
			kind.lastId++;
			item.put("id", kind.lastId);
			kind.items.put(String.valueOf(kind.lastId), item);
			res.put("status", "ok");
			res.put(kind.singular, item);
		}
		send(ex, 200, res);
	}

	// The body is a holder, {"comment": {...}}; a missing or null item reads as an empty one.
	@SuppressWarnings("unchecked")
	private Map<String, Object> readItem(HttpExchange ex, Kind kind) throws IOException {
		Object body = new Json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).read();
		Object item = body instanceof Map ? ((Map<String, Object>) body).get(kind.singular) : null;
		return item instanceof Map ? (Map<String, Object>) item : new LinkedHashMap<>();
	}

	private void sendFile(HttpExchange ex, File file) throws IOException {
		if (file.isFile()) {
			sendBytes(ex, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, null);
		}
	}

	private void send(HttpExchange ex, int status, Object json) throws IOException {
		if (json == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			StringBuilder sb = new StringBuilder();
			Json.write(json, sb);
			sendBytes(ex, status, sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void sendBytes(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// Just enough JSON: objects (kept in order), arrays, strings, numbers, true, false, null.
	private static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object read() {
			skipSpace();
			// An empty or all-whitespace body reads as null here, whereas JSON has no empty text;
			// readItem then falls back to an empty item.
			if (i >= s.length()) {
				return null;
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				while (next() != '}') {
					String key = (String) read();
					next();
					// The character after a key is skipped without checking that it is a colon,
					// unlike the JSON grammar, which requires one there.
					i++; // ':'
					map.put(key, read());
					if (next() == ',') {
						i++;
					}
				}
				i++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				while (next() != ']') {
					list.add(read());
					if (next() == ',') {
						i++;
					}
				}
				i++;
				return list;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						switch (ch) {
						case 'n': ch = '\n'; break;
						case 't': ch = '\t'; break;
						case 'r': ch = '\r'; break;
						case 'b': ch = '\b'; break;
						case 'f': ch = '\f'; break;
						case 'u': ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
						default: break; // '"', '\\', '/' stand for themselves
						}
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			if (word.equals("null")) {
				return null;
			}
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			// A bare word that is not null, true, false or an integer goes to Double.valueOf,
			// which also takes words that JSON numbers exclude, such as NaN and Infinity.
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		private char next() {
			skipSpace();
			return s.charAt(i);
		}

		private void skipSpace() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static void write(Object o, StringBuilder sb) {
			if (o instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					sb.append(sep);
					write(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
					sep = ",";
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object e : (List<?>) o) {
					sb.append(sep);
					write(e, sb);
					sep = ",";
				}
				sb.append(']');
			} else if (o instanceof String) {
				sb.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			} else {
				// A Double that is NaN or infinite comes out as that bare word, which standard
				// JSON does not allow.
				sb.append(o); // numbers, booleans, null
			}
		}
	}
}
