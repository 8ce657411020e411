/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here.
 * Apps and plays are kept by name; report() only counts.
 */
package com.letv.tracker2.agnes;

import android.content.Context;

import com.letv.tracker2.enums.AppType;

import java.util.HashMap;
import java.util.Map;

public class Agnes {
	private static final Agnes instance = new Agnes();
	private final Config config = new Config();
	private final Map<String, App> apps = new HashMap<String, App>();
	private Context context;
	private int reports;

	public static Agnes getInstance() {
		return instance;
	}

	public Config getConfig() {
		return config;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public App getApp(AppType type) {
		return getApp(type.name());
	}

	public synchronized App getApp(String name) {
		App app = apps.get(name);
		if (app == null) {
			app = new App();
			apps.put(name, app);
		}
		return app;
	}

	public synchronized void report(Object what) {
		reports++;
	}

	public static class Config {
		private boolean log;

		public void enableLog() {
			log = true;
		}
	}
}
