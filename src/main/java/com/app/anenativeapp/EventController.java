/*
 * Forwards a message to the AIR side through FREContext.dispatchStatusEventAsync after telling
 * GlobalConfig to ignore activation and sending EventManager events. For "exit" it sends (4, -1)
 * and (preTab, -1); any other message marks playing and sends (-1, 3).
 */
package com.app.anenativeapp;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.base.GlobalConfig;
import com.log.LogOut;
import com.talrabex.EventManager;

public class EventController {

	public static void dispatchAneEvent(FREContext context, String msgid, String msg) {
		LogOut.log("dispatchAneEvent1",msgid+" "+msg+" xx"+context);
		GlobalConfig.instance().setIgnoreActivate(true);
		if (msg.equals("exit")) {
			LogOut.log("dispatchAneEvent1","close 4 and"+FyzbMainActivity.preTab);
			EventManager.manageEvent(FyzbMainActivity.context, 4, -1);
			EventManager.manageEvent(FyzbMainActivity.context, FyzbMainActivity.preTab, -1);
		}else {
			GlobalConfig.instance().setPlaying(true);
			EventManager.manageEvent(FyzbMainActivity.context, -1, 3);
		}
		context.dispatchStatusEventAsync(msgid, msg);
	}

	/**
	 * Broadcasts the Fyzb_Canel_Report action, sends the same two EventManager events as "exit",
	 * then forwards msgid and msg unchanged.
	 */
	public static void exitApplication(Activity activity,FREContext context,String msgid,String msg) {
		Intent intent2 = new Intent();
		intent2.setAction("android.intent.action.Fyzb_Canel_Report");
		activity.sendBroadcast(intent2);
		GlobalConfig.instance().setIgnoreActivate(true);
		EventManager.manageEvent(FyzbMainActivity.context, 4, -1);
		EventManager.manageEvent(FyzbMainActivity.context, FyzbMainActivity.preTab, -1);
		context.dispatchStatusEventAsync(msgid, msg);
	}

}
