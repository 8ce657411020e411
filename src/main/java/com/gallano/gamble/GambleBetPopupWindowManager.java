/*
 * Builds and drives a three-page popup for betting on one option of a match handicap, paid either
 * from the user's coin balance (normal) or from a championship balance (tournament). showBetWindow
 * inflates the pages, wires every listener, shows the popup and picks the starting page.
 * switchWindowMode then moves the pager between page 0 (out of coins: free grant or recharge),
 * page 1 (amount entry by slider or text) and page 2 (result). The stake lives in mBetCount and is
 * mirrored in the text field and in the seek bar, whose progress is a percentage of leftMoney.
 * BetManagerClickListener sends the bet through GambleManager and maps the returned code to the
 * result page on the UI thread of the Activity passed as context.
 */
package com.gallano.gamble;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallano.activity.AlipayActivity;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.gamble.alipay.UserGambleManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.ui.FyzbMarqueeTextView;
import com.gallano.ui.NoScrollViewPager;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One shared instance; the fields below hold the match, option, balances and views of the window
 * most recently opened by showBetWindow.
 */
@SuppressLint("NewApi")
public class GambleBetPopupWindowManager {
	/**
	 * Read only by the analytics calls, where "discover" or "play" picks the event names; it is a
	 * separate value from the from parameter of showBetWindow, which picks normal or tournament.
	 */
	public static String from ="";
	private Context mContext;
	private static GambleBetPopupWindowManager instance = null;
	private GambleMatch mCurrentMatch;
	private GambleHandicap mCurrentHandicap;
	private GambleMatchOption mCurrentMatchOption;
	/**
	 * Passed unchanged to doBet or doChampionshipBet when the bet is confirmed.
	 */
	private int mBetType;
	/**
	 * Current stake, kept in step with bet_num_input by the text watcher and by the all-in and +/-
	 * buttons, and sent as the amount on confirm.
	 */
	private int mBetCount;
	/**
	 * Only sent with tournament bets.
	 */
	private String mChampionshipId;

	private PopupWindow gamblePopupWindow = null;
	private BetManagerClickListener listener;
	private ProgressBar viewLoading, gamble_free_loading_view;
	private RelativeLayout gamble_bet_input_money_footer, gamble_bet_need_more_ore_footer;
	private static LayoutInflater inflater = null;
	private View bet_input_money, bet_result, bet_need_more_ore;
	private List<View> betViews = null;
	private EditText bet_num_input;
	private SeekBar bet_num_seek;
	/**
	 * leftMoney is the largest stake allowed: the tournament balance, or for normal bets the coin
	 * balance capped at BET_NORMAL_MAX_NUM. userMoney is the full balance shown on the entry page,
	 * e.g. 8000 coins gives leftMoney 5000 and userMoney 8000.
	 */
	private int leftMoney = 0, userMoney = 0;
	private TextView gamble_bet_result_footer_tv, gamble_all_in_btn, gamble_free_times, freeMoney;
	public static final String PLAY = "play", DISCOVER = "discover";
	/**
	 * Written by showBetWindow; decides which login source tag is set when a user who is not
	 * logged in confirms a bet.
	 */
	public static String currentTheme = "theme_player";
	public static final String THEME_PLAYER = "theme_player", THEME_DISCOVER = "theme_discover";
	/**
	 * Mode codes for switchWindowMode: FREE_ORE and ASK_RECHARGE show page 0, GOLD_NUM_INPUT and
	 * GOLD_NUM_SCROLL page 1, BET_SUCCEED and BET_FAILED page 2.
	 */
	public static final int ASK_RECHARGE = 10002, FREE_ORE = 10001, BET_SUCCEED = 10003, BET_FAILED = 10004,
			GOLD_NUM_INPUT = 10005, GOLD_NUM_SCROLL = 10006;

	public static final String BET_TOURNAMENT = "tournament";
	public static final String BET_NORMAL = "normal";
	/**
	 * Chooses which server call confirms the bet and which extras show: championship tags and
	 * all-in button for tournaments, the cap toast for normal bets.
	 */
	private String currentBetType = BET_NORMAL;
	private TextView gamble_free_recharge, user_gold_num, switch_to_input_type, gamble_bet_input_money_footer_btn,
			gamble_bet_result_footer_btn;
	private TextView gamble_bet_details, gamble_need_more_ore_go_to_bet, gamble_need_more_ore_go_to_recharge;
	private FyzbMarqueeTextView gamble_bet_input_money_header_my_bet, gamble_bet_result_header_my_bet;
	private ImageView bet_decrease, bet_increase, gamble_bet_result_footer_iv_succeed, gamble_bet_result_footer_iv_failed, chip_iv, gold_iv, gamble_input_championship_tag, gamble_result_championship_tag;
	private RelativeLayout need_more_ore_footer_free_ore, need_more_ore_footer_ask_recharge;
	private static final int BET_NORMAL_MAX_NUM = 5000;
	/**
	 * Match id to the time in milliseconds of the last successful bet on an instant match; static,
	 * so the interval check in showBetWindow still sees it when the window is opened again.
	 */
	private static HashMap<String, Long> betRecordMap = new HashMap<String, Long>();
	/**
	 * False while an instant match is inside its bet interval; the confirm button then stays grey
	 * and only shows a toast.
	 */
	private boolean canBet = true;
	/**
	 * True when the match gamble type is "instant"; only such matches are throttled and recorded
	 * in betRecordMap.
	 */
	private boolean isInstant = false;

