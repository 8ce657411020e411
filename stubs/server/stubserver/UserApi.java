/*
 * Account area of the stand-in server (https user.* hosts), keeping the registered users in
 * memory:
 *   POST user.livetv.example/regist       op=unameCheck|emailCheck, checkValue -> "SUCCESS" or "FAIL" (taken)
 *   POST user.livetv.example/usermanager  op=insert, data={uname,upass,email,platform} -> account
 *   POST user.live-app.example/login      username (e-mail or name), password -> account
 *   POST user.example|user.vendor.example/login/openregist  openid, plateform, data={nickname,figureurl,...}
 *        -> the account of that social id, made on its first sign-in
 * An account is JSON {uid, y_id, nickname, figureurl}, with Set-Cookie uid and y_id (the app keeps
 * its session in that cookie). Any refusal (taken, unknown user, wrong password) is "FAIL".
 */
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class UserApi {
	private static final class User {
		final String uid = String.valueOf(nextUid.incrementAndGet());
		final String yid = UUID.randomUUID().toString().replace("-", "");
		String name, email, password, figureUrl = "";
	}

	private static final AtomicInteger nextUid = new AtomicInteger(10000);
	// by uid
	private static final Map<String, User> users = new ConcurrentHashMap<>();
	// platform + "/" + openid -> uid
	private static final Map<String, String> social = new ConcurrentHashMap<>();

	private UserApi() {
	}

	public static void register() {
		StubServer.route("user.livetv.example", "/regist", UserApi::check);
		StubServer.route("user.livetv.example", "/usermanager", UserApi::insert);
		StubServer.route("user.live-app.example", "/login", UserApi::login);
		StubServer.route("user.example", "/login/openregist", UserApi::openRegist);
		StubServer.route("user.vendor.example", "/login/openregist", UserApi::openRegist);
	}

	/** {uid, name, figure url} of the user whose session cookie (uid, y_id) r carries; else null. */
	static String[] signedIn(Request r) {
		User u = r.cookie("uid") == null ? null : users.get(r.cookie("uid"));
		return u == null || !u.yid.equals(r.cookie("y_id")) ? null : new String[] { u.uid, u.name, u.figureUrl };
	}

	private static User find(String nameOrEmail) {
		for (User u : users.values())
			if (nameOrEmail.equalsIgnoreCase(u.email) || nameOrEmail.equals(u.name))
				return u;
		return null;
	}

	private static Response check(Request r) {
		String op = r.form.get("op"), value = r.form.getOrDefault("checkValue", "");
		if (!"unameCheck".equals(op) && !"emailCheck".equals(op))
			return Response.status(400);
		return Response.text(value.isEmpty() || find(value) != null ? "FAIL" : "SUCCESS");
	}

	private static synchronized Response insert(Request r) {
		if (!"insert".equals(r.form.get("op")))
			return Response.status(400);
		JsonObject data = data(r);
		String name = str(data, "uname", ""), email = str(data, "email", ""), pass = str(data, "upass", "");
		if (name.isEmpty() || email.isEmpty() || pass.isEmpty() || find(name) != null || find(email) != null)
			return Response.text("FAIL");
		User u = new User();
		u.name = name;
		u.email = email;
		u.password = pass;
		users.put(u.uid, u);
		return account(u);
	}

	private static Response login(Request r) {
		User u = find(r.form.getOrDefault("username", ""));
		if (u == null || u.password == null || !u.password.equals(r.form.get("password")))
			return Response.text("FAIL");
		return account(u);
	}

	private static synchronized Response openRegist(Request r) {
		String openid = r.form.getOrDefault("openid", ""), platform = r.form.getOrDefault("plateform", "");
		if (openid.isEmpty() || platform.isEmpty())
			return Response.text("FAIL");
		JsonObject data = data(r);
		String uid = social.get(platform + "/" + openid);
		User u = uid == null ? new User() : users.get(uid);
		u.name = str(data, "nickname", u.name);
		u.figureUrl = str(data, "figureurl", u.figureUrl);
		users.put(u.uid, u);
		social.put(platform + "/" + openid, u.uid);
		return account(u);
	}

	private static JsonObject data(Request r) {
		return JsonParser.parseString(r.form.getOrDefault("data", "{}")).getAsJsonObject();
	}

	private static String str(JsonObject o, String key, String absent) {
		return o.has(key) ? o.get(key).getAsString() : absent;
	}

	private static Response account(User u) {
		JsonObject json = new JsonObject();
		json.addProperty("uid", u.uid);
		json.addProperty("y_id", u.yid);
		json.addProperty("nickname", u.name);
		json.addProperty("figureurl", u.figureUrl);
		return Response.json(json.toString()).header("Set-Cookie", "uid=" + u.uid + "; Path=/")
				.header("Set-Cookie", "y_id=" + u.yid + "; Path=/");
	}
}
