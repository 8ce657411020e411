/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a push service that is not rebuilt here: it
 * keeps the tags and the alias it is given and pushes nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager instance;
	private Tag[] tags = new Tag[0];
	private String alias;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** The tags this client receives pushes for; 0 means accepted. */
	public int setTag(Context context, Tag[] tags) {
		this.tags = tags.clone();
		return 0;
	}

	public boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}
}
