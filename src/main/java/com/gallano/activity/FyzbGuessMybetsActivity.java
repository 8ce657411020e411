/*
 * Shows the user's bet history as two swipeable pages, normal match bets and championship bets,
 * each with a loading spinner, a list and an empty view. onCreate builds both pages in init and
 * picks the starting page from the launch action, a "tab" extra and GambleManager's counts of
 * newly closed records. It then calls changeViewPager, which restyles the tab titles and, only
 * while startGetDate is set, starts the AsyncTask that downloads that page's records and fills its
 * list. startGetDate is set when the user is logged in or when the refresh broadcast arrives;
 * otherwise ensureServiceStart is called and the pages stay unloaded.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.guess.GambleChampBean;
import com.gallano.gamble.guess.GambleMatchMybet;
import com.gallano.gamble.guess.GuessChampAdapter;
import com.gallano.gamble.guess.GuessMybetAdapter;
import com.gallano.service.FyzbService;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 我的竞猜
 * 
 */
@SuppressLint("ResourceAsColor")
public class FyzbGuessMybetsActivity extends FyzbBaseActivity {

	/**
	 * Page indices, used both as ViewPager positions and as indexes into TitleView and
	 * ViewPagerList, so they must match the order in which init adds the two page views.
	 */
	public static int NORMAL_GUESS = 0;
	public static int CHAMPIONSHIPS_GUESS = 1;

	private TextView[] TitleView = new TextView[2];
	private TitleClickListener dateClickListener = new TitleClickListener();
	private List<View> ViewPagerList = new ArrayList<View>();
	/**
	 * Page whose title is highlighted; changeViewPager reads it to reset the old title before
	 * storing the new page.
	 */
	private int current_pageIndex = NORMAL_GUESS;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private Button leftBtn;
	private TextView title;
	private RelativeLayout fyzb_title_bar;

	private StickyListHeadersListView mStickyHeadersListView;
	private GuessMybetAdapter mGuessMybetAdapter;
	private View normal_emptyView;
	/**
	 * Static so that the static UpdateUserMoneyInfo can reach it; init assigns it, so it is null
	 * until an instance has run onCreate.
	 */
	public static  ProgressBar  champ_loading_view;
	private ProgressBar normal_loading;

	/**
	 * Static header views written by UpdateUserMoneyInfo; calling that method before init has run
	 * throws a NullPointerException on layout_guess_user_info.
	 */
	private static TextView tv_guess_user_name;
	private static TextView tv_guess_user_money;
	private static RelativeLayout layout_guess_user_info;
	private Button bt_goto_market;

	private TextView champ_emptyView_tip;
	private ListView lv_champ_listview;

	

	/**
	 * Gate for network loads: changeViewPager only starts a download while this is true.
	 */
	private boolean startGetDate = false;
	private BroadcastReceiver mReceiver;
	private IntentFilter filter;

	/**
	 * Latest task for each page, kept so a new load can cancel the one still running and onDestroy
	 * can cancel both.
	 */
	private MyBetHistoryAsyncTask myBetHistoryAsyncTask;
	private ChampHistoryAsyncTask champHistoryAsyncTask;

