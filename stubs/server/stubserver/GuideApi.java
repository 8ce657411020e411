/*
 * Programme-guide area of the stand-in server, on http://mini.tvguide.example:
 * /api/programs_json.do?cid= answers the channel's week of programmes,
 * {"programs":[{"cid","time","name"}]} as stubs/data/guide/<cid>.json holds them (times written
 * "now+seconds" answered in unix seconds); a channel without a file has no programmes.
 */
package stubserver;

import stubserver.StubServer.Response;

public final class GuideApi {
	private GuideApi() {
	}

	public static void register() {
		StubServer.route("mini.tvguide.example", "/api/programs_json.do", r -> {
			String cid = r.query.get("cid");
			String s = cid == null || !cid.matches("[\\w-]+") ? null : StubServer.data("guide/" + cid + ".json");
			return Response.json(s == null ? "{\"programs\":[]}" : ChannelApi.times(s));
		});
	}
}
