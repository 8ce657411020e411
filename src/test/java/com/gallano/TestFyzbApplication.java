package com.gallano;

import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;

import java.lang.reflect.Field;

/**
 * The application Robolectric creates for each test (it picks the Test-prefixed class): the app's
 * process-wide state (GlobalConfig, the settings cache) starts afresh, as in a new process, then
 * FyzbApplication runs.
 */
public class TestFyzbApplication extends FyzbApplication {

	@Override
	public void onCreate() {
		try {
			for (Field field : new Field[] { GlobalConfig.class.getDeclaredField("mInstance"),
					GlobalConfig.class.getDeclaredField("isInit"), FyzbSettings.class.getDeclaredField("mInstance") }) {
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? (Object) false : null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		FyzbEventControler.CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_NONE;
		super.onCreate();
	}
}
