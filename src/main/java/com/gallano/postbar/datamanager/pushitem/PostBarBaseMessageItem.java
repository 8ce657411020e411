package com.gallano.postbar.datamanager.pushitem;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post bar message from push: who (uid, uname, figurl), when (epoch ms) and about which topic
 * (threadTitle). saw turns true once it is opened. toJson keeps it, with its type id, so
 * PostBarMessageManager can store it and rebuild it.
 */
public abstract class PostBarBaseMessageItem {
	private String uid;
	private String uname;
	private String figurl;
	private long time;
	private String threadTitle;
	private boolean saw;

	public PostBarBaseMessageItem(String uid, String uname, String figurl, long time, String threadTitle, boolean saw) {
		this.uid = uid;
		this.uname = uname;
		this.figurl = figurl;
		this.time = time;
		this.threadTitle = threadTitle;
		this.saw = saw;
	}

	public abstract int getTypeId();

	public abstract String getContent();

	public abstract int getContentIconResourceId();

	/** Marks the message seen; subclasses then open their topic. */
	public void onClick(Context context) {
		saw = true;
	}

	public String getThreadTitle() {
		return threadTitle;
	}

	public String getFigureUrl() {
		return figurl;
	}

	public String getName() {
		return uname;
	}

	public long getTime() {
		return time;
	}

	public boolean isSaw() {
		return saw;
	}

	public void setSaw(boolean saw) {
		this.saw = saw;
	}

	/** The base fields and "type"; null if they cannot be put. */
	public JSONObject toJson() {
		try {
			return new JSONObject().put("type", getTypeId()).put("uid", uid).put("uname", uname)
					.put("figurl", figurl).put("time", time).put("threadTitle", threadTitle).put("saw", saw);
		} catch (JSONException e) {
			return null;
		}
	}
}
