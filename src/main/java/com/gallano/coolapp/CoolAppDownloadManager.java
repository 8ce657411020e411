/*
 * Keeps a cached catalogue of promoted apps in static lists and tracks their downloads through a
 * per-package history kept in shared preferences. updateCoolAppData parses the cached JSON,
 * removes duplicates, reloads the download history, filters and sorts the catalogue, and then
 * splits it into feature, vip and combined pools. The other methods read those pools to pick
 * recommendations and count finished downloads. Downloads start at once on wifi and after a
 * confirmation dialog on other networks, and a popup lets the user cancel, delete or install an
 * app. The static lists and the history map are shared by every caller.
 */
package com.gallano.coolapp;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.ad.OurAdsCoolAppManager;
import com.gallano.service.FyzbDownloadService;
import com.gallano.service.FyzbReportService;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvivia.tools.video.model.VideoInfoModel;
import com.norvivia.tools.video.tbty;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("InflateParams")
public class CoolAppDownloadManager {


	/**
	 * Lock held while parsing the catalogue, looking up by id, counting vip images, picking a
	 * feature app and scanning modify times; it is static, so any instance uses the same lock.
	 */
	private static Object SyncObject = new Object();

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static CoolAppDownloadManager instance = null;
	/**
	 * Full catalogue after duplicates are removed; updateCoolAppData then drops installed packages
	 * and sorts downloaded apps first. It is null until the first successful parse.
	 */
	private static List<CoolApp> coolApps = null;
	/**
	 * Banner list taken as parsed, with no duplicate removal or install filtering;
	 * filterDownloadedApps only sets its download flags.
	 */
	private static List<CoolApp> bannerApps = null;
	/**
	 * Entries parsed from webview_cool_app_data, plus each catalogue app whose getImageUrls is
	 * non-empty.
	 */
	private static List<CoolApp> vipApps = null;
	/**
	 * Catalogue apps whose getHomePage4 equals 20; getCombinedApp picks from them at random.
	 */
	private static List<CoolApp> combinedApps = null;
	/**
	 * Catalogue apps with getHomePage5 of zero or more; used by getCoolRcmdApps and getFeatureApp.
	 */
	private static List<CoolApp> featureApps = null;
	
	/**
	 * Catalogue apps with any history entry, except HIDE_APP_1, plus completed tbty tasks when the
	 * refresh runs on the main thread.
	 */
	private static List<CoolApp> downloadedCoolApps = null;

	/**
	 * Package left out of downloadedCoolApps and of getNewUninstalledCount.
	 */
	private static final String HIDE_APP_1 = "com.zhangyu";

	/**
	 * key: app的package name
	 */
	private static Map<String, DownloadedApp> downloadedApps = new HashMap<String, DownloadedApp>();
	/**
	 * Set to true by isModified() when an app has no stored modify time or a newer one; nothing in
	 * this class sets it back to false.
	 */
	public static boolean isModified = false;
	/**
	 * Holds the most recent non-wifi confirmation dialog.
	 */
	private AlertDialog alertdialog;
	/**
	 * Mirrors the preference cool_app_first_launch, which defaults to true; setFirstLaunch writes
	 * back only when the value changes.
	 */
	private boolean isFirstLaunch = false;
	/**
	 * Static, but each constructor call assigns it again; only getDownloadedApp(long) queries it.
	 */
	private static DownloadManager downloadManager;
	/**
	 * Apps downloaded successfully but not installed, and shown fewer than three times.
	 */
	private static List<CoolApp> uninstalledDownloads = null;
	/**
	 * Installed-application list from the last filter pass.
	 */
	private static List<ApplicationInfo> installedApps = null;
	
	/**
	 * 是否超过半小时没有下载, 如果超过半小时就让用户可以重新下载
	 */
	public static final long DOWNLOAD_TIMEOUT = 30 * 60 * 1000; 
	
	/**
	 * download mimetype
	 */
	public static final String DOWNLOAD_MIMETYPE = "application/vnd.android.package-archive";
	
	/**
	 * 下载记录中的分隔符
	 */
	public static final String EXTRA_SEPERATOR = "\\|";

	/**
	 * Reads the system download service and the first-launch flag, so GlobalConfig must already
	 * hold an application context.
	 */
	public CoolAppDownloadManager() {
		downloadManager = (DownloadManager) GlobalConfig.instance()
				.getApplicationContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		isFirstLaunch = SharedPreferenceUtil.getBoolean(
				GlobalConfig.instance().getApplicationContext(),
				"cool_app",
				"cool_app_first_launch", true);
	}

