/*
 * Static helpers for the external app named by LIQUID_PACKAGE_NAME. They check whether it is
 * installed, launch it, report the state and size of its downloaded APK under fyzb/download/apps
 * on external storage, start installation, and decide whether a channel id is handed to it.
 * Download state combines CoolAppDownloadManager status codes with whether the APK file exists.
 * One cached CoolApp describes the app: getLesportsApp creates it lazily, and updateApp rewrites
 * its fields from the current static values.
 */
package com.gallano.liquid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.gallano.channel.Channel;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 闪电盒子视频播放跳转
 *
 */
public class LiquidHelper {
	/**
	 * A mutable static: every install check, APK path and CoolApp field reads it at call time.
	 */
	public static String LIQUID_PACKAGE_NAME = "c.l.a";
	public static final int STATE_NO_DOWNLOAD = 0;//没有下载
	public static final int STATE_DOWNLOADING = 1;//下载中
	public static final int STATE_READY_INSTALL = 2;//准备好安装
	
	public static String URL_LIQUID_DOWNLOAD = "http://static.apphost.example/dynamic/newestapk.php?channel=fy";
	public static String URL_LIQUID_ICON_URL = "http://static.apphost.example/resc/ic_launcher_APP_64.png";
	
	public static String URL_LIQUID_PLAYER_WINDOW_URL = "http://static.apphost.example/resc/promo_big.png";
	public static String URL_LIQUID_AD_WINDOW_URL = "http://static.apphost.example/resc/promo_big.png";

	// lesports是否跳转
	public static String lesportsCids = ",,";
	
	public static boolean lesportsIntalled = false;
	
	private static CoolApp lesportsApp = null;

	/**
	 * 检测闪电盒子是否安装
	 */
	public static boolean isLesportsInstall(Context context) {
		PackageManager pManager = context.getPackageManager();
		// Collects every installed package name and then looks for an exact match. A null package
		// list gives false.
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		List<String> pNames = new ArrayList<String>();
		if (paklist != null) {
			for (int i = 0; i < paklist.size(); i++) {
				PackageInfo pak = paklist.get(i);
				String pn = pak.packageName;
				pNames.add(pn);
			}
		}
		if (pNames.contains(LIQUID_PACKAGE_NAME)) {
			return true;
		}else{
			return false;
		}
	}
	
