/*
 * The stand-in for the app's servers. The real ones can't be reached, so the tests and the start
 * command run this small server on this machine: it listens on 127.0.0.1 (HTTP on ports 80, 8080
 * and 6001, HTTPS on 443), and the JVM that runs the app is given a hosts file (stubs/hosts) that
 * points the app's host names there. Each area of the app registers its routes in its own class
 * (see ChannelApi); add one line per area to registerAreas(). JDK only, no Android classes.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final int[] HTTP_PORTS = { 80, 8080, 6001 };
	private static final int HTTPS_PORT = 443;

	// host -> path -> handler
	private static final Map<String, Map<String, Handler>> routes = new ConcurrentHashMap<>();
	private static volatile boolean down;
	private static boolean started;

	private StubServer() {
	}

	/** Each area of the app registers its routes here: one line per area. */
	private static void registerAreas() {
		ChannelApi.register();
		UserApi.register();
		AirApi.register();
		PlayerApi.register();
		CoolAppApi.register();
		PostBarApi.register();
		GambleApi.register();
		DanmakuApi.register();
		WebApi.register();
		GuideApi.register();
		ShakeApi.register();
		RemindApi.register();
		UpdateApi.register();
		PushApi.register();
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		registerAreas();
		List<HttpServer> servers = new ArrayList<>();
		try {
			for (int port : HTTP_PORTS)
				servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
			SSLContext ssl = sslContext();
			if (ssl != null) {
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				servers.add(https);
			}
		} catch (Exception e) {
			for (HttpServer s : servers)
				s.stop(0);
			throw new IllegalStateException("stub server: cannot start: " + e, e);
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer s : servers) {
			s.createContext("/", StubServer::serve);
			s.setExecutor(pool);
		}
		// The JDK's dispatcher thread takes its daemon flag from the thread that starts the
		// server: start them from a daemon thread so the server never keeps the JVM alive.
		Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "stub-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		started = true;
	}

	/**
	 * Routes requests for host (no port) and path to h. An exact path wins; else the longest
	 * registered prefix that ends in "/".
	 */
	public static void route(String host, String path, Handler h) {
		routes.computeIfAbsent(host.toLowerCase(), k -> new ConcurrentHashMap<>()).put(path, h);
	}

	/** While down, every request is answered 503 with an empty body. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	/** Returns stubs/data/NAME as UTF-8, or null if there is no such file. */
	public static String data(String name) {
		Path p = root().resolve("stubs/data").resolve(name);
		try {
			return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			throw new IllegalStateException("stub server: cannot read " + p, e);
		}
	}

	private static Path root() {
		return Paths.get(System.getProperty("stub.root", System.getProperty("user.dir")));
	}

	// Null (and one line logged) if the key store is absent.
	private static SSLContext sslContext() throws Exception {
		Path file = root().resolve(System.getProperty("stub.keystore", "target/stub.p12"));
		if (!Files.exists(file)) {
			System.err.println("stub server: no key store at " + file + ", HTTPS not started");
			return null;
		}
		char[] pass = System.getProperty("stub.keystore.password", "stubpass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static Handler find(String host, String path) {
		Map<String, Handler> byPath = routes.get(host);
		if (byPath == null)
			return null;
		Handler h = byPath.get(path);
		if (h != null)
			return h;
		String best = null;
		for (String p : byPath.keySet())
			if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length()))
				best = p;
		return best == null ? null : byPath.get(best);
	}

	private static void serve(HttpExchange ex) {
		try {
			Response res;
			if (down) {
				res = Response.status(503);
			} else {
				Request req = new Request(ex);
				Handler h = find(req.host, req.path);
				try {
					res = h == null ? Response.status(404) : h.handle(req);
				} catch (Exception e) {
					System.err.println("stub server: " + req.method + " " + req.host + req.path + " failed:");
					e.printStackTrace();
					res = Response.status(500);
				}
			}
			ex.getResponseHeaders().putAll(res.headers);
			if (res.contentType != null)
				ex.getResponseHeaders().set("Content-Type", res.contentType);
			boolean empty = res.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
			if (!empty)
				try (OutputStream out = ex.getResponseBody()) {
					out.write(res.body);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parsePairs(String s, String sep, boolean decode) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split(sep)) {
			pair = pair.trim();
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode) {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			}
			m.put(k.trim(), v);
		}
		return m;
	}

	public interface Handler {
		Response handle(Request r) throws Exception;
	}

	/** A request as the handlers see it. */
	public static final class Request {
		public final String method;
		/** Host header, lower case, without the port. */
		public final String host;
		public final String path;
		/** URL-decoded query parameters. */
		public final Map<String, String> query;
		/** URL-decoded fields of an application/x-www-form-urlencoded body; empty otherwise. */
		public final Map<String, String> form;
		public final byte[] body;
		private final Headers headers;
		private final Map<String, String> cookies;

		Request(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			headers = ex.getRequestHeaders();
			String h = header("Host") == null ? "" : header("Host").toLowerCase();
			host = h.indexOf(':') >= 0 ? h.substring(0, h.indexOf(':')) : h;
			path = ex.getRequestURI().getPath();
			query = Collections.unmodifiableMap(parsePairs(ex.getRequestURI().getRawQuery(), "&", true));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;)
					buf.write(b, 0, n);
			}
			body = buf.toByteArray();
			String type = header("Content-Type");
			boolean isForm = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
			form = Collections.unmodifiableMap(
					parsePairs(isForm ? new String(body, StandardCharsets.UTF_8) : null, "&", true));
			List<String> c = headers.get("Cookie");
			cookies = parsePairs(c == null ? null : String.join(";", c), ";", false);
		}

		/** The first value of the named header (any case), or null. */
		public String header(String name) {
			return headers.getFirst(name);
		}

		/** The named cookie from the Cookie header ("k=v;k2=v2"), or null. */
		public String cookie(String name) {
			return cookies.get(name);
		}
	}

	/** What a handler answers. Add headers (e.g. Set-Cookie) with header(name, value). */
	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;
		final Map<String, List<String>> headers = new LinkedHashMap<>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body == null ? new byte[0] : body;
		}

		public static Response json(String s) {
			return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public static Response text(String s) {
			return new Response(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public static Response bytes(String contentType, byte[] b) {
			return new Response(200, contentType, b);
		}

		/** The given status with an empty body. */
		public static Response status(int code) {
			return new Response(code, null, null);
		}

		/** Adds a response header; returns this. */
		public Response header(String name, String value) {
			headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
			return this;
		}
	}
}
