package com.gallano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitPopupTest {

	@Before
	public void setUp() {
		TestApp.server();
	}

	/** Back on the screen: the popup with a joke over the mask, and its quit button. */
	private static TextView backShowsAJoke(Activity screen, View mask) {
		screen.onBackPressed();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, mask.getVisibility());
		String joke = ((TextView) popup.getContentView().findViewById(R.id.joke_text)).getText().toString();
		assertTrue(joke, joke.length() > 0);
		return (TextView) popup.getContentView().findViewById(R.id.adwindow_btn_left);
	}

	@Test
	public void backShowsAJokeWhenNoAdNetworkAnswersAndQuitEndsTheMainScreen() throws Exception {
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		TextView quit = backShowsAJoke(main, FyzbMainActivity2.gray_background_mask);
		assertEquals("退出应用", quit.getText().toString());

		TestApp.tap(quit);
		assertTrue(main.isFinishing());
		assertEquals(View.GONE, FyzbMainActivity2.gray_background_mask.getVisibility());
	}

	@Test
	public void backInThePlayerOffersToQuitPlaying() throws Exception {
		TestApp.startDataService();
		TestApp.waitFor(() -> ChannelHelper.instance().getChannelInfo("1001") != null);
		Intent play = VideoPlayerActivity.buildIntentWithChannelId(RuntimeEnvironment.getApplication(), "1001", false);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		TextView quit = backShowsAJoke(player, player.findViewById(R.id.player_gamble_mask));
		assertEquals("退出播放", quit.getText().toString());

		TestApp.tap(quit);
		assertTrue(player.isFinishing());
	}
}
