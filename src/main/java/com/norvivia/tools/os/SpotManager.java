/*
 * Singleton entry point that drives spot screens and dialogs from the application context.
 * initialize loads update or config state and starts AlarmScheduler. It registers an in-process
 * receiver when the app declares no SpotReceiver subclass of its own, then starts CacheService;
 * shutdown undoes these steps in separate guarded blocks. Each show method first runs ensureInit,
 * then asks IntentFactory for an intent or dialog, then starts AlarmScheduler again. registerSpot
 * registers the device token and keeps a JsCallbackHandler that shutdown later unregisters.
 */
package com.norvivia.tools.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norvivia.tools.base.common.BackgroundRunner;
import com.norvivia.tools.base.common.app.AppInfo;
import com.norvivia.tools.base.common.log.Logger;
import com.norvivia.tools.base.module.cache.service.CacheService;
import com.norvivia.tools.base.module.data.DataCenter;
import com.norvivia.tools.base.module.report.store.ReportStore;
import com.norvivia.tools.base.module.session.DataObserver;
import com.norvivia.tools.base.module.session.ModeSwitch;
import com.norvivia.tools.base.module.session.client.ClientRegistry;
import com.norvivia.tools.base.module.session.client.bridge.CallbackRegistry;
import com.norvivia.tools.base.module.task.queue.manager.TaskListenerRegistry;
import com.norvivia.tools.base.module.task.queue.manager.TaskManager;
import com.norvivia.tools.base.util.env.BuildEnv;
import com.norvivia.tools.base.util.storage.file.FileStore;
import com.norvivia.tools.listener.ListenerManager;
import com.norvivia.tools.listener.SpotCallback;
import com.norvivia.tools.os.core.config.ConfigLoader;
import com.norvivia.tools.os.monitor.AlarmScheduler;
import com.norvivia.tools.os.display.IntentFactory;
import com.norvivia.tools.os.jsbridge.JsCallbackHandler;
import com.norvivia.tools.os.res.Messages;
import com.norvivia.tools.os.state.SpotSwitch;
import com.norvivia.tools.os.update.UpdateChecker;
import com.norvivia.tools.os.update.UpdateListener;
import com.norvivia.tools.os.update.UpdatePaths;

import java.util.List;

/**
 * 插屏展示管理类。
 */
public class SpotManager {
	
	private static SpotManager instance;
	/**
	 * Separate from ModeSwitch: setTestMode only changes this flag, which isTestMode reads.
	 */
	private static boolean testMode = false;
	/**
	 * Created in the constructor and set to null by unregisterReceiver. registerReceiver recreates
	 * it, so a later initialize after shutdown can register again.
	 */
	private LocalReceiver receiver;
	Context appContext;
	/**
	 * Created lazily by registerSpot and kept so that shutdown unregisters the same handler
	 * instance.
	 */
	private JsCallbackHandler callback = null;

	/**
	 * The show paths also pass 2 and 3, which have no constant here; 1 equals
	 * STYLE_SPOT_TOP_DOWN_REVERSE.
	 */
	public static final int STYLE_SPOT_CENTER = 0;
	public static final int STYLE_SPOT_TOP_DOWN_REVERSE = 1;

	private SpotManager(Context context) {
		// Only the application context is kept, so the singleton holds no Activity reference after
		// that Activity ends.
		this.appContext = context.getApplicationContext();
		this.receiver = new LocalReceiver();
	}

	/**
	 * Reads the same ModeSwitch state that setDebugMode writes.
	 */
	public static boolean checkAvailable() {
		return ModeSwitch.isOn();
	}

