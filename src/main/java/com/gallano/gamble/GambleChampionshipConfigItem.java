package com.gallano.gamble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One championship of a match: its entry cost in gold, the number of players, the prizes by place
 * (options, first place first) and the user's chips left (above 0 open, 0 done, below 0 not
 * joined).
 */
public class GambleChampionshipConfigItem {

	private String _id;
	private String desc;
	private int cost;
	private int num;
	private int left;
	private List<String> options;

	/** Throws when a key is missing, so the whole config counts as failed. */
	public static GambleChampionshipConfigItem parseJson(JSONObject json) throws Exception {
		GambleChampionshipConfigItem item = new GambleChampionshipConfigItem();
		item._id = json.getString("_id");
		item.desc = json.getString("desc");
		item.cost = json.getInt("cost");
		item.num = json.getInt("num");
		item.left = json.getInt("left");
		JSONArray array = json.getJSONArray("options");
		item.options = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			item.options.add(array.getString(i));
		}
		return item;
	}

	public String get_id() {
		return _id;
	}

	public String getDesc() {
		return desc;
	}

	public int getCost() {
		return cost;
	}

	public int getNum() {
		return num;
	}

	public int getLeft() {
		return left;
	}

	public List<String> getOptions() {
		return options;
	}
}
