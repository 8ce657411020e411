/*
 * Runs a foreground service that hosts a floating playback window. Each start command reads two
 * display flags and possibly a channel id from the intent, then posts a notification to enter the
 * foreground. It then builds the floating view while fView is still null. Configuration changes
 * ask that view to fix its position.
 */
package com.gallano.floatplay;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.ViewGroup;

import com.gallano.FyzbEventControler;

public class FyzbFloatPlayService extends Service {
	private FyzbFloatView sFloatView;
	public final static String TAG = "FyzbFloatPlayService";
	private String channelId;
	public ViewGroup fView;
	private final static int FyzbFloatPlayServiceID = 186138;

	@Override
	public IBinder onBind(Intent intent) {
		// don't need
		return null;
	}

	private void createView(boolean isShowTitle, boolean isShowBottom) {
		if (fView == null) {
			sFloatView = new FyzbFloatView(this, channelId, isShowTitle,
					isShowBottom);
			FyzbEventControler.CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both flags stay true when the intent, its extras or the keys are missing.
		boolean isShowTitle = true;
		boolean isShowBottom = true;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {

				isShowTitle = bundle.getBoolean("anonymous", true);
				isShowBottom = bundle.getBoolean("adXXX", true);

				// A continue action clears the channel id and an init action reads it from the
				// extras; any other action keeps the channel id from the previous start.
				if ("android.intent.action.Fyzb_Action_Play_Continue".equals(
						intent.getAction())) {
					channelId = null;
				} else if ("android.intent.action.Fyzb_Action_Play_Init".equals(
						intent.getAction())) {
					channelId = bundle.getString("channel_id");
				}
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSubText("aaa");
		// Enters the foreground with a fixed notification id on every start command, before the
		// view is created.
		startForeground(FyzbFloatPlayServiceID, builder.build());
		createView(isShowTitle, isShowBottom);
		// START_NOT_STICKY stops the system from recreating the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (sFloatView != null) {
			sFloatView.fixViewPostion();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