	/**
	 * Builds the instance on the first call and returns the same object afterwards.
	 */
	public static CoolAppDownloadManager getInstance() {
		return instance == null ? (instance = new CoolAppDownloadManager())
				: instance;
	}

	/**
	 * Returns true only when the cached catalogue parses and every filter step finishes without
	 * throwing.
	 */
	public synchronized boolean updateCoolAppData() {
		boolean ret = false;
		CoolApps appsList = null;
		
		// The pools are recreated before the cache check, so an empty or unparsable cache leaves
		// them empty while coolApps keeps its previous contents.
		featureApps = new ArrayList<CoolApp>();
		vipApps = new ArrayList<CoolApp>();
		combinedApps = new ArrayList<CoolApp>();

		// first get cool app data from cache

		String json = SharedPreferenceUtil.getString(GlobalConfig.instance()
				.getApplicationContext(),
				"cool_app",
				"cool_app_data", "");
		String vipApp = SharedPreferenceUtil.getString(GlobalConfig
				.instance().getApplicationContext(),
				"cool_app",
				"webview_cool_app_data", "");

		// An empty cache, or the literal text "null", returns false before anything is parsed.
		if (StringUtils.isEmpty(json) || "null".equals(json)) {
			return ret;
		}

		try {
			Gson gson = new Gson();
			appsList = gson.fromJson(json, CoolApps.class);

			synchronized (SyncObject) {
				coolApps = appsList.getCoolApps();
				
				//去重
				HashSet<CoolApp> tmpSet = new HashSet<CoolApp>();
				// The HashSet drops duplicates using CoolApp's equals and hashCode, and it also
				// discards the JSON order; the later sort only restores a downloaded-first
				// grouping.
				tmpSet.addAll(coolApps);
				coolApps.clear();
				coolApps.addAll(tmpSet);
				
				bannerApps = appsList.getBannerApps();
			}

		} catch (Exception e) {
			// A parse failure, including a null catalogue list, returns false with the pools
			// already emptied.
			return ret;
		}

		List<CoolApp> tVipList = null;
		try {
			Gson gson = new Gson();
			// A missing or malformed vip entry is ignored, so vipApps becomes an empty list rather
			// than null.
			tVipList = gson.fromJson(vipApp,
					new TypeToken<List<CoolApp>>() {
					}.getType());
		} catch (Exception e) {
		}
		vipApps = tVipList == null ? new ArrayList<CoolApp>() : tVipList;

		// getDownloadHistory must run first because each filter reads downloadedApps.
		// filterDownloadedApps runs before filterInstalledApps, so downloadedCoolApps can still
		// include apps that are installed.
		try {
			// filter
			getDownloadHistory();
			
			filterUninstalledDownloads();
			
			filterDownloadedApps();

			filterInstalledApps();

			if (coolApps != null && coolApps.size() > 0) {
				// Sorts so apps flagged as downloaded (1) come before the rest (0);
				// Collections.sort is stable, so ties keep their set order.
				Collections.sort(coolApps, mDownloadComparator);
			}

			// 加入推荐列表
			for (CoolApp coolApp : coolApps) {
				// An app can land in more than one pool: featureApps, vipApps and combinedApps are
				// checked independently.
				if (coolApp.getHomePage5() >= 0) {
					featureApps.add(coolApp);
				}

				if (coolApp.getImageUrls() != null && coolApp.getImageUrls().length > 0) {
					vipApps.add(coolApp);
				}
				
				if(coolApp.getHomePage4() == 20){
					combinedApps.add(coolApp);
				}
			}

			// OurAdsCoolAppManager.init() runs after the catalogue and pools are rebuilt.
			OurAdsCoolAppManager.init();

			isModified();

			ret = true;
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * 根据ID获取酷app的详细信息
	 */
	public CoolApp getCoolAppById(String id) {
		synchronized (SyncObject) {
			CoolApp app = null;
			// Linear scan by id that returns the first match or null; coolApps must already have
			// been parsed.
			for (CoolApp coolApp : coolApps) {
				if (StringUtils.isEquals(coolApp.id, id)) {
					app = coolApp;
					break;
				}
			}
			return app;
		}
	}

	public List<CoolApp> getCoolApps() {
		return coolApps;
	}

	public List<CoolApp> getBannerApps() {
		return bannerApps;
	}

	public List<CoolApp> getVipApps() {
		return vipApps;
	}
	
	public CoolApp getCombinedApp(){
		
		CoolApp app = null;
		
		// Returns null when there are no combined apps or when GlobalConfig.useCombinedApp is off.
		if(combinedApps != null && combinedApps.size() > 0 && GlobalConfig.instance().useCombinedApp){
			Random random = new Random();
			
			int index = random.nextInt(combinedApps.size());
			
			app = combinedApps.get(index);
		}
		
		return app;
	}

	public List<CoolApp> getDownloadedCoolApps(){
		return downloadedCoolApps;
	}
	
	public int getNewAppCount() {
		// Counts every downloaded entry, finished or not.
		return downloadedCoolApps == null ? 0 : downloadedCoolApps.size();
	}
	
	/**
	 * Counts only finished downloads. Apps with a getYoumi model use its isDownloadComplete flag;
	 * the others need the history status STATUS_SUCCESSFUL. For example, three entries of which
	 * one is still running give 2.
	 */
	public int getNewUninstalledCount(){
		int count = 0;
		if (downloadedCoolApps != null) {
			for (CoolApp coolApp : downloadedCoolApps) {
				VideoInfoModel youmi = coolApp.getYoumi();
				
				boolean isDownloadCompleted = false;
				if (youmi != null) {
					isDownloadCompleted = youmi.isDownloadComplete;
				}else {
					isDownloadCompleted = getDownloadedAppStatus(coolApp.getCoolAppPackageName()) == DownloadManager.STATUS_SUCCESSFUL;
				}
				
				if (isDownloadCompleted && !HIDE_APP_1.equals(coolApp.getCoolAppPackageName())) {
					count ++;
				}
			}
		}
		
		return count;
	}
	
	public int getDownloadProgress(String data){
		return FyzbDownloadService.getDownloadProgress(data);
	}

	// 获取会员的数量
	public int getVipCount() {
		// Sums the image URL counts over vipApps, so two apps with 3 and 2 URLs give 5. An
		// exception stops the loop and returns the partial sum.
		int count = 0;
		synchronized (SyncObject) {
			try {
				for (int i = 0; i < vipApps.size(); i++) {
					if (vipApps.get(i).getImageUrls() != null) {
						count += vipApps.get(i).getImageUrls().length;
					}
				}
			} catch (Exception e) {
			}
		}

		return count;
	}

	// 获取前4个推荐的app
	public List<CoolApp> getCoolRcmdApps() {
		// Shuffles featureApps in place and returns four of them. When there are fewer than four,
		// the list is padded from coolApps, skipping any package whose name appears inside the
		// concatenated names already taken. With one feature app, up to three catalogue apps are
		// added.
		List<CoolApp> cApps = new ArrayList<CoolApp>();

		if (featureApps == null || featureApps.size() <= 0) {
			return cApps;
		}
		Collections.shuffle(featureApps);
		if (featureApps.size() >= 4) {
			for (int index = 0; index < 4; index++) {
				cApps.add(featureApps.get(index));
			}
		} else {
			String packages = "";
			for (int i = 0; i < featureApps.size(); i++) {
				cApps.add(featureApps.get(i));
				packages += (featureApps.get(i).getCoolAppPackageName());
			}
			for (int j = 0; j < coolApps.size(); j++) {
				if (!packages.contains(coolApps.get(j).getCoolAppPackageName())) {
					cApps.add(coolApps.get(j));
					if (cApps.size() >= 4) {
						break;
					}
				}
			}
		}

		return cApps;
	}

	public CoolApp getFeatureApp() {
		CoolApp app = null;

		synchronized (SyncObject) {
			if (featureApps != null && featureApps.size() > 0) {
				// Prefers a random feature app, falls back to a random catalogue app, and returns
				// null when both lists are empty.
				int index = new Random().nextInt(featureApps.size());
				app = featureApps.get(index);
			} else if (coolApps != null && coolApps.size() > 0) {
				synchronized (SyncObject) {
					int index = new Random().nextInt(coolApps.size());
					app = coolApps.get(index);
				}
			} else {
				return app;
			}
		}
		return app;
	}

	public List<CoolApp> getUninstalledDownloads() {
		return uninstalledDownloads;
	}

	public boolean isFirstLaunch() {
		return isFirstLaunch;
	}

	public void setFirstLaunch(boolean isfirst) {
		// Writes the preference only when the value actually changes.
		if (isFirstLaunch != isfirst) {
			isFirstLaunch = isfirst;
			SharedPreferenceUtil.saveBoolean(GlobalConfig.instance()
					.getApplicationContext(),
					"cool_app",
					"cool_app_first_launch", isfirst);
		}
	}

	/**
	 * Compares each app's last-modify string with the stored one lexicographically, so "0005"
	 * counts as newer than "0004". It then always stores the current value, so a given change
	 * raises the flag once.
	 */
	private void isModified() {
		synchronized (SyncObject) {
			for (int i = 0; i < coolApps.size(); i++) {
				CoolApp tempCoolApp = coolApps.get(i);
				String lastModifyTime = SharedPreferenceUtil.getString(
						GlobalConfig.instance().getApplicationContext(),
						"cool_app_modify_time",
						tempCoolApp.getCoolAppId(), "");
				if (StringUtils.isEmpty(lastModifyTime)
						|| tempCoolApp.getCoolApplastModifyTime().compareTo(
								lastModifyTime) > 0) {
					isModified = true;
				}
				SharedPreferenceUtil.saveString(GlobalConfig.instance()
						.getApplicationContext(),
						"cool_app_modify_time",
						tempCoolApp.getCoolAppId(),
						tempCoolApp.getCoolApplastModifyTime());
			}
		}
	}

	public DownloadedApp getDownloadedApp(String packageName) {

		// downloadedApps is assigned a map at declaration and in getDownloadHistory, so this
		// reload runs only if the map has been set to null.
		if (downloadedApps == null) {
			getDownloadHistory();
		}

		return downloadedApps == null ? null : downloadedApps.get(packageName);
	}

	/**
	 * Looks up a download in the system DownloadManager by its id and builds the result from the
	 * first row. It returns null when no row matches, and it always closes the cursor.
	 */
	public DownloadedApp getDownloadedApp(long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query();

		DownloadedApp downloadedApp = null;
		if (query != null) {
			// 通过id取得下载的对象
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int columnId = c.getColumnIndex(DownloadManager.COLUMN_ID);
				int id = c.getInt(columnId);
				int columnTitle = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
				String title = c.getString(columnTitle);
				int columnDescription = c
						.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
				String descrpition = c.getString(columnDescription);
				int columnStatus = c
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnStatus);
				int columnFileName = c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				String localUri = c.getString(columnFileName);

				downloadedApp = new DownloadedApp(id, title, descrpition,
						status, localUri);
			}
			if (c != null) {
				c.close();
			}
		}

		return downloadedApp;
	}