	private GambleBetPopupWindowManager() {
	}

	/**
	 * Creates the shared manager on first call and returns that same object on every later call.
	 */
	public static GambleBetPopupWindowManager instance() {
		if (instance == null) {
			instance = new GambleBetPopupWindowManager();
		}
		return instance;
	}

	/**
	 * Opens the popup centred over parent and shows mask behind it. from "tournament" takes the
	 * limit from info.getLeft() and preselects the fraction defauleNum of it; from "normal" uses
	 * the stored coin balance and preselects half of leftMoney. Each call inflates fresh pages and
	 * rebinds every view field. context must be an Activity whenever a server callback is posted
	 * through it.
	 */
	public void showBetWindow(Context context, String theme, final View parent, final View mask, GambleMatch currentMatch,
			String championshipId, final GambleHandicap currentHandicap, final GambleMatchOption currentMatchOption,
			int betType, float defauleNum, String from, GambleMyChampisonshipInfo info) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mCurrentMatch = currentMatch;
		mCurrentHandicap = currentHandicap;
		mCurrentMatchOption = currentMatchOption;
		mChampionshipId = championshipId;
		mBetType = betType;
		currentTheme = theme;
		
		// isInstant is only reassigned when the type is non-empty; an exception here is printed
		// and setup carries on.
		try {
			String gambleType = mCurrentMatch.getGambleType();
			if(StringUtils.isNotEmpty(gambleType))
				isInstant = "instant".equals(gambleType) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Resources resources = GlobalConfig.instance().getResources();
		// Tournament bets never count as instant, so they skip the interval check below, and their
		// limit is the whole championship balance.
		if (StringUtils.isEquals(from, BET_TOURNAMENT)) {
			isInstant = false;
			leftMoney = info.getLeft();
			userMoney = leftMoney;
			currentBetType = BET_TOURNAMENT;
			bet_input_money = inflater.inflate(R.layout.gamble_bet_input_money_discover, null, false);
			bet_result = inflater.inflate(R.layout.gamble_bet_result_discover, null, false);
			bet_need_more_ore = inflater.inflate(R.layout.gamble_bet_need_more_ore_discover, null, false);
		} else {
			// Normal bets are capped at BET_NORMAL_MAX_NUM: a balance of 3200 gives leftMoney
			// 3200, a balance of 9000 gives 5000.
			leftMoney = GlobalConfig.instance().getUserInteractInfo().getMoney() > BET_NORMAL_MAX_NUM ? BET_NORMAL_MAX_NUM : GlobalConfig
					.instance().getUserInteractInfo().getMoney();
			userMoney = GlobalConfig.instance().getUserInteractInfo().getMoney();
			currentBetType = BET_NORMAL;
			bet_input_money = inflater.inflate(R.layout.gamble_bet_input_money_discover, null, false);
			bet_result = inflater.inflate(R.layout.gamble_bet_result_discover, null, false);
			bet_need_more_ore = inflater.inflate(R.layout.gamble_bet_need_more_ore_discover, null, false);
		}
		View view = inflater.inflate(R.layout.gamble_bet_popopwindow_public, null);
		// Focusable popup; together with the background drawable set below, outside touches
		// dismiss it.
		gamblePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		gamblePopupWindow.setOutsideTouchable(true);
		gamblePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// One listener instance serves every clickable view and dispatches on the view id.
		listener = new BetManagerClickListener();
		// Need More Ore Page
		gamble_need_more_ore_go_to_bet = (TextView) bet_need_more_ore.findViewById(R.id.gamble_need_more_ore_go_to_bet);
		gamble_need_more_ore_go_to_recharge = (TextView) bet_need_more_ore.findViewById(R.id.gamble_need_more_ore_go_to_recharge);
		// Input Money Page
		gamble_bet_input_money_footer_btn = (TextView) bet_input_money.findViewById(R.id.gamble_bet_input_money_footer_btn);
		// Result Page
		gamble_bet_result_footer_btn = (TextView) bet_result.findViewById(R.id.gamble_bet_result_footer_btn);
		// Click Listener
		gamble_need_more_ore_go_to_bet.setOnClickListener(listener);
		gamble_need_more_ore_go_to_recharge.setOnClickListener(listener);
		gamble_bet_input_money_footer_btn.setOnClickListener(listener);
		gamble_bet_result_footer_btn.setOnClickListener(listener);
		// Need More Ore Page
		gamble_free_times = (TextView) bet_need_more_ore.findViewById(R.id.gamble_free_times);
		gamble_bet_need_more_ore_footer = (RelativeLayout) bet_need_more_ore.findViewById(R.id.gamble_bet_need_more_ore_footer);
		gamble_free_loading_view = (ProgressBar) bet_need_more_ore.findViewById(R.id.loading_view);
		freeMoney = (TextView) bet_need_more_ore.findViewById(R.id.free_money);
		gamble_free_recharge = (TextView) bet_need_more_ore.findViewById(R.id.gamble_free_recharge);
		need_more_ore_footer_free_ore = (RelativeLayout) bet_need_more_ore.findViewById(R.id.need_more_ore_footer_free_ore);
		need_more_ore_footer_ask_recharge = (RelativeLayout) bet_need_more_ore.findViewById(R.id.need_more_ore_footer_ask_recharge);
		// Underlines the recharge text; tapping it opens AlipayActivity while the popup stays
		// open.
		gamble_free_recharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		gamble_free_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent rechargeInent = new Intent(mContext, AlipayActivity.class);
				mContext.startActivity(rechargeInent);
			}
		});
		// Input Money Page
		gamble_bet_input_money_header_my_bet = (FyzbMarqueeTextView) bet_input_money
				.findViewById(R.id.gamble_bet_input_money_header_my_bet);
		user_gold_num = (TextView) bet_input_money.findViewById(R.id.user_gold_num);
		switch_to_input_type = (TextView) bet_input_money.findViewById(R.id.switch_to_input_type);
		switch_to_input_type.setOnClickListener(listener);
		gamble_bet_details = (TextView) bet_input_money.findViewById(R.id.gamble_bet_details);
		bet_decrease = (ImageView) bet_input_money.findViewById(R.id.bet_decrease);
		bet_increase = (ImageView) bet_input_money.findViewById(R.id.bet_increase);
		bet_decrease.setOnClickListener(listener);
		bet_increase.setOnClickListener(listener);
		bet_num_input = (EditText) bet_input_money.findViewById(R.id.bet_num_input);
		gamble_all_in_btn = (TextView) bet_input_money.findViewById(R.id.gamble_all_in_btn);
		chip_iv = (ImageView) bet_input_money.findViewById(R.id.chip_iv);
		gold_iv = (ImageView) bet_input_money.findViewById(R.id.gold_iv);
		gamble_input_championship_tag = (ImageView) bet_input_money.findViewById(R.id.gamble_input_championship_tag);
		// The championship tag and the all-in button are shown only for tournament bets.
		if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
			gamble_input_championship_tag.setVisibility(View.GONE);
			gamble_all_in_btn.setVisibility(View.INVISIBLE);
		} else {
			gamble_input_championship_tag.setVisibility(View.VISIBLE);
			gamble_all_in_btn.setVisibility(View.VISIBLE);
		}
		//滚球盘需按下注间隔判断是否能下注
		if (isInstant){
			if(betRecordMap.containsKey(mCurrentMatch.get_id())){
				long time = System.currentTimeMillis() - betRecordMap.get(mCurrentMatch.get_id());
				if (time < GambleManager.getInstance().getIntervalTime()){
					canBet = false;
				} else {
					canBet = true;
				}
			} else {
				canBet = true;
			}
		} else {
			canBet = true;
		}
		 // The confirm label and background start from canBet; the watchers below repaint only the
		 // background, never the label.
		 if (canBet){
			 gamble_bet_input_money_footer_btn.setText("确定");
			 if (Build.VERSION.SDK_INT < 16) {
					gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.personal_login_selector));
				} else {
					gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.personal_login_selector));
				}
		 } else {
			 if (Build.VERSION.SDK_INT < 16) {
					gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.gamble_input_null));
				} else {
					gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.gamble_input_null));
				}
			 gamble_bet_input_money_footer_btn.setText("暂不能下注");
		 }
		gamble_all_in_btn.setOnClickListener(listener);
		viewLoading = (ProgressBar) bet_input_money.findViewById(R.id.loading_view);
		gamble_bet_input_money_footer = (RelativeLayout) bet_input_money.findViewById(R.id.gamble_bet_input_money_footer);
		gamble_bet_input_money_footer.setVisibility(View.VISIBLE);
		viewLoading.setVisibility(View.GONE);
		// Turns typed text into a stake: strips one leading zero, clamps to leftMoney, maps empty
		// text to 0, then syncs mBetCount, the slider percentage and the detail line. It only runs
		// on text changes, the first of which is the setText near the end of this method, after
		// bet_num_seek is bound.
		bet_num_input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText inside this callback re-enters the watcher; the flag turns those nested
				// calls into no-ops so the normalisation runs once per edit.
				if (!isTextSetting) {
					isTextSetting = true;
					String input = s.toString();
					// E.g. typing 7 after "0" gives "07", which is rewritten to "7"; a lone "0" is
					// left alone.
					if (input.length() > 1 && input.startsWith("0")) {
						input = input.substring(1);
						bet_num_input.setText(input);
					}
					if (StringUtils.isNotEmpty(input)) {
						// Comparing as BigInteger lets input too long for an int still be checked;
						// e.g. with leftMoney 3000 the input "4500" is rewritten to "3000" with
						// the bar at 100.
						if (new BigInteger(input).compareTo(BigInteger.valueOf(leftMoney)) >= 0) {
							bet_num_input.setText(leftMoney + "");
							bet_num_seek.setProgress(100);
							if (StringUtils.isEquals(currentBetType, BET_NORMAL) && leftMoney >= BET_NORMAL_MAX_NUM) {
								UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "普通下注金额不能超出" + BET_NORMAL_MAX_NUM
										+ ",大额下注请参与锦标赛。");
							}
							mBetCount = leftMoney;
						} else {
							// Progress is the rounded percentage of leftMoney: input 750 with
							// leftMoney 3000 gives 25.
							bet_num_seek.setProgress(Math.round((float) (Integer.valueOf(input) - 0) / leftMoney * 100));
							mBetCount = Integer.valueOf(input);
						}
					} else {
						bet_num_input.setText("0");
						bet_num_seek.setProgress(0);
						mBetCount = Integer.valueOf(0);
					}
					changeBetDetails(mBetCount);
					// Keeps the cursor after the digits of the normalised amount.
					bet_num_input.setSelection((mBetCount + "").length());
					isTextSetting = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Greys the confirm button for empty or zero text; otherwise paints it by canBet.
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s.toString()) || (new BigInteger(s.toString()).signum() == 0)) {
					if (Build.VERSION.SDK_INT < 16) {
						gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.gamble_input_null));
					} else {
						gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.gamble_input_null));
					}
				} else {
					if (canBet){
						if (Build.VERSION.SDK_INT < 16) {
							gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.personal_login_selector));
						} else {
							gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.personal_login_selector));
						}
					} else {
						if (Build.VERSION.SDK_INT < 16) {
							gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.gamble_input_null));
						} else {
							gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.gamble_input_null));
						}
					}
				}
			}
		});
		bet_num_seek = (SeekBar) bet_input_money.findViewById(R.id.bet_num_seek);
		bet_num_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar is turned into an amount only on release: progress 40 with leftMoney
				// 3000 sets "1200", and the text watcher then updates mBetCount and the details.
				bet_num_input.setText(Math.round((float) seekBar.getProgress() / 100 * leftMoney) + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (bet_num_seek.getProgress() == 0) {
					if (Build.VERSION.SDK_INT < 16) {
						gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.gamble_input_null));
					} else {
						gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.gamble_input_null));
					}
				} else {
					if (canBet){
						if (Build.VERSION.SDK_INT < 16) {
							gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.personal_login_selector));
						} else {
							gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.personal_login_selector));
						}
					} else {
						if (Build.VERSION.SDK_INT < 16) {
							gamble_bet_input_money_footer_btn.setBackgroundDrawable(resources.getDrawable(R.drawable.gamble_input_null));
						} else {
							gamble_bet_input_money_footer_btn.setBackground(resources.getDrawable(R.drawable.gamble_input_null));
						}
					}
				}
			}
		});
		// Result Page
		gamble_bet_result_header_my_bet = (FyzbMarqueeTextView) bet_result.findViewById(R.id.gamble_bet_result_header_my_bet);
		gamble_bet_result_footer_iv_succeed = (ImageView) bet_result.findViewById(R.id.gamble_bet_result_footer_iv_succeed);
		gamble_bet_result_footer_iv_failed = (ImageView) bet_result.findViewById(R.id.gamble_bet_result_footer_iv_failed);
		gamble_bet_result_footer_tv = (TextView) bet_result.findViewById(R.id.gamble_bet_result_footer_tv);
		gamble_result_championship_tag = (ImageView) bet_result.findViewById(R.id.gamble_result_championship_tag);
		if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
			gamble_result_championship_tag.setVisibility(View.GONE);
		} else {
			gamble_result_championship_tag.setVisibility(View.VISIBLE);
		}
		// The pager must be bound before the switchWindowMode calls below, and the order pages are
		// added here fixes the indexes 0, 1 and 2 that switchWindowMode uses.
		pager = (NoScrollViewPager) view.findViewById(R.id.gamble_bet_window_viewpager);
		betViews = new ArrayList<View>();
		betViews.add(bet_need_more_ore);
		betViews.add(bet_input_money);
		betViews.add(bet_result);
		pager.setAdapter(adapter);
		// Clearing the field on dismiss makes later dismissBetWindow calls do nothing until a new
		// window is shown.
		gamblePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mask.setVisibility(View.GONE);
				gamblePopupWindow = null;
			}
		});
		gamblePopupWindow.setAnimationStyle(R.style.GambleAnim);
		gamblePopupWindow.setFocusable(true);
		gamblePopupWindow.update();
		gamblePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		mask.setVisibility(View.VISIBLE);
		// Tournaments go straight to the slider page with the chip icon. Normal bets show the gold
		// icon and, when less than 50 may be staked, first ask the server for a free grant while
		// page 0 shows its spinner.
		if (StringUtils.isEquals(from, BET_TOURNAMENT)){
			switchWindowMode(GOLD_NUM_SCROLL, "", 0);
			gold_iv.setVisibility(View.INVISIBLE);
			chip_iv.setVisibility(View.VISIBLE);
		} else if (StringUtils.isEquals(from, BET_NORMAL)){
			gold_iv.setVisibility(View.VISIBLE);
			chip_iv.setVisibility(View.INVISIBLE);	
			if(leftMoney < 50){
				gamble_free_loading_view.setVisibility(View.VISIBLE);
				gamble_bet_need_more_ore_footer.setVisibility(View.INVISIBLE);
				// The answer is posted to the UI thread through the Activity before any view is
				// touched. Codes 0 and -2 store the returned balance and broadcast a money-changed
				// intent; 0 also shows the grant on page 0, while -2 goes to the slider page. -3
				// asks to recharge only when leftMoney is 0, -1234 always does, and other codes
				// change nothing.
				GambleManager.getInstance().getFreeMoney(new GambleGetFreeMoneyResultListener() {
					@Override
					public void onResult(final GambleGetFreeMoneyResult gambleGetFreeMoneyResult) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (gambleGetFreeMoneyResult.getRet()) {
								case -1234:
									switchWindowMode(ASK_RECHARGE, "", 0);
									break;
								case -3:
									if (leftMoney == 0){
										switchWindowMode(ASK_RECHARGE, "", 0);
									} else {
										switchWindowMode(GOLD_NUM_SCROLL, "", 0);
									}
									break;
								case -2:
									switchWindowMode(GOLD_NUM_SCROLL, "", 0);
									GlobalConfig.instance().getUserInteractInfo().setMoney(gambleGetFreeMoneyResult.getMoney());
									Intent intent2 = new Intent();
									intent2.setAction("android.intent.action.user_noney_changed");
									intent2.putExtra("reason", "user_money_changed");
									GlobalConfig.instance().getApplicationContext().sendBroadcast(intent2);
									break;
								case 0:
									switchWindowMode(
											FREE_ORE,
											"系统第" + gambleGetFreeMoneyResult.getNumber() + "次(每天"
													+ gambleGetFreeMoneyResult.getMaxNumber() + "次)赠送您",
											gambleGetFreeMoneyResult.getCount());
									GlobalConfig.instance().getUserInteractInfo().setMoney(gambleGetFreeMoneyResult.getMoney());
									Intent intent = new Intent();
									intent.setAction("android.intent.action.user_noney_changed");
									intent.putExtra("reason", "user_money_changed");
									GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
									break;
								default:
									break;
								}
							}
						});
					}
				});
			} else {
				switchWindowMode(GOLD_NUM_SCROLL, "", 0);
			}
		}
		// Default stake: a tournament with 1000 left and defauleNum 0.3 gives 300; a normal bet
		// with leftMoney 5000 gives 2500. Setting the text runs the watcher, which clamps the
		// value and moves the slider.
		if(StringUtils.isEquals(from, BET_TOURNAMENT)){
			mBetCount = (int) (info.getLeft() * (defauleNum));
		} else if (StringUtils.isEquals(from, BET_NORMAL)) {
			mBetCount = (int) (leftMoney * 0.5);
		}
		bet_num_input.setText(mBetCount + "");
		changeBetDetails(mBetCount);
		// Uses the static from field, not the parameter, to name the open event.
		if(GambleBetPopupWindowManager.from.equals("discover")){
			FyzbStatService.instance().onPageView("discoverBetOpen");
		}else if (GambleBetPopupWindowManager.from.equals("play")) {
			FyzbStatService.instance().onPageView("playPortraitBetOpen");
		}
	}

	/**
	 * Rates are in thousandths: rate 1850 with a stake of 200 shows odds 1.85 and a payout of
	 * round(200 / 1000.0 * 1850) = 370.
	 */
	private void changeBetDetails(int myBet) {
		gamble_bet_details.setText("下注" + myBet + ",赔率" + mCurrentMatchOption.getRate() / 1000.0 + ",猜对则获得"
				+ Math.round(myBet / 1000.0 * mCurrentMatchOption.getRate()));
	}

	/**
	 * Serves the three fixed pages from betViews, using each page view as its own key, so
	 * isViewFromObject is an identity check; betViews is filled before setAdapter.
	 */
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return betViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops a page view the pager no longer keeps; instantiateItem adds the same object
			// back when it is needed again.
			container.removeView(betViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(betViews.get(position));
			return betViews.get(position);
		}
	};
	private boolean isTextSetting;
	private NoScrollViewPager pager;

	/**
	 * Does nothing when no window is showing, since onDismiss clears the field.
	 */
	public void dismissBetWindow() {
		if (gamblePopupWindow != null) {
			gamblePopupWindow.dismiss();
		}
	}

	/**
	 * Moves the pager without animation and fills the target page. msg is the grant text for
	 * FREE_ORE or the result text for BET_SUCCEED and BET_FAILED; money is shown only by FREE_ORE,
	 * and unknown modes do nothing. It needs the pager and page views bound by showBetWindow.
	 */
	public void switchWindowMode(int MODE, String msg, int money) {
		switch (MODE) {
		case FREE_ORE:
			// Free grant: show the times text and amount, and swap the spinner for the footer.
			pager.setCurrentItem(0, false);
			need_more_ore_footer_free_ore.setVisibility(View.VISIBLE);
			need_more_ore_footer_ask_recharge.setVisibility(View.INVISIBLE);
			gamble_free_times.setText(msg);
			freeMoney.setText("" + money);
			gamble_free_loading_view.setVisibility(View.INVISIBLE);
			gamble_bet_need_more_ore_footer.setVisibility(View.VISIBLE);
			break;
		case ASK_RECHARGE:
			pager.setCurrentItem(0, false);
			need_more_ore_footer_free_ore.setVisibility(View.INVISIBLE);
			need_more_ore_footer_ask_recharge.setVisibility(View.VISIBLE);
			gamble_free_loading_view.setVisibility(View.INVISIBLE);
			gamble_bet_need_more_ore_footer.setVisibility(View.VISIBLE);
			break;
		case BET_SUCCEED:
			// Success and failure share page 2 and differ only in the icon shown and the message.
			pager.setCurrentItem(2, false);
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			gamble_bet_result_footer_iv_succeed.setVisibility(View.VISIBLE);
			gamble_bet_result_footer_iv_failed.setVisibility(View.INVISIBLE);
			gamble_bet_result_footer_tv.setText(msg);
			gamble_bet_result_header_my_bet.setText(mCurrentMatchOption.getName());
			break;
		case BET_FAILED:
			pager.setCurrentItem(2, false);
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			gamble_bet_result_footer_iv_succeed.setVisibility(View.INVISIBLE);
			gamble_bet_result_footer_iv_failed.setVisibility(View.VISIBLE);
			gamble_bet_result_footer_tv.setText(msg);
			gamble_bet_result_header_my_bet.setText(mCurrentMatchOption.getName());
			break;
		case GOLD_NUM_INPUT:
			// The two entry modes differ only in which control is visible and in the toggle label;
			// both show the full balance userMoney.
			pager.setCurrentItem(1, false);
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			user_gold_num.setText(userMoney + "");
			switch_to_input_type.setText("滑动输入");
			bet_num_seek.setVisibility(View.INVISIBLE);
			bet_num_input.setVisibility(View.VISIBLE);
			break;
		case GOLD_NUM_SCROLL:
			pager.setCurrentItem(1, false);
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			user_gold_num.setText(userMoney + "");
			switch_to_input_type.setText("手动输入");
			bet_num_input.setVisibility(View.INVISIBLE);
			bet_num_seek.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles clicks from all three pages by view id; every handler reads and writes the manager's
	 * shared fields.
	 */
	class BetManagerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.switch_to_input_type:
				// Toggles between text and slider entry by checking which control is visible now.
				if (bet_num_input.getVisibility() == View.INVISIBLE || bet_num_input.getVisibility() == View.GONE) {
					switchWindowMode(GOLD_NUM_INPUT, "", 0);
				} else {
					switchWindowMode(GOLD_NUM_SCROLL, "", 0);
				}
				break;
			case R.id.gamble_all_in_btn:
				// All-in, shown only for tournaments, stakes the whole of leftMoney.
				mBetCount = leftMoney;
				bet_num_input.setText(mBetCount + "");
				bet_num_seek.setProgress(100);
				break;
			case R.id.bet_decrease:
				// Steps down by 100: 250 becomes 150, while 60 drops to 0 with a toast.
				if (mBetCount - 100 >= 0) {
					mBetCount = mBetCount - 100;
					bet_num_input.setText(mBetCount + "");
					bet_num_seek.setProgress(Math.round((float) (mBetCount - 0) / leftMoney * 100));
				} else {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "少年,不能再少了..");
					mBetCount = 0;
					bet_num_input.setText("0");
					bet_num_seek.setProgress(0);
				}
				break;
			case R.id.bet_increase:
				// Steps up by 100, clamped: with leftMoney 3000, 2950 becomes 3000 rather than
				// 3050, and the cap toast (normal) or the balance toast (tournament) is shown.
				if ((mBetCount + 100) >= leftMoney) {
					mBetCount = leftMoney;
					bet_num_input.setText(leftMoney + "");
					bet_num_seek.setProgress(100);
					if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
						if (leftMoney >= BET_NORMAL_MAX_NUM) {
							UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "普通下注金额不能超出" + BET_NORMAL_MAX_NUM
									+ ",大额下注请参与锦标赛。");
						}
					} else if (StringUtils.isEquals(currentBetType, BET_TOURNAMENT)) {
						UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "亲,你的余额不足..");
					}
				} else {
					mBetCount = mBetCount + 100;
					bet_num_input.setText(mBetCount + "");
					bet_num_seek.setProgress(Math.round(((float) (mBetCount + 0) / leftMoney) * 100));
				}
				break;
			case R.id.gamble_need_more_ore_go_to_bet:
				// Leaving page 0 after a grant: re-read the stored balance, which the grant
				// handler updated, recompute the cap, preselect half and show the slider page.
				leftMoney = GlobalConfig.instance().getUserInteractInfo().getMoney() <= BET_NORMAL_MAX_NUM ? GlobalConfig.instance()
						.getUserInteractInfo().getMoney() : BET_NORMAL_MAX_NUM;
				userMoney = GlobalConfig.instance().getUserInteractInfo().getMoney();
				mBetCount = leftMoney / 2;
				bet_num_input.setText(mBetCount + "");
				changeBetDetails(mBetCount);
				switchWindowMode(GOLD_NUM_SCROLL, "", 0);
				break;
			case R.id.gamble_need_more_ore_go_to_recharge:
				// Closes the popup before opening the recharge screen.
				gamblePopupWindow.dismiss();
				Intent intent = new Intent(mContext, AlipayActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.gamble_bet_input_money_footer_btn:
				// Confirm path: blocked inside the instant interval, refused at a stake of 0, and
				// redirected to login when the user is not logged in.
				if (canBet){
					if (mBetCount == 0) {
						UIUtils.showToast(mContext, "亲,请选择下注金额..");
					} else {
						if (GlobalConfig.instance().getUserInfo().checkLogin()) {
							if (GambleBetPopupWindowManager.from.equals("discover")) {
								FyzbStatService.instance().onPageView("discoverBetForward");
							}else if (GambleBetPopupWindowManager.from.equals("play")) {
								FyzbStatService.instance().onPageView("playPortraitBetForward");
							}
							// The footer is hidden and the spinner shown until the server answers;
							// each known code moves to page 2, and the default case restores the
							// footer so the user can try again.
							gamble_bet_input_money_footer.setVisibility(View.INVISIBLE);
							viewLoading.setVisibility(View.VISIBLE);
							if (StringUtils.isEquals(currentBetType, BET_TOURNAMENT)) {
								// Tournament bets also send mChampionshipId; both calls send the
								// option rate and id, the stake and mBetType.
								GambleManager.getInstance().doChampionshipBet(mCurrentMatch.get_id(), mChampionshipId,
										mCurrentHandicap.getId(), mCurrentMatchOption.getRate(), mCurrentMatchOption.getId(),
										mBetCount, mBetType, new GambleDoBetResultListener() {
											@Override
											public void onDoBetResult(final int resultCode, int type, final int moneyLeft) {
												((Activity) mContext).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														switch (resultCode) {
														// Each known code shows page 2 with its own message;
														// money shortage and success also refresh the stored
														// user info.
														case GambleDoBetResult.RESULT_MALICIOUS_BET:
															switchWindowMode(BET_FAILED, "滚球盘下注间隔为一分钟,请稍后下注.", 0);
															break;
														case GambleDoBetResult.DO_BET_RESULT_UNUSUAL_ERROR:
															switchWindowMode(BET_FAILED, "sorry,出错了,请联系客服.", 0);
															break;
														case GambleDoBetResult.RESULT_HANDICAP_UNAVAIL:
															switchWindowMode(BET_FAILED, "盘不在了,下次早点哦!", 0);
															break;
														case GambleDoBetResult.RESULT_PARAM_WRONG:
															switchWindowMode(BET_FAILED, "下注失败,请稍后重试.", 0);
															break;
														case GambleDoBetResult.RESULT_MATCH_NOT_EXIST:
															switchWindowMode(BET_FAILED, "比赛不存在了,下次早点哦!", 0);
															break;
														case GambleDoBetResult.RESULT_MONEY_NOT_ENOUGH:
															switchWindowMode(BET_FAILED, "您的余额不足,请检查余额.", 0);
															UserGambleManager.instance().updateUserInteractInfo();
															break;
														case GambleDoBetResult.RESULT_SUCCESS:
															if(GambleBetPopupWindowManager.from.equals("discover")){
																FyzbStatService.instance().onPageView("discoverBetSuccess");
															}else if (GambleBetPopupWindowManager.from.equals("play")) {
																FyzbStatService.instance().onPageView("playPortraitBetSuccess");
															}
															// Success on an instant match records the time in
															// betRecordMap, so the next showBetWindow for that
															// match disables betting for the interval.
															switchWindowMode(BET_SUCCEED, "等着好运的降临吧!", 0);
															UserGambleManager.instance().updateUserInteractInfo();
															//下注成功后,如果是滚球,需要记录下注时间
															if(isInstant)
																betRecordMap.put(mCurrentMatch.get_id(), System.currentTimeMillis());
															break;
														case GambleDoBetResult.RESULT_REQUEST_ERROR:
															switchWindowMode(BET_FAILED, "服务器开小差了,请稍后重试.", 0);
															break;
														default:
															gamble_bet_input_money_footer.setVisibility(View.VISIBLE);
															viewLoading.setVisibility(View.INVISIBLE);
															break;
														}
													}
												});
											}
										});
							} else if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
								// Same code mapping as the tournament branch, without the
								// championship id.
								GambleManager.getInstance().doBet(mCurrentMatch.get_id(), mCurrentHandicap.getId(),
										mCurrentMatchOption.getRate(), mCurrentMatchOption.getId(), mBetCount, mBetType,
										new GambleDoBetResultListener() {
											@Override
											public void onDoBetResult(final int resultCode, int type, final int moneyLeft) {
												((Activity) mContext).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														switch (resultCode) {
														case GambleDoBetResult.RESULT_MALICIOUS_BET:
															switchWindowMode(BET_FAILED, "滚球盘下注间隔为一分钟,请稍后下注.", 0);
															break;
														case GambleDoBetResult.DO_BET_RESULT_UNUSUAL_ERROR:
															switchWindowMode(BET_FAILED, "sorry,出错了,请联系客服.", 0);
															break;
														case GambleDoBetResult.RESULT_HANDICAP_UNAVAIL:
															switchWindowMode(BET_FAILED, "盘不在了,下次早点哦!", 0);
															break;
														case GambleDoBetResult.RESULT_PARAM_WRONG:
															switchWindowMode(BET_FAILED, "下注失败,请稍后重试.", 0);
															break;
														case GambleDoBetResult.RESULT_MATCH_NOT_EXIST:
															switchWindowMode(BET_FAILED, "比赛不存在了,下次早点哦!", 0);
															break;
														case GambleDoBetResult.RESULT_MONEY_NOT_ENOUGH:
															switchWindowMode(BET_FAILED, "您的余额不足,请检查余额.", 0);
															UserGambleManager.instance().updateUserInteractInfo();
															break;
														case GambleDoBetResult.RESULT_SUCCESS:
															if(GambleBetPopupWindowManager.from.equals("discover")){
																FyzbStatService.instance().onPageView("discoverBetSuccess");
															}else if (GambleBetPopupWindowManager.from.equals("play")) {
																FyzbStatService.instance().onPageView("playPortraitBetSuccess");
															}
															switchWindowMode(BET_SUCCEED, "等着好运的降临吧!", 0);
															UserGambleManager.instance().updateUserInteractInfo();
															//下注成功后,如果是滚球,需要记录下注时间
															if(isInstant)
																betRecordMap.put(mCurrentMatch.get_id(), System.currentTimeMillis());
															break;
														case GambleDoBetResult.RESULT_REQUEST_ERROR:
															switchWindowMode(BET_FAILED, "服务器开小差了,请稍后重试.", 0);
															break;
														default:
															gamble_bet_input_money_footer.setVisibility(View.VISIBLE);
															viewLoading.setVisibility(View.INVISIBLE);
															break;
														}
													}
												});
											}
										});
							}
						} else {
							// Not logged in: close the popup, tag the login source by theme and
							// broadcast a login request instead of betting.
							gamblePopupWindow.dismiss();
							if (StringUtils.notEquals(currentTheme, THEME_PLAYER)) {
								FyzbLoginActivity.from = "guessPlay";
							} else {
								FyzbLoginActivity.from = "guess";
							}
							Intent intent2 = new Intent();
							intent2.setAction("android.intent.aciton.request_login");
							intent2.putExtra("reason", "request_login_player");
							mContext.sendBroadcast(intent2);
						} 
					}
				} else {
					UIUtils.showToast(mContext, "滚球盘下注间隔为一分钟,请稍后下注");
				}
				break;
			case R.id.gamble_bet_result_footer_btn:
				// Closing from the result page ends the flow; a new bet needs another
				// showBetWindow call.
				gamblePopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
