package com.gallano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gallano.service.FyzbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the tests share: the stand-in server, waiting for background work, and the app's services. */
public class TestApp {

	public static void server() {
		StubServer.start();
		StubServer.setDown(false);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Creates the app's FyzbService the way the application started it. */
	public static FyzbService startDataService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (FyzbService.class.getName().equals(intent.getComponent().getClassName())) {
				return Robolectric.buildService(FyzbService.class, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError("FyzbService was not started");
	}

	/** Counts the broadcasts sent with this action and reason. */
	public static int broadcasts(String action, String reason) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && reason.equals(i.getStringExtra("reason"))) {
				n++;
			}
		}
		return n;
	}
}
