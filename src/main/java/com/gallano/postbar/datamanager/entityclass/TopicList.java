package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个吧的话题列表(一页), 连同这个吧的信息.
 */
public class TopicList {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private PostBar postBar;
	private ArrayList<Topic> topics = new ArrayList<Topic>();

	/** Never null; a failed parse keeps RET_REQUEST_ERROR. */
	public static TopicList fromJson(String jsonStr) {
		TopicList q = new TopicList();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				JSONObject bar = baseJson.optJSONObject("taginfo");
				q.postBar = bar == null ? null : PostBar.fromJson(bar);
				Topic.addAll(baseJson.optJSONArray("topics"), q.topics);
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private TopicList() {
	}

	public int getRet() {
		return ret;
	}

	/** The bar the list belongs to; null if the server sent none. */
	public PostBar getPostBar() {
		return postBar;
	}

	public ArrayList<Topic> getTopics() {
		return topics;
	}
}
