/*
 * Shows the betting options of one match as an expandable list with a quick-bet header and a
 * balance panel, and opens a bet popup or a login window when an option is tapped. onCreate reads
 * the match id, championship id, title and tournament flag from the intent, builds the header, and
 * starts tracing the match through GambleManager. Its callbacks store the newest match in
 * currMatch and post list refreshes or balance updates to the UI thread. updateAdapterData fills
 * the quick-bet header and hands the match to GambleExpandableListAdapter, which renders each
 * handicap as a group whose single child is a grid of its options.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.gamble.GambleBetPopupWindowManager;
import com.gallano.gamble.GambleDataChangeListener;
import com.gallano.gamble.GambleDoBetResult;
import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatch;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.gamble.GambleMyChampionshipInfoListener;
import com.gallano.gamble.GambleMyChampisonshipInfo;
import com.gallano.gamble.GamblePushChunk;
import com.gallano.gamble.guess.GambleGridAdapter;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.AutoFitGridView;
import com.gallano.ui.GambleFastBetCompeteView;
import com.gallano.ui.ResizeWidthAnimation;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

/**
 * Lint's NewApi check is silenced for the class; the one newer call below, setBackground, is
 * guarded by an SDK version check in onCreate.
 */
@SuppressLint("NewApi")
public class FyzbGuessGambleActivity extends FyzbBaseActivity {
    private TextView fyzb_gamble_title_bar_title;
    private RelativeLayout fyzb_title_bar;

    /**
     * Match id from the intent; it keys both the live trace and the championship info request.
     */
    private String mid;
    /**
     * May be null; onResume only asks for championship chips when it is set and tournamentBet is
     * true, and it is passed as-is to every bet window.
     */
    private String championshipId;
    private String mtitle;

    /**
     * Chooses between championship chips and gold throughout: balance text, chest icons, stamps
     * and the bet type string from getTournamentBetType.
     */
    private boolean tournamentBet;
    /**
     * Set to true in onResume once the fetched championship info carries a non-empty id.
     */
    private boolean tournamentJoined;

    /**
     * Latest championship info, or null before the fetch returns or when none exists;
     * updateBetBalance keeps its left count in step after each championship bet, and every bet
     * window receives it.
     */
    private GambleMyChampisonshipInfo mGambleMyChampionshipInfo;

    /**
     * Handicap and option of the last grid cell tapped; they are set right before the bet window
     * opens with them.
     */
    private GambleHandicap currHandicap;
    /**
     * Written from the trace callbacks with the newest match, then read by click handlers when
     * they open a bet window.
     */
    private GambleMatch currMatch;
    private GambleMatchOption currOption;

    private Button mBtnLeft;
    private Button mBtnRight;
    private ProgressBar mProgressLoading;

    private ExpandableListView mExpandableListView;
    private TextView fyzb_my_championship_chip;
    private ImageView fyzb_my_championship_chips;
    private TextView mNoneiew;

    private ImageView rl_bet_championship_icon;
    private TextView fyzb_guess_gamble_warning;

    /**
     * True while the balance label is widened out beside the chest; the chest click toggles it and
     * switchTournamentBet forces it back to false.
     */
    private boolean chipsOpened = false;

    private View mExpandableListViewHeader;
    private TextView team1BetBtn;
    private TextView team2BetBtn;
    private LinearLayout fastBetHeader;
    private GambleFastBetCompeteView competeView;
    /**
     * Set by updateAdapterData from the last handicap with id f_1 or b_3; the team options come
     * from its options with win 1 and 2. All three stay null until such data arrives.
     */
    private GambleHandicap fastBetHandicap;
    private GambleMatchOption fastBetMatchOptionTeam1;
    private GambleMatchOption fastBetMatchOptionTeam2;
    private ImageView gamble_fast_bet_header_arrow;
    private ImageView gamble_fast_bet_header_stamp;
    private TextView gamble_fast_bet_header_title;
    private RelativeLayout gamble_fast_bet_main;
    private View gamble_fast_bet_group_divider;
    private View gamble_mask;
    private GambleExpandableListAdapter mExpandableListAdapter;
    /**
     * Gold shown when not betting in a championship, read in onResume from the user's interact
     * info.
     */
    private int mTotalGold;
    /**
     * Championship chips left, taken from the fetched championship info in onResume.
     */
    private int mTotalChips;

