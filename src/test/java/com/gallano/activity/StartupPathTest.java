package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.gallano.TestApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartupPathTest {

	/** Starts the manifest's launcher activity and lets its 2 s splash run out. */
	public static Intent runSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FyzbWelcomActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(FyzbWelcomActivity.class, launch).setup().get();
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the splash moves on", splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreen() throws Exception {
		Intent next = runSplash();
		assertEquals(Whatsnew.class.getName(), next.getComponent().getClassName());

		Whatsnew guide = Robolectric.buildActivity(Whatsnew.class, next).setup().get();
		((ViewPager) guide.findViewById(R.id.fyzb_whatsnew_viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.tv_start).performClick();

		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(FyzbMainActivity2.class.getName(), main.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertEquals("5.8.0", SharedPreferenceUtil.getString(guide, "ui_parameter", "last_open_version", null));
		FyzbMainActivity2 screen = Robolectric.buildActivity(FyzbMainActivity2.class, main).setup().get();
		assertNotNull(FyzbMainActivity2.gray_background_mask);
		assertNotNull(screen.findViewById(R.id.fyzb_title_bar));
	}

	@Test
	public void onWifiTheGuideOffersTheCombinedAppOnceTheServiceHasTheCatalogue() throws Exception {
		TestApp.server();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		TestApp.runServices();
		waitFor(() -> TestApp.broadcasts("android.intent.action.update_coolapp", null) > 0);

		Whatsnew guide = Robolectric.buildActivity(Whatsnew.class, runSplash()).setup().get();
		((ViewPager) guide.findViewById(R.id.fyzb_whatsnew_viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox offer = (CheckBox) guide.findViewById(R.id.cb_install_coolapp);
		assertEquals(View.VISIBLE, offer.getVisibility());
		assertEquals("立即下载安装随手记", offer.getText().toString());
		offer.setChecked(true);
		guide.findViewById(R.id.tv_start).performClick();
		assertEquals(2, CoolAppDownloadManager.getInstance().getDownloadedAppStatus("org.example.notes"));
	}

	@Test
	public void secondRunGoesStraightToTheMainScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.saveString(app, "ui_parameter", "last_open_version", "5.8.0");
		Intent next = runSplash();
		assertEquals(FyzbMainActivity2.class.getName(), next.getComponent().getClassName());
	}
}
