/*
 * Sends usage and ad-count pings and passes ad events to the app's listeners, as the base for the
 * interstitial and splash report managers. getAppInfo fills static device and app fields that
 * every reporter shares. appReport and countReport insert those fields into URL templates from
 * AdLog and send each result as a fire-and-forget HTTP GET on a shared scheduler. reportClick and
 * reportImpression choose the template by ad type, send it, then call the matching listener.
 * Managers are held through soft references, so they can be collected while a reporter still
 * exists.
 */
package com.calleren.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alleno.util.AdUtils;
import com.calleren.util.AdLog;
import com.calleren.util.model.AdRation;
import com.calleren.interfaces.AdInstlInterface;
import com.calleren.interfaces.AdSpreadInterface;
import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.spreadscreen.AdSpreadManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AdReporter {
    /**
     * Shared by every reporter and created on first construction with three threads; pings are
     * scheduled with zero delay, so callers never wait on the network.
     */
    private static ScheduledExecutorService scheduler;
    /**
     * Per-instance guard that limits appReport to one send for each reporter object.
     */
    public boolean beReported;

    /**
     * These static values start as defaults and are replaced by getAppInfo; each report URL reads
     * whatever they hold when it is formatted.
     */
    public static String imei = new String("000000000000000");

    /**
     * 手机设备属性、运营商、运营商ID、操作系统版本、手机尺寸 typeDev servicePro osVer resolution
     */
    public static String typeDev = new String("SDK");

    public static String osVer = new String("2.1-update1");

    public static String resolution = new String("320*480");

    public static String servicePro = new String("46000");

    public static String netType = new String("2G/3G");

    /**
     * 当前广生的频道 channel
     */
    public static String channel = new String("unknown");

    public static String platform = new String("android");

    /**
     * 应用名、包名、版本号
     */
    public static String appName;

    public static String bundle;

    public static int appVersion = 0;

    // 当前广生的管理对象
    private SoftReference adInstlMgr = null;
    /**
     * Only one of these is set, by the matching constructor; the no-argument constructor sets
     * neither, and get() can return null once the manager is collected.
     */
    private SoftReference adSpreadMgr = null;

    private AdInstlInterface instlInterface;
    private AdSpreadInterface spreadInterface;

    /**
     * Copied from the manager at construction and used as the first value in countReport; it stays
     * empty for the no-argument constructor.
     */
    private String keyAdView = "";

    public AdReporter() {
        beReported = false;
        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(3);
    }

    public AdReporter(AdInstlManager adViewMgr) {
        beReported = false;
        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(3);
        adInstlMgr = new SoftReference(adViewMgr);
        keyAdView = adViewMgr.keyAdView;
    }

    public AdReporter(AdSpreadManager adViewMgr) {
        beReported = false;
        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(3);
        adSpreadMgr = new SoftReference(adViewMgr);
        keyAdView = adViewMgr.keyAdView;
    }

    /**
     * Reads AdView_CHANNEL from the context's activity metadata, then from the application
     * metadata, which takes precedence. A lookup that fails is ignored. The result must match an
     * entry of AdLog.channels, else it becomes "OTHER"; for example, activity "A" with application
     * "B" gives "B" if "B" is listed, and "OTHER" if not.
     */
    private static String readChannel(Context context) {
        String channel = "";
        String pkgName = context.getPackageName();
        String activityName = context.getClass().getName();

        PackageManager pm = context.getPackageManager();
        Bundle bl;
        try {
            bl = pm.getActivityInfo(new ComponentName(pkgName, activityName),
                    PackageManager.GET_META_DATA).metaData;
            if (null != bl)
                channel = bl.getString("AdView_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }

        // 应用级配置优先于Activity级配置
        try {
            // Read after the activity metadata, so it wins. If the application bundle lacks the
            // key, the activity value is kept.
            bl = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
            if (null != bl && null != bl.getString("AdView_CHANNEL"))
                channel = bl.getString("AdView_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A missing key leaves null, and a failed activity lookup leaves "", so both cases map to
        // "OTHER" here.
        if (null == channel || channel.length() == 0)
            channel = "OTHER";
        else {
            int i;
            for (i = 0; i < AdLog.channels.length; i++)
                if (channel.compareTo(AdLog.channels[i]) == 0)
                    break;

            // The loop ran past the end without a match, so the value is not one of the known
            // channels.
            if (i >= AdLog.channels.length)
                channel = "OTHER";
        }

        return channel;
    }

    // 获取初始化数据
    public static void getAppInfo(Context paramContext) {
        // With a null context nothing changes, and reports keep sending the defaults above.
        if (paramContext != null) {
            // 获取屏幕信息
            int[] arrayOfInt = AdUtils.getScreenSize(paramContext, true);
            // 获取IMEI和手机型号
            imei = AdUtils.getImei(paramContext);
            typeDev = new String(Build.MODEL);
            // Spaces are removed, so a model "Nexus S" is sent as "NexusS"; osVer is handled the
            // same way.
            typeDev = typeDev.replaceAll(" ", "");
            // 获取系统版本号
            osVer = new String(Build.VERSION.RELEASE).replace(" ", "");
            // 获取屏幕尺寸
            resolution = Integer.toString(arrayOfInt[0]) + "*"
                    + Integer.toString(arrayOfInt[1]);
            servicePro = AdUtils.getServiceProvider(paramContext);
            netType = AdUtils.getNetType(paramContext);
            // The context's own class name is used as the activity, so a context that is not a
            // declared activity gets its channel from application metadata only.
            channel = readChannel(paramContext);

            // 获取包名、应用名、版本号
            bundle = paramContext.getPackageName();
            appName = AdUtils.getAppName(paramContext);
            appVersion = AdUtils.getAppVersion(paramContext);
        }
    }

    /**
     * Sends the app-level ping once per reporter: the splash template when paramBoolean is true,
     * else the app template, with paramString as the first value.
     */
    public void appReport(String paramString, boolean paramBoolean) {

        // 只上报一次
        if (!this.beReported) {
            AdLog.logDebug("reportReport");
            String strPing = AdLog.appReportUrl;
            if (paramBoolean)
                strPing = AdLog.spreadReportUrl;

            // The order of these twelve values must match the placeholders in the AdLog template.
            strPing = String.format(strPing, new Object[]{paramString, imei,
                    typeDev, osVer, resolution, servicePro, netType, channel,
                    platform, Long.valueOf(AdLog.getTimestamp()),
                    Integer.valueOf(AdUtils.reportVersion),
                    Integer.valueOf(AdInstlConfigManager.configVer)});

            scheduler.schedule(new UrlPingRunnable(strPing), 0, TimeUnit.SECONDS);

            // Set after scheduling rather than after the request succeeds, so a failed ping is not
            // sent again by this reporter.
            this.beReported = true;

        }

    }

    /**
     * keyAdView:应用键值 showId:广生ID gType:广生类型
     */
    public void countReport(String strPing, String showId, int gType) {

        // Has no once-only guard, so every call sends a ping; imei fills two of the eleven slots,
        // and "+86" is passed as a fixed value.
        strPing = String.format(strPing, new Object[]{keyAdView, showId,
                Integer.valueOf(gType), imei, "+86",
                Integer.valueOf(appVersion),
                Integer.valueOf(AdInstlConfigManager.mSimulator), imei,
                Long.valueOf(AdLog.getTimestamp()), Integer.valueOf(AdUtils.reportVersion),
                Integer.valueOf(AdInstlConfigManager.configVer)});

        scheduler.schedule(new UrlPingRunnable(strPing), 0, TimeUnit.SECONDS);

    }

    /**
     * Performs one GET on a new client each time it runs; the response is ignored.
     */
    public static final class UrlPingRunnable implements Runnable {
        private String url;

        public UrlPingRunnable(String url) {
            this.url = url;
        }

        public final void run() {
            DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
            HttpGet localHttpGet = new HttpGet(this.url);
            try {
                localDefaultHttpClient.execute(localHttpGet);
            } catch (Exception e) {
                AdLog.logError("Caught Exception in PingUrlRunnable " + this.url, e);
            }
            // Reached after success and after a caught exception alike, so the client's
            // connections are released in both cases.
            localDefaultHttpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * 通知回调函数
     */
    public abstract void notifyClickAd();

    public abstract void notifyDismissAd();

    public abstract void notifyDisplayAd(View paramView);

    public abstract void notifyFailedAd();

    public abstract void notifyFailedAd(String paramString);

    public abstract void notifyReceiveAd(int paramInt, View paramView);

    /**
     * adType 0 sends the interstitial click and then calls AdClicked on the interstitial manager,
     * which must still be held; adType 1 sends the splash click only.
     */
    public void reportClick(AdRation paramAdRation) {
        if (paramAdRation.adType == 0) {
            // 插屏点击统计
            countReport(AdLog.instlClickUrl, paramAdRation.av, paramAdRation.type);
            AdInstlManager localAdViewMgr = (AdInstlManager) getAdInstlManager()
                    .get();
            localAdViewMgr.AdClicked();
        } else if (paramAdRation.adType == 1) {
            // 开屏点击统计
            countReport(AdLog.spreadClickUrl, paramAdRation.av, paramAdRation.type);
        }
    }

    /**
     * adType 0 and 1 each send their impression count and then call their listener if one is set;
     * any other type does nothing.
     */
    public void reportImpression(AdRation paramAdRation) {
        if (paramAdRation.adType == 0) {
            // 插屏广生展示统计
            countReport(AdLog.instlImpressionUrl, paramAdRation.av, paramAdRation.type);
            if (getInstlInterface() != null) {
                getInstlInterface().onDisplayAd();
            }
        } else if (paramAdRation.adType == 1) {
            // 开屏广生展示统计
            countReport(AdLog.spreadImpressionUrl, paramAdRation.av, paramAdRation.type);
            if (getSpreadInterface() != null) {
                getSpreadInterface().onAdDisplayAd();
            }
        }
    }

    public SoftReference getAdInstlManager() {
        return this.adInstlMgr;
    }


    public SoftReference getAdSpreadManager() {
        return this.adSpreadMgr;
    }

    public AdInstlInterface getInstlInterface() {
        return this.instlInterface;
    }

    public AdSpreadInterface getSpreadInterface() {
        return this.spreadInterface;
    }


    /**
     * Listeners may stay null; every call site above checks before calling.
     */
    public void setInstlInterface(AdInstlInterface paramAdEventIListener) {
        this.instlInterface = paramAdEventIListener;
    }

    public void setSpreadInterface(AdSpreadInterface paramAdEventIListener) {
        this.spreadInterface = paramAdEventIListener;
    }

}
