package com.gallano.gamble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ranking of a finished gamble (record/resultmobilev2): ret and the ranked bettors.
 */
public class GambleOverRankResult {

	private int ret;
	private ArrayList<GambleOverRankItem> ranks = new ArrayList<GambleOverRankItem>();

	/** Null when the text is not JSON. */
	public static GambleOverRankResult parseJson(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
		GambleOverRankResult r = new GambleOverRankResult();
		r.ret = json.optInt("ret");
		JSONArray array = json.optJSONArray("ranks");
		for (int i = 0; array != null && i < array.length(); i++) {
			r.ranks.add(GambleOverRankItem.parseJson(array.optJSONObject(i)));
		}
		return r;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ArrayList<GambleOverRankItem> getRanks() {
		return ranks;
	}
}
