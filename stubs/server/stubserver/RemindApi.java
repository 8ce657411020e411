/*
 * Program reminders of the stand-in server (the app's push subscriptions), on
 * http://www.live-tv.example/program/subscription:
 *   GET  operate=get&uid=        {"pushtags":[the user's tags], "programs":[the home-page programs
 *                                of stubs/data/mainpage.json booked under those tags, by play
 *                                time], "serverTime": now}
 *   POST operate=add|del, uid, tag   books or drops the tag for the user: "true" ("false" without
 *                                a uid or a tag)
 * Each user's tags are kept in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Response;

public final class RemindApi {
	private static final Map<String, Set<String>> booked = new ConcurrentHashMap<>();

	private RemindApi() {
	}

	public static void register() {
		StubServer.route("www.live-tv.example", "/program/subscription", r -> {
			Map<String, String> p = "POST".equals(r.method) ? r.form : r.query;
			String uid = p.get("uid"), tag = p.get("tag"), op = p.get("operate");
			if (uid == null || uid.isEmpty())
				return Response.text("false");
			Set<String> tags = tags(uid);
			if ("get".equals(op))
				return Response.json(subscription(tags));
			if (tag == null || tag.isEmpty() || !("add".equals(op) || "del".equals(op)))
				return Response.text("false");
			if ("add".equals(op))
				tags.add(tag);
			else
				tags.remove(tag);
			return Response.text("true");
		});
	}

	/** The tags the user has booked (made empty on first use). */
	public static Set<String> tags(String uid) {
		return booked.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
	}

	private static String subscription(Set<String> tags) {
		List<JsonObject> programs = new ArrayList<>();
		Set<String> ids = new HashSet<>();
		JsonObject page = JsonParser.parseString(ChannelApi.times(StubServer.data("mainpage.json"))).getAsJsonObject();
		for (JsonElement type : page.getAsJsonArray("programs"))
			for (String list : new String[] { "programsLive", "programsFuture" })
				if (type.getAsJsonObject().has(list))
					for (JsonElement e : type.getAsJsonObject().getAsJsonArray(list)) {
						JsonObject program = e.getAsJsonObject();
						if (tags.contains(program.get("pushtag").getAsString()) && ids.add(program.get("_id").getAsString()))
							programs.add(program);
					}
		programs.sort(Comparator.comparingLong(o -> o.get("playtime").getAsLong()));
		JsonObject out = new JsonObject();
		JsonArray pushtags = new JsonArray(), list = new JsonArray();
		tags.forEach(pushtags::add);
		programs.forEach(list::add);
		out.add("pushtags", pushtags);
		out.add("programs", list);
		out.addProperty("serverTime", System.currentTimeMillis() / 1000);
		return out.toString();
	}
}
