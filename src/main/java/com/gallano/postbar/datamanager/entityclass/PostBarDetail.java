package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 贴吧详情 (tagdetail)
 */
public class PostBarDetail {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private PostBar postBar;

	/** Never null; a failed parse keeps RET_REQUEST_ERROR. */
	public static PostBarDetail fromJson(String jsonStr) {
		PostBarDetail q = new PostBarDetail();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				q.postBar = PostBar.fromJson(baseJson.getJSONObject("taginfo"));
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private PostBarDetail() {
	}

	public int getRet() {
		return ret;
	}

	public PostBar getPostBar() {
		return postBar;
	}
}
