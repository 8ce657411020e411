package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONObject;

/**
 * 话题里的链接(视频): 地址、截图和名称
 */
public class LinkInfo {
	private String link;
	private String pic;
	private String name;

	public static LinkInfo fromJson(JSONObject object) {
		LinkInfo info = new LinkInfo();
		info.link = object.optString("link");
		info.pic = object.optString("pic");
		info.name = object.optString("name");
		return info;
	}

	public String getLink() {
		return link;
	}

	public String getPic() {
		return pic;
	}

	public String getName() {
		return name;
	}
}
