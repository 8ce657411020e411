package com.gallano.util;

import air.fyzb3.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Small device, network, file and number helpers shared by the screens.
 */
public class BasicToolUtil {

	private static final long FAST_CLICK_INTERVAL = 500;
	private static long lastClickTime = 0;
	private static final Random random = new Random();

	/** True when the previous call was less than half a second ago (a double tap). */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}

	public static boolean isConnectingToInternet(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiState(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "" : info.getTypeName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Suffix for stat labels: the part of the day. */
	public static String getTimeLabel() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour < 6) {
			return "_night";
		} else if (hour < 12) {
			return "_morning";
		} else if (hour < 18) {
			return "_afternoon";
		}
		return "_evening";
	}

	/** A random number in [0, max]. */
	public static long random(long max) {
		if (max <= 0) {
			return 0;
		}
		return (long) (random.nextDouble() * (max + 1));
	}

	public static boolean randomEvent() {
		return random.nextBoolean();
	}

	/** 1 or -1. */
	public static int randomForward() {
		return random.nextBoolean() ? 1 : -1;
	}

	/** Odds text: rate in thousandths, e.g. 1850 gives "1.85". */
	public static String calculateRate(int rate, int base) {
		return String.format("%.2f", (double) rate / base);
	}

	public static boolean checkInstelledAPK(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isGif(String path) {
		return path != null && path.toLowerCase().endsWith(".gif");
	}

	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			LogOut.trace("copyFile", e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	public static boolean isActivityAtTop(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null
				|| activity.getComponentName().equals(tasks.get(0).topActivity);
	}

	public static boolean getSDCardState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The SD card folder sub (made if missing), ending with "/"; null without a card. */
	public static String getSDCardDir(String sub) {
		String root = getSDCardDir();
		if (root == null) {
			return null;
		}
		File dir = new File(root, sub);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** The SD card root, or null without a card. */
	public static String getSDCardDir() {
		if (!getSDCardState()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Opens QQ's join-group page; false when QQ is not there. */
	public static boolean joinQQGroup(Context context, String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Puts the launcher shortcut once (prefs ui_parameter/key_shortcut_added). */
	public static void CheckShortCut(Activity activity) {
		if (SharedPreferenceUtil.getBoolean(activity, SharedPreferenceUtil.FILE_UI_PARAMETER,
				SharedPreferenceUtil.KEY_SHORTCUT_ADDED, false)) {
			return;
		}
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(activity, activity.getClass().getName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.appicon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
		SharedPreferenceUtil.saveBoolean(activity, SharedPreferenceUtil.FILE_UI_PARAMETER,
				SharedPreferenceUtil.KEY_SHORTCUT_ADDED, true);
	}

	public static String getPhoneNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/** Drops "+86", spaces and dashes. */
	public static String FomatPhoneNum(String phone) {
		if (phone == null) {
			return null;
		}
		String p = phone.replace(" ", "").replace("-", "");
		return p.startsWith("+86") ? p.substring(3) : p;
	}

	public static boolean checkMobileNum(Context context, String phone) {
		if (phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone)) {
			return true;
		}
		UIUtils.showToast(context, R.string.tip_wrong_mobile_num);
		return false;
	}

	public static boolean checkEmailaddress(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
