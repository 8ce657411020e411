/*
 * Sets FyzbPushService's static useF flag to false before asking the system to stop that service,
 * so the flag is already cleared.
 */
package com.gallano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallano.service.FyzbPushService;

public class FStopReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FyzbPushService.useF=false;
		Intent ootStartIntent=new Intent(context,FyzbPushService.class);
		context.stopService(ootStartIntent);
	}

}
