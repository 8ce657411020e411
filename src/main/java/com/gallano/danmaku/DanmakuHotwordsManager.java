/*
 * Runs a background thread that fetches recommended words for the current channel every ten
 * minutes, parses the JSON and passes the list to the listener. The constructor starts the thread;
 * changeChannel swaps the channel and interrupts the wait so the next fetch comes at once, and
 * stop clears the loop flag and interrupts so the thread ends.
 */
package com.gallano.danmaku;

import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DanmakuHotwordsManager {
	private String currentChannelId = "";
	private boolean isAlive = false;

	private Thread UpdateHotwordsThread = new Thread("UpdateHotwordsThread") {
		@Override
		public void run() {
			// An interrupt during the sleep falls through the empty catch back to this check, so
			// after changeChannel the loop fetches again at once and after stop it exits.
			while (isAlive) {
				try {
					String url = "http://gift.example/data/recommends.do?cid="
							+ currentChannelId;
					String json = HttpUtil.getRequestStrive(url, null);
					// Any exception here, including a null listener, is swallowed. The loop then
					// waits the usual interval before the next fetch.
					mupdateHotwordsListener.updateHotwords(ParseHotwordsJson(json));					
					sleep(1000 * 60 * 10);// 10分钟获取一次
				} catch (InterruptedException e) {

				} catch (Exception e) {
					// Waits out the interval after a failure too, so errors do not become a tight
					// retry loop; an interrupt ends this wait early as well.
					try {
						sleep(1000 * 60 * 10);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	};

	private LinkedList<String> hotwordsList;

	private volatile updateHotwordsListener mupdateHotwordsListener;

	public DanmakuHotwordsManager(String initChannelId) {
		isAlive = true;
		hotwordsList = new LinkedList<String>();
		currentChannelId = initChannelId;
		UpdateHotwordsThread.start();
	}

	public void changeChannel(String channelId) {
		currentChannelId = channelId;
		// wake the thread so it fetches the new channel's hotwords right away
		if (UpdateHotwordsThread != null && UpdateHotwordsThread.isAlive())
			UpdateHotwordsThread.interrupt();
	}

	public void setUpdateHotwordsListener(
			updateHotwordsListener updateHotwordsListener) {
		mupdateHotwordsListener = updateHotwordsListener;
	}

	public void stop() {
		isAlive = false;
		if (UpdateHotwordsThread != null && UpdateHotwordsThread.isAlive())
			UpdateHotwordsThread.interrupt();
	}

	/**
	 * Expects an object whose data.recommendWords array holds objects with a name string. Returns
	 * null for empty input or a failure before the list exists; entries without a name are
	 * skipped, and a later error returns the words gathered so far.
	 */
	public LinkedList<String> ParseHotwordsJson(String jsonSting) {
		if (StringUtils.isEmpty(jsonSting))
			return null;
		JSONArray hotwordsArray = null;					
		LinkedList<String> hotWordsList = null;
		try {
			if (!JSONUtil.isValidJSONObject(jsonSting))
				throw new IllegalArgumentException(
						"error happen While Parse Hotwords Json");
			JSONObject jsonObject = new JSONObject(jsonSting);
			jsonObject = jsonObject.getJSONObject("data");						
			hotwordsArray = jsonObject.getJSONArray("recommendWords");
			if (hotwordsArray == null)
				return null;
			hotWordsList = new LinkedList<String>();
			for (int i = 0; i < hotwordsArray.length(); i++) {
				try {
					jsonObject = hotwordsArray.getJSONObject(i);
					String hotword = "";
					try {
						hotword = jsonObject.getString("name");
						hotWordsList.add(hotword);
					} catch (Exception e) {
						LogOut.trace("Parse hotwords:can`t get name field");
					}
				} catch (Exception e) {
					LogOut.trace("不忍直视  ", e);
				}

			}
		} catch (Exception e) {
			LogOut.trace("Error while Parse Hotwords Json", e);
		}
		return hotWordsList;
	}
}
