package com.gallano.gamble.guess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One championship the user joined: the match and its result, the entry cost, the players, the
 * state (running, win, lose), the chips won, the rank, the cash coupons of the prize (award) and
 * whether they were claimed.
 */
public class GambleChampBean {

	private String _id;
	private String championid;
	private String mid;
	private GambleChampMatchInfo matchInfo;
	private long ctime;
	private String resultScore;
	private int cost;
	private int num;
	private String status;
	private int win;
	private int rank;
	private int award;
	private boolean alreadyGet;

	/** The records of a JSON array; a record that does not parse is left out. */
	public static List<GambleChampBean> parseJsonArray(String jsonString) {
		List<GambleChampBean> list = new ArrayList<GambleChampBean>();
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

	private static GambleChampBean parseJson(JSONObject json) throws Exception {
		GambleChampBean bean = new GambleChampBean();
		bean._id = json.getString("_id");
		bean.championid = json.getString("championid");
		bean.mid = json.getString("mid");
		bean.matchInfo = new GambleChampMatchInfo();
		bean.matchInfo.updateJson(json.getJSONObject("matchInfo"));
		bean.ctime = json.getLong("ctime");
		bean.resultScore = json.optString("resultScore", null);
		bean.cost = json.getInt("cost");
		bean.num = json.getInt("num");
		bean.status = json.getString("status");
		bean.win = json.optInt("win");
		bean.rank = json.optInt("rank");
		bean.award = json.optInt("award");
		bean.alreadyGet = json.optBoolean("alreadyGet");
		return bean;
	}

	public String get_id() {
		return _id;
	}

	public String getChampionid() {
		return championid;
	}

	public String getMid() {
		return mid;
	}

	public GambleChampMatchInfo getMatchInfo() {
		return matchInfo;
	}

	public long getCtime() {
		return ctime;
	}

	public String getResultScore() {
		return resultScore;
	}

	public int getCost() {
		return cost;
	}

	public int getNum() {
		return num;
	}

	public String getStatus() {
		return status;
	}

	public int getWin() {
		return win;
	}

	public int getRank() {
		return rank;
	}

	public int getAward() {
		return award;
	}

	public boolean isAlreadyGet() {
		return alreadyGet;
	}

	public void setAlreadyGet(boolean alreadyGet) {
		this.alreadyGet = alreadyGet;
	}
}
