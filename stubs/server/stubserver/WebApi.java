/*
 * Web pages, custom play and entry tickets of the stand-in server.
 * - mediaplay.example /event/<page>: the pages the app's web view opens (stubs/data/web/<page>);
 *   their script calls the app's window.handler.recall(json).
 * - mediaplay.example /sign/index.html: the signature form (stubs/data/web/sign.html);
 *   POST /sign/signupload (name): a page whose body is {"success","imgurl","tip"}; each name
 *   signs once and gets its own picture, /sign/img/<n>.png (stubs/data/web/signature.png).
 * - settings.example /MobileConfig/customplay (POST name, url): a channel a user added to the
 *   custom play list, kept in customPlays.
 * - user.live.example /pay/createticketorder?num=&fee=&from=: a ticket order of the signed-in user
 *   (cookie uid), 5 yuan a ticket: {tradeno, subject, fee, sign, notify_url}, kept unpaid in
 *   ticketOrders; {"ret":-1} signed out, {"ret":-2} for a count outside 1..100 or a wrong fee.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class WebApi {
	/** The signers' names; a name's picture is its place in this list, from 1. */
	public static final List<String> signers = new CopyOnWriteArrayList<>();
	/** Uploaded custom channels, "name,url". */
	public static final List<String> customPlays = new CopyOnWriteArrayList<>();
	/** Ticket orders, "tradeno uid tickets fee paid". */
	public static final List<String> ticketOrders = new CopyOnWriteArrayList<>();

	private static final int TICKET_PRICE = 5;

	private WebApi() {
	}

	public static void register() {
		StubServer.route("mediaplay.example", "/event/", r -> page(r.path.substring("/event/".length())));
		StubServer.route("mediaplay.example", "/sign/index.html", r -> page("sign.html"));
		StubServer.route("mediaplay.example", "/sign/signupload", WebApi::sign);
		StubServer.route("mediaplay.example", "/sign/img/", WebApi::signature);
		StubServer.route("settings.example", "/MobileConfig/customplay", r -> {
			customPlays.add(r.form.get("name") + "," + r.form.get("url"));
			return Response.json("{\"ret\":0}");
		});
		StubServer.route("user.live.example", "/pay/createticketorder", WebApi::ticketOrder);
	}

	private static Response page(String name) {
		String s = name.matches("[\\w-]+\\.html") ? StubServer.data("web/" + name) : null;
		return s == null ? Response.status(404)
				: new Response(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Response sign(Request r) {
		String name = r.form.getOrDefault("name", "").trim();
		String answer;
		if (name.isEmpty()) {
			answer = "{\"success\":false}";
		} else {
			synchronized (signers) {
				if (!signers.contains(name)) {
					signers.add(name);
				}
			}
			int n = signers.indexOf(name) + 1;
			answer = "{\"success\":true,\"imgurl\":\"http://mediaplay.example/sign/img/" + n
					+ ".png\",\"tip\":\"我是第" + n + "位签名的粉丝，参加了#百万粉丝签名赠教授#活动\"}";
		}
		return new Response(200, "text/html; charset=utf-8",
				("<html><body>" + answer + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	// path: /sign/img/<n>.png
	private static Response signature(Request r) throws Exception {
		String n = r.path.substring("/sign/img/".length()).replace(".png", "");
		if (!n.matches("\\d+") || Integer.parseInt(n) < 1 || Integer.parseInt(n) > signers.size()) {
			return Response.status(404);
		}
		return Response.bytes("image/png", Files.readAllBytes(Paths.get(System.getProperty("stub.root",
				System.getProperty("user.dir")), "stubs/data/web/signature.png")));
	}

	private static Response ticketOrder(Request r) throws Exception {
		String uid = r.cookie("uid");
		if (uid == null || uid.isEmpty()) {
			return Response.json("{\"ret\":-1}");
		}
		int num;
		try {
			num = Integer.parseInt(r.query.getOrDefault("num", ""));
		} catch (NumberFormatException e) {
			num = 0;
		}
		if (num < 1 || num > 100 || !String.valueOf(num * TICKET_PRICE).equals(r.query.get("fee"))) {
			return Response.json("{\"ret\":-2}");
		}
		String tradeNo = "T" + System.currentTimeMillis() + String.format("%04d", ticketOrders.size() + 1);
		ticketOrders.add(tradeNo + " " + uid + " " + num + " " + num * TICKET_PRICE + " no");
		String order = "\"tradeno\":\"" + tradeNo + "\",\"subject\":\"入场券" + num + "张\",\"fee\":\""
				+ num * TICKET_PRICE + "\",\"notify_url\":\"http://user.live.example/pay/notify\"";
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(order.getBytes(StandardCharsets.UTF_8))) {
			sign.append(String.format("%02x", b));
		}
		return Response.json("{\"ret\":0," + order + ",\"sign\":\"" + sign + "\"}");
	}
}
