/*
 * Starts FyzbPushService on any broadcast this receiver gets; the intent's action is never
 * checked, so every registered action triggers it.
 */
package com.gallano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallano.service.FyzbPushService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ootStartIntent=new Intent(context,FyzbPushService.class);
		context.startService(ootStartIntent);
	}
}
