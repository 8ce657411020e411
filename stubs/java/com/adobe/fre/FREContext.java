/*
 * Stand-in for the Adobe AIR runtime's FREContext (FlashRuntimeExtensions.jar of the AIR SDK, not
 * on Maven Central). The AIR runtime is the host program and is not rebuilt: whoever plays the host
 * hands the context its activity (setActivity) and reads the status events that the extension
 * sends to ActionScript (getStatusEvents).
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
	private Activity activity;
	private final List<String[]> statusEvents = new CopyOnWriteArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The host's side: the activity the AIR application runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Resolves "type.name" (e.g. "layout.layout_hot") among the application's resources; 0 if absent. */
	public int getResourceId(String resourceString) {
		String[] parts = resourceString.split("\\.", 2);
		if (parts.length < 2)
			throw new IllegalArgumentException(resourceString);
		return activity.getResources().getIdentifier(parts[1], parts[0], activity.getPackageName());
	}

	/** Queues a StatusEvent (code, level) for ActionScript. */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] { code, level });
	}

	/** The host's side: the status events dispatched so far, oldest first, as {code, level}. */
	public List<String[]> getStatusEvents() {
		return statusEvents;
	}
}
