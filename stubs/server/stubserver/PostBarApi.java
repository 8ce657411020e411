/*
 * Forum (post bar) area of the stand-in server, on http://api.host.example/gamble/topic/. The
 * bars, topics and replies of stubs/data/postbar.json (times written "now-seconds") are loaded
 * once and kept in memory with what users do to them: replies, new topics, ups, votes, joins,
 * tops, goods and deletes show on the next read. Every answer is JSON with "ret" (0 = done); a
 * user is known by the session cookie (uid, y_id) that UserApi gave, and a signed-out user's
 * action gets ret -1. Times are answered in epoch milliseconds.
 *   GET  tags                       -> {mytags:[{tag,role,taginfo}], hottags:[bar]}
 *   GET  hottopic?n                 -> {topics} most upped and replied first
 *   GET  topiclist?tag&n&more&order&lastTime|ctime -> {taginfo, topics} topped first, then newest
 *        (by last reply, or by ctime with order=ctime); more=1 pages on from the given time
 *   GET  topicreplylist?tid&n&more&lastTime&reverse -> {topic, hotReplies, replies} by floor
 *   GET  tagdetail?tagid            -> {taginfo}
 *   GET  suggestvote                -> {topics} that have a vote
 *   GET  spacenew?tag&type&n&lastTime -> {topics} of the bar's space ("news"/"video"), newest
 *        first, made before lastTime (the app's first page asks with microseconds: past them all)
 *   GET  spacehot?tag&type&n        -> {topics} of the space, most visited first
 *   GET  jointag|exittag?tag, uptopic?tid, upreply?replyid, vote?tid&voteid, top?tid&order,
 *        good?tid&good, deletetopic?tid, deletereply?rid
 *   POST open (tag, title, content, voteinfo, picurls) -> {topic}; reply (tid, replyid, content,
 *        picurls) -> {reply}
 * media.host.example: POST upload/multiuploadimage (multipart, one "file" part per picture) keeps
 * the pictures (uploads) and answers {ret, urls} in their order (ret -2 without one); GET
 * upload/img/<name> serves them and the pictures of stubs/data/postbar-media.
 * control.service.example/gamble/topic/joininfopage?tagid= is the "apply for moderator" page of a
 * bar (stubs/data/postbar-joininfo.html with the bar's name).
 * A bar's role for a user: "owner"/"manager" when the data lists the user's name so, else
 * "normal". Top and good need that role; a delete needs it or authorship.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class PostBarApi {
	private static final String HOST = "api.host.example", PATH = "/gamble/topic/";
	private static final String MEDIA = "media.host.example", IMG = "/upload/img/";

	/** The uploaded pictures by name ("u1.jpg"), as they came. */
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private static final class Topic {
		JsonObject data;
		final List<JsonObject> replies = new ArrayList<>();
		final Set<String> uppers = new HashSet<>();
		final Map<String, String> votes = new HashMap<>();
		int floors;
		boolean deleted;
	}

	private static final Map<String, JsonObject> bars = new LinkedHashMap<>();
	private static final Map<String, Topic> topics = new LinkedHashMap<>();
	// reply id -> the uids that upped it; uid -> joined bar ids
	private static final Map<String, Set<String>> replyUppers = new HashMap<>();
	private static final Map<String, Set<String>> joined = new HashMap<>();
	// new topics and replies are numbered past the data file's ids (t1, r1, ...)
	private static int nextId = 1000;
	private static boolean loaded;

	private PostBarApi() {
	}

	public static void register() {
		StubServer.route(HOST, PATH, PostBarApi::serve);
		StubServer.route("control.service.example", PATH + "joininfopage", PostBarApi::joinInfoPage);
		StubServer.route(MEDIA, "/upload/multiuploadimage", PostBarApi::upload);
		StubServer.route(MEDIA, IMG, PostBarApi::picture);
	}

	private static synchronized Response upload(Request r) {
		String type = String.valueOf(r.header("Content-Type"));
		JsonArray urls = new JsonArray();
		int at = type.indexOf("boundary=");
		String[] parts = at < 0 ? new String[0]
				: new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + type.substring(at + 9).trim()));
		for (String part : parts) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("name=\"file\""))
				continue;
			String name = "u" + (uploads.size() + 1) + (part.substring(0, head).contains(".gif\"") ? ".gif" : ".jpg");
			uploads.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			urls.add("http://" + MEDIA + IMG + name);
		}
		JsonObject out = new JsonObject();
		out.addProperty("ret", urls.size() == 0 ? -2 : 0);
		out.add("urls", urls);
		return Response.json(out.toString());
	}

	private static Response picture(Request r) throws Exception {
		String name = r.path.substring(IMG.length());
		Path seed = Paths.get(System.getProperty("stub.root", System.getProperty("user.dir")), "stubs/data/postbar-media", name);
		byte[] b = uploads.containsKey(name) ? uploads.get(name)
				: name.matches("[\\w-]+\\.\\w+") && Files.exists(seed) ? Files.readAllBytes(seed) : null;
		return b == null ? Response.status(404) : Response.bytes(name.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
	}

	private static synchronized Response joinInfoPage(Request r) {
		load();
		JsonObject bar = bars.get(r.query.get("tagid"));
		return bar == null ? Response.status(404) : new Response(200, "text/html; charset=utf-8",
				StubServer.data("postbar-joininfo.html").replace("{name}", bar.get("name").getAsString()).getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized Response serve(Request r) {
		load();
		String[] user = UserApi.signedIn(r);
		Map<String, String> p = new HashMap<>(r.query);
		p.putAll(r.form);
		JsonObject out = new JsonObject();
		int ret;
		switch (r.path.substring(PATH.length())) {
		case "tags":
			ret = tags(user, out);
			break;
		case "hottopic":
			ret = hotTopics(user, p, out);
			break;
		case "topiclist":
			ret = topicList(user, p, out);
			break;
		case "topicreplylist":
			ret = replyList(user, p, out);
			break;
		case "tagdetail":
			ret = bars.containsKey(p.get("tagid")) ? put(out, "taginfo", bar(p.get("tagid"), user)) : -2;
			break;
		case "suggestvote":
			ret = suggestVote(user, out);
			break;
		case "spacenew":
		case "spacehot":
			ret = space(user, r.path.endsWith("hot"), p, out);
			break;
		case "open":
			ret = user == null ? -1 : open(user, p, out);
			break;
		case "reply":
			ret = user == null ? -1 : reply(user, p, out);
			break;
		default:
			ret = act(user, r.path.substring(PATH.length()), p);
		}
		if (ret == 404)
			return Response.status(404);
		out.addProperty("ret", ret);
		return Response.json(out.toString());
	}

	// ---- reads

	private static int tags(String[] user, JsonObject out) {
		JsonArray my = new JsonArray(), hot = new JsonArray();
		for (String id : bars.keySet()) {
			JsonObject bar = bar(id, user);
			hot.add(bar);
			if (user != null && joined.getOrDefault(user[0], new HashSet<>()).contains(id)) {
				JsonObject mine = new JsonObject();
				mine.addProperty("tag", id);
				mine.addProperty("role", role(id, user));
				mine.add("taginfo", bar);
				my.add(mine);
			}
		}
		out.add("mytags", my);
		out.add("hottags", hot);
		return 0;
	}

	private static int hotTopics(String[] user, Map<String, String> p, JsonObject out) {
		List<Topic> list = live(null);
		list.sort(Comparator.comparingInt((Topic t) -> -(num(t.data, "up") + t.replies.size())));
		out.add("topics", topics(list.subList(0, Math.min(list.size(), intOf(p.get("n"), 12))), user));
		return 0;
	}

	private static int topicList(String[] user, Map<String, String> p, JsonObject out) {
		String tag = p.get("tag");
		if (!bars.containsKey(tag))
			return -2;
		String key = "ctime".equals(p.get("order")) ? "ctime" : "lastTime";
		List<Topic> list = live(tag);
		list.sort(Comparator.comparingInt((Topic t) -> -num(t.data, "order"))
				.thenComparingLong(t -> -t.data.get(key).getAsLong()));
		long cursor = Long.parseLong(p.getOrDefault(key, "0"));
		if ("1".equals(p.get("more")) && cursor > 0)
			list.removeIf(t -> num(t.data, "order") == 1 || t.data.get(key).getAsLong() >= cursor);
		out.add("taginfo", bar(tag, user));
		out.add("topics", topics(list.subList(0, Math.min(list.size(), intOf(p.get("n"), 20))), user));
		return 0;
	}

	private static int replyList(String[] user, Map<String, String> p, JsonObject out) {
		Topic t = topics.get(p.get("tid"));
		if (t == null || t.deleted)
			return -2;
		boolean reverse = "true".equals(p.get("reverse"));
		long cursor = Long.parseLong(p.getOrDefault("lastTime", "0"));
		List<JsonObject> list = new ArrayList<>(t.replies);
		if (reverse)
			java.util.Collections.reverse(list);
		if ("1".equals(p.get("more")) && cursor > 0)
			list.removeIf(x -> reverse ? x.get("ctime").getAsLong() >= cursor : x.get("ctime").getAsLong() <= cursor);
		JsonArray replies = new JsonArray(), hot = new JsonArray();
		for (JsonObject x : list.subList(0, Math.min(list.size(), intOf(p.get("n"), 20))))
			replies.add(reply(x, user));
		List<JsonObject> byUp = new ArrayList<>(t.replies);
		byUp.removeIf(x -> num(x, "up") < 5);
		byUp.sort(Comparator.comparingInt(x -> -num(x, "up")));
		for (JsonObject x : byUp.subList(0, Math.min(3, byUp.size())))
			hot.add(reply(x, user));
		out.add("topic", topic(t, user));
		out.add("hotReplies", hot);
		out.add("replies", replies);
		return 0;
	}

	private static int suggestVote(String[] user, JsonObject out) {
		List<Topic> list = live(null);
		list.removeIf(t -> !t.data.getAsJsonObject("msgContent").has("voteInfo"));
		out.add("topics", topics(list, user));
		return 0;
	}

	private static int space(String[] user, boolean hot, Map<String, String> p, JsonObject out) {
		if (!bars.containsKey(p.get("tag")))
			return -2;
		List<Topic> list = live(p.get("tag"));
		list.removeIf(t -> !t.data.has("space") || !t.data.get("space").getAsString().equals(p.get("type")));
		long before = hot ? 0 : Long.parseLong(p.getOrDefault("lastTime", "0"));
		list.removeIf(t -> before > 0 && t.data.get("ctime").getAsLong() >= before);
		list.sort(hot ? Comparator.comparingInt((Topic t) -> -num(t.data, "visit"))
				: Comparator.comparingLong((Topic t) -> -t.data.get("ctime").getAsLong()));
		out.add("topics", topics(list.subList(0, Math.min(list.size(), intOf(p.get("n"), 20))), user));
		return 0;
	}

	// ---- writes

	private static int open(String[] user, Map<String, String> p, JsonObject out) {
		String tag = p.get("tag"), title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
		if (title.isEmpty() || content.isEmpty())
			return -2;
		if (!bars.containsKey(tag))
			return -3;
		JsonObject msg = new JsonObject();
		msg.addProperty("content", content);
		msg.add("urls", urls(p.get("picurls")));
		if (p.get("voteinfo") != null && !p.get("voteinfo").isEmpty()) {
			JsonObject vote = JsonParser.parseString(p.get("voteinfo")).getAsJsonObject();
			int i = 0;
			for (JsonElement o : vote.getAsJsonArray("voteOptions")) {
				o.getAsJsonObject().addProperty("optionId", "v" + (++i));
				o.getAsJsonObject().addProperty("count", 0);
			}
			msg.add("voteInfo", vote);
		}
		JsonObject data = new JsonObject();
		data.addProperty("_id", "t" + (++nextId));
		data.addProperty("tag", tag);
		data.addProperty("title", title);
		data.add("msgContent", msg);
		author(data, user);
		data.addProperty("up", 0);
		data.addProperty("order", 0);
		Topic t = new Topic();
		t.data = data;
		topics.put(data.get("_id").getAsString(), t);
		out.add("topic", topic(t, user));
		return 0;
	}

	private static int reply(String[] user, Map<String, String> p, JsonObject out) {
		Topic t = topics.get(p.get("tid"));
		String content = p.getOrDefault("content", "").trim();
		if (content.isEmpty())
			return -2;
		if (t == null || t.deleted)
			return -3;
		JsonObject msg = new JsonObject();
		msg.addProperty("content", content);
		msg.add("urls", urls(p.get("picurls")));
		JsonObject x = new JsonObject();
		x.addProperty("_id", "r" + (++nextId));
		author(x, user);
		x.addProperty("floor", t.floors++);
		x.addProperty("up", 0);
		x.add("msgContent", msg);
		if (p.get("replyid") != null)
			x.addProperty("replyto", p.get("replyid"));
		t.replies.add(x);
		t.data.addProperty("lastTime", x.get("ctime").getAsLong());
		out.add("reply", reply(x, user));
		return 0;
	}

	private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("jointag", "exittag", "uptopic", "upreply",
			"vote", "top", "good", "deletetopic", "deletereply"));

	/** The GET actions, for a signed-in user. */
	private static int act(String[] user, String name, Map<String, String> p) {
		if (!ACTIONS.contains(name))
			return 404;
		if (user == null)
			return -1;
		String uid = user[0];
		Topic t = topics.get(p.getOrDefault("tid", ""));
		if (t != null && t.deleted)
			t = null;
		switch (name) {
		case "jointag":
			if (!bars.containsKey(p.get("tag")))
				return -2;
			return joined.computeIfAbsent(uid, k -> new HashSet<>()).add(p.get("tag")) ? 0 : -4;
		case "exittag":
			return joined.getOrDefault(uid, new HashSet<>()).remove(p.get("tag")) ? 0 : -2;
		case "uptopic":
			if (t == null)
				return -3;
			if (!t.uppers.add(uid))
				return -2;
			t.data.addProperty("up", num(t.data, "up") + 1);
			JsonArray names = t.data.has("supportName") ? t.data.getAsJsonArray("supportName") : new JsonArray();
			names.add(user[1]);
			t.data.add("supportName", names);
			return 0;
		case "upreply":
			JsonObject x = findReply(p.get("replyid"));
			if (x == null)
				return -3;
			if (!replyUppers.computeIfAbsent(p.get("replyid"), k -> new HashSet<>()).add(uid))
				return -2;
			x.addProperty("up", num(x, "up") + 1);
			return 0;
		case "vote":
			if (t == null || !hasOption(t, p.get("voteid")))
				return -3;
			if (t.votes.containsKey(uid))
				return -2;
			t.votes.put(uid, p.get("voteid"));
			for (JsonElement o : t.data.getAsJsonObject("msgContent").getAsJsonObject("voteInfo").getAsJsonArray("voteOptions"))
				if (p.get("voteid").equals(o.getAsJsonObject().get("optionId").getAsString()))
					o.getAsJsonObject().addProperty("count", num(o.getAsJsonObject(), "count") + 1);
			return 0;
		case "top":
		case "good":
			if (t == null || "normal".equals(role(t.data.get("tag").getAsString(), user)))
				return -2;
			if ("top".equals(name))
				t.data.addProperty("order", intOf(p.get("order"), 0));
			else
				t.data.addProperty("good", "true".equals(p.get("good")));
			return 0;
		case "deletetopic":
			if (t == null)
				return -3;
			if (!mayDelete(t, t.data, user))
				return -2;
			t.deleted = true;
			return 0;
		case "deletereply":
			JsonObject reply = findReply(p.get("rid"));
			Topic of = reply == null ? null : topicOf(reply);
			if (of == null)
				return -3;
			if (!mayDelete(of, reply, user))
				return -2;
			of.replies.remove(reply);
			return 0;
		}
		return 404;
	}

	// ---- answers

	private static JsonObject bar(String id, String[] user) {
		JsonObject bar = bars.get(id).deepCopy();
		bar.remove("owners");
		bar.remove("managers");
		bar.addProperty("hasJoined", user != null && joined.getOrDefault(user[0], new HashSet<>()).contains(id));
		return bar;
	}

	private static JsonObject topic(Topic t, String[] user) {
		JsonObject o = t.data.deepCopy();
		JsonObject bar = bars.get(o.get("tag").getAsString());
		o.addProperty("tagname", bar.get("name").getAsString());
		o.addProperty("tagpicture", bar.get("picture").getAsString());
		o.addProperty("reply", t.replies.size());
		o.addProperty("upped", user != null && t.uppers.contains(user[0]));
		String voted = user == null ? null : t.votes.get(user[0]);
		o.addProperty("hasVoted", voted != null);
		if (voted != null)
			o.addProperty("votedId", voted);
		return o;
	}

	private static JsonArray topics(List<Topic> list, String[] user) {
		JsonArray a = new JsonArray();
		for (Topic t : list)
			a.add(topic(t, user));
		return a;
	}

	private static JsonObject reply(JsonObject x, String[] user) {
		JsonObject o = x.deepCopy();
		o.remove("replyto");
		o.addProperty("upped", user != null && replyUppers.getOrDefault(x.get("_id").getAsString(), new HashSet<>()).contains(user[0]));
		JsonObject to = x.has("replyto") ? findReply(x.get("replyto").getAsString()) : null;
		if (to != null) {
			JsonObject info = new JsonObject();
			info.addProperty("content", to.getAsJsonObject("msgContent").get("content").getAsString());
			info.addProperty("floor", to.get("floor").getAsInt());
			info.addProperty("uname", to.get("uname").getAsString());
			o.getAsJsonObject("msgContent").add("replyReplyInfo", info);
		}
		return o;
	}

	// ---- state

	private static void load() {
		if (loaded)
			return;
		loaded = true;
		JsonObject data = JsonParser.parseString(StubServer.data("postbar.json")).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (JsonElement b : data.getAsJsonArray("bars"))
			bars.put(b.getAsJsonObject().get("_id").getAsString(), b.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("topics")) {
			Topic t = new Topic();
			t.data = e.getAsJsonObject();
			t.data.addProperty("ctime", time(t.data.get("ctime").getAsString(), now));
			t.data.addProperty("lastTime", t.data.get("ctime").getAsLong());
			for (JsonElement r : t.data.remove("replies").getAsJsonArray()) {
				JsonObject x = r.getAsJsonObject();
				x.addProperty("ctime", time(x.get("ctime").getAsString(), now));
				x.addProperty("floor", t.floors++);
				t.replies.add(x);
				t.data.addProperty("lastTime", x.get("ctime").getAsLong());
			}
			topics.put(t.data.get("_id").getAsString(), t);
		}
	}

	/** "now-seconds" (or "now") as epoch milliseconds. */
	private static long time(String s, long now) {
		return now + (s.length() > 3 ? Long.parseLong(s.substring(3).replace("+", "")) * 1000 : 0);
	}

	private static void author(JsonObject o, String[] user) {
		o.addProperty("uid", user[0]);
		o.addProperty("uname", user[1]);
		o.addProperty("figurl", user[2]);
		o.addProperty("ctime", System.currentTimeMillis());
		o.addProperty("lastTime", System.currentTimeMillis());
	}

	private static String role(String barId, String[] user) {
		JsonObject bar = bars.get(barId);
		for (String role : new String[] { "owner", "manager" })
			for (JsonElement name : bar.getAsJsonArray(role + "s"))
				if (name.getAsString().equals(user[1]))
					return role;
		return "normal";
	}

	private static boolean mayDelete(Topic t, JsonObject item, String[] user) {
		return user[0].equals(item.get("uid").getAsString()) || !"normal".equals(role(t.data.get("tag").getAsString(), user));
	}

	/** Topics not deleted, of one bar (null: all). */
	private static List<Topic> live(String tag) {
		List<Topic> list = new ArrayList<>();
		for (Topic t : topics.values())
			if (!t.deleted && (tag == null || tag.equals(t.data.get("tag").getAsString())))
				list.add(t);
		return list;
	}

	private static JsonObject findReply(String id) {
		for (Topic t : topics.values())
			for (JsonObject x : t.replies)
				if (x.get("_id").getAsString().equals(id))
					return x;
		return null;
	}

	private static Topic topicOf(JsonObject reply) {
		for (Topic t : topics.values())
			if (t.replies.contains(reply))
				return t;
		return null;
	}

	private static boolean hasOption(Topic t, String id) {
		JsonObject vote = t.data.getAsJsonObject("msgContent").getAsJsonObject("voteInfo");
		if (vote != null)
			for (JsonElement o : vote.getAsJsonArray("voteOptions"))
				if (o.getAsJsonObject().get("optionId").getAsString().equals(id))
					return true;
		return false;
	}

	private static JsonArray urls(String picurls) {
		JsonArray a = new JsonArray();
		for (String u : (picurls == null ? "" : picurls).split(";"))
			if (!u.isEmpty())
				a.add(u);
		return a;
	}

	private static int put(JsonObject out, String key, JsonObject value) {
		out.add(key, value);
		return 0;
	}

	private static int num(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static int intOf(String s, int absent) {
		try {
			return s == null ? absent : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return absent;
		}
	}
}
