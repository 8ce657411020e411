package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONObject;

/**
 * 投票的一个选项
 */
public class VoteOption {
	private String optionId;
	private String name;
	private int count;

	public static VoteOption fromJson(JSONObject object) {
		VoteOption option = new VoteOption();
		option.optionId = object.optString("optionId");
		option.name = object.optString("name");
		option.count = object.optInt("count");
		return option;
	}

	VoteOption() {
	}

	VoteOption(String name) {
		this.name = name;
	}

	public String getOptionId() {
		return optionId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
