/*
 * Sends report URLs on a background HandlerThread. The static report and postReport methods append
 * any parameters to the URL as a query string and start this service with an Intent carrying the
 * URL and the GET or POST choice. onStartCommand wraps these in a message placed at the front of
 * the handler queue, so the newest request is handled first. After each report the handler
 * reschedules a quit message five seconds ahead, so the service stops itself once five seconds
 * pass with no new report.
 */
package com.gallano.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.Map;

/**
 * 数据上报服务
 *
 */
public class FyzbReportService extends Service {
	public static final String TAG = "FyzbReportService";

	private static final int TIME_WAIT_ON_EMPTY = 1000 * 5; // 5s

	private static final int MSG_REPORT = 0;
	private static final int MSG_QUIT = 1;

	private static final String REPORT_URL = "reportUrl";
	private static final String IS_POST = "is_post";
	
	private HandlerThread handlerThread;
	private Handler handler;

	public static void report(Context context, String reportUrl) {
		if (!StringUtils.isEmpty(reportUrl)) {
			Intent intent = new Intent(context, FyzbReportService.class);
			intent.putExtra(REPORT_URL, reportUrl);
			intent.putExtra(IS_POST, false);

			context.startService(intent);
		}
	}

	/**
	 * The encoded parameters join with '&' when the URL already has a query, otherwise with '?';
	 * e.g. "a/b?x=1" with type=FinishDownload becomes "a/b?x=1&type=FinishDownload".
	 */
	public static void report(Context context, String reportUrl, Map<String, String> reportParam) {
		if (!StringUtils.isEmpty(reportUrl)) {
			if (reportParam != null) {
				String param = HttpUtil.encodeUrl(reportParam);
				if (!StringUtils.isEmpty(param)) {
					if (reportUrl.contains("?")) {
						reportUrl = reportUrl + "&" + param;
					} else {
						reportUrl = reportUrl + "?" + param;
					}
				}
			}

			report(context, reportUrl);
		}
	}

	/**
	 * Builds the URL the same way as report, so the parameters travel in the query string even
	 * though the request is a POST.
	 */
	public static void postReport(Context context, String reportUrl, Map<String, String> reportParam) {
		if (!StringUtils.isEmpty(reportUrl)) {
			if (reportParam != null) {
				String param = HttpUtil.encodeUrl(reportParam);
				if (!StringUtils.isEmpty(param)) {
					if (reportUrl.contains("?")) {
						reportUrl = reportUrl + "&" + param;
					} else {
						reportUrl = reportUrl + "?" + param;
					}
				}
			}

			postReport(context, reportUrl);
		}
	}

	public static void postReport(Context context, String reportUrl) {
		if (!StringUtils.isEmpty(reportUrl)) {
			Intent intent = new Intent(context, FyzbReportService.class);
			intent.putExtra(REPORT_URL, reportUrl);
			intent.putExtra(IS_POST, true);

			context.startService(intent);
		}

	}

	public void onCreate() {
		super.onCreate();
		handlerThread = new HandlerThread("reportThread");
		handlerThread.start();
		this.handler = new ReportHandler(this.handlerThread.getLooper());

		LogOut.d(TAG, "onCreate() executed");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		LogOut.d(TAG, "onStartCommand() executed");

		// A null intent comes when the system restarts the service after killing it; with no URL
		// to send, the service stops.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		String reportUrl = intent.getStringExtra(REPORT_URL);
		boolean isPost = intent.getBooleanExtra(IS_POST, false);
		Message message = this.handler.obtainMessage(MSG_REPORT);
		Bundle data = new Bundle();
		data.putString(REPORT_URL, reportUrl);
		data.putBoolean(IS_POST, isPost);
		message.setData(data);

		this.handler.sendMessageAtFrontOfQueue(message);

		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		// Reports already queued still go out; the thread ends after them.
		handler.post(new Runnable() {
			public void run() {
				handlerThread.quit();
			}
		});
		LogOut.d(TAG, "onDestroy() executed");
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 进行数据上报
	 * 
	 */
	class ReportHandler extends Handler {

		public ReportHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPORT:
				String reportUrl = msg.getData().getString(REPORT_URL);
				boolean isPost = msg.getData().getBoolean(IS_POST);
				if (!isPost) {
					HttpUtil.getRequest(reportUrl, null);
				} else {
					HttpUtil.postRequest(reportUrl, null);
				}

				// Removing any pending quit before scheduling a new one keeps a single timer, so a
				// burst of reports puts off the stop until five seconds after the last one.
				this.removeMessages(MSG_QUIT);

				this.sendEmptyMessageDelayed(MSG_QUIT, TIME_WAIT_ON_EMPTY);
				break;

			case MSG_QUIT:
				stopSelf();
				break;

			default:
				break;
			}
		}

	}
}
