package com.gallano;

import android.app.Application;
import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.gallano.service.FyzbDownloadService;
import com.gallano.service.FyzbPushService;
import com.gallano.service.FyzbService;
import com.gallano.stat.AgnesManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.gallano.util.ThirdPartyKeyManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

/**
 * Process-wide setup. It runs once per process, before any activity starts.
 */
public class FyzbApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		//配置环境
		God.judge(this);
		// Keys must be loaded before StatService and TalkingData read them.
		ThirdPartyKeyManager.i().InitKeys(this);

		// The Baidu stat key is applied only for online init.
		if (ThirdPartyKeyManager.i().isOnlineInit())
		{
			StatService.setAppKey(ThirdPartyKeyManager.i().getKey(1001));
		}

		// Must precede initTalkingData, which reads the channel name from GlobalConfig.
		GlobalConfig.instance().init(this);

		//TalkingData
		initTalkingData();


		ImageLoaderUtil.init(this);

		bindService();

		// 初始化sdk
		try
		{
			// Startup continues even if AgnesManager.init throws.
			AgnesManager.init(getApplicationContext());
		}
		catch (Exception e)
		{
		}

		LogOut.d("FyzbApplication onCreate");
	}

	private void initTalkingData()
	{
		TCAgent.init(getApplicationContext(), Constants.TALKINGDATA.APP_KEY, GlobalConfig.instance().getChannelName());
		// TalkingData also reports uncaught exceptions.
		TCAgent.setReportUncaughtExceptions(true);
	}

	@Override
	public void onTerminate()
	{
		// Android calls onTerminate only in emulated processes, so this cleanup does not run on
		// devices.
		stopService(new Intent(this, FyzbService.class));
		FyzbStatService.instance().destroy();
		super.onTerminate();
	}

	@Override
	public void onLowMemory()
	{
		// Only the memory cache is cleared; the disk cache stays.
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void bindService()
	{
		Intent backendService = new Intent(this, FyzbService.class);
		startService(backendService);

		Intent pushService = new Intent(this, FyzbPushService.class);
		startService(pushService);

		Intent downloadService = new Intent(this, FyzbDownloadService.class);
		startService(downloadService);

	}

}
