/*
 * The AIR version's endpoints of the stand-in server:
 * - GET http://channel.example/service/getChannelOnline.do?s=START&n=COUNT: the hot channels of
 *   stubs/data/air-online.json (most watched first), entries START.. (at most COUNT of them).
 * - GET http://search.streamapp.example/search?q=TEXT: {"total","results"} with the channels of
 *   that file whose name holds TEXT (any case), TEXT marked <font color='red'>..</font> in "cname".
 * - POST http://feedback.app.example/datamonitor/feedbackUpdate (form app, data): kept in memory
 *   (feedbacks()); 400 without data.
 * The data files hold a JSON array with one channel object per line, which is how they are read.
 */
package stubserver;

import stubserver.StubServer.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AirApi {
	private static final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());

	private AirApi() {
	}

	public static void register() {
		StubServer.route("channel.example", "/service/getChannelOnline.do", r -> {
			List<String> hot = channels("air-online.json");
			int s = Math.min(number(r.query.get("s"), 0), hot.size());
			int n = number(r.query.get("n"), hot.size());
			return Response.json("[" + String.join(",", hot.subList(s, Math.min(hot.size(), s + n))) + "]");
		});
		StubServer.route("search.streamapp.example", "/search", r -> {
			String q = r.query.getOrDefault("q", "").trim();
			List<String> results = new ArrayList<>();
			Pattern mark = Pattern.compile(Pattern.quote(q), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			for (String c : channels("air-online.json")) {
				Matcher m = mark.matcher(field(c, "cname"));
				if (!q.isEmpty() && m.find())
					results.add("{\"id\":\"" + field(c, "_id") + "\",\"cname\":\""
							+ m.replaceAll("<font color='red'>$0</font>")
							+ "\",\"imageUrl\":\"" + field(c, "imageUrl") + "\"}");
			}
			return Response.json("{\"total\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}");
		});
		StubServer.route("feedback.app.example", "/datamonitor/feedbackUpdate", r -> {
			if (!"POST".equals(r.method) || r.form.get("data") == null)
				return Response.status(400);
			feedbacks.add(r.form);
			return Response.json("{\"result\":\"ok\"}");
		});
	}

	/** The feedback forms received so far (fields app and data). */
	public static List<Map<String, String>> feedbacks() {
		return feedbacks;
	}

	// The objects of a data file, one per line, without the separating commas.
	private static List<String> channels(String file) {
		List<String> list = new ArrayList<>();
		for (String line : StubServer.data(file).split("\n")) {
			line = line.trim();
			if (line.startsWith("{"))
				list.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
		}
		return list;
	}

	private static String field(String object, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(object);
		return m.find() ? m.group(1) : "";
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
