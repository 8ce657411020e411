package com.gallano.channel;

import java.util.LinkedList;

/**
 * The category ids a channel belongs to ("fake ids"): secondary category ids, or the primary id
 * for a primary that has no secondary categories.
 */
public class ChannelCategoryInfo {
	private LinkedList<String> fakeIds;

	public ChannelCategoryInfo(LinkedList<String> fakeIds) {
		this.fakeIds = fakeIds == null ? new LinkedList<String>() : fakeIds;
	}

	public LinkedList<String> getFakeIds() {
		return fakeIds;
	}

	public boolean isEmpty() {
		return fakeIds.isEmpty();
	}
}
