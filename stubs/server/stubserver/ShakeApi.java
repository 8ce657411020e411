/*
 * Shake area of the stand-in server: shake.service.example:8080 /MobileWebServer/shaking answers
 * {"channels":[channel + "tag"]} with up to three channels of stubs/data/channellist.json that can
 * play (status "good"), in list order, leaving out the last ten it showed to the cookie's uid (kept
 * in memory); when none is left the list is empty.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class ShakeApi {
	/** The channel names of the last answer. */
	public static volatile List<String> lastAnswer = new ArrayList<>();

	private static final Map<String, LinkedList<String>> shown = new ConcurrentHashMap<>();

	private ShakeApi() {
	}

	public static void register() {
		StubServer.route("shake.service.example", "/MobileWebServer/shaking", ShakeApi::shaking);
	}

	private static Response shaking(Request r) {
		String uid = r.cookie("uid") == null ? "" : r.cookie("uid");
		LinkedList<String> recent = shown.computeIfAbsent(uid, k -> new LinkedList<>());
		JsonArray out = new JsonArray();
		List<String> names = new ArrayList<>();
		synchronized (recent) {
			for (JsonElement e : JsonParser.parseString(StubServer.data("channellist.json")).getAsJsonObject()
					.getAsJsonArray("channelList")) {
				JsonObject c = e.getAsJsonObject();
				String cid = c.get("cid").getAsString();
				if (out.size() < 3 && "good".equals(c.get("status").getAsString()) && !recent.contains(cid)) {
					c.addProperty("tag", "POPU");
					out.add(c);
					names.add(c.get("cname").getAsString());
					recent.add(cid);
				}
			}
			while (recent.size() > 10)
				recent.removeFirst();
		}
		lastAnswer = names;
		JsonObject body = new JsonObject();
		body.add("channels", out);
		return Response.json(body.toString());
	}
}
