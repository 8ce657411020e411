package com.gallano.gamble;

import org.json.JSONObject;

/**
 * A gamble category tab: its key and the label shown.
 */
public class GambleClassify {

	private String key;
	private String name;

	public GambleClassify(String key, String name) {
		this.key = key;
		this.name = name;
	}

	/** Throws when "key" or "name" is missing, so GambleClassifyManager keeps its old list. */
	public static GambleClassify parseJson(JSONObject json) throws Exception {
		return new GambleClassify(json.getString("key"), json.getString("name"));
	}
}
