package com.gallano.gamble;

import static com.gallano.TestApp.next;
import static com.gallano.TestApp.signIn;
import static com.gallano.TestApp.tap;
import static com.gallano.TestApp.texts;
import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.TestApp;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;
import com.alipay.android.app.sdk.AliPay;
import com.gallano.activity.AlipayActivity;
import com.gallano.activity.FyzbGuessActivity;
import com.gallano.activity.FyzbGuessChampionshipActivity;
import com.gallano.activity.FyzbGuessGambleActivity;
import com.gallano.activity.FyzbGuessMybetsActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbMarketActivity;
import com.gallano.activity.FyzbMarketPayActivity;
import com.gallano.activity.FyzbMarketPayHosityActivity;
import com.gallano.activity.FyzbPayChooseActivity;
import com.gallano.activity.FyzbPayRecordActivity;
import com.gallano.util.GlobalConfig;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.GambleApi;

/** The Discover tab's guess game against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class GuessGameTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		GambleApi.reset();
		TestApp.startDataService();
		waitFor(() -> GambleManager.getInstance().getGambleMatchs().containsKey("m102"));
	}

	@After
	public void tearDown() {
		GambleManager.getInstance().stopTraceGambleMatch();
	}

	@Test
	public void theDiscoverTabOpensTheServersMatchList() throws Exception {
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		tap(main.findViewById(R.id.main_tab_discover));
		tap(main.findViewById(R.id.rl_guess));

		FyzbGuessActivity guess = next(main, FyzbGuessActivity.class);
		ListView list = ((PullToRefreshStickyListHeadersListView) guess.findViewById(R.id.fyzb_guess_list)).getRefreshableView();
		List<String> titles = texts(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), list, R.id.fyzb_guess_game_title);
		assertEquals("[北京国安 : 上海上港, 湖人 : 勇士, 广州恒大 : 山东鲁能]", titles.toString());
		assertEquals(View.VISIBLE, guess.findViewById(R.id.layout_header).getVisibility());
	}

	/** The match list of the Discover tab's guess screen, then a tap on the row of that match. */
	static FyzbGuessActivity openMatch(FyzbGuessActivity guess, int position) throws Exception {
		ListView list = ((PullToRefreshStickyListHeadersListView) guess.findViewById(R.id.fyzb_guess_list)).getRefreshableView();
		Thread.sleep(550);
		// the pull-to-refresh header row comes before the matches
		list.performItemClick(null, position + 1, position + 1);
		return guess;
	}

	/** The betting page of m101 as a signed-in user reaches it: the row, then the championship page. */
	static FyzbGuessGambleActivity bettingPage() throws Exception {
		FyzbGuessActivity guess = Robolectric.buildActivity(FyzbGuessActivity.class).setup().get();
		openMatch(guess, 0);
		FyzbGuessChampionshipActivity champ = next(guess, FyzbGuessChampionshipActivity.class);
		waitFor(() -> champ.isFinishing());
		final FyzbGuessGambleActivity page = next(champ, FyzbGuessGambleActivity.class);
		// the second team's odds are set after the first team's option is bound
		waitFor(() -> ((TextView) page.findViewById(R.id.gamble_fast_bet_team2_odds)).getText().length() > 0);
		return page;
	}

	/** Opens the bet window on the fast bet's first team, sets the amount and confirms. */
	static View bet(FyzbGuessGambleActivity page, int amount) throws Exception {
		tap(page.findViewById(R.id.gamble_fast_bet_team1));
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(window.findViewById(R.id.switch_to_input_type));
		((TextView) window.findViewById(R.id.bet_num_input)).setText(Integer.toString(amount));
		tap(window.findViewById(R.id.gamble_bet_input_money_footer_btn));
		TextView result = (TextView) window.findViewById(R.id.gamble_bet_result_footer_tv);
		waitFor(() -> result.getText().length() > 0);
		return window;
	}

	@Test
	public void aSignedInBetTakesTheGoldAndShowsInMyBets() throws Exception {
		String uid = signIn();
		FyzbGuessGambleActivity page = bettingPage();
		View window = bet(page, 300);

		assertEquals("等着好运的降临吧!", ((TextView) window.findViewById(R.id.gamble_bet_result_footer_tv)).getText().toString());
		assertEquals(700, GambleApi.user(uid).money);
		waitFor(() -> GlobalConfig.instance().getUserInteractInfo().getMoney() == 700);

		FyzbGuessMybetsActivity mybets = Robolectric.buildActivity(FyzbGuessMybetsActivity.class).setup().get();
		ListView list = (ListView) mybets.findViewById(R.id.fyzb_guess_myber_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("北京国安VS上海上港", ((TextView) row.findViewById(R.id.tv_guess_mybet_title1)).getText().toString());
		assertEquals("300", ((TextView) row.findViewById(R.id.tv_guess_mybet_invest_money)).getText().toString());
		assertEquals("等待结算", ((TextView) row.findViewById(R.id.tv_guess_mybet_state)).getText().toString());
	}

	@Test
	public void aBetAboveTheGoldGetsTheNotEnoughMoneyAnswer() throws Exception {
		String uid = signIn();
		FyzbGuessGambleActivity page = bettingPage();
		GambleApi.user(uid).money = 100;
		View window = bet(page, 300);

		assertEquals("您的余额不足,请检查余额.", ((TextView) window.findViewById(R.id.gamble_bet_result_footer_tv)).getText().toString());
		assertEquals(View.VISIBLE, window.findViewById(R.id.gamble_bet_result_footer_iv_failed).getVisibility());
		assertEquals(100, GambleApi.user(uid).money);
		waitFor(() -> GlobalConfig.instance().getUserInteractInfo().getMoney() == 100);
	}

	@Test
	public void amountsTooLongForANumberAreCappedOrCut() throws Exception {
		signIn();
		FyzbGuessGambleActivity page = bettingPage();
		tap(page.findViewById(R.id.gamble_fast_bet_team1));
		View window = shadowOf(app).getLatestPopupWindow().getContentView();
		tap(window.findViewById(R.id.switch_to_input_type));
		TextView bet = (TextView) window.findViewById(R.id.bet_num_input);
		bet.setText("100000");
		String capped = bet.getText().toString();
		bet.setText("99999999999");
		assertEquals(capped, bet.getText().toString());

		AlipayActivity amounts = Robolectric.buildActivity(AlipayActivity.class).setup().get();
		TextView custom = (TextView) amounts.findViewById(R.id.custom_pay_edittext);
		custom.setText("99999999999");
		assertEquals("9999", custom.getText().toString());
		assertEquals("金矿9999000", ((TextView) amounts.findViewById(R.id.custom_pay_gold)).getText().toString());
	}

	@Test
	public void aSignedOutBetAsksForTheLogin() throws Exception {
		FyzbGuessActivity guess = Robolectric.buildActivity(FyzbGuessActivity.class).setup().get();
		openMatch(guess, 0);
		final FyzbGuessGambleActivity page = next(guess, FyzbGuessGambleActivity.class);
		waitFor(() -> page.findViewById(R.id.gamble_fast_bet_main).getVisibility() == View.VISIBLE);
		tap(page.findViewById(R.id.gamble_fast_bet_team1));

		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(R.id.login_use_email) != null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.gamble_popup_window_mask).getVisibility());
	}

	@Test
	public void aChampionshipIsJoinedForItsCost() throws Exception {
		String uid = signIn();
		bet(bettingPage(), 100);
		waitFor(() -> GlobalConfig.instance().getUserInteractInfo().getMoney() == 900);

		Intent intent = new Intent(app, FyzbGuessChampionshipActivity.class).putExtra("mid", "m101")
				.putExtra("hostTeam", "北京国安").putExtra("guestTeam", "上海上港");
		FyzbGuessChampionshipActivity champ = Robolectric.buildActivity(FyzbGuessChampionshipActivity.class, intent).setup().get();
		GridView grid = (GridView) champ.findViewById(R.id.rl_championship_grid);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		Thread.sleep(550);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("入场费 500 金矿", ((TextView) popup.findViewById(R.id.championship_popup_title)).getText().toString());
		tap(popup.findViewById(R.id.championship_popup_join));

		waitFor(() -> shadowOf(champ).peekNextStartedActivity() != null);
		FyzbGuessGambleActivity page = next(champ, FyzbGuessGambleActivity.class);
		assertEquals("c1", page.getIntent().getStringExtra("championshipId"));
		assertEquals(400, GambleApi.user(uid).money);
		TextView chips = (TextView) page.findViewById(R.id.fyzb_my_championship_chip);
		waitFor(() -> "筹码:10000".equals(chips.getText().toString()));
	}

	@Test
	public void theMarketListsTheGoodsAndAnExchangeIsInTheHistory() throws Exception {
		String uid = signIn();
		FyzbMarketActivity market = Robolectric.buildActivity(FyzbMarketActivity.class).setup().get();
		ListView goods = (ListView) market.findViewById(R.id.lv_shop_goods);
		waitFor(() -> goods.getAdapter() != null);
		assertEquals("[10元话费, 20元支付宝现金, 5000金矿]", texts(goods.getAdapter(), goods, R.id.tv_goods_title).toString());
		tap(goods.getAdapter().getView(1, null, goods).findViewById(R.id.bt_goto_pay));

		FyzbMarketPayActivity pay = next(market, FyzbMarketPayActivity.class);
		((TextView) pay.findViewById(R.id.mobile_topup_num)).setText("pay@mail.example");
		tap(pay.findViewById(R.id.bt_mobile_gotopay));
		waitFor(() -> pay.findViewById(R.id.layout_charge_success).getVisibility() == View.VISIBLE);
		assertEquals(10, GambleApi.user(uid).tickets);

		tap(pay.findViewById(R.id.fyzb_title_btn_right));
		FyzbMarketPayHosityActivity history = next(pay, FyzbMarketPayHosityActivity.class);
		ListView records = (ListView) history.findViewById(R.id.iv_lv_market_hosity);
		waitFor(() -> records.getAdapter() != null);
		assertEquals("[pay@mail.example]", texts(records.getAdapter(), records, R.id.tv_buyhosity_content).toString());
		assertEquals("[20]", texts(records.getAdapter(), records, R.id.tv_buyhosity_price).toString());
	}

	@Test
	public void aRechargeEndsUnpaidAndWaitsInThePayRecords() throws Exception {
		signIn();
		AlipayActivity amounts = Robolectric.buildActivity(AlipayActivity.class).setup().get();
		tap(amounts.findViewById(R.id.pay_5));
		FyzbPayChooseActivity checkout = next(amounts, FyzbPayChooseActivity.class);
		ShadowToast.reset();
		tap(checkout.findViewById(R.id.sure_btn));

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
		assertTrue(AliPay.lastOrder.contains("total_fee=\"5\""));

		FyzbPayRecordActivity records = Robolectric.buildActivity(FyzbPayRecordActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.pay_record_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("[待支付]", texts(list.getAdapter(), list, R.id.record_order_status).toString());
		assertEquals("[金矿:5000]", texts(list.getAdapter(), list, R.id.pay_record_gold_num).toString());
		String order = texts(list.getAdapter(), list, R.id.pay_order_record_num).get(0);
		assertTrue(AliPay.lastOrder.contains(order.substring(order.indexOf(':') + 1)));
	}

	@Test
	public void thePlayersGamblePanelShowsTheGambleOfThePlayingChannel() throws Exception {
		waitFor(() -> ChannelHelper.instance().getChannelInfo("1002") != null);
		String uid = signIn();
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		Thread.sleep(600);
		assertTrue(FyzbEventControler.playChannel(main, ChannelHelper.instance().getChannelInfo("1002")));
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		VideoPlayerActivity player = controller.get();

		assertEquals("湖人vs勇士", ((TextView) player.findViewById(R.id.fyzb_portrait_gamle_title)).getText().toString());
		ViewGroup handicaps = (ViewGroup) player.findViewById(R.id.ll_gamble_binding_handicaps);
		waitFor(() -> handicaps.getChildCount() == 1);
		GridView grid = (GridView) handicaps.getChildAt(0).findViewById(R.id.fyzb_gamble_grid);
		assertEquals("[湖人胜, 勇士胜]", texts(grid.getAdapter(), grid, R.id.gamble_option_name).toString());
		Thread.sleep(550);
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View window = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("勇士胜", ((TextView) window.findViewById(R.id.gamble_bet_input_money_header_my_bet)).getText().toString());

		// turned, with no gold: the free gold comes, and the bet it leads to is half of it
		shadowOf(app).getLatestPopupWindow().dismiss();
		GambleApi.user(uid).money = 0;
		GlobalConfig.instance().getUserInteractInfo().setMoney(0);
		Configuration turned = new Configuration(player.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		Thread.sleep(550);
		grid.performItemClick(null, 1, 1);
		View turnedWindow = shadowOf(app).getLatestPopupWindow().getContentView();
		waitFor(() -> turnedWindow.findViewById(R.id.need_more_ore_footer_free_ore).getVisibility() == View.VISIBLE);
		tap(turnedWindow.findViewById(R.id.gamble_need_more_ore_go_to_bet));
		assertTrue(((TextView) turnedWindow.findViewById(R.id.gamble_bet_details)).getText().toString().startsWith("下注250,"));
	}
}