	public int getDownloadedAppStatus(String packageName) {
		// Returns 0 for a package with no history entry; that value matches none of the
		// DownloadManager status constants.
		return downloadedApps.containsKey(packageName) ? downloadedApps.get(
				packageName).getStatus() : 0;
	}

	// 获取下载的历史记录
	private void getDownloadHistory() {
		// Rebuilds the map from scratch. A running record is kept only while its service task is
		// alive and it is at most DOWNLOAD_TIMEOUT old, so a 40-minute-old running record is
		// dropped. A successful record is kept only while its APK file still exists, and every
		// other status is discarded.
		downloadedApps = new HashMap<String, DownloadedApp>();

		// 获取缓存中的已下载的文件记录
		Map<String, ?> sharedData = SharedPreferenceUtil.getFile(
				GlobalConfig.instance().getApplicationContext(),
				"cool_app_download_history");

		long timeNow = System.currentTimeMillis();
		for (Map.Entry<String, ?> inSharedData : sharedData.entrySet()) {
			// Each preference key is a package name, and each value is a pipe-separated record
			// written by downloadApp.
			DownloadedApp dApp = new DownloadedApp((String) inSharedData.getValue());
			if (dApp.getStatus() == DownloadManager.STATUS_RUNNING
					&& FyzbDownloadService.isDownloadTaskAlive(inSharedData.getKey())
					&& (timeNow - dApp.getTimestamp()) <= DOWNLOAD_TIMEOUT) {
				downloadedApps.put(inSharedData.getKey(), dApp);
			} else if (dApp.getStatus() == DownloadManager.STATUS_SUCCESSFUL && 
					StringUtils.isNotEmpty(dApp.getLocalUri())) {
				// The stored local URI is a file: URI produced by Uri.fromFile in downloadApp, so
				// it converts to a File.
				URI uri = URI.create(dApp.getLocalUri());
				File apkFile = new File(uri);
				if(apkFile.exists()){
					downloadedApps.put(inSharedData.getKey(), dApp);
				}
			}
		}
	}

