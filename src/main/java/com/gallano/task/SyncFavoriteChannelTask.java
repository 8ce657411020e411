package com.gallano.task;

import com.gallano.Constants;
import com.gallano.channel.SubscriberRecord;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步收藏：one favourite added or removed while logged in. The key is uid + "_" + cid, so a
 * later change of the same favourite replaces a waiting one.
 */
public class SyncFavoriteChannelTask extends FyzbTask {
	private String key;
	private SubscriberRecord record;
	private boolean isDelete;
	// the user the change was made by, as in the key
	private String uid = GlobalConfig.instance().getGlobalCookie().getUid();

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
	 * The change is already saved locally by ChannelHelper; this sends it to the user's
	 * favourites on the server (uid, cid, op add or remove).
	 */
	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("cid", record.getChannelID());
		params.put("op", isDelete ? "remove" : "add");
		String result = HttpUtil.postRequest(Constants.SERVICE.SYNC_FAVORITE_URL, params);
		LogOut.d("sync favourite: " + (isDelete ? "remove " : "add ") + key + " " + result);
	}
}
