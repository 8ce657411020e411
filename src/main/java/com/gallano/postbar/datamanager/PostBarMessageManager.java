package com.gallano.postbar.datamanager;

import com.gallano.postbar.datamanager.pushitem.PostBarBaseMessageItem;
import com.gallano.postbar.datamanager.pushitem.PostBarTopicRecommendMessageItem;
import com.gallano.postbar.datamanager.pushitem.PostBarTopicReplyMessageItem;
import com.gallano.postbar.datamanager.pushitem.PostBarTopicReplyUpMessageItem;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * The post bar messages that come by push (replies to the user's topics, ups of the user's
 * replies, recommended topics), kept in prefs file_postbar_message/key_postbar_message as a
 * JSON array of the items' toJson.
 */
public class PostBarMessageManager {
	private ArrayList<PostBarBaseMessageItem> messages = new ArrayList<PostBarBaseMessageItem>();

	public PostBarMessageManager() {
		String json = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
				SharedPreferenceUtil.FILE_POSTBAR_MESSAGE, SharedPreferenceUtil.KEY_POSTBAR_MESSAGE, null);
		if (StringUtils.isNotEmpty(json)) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					PostBarBaseMessageItem item = fromJson(array.getJSONObject(i));
					if (item != null) {
						messages.add(item);
					}
				}
			} catch (Exception e) {
				LogOut.trace("PostBarMessageManager", e);
			}
		}
	}

	private static PostBarBaseMessageItem fromJson(JSONObject object) {
		switch (object.optInt("type")) {
		case 100:
			return PostBarTopicReplyMessageItem.fromJson(object);
		case 103:
			return PostBarTopicReplyUpMessageItem.fromJson(object);
		case 104:
			return PostBarTopicRecommendMessageItem.fromJson(object);
		}
		return null;
	}

	/**
	 * Stores the message of a push (its type, tid, title, content, replyFloor, and who sent it:
	 * uid, uname, figurl, threadTitle) and returns it; null for a type that has no message item
	 * (topicup, replyreply) or a push without a topic.
	 */
	public synchronized PostBarBaseMessageItem incomingMessage(Map<String, String> pushParams) {
		String type = pushParams.get("type");
		String tid = pushParams.get("tid");
		if (StringUtils.isEmpty(tid)) {
			return null;
		}
		String uid = StringUtils.ensureNoNull(pushParams.get("uid"));
		String uname = StringUtils.ensureNoNull(pushParams.get("uname"));
		String figurl = StringUtils.ensureNoNull(pushParams.get("figurl"));
		String threadTitle = pushParams.get("threadTitle");
		if (StringUtils.isEmpty(threadTitle)) {
			threadTitle = StringUtils.ensureNoNull(pushParams.get("title"));
		}
		long time = System.currentTimeMillis();
		int replyFloor = 0;
		try {
			replyFloor = Integer.parseInt(pushParams.get("replyFloor"));
		} catch (Exception e) {
		}
		PostBarBaseMessageItem item;
		if ("topicreply".equals(type)) {
			item = new PostBarTopicReplyMessageItem(replyFloor, tid, StringUtils.ensureNoNull(pushParams.get("content")),
					uid, uname, figurl, time, threadTitle, false);
		} else if ("replyup".equals(type)) {
			item = new PostBarTopicReplyUpMessageItem(replyFloor, tid, uid, uname, figurl, time, threadTitle, false);
		} else if ("topicrecommend".equals(type)) {
			item = new PostBarTopicRecommendMessageItem(tid, uid, uname, figurl, time, threadTitle, false);
		} else {
			return null;
		}
		messages.add(0, item);
		save();
		return item;
	}

	public synchronized int getUnReadMessageNum() {
		int n = 0;
		for (PostBarBaseMessageItem item : messages) {
			if (!item.isSaw()) {
				n++;
			}
		}
		return n;
	}

	public synchronized void clearMessage() {
		messages.clear();
		save();
	}

	/** Unread first, each part newest first. */
	public synchronized void sortMessage() {
		Collections.sort(messages, new Comparator<PostBarBaseMessageItem>() {
			@Override
			public int compare(PostBarBaseMessageItem lhs, PostBarBaseMessageItem rhs) {
				if (lhs.isSaw() != rhs.isSaw()) {
					return lhs.isSaw() ? 1 : -1;
				}
				return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
			}
		});
		save();
	}

	/** Marks the messages about topic tid seen. */
	public synchronized void sawMessage(String tid) {
		for (PostBarBaseMessageItem item : messages) {
			JSONObject object = item.toJson();
			if (object != null && StringUtils.isEquals(tid, object.optString("tid"))) {
				item.setSaw(true);
			}
		}
		save();
	}

	/** A copy of the list, in its current order. */
	public synchronized ArrayList<PostBarBaseMessageItem> getMessages() {
		return new ArrayList<PostBarBaseMessageItem>(messages);
	}

	private void save() {
		JSONArray array = new JSONArray();
		for (PostBarBaseMessageItem item : messages) {
			JSONObject object = item.toJson();
			if (object != null) {
				array.put(object);
			}
		}
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(),
				SharedPreferenceUtil.FILE_POSTBAR_MESSAGE, SharedPreferenceUtil.KEY_POSTBAR_MESSAGE, array.toString());
	}
}
