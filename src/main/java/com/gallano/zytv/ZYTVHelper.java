/*
 * Static helper for the external app whose package is ZYTV_PACKAGE_NAME. It checks whether that
 * app is installed or can handle the play action, launches it for a channel, or opens one of two
 * download pages. It works out a download state and an APK size from a fixed file under external
 * storage and from status codes in CoolAppDownloadManager, and it can start installing that APK.
 * The public mutable fields zhangyuBannerUrl and zhangyuCids, together with the lazily built
 * CoolApp, decide whether useZhangyuBanner and useZhangyuChannel return true.
 */
package com.gallano.zytv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.gallano.activity.fyzbZhangyuDownloadActivity;
import com.gallano.activity.fyzbZhangyuDownloadV2Activity;
import com.gallano.channel.Channel;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZYTVHelper {
	/**
	 * The channel id extra; the play intent and the V2 download page both use this key.
	 */
	public static final String INTENT_KEY_CID = "cid";
	public static final String INTENT_KEY_CALL_BY_EXTERNAL = "callByExternal";

	public static boolean zhangyuTVIntalled = false;	
	/**
	 * A comma-delimited list that useZhangyuChannel searches for ",cid,". The value must start and
	 * end with a comma: ",12,34," matches "34", but ",12,34" does not.
	 */
	public static String zhangyuCids = "";
	
	/**
	 * A non-empty value is one of the conditions in useZhangyuBanner.
	 */
	public static String zhangyuBannerUrl = "";
	public static String zhangyuDownloadPageUrl = "";
	
	/**
	 * isZYTVCanPlay resolves this action and playByZYTVFromActivity fires it.
	 */
	public static final String ZHANGYU_TV_INTENT_FILTER_ACTION = "com.zhangyu.activity.callzytvplayer";

	/**
	 * getZhangyuApp builds this on first use and returns the same object afterwards.
	 */
	private static CoolApp zhangyuApp = null;

	public static final String ZYTV_PACKAGE_NAME = "com.zhangyu";

	public static boolean enableSilenceDownload = false;
	public static final String URL_ZHANGYU_TV_DOWNLOAD = "http://apk.zhangyu.tv/download/download.php";
	
	/**
	 * The values getZYTVState returns.
	 */
	public static final int STATE_NO_DOWNLOAD = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_READY_INSTALL = 2;
	
	public static boolean mainPromotionSwitch = false;
	

	/**
	 * 手机中是否有[章鱼TV软件]
	 * 
	 * @return boolean 是否有
	 */
	public static boolean isZYTVInstall(Context context) {
		// Collects every installed package name and then checks for an exact match. A null list
		// yields false.
		List<PackageInfo> info = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> pNames = new ArrayList<String>();

		if (info != null) {
			for (int i = 0; i < info.size(); i++) {
				String pn = info.get(i).packageName;
				pNames.add(pn);
			}
		}

		return pNames.contains(ZYTV_PACKAGE_NAME);
	}
	
	public static boolean isZYTVCanPlay(Context context) {
        PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(ZHANGYU_TV_INTENT_FILTER_ACTION);
		// This checks which activities handle the action, not which package is installed, so any
		// app that declares the action with the default category makes this return true.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public static void playByZYTVFromActivity(Activity activity, Channel channel) {
		Intent i = new Intent(ZHANGYU_TV_INTENT_FILTER_ACTION);
		i.putExtra(INTENT_KEY_CID, channel.getChannelID());
		i.putExtra(INTENT_KEY_CALL_BY_EXTERNAL, true);
		// If no activity handles the action, startActivity throws ActivityNotFoundException.
		// isZYTVCanPlay detects that case beforehand.
		activity.startActivity(i);
	}

	public static void gotoDownloadPageFromActivity(Activity activity) {
		Intent i = new Intent(activity, fyzbZhangyuDownloadActivity.class);
		activity.startActivity(i);
	}

	public static void gotoDownloadPageV2FromActivity(Activity activity, String cid) {
		Intent i = new Intent(activity, fyzbZhangyuDownloadV2Activity.class);
		i.putExtra(INTENT_KEY_CID, cid);
		activity.startActivity(i);
	}

	public static int getZYTVState(Context context) {
        // STATE_DOWNLOADING is kept only when the status is 2. A missing directory or file gives
        // STATE_NO_DOWNLOAD. A file present with status 8 gives STATE_READY_INSTALL. A file
        // present with any other status except 2 gives STATE_NO_DOWNLOAD.
        int myState = STATE_DOWNLOADING;

		// The manager's data is refreshed first, so the status reads below come after the refresh.
		CoolAppDownloadManager.getInstance().updateCoolAppData();
		
		if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(ZYTV_PACKAGE_NAME) != 2) {
	        // 初始化安装路径
	        File downloadPath = new File(Environment
	                .getExternalStorageDirectory(), "fyzb/download/apps/");
	        boolean myExists = downloadPath.exists();// 判断下载目录是否存在

	        if (!myExists) {
	            myState = STATE_NO_DOWNLOAD;
	        } else {
	        	File downloadFile = new File(downloadPath, ZYTV_PACKAGE_NAME + "_fyzb.apk");
	        	if (downloadFile.exists()) {
		        	if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(ZYTV_PACKAGE_NAME) == 8) {
		        		myState = STATE_READY_INSTALL;
					}
					else if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(ZYTV_PACKAGE_NAME) != 2) {
		        		myState = STATE_NO_DOWNLOAD;
					}
	        	}
	        	else {
					myState = STATE_NO_DOWNLOAD;
				}
	        }
		}

        return myState;
	}

	/**
	 * Returns 0 unless the APK file exists and its status is 8. Integer division truncates:
	 * 1,536,500 bytes gives 1500.
	 */
	public static int getZYTVApkKbSize(Context context) {
		int size = 0;
		File downloadPath = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/");
		if (downloadPath.exists()) {
	        File downloadFile = new File(downloadPath, ZYTV_PACKAGE_NAME + "_fyzb.apk");
			if (downloadFile.exists()) {
	        	if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(ZYTV_PACKAGE_NAME) == 8) {
				    size = (int)(downloadFile.length() / 1024);
				}
	        	else if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(ZYTV_PACKAGE_NAME) == 2) {
				}
			}
		}

		return size;
	}

    /**
     * Opens the APK at the fixed download path with the package-archive MIME type. The activity is
     * started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void goToInstall(Context context) {
		File downloadPath = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/");
        File downloadFile = new File(downloadPath, ZYTV_PACKAGE_NAME + "_fyzb.apk");
        Intent promotionIntent = new Intent(Intent.ACTION_VIEW);
        promotionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        promotionIntent.setDataAndType(Uri.fromFile(downloadFile),
                "application/vnd.android.package-archive");
        GlobalConfig.instance().getApplicationContext().startActivity(promotionIntent);
    }

	/**
	 * Fills in the fixed package name, icon, text and download URL once. After that it never
	 * returns null.
	 */
	public static CoolApp getZhangyuApp() {
		if (zhangyuApp == null) {
			zhangyuApp = new CoolApp();
			zhangyuApp.setCoolAppPackageName(ZYTV_PACKAGE_NAME);
			zhangyuApp.setCoolAppIconUrl("http://cdn.example/142259139230491.png");
			zhangyuApp.setCoolAppDescription("最懂你的体育直播软件");
			zhangyuApp.setCoolAppId("");
			zhangyuApp.setCoolAppTitle("章鱼TV");
			zhangyuApp.setCoolAppUrl(URL_ZHANGYU_TV_DOWNLOAD);
		}

		return zhangyuApp;
	}

	/**
	 * True only when a banner URL is set and no activity handles the play action.
	 */
	public static boolean useZhangyuBanner() {
		if (StringUtils.isNotEmpty(ZYTVHelper.zhangyuBannerUrl)
				&& (ZYTVHelper.isZYTVCanPlay(GlobalConfig.instance().getApplicationContext()) == false)
				&& ZYTVHelper.getZhangyuApp() != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean useZhangyuChannel(String cid) {
		// The cid is wrapped in commas before the search, so "2" does not match inside ",12,". A
		// null list returns false.
		if ((ZYTVHelper.getZhangyuApp() != null) && (ZYTVHelper.zhangyuCids != null) && (ZYTVHelper.zhangyuCids.indexOf("," + cid + ",") >= 0)) {
			return true;
		}
		else {
			return false;
		}
	}
}
