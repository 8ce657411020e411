package com.gallano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.gallano.service.FyzbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the tests share: the stand-in server, waiting for background work, and the app's services. */
public class TestApp {
	private static Application servicesOf;
	private static final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();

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

	/**
	 * Runs the services the app asked to start, as the system would: each is created once, and
	 * every start reaches its onStartCommand.
	 */
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesOf != app) {
			servicesOf = app;
			services.clear();
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> running = services.get(name);
			if (running == null) {
				running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, running);
			}
			running.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Runs the started services and gives the app's FyzbService. */
	public static FyzbService startDataService() throws Exception {
		runServices();
		ServiceController<? extends Service> data = services.get(FyzbService.class.getName());
		assertTrue("FyzbService was started", data != null);
		return (FyzbService) data.get();
	}

	/** Counts the broadcasts sent with this action (and this reason, unless null). */
	public static int broadcasts(String action, String reason) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && (reason == null || reason.equals(i.getStringExtra("reason")))) {
				n++;
			}
		}
		return n;
	}
}
