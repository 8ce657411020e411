/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a push service that is not rebuilt here: it
 * keeps the tags and the alias it is given, and once initialized it hands what it is given to
 * push(...) to the app as the SDK's broadcast (ACTION, Bundle "action" 10001 with "payload",
 * "taskid", "messageid"); initialize announces the client id (10002, "clientid").
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
	/** The action of the SDK's broadcast to the app's receiver. */
	public static final String ACTION = "com.igexin.sdk.action.fyzb";

	private static PushManager instance;
	private Tag[] tags = new Tag[0];
	private String alias;
	private Context context;
	private String clientId;
	private int taskCount;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Starts the SDK in the app's process and tells the app its client id. */
	public synchronized void initialize(Context context) {
		this.context = context.getApplicationContext();
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Bundle extras = new Bundle();
		extras.putInt("action", 10002);
		extras.putString("clientid", clientId);
		deliver(extras);
	}

	/** The tags this client receives pushes for; 0 means accepted. */
	public int setTag(Context context, Tag[] tags) {
		this.tags = tags.clone();
		return 0;
	}

	public boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	/** The receipt of a message the app got; a push server would count it. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return this.context != null && taskid != null && messageid != null;
	}

	/** A message from the push server: delivered to the app as the SDK does; false before initialize. */
	public synchronized boolean push(String payload) {
		if (context == null) {
			return false;
		}
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		extras.putByteArray("payload", payload.getBytes());
		extras.putString("taskid", "task" + (++taskCount));
		extras.putString("messageid", UUID.randomUUID().toString());
		deliver(extras);
		return true;
	}

	private void deliver(Bundle extras) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
