package com.gallano.service;

import static com.gallano.TestApp.broadcasts;
import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.gallano.TestApp;
import com.gallano.channel.ChannelHelper;
import com.gallano.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ChannelApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FyzbServiceTest {
	private static final String UPDATE = FyzbService.ACTION_UPDATE_CHANNEL_DATA;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ChannelHelper helper = ChannelHelper.instance();

	@Before
	public void setUp() {
		TestApp.server();
	}

	@After
	public void tearDown() {
		ChannelApi.channelList = null;
		StubServer.setDown(false);
	}

	private String saved() {
		return SharedPreferenceUtil.getString(app, "fyzb_all_channels", "all_channels_data", "");
	}

	@Test
	public void startLoadsTheServersChannelsAndCategories() throws Exception {
		TestApp.startDataService();
		waitFor(() -> saved().contains("1004") && broadcasts(UPDATE, "all_channels") > 0);
		assertEquals("英雄联盟赛事", helper.getChannelInfo("1004").getChannelName());
		assertEquals("游戏", ChannelHelper.getCategoryManager().getPrimaryCategoryBytPrimaryId("5").getName());
	}

	@Test
	public void aFavouriteSurvivesARestart() throws Exception {
		FyzbService service = TestApp.startDataService();
		waitFor(() -> saved().contains("1002"));
		assertTrue(helper.subscriberChannel(helper.getChannelInfo("1002")));

		service.onDestroy();
		helper.clearSubscriberData();
		Robolectric.buildService(FyzbService.class).create();
		waitFor(() -> helper.isChannelSubscriber("1002"));
	}

	@Test
	public void aRefreshRequestBringsTheChangedList() throws Exception {
		TestApp.startDataService();
		waitFor(() -> saved().contains("1002"));
		ChannelApi.channelList = StubServer.data("channellist.json").replace("篮球频道", "篮球频道二台");

		app.sendBroadcast(new Intent(FyzbService.ACTION_REFRESH_DATA).putExtra("reason", "refresh_homepage"));
		waitFor(() -> "篮球频道二台".equals(helper.getChannelInfo("1002").getChannelName()));
	}

	@Test
	public void aServerThatIsDownLeavesTheSavedList() throws Exception {
		FyzbService service = TestApp.startDataService();
		waitFor(() -> saved().contains("1004"));
		service.onDestroy();
		String saved = saved();
		helper.clearAllChannels();
		SharedPreferenceUtil.saveString(app, "fyzb_all_channels", "all_channels_data", saved);

		StubServer.setDown(true);
		Robolectric.buildService(FyzbService.class).create();
		// the service answers requests in order, so this answer comes after its failed reload
		app.sendBroadcast(new Intent(FyzbService.ACTION_REFRESH_DATA).putExtra("reason", "refresh_history"));
		waitFor(() -> broadcasts(UPDATE, "history") > 0);
		assertEquals("英雄联盟赛事", helper.getChannelInfo("1004").getChannelName());
		assertEquals(saved, saved());
	}
}
