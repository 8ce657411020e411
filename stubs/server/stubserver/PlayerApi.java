/*
 * Player area of the stand-in server.
 * - resource.player.example and resource.vsource.example /android/player/playurl.php?cid=: the
 *   channel's play addresses, stubs/data/playurl/<cid>.json as it stands (404 without a file).
 * - live.apphost.example /stream/<cid>/<name>.m3u8: an HLS playlist (RESOLUTION from the
 *   address's entry) for an address listed in that file, 404 otherwise; /cde/<cid>: the CDE
 *   kernel's answer {"playUrl","errCode"} from the file's "cde" entry; /play/... and
 *   www.apphost.example /live/...: the source pages the channel list names (their script calls
 *   the app's window.handler.play()).
 * - mobile.log.example /report.gif (player reports) and settings.example /MobileConfig/keylog
 *   (key-URL reports): taken and answered empty.
 * - www.baidu.com /from=844b/s?word=: a result page for the lines of stubs/data/baidu-search.txt
 *   whose keyword the word contains, each a m.baidu.com link that answers 302 to the result.
 */
package stubserver;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class PlayerApi {
	/** The stream addresses served, in order (what the players opened). */
	public static final List<String> streamed = new CopyOnWriteArrayList<>();

	private static final Pattern CDE = Pattern.compile("\"cde\"\\s*:\\s*\\{\\s*\"url\"\\s*:\\s*\"([^\"]+)\"");

	private PlayerApi() {
	}

	public static void register() {
		StubServer.route("resource.player.example", "/android/player/playurl.php", PlayerApi::playUrl);
		StubServer.route("resource.vsource.example", "/android/player/playurl.php", PlayerApi::playUrl);
		StubServer.route("live.apphost.example", "/stream/", PlayerApi::stream);
		StubServer.route("live.apphost.example", "/cde/", PlayerApi::cde);
		StubServer.route("live.apphost.example", "/play/", PlayerApi::sourcePage);
		StubServer.route("www.apphost.example", "/live/", PlayerApi::sourcePage);
		StubServer.route("mobile.log.example", "/report.gif", r -> Response.status(200));
		StubServer.route("settings.example", "/MobileConfig/keylog", r -> Response.status(200));
		StubServer.route("www.baidu.com", "/from=844b/s", PlayerApi::search);
		StubServer.route("m.baidu.com", "/", r -> r.query.containsKey("src")
				? Response.status(302).header("Location", r.query.get("src")) : Response.status(404));
	}

	private static String file(String cid) {
		return cid == null || !cid.matches("[\\w-]+") ? null : StubServer.data("playurl/" + cid + ".json");
	}

	private static Response playUrl(Request r) {
		String s = file(r.query.get("cid"));
		return s == null ? Response.status(404) : Response.json(s);
	}

	// path: /stream/<cid>/<name>.m3u8
	private static Response stream(Request r) {
		String[] parts = r.path.split("/");
		String s = parts.length == 4 ? file(parts[2]) : null;
		String url = "http://live.apphost.example" + r.path;
		Matcher m = s == null ? null : Pattern.compile("\"url\"\\s*:\\s*\"" + Pattern.quote(url)
				+ "\"\\s*,\\s*\"resolution\"\\s*:\\s*\"(\\d+x\\d+)\"").matcher(s);
		if (m == null || !m.find()) {
			return Response.status(404);
		}
		streamed.add(url);
		return new Response(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION="
				+ m.group(1) + "\n" + parts[3].replace(".m3u8", "") + "/index.m3u8\n").getBytes());
	}

	private static Response cde(Request r) {
		String s = file(r.path.substring("/cde/".length()));
		Matcher m = s == null ? null : CDE.matcher(s);
		if (m == null || !m.find()) {
			return Response.json("{\"playUrl\":\"\",\"errCode\":404}");
		}
		return Response.json("{\"playUrl\":\"" + m.group(1) + "\",\"errCode\":0}");
	}

	private static Response sourcePage(Request r) {
		String list = StubServer.data("channellist.json");
		String url = "http://" + r.host + r.path;
		if (list == null || !list.contains("\"" + url + "\"")) {
			return Response.status(404);
		}
		return new Response(200, "text/html; charset=utf-8", ("<html><body><p>" + url
				+ "</p><script>window.handler.play();</script></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static Response search(Request r) throws Exception {
		String word = r.query.getOrDefault("word", "");
		StringBuilder page = new StringBuilder("<html><body>");
		String data = StubServer.data("baidu-search.txt");
		int order = 0;
		for (String line : data == null ? new String[0] : data.split("\n")) {
			String[] kv = line.split("\t");
			if (kv.length == 2 && !line.startsWith("#") && word.contains(kv[0])) {
				order++;
				page.append("<a href=\"http://m.baidu.com/from=844b/bd_page_type=1/ssid=0/uid=0/tc?order=")
						.append(String.format("%03d", order)).append("&amp;src=")
						.append(URLEncoder.encode(kv[1], "UTF-8")).append("\">").append(kv[1]).append("</a>");
			}
		}
		return new Response(200, "text/html; charset=utf-8",
				page.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
