package com.gallano.coolapp;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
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

import com.gallano.TestApp;
import com.gallano.activity.CoolAppActivity;
import com.gallano.service.FyzbService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	private CoolAppActivity openWallWithCatalogue() throws Exception {
		TestApp.runServices();
		waitFor(() -> !SharedPreferenceUtil.getString(app, "cool_app", "cool_app_data", "").isEmpty());
		waitFor(() -> TestApp.broadcasts("android.intent.action.update_coolapp", null) > 0);
		assertTrue(TestApp.exported(CoolAppActivity.class));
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
		waitFor(() -> CoolAppApi.reports.stream().anyMatch(r -> r.startsWith("app-stats.example /AppQuery/appwallcount")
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
		waitFor(() -> SharedPreferenceUtil.getString(app, "cool_app_download_history",
				"org.example.weather", "").startsWith("8|2|天气通|"));
		waitFor(() -> CoolAppDownloadManager.getInstance()
				.getDownloadedAppStatus("org.example.weather") == 8);
		assertTrue(apk.length() > 0);
		// the installer opens after the record is kept
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());

		// the system's PACKAGE_ADDED to the receivers the manifest registers for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.weather"));
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) {
			r.onReceive(app, added);
		}
		TestApp.runServices();
		waitFor(() -> CoolAppApi.reports.stream()
				.anyMatch(r -> r.startsWith("www.live-stream.example /AppQuery/appwallprogramcount")
						&& r.contains("type=SuccessInstall") && r.contains("id=ca101")));
		waitFor(() -> !apk.exists());
		// the reports go out on FyzbReportService's own thread
		waitFor(() -> CoolAppApi.reports.stream().anyMatch(r -> r.startsWith("www.appreport.example")
				&& r.contains("type=TouchDownload")));
		waitFor(() -> CoolAppApi.reports.stream().anyMatch(r -> r.startsWith("stats.example")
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
			Robolectric.buildService(FyzbService.class).create();
			// the channel list comes after the catalogue: its answer ends the service's attempt
			waitFor(() -> TestApp.broadcasts(FyzbService.ACTION_UPDATE_CHANNEL_DATA, "all_channels") > 0);
		} finally {
			StubServer.setDown(false);
		}
		assertEquals(stored, SharedPreferenceUtil.getString(app, "cool_app", "cool_app_data", ""));
		assertEquals(0, TestApp.broadcasts("android.intent.action.update_coolapp", null));
	}
}
