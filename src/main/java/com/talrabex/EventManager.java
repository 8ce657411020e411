/*
 * Tracks timed analytics events keyed by screen position 0 to 4. When the selection moves,
 * manageEvent ends the event for the previous position and starts the event for the new one. Each
 * change is reported to Umeng, and also to Baidu when FyzbMainActivity.baiduTimeStatOk is set, and
 * each bean's state is updated.
 */
package com.talrabex;

import android.content.Context;

import com.app.anenativeapp.FyzbMainActivity;
import com.baidu.mobstat.StatService;
import com.log.LogOut;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventManager {
	/**
	 * Keys are positions; callers must pass -1 or a key present here, since lookups are not
	 * null-checked.
	 */
	public static Map<Integer, EventBean> eventIdMap = null;
	static {
		eventIdMap = new HashMap<Integer, EventBean>();
		eventIdMap.put(0, new EventBean("Remen", "pass", 0));
		eventIdMap.put(1, new EventBean("Daquan", "pass", 0));
		eventIdMap.put(2, new EventBean("Shoucang", "pass", 0));
		eventIdMap.put(3, new EventBean("Play", "pass", 0));
		eventIdMap.put(4, new EventBean("Application", "pass", 0));
	}

	public static void manageEvent(Context context, int postPosition,
			int clickPosition) {
		LogOut.log("EventManager", "end:" + postPosition + " begin:"
				+ clickPosition);
		// Ends the previous event only if a previous position exists and differs from the new one;
		// for example 1 then 3 ends "Daquan".
		if (postPosition != clickPosition && postPosition != -1) {
			if (FyzbMainActivity.baiduTimeStatOk) {
				// 百度统计
				StatService.onEventEnd(context,
						eventIdMap.get(postPosition).getEventId(), eventIdMap
								.get(postPosition).getLable());
			}
			// 友盟统计
			MobclickAgent.onEventEnd(context, eventIdMap.get(postPosition)
					.getEventId(), eventIdMap.get(postPosition).getLable());
			eventIdMap.get(postPosition).setEnvetState(0);
			LogOut.log("EventManager", "事件End:"
					+ eventIdMap.get(postPosition).getEventId());
		}
		// Starts the new event whenever a position is given, even if it equals the previous one;
		// for example 3 starts "Play".
		if (clickPosition != -1) {
			if (FyzbMainActivity.baiduTimeStatOk) {
				// 百度统计
				StatService.onEventStart(context, eventIdMap
						.get(clickPosition).getEventId(), eventIdMap.get(
						clickPosition).getLable());
			}
			// 友盟统计
			MobclickAgent.onEventBegin(context, eventIdMap.get(clickPosition)
					.getEventId(), eventIdMap.get(clickPosition).getLable());
			eventIdMap.get(clickPosition).setEnvetState(1);
			LogOut.log("EventManager", "事件Start:"
					+ eventIdMap.get(clickPosition).getEventId());
		}
	}
}
