package com.gallano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallano.activity.FyzbLoginActivity;
import com.gallano.service.FyzbService;
import com.gallano.util.GlobalConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

	/**
	 * Ends the services that runServices made, as the end of the test's process does (their
	 * workers and timers with them). One a test has already ended is passed over.
	 */
	public static void stopServices() {
		for (ServiceController<? extends Service> running : services.values()) {
			try {
				running.destroy();
			} catch (IllegalArgumentException alreadyEnded) {
				// its receivers were unregistered when the test ended it
			}
		}
		services.clear();
	}

	/** Runs the started services and gives the app's FyzbService. */
	public static FyzbService startDataService() throws Exception {
		runServices();
		ServiceController<? extends Service> data = services.get(FyzbService.class.getName());
		assertTrue("FyzbService was started", data != null);
		return (FyzbService) data.get();
	}

	/**
	 * Counts the broadcasts sent with this action (and this reason, unless null). The services'
	 * workers may send one meanwhile: the count runs over a copy of the list.
	 */
	public static int broadcasts(String action, String reason) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
			if (i != null && action.equals(i.getAction()) && (reason == null || reason.equals(i.getStringExtra("reason")))) {
				n++;
			}
		}
		return n;
	}

	/** Taps as a user does: slower than BasicToolUtil.isFastClick lets through. */
	public static void tap(View v) throws Exception {
		Thread.sleep(550);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	/** The screen the given one started, created. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class<Activity>) (Class<?>) type, intent).setup().get();
	}

	/** Whether the manifest lets a screen be started from outside the app, its start when nothing in the app opens it. */
	public static boolean exported(Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).exported;
	}

	/**
	 * Registers a new account from the login screen: the session forms as after any sign-in (the
	 * app's services run it), with the new user's gold.
	 */
	public static String signIn() throws Exception {
		runServices();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FyzbLoginActivity.class).putExtra("isRegistMode", true);
		final FyzbLoginActivity screen = Robolectric.buildActivity(FyzbLoginActivity.class, intent).setup().get();
		String nick = "g" + Long.toString(System.nanoTime() % 100000000L, 36);
		((TextView) screen.findViewById(R.id.register_nick)).setText(nick);
		((TextView) screen.findViewById(R.id.register_email)).setText(nick + "@mail.example");
		((TextView) screen.findViewById(R.id.register_passwd)).setText("secret1");
		tap(screen.findViewById(R.id.register_commit));
		waitFor(() -> GlobalConfig.instance().getUserInfo().checkLogin()
				&& GlobalConfig.instance().getUserInteractInfo().getMoney() > 0);
		return GlobalConfig.instance().getUserInfo().getUid();
	}

	/** The texts that view id shows in each of the adapter's rows. */
	public static List<String> texts(ListAdapter adapter, ViewGroup parent, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}
}
