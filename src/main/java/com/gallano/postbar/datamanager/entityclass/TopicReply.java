package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONObject;

/**
 * 跟帖. floor counts from 0; ctime is epoch milliseconds; upped is the signed-in user's.
 */
public class TopicReply {
	private String _id;
	private String uid;
	private String uname;
	private String figurl;
	private long ctime;
	private int floor;
	private MsgContent msgContent = new MsgContent();
	private int up;
	private boolean upped;

	public TopicReply(String id) {
		this._id = id;
	}

	public static TopicReply fromJson(JSONObject object) {
		TopicReply reply = new TopicReply(object.optString("_id"));
		reply.uid = object.optString("uid");
		reply.uname = object.optString("uname");
		reply.figurl = object.optString("figurl");
		reply.ctime = object.optLong("ctime");
		reply.floor = object.optInt("floor");
		reply.msgContent = MsgContent.fromJson(object.optJSONObject("msgContent"));
		reply.up = object.optInt("up");
		reply.upped = object.optBoolean("upped");
		return reply;
	}

	public String get_id() {
		return _id;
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

	public int getFloor() {
		return floor;
	}

	public MsgContent getMsgContent() {
		return msgContent;
	}

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public boolean isUpped() {
		return upped;
	}

	public void setUpped(boolean upped) {
		this.upped = upped;
	}
}
