package com.gallano;

import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The application Robolectric creates for each test (it picks the Test-prefixed class): the app's
 * process-wide state (GlobalConfig, the settings cache) starts afresh, as in a new process, then
 * FyzbApplication runs.
 */
public class TestFyzbApplication extends FyzbApplication {

	@Override
	public void onCreate() {
		// a new instance at once, not null: a thread left from an earlier test must not make its own
		reset(GlobalConfig.class, "mInstance", newGlobalConfig());
		reset(GlobalConfig.class, "isInit", false);
		reset(BasicToolUtil.class, "lastClickTime", 0L);
		reset(FyzbSettings.class, "mInstance", null);
		FyzbEventControler.CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_NONE;
		super.onCreate();
	}

	private static GlobalConfig newGlobalConfig() {
		try {
			Constructor<GlobalConfig> constructor = GlobalConfig.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reset(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
