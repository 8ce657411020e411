package com.gallano.fun;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbShakeActivity;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ShakeApi;
import stubserver.StubServer;

/** Shaking the phone on the main screen's shake tab and on the shake screen, against the stand-in shake server. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() {
		TestApp.server();
		shadowOf(sensors).addSensor(accelerometer);
	}

	private void shake() {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 24f, 10f, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shakes and waits for the cards: the drawer opens 2 s after the answer. */
	private List<String> shakeForCards(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.fyzb_shake_content);
		List<String> before = cards(list);
		shake();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fyzb_shaking_tip).getVisibility());
		waitFor(() -> !cards(list).equals(before));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the tip's 2 s, then the drawer's slide
		assertTrue(((SlidingDrawer) screen.findViewById(R.id.slidingDrawer)).isOpened());
		assertEquals(View.GONE, screen.findViewById(R.id.fyzb_shaking_tip).getVisibility());
		return cards(list);
	}

	private static List<String> cards(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View card = list.getAdapter().getView(i, null, list);
			names.add(((TextView) card.findViewById(R.id.fyzb_channel_name)).getText() + " "
					+ ((TextView) card.findViewById(R.id.fyzb_channel_online)).getText());
		}
		return names;
	}

	/** Taps the first card: the player opens on its channel, anonymously, and the card leaves the list. */
	private static void playFirstCard(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.fyzb_shake_content);
		List<String> cards = cards(list);
		String cid = ((ShakeRecord) list.getAdapter().getItem(0)).getChannelID();
		Thread.sleep(550); // slower than a fast click
		list.performItemClick(null, 0, 0);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(cid, player.getStringExtra("channelID"));
		assertTrue(player.getBooleanExtra("anonymous", false));
		assertEquals(cards.subList(1, cards.size()), cards(list));
	}

	private static void tap(View v) throws Exception {
		Thread.sleep(550); // slower than a fast click
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theShakeTabShowsTheServersChannelsAndIgnoresAShakeWithinTheLockOut() throws Exception {
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_shake).getVisibility());
		tap(main.findViewById(R.id.main_tab_shake));

		List<String> cards = shakeForCards(main);
		assertEquals(3, cards.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(cards.get(i), cards.get(i).startsWith(ShakeApi.lastAnswer.get(i) + " "));
		}
		assertTrue(cards.get(0), cards.get(0).matches(".+ \\d+人在线"));
		assertEquals(View.GONE, main.findViewById(R.id.fyzb_title_bar).getVisibility());

		// the listener is back after 2 s of the looper, but the 2 s since the last shake have not passed
		shake();
		assertEquals(View.GONE, main.findViewById(R.id.fyzb_shaking_tip).getVisibility());
		assertTrue(((SlidingDrawer) main.findViewById(R.id.slidingDrawer)).isOpened());
		playFirstCard(main);

		// another tab stops the shaking; back on the shake tab the drawer is closed and the title bar back
		tap(main.findViewById(R.id.main_tab_discover));
		tap(main.findViewById(R.id.main_tab_shake));
		waitFor(() -> main.findViewById(R.id.fyzb_title_bar).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aShakeWithoutNetworkOrChannelDataShowsTheEmptyTip() throws Exception {
		ChannelHelper.instance().clearAllChannels();
		StubServer.setDown(true);
		ActivityController<FyzbMainActivity2> controller = Robolectric.buildActivity(FyzbMainActivity2.class).setup();
		FyzbMainActivity2 main = controller.get();
		tap(main.findViewById(R.id.main_tab_shake));
		shake();
		waitFor(() -> main.getString(R.string.tip_shake_empty).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((SlidingDrawer) main.findViewById(R.id.slidingDrawer)).isOpened());

		// paused within the shake's 2 s, the sensor stays off after them
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof ShakeListener));
	}

	@Test
	public void theShakeScreenPlaysACardAndKeepsItsSoundSwitch() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		assertTrue(TestApp.exported(FyzbShakeActivity.class));
		ActivityController<FyzbShakeActivity> controller = Robolectric.buildActivity(FyzbShakeActivity.class).setup();
		FyzbShakeActivity screen = controller.get();
		assertEquals(1, players.size()); // the asset's sound, prepared
		shakeForCards(screen);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState()); // played
		assertTrue(shadowOf(vibrator).getPattern() != null);

		playFirstCard(screen);

		// sound off: kept in the prefs, read by the next shake screen, which then neither sounds nor vibrates
		tap(screen.findViewById(R.id.fyzb_title_btn_right));
		assertFalse(SharedPreferenceUtil.getBoolean(app, "fyzb_shake", "shake_sound_switch", true));
		TextView told = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.shake_sound_text);
		assertEquals(screen.getString(R.string.tip_shake_sound_off), told.getText().toString());
		controller.pause().stop().destroy();
		FyzbShakeActivity again = Robolectric.buildActivity(FyzbShakeActivity.class).setup().get();
		ShadowVibrator.reset();
		shakeForCards(again);
		assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(1).getState());
		assertEquals(null, shadowOf(vibrator).getPattern());
	}
}
