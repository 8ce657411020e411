package com.gallano;

import com.gallano.util.GlobalConfig;

import java.lang.reflect.Field;

/**
 * The application Robolectric creates for each test (it picks the Test-prefixed class): the app's
 * process-wide state starts afresh, as in a new process, then FyzbApplication runs.
 */
public class TestFyzbApplication extends FyzbApplication {

	@Override
	public void onCreate() {
		try {
			for (String name : new String[] { "mInstance", "isInit" }) {
				Field field = GlobalConfig.class.getDeclaredField(name);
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
