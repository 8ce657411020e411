/*
 * Cool-app (app wall) area of the stand-in server, all on app-stats.example unless named:
 * GET /AppQuery/appwall answers stubs/data/coolapp/coolapps.json (the catalogue with its
 * "adConfig"); GET /AppQuery/img/NAME answers stubs/data/coolapp/NAME (icons, screenshots);
 * GET /AppQuery/apk/PKG.apk answers a small APK-shaped zip made for PKG. The reports
 * (app-stats.example and stats.example /AppQuery/appwallcount, www.appreport.example
 * /AppQuery/appwallbannercount, www.live-stream.example /AppQuery/appwallprogramcount) are kept
 * in memory in reports.
 */
package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CoolAppApi {
	/** Each report received: "host path" followed by its query and form fields. */
	public static final List<String> reports = new CopyOnWriteArrayList<>();

	private CoolAppApi() {
	}

	public static void register() {
		String host = "app-stats.example";
		StubServer.route(host, "/AppQuery/appwall", r -> {
			String s = StubServer.data("coolapp/coolapps.json");
			return s == null ? Response.status(404) : Response.json(s);
		});
		StubServer.route(host, "/AppQuery/img/", r -> {
			Path p = Paths.get(System.getProperty("stub.root", System.getProperty("user.dir")), "stubs/data/coolapp")
					.resolve(r.path.substring("/AppQuery/img/".length())).normalize();
			return p.toString().endsWith(".png") && Files.exists(p)
					? Response.bytes("image/png", Files.readAllBytes(p)) : Response.status(404);
		});
		StubServer.route(host, "/AppQuery/apk/", r -> {
			String pkg = r.path.substring("/AppQuery/apk/".length()).replaceFirst("\\.apk$", "");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(buf)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest package=\"" + pkg + "\"/>").getBytes(StandardCharsets.UTF_8));
			}
			return Response.bytes("application/vnd.android.package-archive", buf.toByteArray());
		});
		StubServer.route(host, "/AppQuery/appwallcount", CoolAppApi::report);
		StubServer.route("stats.example", "/AppQuery/appwallcount", CoolAppApi::report);
		StubServer.route("www.appreport.example", "/AppQuery/appwallbannercount", CoolAppApi::report);
		StubServer.route("www.live-stream.example", "/AppQuery/appwallprogramcount", CoolAppApi::report);
	}

	private static Response report(Request r) {
		Map<String, String> fields = new TreeMap<>(r.query);
		fields.putAll(r.form);
		reports.add(r.host + " " + r.path + " " + fields);
		return Response.text("ok");
	}
}
