/*
 * Guess-game area of the stand-in server: a game's server from stubs/data/gamble.json (matches,
 * championships, goods, FAQ) that keeps each user's gold, coupons, bets, championships, exchanges
 * and recharge orders in memory. The user is the "uid" of the app's cookie; a new uid starts with
 * newUser's gold and coupons. Times in the file are written "nowms+seconds" and answered in epoch
 * ms, as the app reads them.
 *   control.gamble.example/gamble/
 *     gamblematch/currentv2                 the match lists, order, types, leagues
 *     gamblematch/info?mid                  one match with its handicaps
 *     gamblematch/overnumber                the user's wins not yet collected
 *     gamblematch/bet, championship/bet     mid, optype, rate, opid, count, mtype [, championid]
 *     gamblematch/getmoney?recordid         collect a win
 *     money/newget, money/checkget          the daily free gold
 *     championship/config|joinv2|myinfo|get
 *     record/resultmobilev2?gid             the ranking of a finished match
 *     user/info                             the user's gold and coupons (UserInteractInfo)
 *   control.gm.service.example/gamble/      gamblematch/allrecords, championship/records,
 *                                           shop/goodsrecordByuid, shop/updateGoodsRecord
 *   control.gm.example/gamble/championship/betrecords?championid&mid
 *   control.gm.market.example/gamble/shop/getGoodslistphone, control.shop.example/gamble/shop/updateGoodsRecord
 *   push.gamble.example/push/sub?id=<mid>|home   answers at once with the match's latest state,
 *                                           stamped with its last change (the app skips a stamp it has)
 *   game.mobile.example/product/game/faq.php, control.example/gamble/util/rateconf,
 *   www.livetv.example/AppQuery/tel?tel     the number's area from phonePrefixes
 *   user.live.example/pay/createorder|getordersign|alipaywapapi, admins/userpayjson   recharge
 *        orders; nothing here pays them (payment is the Alipay stand-in's), so they stay unpaid.
 */
