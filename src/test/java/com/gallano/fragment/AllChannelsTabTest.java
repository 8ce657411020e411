package com.gallano.fragment;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.AllChannelCategoryActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbSearchResultActivity;
import com.gallano.activity.OldAllChannelCategoryActivity;
import com.gallano.activity.PlaybillActivity;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ChannelApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AllChannelsTabTest {

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> ChannelHelper.getCategoryManager().getChannelsByPrimaryId("5") != null);
		Thread.sleep(600); // no fast click
	}

	@After
	public void tearDown() {
		ChannelApi.channelList = null;
	}

	/** The texts of the views with this id in the list's rows, in order. */
	public static List<String> texts(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** The row of the list that shows this text in the view with this id. */
	public static View row(AbsListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && text.equals(((TextView) v).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the item at this position of the list, as a user does. */
	public static void tap(AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	public static Intent next(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theTabListsTheServersPrimaryCategoriesAndOpensThem() throws Exception {
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		main.findViewById(R.id.main_tab_all_channels).performClick();
		waitFor(() -> main.findViewById(R.id.all_channel_classify) != null);
		AbsListView grid = (AbsListView) main.findViewById(R.id.all_channel_classify);
		waitFor(() -> texts(grid, R.id.classify_name).size() == 4);
		assertEquals(Arrays.asList("游戏", "主播", "体育", "全部频道"), texts(grid, R.id.classify_name));

		// new data from the server is shown
		ChannelApi.channelList = StubServer.data("channellist.json").replace("\"主播\"", "\"主播秀\"");
		main.sendBroadcast(new Intent("android.intent.action.Fyzb_refresh_data").putExtra("reason", "refresh_homepage"));
		waitFor(() -> texts(grid, R.id.classify_name).contains("主播秀"));

		tap(grid, 0); // the search header
		next(main, FyzbSearchResultActivity.class);
		tap(grid, 3);
		assertEquals("5", next(main, AllChannelCategoryActivity.class).getStringExtra("id"));
		tap(grid, 6);
		next(main, OldAllChannelCategoryActivity.class);
	}

	@Test
	public void aCategoryListsItsChannelsItsIndexScrollsTheListAndARowPlays() throws Exception {
		Intent intent = new Intent().putExtra("id", "5");
		AllChannelCategoryActivity screen = Robolectric.buildActivity(AllChannelCategoryActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshBase<ListView>) screen.findViewById(R.id.all_channel_none_sub_list)).getRefreshableView();
		ListView index = (ListView) screen.findViewById(R.id.fyzb_channels_index);
		waitFor(() -> index.getChildCount() == 4);
		assertEquals("游戏", ((TextView) screen.findViewById(R.id.fyzb_title_bar_title)).getText().toString());
		assertEquals(Arrays.asList("英雄联盟", "DOTA2", "炉石传说", "星际争霸"), texts(index, R.id.tv_content));
		assertEquals(Arrays.asList("英雄联盟赛事", "主播阿杰", "DOTA2联赛", "炉石传说精选"),
				texts(list, R.id.all_channel_item_title_up).subList(0, 4));

		tap(index, 3);
		waitFor(() -> list.getLastVisiblePosition() == 5);
		assertEquals("星际争霸", ((Channel) list.getSelectedItem()).getChannelName());
		row(list, R.id.all_channel_item_title_up, "星际争霸").findViewById(R.id.all_channel_live_item_mask).performClick();
		assertEquals("1007", next(screen, VideoPlayerActivity.class).getStringExtra("channelID"));
	}

	@Test
	public void categoryMinusOneListsAllChannelsInSectionsWithThePlayAndGuideActions() throws Exception {
		Intent intent = new Intent().putExtra("title", "全部频道");
		ActivityController<OldAllChannelCategoryActivity> controller = Robolectric
				.buildActivity(OldAllChannelCategoryActivity.class, intent).setup();
		OldAllChannelCategoryActivity screen = controller.get();
		ListView list = ((PullToRefreshBase<ListView>) screen.findViewById(R.id.fyzb_channels)).getRefreshableView();
		ListView index = (ListView) screen.findViewById(R.id.fyzb_channels_index);
		waitFor(() -> list.getChildCount() > 4);
		// types, each followed by its sub-types, beside the channels in sections
		assertEquals(Arrays.asList("体育", "足球", "篮球", "游戏"), texts(index, R.id.tv_content).subList(0, 4));
		assertEquals(Arrays.asList("体育直播一台", "足球经典", "篮球频道", "英雄联盟赛事"),
				texts(list, R.id.timeline_channel_name).subList(0, 4));

		row(list, R.id.timeline_channel_name, "篮球频道").findViewById(R.id.fyzb_playbill).performClick();
		Intent guide = next(screen, PlaybillActivity.class);
		assertEquals("1002", guide.getStringExtra("channelID"));
		assertEquals("篮球频道", guide.getStringExtra("channelName"));
		row(list, R.id.timeline_channel_name, "体育直播一台").findViewById(R.id.ll_content).performClick();
		assertEquals("1001", next(screen, VideoPlayerActivity.class).getStringExtra("channelID"));

		Thread.sleep(600);
		tap(index, 3);
		assertEquals("1004", ((Channel) list.getSelectedItem()).getChannelID());

		// a closed screen no longer hears of new channel data
		Intent update = new Intent("android.intent.action.Fyzb_Update_Channel_data");
		int listening = shadowOf(screen.getApplication()).getReceiversForIntent(update).size();
		controller.pause().stop().destroy();
		assertEquals(listening - 1, shadowOf(screen.getApplication()).getReceiversForIntent(update).size());
	}
}
