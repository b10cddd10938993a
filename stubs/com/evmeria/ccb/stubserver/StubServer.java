/*
 * start must come first: it binds the socket before reading the seeds, since "{base}" needs the
 * bound port. It then merges the seed files in name order, so a later file's key replaces an
 * earlier one's, adds the two built-in paths and every group, and serves on daemon threads.
 * service decodes param, finds the command by no and requires a known sid only for commands added
 * with login true. It runs the command holding the server's lock, which also guards the session
 * map; an unknown no gives -4 and any exception -1, with no left at 0 if param could not be read.
 * list stores a missing key as a new empty array in data, so what commands add to it is kept. file
 * uses only the last name of the request path, and a "bytes=100-" range on a 300-byte file gives
 * 206 with bytes 100-299/300.
 */
package com.evmeria.ccb.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server, which can't be had: a small working replacement on 127.0.0.1.
 * It serves GET /app/service.shtml?param=JSON (commands by "no"), the files in stubs/files/ under
 * /files/, and whatever paths the command groups add. Its state lives in memory, loaded from the
 * JSON files in stubs/seed/ (top-level keys merged; "{base}" in them becomes this server's URL).
 * It uses org.json, which the Robolectric host (android-all) supplies, so it runs in-process in
 * the tests and in the start command.
 */
public class StubServer {
	public static final String JSON = "application/json;charset=UTF-8";

	/** A command of /app/service.shtml: the parsed param and the logged-in user (null when none). */
	public interface Command {
		/** @return the reply's fields; "no" is added, and "errno" 0 unless it is set. */
		JSONObject run(JSONObject param, JSONObject user) throws Exception;
	}

	/** A handler for other paths (see path): answers the exchange, e.g. with sendJson. */
	public interface Page {
		void serve(HttpExchange ex) throws Exception;
	}

	/** The command groups and paths: each group adds its commands and paths; one line per group. */
	private void registerAll() {
		Accounts.register(this);
		Content.register(this);
		Bespeaks.register(this);
		LifeCredit.register(this);
		Bookings.register(this);
		Feedback.register(this);
		Outlets.register(this);
		Merchants.register(this);
	}

	private final File seedDir;
	private final File filesDir;
	private final Map<Integer, Command> commands = new HashMap<>();
	private final Map<Integer, Boolean> needsLogin = new HashMap<>();
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;
	/** The merged seed data: the server's state, which the commands read and change. */
	public JSONObject data;

	public StubServer() {
		this(new File("stubs/seed"), new File("stubs/files"));
	}

	public StubServer(File seedDir, File filesDir) {
		this.seedDir = seedDir;
		this.filesDir = filesDir;
	}

	/** Starts on 127.0.0.1 at the port (0: a free one) and loads the seed data. */
	public StubServer start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		data = new JSONObject();
		File[] seeds = seedDir.listFiles((d, n) -> n.endsWith(".json"));
		Arrays.sort(seeds);
		for (File f : seeds) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			JSONObject o = new JSONObject(text.replace("{base}", getBaseUrl()));
			for (Iterator<String> k = o.keys(); k.hasNext(); ) {
				String key = k.next();
				data.put(key, o.get(key));
			}
		}
		path("/app/service.shtml", this::service);
		path("/files/", this::file);
		registerAll();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** For CMGlobal's "serverurl" setting: no trailing slash. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Adds command no; with login true, an unknown sid is answered with errno -2. */
	public void command(int no, boolean login, Command c) {
		commands.put(no, c);
		needsLogin.put(no, login);
	}

	/** Adds a handler for the paths starting with prefix (e.g. "/investws/bsd/"); see send and query. */
	public void path(String prefix, Page h) {
		http.createContext(prefix, ex -> {
			try {
				h.serve(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** Starts a session for user (one of data's "users") and returns its new sid. */
	public synchronized String login(JSONObject user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user);
		return sid;
	}

	/** The seed list under key (e.g. "users"), or an empty one. */
	public JSONArray list(String key) throws Exception {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			data.put(key, a);
		}
		return a;
	}

	/** The first object in list key whose field equals value, or null. */
	public JSONObject find(String key, String field, String value) throws Exception {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			if (value != null && value.equals(a.optJSONObject(i).optString(field, null))) return a.optJSONObject(i);
		}
		return null;
	}

	public static JSONObject error(int errno) throws Exception {
		return new JSONObject().put("errno", errno);
	}

	/** The query's parameters, form-decoded as UTF-8 (raw non-ASCII bytes are taken as UTF-8 too). */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) return m;
		q = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) m.put(URLDecoder.decode(kv, "UTF-8"), "");
			else m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void service(HttpExchange ex) throws Exception {
		JSONObject reply;
		int no = 0;
		try {
			// org.json's tokener (android-all) is lenient: it takes bare keys such as 163's os:"10".
			JSONObject param = new JSONObject(query(ex).get("param"));
			no = param.optInt("no");
			Command c = commands.get(no);
			JSONObject user;
			synchronized (this) {
				user = sessions.get(param.optString("sid"));
			}
			if (c == null) reply = error(-4);
			else if (needsLogin.get(no) && user == null) reply = error(-2);
			else synchronized (this) {
				reply = c.run(param, user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(-1);
		}
		reply.put("no", no);
		if (!reply.has("errno")) reply.put("errno", 0);
		sendJson(ex, reply);
	}

	/** Serves stubs/files/NAME, honouring "Range: bytes=N-" with a 206 as the app's downloader resumes. */
	private void file(HttpExchange ex) throws Exception {
		File f = new File(filesDir, new File(ex.getRequestURI().getPath()).getName());
		if (!f.isFile()) {
			send(ex, 404, "text/plain;charset=UTF-8", new byte[0]);
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		String n = f.getName(), type = n.endsWith(".png") ? "image/png"
				: n.endsWith(".html") ? "text/html;charset=UTF-8" : "application/vnd.android.package-archive";
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, b);
			return;
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from >= b.length) {
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		send(ex, 206, type, Arrays.copyOfRange(b, from, b.length));
	}
}
