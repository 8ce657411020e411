/*
 * Sends a single key-log GET off the main thread, combining the given info string with the client
 * version, channel, device ID and device taken from GlobalConfig.
 */
package com.gallano.stat;

import android.os.AsyncTask;

import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;

import java.util.HashMap;

public class KeyURLReport {


	/**
	 * 关键URL上报
	 *
	 * info：请求的URL信息
	 */
	public static void onKeyURLReport(String info) {
		// Creates a new task for each call, since an AsyncTask instance can be executed only once.
		KeyURLReport.KeyReportAsyncTask playReportAsyncTask = new KeyURLReport.KeyReportAsyncTask();
		playReportAsyncTask.execute(new String[] { info });
	}

	public static class KeyReportAsyncTask extends
			AsyncTask<String, Void, Integer> {

		String jsonString;

		@Override
		protected Integer doInBackground(String... argus) {
			HashMap<String, String> params = new HashMap<String, String>();

			// 版本号version
			params.put("version", GlobalConfig.instance().getClientVersion());

			// 渠道号
			params.put("channel", GlobalConfig.instance().getChannelName());

			// deviceId：终端唯一ID
			params.put("deviceId", GlobalConfig.instance().getDeviceID());

			// device
			params.put("device", GlobalConfig.instance().getDevice());

			// Any exception while reading the argument or sending is swallowed, so the task always
			// returns null.
			try {
				// 请求的URL信息
				String info = argus[0];
				params.put("info", info);

				HttpUtil.getRequest("http://settings.example/MobileConfig/keylog",
						params);
			}catch (Exception e) {
			}


			return null;
		}
	}

}
