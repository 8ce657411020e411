package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * 吧的资讯/视频空间里的话题
 */
public class GetSpaceContentResult {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private LinkedList<Topic> topics = new LinkedList<Topic>();

	/** Never null; a failed parse keeps RET_REQUEST_ERROR. */
	public static GetSpaceContentResult fromJson(String jsonStr) {
		GetSpaceContentResult q = new GetSpaceContentResult();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				Topic.addAll(baseJson.optJSONArray("topics"), q.topics);
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private GetSpaceContentResult() {
	}

	public int getRet() {
		return ret;
	}

	public LinkedList<Topic> getTopics() {
		return topics;
	}
}
