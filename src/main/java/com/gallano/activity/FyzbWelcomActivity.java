/*
 * Shows the splash screen, starts the background service, and then opens either the main screen or
 * the what's-new screen, depending on the last opened version stored in preferences. onCreate
 * first reads the stored "last_version" and lets clearOldWaste refresh it. On a first launch on
 * certain older devices it shows a compatibility dialog instead of continuing. Otherwise it runs
 * init and welcome, then waits two seconds in the background before calling lastDuty. welcome
 * shows any cached splash ad image and, when online, may download a newer image for a later
 * launch.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallano.service.FyzbService;
import com.gallano.stat.AgnesManager;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.gallano.util.VersionComparer;
import com.gallano.util.WriteToWorkSpace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FyzbWelcomActivity extends Activity {
	@Override
	protected void onResume() {
		FyzbStatProxy.instance().onResume(this);
		BasicToolUtil.CheckShortCut(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		FyzbStatProxy.instance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 启动服务
		AgnesManager.reportApp(true);
		setContentView(R.layout.layout_welcome);
		FyzbService.ensureServiceStart(FyzbWelcomActivity.this, false);
		try {
			new WriteToWorkSpace(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 兼容性提示
		try {
			// Read before clearOldWaste, because that method overwrites "last_version" with the
			// current client version; reading it first keeps an empty value meaning "no version
			// was ever recorded".
			String lastVersion = SharedPreferenceUtil.getString(this,
					"ui_parameter", "last_version", "");
			clearOldWaste();
			// The default is "", so this branch runs only when no version has been saved yet, i.e.
			// on the first launch.
			if (StringUtils.isEmpty(lastVersion)) {
				String product = android.os.Build.PRODUCT;
				String version = Build.VERSION.RELEASE;
				if (product != null && version != null
						&& product.contains("meizu")) {
					// For example, release "2.3.5" compares below "2.3.6" and the dialog appears,
					// while "4.0" skips it.
					if (VersionComparer.compare(version, "2.3.6") < 0) {
						UIUtils.showActionDialog(
								this,
								getString(R.string.tip_compatibility_warnning),
								getString(R.string.tip_compatibility_msg),
								getString(R.string.button_compatibility_pos),
								new Runnable() {
									@Override
									public void run() {
										FyzbWelcomActivity.this.finish();
									}
								},
								getString(R.string.button_compatibility_neg),
								new Runnable() {
									@Override
									public void run() {
										// The negative button runs the same steps as the normal
										// path, but lastDuty runs at once, with no two-second
										// wait.
										init();
										welcome(false);
										lastDuty();
									}

								});
						// Returning here stops the normal sequence below from running alongside
						// the dialog; the dialog's buttons decide what happens next.
						return;
					}
				}
			}
		} catch (Throwable t) {
		}

		init();

		welcome(false);

		// Keeps the splash visible for about two seconds; the finally block makes lastDuty run
		// even if the sleep is interrupted.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				} finally {
					lastDuty();
				}

				return null;
			}
		}.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back is ignored so the splash cannot be left before lastDuty navigates away.
	 */
	@Override
	public void onBackPressed() {
		// none back
	}

	/**
	 * When the stored version differs from the client version (including the "" of a first run),
	 * deletes three library files from the app files directory and saves the current version, so
	 * the deletion happens once per version change.
	 */
	private void clearOldWaste() {
		String lastVersion = SharedPreferenceUtil.getString(this,
				"ui_parameter", "last_version", "");
		String clientVersion = GlobalConfig.instance().getClientVersion();
		if (!lastVersion.equals(clientVersion)) {
			// remove libraries left by an older version
			File files = this.getFilesDir();
			if (files.exists()) {
				File fifo = new File(files.getAbsolutePath()
						+ "/libfifo-v7a.so");
				fifo.delete();
				fifo = new File(files.getAbsolutePath() + "/libfifo.so");
				fifo.delete();
				fifo = new File(files.getAbsolutePath() + "/libfifo-x86.so");
				fifo.delete();
			}
			SharedPreferenceUtil.saveString(this, "ui_parameter",
					"last_version", clientVersion);
		}
	}

	/**
	 * A null "last_open_version" or one below "5.8.0" opens Whatsnew; otherwise the main activity
	 * opens with a fade. For example, "5.9.1" opens the main screen and null opens Whatsnew.
	 * finish removes the splash from the back stack.
	 */
	private void lastDuty() {
		String lastOpenVersion = SharedPreferenceUtil.getString(this,
				"ui_parameter", "last_open_version", null);
		System.out.println("----lastOpenVersion---->" + lastOpenVersion);
		if (lastOpenVersion != null
				&& VersionComparer.compare(lastOpenVersion, "5.8.0") >= 0) {
			startActivity(new Intent(this, FyzbMainActivity2.class));
			this.overridePendingTransition(R.anim.fyzb_fade_in,
					R.anim.fyzb_fade_exit);
		} else {
			startActivity(new Intent(this, Whatsnew.class));
		}
		finish();
	}

	private void init() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
		}.execute();
	}

	private boolean dateOk() {
		return true;
	}

	private void welcome(Boolean shoufa) {

		// The same path is read for display here and written by the download thread below, so a
		// new image only appears on a later launch.
		String welcomebgPath = this.getFilesDir() + File.separator
				+ "FYZB_WELCOME_BG_NEW";

		ImageView iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
		if (iv_welcome != null) {
			try {
				File file = new File(welcomebgPath);
				// The ad image goes into a separate view; the page view is tagged with the saved
				// report key, or "empty" if none was stored.
				if (file.exists() && dateOk()) {
					ImageLoader.getInstance().displayImage(
							"file://" + file.getAbsolutePath(),
							(ImageView) findViewById(R.id.ads_welcome));
					String reportKey = SharedPreferenceUtil
							.getString(this, "ad_config",
									"kp_ads_report_key", "empty");
					FyzbStatService.instance()
							.onPageView("kpAds_" + reportKey);
				}
			} catch (Exception e) {

			}

			// present normal bg
			try {
				ViewGroup.LayoutParams layout = iv_welcome.getLayoutParams();
				iv_welcome.setLayoutParams(layout);
				// The banner is set on every launch, whether or not an ad image was found.
				iv_welcome.setImageResource(R.drawable.welcome_banner);

			} catch (Exception e) {

			}

		}

		// Offline devices skip the ad check entirely.
		if (!BasicToolUtil.isConnectingToInternet(this)) {
			return;
		}

		new Thread() {
			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceId", GlobalConfig.instance()
						.getDeviceID());
				params.put("version", GlobalConfig.instance()
						.getClientVersion());
				// The response is parsed as JSON with "reportkey" and "kpimage"; a missing field
				// or bad JSON ends in the outer catch.
				String jsonString = HttpUtil.getRequest(
						"http://resource.liveapp.example/android/ads/kpads.php",
						params);

				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String reportkey = jsonObject.getString("reportkey");
					String url = jsonObject.getString("kpimage");
					if (url.indexOf("http://") != 0)
						return;

					String lastUrk = SharedPreferenceUtil.getString(
							FyzbWelcomActivity.this, "ad_config",
							"ky_ads_url", "empty");
					// The URL is saved only after a successful rename below, so a failed or
					// skipped download is tried again on the next launch.
					if (lastUrk.equals(url))
						return;

					try {
						// Waits ten seconds before downloading.
						sleep(10 * 1000);
					} catch (Exception e1) {

					}

					File localFile = new File(welcomebgPath);
					// -1 means there is no cached file; otherwise the size comes from available()
					// on a freshly opened stream.
					int localLength = -1;
					if (localFile.exists()) {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(localFile);
							localLength = fis.available();

						} catch (Exception e) {

						} finally {
							try {
								if (fis != null) {
									fis.close();
									fis = null;
								}
							} catch (Exception e2) {

							}
						}
					}

					HttpURLConnection conn = null;
					InputStream is = null;
					BufferedInputStream bis = null;
					FileOutputStream fos = null;

					try {
						conn = (HttpURLConnection) new URL(url)
								.openConnection();
						conn.setConnectTimeout(6 * 1000);
						// ask the server to close the connection instead of keeping it alive
						if (Build.VERSION.SDK_INT > 15) {
							conn.setRequestProperty("Connection", "close");
						}
						conn.setDoInput(true);
						conn.setRequestMethod("GET");
						conn.connect();
						int fileSize = conn.getContentLength();
						// Skips when the server gives no length or the same length as the cached
						// file. For example, 48213 bytes on both sides means no download, and the
						// new URL is not recorded.
						if (-1 == fileSize || localLength == fileSize) {
							return;
						}

						is = conn.getInputStream();
						bis = new BufferedInputStream(is);
						// Writing to a ".tmp" file and then renaming it means a partial download
						// never replaces the image being shown.
						File tmpFile = new File(localFile.getPath() + ".tmp");
						fos = new FileOutputStream(tmpFile);

						byte[] buffer = new byte[1024];
						int len = 0;
						while (-1 != (len = bis.read(buffer))) {
							fos.write(buffer, 0, len);
						}
						// Closed before the rename so all bytes are written out.
						fos.close();
						if (!tmpFile.renameTo(localFile)) {
							return;
						}

						// The URL and report key are saved together, only after the new image is
						// in place.
						SharedPreferenceUtil
								.saveString(FyzbWelcomActivity.this,
										"ad_config", "ky_ads_url", url);
						SharedPreferenceUtil
								.saveString(FyzbWelcomActivity.this,
										"ad_config", "kp_ads_report_key",
										reportkey);

					} catch (Exception e) {
						LogOut.trace("Error while download welcome file ", e);
					} finally {
						if (null != is) {
							try {
								is.close();
							} catch (IOException e) {
								LogOut.trace("Error while closing inputstream");
							}
						}
						if (null != bis) {
							try {
								bis.close();
							} catch (IOException e) {
								LogOut.trace("Error while closing bis");
							}
						}
						if (null != fos) {
							try {
								fos.close();
							} catch (IOException e) {
								LogOut.trace("Error while closing fos");
							}
						}
						if (null != conn) {
							try {
								conn.disconnect();
							} catch (Exception e) {
								LogOut.trace("Error while disconnect HttpURLConnection");
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
