package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 主题帖. ctime and lastTime (time of the last reply) are epoch milliseconds; order 1 means
 * topped. upped, hasVoted and votedId are the signed-in user's.
 */
public class Topic {
	private String _id;
	private String postbarId;
	private String postbarName;
	private String postbarPicture;
	private String postbarType;
	private String title;
	private MsgContent msgContent;
	private String uid;
	private String uname;
	private String figurl;
	private long ctime;
	private long lastTime;
	private int up;
	private boolean upped;
	private int reply;
	private int order;
	private boolean hasVoted;
	private String votedId;
	private LinkedList<String> supportName = new LinkedList<String>();
	private String link;
	private String desc;
	private long visit;

	public static Topic fromJson(JSONObject object) {
		Topic topic = new Topic();
		topic._id = object.optString("_id");
		topic.postbarId = object.optString("tag");
		topic.postbarName = object.optString("tagname");
		topic.postbarPicture = object.optString("tagpicture");
		topic.postbarType = object.optString("tagtype");
		topic.title = object.optString("title");
		topic.msgContent = MsgContent.fromJson(object.optJSONObject("msgContent"));
		topic.uid = object.optString("uid");
		topic.uname = object.optString("uname");
		topic.figurl = object.optString("figurl");
		topic.ctime = object.optLong("ctime");
		topic.lastTime = object.optLong("lastTime", topic.ctime);
		topic.up = object.optInt("up");
		topic.upped = object.optBoolean("upped");
		topic.reply = object.optInt("reply");
		topic.order = object.optInt("order");
		topic.hasVoted = object.optBoolean("hasVoted");
		topic.votedId = object.optString("votedId");
		JSONArray names = object.optJSONArray("supportName");
		for (int i = 0; names != null && i < names.length(); i++) {
			topic.supportName.add(names.optString(i));
		}
		topic.link = object.optString("link");
		topic.desc = object.optString("desc");
		topic.visit = object.optLong("visit");
		return topic;
	}

	/** Adds the topic objects of array (null: none) to list; returns list. */
	static <T extends Collection<Topic>> T addAll(JSONArray array, T list) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				list.add(fromJson(object));
			}
		}
		return list;
	}

	public String get_id() {
		return _id;
	}

	public String getPostbarId() {
		return postbarId;
	}

	public String getPostbarName() {
		return postbarName;
	}

	public String getPostbarPicture() {
		return postbarPicture;
	}

	public String getPostbarType() {
		return postbarType;
	}

	public String getTitle() {
		return title;
	}

	public MsgContent getMsgContent() {
		return msgContent;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getFigurl() {
		return figurl;
	}

	public long getCtime() {
		return ctime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public int getUp() {
		return up;
	}

	public boolean isUpped() {
		return upped;
	}

	public int getReply() {
		return reply;
	}

	public int getOrder() {
		return order;
	}

	public boolean isHasVoted() {
		return hasVoted;
	}

	public String getVotedId() {
		return votedId;
	}

	public LinkedList<String> getSupportName() {
		return supportName;
	}

	public String getLink() {
		return link;
	}

	public String getDesc() {
		return desc;
	}

	public long getVisit() {
		return visit;
	}
}