	private void registerReceiver() {
		try {
			
			if (receiver == null) {
				receiver = new LocalReceiver();
			}

			IntentFilter intentFilter = new IntentFilter();
			// The receiver subscribes only to the base action, not the data action.
			String actionString = SpotReceiver.buildBaseAction(appContext);
			intentFilter.addAction(actionString);
			appContext.registerReceiver(receiver, intentFilter);
			
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private void startSpot(int spotStyle, SpotCallback callback) {
		try {
			
			// Update setup runs before the intent is built; it does nothing when
			// UpdatePaths.enabled is false.
			ensureInit();

			// 回调 id 取当前毫秒时间的后 9 位
			int clickSourceId = 0;
			if (null != callback) {
				String tmp = String.valueOf(System.currentTimeMillis());

				// Nine digits keep the value under Integer.MAX_VALUE (2147483647), so parseInt
				// cannot overflow. For example, 1000000000042 keeps "000000042", which parses to
				// 42. Without a callback the id stays 0.
				if (tmp.length() > 9) {
					tmp = tmp.substring(tmp.length() - 9, tmp.length());
				}

				clickSourceId = Integer.parseInt(tmp);
			}

			// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
			// context rather than an Activity; Android rejects such a start without it.
			Intent intent = createIntentForType(Intent.FLAG_ACTIVITY_NEW_TASK,
					clickSourceId, spotStyle);
			if (intent != null) {
				// The callback is stored under the same id passed to createIntentForType, and only
				// when an intent was produced.
				if (null != callback) {
					ListenerManager.getInstance().addListener(clickSourceId,
							callback);
				}

				appContext.startActivity(intent);
			}

			// The alarm is started whether or not an intent was produced.
			AlarmScheduler.start(appContext);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * The ratios go unchanged to IntentFactory. Like the other two dialog helpers, this runs
	 * ensureInit first and starts AlarmScheduler afterwards.
	 */
	private void showDialogAtRatio(Activity activity, double xRatio,
			double yRatio, DialogListener listener, int style) {
		try {
			ensureInit();

			IntentFactory.showAtRatio(activity, xRatio, yRatio, listener, style);

			AlarmScheduler.start(appContext);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Same sequence as showDialogAtRatio, with absolute int coordinates instead of ratios.
	 */
	private void showDialogAtPosition(Activity activity, int xPosition,
			int yPosition, DialogListener listener, int style) {
		try {
			ensureInit();

			IntentFactory.showAtPosition(activity, xPosition, yPosition,
					listener, style);

			AlarmScheduler.start(appContext);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private void showDialogDefault(Activity activity, DialogListener listener,
			int style) {
		try {
			ensureInit();

			IntentFactory.showDefault(activity, listener, style);

			AlarmScheduler.start(appContext);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Queries receivers declared for the data action (queryBroadcastReceivers sees only
	 * manifest-declared ones). Returns true only when one resolves to a loadable SpotReceiver
	 * subclass whose simple name differs from LocalReceiver's; verbose only controls logging of a
	 * miss or error.
	 */
	private boolean hasSpotReceiver(boolean verbose) {
		try {
			PackageManager pm = appContext.getPackageManager();

			String action = SpotReceiver.buildDataAction(appContext);
			// A null action means the app id could not be read, so no receiver can match.
			if (null == action) {
				return false;
			}

			List<ResolveInfo> resolves = pm.queryBroadcastReceivers(
					new Intent(action), 0);
			if (null != resolves) {
				boolean isOk = false;
				for (int i = 0; i < resolves.size(); i++) {
					ResolveInfo ri = resolves.get(i);

					if (null == ri || null == ri.activityInfo) {
						continue;
					}

					try {
						Class<?> cls1 = SpotReceiver.class;
						// Names that can't be loaded throw here, and the empty catch skips them
						// silently.
						Class<?> cls2 = Class.forName(ri.activityInfo.name);
						if (cls1.isAssignableFrom(cls2)
								&& !cls2.getSimpleName().equals(
										LocalReceiver.class.getSimpleName())) {
							isOk = true;
							break;
						}
					} catch (Throwable e1) {
					}
				}

				if (isOk) {
					return true;
				} else {
					if (verbose) {
						Logger.warn(Messages.receiverMissing(),
								SpotReceiver.class.getName());
					}
				}
			}
		} catch (Throwable e) {
			if (verbose) {
				Logger.error(e);
			}
		}

		return false;
	}

	/**
	 * Android throws IllegalArgumentException for a receiver that isn't registered. The empty
	 * catch absorbs it, and receiver then keeps its value.
	 */
	private void unregisterReceiver() {
		try {
			if (null != receiver) {
				appContext.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 获取测试模式，默认值是false。
	 */
	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * Writes ModeSwitch, which checkAvailable reads; it does not touch testMode.
	 */
	public static void setDebugMode(final boolean mode) {
		ModeSwitch.setOn(mode);
	}

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	private void ensureInit() {
		// ensureInit runs on every show, so with updates enabled the check task and addListener
		// are called again each time.
		if (UpdatePaths.enabled) {
			UpdateChecker.runCheckTask(appContext);
		
			TaskListenerRegistry.getInstance().addListener(UpdateListener.getInstance(appContext));
		}
	}

	/**
	 * 获取SpotManager 单一实例（Singleton）
	 */
	public static synchronized SpotManager getInstance(Context context) {
		// Unlike ScoreManager, the null check runs on every call, even once the instance exists.
		if (context == null) {
			throw new NullPointerException("Context must not be null");

		}

		if (instance == null) {
			instance = new SpotManager(context);
		}
		return instance;
	}

	/**
	 * Package-private shortcut fixed to STYLE_SPOT_TOP_DOWN_REVERSE.
	 */
	Intent createIntent(int flag, int clickSourceViewId) {

		return createIntentForType(flag, clickSourceViewId, STYLE_SPOT_TOP_DOWN_REVERSE);
	}

	Intent createIntentForType(int flag, int clickSourceViewId, int spotStyle) {

		return IntentFactory.createIntent(appContext, flag, clickSourceViewId,
				spotStyle);
	}

	public boolean isEnabled() {
		return isEnabledChecked(false);
	}

	/**
	 * verbose 为 true 时，同时检查是否声明了{@link SpotReceiver}的子类。
	 */
	public boolean isEnabledChecked(boolean verbose) {
		// A SpotSwitch that is off returns false in both modes; only verbose adds the receiver
		// lookup and its warning.
		if (!SpotSwitch.isOn(appContext)) {
			return false;
		}
		if (verbose) {
			return hasSpotReceiver(true);
		} else {
			return true;
		}
	}

	public String getVersion() {
		return AppInfo.getVersionName(appContext);
	}

	/**
	 * No launch flags and callback id 0, so a caller starting this from a non-Activity context
	 * must add FLAG_ACTIVITY_NEW_TASK itself.
	 */
	public Intent createIntentForStyle(int spotStyle) {
		return createIntentForType(0, 0, spotStyle);
	}

	public String getDeviceToken() {
		return ClientRegistry.getDeviceToken(appContext);
	}

	public void handleIntent(Intent intent) {
		ClientRegistry.handleIntent(appContext, intent);
	}

	public void shutdown() {
		
		try {
			AlarmScheduler.cancelAlarm(appContext);
			
			// Mirrors the check in initialize, so the local receiver is unregistered in the same
			// case in which it was registered.
			if (!hasSpotReceiver(false)) {
				unregisterReceiver();
			}
			
			// Drops the SpotCallback entries that startSpot stored by id.
			ListenerManager.getInstance().clearListeners();
			
			// Undoes what ensureInit and initialize set up, and only when UpdatePaths.enabled is
			// true.
			if (UpdatePaths.enabled) {
				TaskManager.getInstance().stopAll();

				ReportStore.getInstance().stop();

				TaskListenerRegistry.getInstance().clear();
			}
			
			FileStore.flush(appContext);
			
		} catch (Throwable e) {
			Logger.error(e);
		}
		
		// Each teardown stage has its own try block, so a failure in one does not skip the later
		// ones; this block catches Exception only.
		try {
			
			CacheService.stop();
			
		} catch (Exception e) {
			Logger.error(e);
		}
		
		try {
			ClientRegistry.release(appContext);

			CallbackRegistry.getInstance().unregister(callback);
			DataCenter.getInstance(appContext).close();
			DataCenter.getInstance(appContext).removeObserver(DataObserver.getInstance());
			
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	public void initialize() {
		try {
			if (UpdatePaths.enabled) {
				UpdateChecker.runSyncTask(appContext);
				
			} else {
				// Without update paths, config is loaded only for BuildEnv modes 100 and 103.
				if (BuildEnv.getMode(appContext) == 100
						|| BuildEnv.getMode(appContext) == 103) {
					ConfigLoader.load(appContext);
				}
			}

			AlarmScheduler.start(appContext);

			// The in-process receiver is registered only when no SpotReceiver subclass of the
			// app's own is declared.
			if (!hasSpotReceiver(false)) {
				registerReceiver();
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		
		// CacheService starts in its own block, so it runs even when the earlier setup threw.
		try {
			CacheService.start(appContext);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Returns false only when a registry reports failure. An exception in either step is logged,
	 * and the method carries on.
	 */
	public boolean registerSpot(String deviceToken) {
		try {
			if (!ClientRegistry.register(appContext, deviceToken)) {
				Logger.warn(Messages.registerFailed());
				return false;
			}
			
		} catch (Throwable e) {
			Logger.error(e);
		}
		try {
			// Created once and reused, so repeated calls register the same handler.
			if (callback == null) {
				callback = new JsCallbackHandler();
			}
			
			if (!CallbackRegistry.getInstance().register(callback)) {
				Logger.warn(Messages.callbackRegisterFailed());
				return false;
			}
		} catch (Throwable e) {
			Logger.error(e);
		}

		return true;
	}

	public void postToServer(String postBody) {
		BackgroundRunner.post(new PostTask(this, postBody));
	}

	public void showSpot() {
		showSpotWithListener(null);
	}

	public void showSpotWithListener(SpotCallback listener) {
		// Uses style 2 when SpotUtils reports prepared, else 1; the custom variants always pass 3.
		if (SpotUtils.isPrepared()) {
			startSpot(2, listener);
		} else {
			startSpot(1, listener);
		}
	}

	public void showDialog(Activity activity) {
		showDialog(activity, null);
	}

	public void showDialog(Activity activity, double xRatio, double yRatio) {
		showDialog(activity, xRatio, yRatio, null);
	}

	public void showDialog(Activity activity, double xRatio, double yRatio,
			DialogListener listener) {
		// Same prepared-based choice of 2 or 1 as showSpotWithListener; the other showDialog
		// overloads follow it too.
		if (SpotUtils.isPrepared()) {
			showDialogAtRatio(activity, xRatio, yRatio, listener, 2);
		} else {
			showDialogAtRatio(activity, xRatio, yRatio, listener, 1);
		}
	}

	public void showDialog(Activity activity, int xPosition, int yPosition) {
		showDialog(activity, xPosition, yPosition, null);
	}

	public void showDialog(Activity activity, int xPosition, int yPosition,
			DialogListener listener) {
		if (SpotUtils.isPrepared()) {
			showDialogAtPosition(activity, xPosition, yPosition, listener, 2);
		} else {
			showDialogAtPosition(activity, xPosition, yPosition, listener, 1);
		}
	}

	public void showDialog(Activity activity, DialogListener listener) {
		if (SpotUtils.isPrepared()) {
			showDialogDefault(activity, listener, 2);
		} else {
			showDialogDefault(activity, listener, 1);
		}
	}

	public void showCustomSpot() {
		showCustomSpotWithListener(null);
	}

	public void showCustomSpotWithListener(SpotCallback listener) {
		startSpot(3, listener);
	}

	/**
	 * Custom dialogs skip the SpotUtils check and always use style 3.
	 */
	public void showCustomDialog(Activity activity) {
		showDialogDefault(activity, null, 3);
	}

	public void showCustomDialog(Activity activity, double xRatio, double yRatio) {
		showDialogAtRatio(activity, xRatio, yRatio, null, 3);
	}

	public void showCustomDialog(Activity activity, double xRatio,
			double yRatio, DialogListener listener) {
		showDialogAtRatio(activity, xRatio, yRatio, listener, 3);
	}

	public void showCustomDialog(Activity activity, int xPosition, int yPosition) {
		showDialogAtPosition(activity, xPosition, yPosition, null, 3);
	}

	public void showCustomDialog(Activity activity, int xPosition,
			int yPosition, DialogListener listener) {
		showDialogAtPosition(activity, xPosition, yPosition, listener, 3);
	}

	public void showCustomDialog(Activity activity, DialogListener listener) {
		showDialogDefault(activity, listener, 3);
	}

}
