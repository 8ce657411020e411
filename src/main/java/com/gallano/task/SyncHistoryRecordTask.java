package com.gallano.task;

import com.gallano.Constants;
import com.gallano.history.HistoryRecord;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步观看历史：one history record updated or deleted. Keyed by cid, so a later change of the
 * same record replaces a waiting one.
 */
public class SyncHistoryRecordTask extends FyzbTask {
	private HistoryRecord record;
	private boolean isDelete;
	// the user the change was made by
	private String uid = GlobalConfig.instance().getGlobalCookie().getUid();

	public SyncHistoryRecordTask(HistoryRecord record, boolean isDelete) {
		this.record = record;
		this.isDelete = isDelete;
	}

	@Override
	public String getKey() {
		return record == null ? null : "history_" + record.getChannelID();
	}

	/**
	 * The change is already saved locally by ChannelHelper; this sends it to the user's watch
	 * history on the server (uid, cid, op update or delete, and the record as JSON).
	 */
	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("cid", record.getChannelID());
		params.put("op", isDelete ? "delete" : "update");
		params.put("record", record.toJson());
		String result = HttpUtil.postRequest(Constants.SERVICE.SYNC_HISTORY_URL, params);
		LogOut.d("sync history: " + (isDelete ? "delete " : "update ") + getKey() + " " + result);
	}
}