    private TextView gamble_fast_bet_team1_odds;
    private TextView gamble_fast_bet_team2_odds;

    private FastBetClickListener fastBetClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guess_gamble);

        Intent intent = getIntent();
        mid = intent.getStringExtra("mid");
        championshipId = intent.getStringExtra("championshipId");
        mtitle = intent.getStringExtra("mtitle");
        tournamentBet = intent.getBooleanExtra("tournamentBet", false);


        // Each view lookup below happens after setContentView, since findViewById only searches
        // the layout set above.
        fyzb_title_bar = (RelativeLayout) this.findViewById(R.id.fyzb_gamble_title_bar);
        fyzb_guess_gamble_warning = (TextView) this.findViewById(R.id.fyzb_guess_gamble_warning);
        rl_bet_championship_icon = (ImageView) this.findViewById(R.id.rl_bet_championship_icon);

        fyzb_gamble_title_bar_title = (TextView) this.findViewById(R.id.fyzb_gamble_title_bar_title);
        fyzb_gamble_title_bar_title.setText(mtitle);
        mBtnLeft = (Button) this.findViewById(R.id.fyzb_gamble_title_btn_left);
        mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
        mBtnLeft.setPadding(0, 0, 0, 0);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FyzbGuessGambleActivity.this.onBackPressed();
            }
        });
        mBtnRight = (Button) findViewById(R.id.fyzb_gamble_title_btn_right);
        // setBackground only exists from API 16 (Jelly Bean), so older devices clear the
        // background through the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mBtnRight.setBackgroundDrawable(null);
        } else {
            mBtnRight.setBackground(null);
        }
        mBtnRight.setVisibility(View.GONE);

        mExpandableListView = (ExpandableListView) this.findViewById(R.id.fyzb_guess_gamble);
        LayoutInflater mInflater = LayoutInflater.from(this);
      
        // One listener instance serves both team buttons and the header bar, telling them apart by
        // view id.
        fastBetClickListener = new FastBetClickListener();
        // The quick-bet block is inflated without a parent, then added as a list header so it
        // scrolls together with the handicap groups.
        mExpandableListViewHeader = mInflater.inflate(R.layout.gamble_fast_bet_view_discover, null, false);

        team1BetBtn = (TextView) mExpandableListViewHeader.findViewById(R.id.gamble_fast_bet_team1);
        team2BetBtn = (TextView) mExpandableListViewHeader.findViewById(R.id.gamble_fast_bet_team2);
        competeView = (GambleFastBetCompeteView) mExpandableListViewHeader.findViewById(R.id.custom_gamble_fast_bet_compete);
        fastBetHeader = (LinearLayout) mExpandableListViewHeader.findViewById(R.id.gamble_fast_bet_header);

        gamble_fast_bet_team1_odds = (TextView) mExpandableListViewHeader.findViewById(R.id.gamble_fast_bet_team1_odds);
        gamble_fast_bet_team2_odds = (TextView) mExpandableListViewHeader.findViewById(R.id.gamble_fast_bet_team2_odds);

        gamble_fast_bet_main = (RelativeLayout) mExpandableListViewHeader.findViewById(R.id.gamble_fast_bet_main);
        gamble_fast_bet_header_arrow = (ImageView) mExpandableListViewHeader.findViewById(R.id.fyzb_gamble_header_arrow);
        // The quick-bet section starts expanded, so its arrow points down and its collapsed-state
        // divider is hidden.
        gamble_fast_bet_header_arrow.setImageResource(R.drawable.guess_arrow_down);
        gamble_fast_bet_header_stamp = (ImageView) mExpandableListViewHeader.findViewById(R.id.fyzb_gamble_header_stamp);
        gamble_fast_bet_group_divider = mExpandableListViewHeader.findViewById(R.id.group_divider);
        gamble_fast_bet_group_divider.setVisibility(View.GONE);
        gamble_fast_bet_header_title = (TextView) mExpandableListViewHeader.findViewById(R.id.fyzb_gamble_header_title);
        gamble_fast_bet_header_title.setText("快速下注");

        team1BetBtn.setOnClickListener(fastBetClickListener);
        team2BetBtn.setOnClickListener(fastBetClickListener);
        fastBetHeader.setOnClickListener(fastBetClickListener);

        // Header views are added before setAdapter below; older ListView versions refuse
        // addHeaderView once an adapter is set.
        mExpandableListView.addHeaderView(mExpandableListViewHeader);

        // Starts live tracing for this match; the trace is stopped in onDestroy. Every callback
        // moves its view work onto the UI thread through runOnUiThread.
        GambleManager.getInstance().startTraceGambleMatch(mid, new GambleDataChangeListener() {

            @Override
            public void onInitializedData(GambleMatch gambleMatch) {
                // First full snapshot: isInit true lets updateAdapterData reset the compete bar
                // with init instead of animating a change.
                final GambleMatch mGambleMatch =gambleMatch;
                FyzbGuessGambleActivity.this.currMatch = mGambleMatch;
                FyzbGuessGambleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateAdapterData(mGambleMatch, false, true);
                    }

                });

            }

            @Override
            public void onChanged(GamblePushChunk gamblePushChunk) {
                // A push whose type string equals over marks the match as finished, and
                // updateAdapterData then shows the empty view instead of the list.
                boolean paramBoolean = "over".equals(gamblePushChunk.getT());
                final GambleMatch mGambleMatch = gamblePushChunk.getGambleMatch();
                FyzbGuessGambleActivity.this.currMatch = mGambleMatch;
                final boolean over = paramBoolean;
                FyzbGuessGambleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateAdapterData(mGambleMatch, over, false);
                    }
                });
            }

            @Override
            public void onDoBetResult(int resultCode, final int type, final int moneyLeft) {
                FyzbGuessGambleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateBetBalance(type, moneyLeft);
                    }
                });

            }

        });
        // The adapter starts with no match, so getGroupCount returns 0 until the first snapshot
        // calls setMatches.
        this.mExpandableListAdapter = new GambleExpandableListAdapter(null);
        this.mExpandableListView.setAdapter(this.mExpandableListAdapter);

        fyzb_my_championship_chip = (TextView) this.findViewById(R.id.fyzb_my_championship_chip);
        fyzb_my_championship_chips = (ImageView) this.findViewById(R.id.fyzb_my_championship_chips);
        // Pulse used on the chest in tournament mode: it starts at 110% size and shrinks back to
        // 100% around the view's centre, with fillAfter keeping the final size.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(300);
        fyzb_my_championship_chips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users get the login window instead of the balance toggle.
                boolean isAuth = GlobalConfig.instance().getUserInfo().checkLogin();
                if (!isAuth) {
                    FyzbLoginActivity.from = "guess";
                    FyzbLoginUtil.instance().showLoginWindow(gamble_mask, FyzbGuessGambleActivity.this, fastBetHeader);
                } else {
                    ResizeWidthAnimation animation;
                    if (!chipsOpened) {
                        chipsOpened = true;
                        // Only non-tournament mode swaps between closed and open chest images;
                        // tournament mode keeps the chips image and plays the pulse instead.
                        if (!tournamentBet) {
                            fyzb_my_championship_chips.setImageResource(R.drawable.gamble_ore_chest_open);
                        } else {
                            v.startAnimation(scaleAnimation);
                        }

                        // Opening widens the balance label to the gamble_chest_width dimension;
                        // getDimension returns pixels as a float and the cast drops the fraction.
                        animation = new ResizeWidthAnimation(fyzb_my_championship_chip, (int) FyzbGuessGambleActivity.this.getResources().getDimension(R.dimen.gamble_chest_width));
                    } else {
                        chipsOpened = false;

                        if (!tournamentBet) {
                            fyzb_my_championship_chips.setImageResource(R.drawable.gamble_ore_chest);
                        } else {
                            v.startAnimation(scaleAnimation);
                        }

                        // Closing animates the label's width down to 0, hiding the balance text.
                        animation = new ResizeWidthAnimation(fyzb_my_championship_chip, 0);
                    }
                    animation.setFillAfter(true);
                    animation.setDuration(200);
                    animation.setInterpolator(new DecelerateInterpolator(1.3f));
                    fyzb_my_championship_chip.startAnimation(animation);
                }
            }
        });

        mNoneiew = (TextView) this.findViewById(R.id.fyzb_guess_gamble_none);
        mProgressLoading = (ProgressBar) this.findViewById(R.id.loading_view);
        // Click listeners set above read gamble_mask only when they fire, so assigning it this
        // late still reaches them.
        gamble_mask = this.findViewById(R.id.gamble_popup_window_mask);

        // Starts a page-time event that onDestroy ends with the same enum and key.
        FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "gamble_guess_page");
        FyzbStatService.instance().onPageView("discoverGameContent");
    }

    @Override
    public void onResume() {
        FyzbStatProxy.instance().onResume(this);
        // Runs on every resume, so the chip panel is re-styled for the current mode and closed
        // again if it was left open.
        switchTournamentBet();
        // Championship mode needs both the flag and a championship id; otherwise, even with
        // tournamentBet true, the gold branch below runs.
        if (tournamentBet && championshipId != null) {
            //获取我在本场比赛在该赛事的筹码
            GambleManager.getInstance().getGambleMyChampionshipInfo(mid, championshipId, new GambleMyChampionshipInfoListener() {

                @Override
                public void onResult(GambleMyChampisonshipInfo gambleMyChampisonInfo) {
                    //gambleMyChampisonInfo不为空，允许锦标赛下注
                    FyzbGuessGambleActivity.this.mGambleMyChampionshipInfo = gambleMyChampisonInfo;
                    // The info is stored even when it is null or has an empty id, but only an info
                    // with an id counts as joined and sets the chip total.
                    if (gambleMyChampisonInfo != null && !StringUtils.isEmpty(gambleMyChampisonInfo.get_id())) {
                        tournamentJoined = true;
                        mTotalChips = gambleMyChampisonInfo.getLeft();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String goldStr = FyzbGuessGambleActivity.this.getResources().getString(R.string.gamble_my_chips);
                                // replace swaps every literal N in the resource text for the
                                // count, so 1500 chips puts 1500 where N stood.
                                fyzb_my_championship_chip.setText(goldStr.replace("N", Integer.toString(mTotalChips)));
                            }

                        });
                    }
                }
            });
        } else {
            // Gold is read synchronously here, unlike chips, and replaces N in the gold resource
            // text the same way.
            mTotalGold = GlobalConfig.instance().getUserInteractInfo().getMoney();
            String goldStr = this.getResources().getString(R.string.gamble_my_gold);
            fyzb_my_championship_chip.setText(goldStr.replace("N", Integer.toString(mTotalGold)));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        FyzbStatProxy.instance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, "gamble_guess_page");
        GambleManager.getInstance().stopTraceGambleMatch();
        super.onDestroy();
    }

    /**
     * Sets stamp, icon, warning and chest images for the current mode, then collapses the balance
     * label if it was open. The flag is cleared after the animation is started, so a later chest
     * tap widens the label again.
     */
    public void switchTournamentBet() {
        if (tournamentBet) {
            gamble_fast_bet_header_stamp.setVisibility(View.VISIBLE);
            rl_bet_championship_icon.setVisibility(View.VISIBLE);
            fyzb_guess_gamble_warning.setVisibility(View.VISIBLE);

            fyzb_my_championship_chips.setImageResource(R.drawable.chips);
            fyzb_my_championship_chip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chip, 0, 0, 0);
        } else {
            gamble_fast_bet_header_stamp.setVisibility(View.GONE);
            rl_bet_championship_icon.setVisibility(View.GONE);
            fyzb_guess_gamble_warning.setVisibility(View.GONE);

            fyzb_my_championship_chips.setImageResource(R.drawable.gamble_ore_chest);
            fyzb_my_championship_chip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gamble_ore_large, 0, 0, 0);
        }

        if (chipsOpened) {
            ResizeWidthAnimation animation;
            animation = new ResizeWidthAnimation(fyzb_my_championship_chip, 0);
            animation.setFillAfter(true);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator(1.3f));
            fyzb_my_championship_chip.startAnimation(animation);
        }

        this.chipsOpened = false;
    }

    /**
     * Mode string handed to each bet window: tournament when tournamentBet is true, normal
     * otherwise.
     */
    public String getTournamentBetType() {
        return tournamentBet ? "tournament" : "normal";
    }

    /**
     * Takes a match snapshot and redraws the whole screen. A finished match, a null match or one
     * with no options shows the empty view. Otherwise it rebuilds the quick-bet header, replaces
     * the adapter's data, expands up to three groups and swaps loading or empty views for the
     * list. isInit is true only for the first snapshot.
     */
    private void updateAdapterData(GambleMatch gambleMatch, boolean over, boolean isInit) {
        if (over || gambleMatch == null || gambleMatch.getOptions() == null || gambleMatch.getOptions().size() == 0) {
            this.mProgressLoading.setVisibility(View.GONE);
            this.mExpandableListView.setVisibility(View.GONE);
            this.mNoneiew.setVisibility(View.VISIBLE);
        } else {
        	// The quick-bet views are hidden first and shown again only if a handicap with id f_1
        	// or b_3 turns up, so they disappear when a push no longer contains one.
        	this.fastBetHeader.setVisibility(View.GONE);
        	this.gamble_fast_bet_main.setVisibility(View.GONE);
        	for (GambleHandicap handicap : gambleMatch.getOptions()) {
        		// With several matching handicaps, each one overwrites the button texts, odds and
        		// fastBet fields, so the last match in list order wins.
        		if ("f_1".equals(handicap.getId()) || "b_3".equals(handicap.getId())) {
                	this.fastBetHeader.setVisibility(View.VISIBLE);
                	this.gamble_fast_bet_main.setVisibility(View.VISIBLE);
        			int team1BetCount = 0;
        			int team2BetCount = 0;
        			for (GambleMatchOption option : handicap.getMatchOptions()) {
        				// Options are routed by their win value: 1 fills the left team button and
        				// 2 the right one; other values leave both untouched, and the counts stay
        				// 0 if no option matches.
        				if (option.getWin() == 1) {
        					team1BetBtn.setText(option.getName());
        					gamble_fast_bet_team1_odds.setText(BasicToolUtil.calculateRate(option.getRate(), 1000));
        					team1BetCount = option.getBetCount();
        					fastBetMatchOptionTeam1 = option;
        				} else if (option.getWin() == 2) {
        					team2BetBtn.setText(option.getName());
        					gamble_fast_bet_team2_odds.setText(BasicToolUtil.calculateRate(option.getRate(), 1000));
        					team2BetCount = option.getBetCount();
        					fastBetMatchOptionTeam2 = option;
        				}
        			}

        			// The first snapshot sets the compete bar's counts outright and forces the
        			// section open; later pushes pass the new counts through setNewCompete and
        			// leave the user's open or closed choice alone.
        			if (isInit) {
        				competeView.init(team1BetCount, team2BetCount);
                    	this.gamble_fast_bet_main.setVisibility(View.VISIBLE);
                    	this.gamble_fast_bet_group_divider.setVisibility(View.GONE);
                    	this.gamble_fast_bet_header_arrow.setImageResource(R.drawable.guess_arrow_down);
        			} else {
        				competeView.setNewCompete(team1BetCount, team2BetCount);
        			}
        			fastBetHandicap = handicap;
        		}
        	}

            // The same GambleMatch instance becomes the adapter's data; notifyDataSetChanged makes
            // the list call getGroupCount and the view methods again.
            this.mExpandableListAdapter.setMatches(gambleMatch);
            this.mExpandableListAdapter.notifyDataSetChanged();
            // Opens groups 0, 1 and 2 only where they exist: with 5 handicaps the first three are
            // opened, with 2 handicaps only groups 0 and 1.
            int count = this.mExpandableListView.getExpandableListAdapter().getGroupCount();
            if (count > 0) {
                this.mExpandableListView.expandGroup(0);
            }
            if (count > 1) {
                this.mExpandableListView.expandGroup(1);
            }
            if (count > 2) {
                this.mExpandableListView.expandGroup(2);
            }
            // Each visibility is changed only when it differs, reversing the loading and empty
            // states without touching views that are already right.
            if (this.mProgressLoading.getVisibility() == View.VISIBLE) {
                this.mProgressLoading.setVisibility(View.GONE);
            }
            if (this.mExpandableListView.getVisibility() == View.GONE) {
                this.mExpandableListView.setVisibility(View.VISIBLE);
            }
            if (this.mNoneiew.getVisibility() == View.VISIBLE) {
                this.mNoneiew.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the balance left after a bet. A championship bet sets the chips text and copies the
     * amount into the stored championship info, so the next bet window gets the new count; any
     * other type sets the gold text.
     */
    public void updateBetBalance(int type, int moneyLeft) {
        if (type == GambleDoBetResult.DO_BET_TYPE_CHAMPIONSHIP) {
            String chipsStr = this.getResources().getString(R.string.gamble_my_chips);
            fyzb_my_championship_chip.setText(chipsStr.replace("N", Integer.toString(moneyLeft)));
            if (mGambleMyChampionshipInfo != null) {
                mGambleMyChampionshipInfo.setLeft(moneyLeft);
            }
        } else {
            String goldStr = this.getResources().getString(R.string.gamble_my_gold);
            fyzb_my_championship_chip.setText(goldStr.replace("N", Integer.toString(moneyLeft)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the login helper, so a login started from the login window can
        // finish here.
        FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the match's handicap list to groups, one per handicap, each with a single child row
     * holding a grid of that handicap's options.
     */
    public class GambleExpandableListAdapter extends BaseExpandableListAdapter {
        private GambleMatch matches;

        public GambleExpandableListAdapter(GambleMatch matches) {
            this.matches = matches;
        }

        @Override
        public int getGroupCount() {
            // Returns 0 while no match or no options list is set, so the list draws no groups
            // before the first snapshot.
            return this.matches != null && this.matches.getOptions() != null ? this.matches.getOptions().size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always exactly one child: the grid holding all options of the group's handicap.
            return 1;
        }

        @Override
        public GambleHandicap getGroup(int groupPosition) {
            return this.matches != null && this.matches.getOptions() != null ? this.matches.getOptions().get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child has no data object of its own; getChildView reads the handicap through
            // getGroup.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are list positions and the data is replaced wholesale on each push, so they
            // cannot be kept stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            //用本地变量+标签来缓存View，保存当前View的引用
            GambleHeaderHolder holder;

            // A recycled header keeps its holder in the view tag, skipping the findViewById
            // lookups on rebinds.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) FyzbGuessGambleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_guess_gamble_header, parent, false);

                holder = new GambleHeaderHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GambleHeaderHolder) convertView.getTag();
            }
            GambleHandicap handicap = getGroup(groupPosition);
            holder.headerTitle.setText(handicap.getName());
            // The tournament stamp follows the activity flag, so every group header matches the
            // current mode.
            if (tournamentBet) {
                holder.headerStamp.setVisibility(View.VISIBLE);
            } else {
                holder.headerStamp.setVisibility(View.GONE);
            }
            if (isExpanded) {
                // Divider height comes from a dimension resource chosen by the expansion state;
                // Math.ceil rounds a fractional pixel size up, so 0.5 px becomes 1 px, while the
                // other branch truncates.
                holder.headerDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) Math.ceil(getResources().getDimension(R.dimen.list_divider_collapsed))));
                holder.headerArrow.setImageResource(R.drawable.guess_arrow_down);
            } else {
                holder.headerDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.list_divider_expanded)));
                holder.headerArrow.setImageResource(R.drawable.guess_arrow_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Only the layout is reused; a new click listener and grid adapter are set on every
            // bind, so a recycled row always shows the handicap of its current group.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) FyzbGuessGambleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_guess_gamble_grid, parent, false);
            }
            AutoFitGridView gridView = (AutoFitGridView) convertView.findViewById(R.id.fyzb_gamble_grid);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setExpanded(true);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The handicap comes from the grid's own adapter instead of the group
                    // position, so the tap always matches the grid that was touched.
                    GambleGridAdapter adapter = (GambleGridAdapter) parent.getAdapter();
                    currHandicap = adapter.getHandicap();
                    currOption = (GambleMatchOption) parent.getAdapter().getItem(position);

                    // A logged-in user gets a bet window for the tapped option; anyone else gets
                    // the login window over the quick-bet header.
                    boolean isAuth = GlobalConfig.instance().getUserInfo().checkLogin();
                    if (isAuth) { //登陆状态
                    	GambleBetPopupWindowManager.from = "discover";
                        GambleBetPopupWindowManager.instance().showBetWindow(FyzbGuessGambleActivity.this,
                                "theme_discover",
                                FyzbGuessGambleActivity.this.fyzb_title_bar, gamble_mask, currMatch, championshipId, currHandicap, currOption, 0, 0.2f, getTournamentBetType(),mGambleMyChampionshipInfo);

                    } else { //弹出登录框
                        FyzbLoginActivity.from = "guess";
                        FyzbLoginUtil.instance().showLoginWindow(gamble_mask, FyzbGuessGambleActivity.this, fastBetHeader);
                    }
                }
            });
            GambleHandicap handicap = getGroup(groupPosition);
            GambleGridAdapter gridAdapter = new GambleGridAdapter(handicap);
            // Marks the grid adapter for use outside the player screen, in line with the discover
            // theme passed to the bet window.
            gridAdapter.setInsidePlayer(false);
            gridView.setAdapter(gridAdapter);
            // Runs after setAdapter so the grid can size itself to the items it now holds.
            gridView.setAutoFit();
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable as list rows; taps are handled by the grid's own item
            // listener.
            return false;
        }

        /**
         * Swaps the data only; the caller must then call notifyDataSetChanged to redraw.
         */
        public void setMatches(GambleMatch matches) {
            this.matches = matches;
        }
    }

    /**
     * Keeps a group header's child views, stored in the view tag by getGroupView so recycled
     * headers skip the lookups.
     */
    public class GambleHeaderHolder {
        public ImageView headerArrow;
        public TextView headerTitle;
        public ImageView headerStamp;
        public View headerDivider;

        public GambleHeaderHolder(View view) {
            headerArrow = (ImageView) view.findViewById(R.id.fyzb_gamble_header_arrow);
            headerTitle = (TextView) view.findViewById(R.id.fyzb_gamble_header_title);
            headerStamp = (ImageView) view.findViewById(R.id.fyzb_gamble_header_stamp);
            headerDivider = view.findViewById(R.id.group_divider);
        }
    }

    
    /**
     * Handles taps on the two quick-bet team buttons and the quick-bet header bar. Team taps open
     * a bet window for the quick-bet handicap and that team's option, or the login window when
     * logged out; the header tap opens or closes the quick-bet section.
     */
    class FastBetClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			boolean isAuth = GlobalConfig.instance().getUserInfo().checkLogin();

			switch (v.getId()) {
			// Uses the handicap and team option stored by updateAdapterData; before the first
			// snapshot with a quick-bet handicap they are still null.
			case R.id.gamble_fast_bet_team1:
				if (isAuth) {
	            	GambleBetPopupWindowManager.from = "discover";
					GambleBetPopupWindowManager.instance().showBetWindow(FyzbGuessGambleActivity.this, "theme_discover", fyzb_title_bar, gamble_mask, currMatch, championshipId, fastBetHandicap, fastBetMatchOptionTeam1, 0,
							0.5f, FyzbGuessGambleActivity.this.getTournamentBetType(), mGambleMyChampionshipInfo);
				} else {
					FyzbLoginActivity.from = "guess";
					FyzbLoginUtil.instance().showLoginWindow(gamble_mask, FyzbGuessGambleActivity.this, fastBetHeader);
				}
				break;
			case R.id.gamble_fast_bet_team2:
				if (isAuth) {
	            	GambleBetPopupWindowManager.from = "discover";
					GambleBetPopupWindowManager.instance().showBetWindow(FyzbGuessGambleActivity.this, "theme_discover", fyzb_title_bar, gamble_mask, currMatch, championshipId, fastBetHandicap, fastBetMatchOptionTeam2, 0,
							0.5f, FyzbGuessGambleActivity.this.getTournamentBetType(), mGambleMyChampionshipInfo);
				} else {
					FyzbLoginActivity.from = "guess";
					FyzbLoginUtil.instance().showLoginWindow(gamble_mask, FyzbGuessGambleActivity.this, fastBetHeader);
				}
				break;
			case R.id.gamble_fast_bet_header:
				// Hiding the section shows the divider and turns the arrow right; showing it hides
				// the divider and turns the arrow down, as in the group headers.
				if (gamble_fast_bet_main.getVisibility() == View.VISIBLE) {
					gamble_fast_bet_main.setVisibility(View.GONE);
					gamble_fast_bet_group_divider.setVisibility(View.VISIBLE);
					gamble_fast_bet_header_arrow.setImageResource(R.drawable.guess_arrow_right);
				} else {
					gamble_fast_bet_main.setVisibility(View.VISIBLE);
					gamble_fast_bet_group_divider.setVisibility(View.GONE);
					gamble_fast_bet_header_arrow.setImageResource(R.drawable.guess_arrow_down);
				}
				// The header changed height, so both notifications make the list redraw its
				// groups.
				mExpandableListAdapter.notifyDataSetChanged();
				mExpandableListAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		}
    	
    }
}
