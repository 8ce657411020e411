package com.gallano.coolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.activity.CoolAppActivity;
import com.gallano.service.FyzbDownloadService;
import com.gallano.service.FyzbReportService;
import com.gallano.service.FyzbService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CoolAppApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoolAppTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// GlobalConfig is a process singleton; bind it to this test's application
		Field isInit = GlobalConfig.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.set(GlobalConfig.instance(), false);
		GlobalConfig.instance().init(app);
	}

	/** Waits up to 10 s, running the main looper, until the condition holds. */
	static void await(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, done.call());
	}

	/** Runs the services the app has started so far (data, downloads, reports). */
	private void runStartedServices() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			String cls = i.getComponent().getClassName();
			if (cls.equals(FyzbService.class.getName())) {
				Robolectric.buildService(FyzbService.class, i).create().startCommand(0, 1);
			} else if (cls.equals(FyzbDownloadService.class.getName())) {
				Robolectric.buildService(FyzbDownloadService.class, i).create().startCommand(0, 1);
			} else if (cls.equals(FyzbReportService.class.getName())) {
				Robolectric.buildService(FyzbReportService.class, i).create().startCommand(0, 1);
			}
		}
	}

	private CoolAppActivity openWallWithCatalogue() throws Exception {
		runStartedServices();
		await("the catalogue is stored", () -> !SharedPreferenceUtil.getString(app, "cool_app", "cool_app_data", "").isEmpty());
		await("update_coolapp is sent", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.update_coolapp".equals(i.getAction())));
		return Robolectric.buildActivity(CoolAppActivity.class).setup().get();
	}

	private static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			titles.add(((CoolApp) list.getAdapter().getItem(i)).getCoolAppTitle());
		}
		return titles;
	}

	@Test
	public void catalogueLoadedAtStartIsListedOnTheWall() throws Exception {
		CoolAppActivity wall = openWallWithCatalogue();
		ListView list = (ListView) wall.findViewById(R.id.coolapp_list);
		List<String> titles = rowTitles(list);
		assertEquals(3, titles.size());
		assertTrue(titles.containsAll(Arrays.asList("天气通", "随手记", "象棋大师")));
		assertEquals("象棋大师", ((TextView) wall.findViewById(R.id.tv_program)).getText().toString());
		await("the wall's show report reaches the server",
				() -> CoolAppApi.reports.stream().anyMatch(r -> r.startsWith("app-stats.example /AppQuery/appwallcount")
						&& r.contains("type=ShowFengyunAppWall")));
	}

	@Test
	public void downloadFromTheWallThenInstallReportsAndRemovesTheApk() throws Exception {
		CoolAppActivity wall = openWallWithCatalogue();
		ListView list = (ListView) wall.findViewById(R.id.coolapp_list);
		int row = list.getHeaderViewsCount() + rowTitles(list).indexOf("天气通");
		list.performItemClick(null, row, row);
		// "是否下载天气通?", then the mobile-data warning: both go on
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(mobile).getMessage().toString().contains("非wifi"));
		mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, CoolAppDownloadManager.getInstance().getDownloadedAppStatus("org.example.weather"));

		final File apk = new File(Environment.getExternalStorageDirectory(), "fyzb/download/apps/org.example.weather_fyzb.apk");
		await("the record turns to done", () -> SharedPreferenceUtil.getString(app, "cool_app_download_history",
				"org.example.weather", "").startsWith("8|2|天气通|"));
		await("the wall shows it ready to install", () -> CoolAppDownloadManager.getInstance()
				.getDownloadedAppStatus("org.example.weather") == 8);
		assertTrue(apk.length() > 0);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());

		// the system's PACKAGE_ADDED to the receivers the manifest registers for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.weather"));
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) {
			r.onReceive(app, added);
		}
		runStartedServices();
		await("the install report reaches the server", () -> CoolAppApi.reports.stream()
				.anyMatch(r -> r.startsWith("www.live-stream.example /AppQuery/appwallprogramcount")
						&& r.contains("type=SuccessInstall") && r.contains("id=ca101")));
		await("the apk is removed", () -> !apk.exists());
		assertTrue(CoolAppApi.reports.stream().anyMatch(r -> r.startsWith("www.appreport.example")
				&& r.contains("type=TouchDownload")));
		assertTrue(CoolAppApi.reports.stream().anyMatch(r -> r.startsWith("stats.example")
				&& r.contains("type=FinishDownload")));
	}

	@Test
	public void serverTunedValuesApplyAndAFailedFetchKeepsTheCatalogue() throws Exception {
		GlobalConfig.instance().useCombinedApp = false;
		openWallWithCatalogue();
		assertTrue(GlobalConfig.instance().useCombinedApp);
		assertEquals("org.example.notes", CoolAppDownloadManager.getInstance().getCombinedApp().getCoolAppPackageName());

		String stored = SharedPreferenceUtil.getString(app, "cool_app", "cool_app_data", "");
		shadowOf(app).clearBroadcastIntents();
		StubServer.setDown(true);
		try {
			Intent again = new Intent(app, FyzbService.class);
			Robolectric.buildService(FyzbService.class, again).create();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			StubServer.setDown(false);
		}
		assertEquals(stored, SharedPreferenceUtil.getString(app, "cool_app", "cool_app_data", ""));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
