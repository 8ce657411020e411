package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONObject;

/**
 * 用户加入的吧, 及用户在吧里的角色: "normal", "manager" 或 "owner".
 */
public class MyPostBar {
	private String postbarId;
	private String role = "normal";
	private PostBar postBar;

	public static MyPostBar fromJson(JSONObject object) {
		MyPostBar myPostBar = new MyPostBar();
		myPostBar.postbarId = object.optString("tag");
		myPostBar.role = object.optString("role", "normal");
		JSONObject bar = object.optJSONObject("taginfo");
		myPostBar.postBar = bar == null ? null : PostBar.fromJson(bar);
		return myPostBar;
	}

	public String getPostbarId() {
		return postbarId;
	}

	public String getRole() {
		return role;
	}

	public PostBar getPostBar() {
		return postBar;
	}
}
