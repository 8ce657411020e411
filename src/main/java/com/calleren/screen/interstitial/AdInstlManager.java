/*
 * Loads interstitial ads and drives which ad source is tried next. requestAd schedules a
 * RequestAdTask and turns away repeat calls within the same second. rotateAd, rotatePriAd and
 * rollover choose nextRation from the config manager and post a HandleTask. handle then passes
 * that choice to AdViewAdapter, retries after five seconds if there is no network, or reports
 * failure when no choice is left. The Ad* callbacks forward to the listener held by the
 * AdInstlReportManager built in the constructor.
 */
package com.calleren.screen.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alleno.util.AdUtils;
import com.calleren.util.AdLog;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.screen.AdReporter;
import com.calleren.screen.AdViewManager;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdInstlManager extends AdViewManager {

    // 上次请求广生的时间（秒），防止短时间内重复请求
    private static long lastRequestTime = 0;

    /**
     * The report manager must exist before the Ad* callbacks run, and getAppInfo fills the shared
     * device fields before any ping is sent.
     */
    public AdInstlManager(Activity activity, String key) {
        super(activity, key);

        adInstlReportManager = new AdInstlReportManager(this);

        AdReporter.getAppInfo(activity);
    }

    /**
     * 点击通知回调函数
     */
    public void AdClicked() {
        // This and the other Ad* callbacks do nothing while no listener is set.
        if (adInstlReportManager.getInstlInterface() != null) {
            adInstlReportManager.getInstlInterface().onClickAd();
        }
    }

    /**
     * 关闭通知回调函数
     */
    public void AdDismiss() {
        if (adInstlReportManager.getInstlInterface() != null) {
            adInstlReportManager.getInstlInterface().onAdDismiss();
        }
    }

    public void AdDisplay() {
        if (adInstlReportManager.getInstlInterface() != null) {
            adInstlReportManager.getInstlInterface().onDisplayAd();
        }
    }

    /**
     * 请求广生失败通知回调函数
     */
    public void AdFailed(String errStr) {
        if (adInstlReportManager.getInstlInterface() != null) {
            adInstlReportManager.getInstlInterface().onReceivedAdFailed(errStr);
        }
    }

    public void AdReceiveAd(int adType, View adView) {
        if (adInstlReportManager.getInstlInterface() != null) {
            adInstlReportManager.getInstlInterface().onReceivedAd(adType,
                    adView);
        }
    }

    public void clickAdReport() {
        AdViewAdapter.reportInstlClick();
    }

    public void destroy() {
        AdViewAdapter.recyle();
    }

    /**
     * A null nextRation means the config manager has nothing left to try, so the listener gets
     * "All_AD_FAILED".
     */
    public void handle() {
        try {
            if (this.nextRation == null) {
                AdLog.logDebug("nextRation is null!");
                AdFailed("All_AD_FAILED");
            } else {
                // Without a network the same ration is not shown; a RotatePriTask is scheduled to
                // run after five seconds.
                if (!AdUtils.isNetworkAvailable(context)) {
                    AdLog.logInfo("network is unavailable");

                    // 网络不可用时5秒后重试
                    scheduler.schedule(new RotatePriTask(this), 5,
                            TimeUnit.SECONDS);

                } else {
                    AdLog.logDebug(String.format("Showing ad:\nname: %s",
                            nextRation.name));
                    AdViewAdapter.handleInstl(this, this.nextRation);
                }

            }

        } catch (Throwable e) {
            // Any error from the adapter moves to the rollover choice instead of stopping the
            // chain.
            AdLog.logException("Caught an exception in adapter:", e);
            rollover();
        }

    }

    /**
     * 广生展示统计
     */
    public void impressionAdReport() {
        AdViewAdapter.reportInstlImpression();

    }

    /**
     * 广生失败通知回调函数
     */
    public void notifyAdFailed() {
        // 请求一条优先级广生
        rotatePriAd();
    }

    /**
     * 广生收到通知回调函数
     */
    public void notifyAdSucceed() {
        // 广生已收到，过会进行展示的一些统计.
        impressionAdReport();
    }

    public void requestAd() {
        // Both values are whole seconds, so the difference is an integer and the check rejects
        // only a difference of 0 or less; for example, last 1000 and now 1000 is rejected, while
        // now 1001 is allowed.
        if ((System.currentTimeMillis() / 1000L - lastRequestTime) <= 0.5D) {
            // 防止短时间内重复请求
            AdFailed("REQUEST_TOO_SHORT");
            return;
        }

        // The inherited scheduler is created here with one thread if it is still null.
        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(1);

        scheduler.schedule(new RequestAdTask(this, keyAdView), 0,
                TimeUnit.SECONDS);
        // Recorded after scheduling; the field is static, so the limit applies across every
        // manager instance.
        lastRequestTime = System.currentTimeMillis() / 1000;
    }

    /**
     * 备用广生请求逻辑
     */
    public void rollover() {

        // Uses the rollover choice, the same source as rotatePriAd, whereas rotateAd asks for a
        // fresh ration.
        nextRation = this.adInstcfglManager.getRollover();
        handler.post(new HandleTask(this));
    }

    /**
     * 选择下一条广生
     */
    public void rotateAd() {

        AdLog.logInfo("Rotating Ad");
        nextRation = this.adInstcfglManager.getRation();

        handler.post(new HandleTask(this));
    }

    /**
     * 重新请求优先级广生
     */
    public void rotatePriAd() {
        AdLog.logInfo("Rotating Pri Ad");
        nextRation = this.adInstcfglManager.getRollover();

        handler.post(new HandleTask(this));
    }

    public void showInstal() {
        super.showInstal();
    }

    public void showInstal(Context paramContext) {
        AdViewAdapter.showAd(paramContext);
    }
}
