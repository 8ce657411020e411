/*
 * Handles a program-reminder alarm whose intent carries the channel id, channel name, program
 * name, time and expiry. It first moves that program from ChannelHelper's waiting list to its
 * expired list. It then posts a notification saying the program starts in five minutes. Tapping
 * the notification sends an Alarm_Play broadcast inside this package, which
 * FyzbPlayControlBroadcastReceiver turns into playback. Last, it broadcasts a request to refresh
 * the custom program data.
 */
package com.gallano.receiver;

import air.fyzb3.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.gallano.channel.ChannelHelper;
import com.gallano.program.ChannelProgram;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager manager;
	List<ChannelProgram> remindPrograms;
	List<ChannelProgram>expirePorgrams;
	private ChannelHelper channelHelper;
	@Override
	public void onReceive(Context context, Intent intent) {
		channelHelper = ChannelHelper.instance();
		remindPrograms = channelHelper.getRemindPrograms("waiting");
		expirePorgrams = channelHelper.getRemindPrograms("expire");
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String cid = intent.getStringExtra("cid");
		String programName = intent.getStringExtra("programName");
		String channelNanme = intent.getStringExtra("channelName");
		// When the sender leaves out expireTime, it becomes 3600*1000 = 3,600,000.
		long exipreTime = intent.getLongExtra("expireTime",3600*1000);
		String time = intent.getStringExtra("time");
		//进行频道数据的更新
		ChannelProgram program = new ChannelProgram(time, programName, cid);
		program.setExpireTime(exipreTime);
		// The move happens before the notification and the refresh broadcast, so anything reacting
		// to either already sees the updated lists.
		channelHelper.removeWaitingProgram(program);
		channelHelper.addExpireProgram(program);
		
		Intent playIntent = new Intent("android.intent.action.Fyzb_Action_Alarm_Play");
		playIntent.putExtra("channel_id", cid);
		playIntent.putExtra("channel_name", channelNanme);
		playIntent.putExtra("program_name", programName);
		// to the app's own manifest receiver (implicit broadcasts don't reach it at targetSdk 30)
		playIntent.setPackage(context.getPackageName());
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with this alarm's channel and program.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder  builder = new  NotificationCompat.Builder(context);
		builder
		.setContentTitle("风云直播节目开播提醒")
		.setContentText(channelNanme+"的"+programName+"还有五分钟就要开播了！")
		.setSmallIcon(R.drawable.appicon)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
		.setDefaults(Notification.DEFAULT_ALL)
		.setContentIntent(mPendingIntent)
		.setAutoCancel(true)
		.setSubText("点击进入播放...")
		.setTicker(channelNanme+"的"+programName+"还有五分钟就要开播了！点击进入播放...");
		// The fixed id 1 means a new reminder replaces any earlier one still shown, rather than
		// stacking.
		manager.notify(1,builder.build());
		
		
		// Sent after the lists have changed, with reason refresh_custom_program, so listeners
		// reload the updated data.
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("android.intent.action.Fyzb_Update_Custom_Program_Data");
		broadCastIntent.putExtra("reason", "refresh_custom_program");
		context.sendBroadcast(broadCastIntent);
	}


	
}
