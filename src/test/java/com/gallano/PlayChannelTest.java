package com.gallano;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbSelectVSourceActivity;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.PlayerApi;

@RunWith(RobolectricTestRunner.class)
public class PlayChannelTest {
	private final ChannelHelper helper = ChannelHelper.instance();
	private FyzbMainActivity2 main;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> helper.getChannelInfo("1004") != null);
		main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		Thread.sleep(600); // no fast click
	}

	@Test
	public void aChannelWithSeveralSourcesIsPlayedFromTheChosenSourceWithTheServersAddress() throws Exception {
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo("1004")));
		Intent select = shadowOf(main).getNextStartedActivity();
		assertEquals(FyzbSelectVSourceActivity.class.getName(), select.getComponent().getClassName());

		FyzbSelectVSourceActivity selection = Robolectric.buildActivity(FyzbSelectVSourceActivity.class, select)
				.setup().get();
		GridView grid = (GridView) selection.findViewById(R.id.select_gridview);
		assertEquals("官方网页", grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		WebView page = (WebView) ((ViewGroup) selection.findViewById(R.id.webview_parent)).getChildAt(0);
		assertEquals("http://www.apphost.example/live/1004", shadowOf(page).getLastLoadedUrl());
		// the loaded page sets the channel's delayed start; then the page's script calls window.handler.play()
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		Object js = shadowOf(page).getJavascriptInterface("handler");
		Method play = js.getClass().getMethod("play");
		play.setAccessible(true);
		play.invoke(js);
		waitFor(() -> selection.isFinishing());

		Intent player = shadowOf(selection).getNextStartedActivity();
		assertEquals("1004", player.getStringExtra("channelID"));
		assertEquals(0, player.getIntExtra("vsourceIndex", -1));
		assertEquals("1004", helper.getChannelsByType(-3).getFirst().getChannelID());

		VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
		View loading = screen.findViewById(R.id.progressView);
		TextView progress = (TextView) screen.findViewById(R.id.tv_progress_percent);
		waitFor(() -> progress.getText().toString().endsWith("%"));
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals("http://live.apphost.example/stream/1004/hd.m3u8", last(PlayerApi.streamed));
		assertEquals("英雄联盟赛事", ((TextView) screen.findViewById(R.id.player_overlay_channel)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.player_overlay_info)).getText().toString().startsWith("高清"));
	}

	@Test
	public void aLinkShowsItsChannelOnceOrWaitsForAnUnknownOne() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fyzb://video?type=playvideo&channalId=1004"))
				.putExtra("anonymous", false);
		FyzbSelectVSourceActivity selection = Robolectric.buildActivity(FyzbSelectVSourceActivity.class, link)
				.setup().get();
		assertEquals(1, ((GridView) selection.findViewById(R.id.select_gridview)).getAdapter().getCount());

		// not the channel the last screen showed
		link.setData(Uri.parse("fyzb://video?type=playvideo&channalId=9999"));
		FyzbSelectVSourceActivity waiting = Robolectric.buildActivity(FyzbSelectVSourceActivity.class, link)
				.setup().get();
		assertEquals(View.GONE, waiting.findViewById(R.id.ll_content).getVisibility());
	}

	@Test
	public void aChannelThatCannotPlayOrNoNetworkOpensNoPlayer() throws Exception {
		assertFalse(FyzbEventControler.playChannel(main, helper.getChannelInfo("1003")));
		waitFor(() -> main.getString(R.string.channel_cannot_play_tip).equals(ShadowToast.getTextOfLatestToast()));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(FyzbEventControler.playChannel(main, helper.getChannelInfo("1001")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.tip_no_network_title), shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static String last(java.util.List<String> list) {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
