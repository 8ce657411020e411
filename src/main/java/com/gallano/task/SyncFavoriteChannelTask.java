package com.gallano.task;

import com.gallano.channel.SubscriberRecord;
import com.gallano.util.LogOut;

/**
 * 同步收藏：one favourite added or removed while logged in. The key is uid + "_" + cid, so a
 * later change of the same favourite replaces a waiting one.
 */
public class SyncFavoriteChannelTask extends FyzbTask {
	private String key;
	private SubscriberRecord record;
	private boolean isDelete;

	public SyncFavoriteChannelTask(String key, SubscriberRecord record, boolean isDelete) {
		this.key = key;
		this.record = record;
		this.isDelete = isDelete;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * The change is already saved locally by ChannelHelper; this only logs it.
	 */
	@Override
	public void run() {
		// The server has no sync endpoint for favourites, so nothing is uploaded.
		LogOut.d("sync favourite: " + (isDelete ? "remove " : "add ") + key + " "
				+ (record == null ? "" : record.getChannelName()));
	}
}
