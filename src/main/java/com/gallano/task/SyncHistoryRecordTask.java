package com.gallano.task;

import com.gallano.history.HistoryRecord;
import com.gallano.util.LogOut;

/**
 * 同步观看历史：one history record updated or deleted. Keyed by cid, so a later change of the
 * same record replaces a waiting one.
 */
public class SyncHistoryRecordTask extends FyzbTask {
	private HistoryRecord record;
	private boolean isDelete;

	public SyncHistoryRecordTask(HistoryRecord record, boolean isDelete) {
		this.record = record;
		this.isDelete = isDelete;
	}

	@Override
	public String getKey() {
		return record == null ? null : "history_" + record.getChannelID();
	}

	/**
	 * The change is already saved locally by ChannelHelper; this only logs it.
	 */
	@Override
	public void run() {
		// The server has no sync endpoint for watch history, so nothing is uploaded.
		LogOut.d("sync history: " + (isDelete ? "delete " : "update ") + getKey()
				+ (record == null ? "" : " " + record.getWatchTime()));
	}
}
