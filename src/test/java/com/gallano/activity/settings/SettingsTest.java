package com.gallano.activity.settings;

import static com.gallano.TestApp.waitFor;
import static com.gallano.TestApp.next;
import static com.gallano.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.TestApp;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbPersonalPageActivity;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AirApi;
import stubserver.StubServer;

/** The settings screen of the personal page: FyzbSettings' values, the update check, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.server();
	}

	private static FyzbSettings settings() {
		return FyzbSettings.instance();
	}

	private FyzbSettingsActivity openSettings() throws Exception {
		FyzbPersonalPageActivity page = Robolectric.buildActivity(FyzbPersonalPageActivity.class).setup().get();
		tap(page.findViewById(R.id.fyzb_title_btn_right));
		return next(page, FyzbSettingsActivity.class);
	}

	private static Dialog checkForUpdate(FyzbSettingsActivity screen) throws Exception {
		tap(screen.findViewById(R.id.settings_check_update));
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.findViewById(R.id.tv_checkresult).isShown());
		return dialog;
	}

	@Test
	public void eachSwitchAndChoiceChangesWhatFyzbSettingsReturnsAlsoInANewProcess() throws Exception {
		settings().setUseMeidaCodec_global(true); // as the player kernel reports it for all phones
		Map<Integer, Callable<Boolean>> values = new LinkedHashMap<Integer, Callable<Boolean>>();
		values.put(R.id.settings_player_ratio, () -> settings().isPlayer_enableFullScreen());
		values.put(R.id.settings_only_wifi, () -> settings().isPlayer_enableOnlyInWifiPlay());
		values.put(R.id.settings_auto_refresh_img, () -> settings().isAutoRefreshImg());
		values.put(R.id.settings_auto_refresh_channellist, () -> settings().isAutoRefreshChannellist());
		values.put(R.id.settings_hardware_decode, () -> settings().isMediaCodecEnable());
		values.put(R.id.settings_zhangyu_play, () -> settings().isEnableZhangyuPlay());
		values.put(R.id.settings_push_playbill, () -> settings().isPush_enablePlaybill());
		values.put(R.id.settings_push_playrecommend, () -> settings().isPush_enablePlayrecommend());
		values.put(R.id.settings_push_gamble, () -> settings().isPush_enableGamble());
		values.put(R.id.settings_push_postbar, () -> settings().isPush_enablePostbar());
		values.put(R.id.settings_danmaku_display, () -> settings().isDanmaku_enableDisplay());
		values.put(R.id.settings_danmaku_bigtext, () -> settings().isDanmaku_enableBigText());
		values.put(R.id.settings_danmaku_nickname, () -> settings().isDanmaku_enableNickname());
		values.put(R.id.settings_danmaku_shadow, () -> settings().isDanmaku_enableShadow());

		FyzbSettingsActivity screen = openSettings();
		Map<Integer, Boolean> chosen = new LinkedHashMap<Integer, Boolean>();
		for (Map.Entry<Integer, Callable<Boolean>> value : values.entrySet()) {
			CheckBox box = (CheckBox) screen.findViewById(value.getKey());
			boolean before = value.getValue().call();
			assertEquals(before, box.isChecked());
			box.performClick();
			assertEquals(!before, value.getValue().call());
			chosen.put(value.getKey(), !before);
		}
		tap(screen.findViewById(R.id.settings_danmaku_region));
		tap(screen.findViewById(R.id.settings_danmaku_speed));
		assertEquals("弹幕显示区域：上半屏", ((TextView) screen.findViewById(R.id.settings_danmaku_region)).getText().toString());

		app.onCreate(); // a new process reads them back
		for (Map.Entry<Integer, Callable<Boolean>> value : values.entrySet()) {
			assertEquals(chosen.get(value.getKey()), value.getValue().call());
		}
		assertEquals(1, settings().getDanmaku_dispalyRegion_Index());
		assertEquals("快速", settings().getDanmaku_textSpeed());
	}

	@Test
	public void afterAChannelWhoseKernelAllowsHardwareDecodingPlaysItsSwitchSticks() throws Exception {
		settings().setUseMediaCodec_local(false); // the user had turned it off
		TestApp.startDataService();
		ChannelHelper helper = ChannelHelper.instance();
		waitFor(() -> helper.getChannelInfo("1001") != null);
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		Thread.sleep(600); // no fast click
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo("1001")));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> player.findViewById(R.id.progressView).getVisibility() == View.GONE);

		CheckBox box = (CheckBox) openSettings().findViewById(R.id.settings_hardware_decode);
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(((CheckBox) openSettings().findViewById(R.id.settings_hardware_decode)).isChecked());
	}

	@Test
	public void theUpdateCheckFindsTheNewerVersionAndDownloadsItsFileForTheInstaller() throws Exception {
		FyzbSettingsActivity screen = openSettings();
		Dialog dialog = checkForUpdate(screen);
		TextView action = (TextView) dialog.findViewById(R.id.btn_action);
		assertEquals(screen.getString(R.string.button_update), action.getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tv_checkresult)).getText().toString().contains("5.9.0"));

		tap(action);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		File file = new File(GlobalConfig.instance().getUpdateClientFile());
		assertEquals(Uri.fromFile(file), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(file.length() > 0);
	}

	@Test
	public void anUpdateCheckThatCannotReachTheServerSaysSo() throws Exception {
		FyzbSettingsActivity screen = openSettings();
		StubServer.setDown(true);
		Dialog dialog = checkForUpdate(screen);
		assertEquals(screen.getString(R.string.update_check_failed),
				((TextView) dialog.findViewById(R.id.tv_checkresult)).getText().toString());
		assertFalse(dialog.findViewById(R.id.btn_action).isShown());
	}

	@Test
	public void anUpToDateVersionOffersRatingWhoseFallbackFeedbackReachesTheServer() throws Exception {
		// a process of the server's newest version, on a device with no app store
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.9.0";
		app.onCreate();
		shadowOf(app).checkActivities(true);

		FyzbSettingsActivity screen = openSettings();
		Dialog dialog = checkForUpdate(screen);
		TextView action = (TextView) dialog.findViewById(R.id.btn_action);
		assertEquals(screen.getString(R.string.button_grade_us), action.getText().toString());
		tap(action);

		FeedbackActivity feedback = next(screen, FeedbackActivity.class);
		String text = "换台太慢 " + System.nanoTime();
		((TextView) feedback.findViewById(R.id.feedback)).setText(text);
		tap(feedback.findViewById(R.id.submit));
		waitFor(() -> AirApi.feedbacks().stream().anyMatch(f -> f.get("data").contains(text)
				&& "andnative_user".equals(f.get("app")) && f.get("data").contains("\"version\":\"5.9.0\"")));
	}
}
