/*
 * Base for the interstitial and spread ad managers. It holds the host activity, the key, the
 * config managers, a single-thread scheduler and a main-looper handler. requestAd replaces the
 * scheduler and queues RequestAdTask. That task creates the matching AdInstlConfigManager, loads
 * the config, reports GET_CONFIG_FAILED when no extra style results, and otherwise schedules
 * ConfigFetchTask, sends the app report and calls rotateAd. Each task holds its manager through a
 * SoftReference and does nothing once it is cleared; isSpread chooses which config manager,
 * preference file and report manager are used.
 */
package com.calleren.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calleren.AdViewTargeting;
import com.calleren.util.AdLog;
import com.calleren.util.model.AdExtraStyle;
import com.calleren.util.model.AdRation;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.interfaces.AdInstlInterface;
import com.calleren.interfaces.AdSpreadInterface;
import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.interstitial.AdInstlReportManager;
import com.calleren.screen.spreadscreen.AdSpreadManager;
import com.calleren.screen.spreadscreen.AdSpreadReportManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AdViewManager{

	/**
	 * Millisecond time of the last successful fetch or loaded cache timestamp; needUpdateConfig
	 * compares it against a 20-minute window. Static, so every manager in the process shares it.
	 */
	public static long mLastConfigTime= 0;

	public static boolean isadFill= false;

	/** 是否为开屏广告*/
	public boolean isSpread=false;

	/** TODO 当前活跃广告*/
	public AdRation activeRation;
	public AdRation nextRation;
	/** TODO 广告停留时间*/
	public int cycleTime= 30;
	/** TODO Handler在Ui线程中更新UI*/
	public final Handler handler;

	/** TODO 应用上下文*/
	public Context context;

	/** 宿主Activity*/
	public final Activity activityReference;
	/** 应用key*/
	public String keyAdView;

	/** 插屏广告配置管理器，更新广告配置文件*/
	public AdInstlConfigManager adInstcfglManager;
	/** 开屏广告配置管理器，更新广告配置文件*/
	public AdInstlConfigManager adSpreadcfglManager;
	/** 执行广告轮播调度的组件*/
	public ScheduledExecutorService scheduler;

	/** TODO 广告specially属性参数*/
	public AdExtraStyle extra;

	public SoftReference spreadLogoDrawable = null;
	/** 开屏广告父视图*/
	public SoftReference spreadParentView = null;

	public SoftReference superViewReference;
	/** TODO 开屏广告弹出是的背景颜色*/
	public Drawable spreadBackground = null;

	/**
	 * Delegates to the three-argument constructor, which sets isSpread true, and then resets it to
	 * false, so the constructor chosen decides interstitial versus spread.
	 */
	public AdViewManager(Activity context, String keyAdView) {
		this(context, keyAdView, null);
		isSpread= false;
	}

	public AdViewManager(Activity context, String keyAdView, ViewGroup viewGroup) {
		activityReference= context;
		this.keyAdView= keyAdView;
		this.context= context;
		spreadParentView= new SoftReference(viewGroup);
		// Bound to the main looper so that work running on the scheduler thread can post UI
		// changes.
		handler= new Handler(Looper.getMainLooper());
		isSpread= true;
	}

	/** TODO 更新广告配置文件线程，在一定时间过后访问服务器获取最新广告配置*/
	static final class ConfigFetchTask implements Runnable {
		/** TODO 广告轮播层*/
		private SoftReference adViewLayoutReference;

		public ConfigFetchTask(AdViewManager adManager) {
			adViewLayoutReference= new SoftReference(adManager);
		}

		@Override
		public final void run() {
			// Fetches and parses a fresh config, then reschedules itself after CONFIGEXPIRETIMEOUT
			// (1200 s), so the refresh loop lasts until the scheduler is shut down.
			// ConfigFromServer applies its own 5-minute limit to each run.
			AdViewManager mgr= (AdViewManager) adViewLayoutReference.get();
			if (mgr == null)
				return;

			if (mgr.isSpread) {
				if (mgr.adSpreadcfglManager != null) {
					AdLog.logError("GetConfigFromServer");
					// Argument 1 selects the spread preference file and URL, and tags the rations
					// with adType 1.
					mgr.adSpreadcfglManager.parseConfigurationOnOrOff(mgr.adSpreadcfglManager.ConfigFromServer(1),1);
				}
				mgr.fetchConfigThreadedDelayed(mgr.adSpreadcfglManager.getConfigExpiereTimeout());
			} else {
				if (mgr.adInstcfglManager != null) {
					AdLog.logError("GetConfigFromServer");
					mgr.adInstcfglManager.parseConfigurationOnOrOff(mgr.adInstcfglManager.ConfigFromServer(0),0);
				}
				mgr.fetchConfigThreadedDelayed(mgr.adInstcfglManager.getConfigExpiereTimeout());
			}
		}
	}

	/** TODO 线程按照一定的事件间隔去获取服务器上配置文件信息*/
	public void fetchConfigThreadedDelayed(int time) {
		// Needs scheduler set by requestAd or rotateThreadedPri; time is in seconds.
		scheduler.schedule(new ConfigFetchTask(this), time, TimeUnit.SECONDS);
	}

	/** TODO 线程在规定的广告轮播间隔时间切换下一条广告*/
	public void rotateThreadedDelayed() {
		// Delay is cycleTime seconds, which starts at 30.
		scheduler.schedule(new RotateAdTask(this), cycleTime, TimeUnit.SECONDS);
	}

	/** TODO 处理轮播下一条广告操作任务的线程*/
	final static class RotateAdTask implements Runnable {
		/** TODO 广告轮播层*/
		private SoftReference adViewLayoutReference;

		public RotateAdTask(AdViewManager adManager) {
			adViewLayoutReference= new SoftReference(adManager);
		}

		@Override
		public final void run() {
			AdViewManager mgr= (AdViewManager) adViewLayoutReference.get();
			if (mgr == null)
				return;
			mgr.rotateAd();
		}
	}
	/** TODO 轮播广告线程*/
	public final static class RotatePriTask implements Runnable {
		/** TODO 广告轮播层*/
		private SoftReference adViewLayoutReference;

		public RotatePriTask(AdViewManager adManager) {
			adViewLayoutReference= new SoftReference(adManager);
		}

		@Override
		public final void run() {
			AdViewManager mgr= (AdViewManager) adViewLayoutReference.get();
			if (mgr == null)
				return;
			mgr.rotatePriAd();
		}
	}

	/** TODO 广告的显示状态切换任务处理线程*/
	public final static class HandleTask implements Runnable {
		/** TODO 广告轮播层*/
		private SoftReference adViewLayoutReference;

		public HandleTask(AdViewManager adManager) {
			adViewLayoutReference= new SoftReference(adManager);
		}

		@Override
		public final void run() {
			AdViewManager mgr= (AdViewManager) adViewLayoutReference.get();
			if (mgr == null)
				return;
			mgr.handle();
		}
	}

	public abstract void rotatePriAd();


	// TODO 切换下一条广告
	public abstract void rotateAd();

	/** TODO 切换到新的广告*/
	public void rotateThreadedNow() {
		// Zero delay, but the task still waits behind any task already running on the single
		// scheduler thread.
		scheduler.schedule(new RotateAdTask(this), 0, TimeUnit.SECONDS);
	}

	public AdInstlReportManager adInstlReportManager = null;
	public AdSpreadReportManager adSpreadReportManager = null;

	/*
	 * 配置文件解析后，加载广告数据、
	 * 启动广告轮播线程、并传递广告数据
	 * 以及对于广告对象的显示操作。
	 */
	public void requestAd() {
		// A single-thread scheduler, so config, rotate and request tasks run one at a time. A new
		// one is created on each call, and the previous one is shut down.
		if (scheduler != null)
			scheduler.shutdownNow();
		scheduler= Executors.newScheduledThreadPool(1);
		//TODO RequestAdTask加载广告数据
		scheduler.schedule(new RequestAdTask(this, keyAdView), 0, TimeUnit.SECONDS);
	}

	/** TODO 加载广告数据*/
	public final class RequestAdTask implements Runnable {

		/**
		 * The outer instance; requestAd passes this as adManager too, so owner and mgr are the
		 * same object, and report managers are stored on it.
		 */
		private AdViewManager owner= AdViewManager.this;
		/** TODO 广告轮播层*/
		private SoftReference adViewLayoutReference;

		/** TODO 应用id*/
		private String keyAdView;

		public RequestAdTask(AdViewManager adManager, String keyAdView) {
			adViewLayoutReference= new SoftReference(adManager);
			this.keyAdView= keyAdView;
		}

		//TODO 执行加载广告请求
		@Override
		public final void run() {
			AdViewManager mgr= (AdViewManager) adViewLayoutReference.get();
			if (mgr == null) {
				return;
			}

			Context context= mgr.context;
			// 如果应用上下文已经不存在则不再加载广告
			if (context == null) {
				return;
			}

			if (mgr.isSpread) {
				// 创建广告配置文件管理器
				if (mgr.adSpreadcfglManager == null) {
					// The config manager keeps the application context rather than the activity.
					// getInternetConfig blocks this scheduler thread for any network call.
					mgr.adSpreadcfglManager= new AdInstlConfigManager(new SoftReference(context.getApplicationContext()), keyAdView);
				}
				mgr.adSpreadcfglManager.getInternetConfig(1);
				if (owner.adSpreadReportManager == null) {
					// The cast requires a spread-mode manager to be an AdSpreadManager, and the
					// interstitial branch likewise requires an AdInstlManager.
					owner.adSpreadReportManager= new AdSpreadReportManager((AdSpreadManager) mgr);
				}
				mgr.extra= mgr.adSpreadcfglManager.getExtra();//获取配置文件管理器中存放的基本信息

			} else {
				// 创建广告配置文件管理器
				if (mgr.adInstcfglManager == null) {
					mgr.adInstcfglManager= new AdInstlConfigManager(new SoftReference(context.getApplicationContext()), keyAdView);
				}
				mgr.adInstcfglManager.getInternetConfig(0);
				if (owner.adInstlReportManager == null) {
					owner.adInstlReportManager= new AdInstlReportManager((AdInstlManager) mgr);
				}
				mgr.extra= mgr.adInstcfglManager.getExtra();//获取配置文件管理器中存放的基本信息
			}

			// Null means no config was parsed or its total weight was zero or less. The listener
			// is told, and neither a refetch nor a rotation is scheduled.
			if (mgr.extra == null) {
				if (mgr.isSpread) {
					// 报告开屏广告配置获取出错
					if (owner.adSpreadReportManager.getSpreadInterface() != null)
						owner.adSpreadReportManager.getSpreadInterface().onAdReceiveFailed("GET_CONFIG_FAILED");
				} else {
					if (owner.adInstlReportManager.getInstlInterface() != null) {
						owner.adInstlReportManager.getInstlInterface().onReceivedAdFailed("GET_CONFIG_FAILED");
					}
				}
				return;
			}
			// 安排下一次配置文件更新
			if (!needUpdateConfig()){
				// For example, with mLastConfigTime 2 minutes old, needUpdateConfig is false and
				// the next ConfigFetchTask runs in 10 s; otherwise it runs in 1200 s.
				mgr.fetchConfigThreadedDelayed(10);
			} else if (mgr.isSpread) {
				mgr.fetchConfigThreadedDelayed(mgr.adSpreadcfglManager.getConfigExpiereTimeout());
			} else {
				mgr.fetchConfigThreadedDelayed(mgr.adInstcfglManager.getConfigExpiereTimeout());
			}

			if (!mgr.isSpread) {
				owner.adInstlReportManager.appReport(keyAdView,mgr.isSpread);//激活上传

			} else {
				owner.adSpreadReportManager.appReport(keyAdView,mgr.isSpread);//激活上传

			}
			// Called directly on the scheduler thread, after the config and report steps.
			mgr.rotateAd();//轮播广告
		}
	}

	/**
	 * Decodes the drawable resource into a bitmap and stores it through the Drawable overload.
	 */
	public void setLogo(int iconid){
		BitmapDrawable bmpDraw=new BitmapDrawable(context.getResources(), 
				BitmapFactory.decodeResource(context.getResources(), iconid));
		setLogo(bmpDraw);
	}

	public void setLogo(Drawable dlogo){
		// Held softly, so it can be cleared under memory pressure; callers of
		// getSpreadLogoDrawable must check get() for null.
		spreadLogoDrawable=new SoftReference(dlogo);
	}

	public SoftReference getSpreadLogoDrawable(){
		return spreadLogoDrawable;
	}

	public Drawable getSpreadBackgroundColor(){
		return spreadBackground;
	}

	public void setBackgroundColor(int color){
		setBackgroundDrawable(new ColorDrawable(color));
	}

	public void setBackgroundDrawable(Drawable spreadBackground){
		this.spreadBackground=spreadBackground;
	}

	public void setAdViewInterface(AdInstlInterface adViewInterface){
		// Works only after RequestAdTask has created adInstlReportManager; before that the field
		// is null. setAdSpreadInterface has the same requirement for adSpreadReportManager.
		adInstlReportManager.setInstlInterface(adViewInterface);
	}

	public void setAdSpreadInterface(AdSpreadInterface spreadInterface){
		adSpreadReportManager.setSpreadInterface(spreadInterface);
	}

	/** 判断是否需要立刻更新广告配置文件，在以下情况下返回true<br/>
	 * 1. 处于EVERYTIME更新模式
	 * 2. 当前广告配置文件更新时间和系统当前时间超过20分钟
	 */
	public static boolean needUpdateConfig() {
		if (AdViewTargeting.getUpdateMode() == AdViewTargeting.UpdateMode.EVERYTIME) {
			return true;
		}
		// 1000 * 60 * 20 = 1,200,000 ms. With mLastConfigTime still 0, this is true on the first
		// check.
		return ((System.currentTimeMillis() - mLastConfigTime) >= (1000 * 60 * 20));
	}

	//--------------------------------ACTION------------------------------------------

	public abstract void destroy() ;

	public abstract void handle() ;

	public abstract void rollover() ;

	//点击广告上报
	public abstract void clickAdReport() ;
	//广告展示上报
	public abstract void impressionAdReport() ;

	public void rotateThreadedPri() {
		// Creates a scheduler only if none exists yet, then runs rotatePriAd through RotatePriTask
		// after 1 s.
		if(scheduler==null)
			scheduler= Executors.newScheduledThreadPool(1);
		scheduler.schedule(new RotatePriTask(this), 1, TimeUnit.SECONDS);
	}

	public void requestAndshow(){
		// The static AdViewAdapter.isShow flag is set before the request starts.
		AdViewAdapter.isShow= true;
		requestAd();
	}

	public void showInstal(){
		AdViewAdapter.showAd(null);
	}

	public void showInstal(Context context){
		AdViewAdapter.showAd(context);
	}

	public View getContentView(){
		return AdViewAdapter.getContentView();
	}
}
