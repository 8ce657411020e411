/*
 * Channel area of the stand-in server, on http://channel.example: /channellist answers
 * stubs/data/channellist.json (air-channellist.json to the older AIR version), /mainpage the home-page programs of stubs/data/mainpage.json
 * and /bannerv5 the home pages' banners of stubs/data/bannerv5.json, read per request (404 while a
 * file is absent). POST /user/favorite (uid, cid, op add|remove) and /user/history (uid, cid,
 * op update|delete, record) keep each signed-in user's favourites and watch history in memory
 * ("SUCCESS"; "FAIL" when uid is not the session's user).
 */
package stubserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class ChannelApi {
	/** When non-null, served instead of stubs/data/channellist.json (tests swap data here). */
	public static volatile String channelList;
	/** When non-null, served instead of stubs/data/mainpage.json. */
	public static volatile String mainPage;

	// by uid: the favourites' cids, and each watched channel's record (cid -> record JSON)
	private static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, String>> history = new ConcurrentHashMap<>();

	private static final Pattern NOW = Pattern.compile("\"now([+-]\\d+)?\"");

	private ChannelApi() {
	}

	public static void register() {
		StubServer.route("channel.example", "/channellist", r -> {
			// The native client sends its version; the older AIR version sends none and reads an
			// array of {playerCode, name, status, type}.
			String s = !r.query.containsKey("version") ? StubServer.data("air-channellist.json")
					: channelList != null ? channelList : StubServer.data("channellist.json");
			return s == null ? Response.status(404) : Response.json(s);
		});
		StubServer.route("channel.example", "/mainpage", r -> {
			String s = mainPage != null ? mainPage : StubServer.data("mainpage.json");
			return s == null ? Response.status(404) : Response.json(times(s));
		});
		StubServer.route("channel.example", "/bannerv5", r -> {
			String s = StubServer.data("bannerv5.json");
			return s == null ? Response.status(404) : Response.json(s);
		});
		StubServer.route("channel.example", "/user/favorite", r -> {
			String uid = user(r);
			if (uid == null)
				return Response.text("FAIL");
			if ("remove".equals(r.form.get("op")))
				favourites(uid).remove(r.form.get("cid"));
			else
				favourites(uid).add(r.form.get("cid"));
			return Response.text("SUCCESS");
		});
		StubServer.route("channel.example", "/user/history", r -> {
			String uid = user(r);
			if (uid == null)
				return Response.text("FAIL");
			if ("delete".equals(r.form.get("op")))
				history(uid).remove(r.form.get("cid"));
			else
				history(uid).put(r.form.get("cid"), r.form.get("record"));
			return Response.text("SUCCESS");
		});
	}

	/** The form's uid when it is the signed-in user's (the session cookie), else null. */
	private static String user(Request r) {
		String[] user = UserApi.signedIn(r);
		return user != null && user[0].equals(r.form.get("uid")) && r.form.get("cid") != null ? user[0] : null;
	}

	public static Set<String> favourites(String uid) {
		return favourites.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
	}

	public static Map<String, String> history(String uid) {
		return history.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
	}

	/** Data files give times as "now" or "now+seconds"; they are answered in unix seconds. */
	static String times(String s) {
		long now = System.currentTimeMillis() / 1000;
		Matcher m = NOW.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			long t = now + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
			m.appendReplacement(out, Long.toString(t));
		}
		m.appendTail(out);
		return out.toString();
	}
}
