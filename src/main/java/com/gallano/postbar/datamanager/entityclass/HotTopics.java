package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 热门话题列表
 */
public class HotTopics {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private ArrayList<Topic> hotTopics = new ArrayList<Topic>();

	/** Never null; a failed parse keeps RET_REQUEST_ERROR. */
	public static HotTopics fromJson(String jsonStr) {
		HotTopics q = new HotTopics();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				Topic.addAll(baseJson.optJSONArray("topics"), q.hotTopics);
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private HotTopics() {
	}

	public int getRet() {
		return ret;
	}

	public ArrayList<Topic> getHotTopics() {
		return hotTopics;
	}

	/** A copy with its own list (the topics themselves are shared). */
	@Override
	public HotTopics clone() {
		HotTopics q = new HotTopics();
		q.ret = ret;
		q.hotTopics = new ArrayList<Topic>(hotTopics);
		return q;
	}
}
