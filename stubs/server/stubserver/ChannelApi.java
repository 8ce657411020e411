/*
 * Channel area of the stand-in server: GET http://channel.example/channellist answers
 * stubs/data/channellist.json, read per request (404 while that file is absent).
 */
package stubserver;

import stubserver.StubServer.Response;

public final class ChannelApi {
	/** When non-null, served instead of stubs/data/channellist.json (tests swap data here). */
	public static volatile String channelList;

	private ChannelApi() {
	}

	public static void register() {
		StubServer.route("channel.example", "/channellist", r -> {
			String s = channelList != null ? channelList : StubServer.data("channellist.json");
			return s == null ? Response.status(404) : Response.json(s);
		});
	}
}
