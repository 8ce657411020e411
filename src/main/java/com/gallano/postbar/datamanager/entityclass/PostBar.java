package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 贴吧. Serializable: the bar info screen gets it as the "bar_bean" extra. items are the bar's
 * info rows in the server's order ("简介" is its description); hasJoined is the signed-in user's.
 */
public class PostBar implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String name;
	private String picture;
	private String background;
	private boolean hasJoined;
	private LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();

	public static PostBar fromJson(JSONObject object) {
		PostBar bar = new PostBar();
		bar._id = object.optString("_id");
		bar.name = object.optString("name");
		bar.picture = object.optString("picture");
		bar.background = object.optString("background");
		bar.hasJoined = object.optBoolean("hasJoined");
		JSONObject items = object.optJSONObject("items");
		if (items != null) {
			for (Iterator<String> keys = items.keys(); keys.hasNext();) {
				String key = keys.next();
				bar.items.put(key, items.optString(key));
			}
		}
		return bar;
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getBackground() {
		return background;
	}

	public boolean isHasJoined() {
		return hasJoined;
	}

	public Map<String, String> getItems() {
		return items;
	}
}
