/*
 * Push and stats area of the stand-in server.
 * - api.service.example /channelmanager/mobile/status?cids=A,B: the status of the named channels
 *   of stubs/data/channellist.json, [{cid, status, forbid}] (status: the channel is "good";
 *   forbid: its forbidType lacks bit 1, the app's "shown" bit); a channel not in the list is left
 *   out. GetuiMainReceiver asks it before it shows a program-subscription push.
 * - stats.example /report.gif (page views, app reports) and monitor.example:6001
 *   /FlashP2PMonitorNew/RealTimeReport (the raw JSON of the stat batches): taken and answered empty.
 */
package stubserver;

import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class PushApi {
	private PushApi() {
	}

	public static void register() {
		StubServer.route("api.service.example", "/channelmanager/mobile/status", PushApi::status);
		StubServer.route("stats.example", "/report.gif", r -> Response.status(200));
		StubServer.route("monitor.example", "/FlashP2PMonitorNew/RealTimeReport", r -> Response.status(200));
	}

	private static Response status(Request r) {
		List<String> cids = Arrays.asList(r.query.getOrDefault("cids", "").split(","));
		JsonArray out = new JsonArray();
		for (JsonElement e : JsonParser.parseString(StubServer.data("channellist.json")).getAsJsonObject()
				.getAsJsonArray("channelList")) {
			JsonObject c = e.getAsJsonObject();
			if (cids.contains(c.get("cid").getAsString())) {
				JsonObject s = new JsonObject();
				s.addProperty("cid", c.get("cid").getAsString());
				s.addProperty("status", "good".equals(c.get("status").getAsString()));
				s.addProperty("forbid", ((c.has("forbidType") ? c.get("forbidType").getAsInt() : 1) & 1) == 0);
				out.add(s);
			}
		}
		return Response.json(out.toString());
	}
}