	public static void playByLesportsFromActivity(Activity acti, Channel ch) {
		Intent intent = new Intent();
		PackageManager pm = acti.getPackageManager();
		//指定启动应用程序的包名
		intent = pm.getLaunchIntentForPackage(LIQUID_PACKAGE_NAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		acti.startActivity(intent);
	}
	
	//获取灵隔播放器下载安装包的状态
	public static int getLesportsState(Context context) {
		// Refreshes the manager's data before reading the status. Status 2 yields
		// STATE_DOWNLOADING even if the APK file does not exist yet.
		CoolAppDownloadManager.getInstance().updateCoolAppData();
		if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(LIQUID_PACKAGE_NAME) == 2) {
			return STATE_DOWNLOADING;
		}

		File downloadDir = new File(Environment.getExternalStorageDirectory(),
				"fyzb/download/apps/");
		if (!downloadDir.exists()) {
			return STATE_NO_DOWNLOAD;
		}

		// With the default package name the file is "c.l.a_fyzb.apk"; getLesportsApkKbSize and
		// goToInstall build the same path.
		File apkfile = new File(downloadDir, LIQUID_PACKAGE_NAME
				+ "_fyzb.apk");
		if (!apkfile.exists()) {
			return STATE_NO_DOWNLOAD;
		}

		// Status 8 gives STATE_READY_INSTALL only when the file exists. Any other status gives
		// STATE_NO_DOWNLOAD.
		if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(
				LIQUID_PACKAGE_NAME) == 8) {
			return STATE_READY_INSTALL;
		} else if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(
				LIQUID_PACKAGE_NAME) == 2) {
			return STATE_DOWNLOADING;
		}

		return STATE_NO_DOWNLOAD;
	}
	
	public static int getLesportsApkKbSize(Context context) {
		File downloadDir = new File(Environment.getExternalStorageDirectory(),
				"fyzb/download/apps/");
		if (!downloadDir.exists()) {
			return 0;
		}

		File apkfile = new File(downloadDir, LIQUID_PACKAGE_NAME + "_fyzb.apk");
		if (!apkfile.exists()) {
			return 0;
		}

		if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(
				LIQUID_PACKAGE_NAME) == 8) {
			// Integer division truncates the size, so a 1,500,000-byte file reports 1464. If the
			// file is missing or the status is not 8, the method returns 0.
			return (int) (apkfile.length() / 1024);
		}

		return 0;
	}

	public static void goToInstall(Context context) {
		File downloadDir = new File(Environment.getExternalStorageDirectory(),
				"fyzb/download/apps/");
		File apkfile = new File(downloadDir, LIQUID_PACKAGE_NAME
				+ "_fyzb.apk");

		// Opens the APK with the package-archive MIME type from the application context.
		// FLAG_ACTIVITY_NEW_TASK is required because that context is not an Activity.
		Intent installIntent = new Intent("android.intent.action.VIEW");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		installIntent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		GlobalConfig.instance().getApplicationContext()
				.startActivity(installIntent);
	}
	
	
	public static String lesportsBannerUrl = "";
	
	public static String lesportsDownloadPageUrl = "";
	
	public static boolean enableSilenceDownload = true;
	
	public static boolean mainPromotionSwitch = false;
		
	/**
	 * Built once from the static values current at first call and reused afterward. Later changes
	 * to those values reach it only through updateApp.
	 */
	public static CoolApp getLesportsApp() {
		if (lesportsApp == null) {
			lesportsApp = new CoolApp();
			lesportsApp.setCoolAppPackageName(LIQUID_PACKAGE_NAME);
			lesportsApp.setCoolAppIconUrl(URL_LIQUID_ICON_URL);
			lesportsApp.setCoolAppDescription("海量内容聚合，天天领现金红包");
			lesportsApp.setCoolAppId("");
			lesportsApp.setCoolAppTitle("闪电盒子");
			lesportsApp.setCoolAppUrl(URL_LIQUID_DOWNLOAD);
			// The ad-window URL is stored only when its trimmed length exceeds 6 characters;
			// otherwise otherInfo is left unset.
			if (URL_LIQUID_AD_WINDOW_URL != null && URL_LIQUID_AD_WINDOW_URL.trim().length() > 6) {
				lesportsApp.setOtherInfo(URL_LIQUID_AD_WINDOW_URL);	
			}
		} 
		return lesportsApp;
	}
	
	/**
	 * Requires getLesportsApp to have run first; otherwise lesportsApp is null and the first
	 * setter throws.
	 */
	public static void updateApp() {
		lesportsApp.setCoolAppPackageName(LIQUID_PACKAGE_NAME);
		lesportsApp.setCoolAppIconUrl(URL_LIQUID_ICON_URL);
		lesportsApp.setCoolAppDescription("海量内容聚合，天天领现金红包");
		lesportsApp.setCoolAppId("");
		lesportsApp.setCoolAppTitle("闪电盒子");
		lesportsApp.setCoolAppUrl(URL_LIQUID_DOWNLOAD);
		if (URL_LIQUID_AD_WINDOW_URL != null && URL_LIQUID_AD_WINDOW_URL.trim().length() > 6) {
			lesportsApp.setOtherInfo(URL_LIQUID_AD_WINDOW_URL);	
		}
	}
	
	//闪电盒子是否接管
	public static boolean useLesportsChannel(String channelId) {
		if (getLesportsApp() == null) {
			return false;
		}
		
		// Wrapping channelId in commas prevents partial matches inside longer ids.
		if (lesportsCids != null && lesportsCids.indexOf(","+channelId+",") >= 0) {
			return true;
		} else {
			return false;
		}
	}

}
