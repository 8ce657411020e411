/*
 * Channel area of the stand-in server, on http://channel.example: /channellist answers
 * stubs/data/channellist.json (air-channellist.json to the older AIR version), /mainpage the home-page programs of stubs/data/mainpage.json
 * and /bannerv5 the home pages' banners of stubs/data/bannerv5.json, read per request (404 while a
 * file is absent).
 */
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Response;

public final class ChannelApi {
	/** When non-null, served instead of stubs/data/channellist.json (tests swap data here). */
	public static volatile String channelList;
	/** When non-null, served instead of stubs/data/mainpage.json. */
	public static volatile String mainPage;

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
