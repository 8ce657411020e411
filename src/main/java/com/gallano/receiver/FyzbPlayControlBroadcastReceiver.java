/*
 * Switches playback between the activity player and the float-window service in two broadcast
 * steps, and also plays channels picked from reminders. A Switch_Play_Mode broadcast stores the
 * requested mode in the static modeToSwitch. For the activity or float-window mode, it also
 * broadcasts Quit_Play carrying the current mode so the active player stops. When
 * Quit_Play_Complete arrives, playback resumes in the stored mode, so those two actions must come
 * in that order. An Alarm_Play broadcast, such as the one from the reminder notification, builds a
 * Channel from its extras and plays it.
 */
package com.gallano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallano.FyzbEventControler;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.Channel;
import com.gallano.floatplay.FyzbFloatPlayService;
import com.gallano.stat.FyzbStatService;

/**视频播放模式切换和节目提醒播放的接收类
 *
 */

public class FyzbPlayControlBroadcastReceiver extends BroadcastReceiver {
	/**要切换到的模式, -1 表示不符合要求的, 其余参考 FyzbEventControler 里面的设定*/
	private static int modeToSwitch = FyzbEventControler.FYZB_PLAY_MODE_INVALID;
	
	public static int getModeToSwitch() {
		return modeToSwitch;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing anonymous extra counts as true; the value is passed on to whichever player
		// resumes or starts.
		boolean anonymous = intent.getBooleanExtra("anonymous", true);
		if(action.equals("android.intent.action.Fyzb_Switch_Play_Mode")){//切换播放
			
			modeToSwitch = intent.getIntExtra("play_mode", FyzbEventControler.FYZB_PLAY_MODE_INVALID);
			Intent intent2 = new Intent("android.intent.action.Fyzb_Action_Quit_Play");
			switch (modeToSwitch) {
			case FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY:
				intent2.putExtra("play_mode", FyzbEventControler.CurrentPlayMode);
				context.sendBroadcast(intent2);
				break;

			case FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW:
				intent2.putExtra("play_mode", FyzbEventControler.CurrentPlayMode);
				context.sendBroadcast(intent2);
				break;
			default:
				break;
			}
		}else if(action.equals("android.intent.action.Fyzb_Action_Quit_Play_Complete")){//当前播放退出后, 按要切换的模式继续播放
			// modeToSwitch is left as it is here, so a later Quit_Play_Complete reuses the last
			// requested mode. A mode matching neither case does nothing.
			switch(modeToSwitch){
			case FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY:
				VideoPlayerActivity.startFromFloat(context, anonymous);
				break;
			case FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW://浮窗播放
				Intent mIntent = new Intent("android.intent.action.Fyzb_Action_Play_Continue");
				mIntent.putExtra("anonymous", anonymous);
				mIntent.setClass(context, FyzbFloatPlayService.class);
				context.startService(mIntent);
				break;
			}
		}else if(action.equals("android.intent.action.Fyzb_Action_Alarm_Play")){
			
			String cid = intent.getStringExtra("channel_id");
			String channelName = intent.getStringExtra("channel_name");
			String programName = intent.getStringExtra("program_name");
			// Without a channel id nothing is played; the channel name and program name may still
			// be null.
			if (cid != null) {
				Channel channel = new Channel();
				channel.setChannelID(cid);
				channel.setChannelName(channelName);
				channel.setProgram(programName);
				if(channel!=null){
					FyzbStatService.instance().onPageView("chooseAlarm");//统计
					FyzbEventControler.playChannelFromContext(context, channel,anonymous);
					
				}
			}
		}
	}
}
