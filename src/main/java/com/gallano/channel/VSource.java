package com.gallano.channel;

import org.json.JSONObject;

/**
 * 播放源：a named play address of a channel.
 */
public class VSource {
	private String name = "";
	private String source = "";

	/**
	 * Reads {"name":..., "source":...}. Never returns null: missing keys give "" (callers
	 * skip sources whose address is empty).
	 */
	public static VSource parseJson(JSONObject json) {
		VSource vSource = new VSource();
		if (json != null) {
			vSource.name = json.optString("name", "");
			vSource.source = json.optString("source", "");
		}
		return vSource;
	}

	public String getName() {
		return name;
	}

	/**
	 * 播放地址
	 */
	public String getSource() {
		return source;
	}
}
