package com.gallano.gamble.guess;

import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleMatchInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One bet of the user: the match, the handicap with all its options (matchTypeOption), the option
 * bet on (opid), the stake (count, or cancelcount when the bet was called off), the state
 * (running, win, lose) and whether a win was collected.
 */
public class GambleMatchMybet {

	private String _id;
	private String status;
	private boolean alreadyGet;
	private long ctime;
	private int count;
	private int cancelcount;
	private String opid;
	private GambleMatchInfo matchInfo;
	private GambleHandicap matchTypeOption;

	/** The records of a JSON array; a record that does not parse is left out. */
	public static List<GambleMatchMybet> parseJsonArray(String jsonString) {
		List<GambleMatchMybet> list = new ArrayList<GambleMatchMybet>();
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				try {
					list.add(parseJson(array.getJSONObject(i)));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	private static GambleMatchMybet parseJson(JSONObject json) throws Exception {
		GambleMatchMybet bet = new GambleMatchMybet();
		bet._id = json.getString("_id");
		bet.status = json.getString("status");
		bet.alreadyGet = json.optBoolean("alreadyGet");
		bet.ctime = json.getLong("ctime");
		bet.count = json.getInt("count");
		bet.cancelcount = json.optInt("cancelcount");
		bet.opid = json.getString("opid");
		bet.matchInfo = GambleMatchInfo.parseJson(json.getJSONObject("matchInfo"));
		bet.matchTypeOption = GambleHandicap.parseJson(json.getJSONObject("matchTypeOption"));
		return bet;
	}

	public String get_id() {
		return _id;
	}

	public String getStatus() {
		return status;
	}

	public boolean getAlreadyGet() {
		return alreadyGet;
	}

	public void setAlreadyGet(boolean alreadyGet) {
		this.alreadyGet = alreadyGet;
	}

	public long getCtime() {
		return ctime;
	}

	public int getCount() {
		return count;
	}

	public int getCancelcount() {
		return cancelcount;
	}

	public String getOpid() {
		return opid;
	}

	public GambleMatchInfo getMatchInfo() {
		return matchInfo;
	}

	public GambleHandicap getMatchTypeOption() {
		return matchTypeOption;
	}
}
