package com.list.cls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the prototype list is shown: each start resumes the image downloads left pending.
 */
public class OtherDownloadImageService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DownLoadImgTaskController.getController().execute();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
