/*
 * Danmaku area of the stand-in server, from stubs/data/danmaku.json (per channel id: the chat
 * room "_id", whether comments are on, the hot words):
 * - sm.stream-service.example /SrcManager/roominfo?cid=: {"_id": room} (404 for a channel without a room);
 *   /SrcManager/ForbiddenTiming?op=getjson&types=comment&cid=: {"comment": {"status": on}} (on when
 *   the channel is not listed).
 * - gift.example /data/recommends.do?cid=: {"data": {"recommendWords": [{"name": word}, ...]}}.
 * The chats themselves go through the native chat client (stubs/native/Protobuf.c), not this server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class DanmakuApi {
	/** The channel ids whose room was asked for, in order. */
	public static final List<String> roomsAsked = new CopyOnWriteArrayList<>();

	private DanmakuApi() {
	}

	public static void register() {
		StubServer.route("sm.stream-service.example", "/SrcManager/roominfo", DanmakuApi::roomInfo);
		StubServer.route("sm.stream-service.example", "/SrcManager/ForbiddenTiming", DanmakuApi::forbiddenTiming);
		StubServer.route("gift.example", "/data/recommends.do", DanmakuApi::hotwords);
	}

	// the channel's entry, or null
	private static JsonObject room(Request r) {
		String cid = r.query.get("cid");
		JsonElement e = JsonParser.parseString(StubServer.data("danmaku.json")).getAsJsonObject()
				.getAsJsonObject("rooms").get(cid == null ? "" : cid);
		return e == null ? null : e.getAsJsonObject();
	}

	private static Response roomInfo(Request r) {
		roomsAsked.add(String.valueOf(r.query.get("cid")));
		JsonObject room = room(r);
		if (room == null)
			return Response.status(404);
		JsonObject out = new JsonObject();
		out.add("_id", room.get("_id"));
		return Response.json(out.toString());
	}

	private static Response forbiddenTiming(Request r) {
		if (!"getjson".equals(r.query.get("op")) || !"comment".equals(r.query.get("types")))
			return Response.status(400);
		JsonObject room = room(r);
		JsonObject comment = new JsonObject();
		comment.addProperty("status", room == null || room.get("comment").getAsBoolean());
		JsonObject out = new JsonObject();
		out.add("comment", comment);
		return Response.json(out.toString());
	}

	private static Response hotwords(Request r) {
		JsonObject room = room(r);
		JsonArray words = new JsonArray();
		if (room != null)
			for (JsonElement w : room.getAsJsonArray("hotwords")) {
				JsonObject word = new JsonObject();
				word.add("name", w);
				words.add(word);
			}
		JsonObject data = new JsonObject();
		data.add("recommendWords", words);
		JsonObject out = new JsonObject();
		out.add("data", data);
		return Response.json(out.toString());
	}
}
