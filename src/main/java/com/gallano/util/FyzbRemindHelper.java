/*
 * Schedules and cancels program reminders, each one a broadcast to AlarmReceiver set to fire five
 * minutes before the program starts. A cancel only matches when it rebuilds an Intent with the
 * same action, type, data, category and class and uses the request code stored on the
 * ChannelProgram, so removeRemindProgram needs the channel id and program object that were used
 * when adding.
 */
package com.gallano.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gallano.program.ChannelProgram;
import com.gallano.receiver.AlarmReceiver;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;

public class FyzbRemindHelper {
	private Context mContext;
	private final static int TYPE_ADD = 0;
	private final static int TYPE_DEL = 1;
	private static FyzbRemindHelper mInstance = null;
	/**
	 * Request code for the PendingIntent, loaded from shared preferences so numbering continues
	 * across runs.
	 */
	private int alarmcount;
	private FyzbRemindHelper() {
		this.mContext = GlobalConfig.instance().getApplicationContext();
		alarmcount= SharedPreferenceUtil.getInt(mContext, "remind_playbill",
				"remind_alarm_count", 0);
	};
	
	public static FyzbRemindHelper instance() {
		if (mInstance == null) {
			return new FyzbRemindHelper();
		} else {
			return mInstance;
		}
	}
	
	public void addRemindProgram(String channelID, ChannelProgram channelProgram, String channelName) {
		
		FyzbStatProxy.instance().onEvent(mContext, StatEnum.REMIND, "stat_remind_count");
		
		// 开启提醒
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.setAction("android.remind.playbill");
		// Using the start time in millis as the type and the channel id as the category keeps
		// intents for different programs distinct under Intent.filterEquals; extras are not
		// compared.
		intent.setType(channelProgram.getDate().getTime() + "");
		intent.setData(Uri.EMPTY);
		intent.addCategory(channelID);
		intent.setClass(GlobalConfig.instance().getApplicationContext(), AlarmReceiver.class);
		intent.putExtra("cid", channelID);
		intent.putExtra("time", (channelProgram.getDate().getTime()/1000) + "");
		intent.putExtra("expireTime", channelProgram.getExpireTime());
		intent.putExtra("programName", channelProgram.getProgram());
		intent.putExtra("channelName", channelName);
		
		// Incremented before use, so a fresh install starts at 1, and wraps to 0 near
		// Integer.MAX_VALUE; the value is saved both to preferences and on the program for the
		// later cancel.
		if(alarmcount<Integer.MAX_VALUE-7)alarmcount++;
		else alarmcount=0;
		
		SharedPreferenceUtil.saveInt(mContext, "remind_playbill", "remind_alarm_count", alarmcount);
		channelProgram.setPlaybillAlarmCount(alarmcount);
		
		PendingIntent pending = PendingIntent.getBroadcast(mContext, alarmcount, intent, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The trigger time is the start minus 300*1000 ms, so a program starting at 20:00 fires
		// its reminder at 19:55.
		am.set(AlarmManager.RTC_WAKEUP, channelProgram.getDate().getTime()-300*1000, pending);
	}
	
	public void removeRemindProgram(String channelID, ChannelProgram channelProgram) {
		
		FyzbStatProxy.instance().onEvent(mContext, StatEnum.REMIND, "stat_cancel_remind_count");
		
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.setAction("android.remind.playbill");
		intent.setType(channelProgram.getDate().getTime() + "");
		intent.setData(Uri.EMPTY);
		intent.addCategory(channelID);
		intent.setClass(mContext, AlarmReceiver.class);
		// The rebuilt intent leaves out the extras, because they play no part in PendingIntent
		// matching.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, channelProgram.getPlaybillAlarmCount(), intent, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending);
		
	}
	
}
