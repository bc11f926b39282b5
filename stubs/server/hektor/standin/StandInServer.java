/*
 * Back-end stand-in: not part of the app. A small HTTP server that plays the real back-end for
 * runs and tests: GET /ws/Mobile_* (POST for Mobile_SetImage), JSON replies shaped as the app's
 * parsers read them, a session cookie set by Mobile_Authenticate, photos served as files. Its
 * state lives in memory, seeded from one data file (stubs/server/standin-data.json).
 */
package hektor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start: {@code StandInServer.start(port, dataFile)} (port 0 = any free port), then give the app
 * {@link #getUrl()} (host:port, no scheme) as its login URL. {@link #reset()} puts the state back
 * to the seed; sessions survive a reset.
 */
public final class StandInServer {

	/** Default data file, relative to the project folder. */
	public static final String DEFAULT_DATA_FILE = "stubs/server/standin-data.json";

	static final String SESSION_COOKIE = "STANDIN_SESSION";

	/** One operation: takes the request, returns a JSONObject/JSONArray (sent as JSON) or a String (raw text). */
	interface Op {
		Object run(Req req) throws Exception;
	}

	/** An error reply: {"error": message} with the given HTTP status. */
	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request as the operations see it. */
	static final class Req {
		final Map<String, String> query;
		final Map<String, String> form;
		/** The user of the session (for Mobile_Authenticate, the user logging in). */
		final JSONObject user;
		/** "http://host:port" as the app reached the server. */
		final String base;

		Req(Map<String, String> query, Map<String, String> form, JSONObject user, String base) {
			this.query = query;
			this.form = form;
			this.user = user;
			this.base = base;
		}

		/** The query value, "" when absent. */
		String p(String name) {
			String value = query.get(name);
			return value == null ? "" : value.trim();
		}

		String userId() {
			return user.optString("id");
		}
	}

	private final Path dataFile;
	private final HttpServer http;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "standin-http"));
	/** session token -> login */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, Op> ops = new HashMap<>();
	private Store store;
	private volatile Runnable beforeEachRequest;

	private StandInServer(int port, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		this.store = new Store(dataFile);
		registerOps();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	public static StandInServer start(int port, String dataFile) throws IOException {
		return new StandInServer(port, Paths.get(dataFile));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** What the app's login screen takes: host:port, no scheme. */
	public String getUrl() {
		return "127.0.0.1:" + getPort();
	}

	/** Puts the state back to the seed of the data file. */
	public synchronized void reset() throws IOException {
		store = new Store(dataFile);
		registerOps();
	}

	/** Forgets every session, as expired ones are: the next requests are answered 401 until a new login. */
	public void dropSessions() {
		sessions.clear();
	}

	/** For tests: something to run as each request arrives, before it is served (null for nothing). */
	public void beforeEachRequest(Runnable hook) {
		beforeEachRequest = hook;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void registerOps() {
		ops.clear();
		Store s = store;
		SessionOps.register(ops, s);
		PropertyOps.register(ops, s);
		ContactOps.register(ops, s);
		AgendaOps.register(ops, s);
		NewsOps.register(ops, s);
	}

	/** Usage: StandInServer [port (0 = any free port, default 8080)] [data file]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
		StandInServer server = start(port, file);
		System.out.println("Back-end stand-in listening on http://" + server.getUrl() + "/ws/");
		System.out.println("URL to give the app's login: " + server.getUrl());
	}

	// ----------------------------------------------------------------------------------------
	// HTTP

	/** Requests run one at a time (one thread, and reset() takes the same lock), so the state needs no other locking. */
	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Runnable hook = beforeEachRequest;
			if (hook != null) {
				hook.run();
			}
			String path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? getUrl() : host);
			if (!path.startsWith("/ws/")) {
				serveFile(ex, URLDecoder.decode(path.substring(1), "UTF-8"));
				return;
			}
			String opName = path.substring(4);
			Op op = ops.get(opName);
			if (op == null) {
				sendError(ex, 404, "Unknown operation " + opName);
				return;
			}
			// In the named params of Mobile_SetAnnonceFromMandatory, spaces arrive as '+'.
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery(),
					"Mobile_SetAnnonceFromMandatory".equals(opName));
			Map<String, String> form = new HashMap<>();
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			JSONObject user = null;
			if ("Mobile_Authenticate".equals(opName)) {
				// never 401 here: the app would try to log in again, and again
				user = store.login(query.get("login"), query.get("mdp"));
				if (user == null) {
					sendError(ex, 403, "Identifiant ou mot de passe incorrect");
					return;
				}
				String token = UUID.randomUUID().toString();
				sessions.put(token, user.optString("login"));
				ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
			} else {
				String login = sessions.get(cookie(ex, SESSION_COOKIE));
				user = login == null ? null : store.userByLogin(login);
				if (user == null) {
					sendError(ex, 401, "Session absente ou expir\u00e9e");
					return;
				}
			}
			Object result = op.run(new Req(query, form, user, base));
			if (result instanceof String) {
				send(ex, 200, "text/plain; charset=utf-8", ((String) result).replace("{base}", base));
			} else {
				send(ex, 200, "application/json; charset=utf-8", json(result, base));
			}
		} catch (Fail f) {
			sendError(ex, f.status, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			sendError(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = store.file(path);
		if (bytes == null) {
			sendError(ex, 404, "No file " + path);
			return;
		}
		boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * JSON text with internal keys (starting with '_') left out, "{base}" replaced by the
	 * server's address, and every non-ASCII character written as a \\uXXXX escape.
	 */
	static String json(Object value, String base) {
		String text = strip(value).toString().replace("{base}", base);
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	private static Object strip(Object value) {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (String key : Store.keys(in)) {
				if (!key.startsWith("_")) {
					Store.put(out, key, strip(in.opt(key)));
				}
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(strip(in.opt(i)));
			}
			return out;
		}
		return value;
	}

	/**
	 * Splits the raw query and decodes each value as UTF-8 percent-encoding. A '+' stays a '+'
	 * (the app does not encode positional values), unless plusIsSpace.
	 */
	static Map<String, String> parseQuery(String raw, boolean plusIsSpace) {
		Map<String, String> result = new HashMap<>();
		if (raw == null) {
			return result;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (plusIsSpace) {
				value = value.replace('+', ' ');
			}
			result.put(percentDecode(key), percentDecode(value));
		}
		return result;
	}

	private static String percentDecode(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && isHex(text, i + 1) && isHex(text, i + 2)) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String text, int index) {
		return index < text.length() && Character.digit(text.charAt(index), 16) >= 0;
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return "";
	}

	private static void sendError(HttpExchange ex, int status, String message) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json(Store.obj("error", message), ""));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
