package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 推荐的投票话题. getSuggestVoteTopics is the live list (PostBarManager sorts it in place).
 */
public class TraceSuggestVoteTopicResult {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private ArrayList<Topic> suggestVoteTopics = new ArrayList<Topic>();

	/** Never null; a failed parse keeps RET_REQUEST_ERROR. */
	public static TraceSuggestVoteTopicResult fromJson(String jsonStr) {
		TraceSuggestVoteTopicResult q = new TraceSuggestVoteTopicResult();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				Topic.addAll(baseJson.optJSONArray("topics"), q.suggestVoteTopics);
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private TraceSuggestVoteTopicResult() {
	}

	public int getRet() {
		return ret;
	}

	public ArrayList<Topic> getSuggestVoteTopics() {
		return suggestVoteTopics;
	}
}