	/**
	 * 过滤未安装的下载
	 */
	private void filterUninstalledDownloads() {
		// Fills uninstalledDownloads with apps whose history shows STATUS_SUCCESSFUL and that are
		// not installed. Each such app must also have been shown fewer than three times, going by
		// the per-package counter in cool_app_exhibit_history.
		installedApps = GlobalConfig.instance().getApplicationContext()
				.getPackageManager()
				.getInstalledApplications(0);
		uninstalledDownloads = new ArrayList<CoolApp>();
		for (CoolApp coolApp : coolApps) {
			boolean isAppDownloaded = false;
			
			if (downloadedApps != null
					&& downloadedApps.containsKey(coolApp.getCoolAppPackageName())
					&& downloadedApps.get(coolApp.getCoolAppPackageName()) != null
					&& downloadedApps.get(coolApp.getCoolAppPackageName()).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				isAppDownloaded = true;
			}

			boolean isAppInstalled = false;
			for (ApplicationInfo appInfo : installedApps) {
				if (appInfo.packageName != null
						&& appInfo.packageName.equals(coolApp
								.getCoolAppPackageName())) {
					isAppInstalled = true;
					break;
				}
			}

			// A package with no stored counter counts as 0, so it qualifies.
			int exhibitCounts = SharedPreferenceUtil.getInt(GlobalConfig.instance()
					.getApplicationContext(),
					"cool_app_exhibit_history", coolApp.getCoolAppPackageName(), 0);
			
			if (isAppDownloaded && !isAppInstalled && exhibitCounts < 3) {
				uninstalledDownloads.add(coolApp);
			}
		}
	}

