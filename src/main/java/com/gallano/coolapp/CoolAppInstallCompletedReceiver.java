/*
 * Reacts to package-installed broadcasts for apps fetched through CoolAppDownloadManager. For such
 * an app it sends a stat event, posts the install details to a remote endpoint, and broadcasts an
 * update action so other app lists refresh. It then deletes the downloaded apk on a background
 * thread. The download's description field carries a numeric placement code that picks the stat
 * event prefix.
 */
package com.gallano.coolapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.gallano.service.FyzbReportService;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class CoolAppInstallCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // if installed
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // get app that is download when installed
            final String packageName = intent.getDataString().substring(8);
            final CoolAppDownloadManager.DownloadedApp downloadedApp = CoolAppDownloadManager.getInstance()
                    .getDownloadedApp(packageName);
            // Installs that were not downloaded through this manager are ignored.
            if (downloadedApp != null) {
                if (StringUtils.isEquals(packageName, "com.zhangyu")) {
                    FyzbStatService.instance().onPageView(
                            "zhangyu_install_complete_by_coolapp");
                }
                // Stays -1 when the description is not a number, which sends the report into the
                // default "unknow_" branch.
                int position = -1;
                try {
                    position = Integer.parseInt(downloadedApp
                            .getDescription());
                } catch (Exception e) {
                }
                String appTitle = downloadedApp.getTitle();
                String appId = downloadedApp.getAppId();
                // 上报安装统计
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", appId);
                param.put("type", "SuccessInstall");
                param.put("title", appTitle);
                param.put("packagename", packageName);
                param.put("fromapp", "fyzb");
                // The placement code picks the event name; for example, description "3" for
                // package "a.b" reports "mainpage_install_a.b".
                switch (position) {
					case 1:
						FyzbStatService.onAppReport("banner_install_" + packageName, "coolapp");
						break;
					case 2:
						FyzbStatService.onAppReport("coolapp_install_" + packageName, "coolapp");
						break;
					case 3:
						FyzbStatService.onAppReport("mainpage_install_" + packageName, "coolapp");
						break;
					case 4:
						FyzbStatService.onAppReport("chaping_install_" + packageName, "coolapp");
						break;
					case 5:
						FyzbStatService.onAppReport("combined_install_" + packageName, "coolapp");
						break;
					case 6:
						FyzbStatService.onAppReport("discover_install_" + packageName, "coolapp");
						break;
					case 7:
						FyzbStatService.onAppReport("video_install_" + packageName, "coolapp");
						break;
					case 8:
						FyzbStatService.onAppReport("tpvideo_install_" + packageName, "coolapp");
						break;
					default:
						FyzbStatService.onAppReport("unknow_install_" + packageName, "coolapp");
						break;
				}
                // Sends the id, title, package name and source app collected in param to the app
                // wall count endpoint.
                FyzbReportService
                        .report(context,
                                "http://www.live-stream.example/AppQuery/appwallprogramcount",
                                param);
                // update all app(not banner)
                Intent updateApp = new Intent(
                        "android.intent.action.update_coolapp");
                context.sendBroadcast(updateApp);

                // delete downloaded apk
                new AsyncTask<Object, Object, Void>() {
                    @Override
                    protected Void doInBackground(Object... params) {
                        // The local URI must be a valid URI string, since URI.create throws on a
                        // malformed one; the delete runs in doInBackground, off the main thread.
                        File file = new File(URI.create(downloadedApp
                                .getLocalUri()));
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        return null;
                    }
                }.execute();

            }
        }
    }
}
