/*
 * Stand-in for the Youmi video-ad SDK, an ad service that is not rebuilt here. It answers "no
 * ad": no app downloaded by a video ad.
 */
package com.norvivia.tools.video;

import android.content.Context;

import com.norvivia.tools.video.model.VideoInfoModel;

import java.util.ArrayList;

public class tbty {
	private static tbty instance;

	public static synchronized tbty getInstance(Context context) {
		if (instance == null) {
			instance = new tbty();
		}
		return instance;
	}

	public ArrayList<VideoInfoModel> getApkDownloadTaskList() {
		return new ArrayList<VideoInfoModel>();
	}

	public void deleteApk(int id) {
	}

	public void handleInstallApk(int id) {
	}
}
