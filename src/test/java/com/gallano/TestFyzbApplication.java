package com.gallano;

import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;

import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

/**
 * The application Robolectric creates for each test (it picks the Test-prefixed class): the app's
 * process-wide state (GlobalConfig, the settings cache) starts afresh, as in a new process, then
 * FyzbApplication runs.
 */
public class TestFyzbApplication extends FyzbApplication implements TestLifecycleApplication {

	/** The threads there were before this test's process began. */
	private final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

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

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	/**
	 * The test's background work (its AsyncTasks, its services' workers, its threads and what they
	 * post a moment later) ends while its process is still there: its results must not reach the
	 * next test's.
	 */
	@Override
	public void afterTest(Method method) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		TestApp.stopServices();
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof HandlerThread && !before.contains(t)) {
					((HandlerThread) t).quit();
				}
			}
			// threads that loop are left asleep; those still at work (a request) end first
			for (int i = 0; i < 200 && threadAtWork(); i++) {
				Thread.sleep(10);
			}
			for (int i = 0; i < 100 && tasks.getActiveCount() > 0; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean threadAtWork() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+") && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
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