	private final mybetsComparator mbetsComparator = new mybetsComparator();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.layout_gameble_mybet);
		init();
		// Only a logged-in user has data fetched at once; otherwise loading waits for the refresh
		// broadcast below.
		if (GlobalConfig.instance().getUserInfo().checkLogin()) {
			startGetDate = true;
		}else {
			FyzbService.ensureServiceStart(this, false, true);
		}

		// The refresh broadcast opens the gate and reloads whichever page is showing.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("android.intent.action.Fyzb_refresh_data")) {
					startGetDate = true;
					changeViewPager(current_pageIndex);
				}
			}
		};

		filter = new IntentFilter();
		filter.addAction("android.intent.action.Fyzb_refresh_data");
		registerReceiver(mReceiver, filter);

		String action = getIntent().getAction();

		// Opening from a push notification logs the matching statistics and selects the page the
		// notification was about.
		if (StringUtils.isNotEmpty(action)) {
			if (StringUtils.isEquals("android.intent.action.Fyzb_open_mybet_normal", action)) {
				
				FyzbStatService.instance().onPageView("pushOpn_gbNormal");
				FyzbStatProxy.instance().onEvent(this, StatEnum.JPUSH, "jpush_type_gambleresult_open");
				FyzbService.ensureServiceStart(this, false, true);
				current_pageIndex = NORMAL_GUESS;
			}else if (StringUtils.isEquals("android.intent.action.Fyzb_open_mybet_champion", action)) {
				
				FyzbStatService.instance().onPageView("pushOpn_gbChamp");
				FyzbStatProxy.instance().onEvent(this, StatEnum.JPUSH, "jpush_type_championship_open");
				FyzbService.ensureServiceStart(this, false, true);
				current_pageIndex = CHAMPIONSHIPS_GUESS;
			}
		}

		// A "tab" extra of "1" selects championships; removing it means onResume's own "tab" check
		// finds nothing for this intent.
		String tabNum = getIntent().getStringExtra("tab");
		if (StringUtils.isNotEmpty(tabNum)) {
			if (tabNum.equals("1")) {
				current_pageIndex = CHAMPIONSHIPS_GUESS;
			}
			getIntent().removeExtra("tab");
		}

		// The kind with more newly closed records overrides the choices above, and a tie keeps
		// them; e.g. champNum 2 and normalNum 5 give NORMAL_GUESS.
		int champNum = GambleManager.getInstance().getNewCloseChampionshipRecordNum();
		int normalNum = GambleManager.getInstance().getNewCloseNormalRecordNum();
		if (champNum < normalNum) {
			current_pageIndex = NORMAL_GUESS;
		}else if (champNum > normalNum) {
			current_pageIndex = CHAMPIONSHIPS_GUESS;
		}
		changeViewPager(current_pageIndex);
		viewPager.setCurrentItem(current_pageIndex, false);
		// The counts are zeroed after use, so onResume, which runs next, reads 0 and 0, ties, and
		// keeps the page chosen here.
		GambleManager.getInstance().zeroNewCloseGambleMatchRecordNum();
		FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "gamble_my_bets_page");
		FyzbStatService.instance().onPageView("discoverMyGame");
	}

	private void init() {
		fyzb_title_bar = (RelativeLayout) findViewById(R.id.fyzb_title_bar);
		title = (TextView) fyzb_title_bar.findViewById(R.id.fyzb_title_bar_title);
		title.setText(R.string.tab_my_guess_title);

		leftBtn = (Button) fyzb_title_bar.findViewById(R.id.fyzb_title_btn_left);
		leftBtn.setVisibility(View.VISIBLE);

		TitleView[0] = (TextView) findViewById(R.id.tv_gamble_mybet_normal);
		TitleView[1] = (TextView) findViewById(R.id.tv_gamble_mybet_championship);
		/* 设置点击事件监听器 */
		for (int i = 0; i < TitleView.length; i++) {
			TitleView[i].setOnClickListener(dateClickListener);
		}

		viewPager = (ViewPager) findViewById(R.id.playbill_viewpager);
		inflater = LayoutInflater.from(FyzbGuessMybetsActivity.this);
		// Inflated without a parent because the PagerAdapter adds each view to the pager itself.
		View layout_guess_tab_normal = inflater.inflate(R.layout.layout_guess_tab_normal, null, false);
		View layout_guess_tab_championship = inflater.inflate(R.layout.layout_guess_tab_championship, null, false);
		ViewPagerList.add(layout_guess_tab_normal);
		ViewPagerList.add(layout_guess_tab_championship);
		// Views of each page are looked up once here and reused by the AsyncTasks and
		// UpdateUserMoneyInfo.
		mStickyHeadersListView = (StickyListHeadersListView) ViewPagerList.get(NORMAL_GUESS).findViewById(R.id.fyzb_guess_myber_list);
		normal_emptyView = ViewPagerList.get(NORMAL_GUESS).findViewById(R.id.emptyView);
		normal_loading = (ProgressBar) ViewPagerList.get(NORMAL_GUESS).findViewById(R.id.loading_view);

		tv_guess_user_name = (TextView) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.tv_guess_user_name);
		tv_guess_user_money = (TextView) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.tv_guess_user_money);
		bt_goto_market = (Button) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.bt_goto_market);
		champ_emptyView_tip = (TextView) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.tv_emptyView_tip);
		
		champ_loading_view = (ProgressBar) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.loading_view);
		lv_champ_listview = (ListView) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.lv_champ_listview);
		layout_guess_user_info = (RelativeLayout) ViewPagerList.get(CHAMPIONSHIPS_GUESS).findViewById(R.id.layout_guess_user_info);
		bt_goto_market.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FyzbGuessMybetsActivity.this,FyzbMarketActivity.class));
			}
		});
		
		
		// Each page is backed by one fixed view: instantiateItem adds the stored view and returns
		// it as its key, so isViewFromObject can compare by identity, and destroyItem removes the
		// same view.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return ViewPagerList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(ViewPagerList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(ViewPagerList.get(position));
				return ViewPagerList.get(position);
			}
		};
		// Swiping to a page restyles the titles and reloads that page through changeViewPager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				changeViewPager(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		viewPager.setAdapter(adapter);
	}

	/**
	 * Tapping a title jumps to its page without animation and also calls changeViewPager directly.
	 */
	class TitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_gamble_mybet_normal:
				viewPager.setCurrentItem(NORMAL_GUESS, false);
				changeViewPager(NORMAL_GUESS);
				break;
			case R.id.tv_gamble_mybet_championship:
				viewPager.setCurrentItem(CHAMPIONSHIPS_GUESS, false);
				changeViewPager(CHAMPIONSHIPS_GUESS);
				break;
			}
		}
	}

	/**
	 * Clears the old title's background and colour before highlighting pos, so this also works
	 * when pos equals current_pageIndex. While startGetDate is true it cancels the page's previous
	 * task and starts a new one with the current time as lastTime; a task cancelled with
	 * cancel(true) gets onCancelled instead of onPostExecute, so its stale result does not
	 * overwrite the new one.
	 */
	private void changeViewPager(int pos) {
		TitleView[current_pageIndex].setBackgroundResource(0);
		TitleView[current_pageIndex].setTextColor(getResources().getColor(R.color.fyzb_color_gamble_mybet_textbar));
		TitleView[pos].setTextColor(Color.WHITE);
		if (pos == NORMAL_GUESS) {
			TitleView[pos].setBackgroundResource(R.drawable.fyzb_mybet_titlebg_left);
			if (startGetDate) {
				if (myBetHistoryAsyncTask != null) {
					myBetHistoryAsyncTask.cancel(true);
				}
				myBetHistoryAsyncTask = new MyBetHistoryAsyncTask();
				myBetHistoryAsyncTask.execute(Long.toString(System.currentTimeMillis()));
				startGetDate = true;
			}
		}else if (pos == CHAMPIONSHIPS_GUESS) {
			TitleView[pos].setBackgroundResource(R.drawable.fyzb_mybet_titlebg_right);
			if (startGetDate) {
				// Championship page header shows the user name and ticket balance before its
				// records load.
				UpdateUserMoneyInfo();
				if (champHistoryAsyncTask != null) {
					champHistoryAsyncTask.cancel(true);
				}
				champHistoryAsyncTask = new ChampHistoryAsyncTask();
				champHistoryAsyncTask.execute(Long.toString(System.currentTimeMillis()));
				startGetDate = true;
			}
		}
		// Stored last, because the first lines of this method need the previous page index.
		current_pageIndex = pos;
	}

	/**
	 * Shows the championship header and fills it with the user name and a ticket label built from
	 * GlobalConfig's ticket count.
	 */
	public static void UpdateUserMoneyInfo() {
		String UserMoneyInfo = "现金劵:" + GlobalConfig.instance().getUserInteractInfo().getTickets();
		layout_guess_user_info.setVisibility(View.VISIBLE);
		tv_guess_user_name.setText(GlobalConfig.instance().getUserInfo().getUserName());
		tv_guess_user_money.setText(UserMoneyInfo);
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Cancels any unfinished task so its onPostExecute does not run against the views of a
	 * destroyed activity, and unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, "gamble_my_bets_page");
		if (myBetHistoryAsyncTask != null && myBetHistoryAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			myBetHistoryAsyncTask.cancel(true);
			myBetHistoryAsyncTask = null;
		}
		if (champHistoryAsyncTask != null && champHistoryAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			champHistoryAsyncTask.cancel(true);
			champHistoryAsyncTask = null;
		}
		unregisterReceiver(mReceiver);
		GambleManager.getInstance().stopTraceGambleMatch();
		super.onDestroy();
	}

	/**
	 * Recomputes the page choice with the same rules as onCreate, then reloads it through
	 * changeViewPager, so each resume fetches the visible page again when loading is allowed.
	 * setCurrentItem uses current_pageIndex, which changeViewPager has just set to pageIndex.
	 */
	@Override
	protected void onResume() {
		int pageIndex = current_pageIndex;
		String tabNum = getIntent().getStringExtra("tab");
		if (StringUtils.isNotEmpty(tabNum)) {
			if (tabNum.equals("1")) {
				pageIndex = CHAMPIONSHIPS_GUESS;
			}
		}
		int champNum = GambleManager.getInstance().getNewCloseChampionshipRecordNum();
		int normalNum = GambleManager.getInstance().getNewCloseNormalRecordNum();
		if (champNum < normalNum) {
			pageIndex = NORMAL_GUESS;
		}else if (champNum > normalNum) {
			pageIndex = CHAMPIONSHIPS_GUESS;
		}
		UpdateUserMoneyInfo();
		changeViewPager(pageIndex);
		viewPager.setCurrentItem(current_pageIndex, false);
		FyzbStatProxy.instance().onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		FyzbStatProxy.instance().onPause(this);
		super.onPause();
	}

	/**
	 * Orders bets by rank: unclaimed wins are 1, running bets 2 and everything else 3, with lower
	 * ranks first. Within a rank, newer ctime comes first; e.g. lhs ctime 100 and rhs 200 give cha
	 * 100, which returns 1 and puts rhs ahead. Returning the sign instead of casting the long
	 * difference keeps large gaps from overflowing an int.
	 */
	class mybetsComparator implements Comparator<GambleMatchMybet> {

		@Override
		public int compare(GambleMatchMybet lhs, GambleMatchMybet rhs) {
			int lhsstate = 0;
			if(StringUtils.isEquals(lhs.getStatus(),"win") && !lhs.getAlreadyGet()){
				lhsstate = 1;
			}else if(StringUtils.isEquals(lhs.getStatus(),"running")){
				lhsstate = 2;
			}else{
				lhsstate = 3;
			}
			
			int rhsstate = 0;
			if(StringUtils.isEquals(rhs.getStatus(),"win") && !rhs.getAlreadyGet()){
				rhsstate = 1;
			}else if(StringUtils.isEquals(rhs.getStatus(),"running")){
				rhsstate = 2;
			}else{
				rhsstate = 3;
			}
			
			if(lhsstate == rhsstate){
				long cha = rhs.getCtime() - lhs.getCtime();
				if(cha > 0){
					return 1;
				}else if(cha < 0){
					return -1;
				}else{
					return 0;
				}
			}else{
				return lhsstate - rhsstate;
			}
		}

	}

	/**
	 * Loads normal bets: the request runs on a background thread and stores the raw text, and
	 * onPostExecute, on the UI thread, parses it and swaps between the list and the empty view.
	 */
	private class MyBetHistoryAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * Sent as "n", the number of records requested in one call.
		 */
		private static final int PAGE_SIZE = 1000;
		private String jsonString;


		@Override
		protected void onPreExecute() {
			normal_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... lastTime) {
			Map<String, String> params = new HashMap<String, String>();
			// lastTime is the millisecond timestamp passed by changeViewPager.
			params.put("lastTime", lastTime[0]);
			params.put("n", Integer.toString(PAGE_SIZE));
			jsonString = HttpUtil.getRequestStrive("http://control.gm.service.example/gamble/gamblematch/allrecords", params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			normal_loading.setVisibility(View.GONE);
			// An empty response, text that is not a JSON array, or a parse giving null or no bets
			// all show the empty view instead of the list.
			if (StringUtils.isNotEmpty(jsonString) && JSONUtil.isValidJSONArray(jsonString)) {
				List<GambleMatchMybet> mybets = GambleMatchMybet.parseJsonArray(jsonString);
				if (mybets!=null && mybets.size()>0) {
					// Sorted before the adapter is built, so the list shows bets in
					// mybetsComparator order.
					Collections.sort(mybets,mbetsComparator);
					mStickyHeadersListView.setVisibility(View.VISIBLE);
					normal_emptyView.setVisibility(View.GONE);
					mGuessMybetAdapter = new GuessMybetAdapter(mybets, FyzbGuessMybetsActivity.this);
					mStickyHeadersListView.setAdapter(mGuessMybetAdapter);
				} else {
					normal_emptyView.setVisibility(View.VISIBLE);
					mStickyHeadersListView.setVisibility(View.GONE);
				}
			}
			else {
				normal_emptyView.setVisibility(View.VISIBLE);
				mStickyHeadersListView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Loads championship records the same way as MyBetHistoryAsyncTask, but into the plain
	 * ListView on the championship page.
	 */
	private class ChampHistoryAsyncTask extends AsyncTask<String, Void, Void> {
		private String jsons ;
		private GuessChampAdapter mGuessChampadapter;
		
		@Override
		protected void onPreExecute() {
			champ_loading_view.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(String... lastTime) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("n", String.valueOf(200));
			// The request carries only "n" set to 200.
			jsons = HttpUtil.getRequestStrive("http://control.gm.service.example/gamble/championship/records", params);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			champ_loading_view.setVisibility(View.GONE);
			// Any failure to get a non-empty JSON array with at least one parsed record leaves the
			// championship empty tip visible.
			if (StringUtils.isNotEmpty(jsons) && JSONUtil.isValidJSONArray(jsons)) {
				List<GambleChampBean> myChampHosities = GambleChampBean.parseJsonArray(jsons);
				if (myChampHosities!=null && myChampHosities.size()>0) {
					lv_champ_listview.setVisibility(View.VISIBLE);
					champ_emptyView_tip.setVisibility(View.GONE);
					mGuessChampadapter = new GuessChampAdapter(myChampHosities,FyzbGuessMybetsActivity.this);
					lv_champ_listview.setDivider(null);
					lv_champ_listview.setAdapter(mGuessChampadapter);
				}else {
					champ_emptyView_tip.setVisibility(View.VISIBLE);
					lv_champ_listview.setVisibility(View.GONE);
				}
			}else {
				champ_emptyView_tip.setVisibility(View.VISIBLE);
				lv_champ_listview.setVisibility(View.GONE);
			}
		}
	}
}
