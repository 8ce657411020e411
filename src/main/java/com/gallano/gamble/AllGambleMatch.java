package com.gallano.gamble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A snapshot of the current gamble list (gamblematch/currentv2) for the all-gambles trace: the
 * suggested, running and finished matches in one list, each with its options.
 */
public class AllGambleMatch implements Cloneable {

	private ArrayList<GambleMatch> gambleMatchs = new ArrayList<GambleMatch>();

	/** Null when the text is not a JSON object. */
	public static AllGambleMatch parseJson(String sjson) {
		JSONObject json;
		try {
			json = new JSONObject(sjson);
		} catch (Exception e) {
			return null;
		}
		AllGambleMatch all = new AllGambleMatch();
		for (String key : new String[] { "suggestMatchs", "gambleMatchs", "overGambleMatchs" }) {
			JSONArray array = json.optJSONArray(key);
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					all.gambleMatchs.add(GambleMatch.parseJson(o, true));
				}
			}
		}
		return all;
	}

	public ArrayList<GambleMatch> getGambleMatchs() {
		return gambleMatchs;
	}

	/** A copy of the list; the matches themselves are shared. */
	@Override
	public AllGambleMatch clone() {
		AllGambleMatch copy = new AllGambleMatch();
		copy.gambleMatchs = new ArrayList<GambleMatch>(gambleMatchs);
		return copy;
	}
}
