package com.gallano.banaddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One address of a channel from the play-url service
 * ({"usecache":bool,"playurl":[{"url":...},...]}). Source sniffing takes a page as playable when
 * its address contains one of them.
 */
public class PlayUrlBean {
	private String url;

	public String getUrl() {
		return url;
	}

	/** The addresses in the reply; empty (never null) when it has none or isn't JSON. */
	public static List<PlayUrlBean> parseJson(String json) {
		List<PlayUrlBean> list = new ArrayList<PlayUrlBean>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("playurl");
			for (int i = 0; i < array.length(); i++) {
				PlayUrlBean bean = new PlayUrlBean();
				bean.url = array.getJSONObject(i).optString("url");
				if (bean.url.length() > 0) {
					list.add(bean);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
}
