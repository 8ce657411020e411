package com.gallano.gamble;

import org.json.JSONObject;

/**
 * The user's place in one championship of a match: its id (empty when not joined) and the chips
 * left to bet.
 */
public class GambleMyChampisonshipInfo {

	private int ret;
	private String _id;
	private int left;

	/** Null when the text is not JSON; missing keys keep their defaults. */
	public static GambleMyChampisonshipInfo parseJson(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
		GambleMyChampisonshipInfo info = new GambleMyChampisonshipInfo();
		info.ret = json.optInt("ret", 0);
		info._id = json.optString("_id", null);
		info.left = json.optInt("left", 0);
		return info;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String get_id() {
		return _id;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}
}
