package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 话题及其回复(一页)和热门回复
 */
public class TopicReplyList {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private Topic topic;
	private ArrayList<TopicReply> hotTopicReplies = new ArrayList<TopicReply>();
	private ArrayList<TopicReply> topicReplies = new ArrayList<TopicReply>();

	/** Never null; a failed parse, or no topic, keeps RET_REQUEST_ERROR. */
	public static TopicReplyList fromJson(String jsonStr) {
		TopicReplyList q = new TopicReplyList();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				q.topic = Topic.fromJson(baseJson.getJSONObject("topic"));
				addReplies(baseJson.optJSONArray("hotReplies"), q.hotTopicReplies);
				addReplies(baseJson.optJSONArray("replies"), q.topicReplies);
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private static void addReplies(JSONArray array, ArrayList<TopicReply> list) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				list.add(TopicReply.fromJson(object));
			}
		}
	}

	private TopicReplyList() {
	}

	public int getRet() {
		return ret;
	}

	public Topic getTopic() {
		return topic;
	}

	public ArrayList<TopicReply> getHotTopicReplies() {
		return hotTopicReplies;
	}

	public ArrayList<TopicReply> getTopicReplies() {
		return topicReplies;
	}
}