package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class GambleApi {
	private static final Pattern NOW = Pattern.compile("\"nowms([+-]\\d+)?\"");
	private static final AtomicInteger ids = new AtomicInteger(1000);

	/** A user of the game. */
	public static final class User {
		public volatile int money, tickets;
		int gifts;
		final List<JsonObject> bets = new ArrayList<>();
		final Map<String, JsonObject> champs = new HashMap<>();
		final List<JsonObject> exchanges = new ArrayList<>();
		final List<JsonObject> orders = new ArrayList<>();
		final Map<String, Long> lastInstantBet = new HashMap<>();
	}

	private static JsonObject data;
	private static final Map<String, JsonObject> matches = new ConcurrentHashMap<>();
	private static final Map<String, User> users = new ConcurrentHashMap<>();
	private static volatile String lastChanged;

	private GambleApi() {
	}

	public static void register() {
		reset();
		String g = "control.gamble.example";
		StubServer.route(g, "/gamble/gamblematch/currentv2", r -> Response.json(current().toString()));
		StubServer.route(g, "/gamble/gamblematch/info", r -> {
			JsonObject m = matches.get(r.query.getOrDefault("mid", ""));
			return m == null ? Response.json("{}") : Response.json(m.toString());
		});
		StubServer.route(g, "/gamble/gamblematch/overnumber", r -> withUser(r, GambleApi::overNumber));
		StubServer.route(g, "/gamble/gamblematch/bet", r -> withUser(r, u -> bet(r, u, null)));
		StubServer.route(g, "/gamble/championship/bet", r -> withUser(r, u -> bet(r, u, r.query.get("championid"))));
		StubServer.route(g, "/gamble/gamblematch/getmoney", r -> withUser(r, u -> getMoney(r, u)));
		StubServer.route(g, "/gamble/money/newget", r -> withUser(r, GambleApi::freeMoney));
		StubServer.route(g, "/gamble/money/checkget", r -> withUser(r, GambleApi::checkFreeMoney));
		StubServer.route(g, "/gamble/championship/config", r -> withUser(r, u -> champConfig(r, u)));
		StubServer.route(g, "/gamble/championship/joinv2", r -> withUser(r, u -> join(r, u)));
		StubServer.route(g, "/gamble/championship/myinfo", r -> withUser(r, u -> myChamp(r, u)));
		StubServer.route(g, "/gamble/championship/get", r -> withUser(r, u -> claimChamp(r, u)));
		StubServer.route(g, "/gamble/record/resultmobilev2", GambleApi::ranks);
		StubServer.route(g, "/gamble/user/info", r -> withUser(r, GambleApi::userInfo));
		String svc = "control.gm.service.example";
		StubServer.route(svc, "/gamble/gamblematch/allrecords", r -> withUser(r, u -> records(u, null)));
		StubServer.route(svc, "/gamble/championship/records", r -> withUser(r, GambleApi::champRecords));
		StubServer.route("control.gm.example", "/gamble/championship/betrecords",
				r -> withUser(r, u -> records(u, r.query.get("championid") + "/" + r.query.get("mid"))));
		StubServer.route(svc, "/gamble/shop/goodsrecordByuid", r -> withUser(r, u -> array(u.exchanges)));
		StubServer.route(svc, "/gamble/shop/updateGoodsRecord", r -> withUser(r, u -> exchange(r, u)));
		StubServer.route("control.shop.example", "/gamble/shop/updateGoodsRecord", r -> withUser(r, u -> exchange(r, u)));
		StubServer.route("control.gm.market.example", "/gamble/shop/getGoodslistphone", r -> goods());
		StubServer.route("push.gamble.example", "/push/sub", GambleApi::push);
		StubServer.route("game.mobile.example", "/product/game/faq.php", r -> Response.json(data.get("faq").toString()));
		StubServer.route("control.example", "/gamble/util/rateconf", r -> Response.json(data.get("rateconf").toString()));
		StubServer.route("www.livetv.example", "/AppQuery/tel", GambleApi::phoneArea);
		String pay = "user.live.example";
		StubServer.route(pay, "/pay/createorder", r -> withUser(r, u -> createOrder(r, u)));
		StubServer.route(pay, "/pay/getordersign", r -> withUser(r, u -> orderSign(r, u)));
		StubServer.route(pay, "/pay/alipaywapapi", r -> new Response(200, "text/html; charset=utf-8",
				("<html><body><h3>支付宝网页支付</h3><p>订单 " + r.query.get("WIDout_trade_no") + " 未支付</p></body></html>")
						.getBytes("UTF-8")));
		StubServer.route(pay, "/admins/userpayjson", r -> withUser(r, u -> array(u.orders)));
	}

	/** Back to the data file: its matches, and no users. */
	public static synchronized void reset() {
		String s = StubServer.data("gamble.json");
		Matcher m = NOW.matcher(s);
		StringBuffer out = new StringBuffer();
		long now = System.currentTimeMillis();
		while (m.find()) {
			m.appendReplacement(out, Long.toString(now + 1000 * (m.group(1) == null ? 0 : Long.parseLong(m.group(1)))));
		}
		m.appendTail(out);
		data = JsonParser.parseString(out.toString()).getAsJsonObject();
		matches.clear();
		users.clear();
		for (JsonElement e : data.getAsJsonArray("matches")) {
			JsonObject match = e.getAsJsonObject();
			match.addProperty("lastUpdateTime", now);
			match.addProperty("betCount", 0);
			matches.put(match.get("_id").getAsString(), match);
		}
	}

	/** The user of that uid (made on first use), for tests that set the game's state. */
	public static User user(String uid) {
		return users.computeIfAbsent(uid, k -> {
			User u = new User();
			u.money = data.getAsJsonObject("newUser").get("money").getAsInt();
			u.tickets = data.getAsJsonObject("newUser").get("tickets").getAsInt();
			return u;
		});
	}

	private interface UserHandler {
		JsonElement handle(User u) throws Exception;
	}

	/** Signed-out requests are answered ret -1. */
	private static Response withUser(Request r, UserHandler h) throws Exception {
		String uid = r.cookie("uid");
		if (uid == null || uid.isEmpty()) {
			return Response.json("{\"ret\":-1}");
		}
		synchronized (GambleApi.class) {
			return Response.json(h.handle(user(uid)).toString());
		}
	}

	private static JsonObject ret(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", code);
		return o;
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			a.add(list.get(i));
		}
		return a;
	}

	private static String newId(String prefix) {
		return prefix + ids.incrementAndGet();
	}

	private static JsonObject current() {
		JsonObject o = data.getAsJsonObject("current").deepCopy();
		JsonArray suggest = new JsonArray(), running = new JsonArray(), over = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("matches")) {
			JsonObject m = matches.get(e.getAsJsonObject().get("_id").getAsString());
			if ("over".equals(m.get("status").getAsString())) {
				over.add(m);
			} else if (m.get("suggest").getAsBoolean()) {
				suggest.add(m);
			} else {
				running.add(m);
			}
		}
		o.add("suggestMatchs", suggest);
		o.add("gambleMatchs", running);
		o.add("overGambleMatchs", over);
		return o;
	}

	private static JsonObject option(JsonObject match, String optype, String opid) {
		JsonObject handicap = match.getAsJsonObject("options").getAsJsonObject(optype);
		return handicap == null ? null : handicap.getAsJsonObject("matchOptions").getAsJsonObject(opid);
	}

	/** A bet's state follows its match: running, else win or lose by the option's isWin. */
	private static String betStatus(JsonObject bet) {
		JsonObject match = matches.get(bet.get("mid").getAsString());
		if (!"over".equals(match.get("status").getAsString())) {
			return "running";
		}
		JsonObject opt = option(match, bet.get("optype").getAsString(), bet.get("opid").getAsString());
		return opt.has("isWin") && opt.get("isWin").getAsBoolean() ? "win" : "lose";
	}

	private static JsonElement bet(Request r, User u, String championid) {
		Map<String, String> q = r.query;
		JsonObject match = matches.get(q.getOrDefault("mid", ""));
		if (match == null || !"running".equals(match.get("status").getAsString())) {
			return ret(-3);
		}
		String optype = q.get("optype"), opid = q.get("opid");
		if (match.getAsJsonObject("options").getAsJsonObject(optype) == null) {
			return ret(-5);
		}
		JsonObject opt = option(match, optype, opid);
		int count = Integer.parseInt(q.getOrDefault("count", "0"));
		if (opt == null || count <= 0) {
			return ret(-4);
		}
		JsonObject champ = championid == null ? null : u.champs.get(championid + "/" + match.get("_id").getAsString());
		if (championid != null && champ == null) {
			return ret(-4);
		}
		int balance = champ == null ? u.money : champ.get("left").getAsInt();
		if (count > balance) {
			JsonObject o = ret(-2);
			o.addProperty("money", balance);
			return o;
		}
		String mid = match.get("_id").getAsString();
		long now = System.currentTimeMillis();
		if ("instant".equals(match.get("gambleType").getAsString()) && u.lastInstantBet.containsKey(mid)
				&& now - u.lastInstantBet.get(mid) < data.getAsJsonObject("current").get("intervalTime").getAsLong()) {
			return ret(-1099);
		}
		u.lastInstantBet.put(mid, now);
		balance -= count;
		if (champ == null) {
			u.money = balance;
		} else {
			champ.addProperty("left", balance);
		}
		opt.addProperty("betCount", (opt.has("betCount") ? opt.get("betCount").getAsInt() : 0) + 1);
		match.addProperty("betCount", match.get("betCount").getAsInt() + 1);
		match.addProperty("lastUpdateTime", now);
		lastChanged = mid;

		JsonObject record = new JsonObject();
		record.addProperty("_id", newId("b"));
		record.addProperty("mid", mid);
		record.addProperty("optype", optype);
		record.addProperty("opid", opid);
		record.addProperty("count", count);
		record.addProperty("ctime", now);
		record.addProperty("alreadyGet", false);
		if (champ != null) {
			record.addProperty("champ", championid + "/" + mid);
		}
		u.bets.add(record);

		JsonObject o = ret(0);
		o.addProperty("money", balance);
		o.add("gambleMatch", match);
		return o;
	}

	/** The user's bets as the app lists them (normal ones, or those of one championship). */
	private static JsonArray records(User u, String champ) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject bet : u.bets) {
			boolean inChamp = bet.has("champ");
			if (champ == null ? inChamp : !inChamp || !champ.equals(bet.get("champ").getAsString())) {
				continue;
			}
			JsonObject match = matches.get(bet.get("mid").getAsString());
			JsonObject o = bet.deepCopy();
			o.addProperty("status", betStatus(bet));
			o.addProperty("cancelcount", 0);
			o.add("matchInfo", match.get("matchInfo"));
			o.add("matchTypeOption", match.getAsJsonObject("options").get(bet.get("optype").getAsString()));
			list.add(o);
		}
		return array(list);
	}

	private static JsonElement overNumber(User u) {
		int wins = 0;
		for (JsonObject bet : u.bets) {
			if (!bet.has("champ") && "win".equals(betStatus(bet)) && !bet.get("alreadyGet").getAsBoolean()) {
				wins++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("recrodNumber", wins);
		o.addProperty("matchNumber", 0);
		return o;
	}

	private static JsonElement getMoney(Request r, User u) {
		for (JsonObject bet : u.bets) {
			if (bet.get("_id").getAsString().equals(r.query.get("recordid")) && "win".equals(betStatus(bet))
					&& !bet.get("alreadyGet").getAsBoolean()) {
				JsonObject opt = option(matches.get(bet.get("mid").getAsString()), bet.get("optype").getAsString(),
						bet.get("opid").getAsString());
				int get = Math.round(bet.get("count").getAsInt() * opt.get("rate").getAsInt() / 1000f);
				bet.addProperty("alreadyGet", true);
				u.money += get;
				JsonObject o = ret(0);
				o.addProperty("get", get);
				o.addProperty("money", u.money);
				o.addProperty("award", false);
				return o;
			}
		}
		return ret(-1);
	}

	private static JsonElement freeMoney(User u) {
		JsonObject conf = data.getAsJsonObject("freeMoney");
		JsonObject o;
		if (u.money >= conf.get("below").getAsInt()) {
			o = ret(-2);
		} else if (u.gifts >= conf.get("maxNumber").getAsInt()) {
			o = ret(-3);
		} else {
			u.gifts++;
			u.money += conf.get("count").getAsInt();
			o = ret(0);
			o.addProperty("number", u.gifts);
			o.addProperty("maxNumber", conf.get("maxNumber").getAsInt());
			o.addProperty("count", conf.get("count").getAsInt());
		}
		o.addProperty("money", u.money);
		return o;
	}

	private static JsonElement checkFreeMoney(User u) {
		JsonObject conf = data.getAsJsonObject("freeMoney");
		return ret(u.money >= conf.get("below").getAsInt() ? -1 : u.gifts >= conf.get("maxNumber").getAsInt() ? -3 : 0);
	}

	private static JsonObject champ(String id) {
		for (JsonElement e : data.getAsJsonArray("championships")) {
			if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The championships of a match; hasBet once the user has bet at all. */
	private static JsonElement champConfig(Request r, User u) {
		String mid = r.query.getOrDefault("mid", "");
		JsonArray config = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("championships")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			JsonObject joined = u.champs.get(c.get("_id").getAsString() + "/" + mid);
			c.addProperty("left", joined == null ? -1 : joined.get("left").getAsInt());
			config.add(c);
		}
		JsonObject o = ret(0);
		o.addProperty("desc", "用筹码竞猜，按排名赢现金券");
		o.add("config", config);
		o.addProperty("hasChampion", false);
		o.addProperty("hasBet", !u.bets.isEmpty());
		return o;
	}

	private static JsonElement join(Request r, User u) {
		String mid = r.query.getOrDefault("mid", ""), cid = r.query.getOrDefault("championid", "");
		JsonObject c = champ(cid);
		JsonObject match = matches.get(mid);
		JsonObject o;
		if (c == null || match == null) {
			o = ret(-6);
		} else if (u.champs.containsKey(cid + "/" + mid)) {
			o = ret(-6);
		} else if (u.money < c.get("cost").getAsInt()) {
			o = ret(-4);
		} else {
			u.money -= c.get("cost").getAsInt();
			JsonObject rec = new JsonObject();
			rec.addProperty("_id", newId("c"));
			rec.addProperty("championid", cid);
			rec.addProperty("mid", mid);
			rec.add("matchInfo", match.get("matchInfo"));
			rec.addProperty("ctime", System.currentTimeMillis());
			rec.addProperty("cost", c.get("cost").getAsInt());
			rec.addProperty("num", c.get("num").getAsInt());
			rec.addProperty("status", "running");
			rec.addProperty("left", c.get("chips").getAsInt());
			rec.addProperty("alreadyGet", false);
			u.champs.put(cid + "/" + mid, rec);
			o = ret(0);
		}
		o.addProperty("money", u.money);
		return o;
	}

	private static JsonElement myChamp(Request r, User u) {
		JsonObject rec = u.champs.get(r.query.get("championid") + "/" + r.query.get("mid"));
		JsonObject o = ret(0);
		o.addProperty("_id", rec == null ? "" : rec.get("_id").getAsString());
		o.addProperty("left", rec == null ? 0 : rec.get("left").getAsInt());
		return o;
	}

	private static JsonElement champRecords(User u) {
		return array(new ArrayList<>(u.champs.values()));
	}

	private static JsonElement claimChamp(Request r, User u) {
		for (JsonObject rec : u.champs.values()) {
			if (rec.get("_id").getAsString().equals(r.query.get("recordid")) && "win".equals(rec.get("status").getAsString())
					&& !rec.get("alreadyGet").getAsBoolean()) {
				int award = rec.get("award").getAsInt();
				rec.addProperty("alreadyGet", true);
				u.tickets += award;
				JsonObject o = ret(0);
				o.addProperty("get", award);
				return o;
			}
		}
		return ret(-1);
	}

	private static Response ranks(Request r) {
		JsonArray list = data.getAsJsonObject("ranks").getAsJsonArray(r.query.getOrDefault("gid", ""));
		JsonObject o = ret(0);
		o.add("ranks", list == null ? new JsonArray() : list);
		return Response.json(o.toString());
	}

	private static JsonElement userInfo(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("money", u.money);
		o.addProperty("tickets", u.tickets);
		o.addProperty("betUser", !u.bets.isEmpty());
		return o;
	}

	private static Response goods() {
		JsonObject shop = data.getAsJsonObject("shop").deepCopy();
		shop.add("goods", data.get("goods"));
		JsonArray a = new JsonArray();
		a.add(shop);
		return Response.json(a.toString());
	}

	/** An exchange of coupons for a good: the coupons go, the good is recorded (gold is added). */
	private static JsonElement exchange(Request r, User u) {
		Map<String, String> f = r.form;
		JsonObject good = null;
		for (JsonElement e : data.getAsJsonArray("goods")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(f.get("goodid"))) {
				good = e.getAsJsonObject();
			}
		}
		JsonObject o = new JsonObject();
		int price = good == null ? 0 : good.get("price").getAsInt() * Integer.parseInt(f.getOrDefault("count", "1"));
		if (good == null || price > u.tickets) {
			o.addProperty("ret", good == null ? "-1" : "-2");
		} else {
			u.tickets -= price;
			if ("goldmine".equals(good.get("paytype").getAsString())) {
				u.money += good.get("realPrice").getAsInt();
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("_id", newId("x"));
			rec.addProperty("isSend", false);
			rec.addProperty("ctime", System.currentTimeMillis());
			rec.addProperty("contact", f.getOrDefault("contact", ""));
			rec.addProperty("price", String.valueOf(price));
			rec.addProperty("relprice", good.get("realPrice").getAsString());
			rec.addProperty("paytype", good.get("paytype").getAsString());
			rec.addProperty("isRecevie", "no");
			u.exchanges.add(rec);
			o.addProperty("ret", "0");
		}
		o.addProperty("left", String.valueOf(u.tickets));
		o.addProperty("money", String.valueOf(u.money));
		return o;
	}

	/** The latest state of one match (id=mid) or of the last match that changed (id=home). */
	private static Response push(Request r) {
		String id = r.query.getOrDefault("id", "");
		String mid = "home".equals(id) ? lastChanged : id;
		JsonObject match = mid == null ? null : matches.get(mid);
		JsonObject o = new JsonObject();
		if (match == null) {
			o.addProperty("t", "none");
			o.addProperty("timestamp", 0);
			return Response.json(o.toString());
		}
		o.addProperty("t", "over".equals(match.get("status").getAsString()) ? "over" : "updateall");
		o.addProperty("timestamp", match.get("lastUpdateTime").getAsLong());
		o.addProperty("mid", mid);
		o.add("gambleMatch", match);
		return Response.json(o.toString());
	}

	private static Response phoneArea(Request r) {
		String tel = r.query.getOrDefault("tel", "");
		JsonArray area = tel.length() < 3 ? null : data.getAsJsonObject("phonePrefixes").getAsJsonArray(tel.substring(0, 3));
		JsonObject o = new JsonObject();
		o.addProperty("success", area == null ? "false" : "true");
		if (area != null) {
			o.addProperty("location", area.get(0).getAsString());
			o.addProperty("cardType", area.get(1).getAsString());
		}
		return Response.json(o.toString());
	}

	private static JsonObject signed(JsonObject order) throws Exception {
		JsonObject o = ret(0);
		o.addProperty("tradeno", order.get("orderNum").getAsString());
		o.addProperty("subject", "金矿" + order.get("goldNum").getAsString());
		o.addProperty("fee", order.get("money").getAsString());
		o.addProperty("notify_url", "http://user.live.example/pay/notify");
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(o.toString().getBytes("UTF-8"));
		StringBuilder sign = new StringBuilder();
		for (byte b : sha) {
			sign.append(String.format("%02x", b));
		}
		o.addProperty("sign", sign.toString());
		return o;
	}

	private static JsonElement createOrder(Request r, User u) throws Exception {
		Date now = new Date();
		JsonObject order = new JsonObject();
		order.addProperty("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%08d", ids.incrementAndGet()));
		order.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
		order.addProperty("goldNum", r.query.getOrDefault("num", "0"));
		order.addProperty("money", r.query.getOrDefault("fee", "0"));
		order.addProperty("alipayStatus", "no");
		order.addProperty("gameStatus", "no");
		u.orders.add(order);
		return signed(order);
	}

	private static JsonElement orderSign(Request r, User u) throws Exception {
		for (JsonObject order : u.orders) {
			if (order.get("orderNum").getAsString().equals(r.query.get("tradeno"))) {
				return signed(order);
			}
		}
		return ret(-1);
	}
}
