package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * 上传图片的结果: 图片在服务器上的地址, 与上传的次序相同.
 */
public class UploadPicResult {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private LinkedList<String> urls = new LinkedList<String>();

	/** Never null (null input included); a failed parse keeps RET_REQUEST_ERROR. */
	public static UploadPicResult fromJson(String jsonStr) {
		UploadPicResult q = new UploadPicResult();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				JSONArray urls = baseJson.optJSONArray("urls");
				for (int i = 0; urls != null && i < urls.length(); i++) {
					q.urls.add(urls.getString(i));
				}
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private UploadPicResult() {
	}

	public int getRet() {
		return ret;
	}

	public LinkedList<String> getUrls() {
		return urls;
	}
}
