package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONObject;

/**
 * 回复所回的那一楼: 楼层(从0起)、作者和内容
 */
public class ReplyReplyInfo {
	private String content;
	private int floor;
	private String uname;

	public static ReplyReplyInfo fromJson(JSONObject object) {
		ReplyReplyInfo info = new ReplyReplyInfo();
		info.content = object.optString("content");
		info.floor = object.optInt("floor");
		info.uname = object.optString("uname");
		return info;
	}

	public String getContent() {
		return content;
	}

	public int getFloor() {
		return floor;
	}

	public String getUname() {
		return uname;
	}
}
