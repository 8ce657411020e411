/*
 * Static helpers around one external app, identified by LESPORTSs_PACKAGE_NAME. They check whether
 * it is installed, launch it, open this app's download screens for it, and report how far its APK
 * download has got. Download progress is read from two sources: the CoolAppDownloadManager status
 * for the package and whether a fixed APK file exists under external storage. goToInstall hands
 * that same file to the system installer. getLesportsApp builds a CoolApp descriptor once and
 * caches it in a static field, and useLesportsChannel combines it with the comma-delimited
 * lesportsCids list to decide for each channel id.
 */
package com.gallano.lesports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.gallano.activity.fyzbLesportsDownloadActivity;
import com.gallano.activity.fyzbLesportsDownloadV2Activity;
import com.gallano.channel.Channel;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LesportsHelper {
	/**
	 * Values returned by getLesportsState.
	 */
	public static final int STATE_NO_DOWNLOAD = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_READY_INSTALL = 2;
	
	public static final String LESPORTSs_PACKAGE_NAME = "com.lesports.glivesports";
	public static final String URL_LESPORTS_DOWNLOAD = "http://resource.vendor.example/android/lesports/download.php";

	public static boolean lesportsIntalled = false;
	/**
	 * Channel ids with a comma on both sides, such as ",12,34,", so useLesportsChannel can match a
	 * whole id with a single indexOf.
	 */
	public static String lesportsCids = ",,";
	private static CoolApp lesportsApp = null;
	public static String lesportsBannerUrl = "";
	public static String lesportsDownloadPageUrl = "";
	public static boolean enableSilenceDownload = false;
	public static boolean mainPromotionSwitch=false;
	
	@SuppressWarnings( "unused")
	public static boolean isLesportsInstall(Context ctx){
    	// Collects every installed package name and then tests membership; a null or empty list
    	// from the package manager yields false.
    	List<PackageInfo> info = ctx.getPackageManager().getInstalledPackages(0);
    	List<String> pNames = new ArrayList<String>(); 
    	if(info != null){ 
    	    for(int i=0; i < info.size(); i++){
    	    	String pn = info.get(i).packageName;
    	    	pNames.add(pn);
    	    }
    	}
    	return pNames.contains(LESPORTSs_PACKAGE_NAME);
    }
	
	@SuppressWarnings( "unused")
	public static void playByLesportsFromActivity(Activity ay, Channel channel){
		Intent intent = new Intent();  
		 // The Intent created above is replaced here. getLaunchIntentForPackage returns null when
		 // the package has no launch activity, and setFlags is called on the result directly, so
		 // callers should confirm installation first.
		 intent = ay.getPackageManager().getLaunchIntentForPackage(LESPORTSs_PACKAGE_NAME);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	    		| Intent.FLAG_ACTIVITY_CLEAR_TOP
	    		| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ay.startActivity(intent);  
	}
	public static void gotoDownloadPageFromActivity(Activity ay){
		Intent i = new Intent(ay, fyzbLesportsDownloadActivity.class);
		ay.startActivity(i);
	}

	public static void gotoDownloadPageV2FromActivity(Activity ay, String cid){
		Intent i = new Intent(ay, fyzbLesportsDownloadV2Activity.class);
		i.putExtra("cid", cid);
		ay.startActivity(i);
	}
	
	public static int getLesportsState(Context ay) {
		// Starts at STATE_DOWNLOADING, so a manager status of 2 returns that value at once without
		// any file check.
		int downloadRet = STATE_DOWNLOADING;
		// Refreshes the manager's data before any status is read, so the status calls below see
		// current values.
		CoolAppDownloadManager.getInstance().updateCoolAppData();
		if(CoolAppDownloadManager.getInstance().getDownloadedAppStatus(LESPORTSs_PACKAGE_NAME)!=2){
			
			File downloadPath = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/");
			if(!downloadPath.exists())
				downloadRet = STATE_NO_DOWNLOAD;
			else{
				File downloadFile = new File(downloadPath, LESPORTSs_PACKAGE_NAME + "_fyzb.apk");
				if(downloadFile.exists()){
					// The status is fetched again for each test rather than stored. With the APK
					// present, status 8 gives STATE_READY_INSTALL, 2 gives STATE_DOWNLOADING and
					// anything else gives STATE_NO_DOWNLOAD.
					if(CoolAppDownloadManager.getInstance().getDownloadedAppStatus(LESPORTSs_PACKAGE_NAME)==8){
						downloadRet = STATE_READY_INSTALL;
					}else if(CoolAppDownloadManager.getInstance().getDownloadedAppStatus(LESPORTSs_PACKAGE_NAME)==2){
						downloadRet = STATE_DOWNLOADING;
					}else{
						downloadRet = STATE_NO_DOWNLOAD;
					}
				}else
					downloadRet = STATE_NO_DOWNLOAD;
			}
		}
		
		return downloadRet;
 	}
	public static int getLesportsApkKbSize(Context ay) {
		int downloadKB = 0;
		
			File downloadPath = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/");
			if(downloadPath.exists()){
				File downloadFile = new File(downloadPath, LESPORTSs_PACKAGE_NAME + "_fyzb.apk");
				if(downloadFile.exists()){
					if(CoolAppDownloadManager.getInstance().getDownloadedAppStatus(LESPORTSs_PACKAGE_NAME)==8){
						// Size is reported only when the manager status is 8; otherwise, or when
						// the folder or file is absent, the result stays 0. A 5,000,000-byte APK
						// gives 5,000,000 / 1024 = 4882 KB, truncated.
						downloadKB = (int)(downloadFile.length()/1024);
					}else if(CoolAppDownloadManager.getInstance().getDownloadedAppStatus(LESPORTSs_PACKAGE_NAME)==2){
					
					}
				}
			}
		return downloadKB;
	}
	@SuppressWarnings( "unused")
	public static void goToInstall(Context ctx){
		File downloadPath = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/");
		
		File downloadFile = new File(downloadPath, LESPORTSs_PACKAGE_NAME + "_fyzb.apk");
		Intent apkIntent = new Intent(Intent.ACTION_VIEW);
		// The Intent is started through the application context rather than an Activity, which
		// requires FLAG_ACTIVITY_NEW_TASK.
		apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        apkIntent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
        
        GlobalConfig.instance().getApplicationContext().startActivity(apkIntent);
	}
	
	public static CoolApp getLesportsApp() {
		// Built on the first call and reused afterwards, so every caller gets the same shared
		// object.
		if (lesportsApp == null) {
			lesportsApp = new CoolApp();
			lesportsApp.setCoolAppPackageName(LESPORTSs_PACKAGE_NAME);
			lesportsApp.setCoolAppIconUrl("http://resource.ws.vendor.example/android/lesports/icon.png");
			lesportsApp.setCoolAppDescription("海量独家直播,体育资讯尽在乐视体育");
			lesportsApp.setCoolAppId("");
			lesportsApp.setCoolAppTitle("乐视体育");
			lesportsApp.setCoolAppUrl("http://resource.vendor.example/android/lesports/download.php");
		}
		return lesportsApp;
	}

	public static boolean useLesportsChannel(String cid) {
		// Matches whole ids only. With lesportsCids ",12,34,", cid "34" searches for ",34," and
		// matches, while cid "3" searches for ",3," and does not.
		return getLesportsApp() != null && lesportsCids != null && lesportsCids.indexOf("," + cid + ",") >= 0;
	}

	
}
