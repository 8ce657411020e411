/*
 * Runs once per process start: it sets up GlobalConfig and the image loader with the application
 * context, then binds FyzbService with BIND_AUTO_CREATE so the service is created if needed. The
 * connection callbacks ignore both connect and disconnect.
 */
package com.app.anenativeapp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.base.GlobalConfig;
import com.base.ImageLoaderUtil;
import com.service.FyzbService;

public class FyzbApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalConfig.instance().init(this);
		ImageLoaderUtil.init(this);
		bindService();
	}
	private void bindService() {
		Intent intent = new Intent(this,
				FyzbService.class);
		ServiceConnection conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {

			}

			public void onServiceConnected(ComponentName name,
					IBinder serviceBinder) {

			}
		};
		bindService(intent, conn,
				BIND_AUTO_CREATE);
	}
}
