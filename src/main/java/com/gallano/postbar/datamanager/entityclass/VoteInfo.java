package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的投票: 标题和选项. toJSON 是发帖时的 voteinfo 参数.
 */
public class VoteInfo {
	private String title;
	private ArrayList<VoteOption> voteOptions = new ArrayList<VoteOption>();

	public static VoteInfo fromJson(JSONObject object) {
		VoteInfo info = new VoteInfo();
		info.title = object.optString("title");
		JSONArray options = object.optJSONArray("voteOptions");
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject option = options.optJSONObject(i);
			if (option != null) {
				info.voteOptions.add(VoteOption.fromJson(option));
			}
		}
		return info;
	}

	VoteInfo(String title, List<String> options) {
		this.title = title;
		for (String name : options) {
			voteOptions.add(new VoteOption(name));
		}
	}

	private VoteInfo() {
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<VoteOption> getVoteOptions() {
		return voteOptions;
	}

	/** {"title":..,"voteOptions":[{"name":..},..]}; "" if it cannot be built. */
	public String toJSON() {
		try {
			JSONArray options = new JSONArray();
			for (VoteOption option : voteOptions) {
				options.put(new JSONObject().put("name", option.getName()));
			}
			return new JSONObject().put("title", title).put("voteOptions", options).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
