package com.gallano.fragment;

import static com.gallano.TestApp.tap;
import static com.gallano.TestApp.waitFor;
import static com.gallano.fragment.AllChannelsTabTest.next;
import static com.gallano.fragment.AllChannelsTabTest.row;
import static com.gallano.fragment.AllChannelsTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.FyzbCombinedPlayActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbPlayWebViewActivity;
import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.activity.FyzbPostBarTopicesActivity;
import com.gallano.activity.StartupPathTest;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.push.PushManager;
import com.gallano.util.SharedPreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ChannelApi;
import stubserver.RemindApi;
import stubserver.StubServer;

/** The home tab on a screen tall enough to lay out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeTabTest {

	@After
	public void tearDown() {
		ChannelApi.mainPage = null;
	}

	/** The main screen once the home tab shows the server's categories. */
	private static FyzbMainActivity2 main(Intent intent) throws Exception {
		TestApp.server();
		TestApp.startDataService();
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class, intent).setup().get();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.hlv_classify);
		waitFor(() -> menu.getChildCount() == 3);
		return main;
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The list of the page that holds this view. */
	private static ListView list(View inPage) {
		View page = (View) inPage.getParent();
		return ((PullToRefreshBase<ListView>) page.findViewById(R.id.fyzb_sticky_list_home_page)).getRefreshableView();
	}

	/** Opens the game page from the menu and gives its game buttons. */
	private static View gamePage(FyzbMainActivity2 main) throws Exception {
		tap(((ViewGroup) main.findViewById(R.id.hlv_classify)).getChildAt(2));
		waitFor(() -> main.findViewById(R.id.main_page_view_classify_field) != null
				&& main.findViewById(R.id.main_page_view_classify_field).isShown());
		return main.findViewById(R.id.main_page_view_classify_field);
	}

	@Test
	public void theAppOpensOnTheHomeTabWithTheServersCategoriesProgramsAndBanners() throws Exception {
		SharedPreferenceUtil.saveString(RuntimeEnvironment.getApplication(), "ui_parameter", "last_open_version", "5.8.0");
		FyzbMainActivity2 main = main(StartupPathTest.runSplash());
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.hlv_classify);
		int name = R.id.main_page_classify_text;
		assertEquals(Arrays.asList("推荐", "live", "游戏"),
				Arrays.asList(text(menu.getChildAt(0), name), text(menu.getChildAt(1), name), text(menu.getChildAt(2), name)));
		assertTrue(main.findViewById(R.id.main_tab_home).isSelected());

		// "推荐": the anchors' group and the programs on air, then the programs to come
		ListView list = list(main.findViewById(R.id.tlv_main));
		assertEquals(Arrays.asList("人气主播", "足球", "篮球"), texts(list, R.id.v5_main_page_item_title_up));
		assertEquals(Arrays.asList("联赛第11轮", "周末大放送"), texts(list, R.id.program_info_title_down));

		// its banner: the server's items for "推荐"; the first opens its page, the next plays
		AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.mybanner);
		assertEquals("今晚焦点战 赛前专题", text(main.getWindow().getDecorView(), R.id.tv_message));
		int first = banner.getSelectedItemPosition();
		banner.performItemClick(banner.getSelectedView(), first, first);
		assertEquals("http://mediaplay.example/event/match.html",
				next(main, FyzbPlayWebViewActivity.class).getStringExtra("KEY_URL"));
		Thread.sleep(600); // no fast click
		banner.performItemClick(banner.getSelectedView(), first + 1, first + 1);
		assertEquals("1001", next(main, VideoPlayerActivity.class).getStringExtra("channelID"));
	}

	@Test
	public void theRowsPlayOpenTheirPagesAndTheLivePageListsTheChannelsOnAir() throws Exception {
		FyzbMainActivity2 main = main(null);
		ListView list = list(main.findViewById(R.id.tlv_main));
		tap(row(list, R.id.v5_main_page_item_title_up, "足球").findViewById(R.id.home_page_live_item_mask));
		assertEquals("1001", next(main, VideoPlayerActivity.class).getStringExtra("channelID"));
		tap(row(list, R.id.v5_main_page_item_title_up, "人气主播").findViewById(R.id.home_page_live_item_mask));
		assertEquals("两位主播正在直播", next(main, FyzbCombinedPlayActivity.class).getStringExtra("title"));
		tap(row(list, R.id.program_info_title_down, "联赛第11轮").findViewById(R.id.main_page_feature_program_content));
		assertEquals("1", next(main, FyzbPostBarTopicesActivity.class).getStringExtra("postbarId"));

		// a topic of the carousel opens its topic page
		AdapterView<?> topics = (AdapterView<?>) list.findViewById(R.id.main_page_postbar_gallery);
		topics.performItemClick(topics.getSelectedView(), topics.getSelectedItemPosition(), 0);
		FyzbPostBarTopicRepliesActivity topic = TestApp.next(main, FyzbPostBarTopicRepliesActivity.class);
		waitFor(() -> "今晚的比赛谁会赢？".equals(text(topic.getWindow().getDecorView(), R.id.fyzb_topic_title_name)));

		// "N programs live" goes to the live page: a grid of the channels that can play
		assertEquals("还有9个节目正在直播，随便看看.", text(list, R.id.main_page_goto_live));
		tap(list.findViewById(R.id.home_page_goto_live_item_mask));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_page)).getCurrentItem());
		ListView grid = ((PullToRefreshBase<ListView>) main.findViewById(R.id.fyzb_channels)).getRefreshableView();
		Map<String, View> cells = new LinkedHashMap<String, View>();
		for (int i = grid.getHeaderViewsCount(); i < grid.getChildCount(); i++) {
			ViewGroup gridRow = (ViewGroup) grid.getChildAt(i);
			for (int j = 0; j < gridRow.getChildCount(); j++) {
				View cell = gridRow.getChildAt(j);
				cells.put(((TextView) cell.findViewById(R.id.channel_name)).getText().toString(), cell);
			}
		}
		assertEquals(9, cells.size());
		assertFalse(cells.containsKey("足球经典")); // off air
		tap(cells.get("DOTA2联赛"));
		assertEquals("1005", next(main, VideoPlayerActivity.class).getStringExtra("channelID"));
	}

	@Test
	public void theGamePagesButtonsFilterItsLiveGames() throws Exception {
		FyzbMainActivity2 main = main(null);
		View buttons = gamePage(main);
		assertEquals(Arrays.asList("英雄联盟", "DOTA2", "炉石传说"), Arrays.asList(text(buttons, R.id.main_page_view_classify_1),
				text(buttons, R.id.main_page_view_classify_2), text(buttons, R.id.main_page_view_classify_3)));
		// the live games two by two: even ones left, odd ones right
		ListView list = list(buttons);
		assertEquals(Arrays.asList("英雄联盟", "炉石传说"), texts(list, R.id.left_hand_title));
		assertEquals(Arrays.asList("DOTA2", "星际争霸"), texts(list, R.id.right_hand_title));

		tap(buttons.findViewById(R.id.main_page_view_classify_1_content));
		waitFor(() -> texts(list, R.id.left_hand_title).equals(Arrays.asList("英雄联盟")));
		tap(buttons.findViewById(R.id.main_page_view_classify_other));
		waitFor(() -> texts(list, R.id.left_hand_title).equals(Arrays.asList("星际争霸")));
		tap(row(list, R.id.left_hand_title, "星际争霸").findViewById(R.id.left_hand_item));
		assertEquals("1007", next(main, VideoPlayerActivity.class).getStringExtra("channelID"));
	}

	@Test
	public void aProgramsClockAsksASignedOutUserToSignInAndBooksItForASignedInOne() throws Exception {
		FyzbMainActivity2 main = main(null);
		ListView list = list(main.findViewById(R.id.tlv_main));
		tap(row(list, R.id.program_info_title_down, "联赛第11轮").findViewById(R.id.clock));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		String uid = TestApp.signIn();
		waitFor(() -> PushManager.getInstance().getCurrentTags().isEmpty()); // the new user's reminders
		tap(row(list, R.id.program_info_title_down, "联赛第11轮").findViewById(R.id.clock));
		waitFor(() -> RemindApi.tags(uid).contains("program_f1"));
	}

	@Test
	public void aPullOnAPageBringsTheServersChangedPrograms() throws Exception {
		ListView list = list(gamePage(main(null)));
		waitFor(() -> texts(list, R.id.program_info_title_down).equals(Arrays.asList("全球总决赛")));
		ChannelApi.mainPage = StubServer.data("mainpage.json").replace("全球总决赛", "全球半决赛");
		PullToRefreshBase<?> pull = pull(list);
		assertTrue(pull.isRefreshing());
		waitFor(() -> texts(list, R.id.program_info_title_down).equals(Arrays.asList("全球半决赛")));
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void aRefreshWithoutACategoryDropsItsPage() throws Exception {
		FyzbMainActivity2 main = main(null);
		JSONObject data = new JSONObject(StubServer.data("mainpage.json"));
		JSONArray programs = data.getJSONArray("programs");
		for (int i = programs.length() - 1; i >= 0; i--) {
			if ("游戏".equals(programs.getJSONObject(i).getString("type")))
				programs.remove(i);
		}
		ChannelApi.mainPage = data.toString();
		pull(list(main.findViewById(R.id.tlv_main)));

		ViewGroup menu = (ViewGroup) main.findViewById(R.id.hlv_classify);
		waitFor(() -> menu.getChildCount() == 2);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main_page)).getAdapter().getCount());
	}

	/** Pulls the list down far enough to start its refresh. */
	private static PullToRefreshBase<?> pull(ListView list) {
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) list.getParent();
		float[] ys = { 10, 40, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		return pull;
	}
}
