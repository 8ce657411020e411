package com.gallano.channel;

import com.gallano.util.LogOut;

import org.json.JSONObject;

/**
 * 收藏记录：a Channel plus its sort index. The index uses only the characters
 * 0-9A-Za-z (ChannelHelper.calcIndex) and is never null, since favourites are sorted with
 * String.compareTo on it.
 */
public class SubscriberRecord extends Channel {
	private String index = "";

	public SubscriberRecord() {
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * Adds "index" to the Channel keys.
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject json = super.toJsonObject();
		if (json != null) {
			try {
				json.put("index", index);
			} catch (Exception e) {
				LogOut.trace(e);
			}
		}
		return json;
	}
}
