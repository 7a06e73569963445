/*
 * Stand-in backend for the app's tests: a small replacement of the app's server, written from the
 * app's own calls (src/main/java/com/ralbera/cardboo/http). It answers every method the app sends
 * to http://www.vendor.example/cardbook/rest and .../cardbook/registerOrLogin (the `method` query
 * parameter picks it), keeps its data in memory (Store) starting from the seed file
 * stubs/server/seed.json, and serves the files it hands out at absolute URLs.
 *
 * Run alone:  javac -d /tmp/backend stubs/server/backend/*.java && java -cp /tmp/backend backend.BackendServer
 * (from the project folder; -Dbackend.port=N to listen elsewhere than 80, -Dbackend.data=DIR for
 * another seed folder). Tests start it in-process with BackendServer.start().
 *
 * Wire rules the app expects: every answer is {"jsonData": {...}}; /rest wants Basic auth with the
 * user id the server gave and the plain password; getReceiverCardBookSyn answers with a body that
 * is gzip data (the app un-gzips it itself, so no Content-Encoding header is set).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class BackendServer {

	static final String HOST_URL = "http://www.vendor.example";

	private static boolean sStarted = false;

	public static void main(String[] args) throws IOException {
		if (!listen()) {
			System.err.println("backend: port " + port() + " is already in use");
			System.exit(1);
		}
		System.out.println("backend: listening on 127.0.0.1:" + port());
	}

	/** Starts the server once per JVM; a port that is already bound counts as already running. */
	public static synchronized void start() {
		if (sStarted) {
			return;
		}
		try {
			listen();
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot start", e);
		}
		sStarted = true;
	}

	private static boolean listen() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
		} catch (BindException e) {
			return false;
		}
		Store store = Store.load(System.getProperty("backend.data", "stubs/server"));
		server.createContext("/", exchange -> handle(store, exchange));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return true;
	}

	static int port() {
		return Integer.getInteger("backend.port", 80);
	}

	// ---- test helpers: they act on the running server over HTTP, so they reach it from any class loader

	/** Registers another user as the app would (mobile as account); returns the user id string. */
	public static String registerUser(String mobile, String password, String name, String companyName) {
		return (String) act("register", "mobile", mobile, "password", password, "name", name,
				"companyName", companyName).get("id");
	}

	/** The user of fromMobile sends his first card to the user of toMobile; returns the state. */
	public static int sendCard(String fromMobile, String toMobile) {
		return ((Number) act("sendCard", "from", fromMobile, "to", toMobile).get("state")).intValue();
	}

	/** Posts a message of a company (by name) to its members; returns the message id. */
	public static int postCompanyMessage(String companyName, String title, String message) {
		return ((Number) act("companyMessage", "companyName", companyName, "title", title,
				"message", message).get("id")).intValue();
	}

	/** The user of mobile shakes at that place; the shake waits invalidTime ms for a partner. */
	public static void shake(String mobile, double longitude, double latitude, int invalidTime) {
		act("shake", "mobile", mobile, "longitude", String.valueOf(longitude),
				"latitude", String.valueOf(latitude), "invalidTime", String.valueOf(invalidTime));
	}

	/** The last text message the server sent to a mobile, or null. */
	public static String lastSms(String mobile) {
		return (String) act("sms", "mobile", mobile).get("text");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> act(String action, String... kv) {
		try {
			StringBuilder form = new StringBuilder("action=").append(action);
			for (int k = 0; k + 1 < kv.length; k += 2) {
				if (kv[k + 1] != null) {
					form.append('&').append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
				}
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/backend/act").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream is = c.getInputStream()) {
				Map<String, Object> all = (Map<String, Object>) Json.parse(new String(is.readAllBytes(), StandardCharsets.UTF_8));
				return (Map<String, Object>) all.get("jsonData");
			}
		} catch (IOException e) {
			throw new IllegalStateException("backend: " + action + " failed", e);
		}
	}

	// ---- HTTP

	/** One request: its query, form or multipart fields, uploaded files and raw body. */
	static final class Request {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
		byte[] raw;
		Store.User user;

		String get(String name) {
			return params.get(name);
		}

		List<Upload> files(String name) {
			List<Upload> l = files.get(name);
			return l == null ? new ArrayList<Upload>() : l;
		}
	}

	static final class Upload {
		final String fileName;
		final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static void handle(Store store, HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/cardbook/rest") || path.equals("/cardbook/registerOrLogin") || path.equals("/backend/act")) {
				Request req = read(ex);
				Map<String, Object> data;
				int status = 200;
				boolean gzip = false;
				if (path.equals("/backend/act")) {
					data = store.act(req);
				} else {
					String method = req.get("method");
					if (path.equals("/cardbook/rest")) {
						req.user = store.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
					}
					if (path.equals("/cardbook/rest") && req.user == null) {
						status = 401;
						data = Store.state(-1);
					} else {
						data = store.call(method, req, path.equals("/cardbook/rest"));
					}
					gzip = "exchangeCardService.getReceiverCardBookSyn".equals(method);
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("jsonData", data);
				byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
				if (gzip) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
						gz.write(body);
					}
					body = bos.toByteArray();
				}
				send(ex, status, "application/json;charset=UTF-8", body);
			} else {
				byte[] file = store.file(path);
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
				} else {
					send(ex, 200, contentType(path), file);
				}
			}
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static Request read(HttpExchange ex) throws IOException {
		Request req = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req.params);
		}
		byte[] body;
		try (InputStream is = ex.getRequestBody()) {
			body = is.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
		if (lower.startsWith("multipart/form-data")) {
			multipart(body, param(type, "boundary"), req);
		} else if (lower.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.US_ASCII), req.params);
		} else if (body.length > 0) {
			req.raw = body;
		}
		return req;
	}

	private static void form(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A parameter of a header value, e.g. boundary of a Content-Type or name of a disposition. */
	private static String param(String header, String name) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
				String v = piece.substring(name.length() + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static void multipart(byte[] body, String boundary, Request req) {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
		// the first delimiter has no CRLF before it: look for it as if the body started with one
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(data, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String name = null;
			String fileName = null;
			Charset charset = StandardCharsets.UTF_8;
			for (String line : new String(data, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String l = line.toLowerCase(Locale.ROOT);
				if (l.startsWith("content-disposition:")) {
					name = param(line.substring(20), "name");
					fileName = param(line.substring(20), "filename");
				} else if (l.startsWith("content-type:")) {
					String cs = param(line.substring(13), "charset");
					if (cs != null) {
						charset = Charset.forName(cs);
					}
				}
			}
			byte[] content = new byte[next - (headerEnd + 4)];
			System.arraycopy(data, headerEnd + 4, content, 0, content.length);
			if (name != null) {
				if (fileName != null) {
					req.files.computeIfAbsent(name, k -> new ArrayList<Upload>()).add(new Upload(fileName, content));
				} else {
					req.params.put(name, new String(content, charset));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int k = from; k <= data.length - what.length; k++) {
			for (int j = 0; j < what.length; j++) {
				if (data[k + j] != what[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}

	/** Basic credentials "id:password" from an Authorization header, or null. */
	static String[] basic(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		try {
			String pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
