/*
 * Shows the championship betting options for one match and sends the user on to the betting
 * screen. onCreate reads the match id, the team names and an optional forum thread from the
 * launching Intent and wires the views. Every onResume then fetches the championship config for
 * that match through GambleManager. With no prior bet it forwards straight to
 * FyzbGuessGambleActivity; otherwise it fills the grid through ChampionshipGridAdapter. Tapping a
 * grid cell checks login and the item's left count, then opens the betting screen, shows a toast,
 * or opens a join popup that spends the user's money through GambleManager.JoinChampionship. The
 * firstin flag is shared by all entry paths, so only the first of the newbie, championship or back
 * stat events fires per activity instance.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.Constants;
import com.gallano.gamble.GambleChampionshipConfig;
import com.gallano.gamble.GambleChampionshipConfigItem;
import com.gallano.gamble.GambleChampionshipConfigListener;
import com.gallano.gamble.GambleJoinChampionshipResult;
import com.gallano.gamble.GambleJoinChampionshipResultListener;
import com.gallano.gamble.GambleManager;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.ChampionShipOffcutView;
import com.gallano.ui.FyzbMarqueeTextView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.List;

/**
 * 竞猜的锦标赛下注列表 FyzbGuessChampionshipActivity
 * 
 */
public class FyzbGuessChampionshipActivity extends FyzbBaseActivity {
	private ProgressBar mProgressLoading;
	private GridView rl_championship_grid;
	private TextView rl_championship_title;
	private ChampionshipGridAdapter mConfigAdapter;
	private LinearLayout bt_join_sport_qq;
	private LinearLayout bt_join_game_qq;
	private FyzbMarqueeTextView tv_goto_bar;
	/**
	 * Match title shown in the title bar and passed as "mtitle" to the betting screen; it is built
	 * as hostTeam + " : " + guestTeam, so a missing extra appears as the text null.
	 */
	private String mtitle;
	/**
	 * Match id from the "mid" extra; it keys the config request, the join request and every Intent
	 * to the betting screen.
	 */
	private String mid;
	/**
	 * Optional forum thread name and id (next field); the prediction link is shown only when both
	 * are non-empty, and the id is sent as "tid" when the link is tapped.
	 */
	private String threadname;
	private String threadid;
	private View ll_bet_container;
	private TextView fyzb_title_bar_title;
	/**
	 * Overlay made visible while a popup is open and hidden again on dismiss; it is also handed to
	 * the login window.
	 */
	private View gamble_popup_window_mask;
	private Button rl_newbie_btn;
	/**
	 * True from onCreate until the first stat event among newbie entry, championship entry and
	 * back is sent; each of those paths checks and clears it, so at most one of them is logged per
	 * activity instance.
	 */
	private boolean firstin=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so each new instance starts able to log one entry event.
		firstin=true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_guess_championship);
		mtitle = getIntent().getStringExtra("hostTeam") + " : " + getIntent().getStringExtra("guestTeam");
		mid = getIntent().getStringExtra("mid");
		threadid = getIntent().getStringExtra("threadid");
		threadname = getIntent().getStringExtra("threadname");

		fyzb_title_bar_title = (TextView) findViewById(R.id.fyzb_title_bar_title);
		fyzb_title_bar_title.setText(mtitle);

		// Views must be bound here because onResume, which runs right after, immediately toggles
		// mProgressLoading and ll_bet_container.
		initContentView();
		FyzbStatService.instance().onPageView("gamble_enter");
	}

	private void initContentView() {
		rl_newbie_btn = (Button) findViewById(R.id.rl_newbie_btn);

		bt_join_sport_qq = (LinearLayout) findViewById(R.id.bt_join_sport_qq);
		bt_join_game_qq = (LinearLayout) findViewById(R.id.bt_join_game_qq);

		tv_goto_bar = (FyzbMarqueeTextView) findViewById(R.id.tv_goto_bar);
		ll_bet_container = findViewById(R.id.ll_bet_container);
		rl_championship_title = (TextView) findViewById(R.id.rl_championship_title);
		rl_championship_grid = (GridView) findViewById(R.id.rl_championship_grid);
		mProgressLoading = (ProgressBar) findViewById(R.id.loading_view);
		gamble_popup_window_mask = findViewById(R.id.gamble_popup_window_mask);
		// Both thread extras are required for the link; with either missing the bar is removed
		// from the layout with GONE.
		if (StringUtils.isNotEmpty(threadid) && StringUtils.isNotEmpty(threadname)) {
			tv_goto_bar.setVisibility(View.VISIBLE);
			tv_goto_bar.setText(Html.fromHtml("<u>点击查看《" + threadname + "》的赛前预测>></u>"));
		} else {
			tv_goto_bar.setVisibility(View.GONE);
		}
		// Opens the betting screen in normal mode (tournamentBet false, no championshipId) and,
		// unlike grid taps, without a login check.
		rl_newbie_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent gambleIntent = new Intent(FyzbGuessChampionshipActivity.this, FyzbGuessGambleActivity.class);
                gambleIntent.putExtra("mid", mid);
                gambleIntent.putExtra("mtitle", mtitle);
                gambleIntent.putExtra("tournamentBet", false);
                startActivity(gambleIntent);
                if(firstin){
                	FyzbStatService.instance().onPageView("gamble_enter_newbie");
                	FyzbStatProxy.instance().onEvent(FyzbGuessChampionshipActivity.this, StatEnum.GAMBLE, "gamble_enter_newbie");
                	firstin=false;
                }
			}
		});

		// Starts with a null list so getCount returns 0; onResume supplies the list once the
		// config arrives.
		mConfigAdapter = new ChampionshipGridAdapter(null);
		rl_championship_grid.setAdapter(mConfigAdapter);
		rl_championship_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is fetched by position; getItemId always returns 0, so the id argument
				// carries nothing.
				GambleChampionshipConfigItem configItem = ((ChampionshipGridAdapter) parent.getAdapter()).getItem(position);
							boolean isLogin=GlobalConfig.instance().getUserInfo().checkLogin();
				if(!isLogin) {
					// FyzbLoginActivity.from is a static field, set to "guess" before the login
					// window opens.
					FyzbLoginActivity.from="guess";
					FyzbLoginUtil.instance().showLoginWindow(gamble_popup_window_mask, FyzbGuessChampionshipActivity.this, rl_championship_grid);
				} else if (configItem.getLeft() > 0) {
                    Intent gambleIntent = new Intent(FyzbGuessChampionshipActivity.this, FyzbGuessGambleActivity.class);
                    gambleIntent.putExtra("mid", mid);
                    gambleIntent.putExtra("mtitle", mtitle);
                    gambleIntent.putExtra("tournamentBet", true);
                    gambleIntent.putExtra("championshipId", configItem.get_id());
                    startActivity(gambleIntent);
                    if(firstin){
                    	FyzbStatService.instance().onPageView("gamble_enter_championship");
                    	FyzbStatProxy.instance().onEvent(FyzbGuessChampionshipActivity.this, StatEnum.GAMBLE, "gamble_enter_championship");
                    	firstin=false;
                    }
				} else if (configItem.getLeft() == 0) {
					Toast.makeText(FyzbGuessChampionshipActivity.this, "下注已完成", Toast.LENGTH_SHORT).show();
				} else {
					createPopupWindow(configItem);
				}
			}
		});
		bt_join_sport_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while BasicToolUtil.isFastClick() reports true, so a double tap
				// does not fire the group-join helper twice.
				if (!BasicToolUtil.isFastClick()) {
					// A false result from the group-join helper shows a toast instead of leaving
					// the app.
					boolean joinState =BasicToolUtil.joinQQGroup(FyzbGuessChampionshipActivity.this, Constants.QQ_GROUP_NUMBER.FYZB_GUESS_QQ_SPORT_KEY);
					if(!joinState){
						UIUtils.showToast(FyzbGuessChampionshipActivity.this, "主人，您未安装手机QQ或安装的版本不支持");
					}
				}
			}
		});

		bt_join_game_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BasicToolUtil.isFastClick()) {
					boolean joinState = BasicToolUtil.joinQQGroup(FyzbGuessChampionshipActivity.this, Constants.QQ_GROUP_NUMBER.FYZB_GUESS_QQ_GAME_KEY);
					if(!joinState){
						UIUtils.showToast(FyzbGuessChampionshipActivity.this, "主人，您未安装手机QQ或安装的版本不支持");
					}
				}

			}
		});
		// Opens the thread's replies with the stored thread id as "tid" and "Guess" as the "from"
		// extra, under the same fast-click guard.
		tv_goto_bar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BasicToolUtil.isFastClick()) {
					Intent intentTopicReplies = new Intent(FyzbGuessChampionshipActivity.this, FyzbPostBarTopicRepliesActivity.class);
					intentTopicReplies.putExtra("tid", threadid);
					intentTopicReplies.putExtra("from", "Guess");
					startActivity(intentTopicReplies);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only the first, so coming back from the betting or payment
		// screens refetches the config and the left counts.
		mProgressLoading.setVisibility(View.VISIBLE);
		ll_bet_container.setVisibility(View.GONE);
		GambleManager.getInstance().getGambleChampionshipConfig(mid, new GambleChampionshipConfigListener() {
			@Override
			public void onResult(final GambleChampionshipConfig gambleChampionshipConfig) {
				// The listener may be called off the main thread, so all view work is posted
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Without a prior bet this screen is skipped: the normal betting screen
						// opens and this activity finishes, so Back does not return here.
						if (!gambleChampionshipConfig.isHasBet()) {
                            Intent gambleIntent = new Intent(FyzbGuessChampionshipActivity.this, FyzbGuessGambleActivity.class);
                            gambleIntent.putExtra("mid", mid);
                            gambleIntent.putExtra("mtitle", mtitle);
                            gambleIntent.putExtra("tournamentBet", false);
                            startActivity(gambleIntent);
                            finish();
						} else {
							// Flag in the "gamble_control" preferences, false by default; on the
							// first visit the unlock popup is shown once and the flag is saved as
							// true so later resumes skip it.
							boolean championshipUnlocked=SharedPreferenceUtil.getBoolean(FyzbGuessChampionshipActivity.this, "gamble_control", "gamble_unlock_championship_control", false);
							 if(!championshipUnlocked){
								  createUnlockPopupWindow();
								  SharedPreferenceUtil.saveBoolean(FyzbGuessChampionshipActivity.this, "gamble_control", "gamble_unlock_championship_control", true);
							 }
                            rl_championship_title.setText(gambleChampionshipConfig.getDesc());
                            // addAll swaps the adapter's list rather than appending, so repeated
                            // resumes do not duplicate cells; notifyDataSetChanged then redraws
                            // the grid.
                            mConfigAdapter.addAll(gambleChampionshipConfig.getConfig());
                            mConfigAdapter.notifyDataSetChanged();
                            mProgressLoading.setVisibility(View.GONE);
                            ll_bet_container.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

	}

	/**
	 * Returns the first entry of the item's options parsed as an int, or "0" when the item or its
	 * options list is null; e.g. options ["500","300","100"] give "500", which the grid shows as
	 * the prize.
	 */
	private String countTotalPrize(GambleChampionshipConfigItem configItem) {
		int total = 0;
		if (configItem != null && configItem.getOptions() != null) {
			total = Integer.parseInt(configItem.getOptions().get(0));
		}

		return Integer.toString(total);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to FyzbLoginUtil so a login started from the login window can
		// complete.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the full-screen join dialog for one championship item: title and hint with the cost
	 * and count filled in, the prize list, and a join button that checks login and balance before
	 * calling GambleManager.JoinChampionship.
	 */
	private void createPopupWindow(final GambleChampionshipConfigItem config) {
		gamble_popup_window_mask.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupConainer = inflater.inflate(R.layout.gamble_championship_popup, null, false);

		TextView championship_popup_title = (TextView) popupConainer.findViewById(R.id.championship_popup_title);
		ListView championship_popup_list = (ListView) popupConainer.findViewById(R.id.championship_popup_list);
		TextView championship_popup_hint = (TextView) popupConainer.findViewById(R.id.championship_popup_hint);
		Button championship_popup_join = (Button) popupConainer.findViewById(R.id.championship_popup_join);

		String template = getResources().getString(R.string.championship_bet_option);
		// Placeholder letters in the string resources are replaced as plain text: N in the title
		// becomes the cost, and in the hint M becomes the cost and N the value of getNum, e.g.
		// cost 500 and num 10 fill in as 500 and 10.
		String title = template.replace("N", Integer.toString(config.getCost()));
		championship_popup_title.setText(title);
		String hintTemplate = getResources().getString(R.string.championship_bet_hint);
		championship_popup_hint.setText(hintTemplate.replace("M", Integer.toString(config.getCost())).replace("N", Integer.toString(config.getNum())));
		// Prize rows come straight from the item's options, one row per rank in list order.
		PrizeListAdapter prizeAdapter = new PrizeListAdapter(config.getOptions());
		championship_popup_list.setAdapter(prizeAdapter);

		RelativeLayout championship_popup_container = (RelativeLayout) popupConainer.findViewById(R.id.championship_popup_container);
		View championship_popup = popupConainer.findViewById(R.id.championship_popup);

		// Focusable and match-parent, so the popup covers the whole screen and takes all touches;
		// the container around the card plays the role of the outside area.
		final PopupWindow pw = new PopupWindow(popupConainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		/* 设置点击事件 */
		pw.setOutsideTouchable(true);
		// 要为popWindow设置一个背景才有效
		pw.setBackgroundDrawable(new BitmapDrawable());

		// 设置popupWindow显示的动画
		pw.setAnimationStyle(R.style.GambleAnim);
		// ll_bet_container only lends its window; Gravity.CENTER with zero offsets places the
		// popup in the middle of the screen.
		pw.showAtLocation(ll_bet_container, Gravity.CENTER, 0, 0);
		// 关闭事件
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				gamble_popup_window_mask.setVisibility(View.GONE);
			}
		});
		// A tap on the container outside the card closes the popup.
		championship_popup_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pw.dismiss();
				gamble_popup_window_mask.setVisibility(View.GONE);
			}
		});
		// This empty listener makes the card consume its own taps, so they do not fall through to
		// the container and close the popup.
		championship_popup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		championship_popup_join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	// Login is checked again at join time before any money is spent.
            	boolean isLogin=GlobalConfig.instance().getUserInfo().checkLogin();
				if(!isLogin){
					FyzbLoginActivity.from="guess";
					FyzbLoginUtil.instance().showLoginWindow(gamble_popup_window_mask, FyzbGuessChampionshipActivity.this, rl_championship_grid);
				} else {
					int money = GlobalConfig.instance().getUserInteractInfo().getMoney();
                    // The balance is read from GlobalConfig's user interact info; only a balance
                    // of at least getCost() sends the join request.
                    if (money >= config.getCost()) {
                        GambleManager.getInstance().JoinChampionship(mid, config.get_id(), new GambleJoinChampionshipResultListener() {
                            @Override
                            public void onResult(final GambleJoinChampionshipResult gambleJoinChampionshipResult) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A ret of 0 counts as success: the popup closes and the
                                        // betting screen opens for this championship; any other
                                        // value closes it and shows a failure toast.
                                        if (gambleJoinChampionshipResult.getRet() == 0) {
                                            pw.dismiss();
                                            gamble_popup_window_mask.setVisibility(View.GONE);
                                            Intent gambleIntent = new Intent(FyzbGuessChampionshipActivity.this, FyzbGuessGambleActivity.class);
                                            gambleIntent.putExtra("mid", mid);
                                            gambleIntent.putExtra("mtitle", mtitle);
                                            gambleIntent.putExtra("tournamentBet", true);
                                            gambleIntent.putExtra("championshipId", config.get_id());
                                            startActivity(gambleIntent);
                                            // Shares firstin with the grid and newbie paths, so
                                            // this logs only if no entry event was sent yet.
                                            if(firstin){
                                            	FyzbStatService.instance().onPageView("gamble_enter_championship");
                                            	FyzbStatProxy.instance().onEvent(FyzbGuessChampionshipActivity.this, StatEnum.GAMBLE, "gamble_enter_championship");
                                            	firstin=false;
                                            }
                                        } else {
                                            pw.dismiss();
                                            gamble_popup_window_mask.setVisibility(View.GONE);
                                            Toast.makeText(FyzbGuessChampionshipActivity.this, "下注失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        pw.dismiss();
                        gamble_popup_window_mask.setVisibility(View.GONE);

                        // The shortfall is divided by 1000 and rounded up: cost 2500 with money
                        // 800 gives ceil(1.7) = 2, sent as the string extra "money" to
                        // FyzbPayChooseActivity.
                        int credit = (int) Math.ceil((config.getCost() - money) / 1000f);
                        Toast.makeText(FyzbGuessChampionshipActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                        Intent intentCredit = new Intent(FyzbGuessChampionshipActivity.this, FyzbPayChooseActivity.class);
                        intentCredit.putExtra("money", Integer.toString(credit));
                        startActivity(intentCredit);
                    }
				}
				
			}
		});
	}
	/**
	 * Shows a notice popup with the same window setup as the join dialog; tapping its container or
	 * its OK button closes it and hides the mask.
	 */
	private void createUnlockPopupWindow() {
		gamble_popup_window_mask.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupConainer = inflater.inflate(R.layout.gamble_championship_unlock_popup, null, false);

		Button championship_unlock_popup_ok = (Button) popupConainer.findViewById(R.id.championship_unlock_popup_ok);

		LinearLayout championship_unlock_popup_container = (LinearLayout) popupConainer.findViewById(R.id.championship_unlock_popup_container);
		final PopupWindow pw = new PopupWindow(popupConainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		/* 设置点击事件 */
		pw.setOutsideTouchable(true);
		// 要为popupWindow设置一个背景才有效
		pw.setBackgroundDrawable(new BitmapDrawable());

		// 设置popupWindow显示的动画
		pw.setAnimationStyle(R.style.GambleAnim);
		pw.showAtLocation(ll_bet_container, Gravity.CENTER, 0, 0);
		// 关闭事件
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				gamble_popup_window_mask.setVisibility(View.GONE);
			}
		});
		championship_unlock_popup_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pw.dismiss();
				gamble_popup_window_mask.setVisibility(View.GONE);
			}
		});
		championship_unlock_popup_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				gamble_popup_window_mask.setVisibility(View.GONE);
			}
		});
}
	/**
	 * Lists the prize options in rank order for the join popup; a null list shows no rows.
	 */
	public class PrizeListAdapter extends BaseAdapter {
		private List<String> options;

		public PrizeListAdapter(List<String> options) {
			this.options = options;
		}

		@Override
		public int getCount() {
			return options == null ? 0 : options.size();
		}

		@Override
		public String getItem(int i) {
			return options == null ? null : options.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrizeItemHolder holder;
			if (convertView == null) {
				// Rows are inflated with the application context and reused through the holder
				// stored as the view tag.
				convertView = LayoutInflater.from(GlobalConfig.instance().getApplicationContext()).inflate(R.layout.gamble_championship_popup_listitem, parent, false);
				holder = new PrizeItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PrizeItemHolder) convertView.getTag();
			}
			String option = getItem(position);
			// Only the first three ranks get medal icons; later rows clear the icon so a recycled
			// row does not keep an old medal.
			if (position == 0) {
				holder.rl_championship_prize_icon.setImageDrawable(getResources().getDrawable(R.drawable.tournament_1st_prize));
			} else if (position == 1) {
				holder.rl_championship_prize_icon.setImageDrawable(getResources().getDrawable(R.drawable.tournament_2nd_prize));
			} else if (position == 2) {
				holder.rl_championship_prize_icon.setImageDrawable(getResources().getDrawable(R.drawable.tournament_3rd_prize));
			} else {
				holder.rl_championship_prize_icon.setImageDrawable(null);
			}
			// Rank text is 1-based, so position 0 reads 第1名; the option string is then shown with
			// a coupon suffix.
			holder.rl_championship_prize_rank.setText("第" + (position + 1) + "名");
			holder.rl_championship_prize_coupon.setText(option + "现金券");
			return convertView;
		}
	}

	/**
	 * Caches the three row views so findViewById runs once per inflated prize row.
	 */
	public class PrizeItemHolder {
		public ImageView rl_championship_prize_icon;
		public TextView rl_championship_prize_rank;
		public TextView rl_championship_prize_coupon;

		public PrizeItemHolder(View view) {
			rl_championship_prize_icon = (ImageView) view.findViewById(R.id.rl_championship_prize_icon);
			rl_championship_prize_rank = (TextView) view.findViewById(R.id.rl_championship_prize_rank);
			rl_championship_prize_coupon = (TextView) view.findViewById(R.id.rl_championship_prize_coupon);
		}
	}

	/**
	 * Caches the four cell views of a grid item, looked up once per inflated cell.
	 */
	public class GhampionshipItemHolder {
		public ChampionShipOffcutView rl_championship_option_icon;
		public TextView rl_championship_option_gold;
		public TextView rl_championship_option_prize;
		public ImageView rl_championship_option_stamp;

		public GhampionshipItemHolder(View view) {
			rl_championship_option_icon = (ChampionShipOffcutView) view.findViewById(R.id.rl_championship_option_icon);
			rl_championship_option_gold = (TextView) view.findViewById(R.id.rl_championship_option_gold);
			rl_championship_option_prize = (TextView) view.findViewById(R.id.rl_championship_option_prize);
			rl_championship_option_stamp = (ImageView) view.findViewById(R.id.rl_championship_option_stamp);
		}
	}

	/**
	 * Backs the championship grid with the list from the latest config; until a list is set it
	 * reports zero cells.
	 */
	public class ChampionshipGridAdapter extends BaseAdapter {
		private List<GambleChampionshipConfigItem> configs;

		public ChampionshipGridAdapter(List<GambleChampionshipConfigItem> configs) {
			super();
			this.configs = configs;
		}

		@Override
		public int getCount() {
			return configs == null ? 0 : configs.size();
		}

		@Override
		public GambleChampionshipConfigItem getItem(int i) {
			return configs == null ? null : configs.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Always 0; callers work by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GhampionshipItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(GlobalConfig.instance().getApplicationContext()).inflate(R.layout.view_video_under_gamble_championship_listitem, parent, false);
				holder = new GhampionshipItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GhampionshipItemHolder) convertView.getTag();
			}
			// Each cell shows the item's description, its cost and the countTotalPrize figure.
			GambleChampionshipConfigItem configItem = getItem(position);
			holder.rl_championship_option_icon.setText(configItem.getDesc());
			holder.rl_championship_option_gold.setText(Integer.toString(configItem.getCost()));
			holder.rl_championship_option_prize.setText(countTotalPrize(configItem));
			// Same left-count split as the grid click: positive gets the new stamp, zero the done
			// stamp, negative none, which also clears a recycled cell.
			if (configItem.getLeft() > 0) {
				holder.rl_championship_option_stamp.setImageResource(R.drawable.gamble_bet_tournamen_new);
			} else if (configItem.getLeft() == 0) {
				holder.rl_championship_option_stamp.setImageResource(R.drawable.gamble_bet_tournament_done);
			} else {
				holder.rl_championship_option_stamp.setImageDrawable(null);
			}
			return convertView;
		}

		/**
		 * Replaces the list reference instead of adding to it; the caller must call
		 * notifyDataSetChanged afterwards, as onResume does.
		 */
		public void addAll(List<GambleChampionshipConfigItem> configs) {
			this.configs = configs;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The back event is logged only if neither entry event fired during this instance.
		if(firstin){
        	FyzbStatService.instance().onPageView("gamble_enter_back");
        	FyzbStatProxy.instance().onEvent(this, StatEnum.GAMBLE, "gamble_enter_back");
        	firstin=false;
        }
	}
}