	/**
	 * Removes from coolApps the first catalogue entry for each installed package, using a fresh
	 * installed-applications query.
	 */
	private void filterInstalledApps() {
		// 过滤掉所有已安装的
		installedApps = GlobalConfig.instance().getApplicationContext()
				.getPackageManager().getInstalledApplications(0);
		for (int i = 0; i < installedApps.size(); i++) {
			String packageName = installedApps.get(i).packageName;
			for (int j = 0; j < coolApps.size(); j++) {
				CoolApp coolApp = coolApps.get(j);
				if (coolApp.getCoolAppPackageName().equals(packageName)) {
					coolApps.remove(j);
					j -= 1;
					break;
				}
			}
		}
	}
	
	private void filterDownloadedApps() {
		// First resets each app's download flag to 0. Apps whose history status is successful get
		// 1, which mDownloadComparator then sorts on.
		downloadedCoolApps = new ArrayList<CoolApp>();
		
		for (Iterator<CoolApp> iterator = coolApps.iterator(); iterator.hasNext();) {
			CoolApp coolApp = iterator.next();
			coolApp.setDownload(0);
			String packageName = coolApp.getCoolAppPackageName();
			if (downloadedApps.containsKey(packageName)) {
				DownloadedApp downloadApp = downloadedApps.get(packageName);
				if (downloadApp != null && downloadApp.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
					coolApp.setDownload(1);
				}
				// Any history entry qualifies, including one still running, as long as the app is
				// not already in the list.
				if (!(HIDE_APP_1.equals(packageName)) && !downloadedCoolApps.contains(coolApp)) {
					downloadedCoolApps.add(coolApp);
				}
			}
		}
		
		// Banner apps only get their download flag refreshed; they are never added to
		// downloadedCoolApps.
		for (Iterator<CoolApp> iterator = bannerApps.iterator(); iterator.hasNext();) {
			CoolApp bannerApp = iterator.next();
			bannerApp.setDownload(0);
			if (downloadedApps.containsKey(bannerApp.getCoolAppPackageName())) {
				DownloadedApp downloadedApp = downloadedApps.get(bannerApp.getCoolAppPackageName());
				if (downloadedApp != null && downloadedApp.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
					bannerApp.setDownload(1);
				}
			}
		}
		
		// 获取有米download
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Completed tbty tasks are merged only when this runs on the main thread; a refresh on
			// another thread leaves them out of downloadedCoolApps.
			ArrayList<VideoInfoModel> apkDownloadTaskList = tbty.getInstance(GlobalConfig.instance().getApplicationContext()).getApkDownloadTaskList();
			if (apkDownloadTaskList != null) {
				for (VideoInfoModel apkDownload : apkDownloadTaskList) {
					if (apkDownload.isDownloadComplete) {
						downloadedCoolApps.add(new CoolApp(apkDownload));
					}
				}
			}
		}
	}

	/**
	 * Opens the downloaded APK with an ACTION_VIEW intent using the package-archive MIME type.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context. Nothing happens without a recorded local URI.
	 */
	public void installApp(CoolApp coolApp) {
		DownloadedApp downloadedApp = downloadedApps.get(coolApp
				.getCoolAppPackageName());
		if (downloadedApp != null
				&& !StringUtils.isEmpty(downloadedApp.getLocalUri())) {
			// 安装Api
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse(downloadedApp.getLocalUri()),
					DOWNLOAD_MIMETYPE);
			GlobalConfig.instance().getApplicationContext().startActivity(intent);
		}
	}
	
	/**
	 * Downloads silently, with no toasts, and only while on wifi; otherwise it does nothing.
	 */
	public void slientDownloadApp(CoolApp coolApp, int callswitch){
		if (BasicToolUtil.isWifiState(GlobalConfig.instance().getApplicationContext())){
			downloadApp(coolApp, callswitch, true);
		}
	}

	/**
	 * On wifi the download starts at once. On another connected network it first asks for
	 * confirmation, and with no connection it shows a no-network dialog; each non-download path
	 * broadcasts update_coolapp.
	 */
	public void downloadApp(final CoolApp coolApp, final int callswitch, final Context context) {
		
		if (BasicToolUtil.isWifiState(GlobalConfig.instance().getApplicationContext())) {
			downloadApp(coolApp, callswitch, false);
		}else if (BasicToolUtil.isConnectingToInternet(GlobalConfig.instance().getApplicationContext()) &&
				!BasicToolUtil.isWifiState(GlobalConfig.instance().getApplicationContext())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context)
					.setIcon(R.drawable.icon_discovery_app)
					.setTitle("提示")
					.setMessage("您正在使用非wifi网络，可能会产生额外的流量费用，是否继续下载?")
					.setNegativeButton("取消下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
									
									Intent intent = new Intent("android.intent.action.update_coolapp");
									GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
								}
							})
					.setPositiveButton("继续下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
									
									downloadApp(coolApp, callswitch, false);
								}
							}).setCancelable(false);
			alertdialog = builder.create();
			alertdialog.getWindow().setGravity(Gravity.CENTER);
			alertdialog.show();
			// The listener broadcasts update_coolapp on every key event and returns false, so the
			// dialog still handles the key itself.
			alertdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					
					Intent intent = new Intent("android.intent.action.update_coolapp");
					GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
					
					return false;
				}
			});
		} else if (!BasicToolUtil.isConnectingToInternet(GlobalConfig.instance().getApplicationContext())) {
			UIUtils.showNotNetworkDialog(context, R.drawable.icon_discovery_app);
			Intent intent = new Intent("android.intent.action.update_coolapp");
			GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
		}
	}

	private void downloadApp( final CoolApp coolApp, final int callswitch ,final boolean isSlient ) {
		
		// A package whose history already says STATUS_RUNNING is refused, so a second tap cannot
		// start a parallel download.
		if (downloadedApps.containsKey(coolApp.getCoolAppPackageName())) {
			DownloadedApp downloadedApp = downloadedApps.get(coolApp.getCoolAppPackageName());
			if(downloadedApp.getStatus() == DownloadManager.STATUS_RUNNING){
				if (!isSlient) {
					Toast.makeText(GlobalConfig.instance().getApplicationContext(), "下载中暂时不能下载", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}

		// 请求地址
		String requestAddress = coolApp.getCoolAppUrl();
		if (StringUtils.isEmpty(requestAddress)) {
			if (!isSlient) {
				Toast.makeText(GlobalConfig.instance().getApplicationContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
			}
			
			return;
		}

		// The APK goes to fyzb/download/apps/<package>_fyzb.apk on external storage, so a repeat
		// download of the same package reuses the same file name.
		File appDir = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/");
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File appFile = new File(appDir, coolApp.getCoolAppPackageName() + "_fyzb.apk");
		
		// 记录格式: 状态|来源|标题|本地文件|appId|时间戳
		String downloadUrl = "2|" + callswitch + "|" + String.valueOf(coolApp.getCoolAppTitle()).replace("|", " ") + "|" + Uri.fromFile(appFile).toString() + "|" + coolApp.getCoolAppId() + "|" + System.currentTimeMillis();
		
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(),
				"cool_app_download_history",
				coolApp.getCoolAppPackageName(), downloadUrl);
		
		// 刷新下载列表
		downloadedApps.put(coolApp.getCoolAppPackageName(), new DownloadedApp(downloadUrl));
		
		// The download service starts only after the record is saved; the statistics and report
		// calls then run off the main thread.
		FyzbDownloadService.downloadCoolApp(coolApp, callswitch, isSlient);
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "TouchDownload");
				map.put("id", coolApp.getCoolAppId());
				map.put("title", coolApp.getCoolAppPackageName());
				map.put("device", GlobalConfig.instance().getDeviceID());
				map.put("fromapp", "fyzb");
				// callswitch names where the tap came from and becomes the stat key prefix: 1
				// banner, 2 coolapp, 3 mainpage, 4 chaping, 5 combined, 6 discover, 7 video, 8
				// tpvideo, anything else unknow.
				switch (callswitch) {
				case 1:
					FyzbStatService.onAppReport("banner_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 2:
					FyzbStatService.onAppReport("coolapp_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 3:
					FyzbStatService.onAppReport("mainpage_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 4:
					FyzbStatService.onAppReport("chaping_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 5:
					FyzbStatService.onAppReport("combined_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 6:
					FyzbStatService.onAppReport("discover_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 7:
					FyzbStatService.onAppReport("video_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				case 8:
					FyzbStatService.onAppReport("tpvideo_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				default:
					FyzbStatService.onAppReport("unknow_click_" + coolApp.getCoolAppPackageName(), "coolapp");
					break;
				}
				// Sends the TouchDownload map with the app id, package, device id and source app
				// name to the remote report endpoint.
				FyzbReportService.report(GlobalConfig.instance().getApplicationContext(), "http://www.appreport.example/AppQuery/appwallbannercount",	map);
				return null;
			}

		}.execute();
	
	}
	
	
	
	/**
	 * One download record, built either from a DownloadManager row or from a stored history
	 * string.
	 */
	public class DownloadedApp {
		private long id;
		private String title;
		private String description;
		private int status;
		private String localUri;
		private String appId;
		private long timestamp;

		public DownloadedApp(long id, String title, String description,
				int status, String localUri) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.status = status;
			this.localUri = localUri;
		}
		
		/**
		 * The field order is status, source (stored as description), title, local URI, app id,
		 * timestamp. A record with fewer than four fields throws. Without a sixth field the
		 * timestamp stays 0, so a running record of that kind always fails the timeout test in
		 * getDownloadHistory.
		 */
		public DownloadedApp(String availableParams){
			String[] parts = availableParams.split(EXTRA_SEPERATOR);
			this.id = 0L;
			this.title = parts[2];
			this.description = parts[1];
			this.status = Integer.parseInt(parts[0]);
			this.localUri = parts[3];
			if(parts.length > 4)
				this.appId = parts[4];
			if(parts.length > 5)
				this.timestamp = Long.parseLong(parts[5]);
		}

		public long getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public int getStatus() {
			return status;
		}

		public String getLocalUri() {
			return localUri;
		}
		
		public String getAppId() {
			return appId;
		}
		
		public long getTimestamp(){
			return timestamp;
		}

	}

	private View inflateView;

	private PopupWindow aDPopupWindow;

	private LinearLayout layout_cancel_popup;

	/**
	 * Orders by getDownload descending, so an app flagged 1 sorts before one flagged 0 (0 - 1 is
	 * negative).
	 */
	private Comparator<CoolApp> mDownloadComparator = new Comparator<CoolApp>() {

		@Override
		public int compare(CoolApp lhs, CoolApp rhs) {
			int l = lhs.getDownload();
			int r = rhs.getDownload();

			return r - l;
		}
	};
	
	/**
	 * Shows a full-screen popup over view_mask. Its left button cancels an unfinished download or
	 * deletes a finished one, and its right button installs a finished download or simply closes
	 * the popup.
	 */
	public void cancelDownload(final View view_mask, final CoolApp app,
			final int callswitch, final Context context) {
		
		// A non-null getYoumi means the download belongs to tbty rather than FyzbDownloadService,
		// so every action below branches on it.
		final VideoInfoModel youmi = app.getYoumi();
		if (youmi == null) {
			FyzbStatService.onAppReport("dlList_cancel_" + app.getCoolAppPackageName(), "coolapp");
		}else {
			FyzbStatService.onAppReport("dlList_youmi_cancel", "coolapp");
		}
		view_mask.setVisibility(View.VISIBLE);

		final boolean isDownlodFinish;
		if (youmi != null) {
			isDownlodFinish = youmi.isDownloadComplete;
		}else {
			isDownlodFinish = getDownloadedAppStatus(app.getCoolAppPackageName()) == DownloadManager.STATUS_SUCCESSFUL;
		}
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflateView = inflater.inflate(
				R.layout.fyzb_coolapp_deletetip_popupwindow, null);
		
		layout_cancel_popup = (LinearLayout) inflateView
				.findViewById(R.id.layout_cancel_popup);
		TextView rightBtn = (TextView) inflateView
				.findViewById(R.id.adwindow_btn_right);
		TextView leftBtn = (TextView) inflateView
				.findViewById(R.id.adwindow_btn_left);
		TextView tv_cancel_download_tip = (TextView) inflateView
				.findViewById(R.id.tv_cancel_download_tip);
		ImageView cancel_download_task_bg = (ImageView) inflateView
				.findViewById(R.id.iv_cancel_download_tip_img);
		TypedArray groups_icon = context.getResources().obtainTypedArray(
				R.array.coolapp_dialog_list_bg);
		// Picks a random background image; num / 3 goes into the stat names, so num 7 is logged as
		// group 2.
		final int num = (int) (Math.random() * groups_icon.length());
		cancel_download_task_bg.setBackgroundResource(groups_icon
				.getResourceId(num, 0));
		groups_icon.recycle();

		int screenW = GlobalConfig.instance().getResources()
				.getDisplayMetrics().widthPixels;
		int screenH = GlobalConfig.instance().getResources()
				.getDisplayMetrics().heightPixels;
		// The popup is 80% of the screen width, so a 1080-pixel screen gives 864.
		int adw = screenW * 8 / 10;
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(adw,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_cancel_popup.setLayoutParams(ll);

		String leftStr;
        // Unfinished downloads offer to cancel the task or keep waiting; finished ones offer to
        // delete the file or install it.
        if(!isDownlodFinish) {
        	leftStr = context.getString(R.string.cancel_download_task_tip);
        	rightBtn.setText(context.getString(R.string.cool_app_button_wait_tip));
        }
        else {
        	leftStr = context.getString(R.string.cancel_download_file_tip);
        	rightBtn.setText(context.getString(R.string.cool_app_button_test_tip));
        }
        tv_cancel_download_tip.setText(leftStr);
        
		final boolean finished = isDownlodFinish;
		final String preLogString = (youmi == null) ? "dlPage" : "dlPage_youmi";
		
		// Logs the choice, then cancels a running download or removes a finished one. For a tbty
		// download the APK is deleted and update_coolapp is broadcast.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (finished) {
					FyzbStatService.instance().onPageView(
							preLogString + "_df_no_" + (num / 3));
				} else {
					FyzbStatService.instance().onPageView(
							preLogString + "_duf_no_" + (num / 3));
				}

				aDPopupWindow.dismiss();
				if (!finished) {
					FyzbDownloadService.cancelDownload(app, callswitch);
				} else {
					if (youmi == null) {
						FyzbDownloadService.removeDownload(app, callswitch);
					} else {
						tbty.getInstance(context).deleteApk(youmi.id);
						Intent intent = new Intent("android.intent.action.update_coolapp");
						GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
					}
				}
			}
		});
		// Logs the choice and, for a finished download, starts installation through installApp or
		// tbty; for an unfinished one it only closes the popup.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finished) {
					FyzbStatService.instance().onPageView(
							preLogString + "_df_yes_" + (num / 3));
				} else {
					FyzbStatService.instance().onPageView(
							preLogString + "_duf_yes_" + (num / 3));
				}
				aDPopupWindow.dismiss();

				if (finished) {
					if (youmi == null) {
						installApp(app);
					}else {
						tbty.getInstance(context).handleInstallApk(youmi.id);
					}
				}
			}
		});

		// A focusable popup filling the parent, built after the listeners that dismiss it, since
		// they read this field only when clicked.
		aDPopupWindow = new PopupWindow(inflateView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT, true);
		aDPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Hides the mask on every dismissal, whether from a button, the mask tap or the
				// back key.
				view_mask.setVisibility(View.GONE);
			}
		});
		// 添加透明层的点击响应事件
		view_mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aDPopupWindow.dismiss();
			}
		});
		// A background drawable lets the popup close on the back key and on outside touches.
		aDPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		aDPopupWindow.showAtLocation(view_mask, Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
