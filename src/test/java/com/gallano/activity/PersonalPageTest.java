package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static com.gallano.TestApp.next;
import static com.gallano.TestApp.signIn;
import static com.gallano.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.fyzb3.R;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.activity.settings.FyzbSettingsActivity;
import com.gallano.TestApp;
import com.gallano.channel.ChannelHelper;
import com.gallano.push.PushManager;
import com.gallano.service.FyzbService;
import com.gallano.util.GlobalConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ChannelApi;
import stubserver.GambleApi;
import stubserver.RemindApi;

/** The personal page ("mine") opened from the main screen: the user, favourites, history, reminders. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ChannelHelper helper = ChannelHelper.instance();
	private FyzbService service;
	private FyzbMainActivity2 main;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		service = TestApp.startDataService();
		waitFor(() -> helper.getChannelInfo("1002") != null);
		main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
	}

	private FyzbPersonalPageActivity openPersonalPage() throws Exception {
		tap(main.findViewById(R.id.fyzb_title_btn_right));
		return next(main, FyzbPersonalPageActivity.class);
	}

	/** The texts of a page's rows (the list of that pull-to-refresh view). */
	static List<String> rows(Activity page, int list, int text) {
		ListView view = list(page, list);
		return TestApp.texts(adapter(view), view, text);
	}

	/** The list's own rows, without the pull-to-refresh header row. */
	static ListAdapter adapter(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static ListView list(Activity page, int id) {
		return (ListView) ((PullToRefreshBase<?>) page.findViewById(id)).getRefreshableView();
	}

	@Test
	public void thePersonalPageShowsTheSignedInUserAndLeadsToShopEarnGoldAndLogout() throws Exception {
		String uid = signIn();
		FyzbPersonalPageActivity page = openPersonalPage();
		String nick = GlobalConfig.instance().getUserInfo().getUserName();
		assertTrue(nick.startsWith("g")); // the name signIn registers
		assertEquals(nick, ((TextView) page.findViewById(R.id.tv_top_nickname)).getText().toString());
		assertEquals("金矿:" + GambleApi.user(uid).money, ((TextView) page.findViewById(R.id.user_gold_num)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fyzb_personal_shop_area).getVisibility());

		tap(page.findViewById(R.id.fyzb_personal_shop_btn));
		next(page, FyzbMarketActivity.class);
		tap(page.findViewById(R.id.fyzb_personal_gain_money_btn));
		FyzbGainMoneyActivity gain = next(page, FyzbGainMoneyActivity.class);
		assertEquals("金矿:" + GambleApi.user(uid).money, ((TextView) gain.findViewById(R.id.gain_money_gold)).getText().toString());
		assertEquals(View.VISIBLE, gain.findViewById(R.id.gain_money_tip).getVisibility());
		tap(page.findViewById(R.id.fyzb_personal_gain_money_btn));
		assertEquals(View.GONE, next(page, FyzbGainMoneyActivity.class).findViewById(R.id.gain_money_tip).getVisibility());

		// logout in the settings: the page shows the login prompt again
		tap(page.findViewById(R.id.fyzb_title_btn_right));
		tap(next(page, FyzbSettingsActivity.class).findViewById(R.id.settings_logout));
		TextView name = (TextView) page.findViewById(R.id.tv_top_nickname);
		waitFor(() -> page.getString(R.string.press_head_to_log).equals(name.getText().toString()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.fyzb_personal_btn_field).getVisibility());
	}

	@Test
	public void favouritesAndHistoryListWhatWasPlayedAndADeleteSurvivesARestart() throws Exception {
		String sports = helper.getChannelInfo("1001").getChannelName(), basket = helper.getChannelInfo("1002").getChannelName();
		Thread.sleep(550);
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo("1001")));
		Thread.sleep(550);
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo("1002")));
		Thread.sleep(550);
		FyzbEventControler.subscribeChannel(main, helper.getChannelInfo("1001"));

		FyzbPersonalPageActivity page = openPersonalPage();
		tap(page.findViewById(R.id.btn_subscriber));
		assertTrue(rows(page, R.id.fyzb_channels, R.id.timeline_channel_name).contains(sports));
		tap(page.findViewById(R.id.btn_history));
		List<String> history = rows(page, R.id.fyzb_sticky_channels, R.id.timeline_channel_name);
		assertTrue(history.contains(sports));
		assertEquals(0, history.indexOf(basket));

		ListView list = list(page, R.id.fyzb_sticky_channels);
		tap(adapter(list).getView(0, null, list).findViewById(R.id.btn_delete));
		assertFalse(rows(page, R.id.fyzb_sticky_channels, R.id.timeline_channel_name).contains(basket));

		service.onDestroy();
		helper.clearHistoryDData();
		helper.clearSubscriberData();
		Robolectric.buildService(FyzbService.class).create();
		waitFor(() -> helper.isChannelSubscriber("1001"));
		page = openPersonalPage();
		tap(page.findViewById(R.id.btn_history));
		history = rows(page, R.id.fyzb_sticky_channels, R.id.timeline_channel_name);
		assertTrue(history.contains(sports));
		assertFalse(history.contains(basket));

		// a pull ends with the service's answer: the list is read again (the timer alone would not)
		helper.updateHistoryRecord(helper.getChannelInfo("1002"), System.currentTimeMillis());
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) page.findViewById(R.id.fyzb_sticky_channels);
		pull.setRefreshing();
		FyzbPersonalPageActivity shown = page;
		waitFor(() -> !pull.isRefreshing());
		assertTrue(rows(shown, R.id.fyzb_sticky_channels, R.id.timeline_channel_name).contains(basket));
	}

	@Test
	public void aSignedInUsersFavouritesAndPlaysReachTheServerUnderTheUidAndASignedOutUsersStayHere() throws Exception {
		String uid = signIn();
		Thread.sleep(550);
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo("1001")));
		Thread.sleep(550);
		FyzbEventControler.subscribeChannel(main, helper.getChannelInfo("1002"));
		waitFor(() -> ChannelApi.favourites(uid).contains("1002") && ChannelApi.history(uid).containsKey("1001"));
		assertTrue(ChannelApi.history(uid).get("1001").contains("watchTime"));
		Thread.sleep(550);
		FyzbEventControler.subscribeChannel(main, helper.getChannelInfo("1002"));
		waitFor(() -> !ChannelApi.favourites(uid).contains("1002"));

		GlobalConfig.instance().getUserInfo().logout();
		Thread.sleep(550);
		FyzbEventControler.subscribeChannel(main, helper.getChannelInfo("1004"));
		Thread.sleep(550);
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo("1004")));
		Thread.sleep(1000);
		assertTrue(helper.isChannelSubscriber("1004"));
		assertFalse(ChannelApi.favourites(uid).contains("1004"));
		assertFalse(ChannelApi.history(uid).containsKey("1004"));
	}

	@Test
	public void theRemindersPageListsTheProgramsBookedOnTheServerAndDeletesThere() throws Exception {
		String uid = signIn();
		RemindApi.tags(uid).add("program_f2");
		RemindApi.tags(uid).add("live_1002");
		// the service refreshes the signed-in user, and the reminders with it
		FyzbService.ensureServiceStart(app, false, true);
		TestApp.runServices();
		waitFor(() -> PushManager.getInstance().getAllRemindPrograms().size() == 2);

		FyzbPersonalPageActivity page = openPersonalPage();
		assertEquals("[篮球, 综艺]", rows(page, R.id.fyzb_sticky_item, R.id.program_info_title_up).toString());
		ListView list = list(page, R.id.fyzb_sticky_item);
		assertEquals(View.VISIBLE, adapter(list).getView(0, null, list).findViewById(R.id.play_flag).getVisibility());
		tap(adapter(list).getView(1, null, list).findViewById(R.id.delete_btn));
		assertEquals("[篮球]", rows(page, R.id.fyzb_sticky_item, R.id.program_info_title_up).toString());
		waitFor(() -> !RemindApi.tags(uid).contains("program_f2"));
	}
}
