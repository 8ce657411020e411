/*
 * Shows a list of betting matches under sticky headers, with a horizontal strip of league names
 * that filters the list and a title-bar badge for newly closed bet records. onCreate binds the
 * views, reads matches and league names from the GambleManager singleton and registers a broadcast
 * receiver. Pulling to refresh sends a refresh broadcast and starts an 8-second timer. Either the
 * "all updated" broadcast or the timer ends the refresh spinner, whichever comes first. The field
 * pos holds the chosen league index (-1 for all) and is shared by the strip, the "all" button and
 * the receiver, so an update reapplies the current filter; onDestroy unregisters the receiver and
 * cancels the timer.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatch;
import com.gallano.gamble.guess.GuessAdapter;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FyzbGuessActivity extends FyzbBaseActivity {

	/**
	 * Badge text and visibility are set only by checkIfHasNewBetResult, on resume and on the
	 * new-record broadcast.
	 */
	private TextView mHasNewBet; // 游戏记录 红点
	// 标题栏
	private Button mBtnLeft;
	private TextView mBtnRight;
	// 主标题
	private TextView fyzb_title_bar_title;
	/** progress dialog */
	private ProgressBar mProgressLoading;
	private PullToRefreshStickyListHeadersListView mStickyListHeadersListView;
	private GuessAdapter mStickyListHeadersListViewAdapter;
	private View login_popupwindow_mask;
	private HListView hlv_selected_guess;
	/**
	 * Handles the two actions added to the filter in onCreate: one refreshes the badge, the other
	 * ends pull-to-refresh and reloads the list through the current league filter in pos.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.Fyzb_gamble_has_new_close_gamble_match_record")) {
				checkIfHasNewBetResult();
			} else if (intent.getAction().equals(
					"android.intent.action.Fyzb_gamble_all_updated")) {
				mStickyListHeadersListView.onRefreshComplete();
				if (mStickyListHeadersListViewAdapter != null) {
					// League names are read again here rather than taken from Leaguetypes, so pos
					// indexes the latest list; a null or empty list leaves the match list as it
					// was.
					ArrayList<String> allLeagueList = updateLeagueTypes();
					if (allLeagueList != null && allLeagueList.size() > 0) {
						// With pos -1 this copies every match; otherwise it keeps only matches
						// whose league equals allLeagueList.get(pos).
						ArrayList<GambleMatch> matches = filterLeagueTypes(
								pos, allLeagueList, GambleManager.getInstance()
										.getGambleMatchs().values());
						// An empty result leaves the adapter untouched, so the list keeps its
						// previous contents.
						if (matches != null && matches.size() > 0) {
							mStickyListHeadersListViewAdapter.addAll(matches);
							mStickyListHeadersListViewAdapter
									.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
	/**
	 * Task and timer are replaced on each pull-to-refresh, so at most one timeout is pending.
	 */
	private MyTimerTask mTimerTask;
	private Timer mTimer; // 用于下拉刷新
	/**
	 * Milliseconds to wait for the update broadcast before the timer ends the refresh itself.
	 */
	private static final int updateTimeout = 8000;
	/** join postbar; */
	private String gamblePostbarId;
	private String gambleDesc;
	private TextView tv_guess_join_bar;
	private LinearLayout layout_guess_join_bar;
	private LinearLayout layout_header;
	/** gambles league types;*/
	private ArrayList<String> Leaguetypes;
	/**
	 * Index of the chosen league in the strip; -1 means all leagues.
	 */
	private int pos = -1;
	private ArrayList<GambleMatch> filterMatchs;
	private HListViewAdapter adListViewAdapter;
	private TextView tv_all_guess_classify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guess);

		// 标题栏
		mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		fyzb_title_bar_title = (TextView) findViewById(R.id.fyzb_title_bar_title);
		mBtnRight = (TextView) findViewById(R.id.fyzb_title_btn_right);
		mBtnRight.setText(getResources().getString(
				R.string.tab_my_guess_title));
		mBtnRight.setVisibility(View.VISIBLE);
		login_popupwindow_mask = findViewById(R.id.login_popupwindow_mask);
		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users open their own bets; others get the login window over the mask
				// view, with FyzbLoginActivity.from set to "guess" first.
				if (GlobalConfig.instance().getUserInfo().checkLogin()) {
					Intent it = new Intent(FyzbGuessActivity.this,
							FyzbGuessMybetsActivity.class);
					startActivity(it);
				} else {
					FyzbLoginActivity.from = "guess";
					FyzbLoginUtil.instance().showLoginWindow(
							login_popupwindow_mask, FyzbGuessActivity.this,
							mStickyListHeadersListView);
				}
			}
		});
		mHasNewBet = (TextView) findViewById(R.id.fyzb_title_bet_has_new);
        tv_guess_join_bar = (TextView) findViewById(R.id.tv_guess_join_bar);
        tv_all_guess_classify = (TextView) findViewById(R.id.tv_all_guess_classify);
        layout_guess_join_bar = (LinearLayout) findViewById(R.id.layout_guess_join_bar);
        layout_header = (LinearLayout) findViewById(R.id.layout_header);
        hlv_selected_guess = (HListView)findViewById(R.id.hlv_selected_guess);
		gamblePostbarId = GambleManager.getInstance().getGamblePostbarId();
		gambleDesc = GambleManager.getInstance().getGambleDesc();
		// The join-bar banner is shown only when both the description and the postbar id are
		// non-empty.
		if (StringUtils.isNotEmpty(gambleDesc)
				&& StringUtils.isNotEmpty(gamblePostbarId)) {
			layout_guess_join_bar.setVisibility(View.VISIBLE);
			tv_guess_join_bar.setText(gambleDesc);
		} else {
			layout_guess_join_bar.setVisibility(View.GONE);
		}
		layout_guess_join_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzbGuessActivity.this,
						FyzbPostBarTopicesActivity.class);
				intent.putExtra("postbarId", gamblePostbarId);
				startActivity(intent);

				// Four page views are logged per click, two of them with the postbar id appended
				// to the key.
				FyzbStatService.instance().onPageView("bar");
				FyzbStatService.instance().onPageView(
						"bar_norealtime" + gamblePostbarId);
				FyzbStatService.instance().onPageView("barFromGuess");
				FyzbStatService.instance().onPageView(
						"barFromGuess_norealtime" + gamblePostbarId);
			}
		});
		mProgressLoading = (ProgressBar) findViewById(R.id.loading_view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.Fyzb_gamble_all_updated");
		filter.addAction("android.intent.action.Fyzb_gamble_has_new_close_gamble_match_record");

		// The receiver reads mStickyListHeadersListView, which initListView sets below; receivers
		// registered this way run on the main thread, so none can fire before onCreate returns.
		registerReceiver(mReceiver, filter);
		Leaguetypes = updateLeagueTypes();
		Collection<GambleMatch> dates = GambleManager.getInstance().getGambleMatchs()
				.values();
		initListView(dates);
		GambleManager.getInstance().setIsFirstEnter(false);
		FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE,
				"gamble_page");
		FyzbStatService.instance().onPageView("discoverGameList");
		// With no league names, no strip adapter is made and the whole header row is hidden.
		if (Leaguetypes != null && Leaguetypes.size() > 0) {
			adListViewAdapter = new HListViewAdapter(this, Leaguetypes);
			hlv_selected_guess.setAdapter(adListViewAdapter);
		}else {
			layout_header.setVisibility(View.GONE);
		}
		hlv_selected_guess.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					it.sephiroth.android.library.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// Example: tapping the third league sets pos to 2, highlights it, clears the "all"
				// button style and loads only that league's matches under its name as title; if
				// none match, a toast appears and list and title stay unchanged.
				pos = position;
				adListViewAdapter.setSelectString(position);
				adListViewAdapter.notifyDataSetChanged();
				tv_all_guess_classify.setTextColor(getResources().getColor(R.color.fyzb_color_gamble_header_classify));
				tv_all_guess_classify.setBackgroundResource(R.color.transparent);
				 Collection<GambleMatch> dates = GambleManager.getInstance().getGambleMatchs()
						 .values();
				 ArrayList<GambleMatch> matches = filterLeagueTypes(position,Leaguetypes, dates);
				if (matches != null && matches.size() > 0) {
					fyzb_title_bar_title.setText(Leaguetypes.get(position));
					mStickyListHeadersListViewAdapter.addAll(matches);
					mStickyListHeadersListViewAdapter.notifyDataSetChanged();
				}else {
					UIUtils.showToast(FyzbGuessActivity.this, "暂无相关竞猜");
				}
			}
		});
		tv_all_guess_classify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the filter to all leagues, styles the "all" button as selected, clears
				// the strip highlight and restores the default title.
				pos = -1;
				tv_all_guess_classify.setTextColor(getResources().getColor(R.color.white));
				tv_all_guess_classify.setBackgroundResource(R.drawable.v5_confirm_btn_pressed);
				adListViewAdapter.setSelectString(-1);
				adListViewAdapter.notifyDataSetChanged();
				fyzb_title_bar_title.setText("欢乐竞猜");
				Collection<GambleMatch> dates = GambleManager.getInstance().getGambleMatchs()
						.values();
				if (dates != null && dates.size() > 0) {
					mStickyListHeadersListViewAdapter.addAll(dates);
					mStickyListHeadersListViewAdapter.notifyDataSetChanged();
				}else {
					UIUtils.showToast(FyzbGuessActivity.this, "暂无相关竞猜");
				}
			}
		});
		
		mProgressLoading.setVisibility(View.GONE);
	}
	/**
	 * Returns GambleManager's current league names; callers check for null and empty.
	 */
	private ArrayList<String> updateLeagueTypes() {
		return GambleManager.getInstance().getGambleLeagueTypes();
	}
	
	/**
	 * For position -1 returns a copy of all dates (dates must then be non-null, since the copy
	 * constructor reads it). Otherwise it returns the matches whose league equals
	 * classTypes.get(position), stored in filterMatchs as well. A null or empty dates gives an
	 * empty list.
	 */
	private ArrayList<GambleMatch> filterLeagueTypes(int position,ArrayList<String> classTypes,Collection<GambleMatch> dates) {
		ArrayList<GambleMatch> filters;
		if (position == -1) {
			filters = new ArrayList<GambleMatch>(dates);
			return filters;
		}
		filterMatchs = new ArrayList<GambleMatch>();
		if (dates != null && dates.size() > 0) {
			for (GambleMatch gambleMatch : dates) {
				if (classTypes.get(position).equals(gambleMatch.getMatchInfo().getLeague())) {
					filterMatchs.add(gambleMatch);
				}
			}
		}
		return filterMatchs;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-right pair so the screen leaves the way it came in.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending refresh timeout from running after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		unregisterReceiver(mReceiver);
		FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE,
				"gamble_page");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		FyzbStatProxy.instance().onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		FyzbStatProxy.instance().onResume(this);
		checkIfHasNewBetResult();
	}

	/**
	 * Example: 3 shows "3", 12 shows "N" because two digits don't fit the badge, and 0 hides it.
	 */
	private void checkIfHasNewBetResult() {
		int newNum = GambleManager.getInstance()
				.getNewCloseGambleMatchRecordNum();
		mHasNewBet.setText(Integer.toString(newNum));
		if (newNum > 0) {
			mHasNewBet.setVisibility(View.VISIBLE);
			if (newNum > 9) {
				mHasNewBet.setText("N");
			}
		} else {
			mHasNewBet.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens one of three screens. A match with status "over" opens the result screen with the
	 * score. Otherwise, when not logged in, it opens the gamble screen with a "host : guest" title
	 * and tournamentBet false. When logged in it opens the championship screen with the thread id
	 * and name.
	 */
	private class GuessOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the list's own adapter, so the cast relies on it holding only
			// GambleMatch objects.
			GambleMatch gambleMatch = (GambleMatch) parent.getAdapter().getItem(
					position);
			if ("over".equals(gambleMatch.getStatus())) {
				Intent intent = new Intent(FyzbGuessActivity.this,
						FyzbGuessResultActivity.class);
				intent.putExtra("mid", gambleMatch.get_id());
				intent.putExtra("hostTeam", gambleMatch.getMatchInfo()
						.getHostTeam());
				intent.putExtra("guestTeam", gambleMatch.getMatchInfo()
						.getGuestTeam());
				intent.putExtra("result", gambleMatch.getResultScore());
				startActivity(intent);
			} else {

				boolean isLoggedIn = GlobalConfig.instance().getUserInfo().checkLogin();
				if (!isLoggedIn) {
					Intent intent = new Intent(FyzbGuessActivity.this,
							FyzbGuessGambleActivity.class);
					intent.putExtra("mid", gambleMatch.get_id());
					intent.putExtra(
							"mtitle",
							gambleMatch.getMatchInfo().getHostTeam()
									+ " : "
									+ gambleMatch.getMatchInfo().getGuestTeam());
					intent.putExtra("tournamentBet", false);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FyzbGuessActivity.this,
							FyzbGuessChampionshipActivity.class);
					intent.putExtra("mid", gambleMatch.get_id());
					intent.putExtra("hostTeam", gambleMatch.getMatchInfo()
							.getHostTeam());
					intent.putExtra("guestTeam", gambleMatch.getMatchInfo()
							.getGuestTeam());
					intent.putExtra("threadid", gambleMatch.getThreadid());
					intent.putExtra("threadname", gambleMatch.getThreadname());
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Caches the label of a strip item so a recycled view skips the findViewById lookup.
	 */
	private static class HLHolder 
	{
		TextView tv;
		public HLHolder(View view) {
			tv = (TextView) view.findViewById(R.id.tv_guess_classify_text);
		}
}
	/**
	 * Adapter for the league strip; it holds the selected index and draws that item highlighted.
	 * It keeps the list it was given as is, so the index stays in step with Leaguetypes.
	 */
	class HListViewAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<String> dates;
		/**
		 * -1 means no league is selected.
		 */
		private int selectposition = -1;
		public HListViewAdapter(Context context,ArrayList<String> leaguetypes) {
			dates = leaguetypes;
			mContext = context;
		}
		public void setSelectString(int position) {
			selectposition = position;
		}
		public String getSelectString() {
			// Returns the selected league name, or "" when nothing is selected or the list is
			// empty.
			return selectposition < 0 ? "" : (dates != null && dates.size() > 0) ? dates.get(selectposition) : "";
		}
		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public String getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HLHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_guess_classify_item, null);
				holder = new HLHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (HLHolder)convertView.getTag();
			}
			String item = dates.get(position);
			// Both branches apply the same horizontal padding, so a recycled view looks the same
			// whether or not it was last selected.
			int padding = (int) getResources().getDimension(R.dimen.fyzb_guess_header_classify_padding);
				holder.tv.setText(item);
				// Selection is matched by name, not position, so equal names in the list would all
				// be highlighted.
				if (StringUtils.isNotEmpty(getSelectString()) && getSelectString().equals(item)) {
					holder.tv.setBackgroundResource(R.drawable.guess_tab_selected);
					holder.tv.setPadding(padding, 0 , padding, 0);
					holder.tv.setTextColor(getResources().getColor(R.color.white));
				}else {
					holder.tv.setPadding(padding, 0 , padding, 0);
					holder.tv.setBackgroundResource(R.color.transparent);
					holder.tv.setTextColor(getResources().getColor(R.color.fyzb_color_gamble_header_classify));
				}
			return convertView;
		}
		
	}
	/**
	 * Builds the match list from the given matches and attaches the row click handler and the
	 * pull-to-refresh handler.
	 */
	private void initListView(Collection<GambleMatch> dates) {
		mStickyListHeadersListView = (PullToRefreshStickyListHeadersListView) findViewById(R.id.fyzb_guess_list);
		mStickyListHeadersListView.setShowIndicator(false);
		mStickyListHeadersListViewAdapter = new GuessAdapter(dates);
		mStickyListHeadersListView.setAdapter(mStickyListHeadersListViewAdapter);

		mStickyListHeadersListView
				.setOnItemClickListener(new GuessOnItemClickListener());

		mStickyListHeadersListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<StickyListHeadersListView> refreshView) {
						// Shows the current date and time, abbreviated, as the "last updated" text
						// of the pull header.
						String label = DateUtils.formatDateTime(GlobalConfig
								.instance().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Asks another component to reload the matches; the answer is the "all
						// updated" broadcast handled in mReceiver.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.Fyzb_refresh_gamble_matchs");
						sendBroadcast(intent);
						int time = updateTimeout;
						// Cancels any earlier task and timer first so an older timeout can't end
						// this refresh early.
						if (mTimerTask != null) {
							mTimerTask.cancel();
							mTimerTask = null;
						}
						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
							mTimer = null;
						}
						mTimer = new Timer();
						mTimerTask = new MyTimerTask();
						// After updateTimeout (8000 ms) the task ends the refresh if no broadcast
						// has done so.
						mTimer.schedule(mTimerTask, time);

					}
				});
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the login helper so a sign-in started from the login window can
		// finish.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}

	// Ends the pull-to-refresh state if no update broadcast arrived in time
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if (FyzbGuessActivity.this != null) {
				// TimerTask runs on the timer's own thread, so the widget call is posted to the UI
				// thread.
				FyzbGuessActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (mStickyListHeadersListView != null) {
							mStickyListHeadersListView.onRefreshComplete();
						}
					}

				});
			}
		}
	}

}
