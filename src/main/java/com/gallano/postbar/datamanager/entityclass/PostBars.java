package com.gallano.postbar.datamanager.entityclass;

import com.gallano.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 贴吧首页: 用户加入的吧和热门吧 (keyed by bar id, in the server's order).
 */
public class PostBars {
	public static final int RET_SUCCESS = 0;
	public static final int RET_REQUEST_ERROR = -5684;		// 请求失败或解析出错

	private int ret = RET_REQUEST_ERROR;
	private ArrayList<MyPostBar> myPostBars = new ArrayList<MyPostBar>();
	private LinkedHashMap<String, PostBar> hotPostBars = new LinkedHashMap<String, PostBar>();

	/** Never null; a failed parse keeps RET_REQUEST_ERROR. */
	public static PostBars fromJson(String jsonStr) {
		PostBars q = new PostBars();
		if (!StringUtils.isEmpty(jsonStr)) {
			try {
				JSONObject baseJson = new JSONObject(jsonStr);
				JSONArray my = baseJson.optJSONArray("mytags");
				for (int i = 0; my != null && i < my.length(); i++) {
					q.myPostBars.add(MyPostBar.fromJson(my.getJSONObject(i)));
				}
				JSONArray hot = baseJson.optJSONArray("hottags");
				for (int i = 0; hot != null && i < hot.length(); i++) {
					PostBar bar = PostBar.fromJson(hot.getJSONObject(i));
					q.hotPostBars.put(bar.get_id(), bar);
				}
				q.ret = baseJson.getInt("ret");
			} catch (Exception e) {
			}
		}
		return q;
	}

	private PostBars() {
	}

	public int getRet() {
		return ret;
	}

	public ArrayList<MyPostBar> getMyPostBars() {
		return myPostBars;
	}

	public LinkedHashMap<String, PostBar> getHotPostBars() {
		return hotPostBars;
	}

	/** A copy with its own lists (the bars themselves are shared). */
	@Override
	public PostBars clone() {
		PostBars q = new PostBars();
		q.ret = ret;
		q.myPostBars = new ArrayList<MyPostBar>(myPostBars);
		q.hotPostBars = new LinkedHashMap<String, PostBar>(hotPostBars);
		return q;
	}
}
